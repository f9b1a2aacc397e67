package com.draravan.cfpapp.eventbusevents;

/******************************************************************************
 * EVENT: Fired when an update of the Fair Data information finishes.         *
 ******************************************************************************/
public class FairDataDownloadFinishedEvent {

    /**
     * Carries no payload; receivers reload the fair data they need themselves.
     */
    public FairDataDownloadFinishedEvent() {
        // Do nothing.
    }

}
