/*
 * Sends the app's analytics calls to Firebase Analytics as events and user properties. Most log
 * methods build a map from readable attribute names to values and pass it to logAnalyticsEvent.
 * logAnalyticsEvent replaces spaces in the event name with underscores and turns the map into a
 * Bundle through getSanitizedBundle. There, keys get the same replacement, strings are cut to 100
 * characters, Integers stay ints and Booleans become strings. The firebaseAnalytics field is set
 * only in initializeAnalytics, so that call must come before any tag, log or user-property call,
 * or those calls throw a NullPointerException. Screen tagging and user properties go straight to
 * the instance and are not sanitized.
 */
package com.draravan.cfpapp.analytics.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.draravan.cfpapp.views.roleSelection.Role;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Each override maps one app action to a fixed event name and attribute set. Several actions share
 * one name, such as "Screen Viewed", and differ only in their attributes.
 */
public class CFPGoogleAnalyticsProvider extends CFPAnalyticsProvider {

    /**
     * Null until initializeAnalytics runs. Every method that logs or tags reads this field.
     */
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Used as a regular expression by replaceAll. It matches only the space character, so tabs and
     * other whitespace are left as they are.
     */
    private static final String SANITIZE_REGEX = " ";
    private static final String SANITIZE_REPLACEMENT = "_";
    /**
     * Maximum length of a String attribute value after getTrimmedString. Keys and event names are
     * not cut.
     */
    private static final int GA_VALUE_CHARACTER_LIMIT = 100;

    /**
     * Package-private, so only code in this package can create a provider.
     */
    CFPGoogleAnalyticsProvider() {}

    @Override
    public void initializeAnalytics(Application application, Map<String, String> items) {
        // The items map is not read here. Only the application context is needed to get the shared
        // FirebaseAnalytics instance.
        this.firebaseAnalytics = FirebaseAnalytics.getInstance(application.getApplicationContext());
    }

    @Override
    public void logAppInitialization(boolean isContainerApp, String appUniqueName) {
        // The capacity of 2 matches the two attributes put below.
        Map<String, Object> eventAttributes = new HashMap<>(2);
        eventAttributes.put("Is Container App", getBooleanAsString(isContainerApp));
        eventAttributes.put("App Unique Name", appUniqueName);
        logAnalyticsEvent("Container App Status", eventAttributes);
    }

    @Override
    public void tagScreen(Activity activity, CFPAnalyticsScreen event) {
        // Reduces the enum to its analytic value so both tagScreen overloads end in the same
        // setCurrentScreen call.
        this.tagScreen(activity, event.getAnalyticValue());
    }

    @Override
    public void tagScreen(Activity activity, String eventName) {
        // Sets the screen name directly with "CFP Screen" as the class override. Unlike events,
        // the name is not sanitized, so any spaces in eventName are kept.
        this.firebaseAnalytics.setCurrentScreen(activity, eventName, "CFP Screen");
    }

    @Override
    public void logScreenViewedEventForScreenName(CFPAnalyticsScreen screen) {
        Map<String, Object> eventAttributes = new HashMap<>();
        eventAttributes.put("Screen Name", screen.getAnalyticValue());
        this.logAnalyticsEvent("Screen Viewed", eventAttributes);
    }

    @Override
    public void setUserProperties(String organization, String fairId, Role role) {
        // The role text is read before the defaults below, so an empty or null result from
        // getRoleAsString falls back to "No Role".
        String userType = getRoleAsString(role);

        // Null or empty values are replaced with placeholders so each of the three user properties
        // is always set to a non-empty string.
        if (organization == null || organization.isEmpty()) {
            organization = "No Org";
        }

        if (fairId == null || fairId.isEmpty()) {
            fairId = "No Fair";
        }

        if (userType == null || userType.isEmpty()) {
            userType = "No Role";
        }

        firebaseAnalytics.setUserProperty("org_short_name", organization);
        firebaseAnalytics.setUserProperty("fair_app_id", fairId);
        // Only the role is upper-cased, and this includes the fallback. For example, "No Role" is
        // stored as "NO ROLE", while "No Org" and "No Fair" keep their case.
        firebaseAnalytics.setUserProperty("role", userType.toUpperCase());
    }

