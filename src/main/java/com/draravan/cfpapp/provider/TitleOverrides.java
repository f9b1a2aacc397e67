/*
 * Resolves on-screen titles, letting server-supplied text replace string resources. A fixed table
 * links resource IDs to the element names the server uses; loadTitleOverrides fills a second table
 * from the title_overrides content provider for the selected fair and the current role, then
 * broadcasts locally so screens can refresh. getTitle looks in both tables and falls back to the
 * resource text. The single instance is built eagerly and reads the app context and preferences
 * when constructed.
 */
package com.draravan.cfpapp.provider;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draravan.cfpapp.DraraVan;
import com.draravan.cfpapp.R;
import com.draravan.cfpapp.views.roleSelection.Role;

import java.util.HashMap;
import java.util.Map;

public class TitleOverrides {

    private static final String TAG = "TitleOverrides";
    /**
     * Created when the class loads, so DraraVan's app context must already be available the first
     * time TitleOverrides is touched.
     */
    private static TitleOverrides ourInstance = new TitleOverrides();

    // Populated in constructor. Maps between String resource IDs used by code
    // and the Android name expected by the server.
    private Map<Integer, String> mServerToAndroidTitleMap = new HashMap<Integer, String>();

    // Populated from the title overrides table
    private Map<String, String> mServerTitleOverrides = new HashMap<String, String>();

    public static TitleOverrides getInstance() {
        return ourInstance;
    }

    /**
     * The ID table must exist before overrides load, though loading only fills the
     * element-to-value table.
     */
    private TitleOverrides() {
        buildServerToAndroidTitleMap();
        loadTitleOverrides();
    }

    /**
     * Returns the override only when the ID is mapped and the server sent a value for its element;
     * otherwise the resource text. E.g. dashboard_tips_button_text maps to
     * "cf101_bottom_nav_bar_title"; if that element holds "Guide", getTitle returns "Guide".
     */
    public String getTitle(int id) {

        String title = "";
        if (mServerToAndroidTitleMap.containsKey(id)) {
            String key = mServerToAndroidTitleMap.get(id);
            if (mServerTitleOverrides.containsKey(key)) {
                title = mServerTitleOverrides.get(key);
            } else {
                Context context = DraraVan.getAppContext();
                title = context.getResources().getString(id);
            }

        } else {
            Context context = DraraVan.getAppContext();
            title = context.getResources().getString(id);
        }

        return title;

    }

    /**
     * Can be called again after a fair or role change to reload; it rebuilds the table from
     * scratch.
     */
    public void loadTitleOverrides() {
        Context context = DraraVan.getAppContext();
        SharedPreferences prefs = context.getSharedPreferences(DraraVan.getSP(), Context.MODE_PRIVATE);
        // Compared with the fair_id column; "0" when no fair has been chosen.
        String currentFairID = prefs.getString("selectedFairPath", "0");

        // Cleared first so values from a previous fair or role don't linger; if the query finds
        // nothing the table stays empty.
        mServerTitleOverrides.clear();

        Uri uri = Server.Title_Overrides.CONTENT_URI;

        String[] projection = {
                "element",
                "value"
        };
        //For which field in which fair.
        String selection = "android" + " = ? AND " +
                "fair_id" + " = ? AND " +
                "is_active" + " = ? AND ";
        // Recruiters see rows marked employer_visible, every other role rows marked
        // student_visible; either way this is the fourth placeholder.
        if (RoleAccessor.getInstance().isCurrentRole(Role.RECRUITER))
            selection += "employer_visible" + " = ?";
        else
            selection += "student_visible" + " = ?";

        // Order matches the placeholders: android, fair_id, is_active, then the visibility column.
        String[] selectionArgs = {"true", currentFairID, "true", "true"};

        Cursor query_cursor = DraraVan.getAppContext().getContentResolver().query(uri, projection, selection, selectionArgs, null);
        if (query_cursor != null && query_cursor.moveToFirst()) {
            String element = null;
            String value = null;
            int count = query_cursor.getCount();
            // Rows sharing an element overwrite each other, so the last one read wins.
            for (int i = 0; i < count; i++) {
                element = query_cursor.getString(query_cursor.getColumnIndex("element"));
                value = query_cursor.getString(query_cursor.getColumnIndex("value"));

                mServerTitleOverrides.put(element, value);
                query_cursor.moveToNext();
            }

            query_cursor.close();

            // Listeners are told only when at least one override was loaded.
            sendTitleOverridesUpdate();
        } else if (query_cursor != null) {
            query_cursor.close();
        }
    }

    public void sendTitleOverridesUpdate() {
        // Delivered only in-process through LocalBroadcastManager, to receivers registered for
        // this action.
        Intent array_filled_intent = new Intent("OVERRIDES_INTENT_FILTER");
        array_filled_intent.putExtra("TITLE_OVERRIDES_INTENT", true);
        LocalBroadcastManager.getInstance(DraraVan.getAppContext()).sendBroadcast(array_filled_intent);
    }

