package com.draravan.cfpapp.provider;

import android.net.Uri;

/**
 * Constants for interacting with the Server Content Provider.
 */
public class Server {

    /**
     * Every table URI below embeds this string. Android routes a content URI to the provider
     * registered under the same authority, so changing this value without changing the provider's
     * registration leaves the URIs unresolvable. It also differs from the Java package name, which
     * plays no part in routing.
     */
    public static final String AUTHORITY = "com.draravan.cf_plus.provider.ServerContentProvider";
    
    // Preference keys holding the date of the last update of each data type
    protected static final String SP_ANNOUNCEMENT_STRING = "dateOfLastAnnouncementUpdate";
    /**
     * The saved dates are found only by exact key text, so renaming any of these strings makes a
     * value stored under the old key unreadable through the new one. Protected access limits the
     * keys to this package and to subclasses of Server.
     */
    protected static final String SP_COMPANY_STRING = "dateOfLastCompanyUpdate";
    protected static final String SP_EVENT_STRING = "dateOfLastEventUpdate";
    protected static final String SP_FAIR_STRING = "dateOfLastFairUpdate";
    protected static final String SP_FIELD_STRING = "dateOfLastFieldUpdate";
    protected static final String SP_FILTER_STRING = "dateOfLastFilterUpdate";
    protected static final String SP_MAP_STRING = "dateOfLastMapUpdate";
    /**
     * This key and the one after it mix an underscore into camel case ("Color_Override",
     * "Title_Override"), matching the nested class names rather than the style of the other keys.
     * They must be used exactly as written.
     */
    protected static final String SP_COLOR_OVERRIDE_STRING = "dateOfLastColor_OverrideUpdate";
    protected static final String SP_TITLE_OVERRIDE_STRING = "dateOfLastTitle_OverrideUpdate";
    protected static final String SP_MOBILE_APP_STRING = "dateOfLastMobileAppUpdate";
    protected static final String SP_TIP_STRING = "dateOfLastTipUpdate";

    /**
     * Convenience definitions for Announcements
     */
    public static final class Announcements implements CFPBaseColumns {

        /**
         * The private constructor stops anyone from creating an instance of this holder. Its
         * members are reached statically, for example Server.Announcements.CONTENT_URI.
         */
        private Announcements() {}

        public static final Uri ANNOUNCEMENTS_URI = Uri.parse("content://" + 
                                                              Server.AUTHORITY +
                                                              "/announcements");

        /**
         * An alias for the same Uri object. Each table class exposes a CONTENT_URI field, so code
         * written against one table can switch to another by changing only the class name.
         */
        public static final Uri CONTENT_URI = ANNOUNCEMENTS_URI;
        
        /**
          * The MIME type of {@link #CONTENT_URI} providing a directory of announcements.
          */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.draravan.cfpapp.announcements";

        /**
         * The MIME type of a {@link #CONTENT_URI} sub-directory of a single announcement.
         */
        public static final String CONTENT_ANNOUNCEMENTS_TYPE = "vnd.android.cursor.item/vnd.draravan.cfpapp.announcements";

        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = "visible_date DESC";

        /**
         * Columns used in this table
         */
        public static final String ANNOUNCEMENTS = "announcements";

        /**
         * The ANNOUNCEMENTS string just above repeats the URI path segment as its own literal, so
         * editing one leaves the other unchanged. The constants from here down are the table's
         * column names.
         */
        public static final String MESSAGE = "message";
        public static final String IS_ACTIVE = "is_active";
        public static final String APP_ID = "app_id";
        public static final String VISIBLE_DATE = "visible_date";
        /**
         * DEFAULT_SORT_ORDER sorts on visible_date, not on this string column. The newest-first
         * order therefore follows whatever is stored in visible_date.
         */
        public static final String VISIBLE_DATE_STRING = "visible_date_string";
        public static final String HAS_BEEN_VIEWED = "has_been_viewed";
        public static final String FAIR_ID = "fair_id";
        /**
         * The employer_visible and student_visible names recur in Events, Title_Overrides and
         * Tips. Each class holds its own copy of the literal.
         */
        public static final String EMPLOYER_VISIBLE = "employer_visible";
        public static final String STUDENT_VISIBLE = "student_visible";

        /**
         * Column indices when querying this table
         */
        public static final int ID_COLUMN = 0;
        /**
         * The indices are cursor positions, valid only when the query projection lists columns in
         * exactly this order. For example, getString(MESSAGE_COLUMN) reads position 1, so a
         * projection that puts is_active second would return is_active's value instead.
         */
        public static final int MESSAGE_COLUMN = 1;
        public static final int IS_ACTIVE_COLUMN = 2;
        /**
         * Positions 3 and 4 are read purely by position. Which stored column they hold is set by
         * the order of the query's projection, not by these constant names.
         */
        public static final int UPDATED_AT_COLUMN = 3;
        public static final int UPDATED_AT_STRING_COLUMN = 4;
        public static final int APP_ID_COLUMN = 5;
        public static final int HAS_BEEN_VIEWED_COLUMN = 6;
        public static final int FAIR_ID_COLUMN = 7;
        public static final int EMPLOYER_VISIBLE_COLUMN = 8;
        /**
         * The highest index here is 9, so a projection matching these constants needs at least ten
         * columns.
         */
        public static final int STUDENT_VISIBLE_COLUMN = 9;

    }

