package com.draravan.cfpapp.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.draravan.cfpapp.BuildConfig;
import com.draravan.cfpapp.utils.DeviceUtils;
import com.draravan.cfpapp.utils.FetchAndDownloadImages;
import com.facebook.imagepipeline.request.ImageRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Syncs mobile app records into mobile_apps by app_id, then fetches splash screens and logos for
 * flagged rows.
 */
public class ServerMobileAppDataRetriever extends ServerDataRetriever {
    private static final String TAG = "ServerMobileAppDataRetriever";

    // JSONArray newData is an array of objects
    @Override
    public boolean parseNewData(Context context, SQLiteDatabase mDb, int fairId, String serverPath, JSONArray newData, int appId) {
        int numUpdates = newData.length();
        Log.d(TAG, "Downloading " + String.valueOf(numUpdates) + " updates.");
        // One transaction spans the batch so observers are notified once, after all rows commit.
        // An empty array opens no transaction.
        if (numUpdates > 0) {
            mDb.beginTransaction();
        }
        for (int i = 0; i < numUpdates; i++) {
            Cursor localValue = null;
            try {
                JSONObject update = newData.getJSONObject(i);

                // Parse update and store to database
                ContentValues cv = new ContentValues();

                // Missing required fields are only logged; the row is still written without them.
                if (update.has("app_id")) {
                    cv.put("app_id", update.getInt("app_id"));
                } else {
                    Log.e(TAG + "retrieveNewData", "app_id not found in json.");
                }

                if (update.has("name")) {
                    cv.put("name", update.getString("name"));
                } else {
                    Log.e(TAG + "retrieveNewData", "name not found in json.");
                }

                if (update.has("short_name")) {
                    cv.put("short_name", update.getString("short_name"));
                } else {
                    Log.e(TAG + "retrieveNewData", "short_name not found in json.");
                }

                if (update.has("is_active")) {
                    cv.put("is_active", update.getString("is_active"));
                } else {
                    Log.e(TAG + "retrieveNewData", "is_active not found in json.");
                }

                // Optional fields from here on are put only when present, so an update keeps the
                // stored values of any that are absent.
                if (update.has("has_active_fairs")) {
                    cv.put("has_active_fairs", update.getString("has_active_fairs"));
                }

                if (update.has("mobile_app_rev")) {
                    cv.put("mobile_app_rev", update.getInt("mobile_app_rev"));
                }

                if (update.has("fair_list_screen_title")) {
                    cv.put("fair_list_screen_title", update.getString("fair_list_screen_title"));
                }

                if (update.has("show_logos_in_fair_list")) {
                    cv.put("show_logos_in_fair_list", update.getString("show_logos_in_fair_list"));
                }
                if (update.has("container_app_list")) {
                    JSONArray container_app_list = update.getJSONArray("container_app_list");
                    // join writes each element as JSON, so ["a","b"] is stored as "a","b" with the
                    // quotes kept, while [3,7] becomes 3,7.
                    cv.put("container_app_list", container_app_list.join(","));
                }

                if (update.has("primary_color")) {
                    cv.put("primary_color", update.getString("primary_color"));
                }

                if (update.has("secondary_color")) {
                    cv.put("secondary_color", update.getString("secondary_color"));
                }

                if (update.has("tertiary_color")) {
                    cv.put("tertiary_color", update.getString("tertiary_color"));
                }

                if (update.has("use_dark_theme")) {
                    cv.put("use_dark_theme", update.getString("use_dark_theme"));
                }

                String tempSplashScreenPath = null;
                if (update.has("splash_screen_path")) {
                    tempSplashScreenPath = update.getString("splash_screen_path");
                    cv.put("splash_screen_path", tempSplashScreenPath);
                } else {
                    // Always put, as "" when absent, so the stored-path comparison below never
                    // compares against null.
                    cv.put("splash_screen_path", "");
                }

                if (update.has("location_list")) {
                    // Stored as JSON text, so the array can be rebuilt with new JSONArray.
                    cv.put("location_list", update.getJSONArray("location_list").toString());
                }

                if (update.has("num_upcoming_fairs")) {
                    cv.put("num_upcoming_fairs", update.getInt("num_upcoming_fairs"));
                }

                if (update.has("use_branded_splash_screen")) {
                    cv.put("use_branded_splash_screen", update.getString("use_branded_splash_screen"));
                }

                if (update.has("keywords")) {
                    cv.put("keywords", update.getString("keywords"));
                }

                // Set flag indicating we are going to download a new logo
                cv.put("logo_url_needs_update", "true");

                // Outside container builds this flag is never set to "true" here; an insert leaves
                // the column untouched and an update writes it only when cleared below.
                if (BuildConfig.CONTAINER_APP) {
                    // Set flag indicating we are going to download a new splash screen
                    cv.put("splash_screen_needs_update", "true");
                }

                String tempLogoUrl = null;
                if (update.has("logo_url")) {
                    tempLogoUrl = update.getString("logo_url");
                    cv.put("logo_url", tempLogoUrl);
                } else {
                    Log.e(TAG + "retrieveNewData", "logo_url not found in json.");
                }


                // Check to see if there is a logo url. Set boolean flag if not.
                boolean noLogoUrl = false;
                // isEmpty is also true for null, so a missing logo_url counts as no logo.
                if (TextUtils.isEmpty(tempLogoUrl)) {
                    noLogoUrl = true;
                }

                // Check to see if there is a splash screen path. Set boolean flag if not.
                boolean noSplashScreenPath = false;
                if (TextUtils.isEmpty(tempSplashScreenPath)) {
                    noSplashScreenPath = true;
                }

                // Insert new mobile app into database if it doesn't already exist; update if it does
                localValue = mDb.rawQuery("SELECT * FROM mobile_apps WHERE app_id = " + cv.getAsLong("app_id"), null);

                if (localValue.moveToFirst()) {
                    // A mobile app already exists for this app id, so check whether the logo url
                    // and splash screen path changed
                    String currentLogoUrl = localValue.getString(localValue.getColumnIndex("logo_url"));
                    // If logo_url was absent, cv holds no value, so unless the stored URL is also
                    // null the next branch stores "". A changed non-empty URL keeps the flag "true"
                    // so the new logo is fetched.
                    if (TextUtils.equals(currentLogoUrl, cv.getAsString("logo_url"))) {
                        // Current logo url and new logo url are the same, so we don't need to set the logo needs
                        // update flag to true
                        cv.put("logo_url_needs_update", "false");
                    } else if (noLogoUrl) {
                        // Logo urls don't match, but server didn't specify logo url
                        cv.put("logo_url_needs_update", "false");
                        // Since the server didn't specify logo url, set url to empty string
                        cv.put("logo_url", "");
                    }

                    String currentSplashScreenPath = localValue.getString(localValue.getColumnIndex("splash_screen_path"));
                    // Same rule as for the logo: unchanged means no download, and a blank new path
                    // is stored as "" with no download.
                    if (currentSplashScreenPath.equals(cv.getAsString("splash_screen_path"))) {
                        // Current splash screen path and new splash screen path are the same, so we don't need to set the
                        // splash screen path needs update flag to true
                        cv.put("splash_screen_needs_update", "false");
                    } else if (noSplashScreenPath) {
                        // Splash screen paths don't match, but server didn't specify splash screen path
                        cv.put("splash_screen_needs_update", "false");
                        // Since the server didn't specify the splash screen path, set path to empty string
                        cv.put("splash_screen_path", "");
                    }


                    int rowsUpdated =
                            mDb.update("mobile_apps",
                                    cv,
                                    "app_id=?",
                                    new String[]{String.valueOf(cv.get("app_id"))});
                    if (rowsUpdated == 0) {
                        Log.e(TAG + "storeNewData", "Error updating existing row.");
                    }
                } else {
                    if (noLogoUrl) {
                        // Server didn't specify logo url so we have to pass over downloading an image
                        cv.put("logo_url_needs_update", "false");
                    }

                    if (noSplashScreenPath) {
                        // Server didn't specify splash screen path so we have to pass over
                        // downloading an image
                        cv.put("splash_screen_needs_update", "false");
                    }

                    long id = -1;
                    id = mDb.insert("mobile_apps", null, cv);
                    if (id < 0) {
                        Log.e(TAG + "parseNewData", "Error adding new row.");
                    }
                }
                localValue.close();
            } catch (Exception e) {
                Log.e(TAG + "parseNewData", e.getMessage());
                if (localValue != null) {
                    localValue.close();
                }
                // Roll back the open transaction so the database is not left locked.
                mDb.endTransaction();
                return false;
            }
        }
        // If we inserted, make sure we notified at the end of the batch
        if (numUpdates > 0) {
            mDb.setTransactionSuccessful();
            mDb.endTransaction();

            // Notify the system that we changed things
            Uri uri = Server.Mobile_Apps.CONTENT_URI;
            context.getContentResolver().notifyChange(uri, null);
        }
        return true;
    }

