package com.draravan.cfpapp.provider;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draravan.cfpapp.BuildConfig;
import com.draravan.cfpapp.DraraVan;
import com.draravan.cfpapp.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Access color settings.
 *
 * Front-end color access helper with the following hierarchy:
 *      1) Color overrides stored in the Color_Overrides table
 *      2) Predetermined mobile app settings
 *      3) Colors defined in colors.xml
 */

public class AppColors {
    private static final String TAG = "AppColors";

    private ColorsInterface mColorOverrides;
    private ColorsInterface mMobileAppColors;
    private static AppColors sInstance = new AppColors();
    private int mLoadedMobileAppId;

    private AppColors() {
        SharedPreferences sp = DraraVan.getAppContext().getSharedPreferences(DraraVan.getSP(), 0);
        // "selectedAppID" is a different key from the fair's "selectedFairID", and reads 0 when
        // unset.
        mLoadedMobileAppId = sp.getInt("selectedAppID", 0);

        // Both layers load for the same app id. Each constructor loads before building its own
        // map, and neither step depends on the other.
        mMobileAppColors = new MobileAppColors(mLoadedMobileAppId);
        mColorOverrides = new ColorOverrides(mLoadedMobileAppId);
    }

    public static AppColors getInstance() { return sInstance; }

    /**
     * Check if the color has been overriden to see if it needs to be accessed via Resources api
     * or app context, retrieve the color based on the result.
     */
    public int getColor(int colorConstant) {
        // Lookup order is table override, then mobile-app setting, then colors.xml. hasColor gates
        // each layer, so a layer's getColor runs only when that layer holds a value. If that value
        // fails to parse, the layer returns the colors.xml value directly instead of trying the
        // next layer.
        return mColorOverrides.hasColor(colorConstant) ? mColorOverrides.getColor(colorConstant) :
                mMobileAppColors.hasColor(colorConstant) ? mMobileAppColors.getColor(colorConstant) :
                        ContextCompat.getColor(DraraVan.getAppContext(), colorConstant);
    }

    /**
     * Reloads the colors of the currently loaded mobile app and broadcasts that colors
     * should be redrawn.
     */
    public void reloadColors(int mobileAppId) {
        // Only the currently loaded app is refreshed. Any other id is ignored and nothing is
        // broadcast.
        if (mobileAppId == mLoadedMobileAppId) {
            loadColors(mobileAppId);
            sendUpdateBroadcast(mobileAppId);
        }
    }

    /**
     * Called when a user has changed apps, loads the new colorset and broadcasts that colors
     * should be redrawn with the new values.
     */
    public void notifyMobileAppIdChange(int mobileAppId) {
        // A matching id does nothing here; reloadColors refreshes the current app.
        if (mobileAppId != mLoadedMobileAppId) {
            loadColors(mobileAppId);
            // The new colors load before the id is recorded, and the broadcast goes out only after
            // both steps, so receivers that call getColor see the new set.
            mLoadedMobileAppId = mobileAppId;
            sendUpdateBroadcast(mobileAppId);
        }
    }

    /**
     * Load all possible colors from the given app ID.
     */
    private void loadColors(int mobileAppId) {
        mMobileAppColors.loadColors(mobileAppId);
        mColorOverrides.loadColors(mobileAppId);
    }

    /**
     * Inform all listening fragments/activities that they should redraw with the new color set.
     * @param mobileAppId useful for handling logic for multiple app ids at once
     */
    private void sendUpdateBroadcast(int mobileAppId) {
        // Receivers must register for this action with LocalBroadcastManager, and the broadcast
        // stays inside this process.
        Intent intent = new Intent("OVERRIDES_INTENT_FILTER");
        intent.putExtra("COLOR_OVERRIDES_INTENT", true);
        intent.putExtra("selectedAppID", mobileAppId);
        LocalBroadcastManager.getInstance(DraraVan.getAppContext()).sendBroadcast(intent);
    }

    private static class ColorOverrides implements ColorsInterface {
        /**
         * Maps resource id to server element name. The overrides map below is keyed by that name.
         */
        private Map<Integer, String> mServerToAndroidColorMap = new HashMap<>();
        private Map<String, String> mServerColorOverrides = new HashMap<>();