    /**
     * Convenience definitions for Events
     */
    public static final class Events implements CFPBaseColumns {

        /**
         * Uses the same non-instantiable pattern as every table class in this file.
         */
        private Events() {}

        /**
         * Resolves to the authority followed by "/events". EVENTS further down repeats that
         * segment as a separate literal.
         */
        public static final Uri EVENTS_URI = Uri.parse("content://" + 
                                                              Server.AUTHORITY +
                                                              "/events");

        /**
         * Refers to the same object as EVENTS_URI.
         */
        public static final Uri CONTENT_URI = EVENTS_URI;

        /**
          * The MIME type of {@link #CONTENT_URI} providing a directory of events.
          */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.draravan.cfpapp.events";

        /**
         * The MIME type of a {@link #CONTENT_URI} sub-directory of a single event.
         */
        public static final String CONTENT_EVENTS_TYPE = "vnd.android.cursor.item/vnd.draravan.cfpapp.events";

        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = "start_date ASC";

        /**
         * Columns used in this table
         */
        public static final String EVENTS = "events";

        public static final String NAME = "name";
        public static final String IS_ACTIVE = "is_active";
        public static final String APP_ID = "app_id";
        /**
         * This column is the key of DEFAULT_SORT_ORDER, so the earliest-starting event comes
         * first. SQL guarantees no order among rows that share a start_date.
         */
        public static final String START_DATE = "start_date";
        public static final String END_DATE = "end_date";
        public static final String FAIR_ID = "fair_id";
        /**
         * Fairs declares a column with the same text. The two are separate literals, so renaming
         * one does not carry over to the other.
         */
        public static final String FORMATTED_TIME = "formatted_time";
        public static final String LOCATION = "location";
        public static final String DETAILS = "details";
        public static final String EMPLOYER_VISIBLE = "employer_visible";
        public static final String STUDENT_VISIBLE = "student_visible";

        /**
         * Column indices when querying this table
         */
        public static final int ID_COLUMN = 0;
        /**
         * These indices do not follow the order in which the names are declared above. A matching
         * projection runs id, app_id, name, start_date, end_date, formatted_time, location,
         * details, is_active, fair_id, employer_visible, student_visible, so IS_ACTIVE_COLUMN
         * reads position 8, not 2.
         */
        public static final int APP_ID_COLUMN = 1;
        public static final int NAME_COLUMN = 2;
        public static final int START_DATE_COLUMN = 3;
        public static final int END_DATE_COLUMN = 4;
        public static final int FORMATTED_TIME_COLUMN = 5;
        public static final int LOCATION_COLUMN = 6;
        public static final int DETAILS_COLUMN = 7;
        public static final int IS_ACTIVE_COLUMN = 8;
        public static final int FAIR_ID_COLUMN = 9;
        public static final int EMPLOYER_VISIBLE_COLUMN = 10;
        /**
         * The last position is 11, so the projection needs twelve columns.
         */
        public static final int STUDENT_VISIBLE_COLUMN = 11;

    }

    /**
     * Convenience definitions for Fairs
     */
    public static final class Fairs implements CFPBaseColumns {

        private Fairs() {}

        /**
         * Resolves to the authority followed by "/fairs".
         */
        public static final Uri FAIRS_URI = Uri.parse("content://" +
                                                          Server.AUTHORITY +
                                                          "/fairs");

        /**
         * Refers to the same object as FAIRS_URI.
         */
        public static final Uri CONTENT_URI = FAIRS_URI;

        /**
          * The MIME type of {@link #CONTENT_URI} providing a directory of fairs.
          */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.draravan.cfpapp.fairs";

        /**
         * The MIME type of a {@link #CONTENT_URI} sub-directory of a single fair.
         */
        public static final String CONTENT_FAIRS_TYPE = "vnd.android.cursor.item/vnd.draravan.cfpapp.fairs";

        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = Fairs.START_DATE + " DESC";

        /**
         * Columns used in this table
         */
        public static final String FAIRS = "fairs";

