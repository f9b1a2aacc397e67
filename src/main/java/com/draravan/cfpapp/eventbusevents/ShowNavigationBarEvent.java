package com.draravan.cfpapp.eventbusevents;

/******************************************************************************
 * EVENT: Fired when the bottom navigation bar needs to be shown              *
 ******************************************************************************/
public class ShowNavigationBarEvent {
	
	/**
	 * Holds no state; subscribers act on the event type alone.
	 */
	public ShowNavigationBarEvent() {
        // Do nothing.
    }

}
