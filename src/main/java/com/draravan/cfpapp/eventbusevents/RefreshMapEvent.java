package com.draravan.cfpapp.eventbusevents;

/******************************************************************************
 * EVENT: Used to refresh the map                                             *
 ******************************************************************************/
public class RefreshMapEvent {

    /**
     * Holds no state; subscribers act on the event type alone.
     */
    public RefreshMapEvent() {
        // Do nothing.
    }

}
