package com.draravan.cfpapp.eventbusevents;

/******************************************************************************
 * EVENT: Used when a notification wants to update parts of the app with data *
 ******************************************************************************/
public class NotificationReceivedEvent {
	
	/**
	 * Carries no payload; receivers fetch whatever the notification changed.
	 */
	public NotificationReceivedEvent() {
        // Do nothing.
    }

}
