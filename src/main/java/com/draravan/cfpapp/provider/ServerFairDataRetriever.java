/*
 * Downloads the school's fair list, upserts each fair into the fairs table keyed by app_id, and
 * then fetches the splash and logo images that stored flags call for. retrieveNewData builds the
 * request path with an optional GMT timestamp and hands the JSON array to parseNewData.
 * parseNewData writes every row in one transaction and notifies observers of
 * Server.Fairs.CONTENT_URI on commit. While parsing, it sets logo_url_needs_update and
 * splash_screen_needs_update by comparing each incoming fair with its cached row.
 * downloadImageFiles reads those flags, so it belongs after a successful parse, and it clears the
 * splash flag as it goes; retrieveJSONData is a separate fetch that yields one JSON object or
 * null.
 */
package com.draravan.cfpapp.provider;

import android.content.ContentResolver;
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
 * connect, connectS3 and convertFromServerDate are called unqualified below, so they come from
 * ServerDataRetriever or its ancestors.
 */
public class ServerFairDataRetriever extends ServerDataRetriever {

    private static final String TAG = "ServerFairDataRetriever";

    /**
     * Returns true after a commit, or when the array is empty, in which case nothing is written or
     * notified. Any exception in any element rolls back every row of the batch and returns false;
     * this includes a required key missing for getInt or getString. currentFairID and
     * currentFairPath are not read here.
     */
    @Override
    public boolean parseNewData(Context context, SQLiteDatabase db, int currentFairID, String currentFairPath, JSONArray json, int currentAppID) {

        int updateCount = json.length();

        Log.d(TAG, "Downloading " + String.valueOf(updateCount) + " updates.");

        // Begin our transaction.
        if(updateCount > 0) {
            // The transaction is opened only for a non-empty array, and each endTransaction below
            // is guarded by the same test, so begin and end always pair.
            db.beginTransaction();

        }

        // Parse the json and insert rows.
        Cursor cursor = null;
        try {
            for (int i = 0; i < updateCount; i++) {
                // getJSONObject throws if an element is not an object, which sends control to the
                // catch and rolls the batch back.
                JSONObject jsonResult = json.getJSONObject(i);
                // A fresh ContentValues is built for each fair. Keys never put are not written by
                // update, so those columns keep their cached values.
                ContentValues values = new ContentValues();

                // id and app_id are required, since getInt throws when a key is missing or not
                // convertible to an int. The server id is stored as server_id, but rows are
                // matched on app_id further down.
                values.put("server_id", jsonResult.getInt("id"));
                values.put("app_id", jsonResult.getInt("app_id"));

                values.put("name", jsonResult.getString("name"));
                values.put("is_active", jsonResult.getString("is_active"));
                // start_date and end_date are required and pass through convertFromServerDate;
                // only its convertedDate result is stored.
                values.put("start_date", convertFromServerDate(jsonResult.getString("start_date")).convertedDate);
                values.put("formatted_time", jsonResult.getString("formatted_time"));
                values.put("end_date", convertFromServerDate(jsonResult.getString("end_date")).convertedDate);
                // From here on, optional fields are stored only when present. A missing key is
                // logged and its column is left out, so an update keeps the old value and an
                // insert leaves the column to the table's default.
                if (jsonResult.has("is_multi_day")) {
                    values.put("is_multi_day", jsonResult.getString("is_multi_day"));
                } else {
                    Log.e(TAG + "retrieveNewData", "is_multi_day not found in json.");
                }

                if (jsonResult.has("num_days")) {
                    values.put("num_days", jsonResult.getString("num_days"));
                } else {
                    Log.e(TAG + "retrieveNewData", "num_days not found in json.");
                }
                if (jsonResult.has("is_stale")) {
                    values.put("is_stale", jsonResult.getString("is_stale"));
                } else {
                    Log.e(TAG, "retrieveNewData is_stale not found in json.");
                }
                if (jsonResult.has("stale_message")) {
                    values.put("stale_message", jsonResult.getString("stale_message"));
                } else {
                    Log.e(TAG, "retrieveNewData stale_message not found in json.");
                }
                if (jsonResult.has("splash_screen_override")) {
                    values.put("splash_screen_override", jsonResult.getString("splash_screen_override"));
                } else {
                    Log.e(TAG, "retrieveNewData splash_screen_override not found in json.");
                }
                if (jsonResult.has("splash_screen_path")) {
                    values.put("splash_screen_path", jsonResult.getString("splash_screen_path"));
                } else {
                    Log.e(TAG, "retrieveNewData splash_screen_path not found in json.");
                }

                if (jsonResult.has("employer_locked")) {
                    values.put("employer_locked", jsonResult.getString("employer_locked"));
                } else {
                    Log.e(TAG, "retrieveNewData employer_locked not found in json.");
                }
                if (jsonResult.has("employer_lockcode")) {
                    values.put("employer_lockcode", jsonResult.getString("employer_lockcode"));
                } else {
                    Log.e(TAG, "retrieveNewData employer_lockcode not found in json.");
                }

                if (jsonResult.has("twitter_enabled")) {
                    values.put("twitter_enabled", jsonResult.getString("twitter_enabled"));
                } else {
                    Log.e(TAG, "retrieveNewData twitter_enabled not found in json.");
                }
                if (jsonResult.has("twitter_generic_search_string")) {
                    values.put("twitter_generic_search_string", jsonResult.getString("twitter_generic_search_string"));
                } else {
                    Log.e(TAG, "retrieveNewData twitter_generic_search_string not found in json.");
                }
                if (jsonResult.has("show_logos_in_list")) {
                    values.put("show_logos_in_list", jsonResult.getString("show_logos_in_list"));
                } else {
                    Log.e(TAG, "retrieveNewData show_logos_in_list not found in json.");
                }
                if (jsonResult.has("show_logos_on_splash_screen")) {
                    values.put("show_logos_on_splash_screen", jsonResult.getString("show_logos_on_splash_screen"));
                } else {
                    Log.e(TAG, "retrieveNewData show_logos_on_splash_screen not found in json.");
                }

                if (jsonResult.has("location")) {
                    values.put("location", jsonResult.getString("location"));
                } else {
                    Log.e(TAG, "retrieveNewData location not found in json.");
                }
                if (jsonResult.has("org_name")) {
                    values.put("org_name", jsonResult.getString("org_name"));
                } else {
                    Log.e(TAG, "retrieveNewData org_name not found in json.");
                }
                if (jsonResult.has("description")) {
                    values.put("description", jsonResult.getString("description"));
                } else {
                    Log.e(TAG, "retrieveNewData description not found in json.");
                }
                if (jsonResult.has("address")) {
                    values.put("address", jsonResult.getString("address"));
                } else {
                    Log.e(TAG, "retrieveNewData address not found in json.");
                }
                if (jsonResult.has("contact")) {
                    values.put("contact", jsonResult.getString("contact"));
                } else {
                    Log.e(TAG, "retrieveNewData contact not found in json.");
                }
                if (jsonResult.has("survey_link")) {
                    values.put("survey_link", jsonResult.getString("survey_link"));
                } else {
                    Log.e(TAG, "retrieveNewData survey_link not found in json.");
                }
                if (jsonResult.has("show_banner_ads_in_list")) {
                    values.put("show_banner_ads_in_list",
                            jsonResult.getString("show_banner_ads_in_list"));
                } else {
                    Log.e(TAG, "retrieveNewData show_banner_ads_in_list not found in json.");
                }

                // org.json's join writes string elements quoted, so stripping the quotes turns
                // ["a","b"] into a,b. Unlike the fields above, an absent array is not logged.
                if(jsonResult.has("supported_features")) {
                    JSONArray field = jsonResult.getJSONArray("supported_features");
                    String s = field.join(",");
                    s = s.replace("\"", "");
                    values.put("supported_features", s);
                }

                // mobile_app_id comes from the caller, not from the JSON.
                values.put("mobile_app_id", currentAppID);

                // Unlike the guarded puts above, these two reads need their keys, so a missing
                // splash_screen_path or splash_screen_override throws and rolls back the batch.
                // getString returns a JSON null as the text "null", hence that string test.
                String splashScreenPath = jsonResult.getString("splash_screen_path");

                boolean splashScreenPathNotNull = !splashScreenPath.equals("null") &&
                        splashScreenPath.trim().length() != 0;

                // Only the exact lowercase text true counts, so "True" or "1" is treated as not
                // overridden.
                boolean splashScreenOverriden = jsonResult.getString("splash_screen_override").equals("true");

                // The logo is downloaded unless the cached one is unchanged.
                values.put("logo_url_needs_update", "true");

                String logoImageUrl = null;
                if (jsonResult.has("logo_url")) {
                    logoImageUrl = jsonResult.getString("logo_url");
                    values.put("logo_url", logoImageUrl);
                } else {
                    Log.e(TAG, "retrieveNewData logo_url not found in json.");
                }
                // True both when logo_url is absent (logoImageUrl stays null) and when it is an
                // empty string.
                boolean logoImageEmpty = TextUtils.isEmpty(logoImageUrl);

                // New or changed row? do this in one query.
                cursor = db.rawQuery("SELECT * FROM fairs WHERE app_id = "
                        + values.getAsLong("app_id"), null);

                // Cached row exists, check if update is necessary.
                if (cursor.moveToFirst()) {
                    // If several rows share the app_id, only the first row's values are compared,
                    // and the update below rewrites all of them.
                    String columnLogoImageUrl = cursor.getString(cursor.getColumnIndex("logo_url"));

                    // Cached x.png with incoming x.png gives false; cached x.png with incoming
                    // empty gives false and clears logo_url to empty; cached x.png with incoming
                    // y.png keeps the default true. When logo_url is absent from the JSON, values
                    // holds no logo_url, so this equality holds only for a null column.
                    if (TextUtils.equals(columnLogoImageUrl, values.getAsString("logo_url"))) {
                        values.put("logo_url_needs_update", "false");
                    } else if(logoImageEmpty) {
                        values.put("logo_url_needs_update", "false");
                        values.put("logo_url", ""); //set the url to empty
                    }

                    // if the splash values changed...
                    int splashScreenPathIndex = cursor.getColumnIndex("splash_screen_path");
                    int splashScreenOverridenIndex = cursor.getColumnIndex("splash_screen_override");
                    // No splash download is wanted when the path is "null" or blank, or when the
                    // override is not true.
                    if(!splashScreenPathNotNull || !splashScreenOverriden) {
                        values.put("splash_screen_needs_update", "false");
                    } else {
                        // When the path is unchanged and the cached row is already overridden,
                        // splash_screen_needs_update is left out of values. The update then keeps
                        // whatever the column held, including a pending true that
                        // downloadImageFiles has not yet handled.
                        if(TextUtils.equals(cursor.getString(splashScreenPathIndex), values.getAsString("splash_screen_path"))
                                && "true".equals(cursor.getString(splashScreenOverridenIndex))) {
                        // if the value didnt change don't check again
                        } else {
                            values.put("splash_screen_needs_update", "true");
                        }
                    }

                        // update row
                        int rowsUpdated = db.update(
                                "fairs",
                                values,
                                "app_id=?",
                                new String[] { String.valueOf(values.get("app_id")) });
                        // A zero count is only logged, and the batch still commits.
                        if (rowsUpdated == 0) {
                            Log.e(TAG + "storeNewData", "Error updating existing row.");
                        }
                // Row does not exist in cache.
                } else {
                    // A new fair with no logo URL has nothing to fetch; otherwise the default true
                    // stands, so downloadImageFiles picks the logo up.
                    if(logoImageEmpty) {
                        values.put("logo_url_needs_update", "false");
                    }
                    // Only inserts write this column, so an update never resets it.
                    values.put("local_splash_screens_downloaded", "false");
                    // For example, path "null" gives false, a real path with override "false"
                    // gives false, and a real path with override "true" gives true.
                    if (!splashScreenPathNotNull) {
                        values.put("splash_screen_needs_update", "false");
                    } else if(!splashScreenOverriden) {
                        values.put("splash_screen_needs_update", "false");
                    } else {
                        values.put("splash_screen_needs_update", "true");
                    }

                    //insert NEW row.
                    long rowId = db.insert("fairs", null, values);
                    // insert returns -1 on failure, and that is only logged.
                    if (rowId < 0) {
                        Log.e(TAG + "storeNewData", "Error adding new row.");
                    }
                }
                // Closed on every pass because the variable is reassigned for the next fair.
                cursor.close();

            }
        } catch (Exception e) {
            // Ending the transaction without setTransactionSuccessful makes SQLite discard every
            // row this call has written.
            Log.e(TAG + "parseNewData", e.getMessage());
            if (cursor != null) {
                cursor.close();
            }
            // Roll back the open transaction.
            if(updateCount > 0) {
                db.endTransaction();
            }
            return false;
        }

        // Close our transaction.
        if(updateCount > 0) {
            // Marking success before endTransaction is what turns it into a commit. The
            // notification follows the commit, so observers requery committed data.
            db.setTransactionSuccessful();
            db.endTransaction();

            Uri uri = Server.Fairs.CONTENT_URI;
            ContentResolver contentResolver = context.getContentResolver();
            contentResolver.notifyChange(uri, null);

        }
        return true;
    }


