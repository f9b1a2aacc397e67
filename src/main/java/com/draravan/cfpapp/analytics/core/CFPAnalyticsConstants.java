/*
 * Holds the string literals used by the analytics layer: event names, parameter keys and parameter
 * values. Members marked public can be used by code outside this package, for example as location,
 * header-state or tapped-from arguments. The rest are package-private and visible only to classes
 * here, such as CFPAnalyticsProvider. The class holds nothing but static constants and cannot be
 * instantiated.
 */
package com.draravan.cfpapp.analytics.core;

public class CFPAnalyticsConstants {

    /**
     * The private constructor blocks instantiation, because every member is static.
     */
    private CFPAnalyticsConstants() {
    }

    /**
     * ANALYTICS EVENTS
     */
    public static final String APP_ID = "App ID";
    /**
     * Event names and parameter keys are mixed in this block. Changing a literal changes the text
     * sent wherever that constant is used, so an edited value no longer matches the one recorded
     * earlier.
     */
    static final String APP_UNIQUE_NAME = "App Unique Name";
    static final String CATEGORY = "Category";
    static final String CFP_SCREEN = "CFP Screen";
    static final String SCREEN_NAME = "Screen Name";
    /**
     * These two keys are paired: one for the role before a change and one for the role after it.
     */
    static final String ORIGINAL_USER_TYPE = "Original User Type";
    static final String NEW_USER_TYPE = "New User Type";
    static final String USER_TYPE = "User Type";
    static final String COMPANY_NAME = "Company Name";
    static final String COMPANY_IS_SPONSOR = "Is Sponsor";
    static final String COMPANY_BANNER_SHOWN = "Banner Shown";
    static final String COMPANY_SELECTED_TAB = "Selected Tab";
    static final String COMPANY_IS_FEATURED = "Is Featured";
    static final String COMPANY_STL_BUTTON_SHOWN = "STL Button Shown";
    static final String COMPANY_SEARCH_TEXT = "Search Text";
    static final String EVENT_NAME = "Event Name";
    static final String FILTER_TYPE = "Filter Type";
    static final String FILTER_NAME = "Filter Name";
    static final String IS_CONTAINER_APP = "Is Container App";
    static final String CONTAINER_APP_STATUS_EVENT_NAME = "Container App Status";
    static final String COMPANY_FAVORITE_EVENT_NAME = "Favorite";
    static final String COMPANY_UNFAVORITE_EVENT_NAME = "Unfavorite";
    static final String COMPANY_VISITED_EVENT_NAME = "Visited";
    static final String COMPANY_UNVISITED_EVENT_NAME = "Unvisited";
    static final String COMPANY_APP_ID = "Company App ID";
    /**
     * LOCATION is public, like APP_ID and SCREEN_VIEWED_EVENT_NAME. That lets code outside this
     * package build parameter maps for logEvent using the same key text.
     */
    public static final String LOCATION = "Location";
    static final String HEADER_STATE = "Header State";
    static final String BOTTOM_SHEET_STATE = "Bottom Sheet State";
    static final String TAPPED_FROM = "Tapped From";
    static final String CURRENT_STATE = "Current State";
    static final String PREVIOUS_STATE = "Previous State";
    static final String VIDEO_DURATION = "Video Duration";
    static final String VIDEO_TITLE = "Video Title";
    static final String VIDEO_PLAYHEAD_POSITION = "Playhead Position";
    static final String COMPANY_DETAILS_VIEWED_EVENT_NAME = "Company Details Viewed";
    static final String COMPANY_WEBSITE_TAP_EVENT_NAME = "Website Click";
    static final String BOTTOM_SHEET_STATE_CHANGE_EVENT_NAME = "Bottom Sheet State Change";
    static final String COMPANY_HEADER_TAP_EVENT_NAME = "Company Header Tap";
    static final String BOTTOM_SHEET_DISMISS_EVENT_NAME = "Bottom Sheet Dismiss Button Click";
    static final String STL_EMPLOYER_SCHEDULES_VIEWED_EVENT_NAME = "STL Employer Schedules Viewed";
    static final String STL_TAB_TAPPED_EVENT_NAME = "STL Tab Tapped";
    static final String COMPANY_VIDEO_VIEWED_EVENT_NAME = "Company Video Viewed";
    static final String BANNER_AD_IMPRESSION_EVENT_NAME = "Banner Ad Impression";
    static final String COMPANY_NOTE_CREATED_EVENT_NAME = "Note Created";
    static final String BANNER_AD_TAP_EVENT_NAME = "Banner Ad Tap";
    static final String COMPANY_DETAILS_BOOTH_TAPPED_EVENT_NAME = "Company Details Booth Tapped";
    static final String COMPANY_LIST_SPONSOR_EVENT_NAME = "Company List Sponsor";
    static final String COMPANY_LIST_SEARCH_EVENT_NAME = "Company List Search";
    static final String FILTER_SELECTED_EVENT_NAME = "Filter Selected";
    static final String MOBILE_APP_SELECTED_EVENT_NAME = "Mobile App Selected";
    static final String MOBILE_APP_LIST_VIEWED_EVENT_NAME = "Mobile App List Viewed";
    static final String LOCATION_SERVICES_STATE_CHANGED_EVENT_NAME = "Location Services State Changed";
    static final String NEW_ROLE_SELECTED_EVENT_NAME = "New Role Selected";
    static final String CHANGE_ROLE_BUTTON_TAPPED_EVENT_NAME = "Change Role Button Tapped";
    /**
     * These two literals are lower-case with an underscore or space, unlike the title-case names
     * around them. Copy them exactly when matching them elsewhere.
     */
    static final String SCREEN_VIEW_ACTION = "screen view";
    static final String UI_ACTION = "ui_action";
    /**
     * This is the third public entry in the event block, alongside APP_ID and LOCATION.
     */
    public static final String SCREEN_VIEWED_EVENT_NAME = "Screen Viewed";
    static final String SPLASH_SCREEN_SPONSOR_EVENT_NAME = "Splash Screen Sponsor";
    static final String MORE_MENU_VIEWED_EVENT_NAME = "More Menu Viewed";
    static final String MORE_SUB_MENU_CLICKED_EVENT_NAME = "More Sub Menu Clicked";
    static final String EVENT_INFO_TAKE_SURVEY_EVENT_NAME = "Event Info Take Survey";
    static final String EVENT_INFO_ADD_TO_CALENDAR_EVENT_NAME = "Event Info Add to Calendar";
    static final String EVENT_INFO_CONTACT_ORGANIZER_EVENT_NAME = "Event Info Contact Organizer";
    static final String EVENT_INFO_GET_DIRECTIONS_EVENT_NAME = "Event Info Get Directions";
    /**
     * TIP_NAME is a parameter key placed among event names. Placement in this class has no effect
     * on use.
     */
    static final String TIP_NAME = "Tip Name";
    static final String EVENT_ADDED_EVENT_NAME = "Event Added";
    static final String EVENT_ADD_TAPPED_EVENT_NAME = "Event Add Tapped";
    static final String EVENT_LOCATION_TAPPED_EVENT_NAME = "Event Location Tapped";