        public static final String SERVER_ID = "server_id";
        public static final String APP_ID = "app_id";
        public static final String IS_ACTIVE = "is_active";
        /**
         * DEFAULT_SORT_ORDER above uses this constant before its declaration. Because it is a
         * compile-time constant string, the concatenation is fixed when the class is compiled and
         * always yields "start_date DESC", with the latest-starting fair first and no chance of a
         * null value.
         */
        public static final String START_DATE = "start_date";
        public static final String NAME = "name";
        public static final String END_DATE = "end_date";
        public static final String FORMATTED_TIME = "formatted_time";
        public static final String SHOW_LOGOS_ON_SPLASH_SCREEN = "show_logos_on_splash_screen";
        public static final String SHOW_LOGOS_IN_LIST = "show_logos_in_list";
        public static final String LOCATION = "location";
        public static final String MOBILE_APP_ID = "mobile_app_id";
        public static final String ORG_NAME = "org_name";
        public static final String DESCRIPTION = "description";
        public static final String ADDRESS = "address";
        public static final String CONTACT = "contact";
        public static final String FAIR_ID = "fair_id";
        public static final String EMPLOYER_LOCKED = "employer_locked";
        public static final String EMPLOYER_LOCKCODE = "employer_lockcode";
        public static final String TWITTER_ENABLED = "twitter_enabled";
        public static final String TWITTER_GENERIC_SEARCH_STRING = "twitter_generic_search_string";
        public static final String LOCAL_SPLASH_SCREEN_BACKGROUND_PATH = "local_splash_screen_background_path";
        public static final String LOCAL_SPLASH_SCREEN_TEXT_PATH = "local_splash_screen_text_path";
        public static final String LOCAL_SPONSOR_SPLASH_SCREEN_BACKGROUND_PATH = "local_sponsor_splash_screen_background_path";
        public static final String LOCAL_SPONSOR_SPLASH_SCREEN_TEXT_PATH = "local_sponsor_splash_screen_text_path";
        
        /**
         * This flag column sits beside the four local path columns declared just above. It is a
         * column name like the others, not a computed value.
         */
        public static final String LOCAL_SPLASH_SCREENS_DOWNLOADED = "local_splash_screens_downloaded";

        public static final String IS_MULTI_DAY = "is_multi_day";
        public static final String NUM_DAYS = "num_days";

        public static final String SPLASH_SCREEN_PATH = "splash_screen_path";
        public static final String SPLASH_SCREEN_NEEDS_UPDATE = "splash_screen_needs_update";
        public static final String SPLASH_SCREEN_OVERRIDE = "splash_screen_override";
        public static final String IS_STALE = "is_stale";
        public static final String STALE_MESSAGE = "stale_message";
        public static final String LOGO_URL = "logo_url";
        /**
         * The text of this column and of SPLASH_SCREEN_NEEDS_UPDATE matches the same-named
         * constants in Mobile_Apps. The literals are independent, so a rename in one class leaves
         * the other untouched.
         */
        public static final String LOGO_URL_NEEDS_UPDATE = "logo_url_needs_update";
        public static final String SURVEY_LINK = "survey_link";
        public static final String SHOW_BANNER_ADS_IN_LIST = "show_banner_ads_in_list";

        public static final String SUPPORTED_FEATURES = "supported_features";

        /**
         * Column indices when querying this table
         */
        public static final int ID_COLUMN = 0;
        /**
         * Positions run from 0 through 37 with no gaps or repeats, so a projection matching these
         * indices needs 38 columns in exactly this order.
         */
        public static final int SERVER_ID_COLUMN = 1;
        public static final int APP_ID_COLUMN = 2;
        public static final int NAME_COLUMN = 3;
        public static final int IS_ACTIVE_COLUMN = 4;
        public static final int START_DATE_COLUMN = 5;
        public static final int END_DATE_COLUMN = 6;
        public static final int FORMATTED_TIME_COLUMN = 7;
        /**
         * This entry is a cursor position only. The value read at position 8 is whatever column
         * the query's projection places there.
         */
        public static final int CURRENT_FAIR_COLUMN = 8;
        public static final int IS_MULTI_DAY_COLUMN = 9;
        public static final int NUM_DAYS_COLUMN = 10;
        public static final int IS_STALE_COLUMN = 11;
        public static final int STALE_MESSAGE_COLUMN = 12;
        public static final int SPLASH_SCREEN_OVERRIDE_COLUMN = 13;
        public static final int SPLASH_SCREEN_NEEDS_UPDATE_COLUMN = 14;
        public static final int LOCAL_SPLASH_SCREEN_BACKGROUND_PATH_COLUMN = 15;
        public static final int LOCAL_SPLASH_SCREEN_TEXT_PATH_COLUMN = 16;
        public static final int LOCAL_SPONSOR_SPLASH_SCREEN_BACKGROUND_PATH_COLUMN = 17;
        public static final int LOCAL_SPONSOR_SPLASH_SCREEN_TEXT_PATH_COLUMN = 18;
        public static final int LOCAL_SPLASH_SCREENS_DOWNLOADED_COLUMN = 19;
        public static final int EMPLOYER_VISIBLE_COLUMN = 20;
        public static final int MOBILE_APP_ID_COLUMN = 21;
        public static final int EMPLOYER_LOCKED_COLUMN = 22;
        public static final int EMPLOYER_LOCKCODE_COLUMN = 23;
        public static final int TWITTER_ENABLED_COLUMN = 24;
        public static final int TWITTER_GENERIC_SEARCH_STRING_COLUMN = 25;
        public static final int SHOW_LOGOS_IN_LIST_COLUMN = 26;
        public static final int SHOW_LOGOS_ON_SPLASH_SCREEN_COLUMN = 27;
        /**
         * From here the positions no longer follow the order of the name declarations. For
         * instance, LOCATION is declared among the early names but sits at position 28.
         */
        public static final int LOCATION_COLUMN = 28;
        public static final int ORG_NAME_COLUMN = 29;
        public static final int DESCRIPTION_COLUMN = 30;
        public static final int ADDRESS_COLUMN = 31;
        public static final int CONTACT_COLUMN = 32;
        public static final int SURVEY_LINK_COLUMN = 33;
        public static final int SHOW_BANNER_ADS_IN_LIST_COLUMN = 34;
        public static final int LOGO_URL_COLUMN = 35;
        public static final int LOGO_URL_NEEDS_UPDATE_COLUMN = 36;
        public static final int SUPPORTED_FEATURES_COLUMN = 37;

    }