    @Override
    public void logEvent(String eventName, Map<String, Object> eventAttributes) {
        // Passes the caller's map through unchanged. Only String, Integer and Boolean values from
        // it reach the Bundle.
        this.logAnalyticsEvent(eventName, eventAttributes);
    }

    @Override
    public void logStlTabTappedEvent(Role role) {
        Map<String, Object> eventAttributes = new HashMap<>();
        eventAttributes.put("User Type", getRoleAsString(role));
        this.logAnalyticsEvent("STL Tab Tapped", eventAttributes);
    }

    @Override
    public void logCompanyListSponsor(String companyName) {
        Map<String, Object> eventAttributes = new HashMap<>();
        eventAttributes.put("Company Name", companyName);
        this.logAnalyticsEvent("Company List Sponsor", eventAttributes);
    }

    @Override
    public void logCompanyListSearch(String searchText) {
        Map<String, Object> eventAttributes = new HashMap<>();
        eventAttributes.put("Search Text", searchText);
        this.logAnalyticsEvent("Company List Search", eventAttributes);
    }

    @Override
    public void logCompanyDetailsViewedEvent(String companyName, Boolean isSponsor, Boolean bannerShown, String selectedTab, Boolean isFeatured, Boolean stlButtonShown, String entrySource, Integer companyId) {
        // The Boolean flags are stored as strings through getBooleanAsString and companyId as an
        // int. Any argument passed as null is left out of the event entirely.
        Map<String, Object> eventAttributes = new HashMap<>();
        eventAttributes.put("Location", entrySource);
        eventAttributes.put("Company Name", companyName);
        eventAttributes.put("App ID", companyId);
        eventAttributes.put("Is Sponsor", isSponsor);
        eventAttributes.put("Banner Shown", bannerShown);
        eventAttributes.put("Selected Tab", selectedTab);
        eventAttributes.put("Is Featured", isFeatured);
        eventAttributes.put("STL Button Shown", stlButtonShown);
        this.logAnalyticsEvent("Company Details Viewed", eventAttributes);
    }

    @Override
    public void logCompanyFavoritedEvent(String companyName, String entrySource, String bottomSheetState, Integer companyId) {
        Map<String, Object> eventAttributes = new HashMap<>();
        eventAttributes.put("Location", entrySource);
        eventAttributes.put("Company Name", companyName);
        eventAttributes.put("App ID", companyId);
        eventAttributes.put("Header State", bottomSheetState);
        this.logAnalyticsEvent("Favorite", eventAttributes);
    }

    @Override
    public void logCompanyUnfavoritedEvent(String companyName, String entrySource, String bottomSheetState) {
        Map<String, Object> eventAttributes = new HashMap<>();
        eventAttributes.put("Location", entrySource);
        eventAttributes.put("Company Name", companyName);
        eventAttributes.put("Header State", bottomSheetState);
        this.logAnalyticsEvent("Unfavorite", eventAttributes);
    }

    @Override
    public void logCompanyVisitedEvent(String companyName, String entrySource, String bottomSheetState) {
        Map<String, Object> eventAttributes = new HashMap<>();
        eventAttributes.put("Location", entrySource);
        eventAttributes.put("Company Name", companyName);
        eventAttributes.put("Header State", bottomSheetState);
        this.logAnalyticsEvent("Visited", eventAttributes);
    }

    @Override
    public void logCompanyUnvisitedEvent(String companyName, String entrySource, String bottomSheetState) {
        Map<String, Object> eventAttributes = new HashMap<>();
        eventAttributes.put("Location", entrySource);
        eventAttributes.put("Company Name", companyName);
        eventAttributes.put("Header State", bottomSheetState);
        this.logAnalyticsEvent("Unvisited", eventAttributes);
    }

    @Override
    public void logCompanyWebsiteClickEvent(String companyName, String entrySource, String tappedFrom, Integer companyId) {
        Map<String, Object> eventAttributes = new HashMap<>();
        eventAttributes.put("Location", entrySource);
        eventAttributes.put("Company Name", companyName);
        eventAttributes.put("Tapped From", tappedFrom);
        eventAttributes.put("App ID", companyId);
        this.logAnalyticsEvent("Website Click", eventAttributes);
    }