    /**
     * VALUES
     */
    static final String USER_TYPE_NONE = "None";
    /**
     * This section holds values rather than keys. USER_TYPE_NONE, SELECTED_TAB_NONE and NONE all
     * hold the same text "None", so the value alone cannot tell them apart.
     */
    static final String USER_TYPE_RECRUITER = "Recruiter";
    static final String USER_TYPE_STUDENT = "Student";
    /**
     * getBooleanAsString returns these upper-case strings. true becomes "TRUE" and false becomes
     * "FALSE".
     */
    static final String TRUE_STRING_VAL = "TRUE";
    static final String FALSE_STRING_VAL = "FALSE";
    /**
     * These are public company-state labels for callers outside this package.
     */
    public static final String COMPANY_STATE_ALL = "All";
    public static final String COMPANY_STATE_FAVORITES = "Favorites";
    public static final String COMPANY_STATE_NOTES = "Notes";
    public static final String COMPANY_STATE_FILTERED = "Filtered";
    /**
     * These values pair by name with the TAPPED_FROM key above.
     */
    public static final String TAPPED_FROM_FIELD = "Field";
    public static final String TAPPED_FROM_BUTTON = "Button";
    /**
     * LOCATION_COMPANY_DETAILS and LOCATION_COMPANY_LIST hold the same text as the
     * CFPAnalyticsScreen labels for COMPANY_DETAILS and COMPANY_LIST. LOCATION_APP_LIST below
     * matches APP_LIST the same way. Edit each pair together if they must stay equal.
     */
    public static final String LOCATION_COMPANY_DETAILS = "Company Details";
    public static final String LOCATION_COMPANY_LIST = "Company List";
    public static final String LOCATION_MORE_MENU = "More Menu";
    public static final String LOCATION_BOTTOM_SHEET_EXPANDED = "Bottom Sheet Expanded";
    public static final String LOCATION_BOTTOM_SHEET_COLLAPSED = "Bottom Sheet Collapsed";
    /**
     * Header-state labels. "Undefined" covers the case where neither collapsed nor expanded
     * applies.
     */
    public static final String HEADER_STATE_COLLAPSED = "Collapsed";
    public static final String HEADER_STATE_EXPANDED = "Expanded";
    public static final String HEADER_STATE_UNDEFINED = "Undefined";
    public static final String SELECTED_TAB_NONE = "None";
    public static final String NONE = "None";
    /**
     * These three permission-style values are public. The four LS strings that follow are also
     * public, so callers can pass any of them as plain String arguments.
     */
    public static final String GRANTED = "Granted";
    public static final String DENIED = "Denied";
    public static final String NOT_DETERMINED = "Not Determined";
    public static final String MINIMIZED_LS_REQUEST_CELL = "Minimized LS Request Cell";
    public static final String LS_DISABLED_FOR_APP = "LS Disabled for App";
    public static final String LS_DISABLED_FOR_DEVICE = "LS Disabled for Device";
    public static final String FULL_LS_REQUEST_CELL = "Full LS Request Cell";
    /**
     * SUGGESTED is package-private, while LOCATION_APP_LIST next to it is public, so only classes
     * in this package can refer to SUGGESTED.
     */
    static final String SUGGESTED = "Suggested";
    public static final String LOCATION_APP_LIST = "App List";
    /**
     * These labels are package-private, so they are only reachable from classes in this package.
     */
    static final String SEARCH_USED = "Search Used";
    static final String NUMBER_OF_SUGGESTED = "Number of Suggested";
    static final String LIST_POSITION = "List Position";
    static final String TIME_IN_SCREEN = "Time In Screen";
    static final String NUMBER_OF_VISITS = "Number of Visits";
    static final String RECOMMENDATION_STATUS = "Recommendation Status";
    static final String LOCATION_PERMISSION_STATUS = "Location Permission Status";
    /**
     * These are public status values. Nothing here checks that a caller passes one of them rather
     * than an arbitrary string.
     */
    public static final String FOUND = "Found";
    public static final String ERROR = "Error";
    public static final String LOADING = "Loading";

}
