/*
 * Keeps one in-memory snapshot of the selected fair's row, read from the Fairs content provider
 * using the fair id saved in shared preferences under "selectedFairID". The shared instance loads
 * that row in its constructor, and every getter reads fields of the current FairObject snapshot.
 * loadCurrentValues builds a new snapshot and swaps it in whole, so it must be called again
 * whenever the selected fair changes; getters never query on their own. Feature checks test
 * whether a fixed key appears in the list split from the comma-separated supported_features
 * column.
 */
package com.draravan.cfpapp.provider;

import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import com.draravan.cfpapp.DraraVan;
import com.draravan.cfpapp.utils.TimeUtils;

import java.util.Arrays;
import java.util.List;

public class ActiveFairAccessor {
    private static final String TAG = "ActiveFairAccessor";

    /**
     * Null until a query returns a cursor; every getter dereferences it, so they assume at least
     * one load has produced a cursor.
     */
    private FairObject mCurrentFair;
    /**
     * Created eagerly when the class is first used, so the constructor's preference read and
     * provider query run at that point and need DraraVan's app context to be ready.
     */
    private static ActiveFairAccessor privateInstance = new ActiveFairAccessor();

    /**
     * Matched exactly, case included, against the trimmed entries of supported_features; for
     * "skip_the_line , resume_drop" only skipTheLineEnabled and resumeDropEnabled return true.
     */
    private static final String STL_ENABLE_JSON_STRING = "skip_the_line";
    private static final String RESUME_DROP_ENABLE_JSON_STRING = "resume_drop";
    private static final String BOOTH_CHECK_IN_ENABLE_JSON_STRING = "booth_check_in";
    private static final String EVENT_CHECK_IN_ENABLE_JSON_STRING = "event_check_in";

    /**
     * Always the same object; to see a different fair, call loadCurrentValues on it rather than
     * expecting a fresh instance.
     */
    public static ActiveFairAccessor getInstance() {
        return privateInstance;
    }

    public int getDBId() { return mCurrentFair.id; }

    public String getAppId() { return mCurrentFair.appId; }

    public String getName() { return mCurrentFair.name; }

    public String getDescription() { return mCurrentFair.description; }

    public String getAddress() { return mCurrentFair.address; }

    public String getLocation() { return mCurrentFair.location; }

    public String getContact() { return mCurrentFair.contact; }

    public String getSurveyLink() { return mCurrentFair.surveyLink; }

    public String getFormattedTime() { return mCurrentFair.formattedTime; }

    public String getServerFormattedTime() { return mCurrentFair.serverFormattedTime; }

    public String getEndDate() { return mCurrentFair.endDate; }

    public boolean getIsMultiDay() { return mCurrentFair.isMultiDay; }

    /**
     * The start date is kept as the raw column string, so it is parsed on each call; a non-numeric
     * or null value, as when no row matched, throws NumberFormatException.
     */
    public long getStartDateAsLong() throws NumberFormatException { return Long.valueOf(mCurrentFair.startDate); }

    public long getEndDateAsLong() throws NumberFormatException  { return Long.valueOf(mCurrentFair.endDate); }

    public int getMobileAppId() { return mCurrentFair.mobileAppId; }

    public boolean showLogosInList() { return mCurrentFair.showLogosInList; }

    public boolean showLogosOnSplashScreen() { return mCurrentFair.showLogosOnSplashScreen; }

    public boolean showBannerAdsInList() {
        return mCurrentFair.showBannerAdsInList;
    }

    public boolean skipTheLineEnabled() {
        return mCurrentFair.supportedFeatures.contains(STL_ENABLE_JSON_STRING);
    }

    public boolean resumeDropEnabled() {
        return mCurrentFair.supportedFeatures.contains(RESUME_DROP_ENABLE_JSON_STRING);
    }

    public boolean boothCheckInEnabled() {
        return mCurrentFair.supportedFeatures.contains(BOOTH_CHECK_IN_ENABLE_JSON_STRING);
    }

    public boolean eventCheckInEnabled() {
        return mCurrentFair.supportedFeatures.contains(EVENT_CHECK_IN_ENABLE_JSON_STRING);
    }

    public String getEmployerLockCode() {
        return mCurrentFair.employerLockCode;
    }

    public boolean isEmployerLocked() {
        return mCurrentFair.employerLocked;
    }

    private ActiveFairAccessor() {
        loadCurrentValues();
    }