    /**
     * Several IDs share one element, so one server value changes all of them, e.g. both tips
     * button texts follow "cf101_bottom_nav_bar_title".
     */
    private void buildServerToAndroidTitleMap() {
        // Maps from the R.string ID (from code) to the database field
        // used by the server.
        mServerToAndroidTitleMap.put(R.string.event_info_tab_title, "event_info_bottom_nav_bar_title");
        mServerToAndroidTitleMap.put(R.string.dashboard_companies_button_text, "companies_bottom_nav_bar_title");
        mServerToAndroidTitleMap.put(R.string.dashboard_announcements_button_text, "announcements_bottom_nav_bar_title");
        mServerToAndroidTitleMap.put(R.string.dashboard_events_button_text, "events_bottom_nav_bar_title");
        mServerToAndroidTitleMap.put(R.string.dashboard_floor_plan_button_text, "fair_map_bottom_nav_bar_title");
        mServerToAndroidTitleMap.put(R.string.dashboard_skip_the_line_button_text, "skip_the_line_bottom_nav_bar_title");
        mServerToAndroidTitleMap.put(R.string.ScreenTipFloorPlanName, "fair_map_bottom_nav_bar_title");
        mServerToAndroidTitleMap.put(R.string.dashboard_tips_button_text, "cf101_bottom_nav_bar_title");
        mServerToAndroidTitleMap.put(R.string.dashboard_tips_button_text_recruiter, "cf101_bottom_nav_bar_title");

        mServerToAndroidTitleMap.put(R.string.announcements_activity_name, "announcements_screen_title");

        mServerToAndroidTitleMap.put(R.string.tips_list_activity_name, "cf101_screen_title");
        mServerToAndroidTitleMap.put(R.string.tips_list_recruiter_activity_name, "cf101_screen_title");


        mServerToAndroidTitleMap.put(R.string.company_list_activity_name, "company_list_screen_title");
        mServerToAndroidTitleMap.put(R.string.listCountMessageEnd, "company_list_screen_title");
        mServerToAndroidTitleMap.put(R.string.ScreenTipEmployerName, "company_list_screen_title");
        mServerToAndroidTitleMap.put(R.string.event_list_activity_name, "event_list_screen_title");

        mServerToAndroidTitleMap.put(R.string.company_details_activity_name, "company_details_screen_title");
        mServerToAndroidTitleMap.put(R.string.event_details_activity_name, "event_details_screen_title");
        mServerToAndroidTitleMap.put(R.string.company_list_segment_header,"featured_sponsor_title");
        mServerToAndroidTitleMap.put(R.string.event_list_segment_header,"past_events_title");
        mServerToAndroidTitleMap.put(R.string.fair_list_segment_header,"past_fairs_title");
        mServerToAndroidTitleMap.put(R.string.company_list_segment_header,"featured_sponsor_title");
        mServerToAndroidTitleMap.put(R.string.event_list_segment_header,"past_events_title");
        mServerToAndroidTitleMap.put(R.string.fair_list_segment_header,"past_fairs_title");

        mServerToAndroidTitleMap.put(R.string.tips_list_video_tip_title, "cf101_video_tip_title");
        // Not only labels: this element lets the server replace a URL string returned by getTitle.
        mServerToAndroidTitleMap.put(R.string.tips_list_video_tip_url, "cf101_video_tip_url");


        mServerToAndroidTitleMap.put(R.string.fair_info_add_to_calendar, "event_info_add_to_calendar_button_title");
        mServerToAndroidTitleMap.put(R.string.fair_info_get_directions, "event_info_get_directions_button_title");
        mServerToAndroidTitleMap.put(R.string.fair_info_contact_organizer, "event_info_contact_button_title");
        mServerToAndroidTitleMap.put(R.string.fair_info_take_survey, "event_info_survey_button_title");
        mServerToAndroidTitleMap.put(R.string.event_info_change_events, "event_info_change_events_button_title");


        mServerToAndroidTitleMap.put(R.string.more_other_resources, "more_modules_section_title");
        mServerToAndroidTitleMap.put(R.string.more_actions, "more_actions_section_title");
        mServerToAndroidTitleMap.put(R.string.more_refresh_title, "refresh_fair_button_title");
        mServerToAndroidTitleMap.put(R.string.more_change_fairs_title, "change_fair_button_title");
        mServerToAndroidTitleMap.put(R.string.more_support_email_button_title, "email_support_button_title");


        mServerToAndroidTitleMap.put(R.string.company_booth_not_yet_assigned, "booth_not_yet_assigned");
        mServerToAndroidTitleMap.put(R.string.skip_the_line_employer_button, "skip_the_line_title");

        mServerToAndroidTitleMap.put(R.string.skip_the_line_employer_details_button, "skip_the_line_button_title");


    }
}
