/*
 * Lists the screens that can be tagged, each paired with a display label read through
 * getAnalyticValue. Several labels match LOCATION_ strings in CFPAnalyticsConstants.
 */
package com.draravan.cfpapp.analytics.core;

public enum CFPAnalyticsScreen {

    SPLASH_SCREEN("Splash Screen"),
    ANNOUNCEMENTS_LIST("Announcements List"),
    COMPANY_LIST("Company List"),
    COMPANY_DETAILS("Company Details"),
    EVENT_DETAILS("Event Details"),
    EVENT_LIST("Event List"),
    EVENT_INFO("Event Info"),
    APP_LIST("App List"),
    FAIR_LIST("Fair List"),
    FAIR_MAP("Fair Map"),
    FAIR_TIP_DETAIL("Fair Tip Detail"),
    FAIR_TIP_VIDEO("Fair Tip Video"),
    CAREER_FAIR_TIPS("Career Fair Tips"),
    FILTERS_LIST("Filters List"),
    SELECT_ROLE("Select Role");

    /**
     * Set only by the constructor.
     */
    private String analyticValue;

    CFPAnalyticsScreen(String analyticValue) {
        this.analyticValue = analyticValue;
    }

    public String getAnalyticValue() {
        return analyticValue;
    }
}
