package com.draravan.cfpapp.eventbusevents;

/******************************************************************************
 * EVENT: Used when the app is in the background                              *
 ******************************************************************************/
public class AppIsInBackgroundEvent {
	
	/**
	 * Holds no state; subscribers act on the event type alone.
	 */
	public AppIsInBackgroundEvent() {
        // Do nothing.
    }

}
