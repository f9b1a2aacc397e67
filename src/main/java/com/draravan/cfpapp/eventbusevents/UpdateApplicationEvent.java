package com.draravan.cfpapp.eventbusevents;

/******************************************************************************
 * EVENT: Used for updating data in the app                                   *
 ******************************************************************************/
public class UpdateApplicationEvent {
	
	/**
	 * Carries no payload; receivers decide which data to update.
	 */
	public UpdateApplicationEvent() {
        // Do nothing.
    }

}