    /**
     * Convenience definitions for Companies
     */
    public static final class Companies implements CFPBaseColumns {

        /**
         * Companies defines column names but no *_COLUMN positions.
         */
        private Companies() {}

        /**
         * Resolves to the authority followed by "/companies". COMPANY further down holds the same
         * text.
         */
        public static final Uri COMPANIES_URI = Uri.parse("content://" +
                                                          Server.AUTHORITY +
                                                          "/companies");

        public static final Uri CONTENT_URI = COMPANIES_URI;

        /**
          * The MIME type of {@link #CONTENT_URI} providing a directory of companies.
          */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.draravan.cfpapp.companies";

        /**
         * The MIME type of a {@link #CONTENT_URI} sub-directory of a single company.
         */
        public static final String CONTENT_COMPANY_TYPE = "vnd.android.cursor.item/vnd.draravan.cfpapp.companies";

        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = "name COLLATE NOCASE ASC";

        /**
         * Columns used in this table
         */

        public static final String NAME = "name";
        /**
         * DEFAULT_SORT_ORDER sorts the name column above using SQLite's NOCASE collation, which
         * folds ASCII letters only. "apple" then sorts before "Banana", whereas the default binary
         * collation would put "Banana" first, because uppercase codes are lower.
         */
        public static final String IS_ACTIVE = "is_active";
        public static final String FAIR_ID = "fair_id";
        public static final String APP_ID = "app_id";
        /**
         * This is a separate column from APP_ID. Both are declared and may be used in the same
         * query.
         */
        public static final String MAP_APP_ID = "map_app_id";
        public static final String DESCRIPTION = "description";
        public static final String WEBSITE = "website";
        public static final String NOTES = "notes";
        public static final String INDUSTRIES = "industries";
        public static final String LOGO_PATH = "logo_path";
        public static final String IS_FAVORITE = "is_favorite";
        public static final String IS_VISITED = "is_visited";

        /**
         * The column text "logo_needs_update" on the next line is also the text of
         * Maps.MAP_NEEDS_UPDATE. Columns in different tables do not clash.
         */
        public static final String LOCAL_LOGO_PATH = "local_logo_path";
        public static final String LOGO_NEEDS_UPDATE = "logo_needs_update";

        public static final String DAY_ATTENDING = "day_attending";
        public static final String BOOTH_NUMBER = "booth_number";

        public static final String BANNER_AD_NEEDS_UPDATE = "banner_ad_needs_update";
        public static final String SHOW_BANNER_AD = "show_banner_ad";
        public static final String BANNER_AD_BACKGROUND_COLOR = "banner_ad_background_color";
        public static final String BANNER_AD_IMAGE_URL = "banner_ad_image_url";

        public static final String SHOW_VIDEO = "show_video";
        public static final String VIDEO_URL = "video_url";
        public static final String VIDEO_TITLE = "video_title";
        public static final String VIDEO_THUMB_URL = "video_thumb_url";

        public static final String IS_SPONSOR = "is_sponsor";
        public static final String SKIP_THE_LINE = "skip_the_line";

        public static final String POSITION_TYPES = "position_types";
        public static final String MAJORS = "majors";
        public static final String WORK_AUTHORIZATIONS = "work_authorizations";
        public static final String DEGREE_LEVELS = "degree_levels";

        /**
         * COMPANY is singular in name but holds the plural "companies", the same text as the URI
         * path segment.
         */
        public static final String JOBS = "jobs";
        public static final String COMPANY = "companies";

        // Booth coordinates
        public static final String BOOTH_X1 = "x1";
        /**
         * The constant names begin with BOOTH_, but the stored column text is just "x1" and "y1".
         * Only the string value reaches SQL.
         */
        public static final String BOOTH_Y1 = "y1";

        /**
         * Ten generic columns, field_1 through field_10. Their text is only the word "field" and a
         * number, so they must be referred to by exactly these strings.
         */
        public static final String FIELD_1 = "field_1";
        public static final String FIELD_2 = "field_2";
        public static final String FIELD_3 = "field_3";
        public static final String FIELD_4 = "field_4";
        public static final String FIELD_5 = "field_5";
        public static final String FIELD_6 = "field_6";
        public static final String FIELD_7 = "field_7";
        public static final String FIELD_8 = "field_8";
        public static final String FIELD_9 = "field_9";
        public static final String FIELD_10 = "field_10";
    }

    /**
     * Convenience definitions for Maps
     */
    public static final class Maps implements CFPBaseColumns {

        /**
         * Uses the same non-instantiable pattern as the other table classes.
         */
        private Maps() {}

