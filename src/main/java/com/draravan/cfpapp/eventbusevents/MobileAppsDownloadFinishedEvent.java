package com.draravan.cfpapp.eventbusevents;

/******************************************************************************
 * EVENT: The mobile apps download has finished                               *
 ******************************************************************************/
public class MobileAppsDownloadFinishedEvent {
	
	/**
	 * Carries no payload; receivers read the downloaded apps from elsewhere.
	 */
	public MobileAppsDownloadFinishedEvent() {
        // Do nothing.
	}
}
