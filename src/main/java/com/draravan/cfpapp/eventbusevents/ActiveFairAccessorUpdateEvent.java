package com.draravan.cfpapp.eventbusevents;

/******************************************************************************
 * EVENT: Used when the active fair's values have been reloaded               *
 ******************************************************************************/
public class ActiveFairAccessorUpdateEvent {

    /**
     * Carries no payload; receivers read the new values from ActiveFairAccessor.
     */
    public ActiveFairAccessorUpdateEvent() {
        // Do nothing.
    }

}