        /**
         * Resolves to the authority followed by "/maps". Maps declares no separate string that
         * repeats this segment.
         */
        public static final Uri MAPS_URI = Uri.parse("content://" +
                                                          Server.AUTHORITY +
                                                          "/maps");

        public static final Uri CONTENT_URI = MAPS_URI;

        /**
          * The MIME type of {@link #CONTENT_URI} providing a directory of maps.
          */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.draravan.cfpapp.maps";

        /**
         * The MIME type of a {@link #CONTENT_URI} sub-directory of a single map.
         */
        public static final String CONTENT_MAPS_TYPE = "vnd.android.cursor.item/vnd.draravan.cfpapp.maps";

        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = "sort_order ASC";

        /**
         * Columns used in this table
         */

        public static final String NAME = "name";
        public static final String MAP_PATH = "map_path"; // Public facing path on server
        public static final String LOCAL_MAP_PATH = "server_logo_path"; // Local path the map has been set to
        /**
         * The stored column text is "logo_needs_update". As with LOCAL_MAP_PATH's
         * "server_logo_path" above, queries must use the constant's value rather than a name built
         * from the constant.
         */
        public static final String MAP_NEEDS_UPDATE = "logo_needs_update";
        public static final String IS_ACTIVE = "is_active";
        /**
         * This column is the key of DEFAULT_SORT_ORDER, so maps are listed by ascending
         * sort_order. Rows with equal values come back in no guaranteed order.
         */
        public static final String SORT_ORDER = "sort_order";

        public static final String FAIR_ID = "fair_id";
        public static final String APP_ID = "app_id";
        /**
         * Among the table classes in this file, only Maps has an updated_at column name constant,
         * and it is paired with UPDATED_AT_COLUMN below.
         */
        public static final String UPDATED_AT = "updated_at";

        // Map bounds
        public static final String BOUND_X1 = "bound_x1";
        public static final String BOUND_Y1 = "bound_y1";
        public static final String BOUND_X2 = "bound_x2";
        public static final String BOUND_Y2 = "bound_y2";

        /**
         * Column indices when querying this table
         */
        public static final int ID_COLUMN = 0;
        public static final int NAME_COLUMN = 1;
        public static final int MAP_PATH_COLUMN = 2;
        public static final int IS_ACTIVE_COLUMN = 4;
        public static final int LOCAL_MAP_PATH_COLUMN = 5;
        public static final int MAP_NEEDS_UPDATE_COLUMN = 6;

        public static final int UPDATED_AT_COLUMN = 7;
        public static final int FAIR_ID_COLUMN = 8;
        /**
         * Declared after FAIR_ID_COLUMN but holds position 3, between MAP_PATH_COLUMN (2) and
         * IS_ACTIVE_COLUMN (4). With it, the indices cover 0 through 13 once each, which calls for
         * a 14-column projection.
         */
        public static final int APP_ID_COLUMN = 3;

        public static final int BOUND_X1_COLUMN = 9;
        public static final int BOUND_Y1_COLUMN = 10;
        public static final int BOUND_X2_COLUMN = 11;
        public static final int BOUND_Y2_COLUMN = 12;

        /**
         * The last position, 13, is the column that DEFAULT_SORT_ORDER sorts on.
         */
        public static final int SORT_ORDER_COLUMN = 13;

    }

    /**
     * Convenience definitions for Color_Overrides
     */
    public static final class Color_Overrides implements CFPBaseColumns {

        /**
         * Uses the same non-instantiable pattern as the other table classes.
         */
        private Color_Overrides() {}

        /**
         * Resolves to the authority followed by "/color_overrides". COLOR_OVERRIDES further down
         * holds the same text.
         */
        public static final Uri COLOR_OVERRIDES_URI = Uri.parse("content://" +
                                                          Server.AUTHORITY +
                                                          "/color_overrides");

        public static final Uri CONTENT_URI = COLOR_OVERRIDES_URI;

        /**
          * The MIME type of {@link #CONTENT_URI} providing a directory of color overrides.
          */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.draravan.cfpapp.color_overrides";

        /**
         * The MIME type of a {@link #CONTENT_URI} sub-directory of a single color override.
         */
        public static final String CONTENT_COLOR_OVERRIDES_TYPE = "vnd.android.cursor.item/vnd.draravan.cfpapp.color_overrides";

        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = "element ASC";

        /**
         * Columns used in this table
         */

        public static final String IS_ACTIVE = "is_active";
        public static final String COLOR_OVERRIDES = "color_overrides";
        /**
         * This column is the key of DEFAULT_SORT_ORDER ("element ASC"). Title_Overrides sorts on a
         * column with the same name.
         */
        public static final String ELEMENT = "element";
        public static final String COLOR= "color";
        public static final String MOBILE_APP_ID = "mobile_app_id";
        /**
         * The "android" and "ios" column texts also appear in Title_Overrides, and
         * AppVersionFields.ANDROID_OBJECT holds the same "android" literal for an unrelated JSON
         * key.
         */
        public static final String ANDROID = "android";
        public static final String IOS = "ios";
        public static final String APP_ID = "app_id";