    /**
     * Reads the selected fair id from preferences, queries that single row, copies each column
     * into a new FairObject and only then publishes it. If the provider returns no cursor, the
     * previous snapshot is left in place. If it returns an empty cursor, the snapshot is replaced
     * by defaults carrying just the preference id.
     */
    public void loadCurrentValues() {
        // Save some data about the stored fair.
        FairObject data = new FairObject();

        // Load the selected fair id.
        SharedPreferences sp = DraraVan.getAppContext().getSharedPreferences(DraraVan.getSP(), 0);
        // Falls back to 0 when no fair has been selected, which then queries for _id 0.
        data.id = sp.getInt("selectedFairID", 0);

        // Set the URI and parameters for the Fairs table.
        Uri mFairsUri = Server.Fairs.CONTENT_URI;
        String[] mProjection = { "_id", "app_id",
                "name", "description", "address", "location",
                "contact", "survey_link", "is_active",
                "start_date", "formatted_time", "end_date", "mobile_app_id",
                "is_multi_day", "num_days", "is_stale", "stale_message",
                "splash_screen_override", "splash_screen_path", "employer_locked",
                "employer_lockcode", "twitter_enabled",
                "twitter_generic_search_string", "show_logos_in_list", "show_logos_on_splash_screen",
                "show_banner_ads_in_list", "supported_features" };
        // The id is bound through the placeholder rather than concatenated into the clause.
        String mSelectionClause = "_id = ?";
        String[] mSelectionArgs = { Integer.toString(data.id) };
        String mSortOrder = null;

        // Query the fair.
        ContentResolver cr = DraraVan.getAppContext().getContentResolver();
        Cursor cursor = cr.query(mFairsUri, mProjection, mSelectionClause, mSelectionArgs, mSortOrder);
        // A null cursor skips both parsing and the assignment below, so callers keep the older
        // data.
        if (cursor != null) {
            // With no matching row, data holds only the preference id and field defaults, yet it
            // is still assigned below.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                data.id           = cursor.getInt(    cursor.getColumnIndex("_id"));
                data.appId        = cursor.getString( cursor.getColumnIndex("app_id"));
                data.name         = cursor.getString( cursor.getColumnIndex("name"));
                data.description  = cursor.getString( cursor.getColumnIndex("description"));
                data.address      = cursor.getString( cursor.getColumnIndex("address"));
                data.location     = cursor.getString( cursor.getColumnIndex("location"));
                data.contact      = cursor.getString( cursor.getColumnIndex("contact"));
                data.surveyLink   = cursor.getString( cursor.getColumnIndex("survey_link"));
                // parseBoolean yields true only for "true" in any case; "1", "yes", null or an
                // empty string all give false, and the same holds for each flag parsed this way.
                data.isActive     = Boolean.parseBoolean( cursor.getString(
                        cursor.getColumnIndex("is_active")));
                data.startDate    = cursor.getString( cursor.getColumnIndex("start_date"));
                data.endDate      = cursor.getString( cursor.getColumnIndex("end_date"));
                // The server's own formatted string is kept separately from the locally built one
                // below, so both are available.
                data.serverFormattedTime = cursor.getString(cursor.getColumnIndex("formatted_time"));

                // The same start_date and end_date columns stored as strings above are read here
                // as longs and passed to TimeUtils to build the displayed time.
                data.formattedTime = TimeUtils.getAdjustedDateTimeString(
                        cursor.getLong(cursor.getColumnIndex("start_date")),
                        cursor.getLong(cursor.getColumnIndex("end_date")));

                data.mobileAppId  = cursor.getInt( cursor.getColumnIndex("mobile_app_id"));
                data.isMultiDay  = Boolean.parseBoolean( cursor.getString(
                        cursor.getColumnIndex("is_multi_day")));
                data.numDays  = cursor.getInt( cursor.getColumnIndex("num_days"));

                data.isStale = Boolean.parseBoolean(cursor.getString(
                        cursor.getColumnIndex("is_stale")));
                data.staleMessage = cursor.getString(cursor.getColumnIndex("stale_message"));
                data.splashScreenOverride = Boolean.parseBoolean(cursor.getString(
                        cursor.getColumnIndex("splash_screen_override")));
                data.splashScreenPath = cursor.getString( cursor.getColumnIndex("splash_screen_path"));
                data.employerLocked = Boolean.parseBoolean(cursor.getString(
                        cursor.getColumnIndex("employer_locked")));
                data.employerLockCode = cursor.getString(cursor.getColumnIndex("employer_lockcode"));

                data.twitterEnabled = Boolean.parseBoolean(cursor.getString(
                        cursor.getColumnIndex("twitter_enabled")));
                data.twitterGenericSearchString = cursor.getString(cursor.getColumnIndex("twitter_generic_search_string"));

                data.showLogosInList = Boolean.parseBoolean(cursor.getString(
                        cursor.getColumnIndex("show_logos_in_list")));
                data.showLogosOnSplashScreen = Boolean.parseBoolean(cursor.getString(
                        cursor.getColumnIndex("show_logos_on_splash_screen")));
                data.showBannerAdsInList = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("show_banner_ads_in_list")));


                String supportedFeatures = cursor.getString(cursor.getColumnIndex("supported_features"));
                // The regex eats whitespace on both sides of each comma, so "a , b,c" becomes
                // ["a", "b", "c"]; the resulting list is fixed-size.
                data.supportedFeatures = Arrays.asList(supportedFeatures.split("\\s*,\\s*"));
            }
            cursor.close();
            // Published after the cursor is closed, replacing the whole snapshot in one assignment
            // so getters never see a half-filled object.
            mCurrentFair = data;
        }
    }

    /**
     * Fields that are not set keep their defaults (0, false, null, or an empty feature list) when
     * the query returns no row.
     */
    private class FairObject {
        int id;
        String appId;
        String name;
        String description;
        String address;
        String location;
        String contact;
        String surveyLink;
        boolean isActive;
        String startDate;
        String serverFormattedTime;
        String formattedTime;
        String endDate;
        int mobileAppId;
        boolean isMultiDay;
        int numDays;
        boolean isStale;
        String staleMessage;
        boolean splashScreenOverride;
        String splashScreenPath;
        boolean employerLocked;
        String employerLockCode;
        boolean twitterEnabled;
        String twitterGenericSearchString;
        boolean showLogosInList;
        boolean showLogosOnSplashScreen;
        boolean showBannerAdsInList;
        List<String> supportedFeatures = Arrays.asList();
    }
}
