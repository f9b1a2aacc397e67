/*
 * Turns an event's start and end instants into one display string, and compares two such strings
 * apart from their last word. getAdjustedDateTimeString joins the private helpers' date, year,
 * time and zone parts. Every helper formats in the device's default zone and locale, with a new
 * formatter or Calendar per call.
 */
package com.draravan.cfpapp.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {

    private static final String TAG = "TimeUtils";

    // Gets formatted date and time string
    // Ex: Fri, Sep 28th - Sat, Sep 29th 2018 (10:00am PT - 9:00am PT)
    public static String getAdjustedDateTimeString(final Long startDateTimeMS, final Long endDateTimeMS) {
        final Date startTime = new Date(startDateTimeMS);
        final Date endTime = new Date(endDateTimeMS);

        String formattedStartDate = getDateString(startTime);
        String formattedEndDate = getDateString(endTime);

        // If start date matches end date, exclude end date from formatted string
        String dateString = formattedStartDate;
        if (!formattedStartDate.equals(formattedEndDate)) {
            dateString += " - " + formattedEndDate;
        }

        // Append year based on end time
        dateString += " " + getYear(endTime);

        // Only the end time supplies the year and the zone, so a range from Dec 31 into Jan 1
        // shows just the later year.
        String dateTimeString = dateString + " (" + getTimeString(startTime) + " - " + getTimeString(endTime) + " " + getTimezoneString(endTime) + ")";

        return dateTimeString;
    }

    // Ex: Fri, Sep 28th
    private static String getDateString(Date dateTime) {
        String daySuffix = getDayOfMonthSuffix(dateTime);
        // Quoting the suffix makes SimpleDateFormat print it literally rather than read its
        // letters as pattern fields.
        SimpleDateFormat formatter = new SimpleDateFormat("EEE, MMM d'" + daySuffix + "'");
        return formatter.format(dateTime);
    }

    private static String getDayOfMonthSuffix(final Date dateTime) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(dateTime);
        int n = cal.get(Calendar.DAY_OF_MONTH);

        // Days 11 to 13 take th; other days go by their last digit, so 21 gives st, 22 nd, 23 rd
        // and 30 th.
        if (n >= 11 && n <= 13) {
            return "th";
        }

        switch (n % 10) {
            case 1:  return "st";
            case 2:  return "nd";
            case 3:  return "rd";
            default: return "th";
        }
    }

    // Ex: 2018
    private static String getYear(Date dateTime) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(dateTime);
        return String.valueOf(cal.get(Calendar.YEAR));
    }

    // Ex: 9:00am
    private static String getTimeString(Date dateTime) {
        SimpleDateFormat formatter = new SimpleDateFormat("h:mm a");
        String formattedTime = formatter.format(dateTime).toLowerCase();
        return formattedTime;
    }

    // Ex: PT
    private static String getTimezoneString(Date dateTime) {
        SimpleDateFormat formatter = new SimpleDateFormat("z");
        return formatter.format(dateTime);
    }

    public static boolean timeZonesAreEquivalent(String formattedDateTime1, String formattedDateTime2) {
        return getDateTimeExceptTimeZone(formattedDateTime1).equals(getDateTimeExceptTimeZone(formattedDateTime2));
    }

    private static String getDateTimeExceptTimeZone(String formattedDateTime) {
        // Drops everything from the last space of the trimmed text, which in
        // getAdjustedDateTimeString output is the zone and its closing parenthesis; with no space,
        // substring gets -1 and throws StringIndexOutOfBoundsException.
        return formattedDateTime.substring(0, formattedDateTime.trim().lastIndexOf(" "));
    }
}