        /**
         * Column indices when querying this table
         */
        public static final int ID_COLUMN = 0;
        /**
         * There are seven positions, 0 to 6. After the id, a matching projection lists
         * mobile_app_id, element, color, android, ios and is_active in that order.
         */
        public static final int MOBILE_APP_ID_COLUMN = 1;
        public static final int ELEMENT_COLUMN = 2;
        public static final int COLOR_COLUMN = 3;
        public static final int ANDROID_COLUMN = 4;
        public static final int IOS_COLUMN = 5;
        public static final int IS_ACTIVE_COLUMN = 6;
    }

    /**
     * Convenience definitions for Title_Overrides
     */
    public static final class Title_Overrides implements CFPBaseColumns {

        /**
         * Uses the same non-instantiable pattern as the other table classes.
         */
        private Title_Overrides() {}

        /**
         * Resolves to the authority followed by "/title_overrides".
         */
        public static final Uri TITLE_OVERRIDES_URI = Uri.parse("content://" +
                                                          Server.AUTHORITY +
                                                          "/title_overrides");

        public static final Uri CONTENT_URI = TITLE_OVERRIDES_URI;

        /**
          * The MIME type of {@link #CONTENT_URI} providing a directory of title overrides.
          */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.draravan.cfpapp.title_overrides";

        /**
         * The MIME type of a {@link #CONTENT_URI} sub-directory of a single title override.
         */
        public static final String CONTENT_TITLE_OVERRIDES_TYPE = "vnd.android.cursor.item/vnd.draravan.cfpapp.title_overrides";

        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = "element ASC";

        /**
         * Columns used in this table
         */

        public static final String IS_ACTIVE = "is_active";
        public static final String TITLE_OVERRIDES = "title_overrides";
        public static final String ELEMENT = "element";
        public static final String VALUE = "value";
        public static final String FAIR_ID = "fair_id";
        public static final String APP_ID = "app_id";
        public static final String EMPLOYER_VISIBLE = "employer_visible";
        public static final String STUDENT_VISIBLE = "student_visible";
        public static final String ANDROID = "android";
        public static final String IOS = "ios";

        /**
         * Column indices when querying this table
         */
        public static final int ID_COLUMN = 0;
        /**
         * There are ten positions, 0 to 9. After the id, a matching projection lists app_id,
         * element, value, android, ios, is_active, fair_id, employer_visible and student_visible.
         */
        public static final int APP_ID_COLUMN = 1;
        public static final int ELEMENT_COLUMN = 2;
        public static final int VALUE_COLUMN = 3;
        public static final int ANDROID_COLUMN = 4;
        public static final int IOS_COLUMN = 5;
        public static final int IS_ACTIVE_COLUMN = 6;
        public static final int FAIR_ID_COLUMN = 7;
        public static final int EMPLOYER_VISIBLE_COLUMN = 8;
        public static final int STUDENT_VISIBLE_COLUMN = 9;

    }

    /**
     * Convenience definitions for Mobile Apps
     */
    public static final class Mobile_Apps implements CFPBaseColumns {

        /**
         * Uses the same non-instantiable pattern as the other table classes.
         */
        private Mobile_Apps() {}

        /**
         * Resolves to the authority followed by "/mobile_apps". MOBILE_APPS just below holds the
         * same text.
         */
        public static final Uri MOBILE_APPS_URI = Uri.parse("content://" +
                                                          Server.AUTHORITY +
                                                          "/mobile_apps");

        public static final Uri CONTENT_URI = MOBILE_APPS_URI;

        /**
          * The MIME type of {@link #CONTENT_URI} providing a directory of mobile apps.
          */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.draravan.cfpapp.mobile_apps";

        /**
         * The MIME type of a {@link #CONTENT_URI} sub-directory of a single mobile app.
         */
        public static final String CONTENT_MOBILE_APPS_TYPE = "vnd.android.cursor.item/vnd.draravan.cfpapp.mobile_apps";

        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = "name ASC";

        /**
         * Columns used in this table
         */

        public static final String IS_ACTIVE = "is_active";
        /**
         * Same text as ApiLevelFields.MOBILE_APP_REV. The two constants are separate literals.
         */
        public static final String MOBILE_APP_REV = "mobile_app_rev";
        public static final String MOBILE_APPS = "mobile_apps";
        public static final String CONTAINER_APP_LIST = "container_app_list";
        /**
         * DEFAULT_SORT_ORDER ("name ASC") has no NOCASE clause, unlike Companies. Under SQLite's
         * default binary collation, "Zeta" therefore sorts before "alpha".
         */
        public static final String NAME = "name";
        public static final String SHORT_NAME = "short_name";
        public static final String SPLASH_SCREEN_PATH = "splash_screen_path";
        public static final String LOGO_URL = "logo_url";
		/**
		 * Same column text as Fairs.LOCAL_SPLASH_SCREEN_BACKGROUND_PATH, in a different table.
		 */
		public static final String LOCAL_SPLASH_SCREEN_BACKGROUND_PATH = "local_splash_screen_background_path";

