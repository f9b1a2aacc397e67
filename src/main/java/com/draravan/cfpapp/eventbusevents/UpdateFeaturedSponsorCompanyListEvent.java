package com.draravan.cfpapp.eventbusevents;

/******************************************************************************
 * EVENT: Used when one of the featured sponsor companies needs to be displayed specifically.
 ******************************************************************************/
public class UpdateFeaturedSponsorCompanyListEvent {

    /**
     * Fixed at construction; may be null if the caller passed null.
     */
    private final String mFeaturedEmployerId;

    /**
     * Constructor
     *
     * @param randomFeaturedEmployerId
     */
    public UpdateFeaturedSponsorCompanyListEvent(final String randomFeaturedEmployerId) {
        // Stored as given; no check that the id matches a sponsor.
        mFeaturedEmployerId = randomFeaturedEmployerId;
    }

    /**
     * Returns a featuredEmployerId
     *
     * @return featuredEmployerId
     */
    public String getFeaturedEmployerId() {
        return mFeaturedEmployerId;
    }

}
