/*
 * Contract the presenter drives: setters fill or hide the fair screen's fields, action methods
 * open directions, calendar, email or survey screens, and log methods record the matching
 * analytics event after each action. The fragment calls changeFairs itself.
 */
package com.draravan.cfpapp.views.eventInfo;

public interface FairInfoView {
    void setFairInfoTitleText(String fairName);
    void setFairInfoDescriptionText(String fairInfoDescriptionText);
    void setFairInfoDateText(String fairDate);
    void setFairInfoAdjustedDateText(String fairAdjustedFromDate, String fairAdjustedToDate);

    void setFairAddressText(String address);
    void getDirections(String fairAddressText);
    void setDirectionsButtonVisibility(boolean visible);

    void addToCalendar(String eventName, String eventDescription, String eventContact, long eventStartDate, long eventEndDate, String eventAddress);

    void changeFairs();

    void contactOrganizer(String email);
    void setContactButtonVisibility(boolean visible);

    void getSurvey(String fairSurveyUrlString);
    void setSurveyButtonVisibility(boolean visible);

    void logAddToCalendarEvent();
    void logGetDirectionsEvent();
    void logContactOrganizerEvent();
    void logSelectSurveyEvent();
}