    /**
     * Fetches fairs for the school path, optionally limited by a timestamp, and stores them. It
     * returns false when parseNewData fails. False also comes from an exception here, and from
     * an empty response, which connect gives on any failure.
     */
    @Override
    public boolean retrieveNewData(Context context, SQLiteDatabase db, Date dateOfLastUpdate, int currentFairID, String currentFairPath, int currentAppID) {
        // Stays empty when there is no last-update date, so the path then carries no query string.
        String getMethodWithTimestampFragment = "";

        // Attach timestamp for update if available.
        if (dateOfLastUpdate != null) {
            // Create and format our timestamp.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            // GMT and Locale.US make the 14-digit, year-first yyyyMMddHHmmss value independent of
            // the device's zone and locale.
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

            String timestamp = sdf.format(dateOfLastUpdate);
            getMethodWithTimestampFragment = "?timestamp=" + timestamp;
        }

        // Connect to server and grab data.
        String fairDataString = connect(
                ServerPathGen.getSchoolSubPath(Server.DataType.FAIRS)
                + getMethodWithTimestampFragment);

        // Now try and convert the response into json data and store.
        try {
            if (fairDataString.length() != 0) {
                // The reply must be a JSON array; an object or malformed text throws and is caught
                // below.
                JSONArray json = new JSONArray(fairDataString);
                // When parseNewData returns false, it has already rolled back its own transaction.
                if (!parseNewData(context, db, currentFairID, currentFairPath, json, currentAppID)) {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            Log.e(TAG + "retrieveNewData", e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * The host string goes to connectS3 when the build flag USE_S3 is set, and to connect
     * otherwise. The result is null when the reply is empty or does not parse as a JSON object,
     * and the parse error is only logged.
     */
    @Override
    public JSONObject retrieveJSONData(String host) {
        String jsonResultString = "";
        if(BuildConfig.USE_S3) {
            jsonResultString = connectS3(host);
        } else {
            jsonResultString = connect(host);
        }

        JSONObject json = null;

        try {
            if (jsonResultString.length() != 0) {
                json = new JSONObject(jsonResultString);
            }
        } catch (Exception e) {
            Log.e(TAG + "retrieveJSONData", e.getMessage());
        }
        return json;
    }


    /**
     * Relies on the flags set by parseNewData. Splash rows are handled one by one first, and logo
     * downloads are then passed on in a single call.
     */
    @Override
    public void downloadImageFiles(SQLiteDatabase db) {

        //download splash screen background images
        String lImageFileName = DeviceUtils.getSplashScreenFileNameForDevice(TAG);
        // The flag is stored as text, so the match is against the string true that parseNewData
        // writes.
        Cursor cursor = db.rawQuery("SELECT * FROM fairs WHERE splash_screen_needs_update = \"true\"",
                null);
        if (cursor.moveToFirst()) {
            do {
                String splashScreenPath = cursor.getString(cursor.getColumnIndex("splash_screen_path"));
                // base/images becomes base/images/ before the file name is appended, while
                // base/images/ is left as it is.
                if (!splashScreenPath.endsWith("/")) {
                    splashScreenPath += "/"; //file path has a slash the database doesn't
                }

                // Column 0 is read as the row id and used as _id in the update below, so this
                // relies on _id being the table's first column.
                int id = cursor.getInt(0);
                String fullImagePath = splashScreenPath + lImageFileName;

                // The call's outcome is not checked, and the flag is cleared and the path recorded
                // right after it.
                FetchAndDownloadImages.queryAndDownloadImagePaths(this, "SPLASH_SCREEN", fullImagePath, ImageRequest
                        .CacheChoice.SMALL);

                ContentValues values = new ContentValues();
                values.put("splash_screen_needs_update", "false");
                // local_splash_screen_background_path receives the same full path that was passed
                // to the download call.
                values.put("local_splash_screen_background_path", fullImagePath);

                // Each row is updated on its own, outside any transaction.
                db.update("fairs", values, "_id=?", new String[] { String.valueOf(id) });


            } while (cursor.moveToNext());
        }
        // Logos are then handed to FetchAndDownloadImages with the database, the fairs table name,
        // the logo_url_needs_update flag column, the name and logo_url columns and the FAIR_LOGO
        // label.
        cursor.close();



        //download logo images
        FetchAndDownloadImages.queryAndDownloadImagePaths(this, db, "fairs",
                "logo_url_needs_update", "name", "logo_url", "FAIR_LOGO");

    }



}