        public ColorOverrides(final int selectedAppId) {
            loadColors(selectedAppId);
            buildServerToAndroidColorMap();
        }

        /**
         * Check if a color setting exists for the provided android integer constant.
         * If it does, check that the element is available and present with a set color.
         * If all those things hold true, parse the element's valuetype from String to Integer type.
         *
         * @param colorConstant android integer constant referencing a color resource file
         * @return integer version of the hexadecimal string value of the override present in the server to android color map
         */
        @Override
        public int getColor(final int colorConstant) {
            if (mServerToAndroidColorMap.containsKey(colorConstant)) {
                final String overrideKey = mServerToAndroidColorMap.get(colorConstant);
                if (mServerColorOverrides.containsKey(overrideKey)) {
                    try {
                        final String value = mServerColorOverrides.get(overrideKey);
                        return Color.parseColor(value);
                    } catch (Exception ex) {
                        // A stored value that Color.parseColor rejects is reported, and the
                        // colors.xml value is returned instead.
                        FirebaseCrashlytics.getInstance().recordException(ex);
                        Log.e(TAG, "Error parsing color (int expected): " + ex.getMessage());
                    }
                }
            }

            return ContextCompat.getColor(DraraVan.getAppContext(), colorConstant);
        }

        /**
         * Load all colors from the database override table into a
         * hashmap mapping Server color element strings to their respective
         * hexadecimal color string value.
         */
        @Override
        public void loadColors(int mobileAppId) {
            // Clear old colors
            mServerColorOverrides.clear();

            // Set the URI and parameters for the Color_Overrides table.
            Uri mUri = Server.Color_Overrides.CONTENT_URI;
            String[] mProjection = { "element", "color", "is_active" };

            String mSelectionClause = "android = ?"
                    + " AND " + "is_active" + " = ?";
            // If this is the container app, select only for the mobile app passed to the method
            if (BuildConfig.CONTAINER_APP) {
                // mobileAppId is an int, so only digits are appended to the clause.
                mSelectionClause += " AND " + "mobile_app_id" + " = " + mobileAppId;
            }
            // Both placeholders bind the text "true", so only rows that store exactly that text in
            // android and is_active match.
            String[] mSelectionArgs = { true + "", true + "" };
            String mSortOrder = null;

            ContentResolver cr = DraraVan.getAppContext().getContentResolver();
            Cursor cursor = cr.query(mUri, mProjection, mSelectionClause, mSelectionArgs, mSortOrder);

            if (cursor != null && cursor.moveToFirst()) {
                // The count is read once and the cursor is advanced by hand at the end of each
                // pass, so every pass must reach moveToNext, including rows that are skipped.
                for (int i = 0, length = cursor.getCount(); i < length; i++) {
                    final String elementKey = cursor.getString(cursor.getColumnIndex("element"));
                    final String colorValue = cursor.getString(cursor.getColumnIndex("color"));

                    // Ensure color is non-empty before putting it into map
                    if (!TextUtils.isEmpty(colorValue)) {
                        // When several active rows share an element, the last one read wins.
                        mServerColorOverrides.put(elementKey, colorValue);
                    }

                    cursor.moveToNext();
                }

                cursor.close();
            } else if (cursor != null) {
                cursor.close();
            }
        }

        /**
         * Check if a color has an override value and an override element label.
         * @param colorConstant android integer constant referencing a color resource file.
         * @return true if the color setting exists on the server to android map and also
         * when the android to server override element map has the override set, false otherwise.
         */
        @Override
        public boolean hasColor(int colorConstant) {
            if (mServerToAndroidColorMap.containsKey(colorConstant)) {
                final String overrideKey = mServerToAndroidColorMap.get(colorConstant);

                if (mServerColorOverrides.containsKey(overrideKey)) {
                    return true;
                }
            }

            return false;
        }

