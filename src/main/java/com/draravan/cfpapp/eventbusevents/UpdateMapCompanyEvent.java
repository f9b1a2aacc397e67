package com.draravan.cfpapp.eventbusevents;

/******************************************************************************
 * EVENT: Used when the fragment maps needs to update the selected company    *
 * by an external event.                                                      *
 ******************************************************************************/
public class UpdateMapCompanyEvent {

    /**
     * Wraps the whole navigation event, so the company is reached through
     * getNavigateToCompanyEvent().getCompany(); either level may be null.
     */
    private NavigateToCompanyEvent mNavigateToCompanyEvent;

    /**
     * Constructor
     * @param navigateToCompanyEvent
     */
    public UpdateMapCompanyEvent(NavigateToCompanyEvent navigateToCompanyEvent) {
        mNavigateToCompanyEvent = navigateToCompanyEvent;
    }

    /**
     * Returns the navigation event holding the company
     * @return NavigateToCompanyEvent
     */
    public NavigateToCompanyEvent getNavigateToCompanyEvent() {
        return mNavigateToCompanyEvent;
    }

    /**
     * Lets a handler swap the wrapped event after construction.
     */
    public void setNavigateToCompanyEvent(NavigateToCompanyEvent navigateToCompanyEvent) {
        mNavigateToCompanyEvent = navigateToCompanyEvent;
    }
}