        public static final String SPLASH_SCREEN_NEEDS_UPDATE = "splash_screen_needs_update";
        public static final String LOGO_URL_NEEDS_UPDATE = "logo_url_needs_update";

        public static final String FAIR_LIST_SCREEN_TITLE = "fair_list_screen_title";
        public static final String KEYWORDS = "keywords";
        public static final String APP_ID = "app_id";
		
		public static final String PRIMARY_COLOR = "primary_color";
		public static final String SECONDARY_COLOR = "secondary_color";
        public static final String TERTIARY_COLOR = "tertiary_color";
        
        public static final String HAS_ACTIVE_FAIRS = "has_active_fairs";
        public static final String LOCATION_LIST = "location_list";
        public static final String IN_RADIUS = "in_radius";
        public static final String DISTANCE = "distance";
        public static final String NUM_UPCOMING_FAIRS = "num_upcoming_fairs";

        public static final String USE_DARK_THEME = "use_dark_theme";
        public static final String SHOW_LOGOS_IN_FAIR_LIST = "show_logos_in_fair_list";
        public static final String USE_BRANDED_SPLASH_SCREEN = "use_branded_splash_screen";

    }

    /**
     * Convenience definitions for Tips
     */
    public static final class Tips implements CFPBaseColumns {

        /**
         * Uses the same non-instantiable pattern as the other table classes.
         */
        private Tips() {}

        /**
         * Resolves to the authority followed by "/tips".
         */
        public static final Uri TIPS_URI = Uri.parse("content://" +
                                                          Server.AUTHORITY +
                                                          "/tips");

        public static final Uri CONTENT_URI = TIPS_URI;

        /**
          * The MIME type of {@link #CONTENT_URI} providing a directory of tips.
          */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.draravan.cfpapp.tips";

        /**
         * The MIME type of a {@link #CONTENT_URI} sub-directory of a single tip.
         */
        public static final String CONTENT_TIPS_TYPE = "vnd.android.cursor.item/vnd.draravan.cfpapp.tips";

        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = "sort_order ASC";

        /**
         * Columns used in this table
         */
        public static final String IS_ACTIVE = "is_active";
        public static final String TITLE = "title";
        /**
         * This column is the key of DEFAULT_SORT_ORDER, so tips are listed by ascending
         * sort_order.
         */
        public static final String SORT_ORDER = "sort_order";
        public static final String CONTENT_URL = "content_url";
        public static final String TIPS = "tips";
        public static final String APP_ID = "app_id";
        public static final String FAIR_ID = "fair_id";
        public static final String EMPLOYER_VISIBLE = "employer_visible";
        public static final String STUDENT_VISIBLE = "student_visible";

        /**
         * Column indices when querying this table
         */
        public static final int ID_COLUMN = 0;
        /**
         * There are nine positions, 0 to 8. After the id, a matching projection lists app_id,
         * sort_order, title, content_url, is_active, fair_id, employer_visible and
         * student_visible.
         */
        public static final int APP_ID_COLUMN = 1;
        public static final int SORT_ORDER_COLUMN = 2;
        public static final int TITLE_COLUMN = 3;
        public static final int CONTENT_URL_COLUMN = 4;
        public static final int IS_ACTIVE_COLUMN = 5;
        public static final int FAIR_ID_COLUMN = 6;
        public static final int EMPLOYER_VISIBLE_COLUMN = 7;
        public static final int STUDENT_VISIBLE_COLUMN = 8;

    }

    /**
     * Convenience definitions for Filters
     */
    public static final class Filters implements CFPBaseColumns {

        /**
         * Uses the same non-instantiable pattern as the other table classes.
         */
        private Filters() {}

        /**
         * Resolves to the authority followed by "/filters".
         */
        public static final Uri FILTERS_URI = Uri.parse("content://" +
                                                          Server.AUTHORITY +
                                                          "/filters");

        public static final Uri CONTENT_URI = FILTERS_URI;

        /**
          * The MIME type of {@link #CONTENT_URI} providing a directory of filters.
          */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.draravan.cfpapp.filters";

        /**
         * The MIME type of a {@link #CONTENT_URI} sub-directory of a single filter.
         */
        public static final String CONTENT_FILTERS_TYPE = "vnd.android.cursor.item/vnd.draravan.cfpapp.filters";

        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = "value ASC";

        /**
         * Columns used in this table
         */
        public static final String IS_ACTIVE = "is_active";
        public static final String FILTERS = "filters";
        public static final String FIELD_NAME = "field_name";
        /**
         * This column is the key of DEFAULT_SORT_ORDER ("value ASC"), so filters are listed in
         * ascending order of value.
         */
        public static final String VALUE = "value";
        public static final String PARENT = "parent";
        public static final String IS_SELECTED = "is_selected";
        /**
         * The Filters, Fields, Tips, Title_Overrides, Maps, Events and Announcements classes all
         * use the same "fair_id" and "app_id" column texts.
         */
        public static final String FAIR_ID = "fair_id";
        public static final String APP_ID = "app_id";