        /**
         * Fill a map with android resource ID integer constants as keys and the
         * server string color element names as the values.
         */
        private void buildServerToAndroidColorMap() {
            // Only these resources can take a table override; hasColor returns false for any other
            // id.
            mServerToAndroidColorMap.put(R.color.dashboard_icon_color, "dashboard_icon_color");
            mServerToAndroidColorMap.put(R.color.dashboard_text_color, "dashboard_text_color");
            mServerToAndroidColorMap.put(R.color.actionbar_background_color, "main_title_bar_color");
            mServerToAndroidColorMap.put(R.color.actionbar_text_color, "main_title_bar_text_color");
            mServerToAndroidColorMap.put(R.color.action_bar_inactive, "main_title_bar_inactive_color");
            mServerToAndroidColorMap.put(R.color.fair_info_background_color, "fair_info_background_color");

            mServerToAndroidColorMap.put(R.color.highlight_company_list_cell_background_color, "highlight_company_list_cell_background_color");
            mServerToAndroidColorMap.put(R.color.highlight_company_list_cell_text_color, "highlight_company_list_cell_text_color");

            mServerToAndroidColorMap.put(R.color.action_button_emphasis, "action_button_emphasis_color");
        }

    }

    /**
     * This class provides colors set from a selected mobile app's preferences.
     *
     * These colors are used when no color override exists for the requested color.
     */
    private static class MobileAppColors implements ColorsInterface {
        private Map<Integer, Integer> mServerToAndroidColorMap = new HashMap<>();
        /**
         * Keyed by the resource id that holds the value, not by a server element name.
         */
        private Map<Integer, String> mServerColorOverrides = new HashMap<>();

        public MobileAppColors(int selectedAppId) {
            loadColors(selectedAppId);
            buildServerToAndroidColorMap();
        }
        @Override
        public int getColor(int colorConstant) {
            if (mServerToAndroidColorMap.containsKey(colorConstant)) {
                final int overrideKey = mServerToAndroidColorMap.get(colorConstant);
                if (mServerColorOverrides.containsKey(overrideKey)) {
                    try {
                        final String value = mServerColorOverrides.get(overrideKey);
                        return Color.parseColor(value);
                    } catch (Exception ex) {
                        FirebaseCrashlytics.getInstance().recordException(ex);
                        Log.e(TAG, "Error parsing color (int expected): " + ex.getMessage());
                    }
                }
            }
            return ContextCompat.getColor(DraraVan.getAppContext(), colorConstant);
        }

