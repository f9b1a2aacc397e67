/*
 * Supplies the fair fields the presenter reads: display strings, contact, survey link, and boxed
 * start and end dates.
 */
package com.draravan.cfpapp.views.eventInfo;

public interface IFairInfoInteractor {
    String getName();
    String getDescription();
    String getAddress();
    String getLocation();
    String getFormattedTime();
    String getServerFormattedTime();
    String getContact();
    String getSurveyLink();
    Long getStartDate();
    Long getEndDate();
}
