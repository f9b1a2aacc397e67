/*
 * Supplies details of the active fair by passing each request to the ActiveFairAccessor singleton,
 * which is fetched again on every call, and returning its value unchanged, so no state is held
 * here. The start and end date getters are the exceptions: they catch a NumberFormatException from
 * the accessor's conversion to a long and return 0L instead.
 */
package com.draravan.cfpapp.views.eventInfo;

import com.draravan.cfpapp.provider.ActiveFairAccessor;

public class FairInfoInteractor implements IFairInfoInteractor {

    @Override
    public String getAddress() {
        String address = ActiveFairAccessor.getInstance().getAddress();
        return address;
    }

    @Override
    public String getLocation() {
        String location = ActiveFairAccessor.getInstance().getLocation();
        return location;
    }

    @Override
    public String getName() {
        String name = ActiveFairAccessor.getInstance().getName();
        return name;
    }

    @Override
    public String getDescription() {
        String description = ActiveFairAccessor.getInstance().getDescription();
        return description;
    }

    @Override
    public String getFormattedTime() {
        String time = ActiveFairAccessor.getInstance().getFormattedTime();
        return time;
    }

    @Override
    public String getServerFormattedTime() {
        String time = ActiveFairAccessor.getInstance().getServerFormattedTime();
        return time;
    }

    @Override
    public String getContact() {
        return ActiveFairAccessor.getInstance().getContact();
    }

    @Override
    public String getSurveyLink() {
        return ActiveFairAccessor.getInstance().getSurveyLink();
    }
    @Override
    public Long getStartDate() {
        try {
            // A start date that cannot be parsed as a number gives 0L, so callers receive 0 rather
            // than an exception.
            return ActiveFairAccessor.getInstance().getStartDateAsLong();
        } catch (NumberFormatException error) {
            return 0L;
        }
    }
    @Override
    public Long getEndDate() {
        try {
            // An unparsable end date is handled the same way and also gives 0L.
            return ActiveFairAccessor.getInstance().getEndDateAsLong();
        } catch (NumberFormatException error) {
            return 0L;
        }
    }
}