    @Override
    public void logNoteAddedToCompany(String companyName) {
        Map<String, Object> eventAttributes = new HashMap<>();
        eventAttributes.put("Company Name", companyName);
        // Several methods add the constant Category "ui_action" so these taps can be grouped apart
        // from the "screen view" category used by the screen-view methods.
        eventAttributes.put("Category", "ui_action");
        this.logAnalyticsEvent("Note Created", eventAttributes);
    }

    @Override
    public void logBannerAdTap(String entrySource, String companyName) {
        Map<String, Object> eventAttributes = new HashMap<>();
        eventAttributes.put("Company Name", companyName);
        eventAttributes.put("Location", entrySource);
        this.logAnalyticsEvent("Banner Ad Tap", eventAttributes);
    }

    @Override
    public void logCompanyBoothTapped(String companyName) {
        Map<String, Object> eventAttributes = new HashMap<>();
        eventAttributes.put("Company Name", companyName);
        eventAttributes.put("Category", "ui_action");
        this.logAnalyticsEvent("Company Details Booth Tapped", eventAttributes);
    }

    @Override
    public void logBottomSheetStateChange(String currentState, String previousState) {
        Map<String, Object> eventAttributes = new HashMap<>();
        eventAttributes.put("Previous State", previousState);
        eventAttributes.put("Current State", currentState);
        this.logAnalyticsEvent("Bottom Sheet State Change", eventAttributes);
    }

    @Override
    public void logCompanyHeaderTapInBottomSheet(String currentState) {
        Map<String, Object> eventAttributes = new HashMap<>();
        eventAttributes.put("Bottom Sheet State", currentState);
        this.logAnalyticsEvent("Company Header Tap", eventAttributes);
    }

    @Override
    public void logBottomSheetDismissButtonClick(String currentState) {
        Map<String, Object> eventAttributes = new HashMap<>();
        eventAttributes.put("Bottom Sheet State", currentState);
        this.logAnalyticsEvent("Bottom Sheet Dismiss Button Click", eventAttributes);
    }

    @Override
    public void logStlEmployerSchedulesViewedEvent(String companyName, Role role) {
        Map<String, Object> eventAttributes = new HashMap<>();
        eventAttributes.put("Company Name", companyName);
        eventAttributes.put("User Type", getRoleAsString(role));
        this.logAnalyticsEvent("STL Employer Schedules Viewed", eventAttributes);
    }

    @Override
    public void logCompanyVideoViewedEvent(Integer companyAppID, String companyName, Integer videoDuration, String videoTitle, Integer playheadPosition) {
        // All three Integer arguments go into the Bundle as ints, so a null duration or position
        // drops that attribute instead of sending zero.
        Map<String, Object> eventAttributes = new HashMap<>();
        eventAttributes.put("Video Title", videoTitle);
        eventAttributes.put("Video Duration", videoDuration);
        eventAttributes.put("Playhead Position", playheadPosition);
        eventAttributes.put("Company App ID", companyAppID);
        eventAttributes.put("Company Name", companyName);
        this.logAnalyticsEvent("Company Video Viewed", eventAttributes);
    }

    @Override
    public void logBannerAdImpression(String entrySource, String companyName, Integer companyAppId) {
        Map<String, Object> eventAttributes = new HashMap<>();
        eventAttributes.put("App ID", companyAppId);
        eventAttributes.put("Company Name", companyName);
        eventAttributes.put("Location", entrySource);
        this.logAnalyticsEvent("Banner Ad Impression", eventAttributes);
    }

    @Override
    public void logMobileAppSelected(Integer timeInScreen, Boolean searchUsed, Boolean suggested, Integer listPosition, Integer numberSuggested) {
        Map<String, Object> eventAttributes = new HashMap<>();
        // Integer attributes go into the Bundle as ints and Boolean ones as strings, so "Search
        // Used" and "Suggested" arrive as text.
        eventAttributes.put("Time In Screen", timeInScreen);
        eventAttributes.put("Search Used", searchUsed);
        eventAttributes.put("Suggested", suggested);
        eventAttributes.put("List Position", listPosition);
        eventAttributes.put("Number of Suggested", numberSuggested);
        this.logAnalyticsEvent("Mobile App Selected", eventAttributes);
    }