        @Override
        public void loadColors(int mobileAppId) {
            // Clear old overrides
            mServerColorOverrides.clear();

            // Set the URI and parameters for the Mobile_Apps table.
            Uri mUri = Server.Mobile_Apps.CONTENT_URI;
            String[] mProjection = {"primary_color", "secondary_color", "tertiary_color",
                    "use_dark_theme"};
            // With no selection every mobile app row matches, and only the first one is used.
            String mSelectionClause =  null;
            if (BuildConfig.CONTAINER_APP) {
                // Set to query for the selected mobile app
                mSelectionClause = "app_id = " + mobileAppId;
            }

            Cursor c = DraraVan.getAppContext().getContentResolver().query(mUri, mProjection, mSelectionClause, null, null);
            // Only the first row is read. With no row the map stays empty and every hasColor call
            // returns false.
            if (c != null && c.moveToFirst()) {
                int primaryIndex = c.getColumnIndex("primary_color");
                int secondaryIndex = c.getColumnIndex("secondary_color");
                int tertiaryIndex = c.getColumnIndex("tertiary_color");
                int darkThemeIndex = c.getColumnIndex("use_dark_theme");

                // Put override value in the map if it is non-null/empty
                String primary = c.getString(primaryIndex);
                String secondary = c.getString(secondaryIndex);
                String tertiary = c.getString(tertiaryIndex);
                if (!TextUtils.isEmpty(primary)) {
                    mServerColorOverrides.put(R.color.primary_color, primary);
                }
                if (!TextUtils.isEmpty(secondary)) {
                    mServerColorOverrides.put(R.color.secondary_color, secondary);
                }
                if (!TextUtils.isEmpty(tertiary)) {
                    mServerColorOverrides.put(R.color.tertiary_color, tertiary);
                }

                // Use the app's dark theme setting, falling back on the resource default when it is empty
                String value = c.getString(darkThemeIndex);
                // An empty or null setting falls back to the R.bool.dark_theme resource.
                boolean useDarkTheme = !TextUtils.isEmpty(value) ? Boolean.parseBoolean(value) : DraraVan.getAppContext().getResources().getBoolean(R.bool.dark_theme);

                // Based on the determined theme, set the correct color palette for navigation bar elements
                if (useDarkTheme) {
                    // Nav colors are stored as hex text so getColor can parse them the same way as
                    // server values.
                    mServerColorOverrides.put(R.color.nav_bar_color, getColorHexadecimalString(R.color.dark_nav_bar_color));
                    mServerColorOverrides.put(R.color.nav_inactive_icon_color, getColorHexadecimalString(R.color.dark_nav_inactive_icon_color));
                    mServerColorOverrides.put(R.color.nav_inactive_text_color, getColorHexadecimalString(R.color.dark_nav_inactive_text_color));
                    mServerColorOverrides.put(R.color.nav_active_text_color, getColorHexadecimalString(R.color.dark_nav_active_text_color));
                }
                else {
                    mServerColorOverrides.put(R.color.nav_bar_color, getColorHexadecimalString(R.color.light_nav_bar_color));
                    mServerColorOverrides.put(R.color.nav_inactive_icon_color, getColorHexadecimalString(R.color.light_nav_inactive_icon_color));
                    mServerColorOverrides.put(R.color.nav_inactive_text_color, getColorHexadecimalString(R.color.light_nav_inactive_text_color));
                    mServerColorOverrides.put(R.color.nav_active_text_color, getColorHexadecimalString(R.color.light_nav_active_text_color));
                }

                // Action button emphasis color is always the standard cfp blue
                mServerColorOverrides.put(R.color.action_button_emphasis, getColorHexadecimalString(R.color.cfp_blue));

                c.close();
            } else if (c != null) {
                c.close();
            }
        }

        /**
         * Get hexadecimal string value of color from resources
         * @param colorResId id of color to be retrieved
         * @return hexadecimal string value of color.
         */
        private String getColorHexadecimalString(int colorResId) {
            // Integer.toHexString writes the ARGB int as lowercase hex, e.g. 0xFF112233 becomes
            // "#ff112233", which Color.parseColor reads back as the same color.
            return "#" + Integer.toHexString(ContextCompat.getColor(DraraVan.getAppContext(), colorResId));
        }

        /**
         * Check if a color has an override value and an override element label.
         * @param colorConstant android integer constant referencing a color resource file.
         * @return true if the color setting exists on the server to android map and also
         * when the android to server override element map has the override set, false otherwise.
         */
        @Override
        public boolean hasColor(int colorConstant) {
            // For example, dashboard_icon_color is true only when the app row had a non-empty
            // primary_color.
            return mServerToAndroidColorMap.containsKey(colorConstant)
                    && mServerColorOverrides.containsKey(mServerToAndroidColorMap.get(colorConstant));
        }

        private void buildServerToAndroidColorMap() {
            // Map android resource ID integer constants as keys and the resource ID holding the override as the values
            mServerToAndroidColorMap.put(R.color.dashboard_icon_color, R.color.primary_color);
            mServerToAndroidColorMap.put(R.color.actionbar_background_color, R.color.primary_color);
            mServerToAndroidColorMap.put(R.color.fair_info_background_color, R.color.primary_color);

            mServerToAndroidColorMap.put(R.color.nav_bar_color, R.color.nav_bar_color);
            mServerToAndroidColorMap.put(R.color.nav_inactive_icon_color, R.color.nav_inactive_icon_color);
            mServerToAndroidColorMap.put(R.color.nav_inactive_text_color, R.color.nav_inactive_text_color);
            mServerToAndroidColorMap.put(R.color.nav_active_text_color, R.color.nav_active_text_color);

            // Also mapped in ColorOverrides, whose table value takes precedence when present.
            mServerToAndroidColorMap.put(R.color.action_button_emphasis, R.color.action_button_emphasis);
        }
    }
}