    @Override
    public boolean retrieveNewData(Context context, SQLiteDatabase mDb, Date dateOfLastUpdate, int fairId, String serverPath, int appId) {
        String timestamp = "";
        if (dateOfLastUpdate != null) {
            // Convert to GMT time
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);

            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            String gmt = sdf.format(dateOfLastUpdate);
            timestamp = "?timestamp=" + gmt;
        }

        String jsonResults = connect(ServerPathGen.getFairSubPath(Server.DataType.MOBILE_APPS, serverPath) + timestamp);

        try {
            JSONArray json = null;
            if (jsonResults.length() != 0) {
                json = new JSONArray(jsonResults);
                // Its false result is passed on: true here means the body was parsed and stored.
                if (!parseNewData(context, mDb, fairId, serverPath, json, appId))
                    return false;
            } else {
                return false;
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG + "retrieveNewData", e.getMessage());
            return false;
        }
    }

    @Override
    public JSONObject retrieveJSONData(String serverPath) {
        JSONObject jsonObj = null;
        // Always fetches the base mobile app path; serverPath is not used.
        String jsonPath = ServerPathGen.getBasePath(Server.DataType.MOBILE_APPS);
        String jsonResults;
        if (BuildConfig.USE_S3) {
            jsonResults = connectS3(jsonPath);
        } else {
            jsonResults = connect(jsonPath);
        }

        try {
            if (jsonResults.length() != 0) {
                jsonObj = new JSONObject(jsonResults);
            }
        } catch (Exception e) {
            Log.e(TAG + "retrieveJSONData", e.getMessage());
        }

        return jsonObj;
    }

    @Override
    public void downloadImageFiles(SQLiteDatabase mDb) {
        // Get device-specific splash screen filename
        String filename = DeviceUtils.getSplashScreenFileNameForDevice(TAG);

        Cursor needsUpdate = mDb.rawQuery("SELECT * FROM mobile_apps WHERE splash_screen_needs_update = \"true\"", null);
        if (needsUpdate.moveToFirst()) {
            do {
                // Download splash screen image for this device
                int pathIndex = needsUpdate.getColumnIndex("splash_screen_path");
                String splashScreenPath = needsUpdate.getString(pathIndex);

                // Append a "/" to the end of path if it isn't there already
                if (!splashScreenPath.endsWith("/")) {
                    splashScreenPath += "/";
                }

                int appId = needsUpdate.getInt(needsUpdate.getColumnIndex("_id"));
                String fullPath = splashScreenPath + filename;
                FetchAndDownloadImages.queryAndDownloadImagePaths(this,
                        "SPLASH_SCREEN",
                        fullPath,
                        ImageRequest.CacheChoice.SMALL);

                // Update row with splash screen path and set update flag to false
                ContentValues mApps = new ContentValues();
                // The row is marked done right after the request is issued; the outcome of the
                // fetch is not checked here, so this query will not pick the row up again.
                mApps.put("splash_screen_needs_update", "false");
                mApps.put("local_splash_screen_background_path", fullPath);
                mDb.update("mobile_apps", mApps, "_id=?", new String[]{String.valueOf(appId)});
            } while (needsUpdate.moveToNext());
        }
        needsUpdate.close();

        // Download all logos
        FetchAndDownloadImages.queryAndDownloadImagePaths(this, mDb, "mobile_apps", "logo_url_needs_update", "name", "logo_url", "ORG_LOGO");

    }
}
