package com.draravan.cfpapp.eventbusevents;

/******************************************************************************
 * EVENT: Fired when the bottom navigation bar needs to be hidden             *
 ******************************************************************************/
public class HideNavigationBarEvent {

    /**
     * Holds no state; subscribers act on the event type alone.
     */
    public HideNavigationBarEvent() {
        // Do nothing.
    }

}