    @Override
    public void logMobileAppListViewed(String locationPermissionStatus, String recommendationStatus, Integer numberOfVisits) {
        Map<String, Object> eventAttributes = new HashMap<>();
        eventAttributes.put("Location Permission Status", locationPermissionStatus);
        eventAttributes.put("Recommendation Status", recommendationStatus);
        eventAttributes.put("Number of Visits", numberOfVisits);
        this.logAnalyticsEvent("Mobile App List Viewed", eventAttributes);
    }

    @Override
    public void logLocationServicesStateChangedToStatus(String locationPermissionStatus, String recommendationStatus) {
        Map<String, Object> eventAttributes = new HashMap<>();
        eventAttributes.put("Location Permission Status", locationPermissionStatus);
        eventAttributes.put("Recommendation Status", recommendationStatus);
        this.logAnalyticsEvent("Location Services State Changed", eventAttributes);
    }

    @Override
    public void logNewRoleSelected(Role originalRole, Role newRole) {

        Map<String, Object> eventAttributes = new HashMap<>();
        eventAttributes.put("Original User Type", getRoleAsString(originalRole));
        eventAttributes.put("New User Type", getRoleAsString(newRole));
        this.logAnalyticsEvent("New Role Selected", eventAttributes);
    }

    @Override
    public void logChangeRoleButtonTapped(String currentScreen, Role currentUserType) {
        Map<String, Object> eventAttributes = new HashMap<>();
        eventAttributes.put("Location", currentScreen);
        eventAttributes.put("User Type", getRoleAsString(currentUserType));
        this.logAnalyticsEvent("Change Role Button Tapped", eventAttributes);
    }

    @Override
    public void logSplashScreenSponsorViewed(String companyName) {
        Map<String, Object> eventAttributes = new HashMap<>();
        eventAttributes.put("Company Name", companyName);
        this.logAnalyticsEvent("Splash Screen Sponsor", eventAttributes);
    }

    @Override
    public void logAddToCalendarEvent() {
        Map<String, Object> eventAttributes = new HashMap<>();
        eventAttributes.put("Category", "ui_action");
        this.logAnalyticsEvent("Event Info Add to Calendar", eventAttributes);
    }

    @Override
    public void logGetDirectionsEvent() {
        Map<String, Object> eventAttributes = new HashMap<>();
        eventAttributes.put("Category", "ui_action");
        this.logAnalyticsEvent("Event Info Get Directions", eventAttributes);
    }

    @Override
    public void logContactOrganizerEvent() {
        Map<String, Object> eventAttributes = new HashMap<>();
        eventAttributes.put("Category", "ui_action");
        this.logAnalyticsEvent("Event Info Contact Organizer", eventAttributes);
    }

    @Override
    public void logSelectSurveyEvent() {
        Map<String, Object> eventAttributes = new HashMap<>();
        eventAttributes.put("Category", "ui_action");
        this.logAnalyticsEvent("Event Info Take Survey", eventAttributes);
    }

    @Override
    public void logMoreMenuViewed() {
        Map<String, Object> eventAttributes = new HashMap<>();
        eventAttributes.put("Category", "ui_action");
        this.logAnalyticsEvent("More Menu Viewed", eventAttributes);
    }

    @Override
    public void logMoreSubMenuClicked() {
        Map<String, Object> eventAttributes = new HashMap<>();
        eventAttributes.put("Category", "ui_action");
        this.logAnalyticsEvent("More Sub Menu Clicked", eventAttributes);
    }

    @Override
    public void logEventAddTapped(String eventName) {
        Map<String, Object> eventAttributes = new HashMap<>();
        eventAttributes.put("Category", "ui_action");
        eventAttributes.put("Event Name", eventName);
        this.logAnalyticsEvent("Event Add Tapped", eventAttributes);
    }

    @Override
    public void logEventLocationTapped(String eventName) {
        Map<String, Object> eventAttributes = new HashMap<>();
        eventAttributes.put("Category", "ui_action");
        // Only the category is logged for this event, with no per-event attribute.
        this.logAnalyticsEvent("Event Location Tapped", eventAttributes);
    }