        /**
         * Column indices when querying this table
         */
        public static final int ID_COLUMN = 0;
        /**
         * There are eight positions, 0 to 7. After the id, a matching projection lists app_id,
         * field_name, value, parent, is_active, is_selected and fair_id.
         */
        public static final int APP_ID_COLUMN = 1;
        public static final int FIELD_NAME_COLUMN = 2;
        public static final int VALUE_COLUMN = 3;
        public static final int PARENT_COLUMN = 4;
        public static final int IS_ACTIVE_COLUMN = 5;
        public static final int IS_SELECTED_COLUMN = 6;
        public static final int FAIR_ID_COLUMN = 7;

    }

    /**
     * Convenience definitions for Fields
     */
    public static final class Fields implements CFPBaseColumns {

        /**
         * Uses the same non-instantiable pattern as the other table classes.
         */
        private Fields() {}

        /**
         * Resolves to the authority followed by "/fields".
         */
        public static final Uri FIELDS_URI = Uri.parse("content://" +
                                                          Server.AUTHORITY +
                                                          "/fields");

        public static final Uri CONTENT_URI = FIELDS_URI;

        /**
          * The MIME type of {@link #CONTENT_URI} providing a directory of fields.
          */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.draravan.cfpapp.fields";

        /**
         * The MIME type of a {@link #CONTENT_URI} sub-directory of a single field.
         */
        public static final String CONTENT_FIELDS_TYPE = "vnd.android.cursor.item/vnd.draravan.cfpapp.fields";

        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = "sort_order ASC";

        /**
         * Columns used in this table
         */
        public static final String IS_ACTIVE = "is_active";
        public static final String FIELDS = "fields";
        /**
         * Same column text as Filters.FIELD_NAME, in a different table.
         */
        public static final String FIELD_NAME = "field_name";
        public static final String DISPLAY_NAME = "display_name";
        public static final String APP_ID = "app_id";
        /**
         * This column is the key of DEFAULT_SORT_ORDER, so fields are listed by ascending
         * sort_order.
         */
        public static final String SORT_ORDER = "sort_order";
        public static final String FILTERS_SEGMENT_TITLE = "filters_segment_title";
        public static final String IS_FILTERABLE = "is_filterable";
        public static final String FAIR_ID = "fair_id";

        /**
         * Column indices when querying this table
         */
        public static final int APP_ID_COLUMN = 0;
        /**
         * Here position 0 belongs to APP_ID_COLUMN. A matching projection therefore begins with
         * app_id, then lists sort_order, field_name, display_name, is_active, is_filterable,
         * filters_segment_title and fair_id.
         */
        public static final int SORT_ORDER_COLUMN = 1;
        public static final int FIELD_NAME_COLUMN = 2;
        public static final int DISPLAY_NAME_COLUMN = 3;
        public static final int IS_ACTIVE_COLUMN = 4;
        public static final int IS_FILTERABLE_COLUMN = 5;
        public static final int FILTERS_SEGMENT_TITLE_COLUMN = 6;
        public static final int FAIR_ID_COLUMN = 7;

    }

    /**
     * App version fields in the API response.
     */
    public static final class AppVersionFields {

        /**
         * Unlike the table classes, this one implements no column interface and declares no
         * constructor, so Java supplies a public no-argument one.
         */
        public static final String PARENT_OBJECT = "versions";

        public static final String ANDROID_OBJECT = "android";

        /**
         * These keys are camelCase, unlike the snake_case names in the table classes, and must be
         * matched letter for letter.
         */
        public static final String MINIMUM_VERSION = "minimumVersion";

        public static final String UPDATE_LINK = "updateLink";

        public static final String FORCED_UPDATE_MESSAGE = "forcedUpdateMessage";

    }

    /**
     * API level fields: API rev info for data syncing
     */
    public static final class ApiLevelFields {

        // json level fields
        public static final String FAIR_ID = "fair_id";
        /**
         * FAIR_REVS and FAIR_REV differ only by the final "s". They name distinct keys.
         */
        public static final String FAIR_REVS = "fair_revs";
        public static final String FAIR_REV = "fair_rev";
        /**
         * Same text as Mobile_Apps.MOBILE_APP_REV. The two literals are separate.
         */
        public static final String MOBILE_APP_REV = "mobile_app_rev";

    }

    /**
     * Enum for holding data type info
     */
    protected static enum DataType {
        /**
         * A nested enum is implicitly static, and protected limits it to this package and to
         * subclasses of Server. The ordinal() values follow declaration order from 0 for COMPANIES
         * to 14 for S3_INFO, so inserting a constant shifts the ordinals of every constant after
         * it.
         */
        COMPANIES,
        ANNOUNCEMENTS,
        MAPS,
        EVENTS,
        FIELDS,
        FILTERS,
        FAIRS,
        TIPS,
        API_LEVEL,
        COLOR_OVERRIDES,
        TITLE_OVERRIDES,
        MOBILE_APP,
        /**
         * MOBILE_APP and MOBILE_APPS are distinct constants that differ only by the final "S".
         */
        MOBILE_APPS,
        APP_VERSIONS,
        /**
         * The trailing comma after the last constant is legal Java and adds no constant.
         */
        S3_INFO,
    }

}
