package com.draravan.cfpapp.eventbusevents;

/******************************************************************************
 * EVENT: Used when you need to navigate to the announcements                 *
 ******************************************************************************/
public class NavigateToAnnouncementsEvent {
	
	/**
	 * Holds no state; subscribers act on the event type alone.
	 */
	public NavigateToAnnouncementsEvent() {
        // Do nothing.
    }
	
}