    @Override
    public void logEventAdded(String eventName) {
        Map<String, Object> eventAttributes = new HashMap<>();
        eventAttributes.put("Category", "ui_action");
        this.logAnalyticsEvent("Event Added", eventAttributes);
    }

    @Override
    public void logEventScreenViewed(String eventName) {
        Map<String, Object> eventAttributes = new HashMap<>();
        // Shares the "Screen Viewed" event name with logScreenViewedEventForScreenName. It adds
        // Category and Event Name and always reports the event-details screen.
        eventAttributes.put("Category", "screen view");
        eventAttributes.put("Event Name", eventName);
        eventAttributes.put("Screen Name", CFPAnalyticsScreen.EVENT_DETAILS.getAnalyticValue());
        this.logAnalyticsEvent("Screen Viewed", eventAttributes);
    }

    @Override
    public void logTipsScreenViewed(CFPAnalyticsScreen screen, String tipName) {
        Map<String, Object> eventAttributes = new HashMap<>();
        // Same event name as the other screen-view methods. Here the caller chooses the screen and
        // a tip name is added.
        eventAttributes.put("Category", "screen view");
        eventAttributes.put("Tip Name", tipName);
        eventAttributes.put("Screen Name", screen.getAnalyticValue());
        this.logAnalyticsEvent("Screen Viewed", eventAttributes);
    }

    @Override
    public void logFilterSelected(String filterName, String filterType) {
        Map<String, Object> eventAttributes = new HashMap<>();
        eventAttributes.put("Category", "ui_action");
        eventAttributes.put("Filter Name", filterName);
        eventAttributes.put("Filter Type", filterType);
        this.logAnalyticsEvent("Filter Selected", eventAttributes);
    }

    /**
     * Replaces every single space with an underscore. For example, "Company Details Viewed"
     * becomes "Company_Details_Viewed". A null attribute throws on replaceAll.
     */
    private String sanitizeForGoogleAnalytics(String attribute) {
        return attribute.replaceAll(SANITIZE_REGEX, SANITIZE_REPLACEMENT);
    }

    /**
     * Every event sent by this class goes through here. Both the name and the attribute keys get
     * the same space-to-underscore change.
     */
    private void logAnalyticsEvent(String eventName, Map<String, Object> eventAttributes) {
        eventName = sanitizeForGoogleAnalytics(eventName);
        Bundle bundle = getSanitizedBundle(eventAttributes);
        firebaseAnalytics.logEvent(eventName, bundle);
    }

    /**
     * Builds a fresh Bundle from the map. Entries whose value is null or of a type other than
     * String, Integer or Boolean are skipped without notice.
     */
    private Bundle getSanitizedBundle(Map<String, Object> eventAttributes) {
        Bundle bundle = new Bundle();

        for(Map.Entry<String, Object> item : eventAttributes.entrySet()) {
            String key = item.getKey();
            // Keys are sanitized one at a time. Two keys that differ only by space versus
            // underscore would map to the same Bundle key, and the later put wins.
            key = sanitizeForGoogleAnalytics(key);
            Object value = item.getValue();

            // The checks are by runtime type. A null value fails every instanceof test and adds
            // nothing.
            if (value instanceof String) {
                bundle.putString(key, getTrimmedString((String) value));
            } else if (value instanceof Integer) {
                // Integers are unboxed into an int entry rather than converted to text, unlike
                // Booleans.
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Boolean) {
                // Booleans are stored as strings produced by the inherited getBooleanAsString, not
                // as Bundle booleans.
                bundle.putString(key, getBooleanAsString((Boolean) value));
            }
        }

        return bundle;
    }

    /**
     * Returns the string unchanged if it has at most 100 characters. Otherwise it returns the
     * first 100, so a 150-character company name keeps characters 0 to 99.
     */
    private String getTrimmedString(String s) {
        if (s.length() > GA_VALUE_CHARACTER_LIMIT) {
            return s.substring(0, GA_VALUE_CHARACTER_LIMIT);
        }

        return s;
    }
}
