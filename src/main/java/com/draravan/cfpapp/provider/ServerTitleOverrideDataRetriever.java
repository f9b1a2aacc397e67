/*
 * Downloads title overrides and upserts them into the title_overrides table that TitleOverrides
 * reads. retrieveNewData builds the TITLE_OVERRIDES sub-path of the current fair, with a GMT
 * timestamp when a last update date is known, fetches it through connect and passes the array to
 * parseNewData. The response is an array of fairs, each holding a "title_overrides" array; every
 * entry of every fair is written inside one transaction keyed on app_id. After the commit,
 * observers of Server.Title_Overrides.CONTENT_URI are notified; any exception rolls back the whole
 * batch and returns false.
 */
package com.draravan.cfpapp.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerTitleOverrideDataRetriever extends ServerDataRetriever{

    private static final String TAG = "ServerTitleOverrideDataRetriever";

    public ServerTitleOverrideDataRetriever(){

    }



    @Override
    public boolean parseNewData(
            final Context context,
            final SQLiteDatabase database,
            int currentFairID,
            String currentFairPath,
            JSONArray fairArray,
            final int currentAppID) {

        // One transaction spans all fairs, so a failure in a later fair also discards rows written
        // for earlier ones.
        int fairLen = fairArray.length();

        if (fairLen > 0)
            database.beginTransaction();

        for (int fairIndex = 0; fairIndex < fairLen; fairIndex++) {
            Cursor query_cursor = null;
            try {
                JSONObject jsonFair = fairArray.getJSONObject(fairIndex);

                // getJSONArray throws when a fair has no "title_overrides" key, which ends in the
                // rollback below.
                JSONArray titleOverrideArray = jsonFair.getJSONArray("title_overrides");

                int titleOverrideLen = titleOverrideArray.length();
                String str_len = Integer.toString(titleOverrideLen);

                Log.d(TAG, "Downloading " + str_len + " " + "updates.");

                for (int articleIndex = 0; articleIndex < titleOverrideLen; articleIndex++) {
                    JSONObject titleOverride = titleOverrideArray.getJSONObject(articleIndex);

                    ContentValues values = new ContentValues();

                    // Each field is optional: a missing key is logged and left out of the row, so
                    // an update keeps that column's current value.
                    if (titleOverride.has("app_id"))
                        values.put("app_id", titleOverride.getInt("app_id"));
                    else
                        Log.e("ServerTitleOverrideDataRetrieverparseNewData", "app_id not found in json.");
                    if (titleOverride.has("element"))
                        values.put("element", titleOverride.getString("element"));
                    else
                        Log.e("ServerTitleOverrideDataRetrieverparseNewData", "element not found in json.");
                    if (titleOverride.has("value"))
                        values.put("value", titleOverride.getString("value"));
                    else
                        Log.e("ServerTitleOverrideDataRetrieverparseNewData", "value not found in json.");
                    if (titleOverride.has("android"))
                        values.put("android", titleOverride.getString("android"));
                    else
                        Log.e("ServerTitleOverrideDataRetrieverparseNewData", "android not found in json.");
                    if (titleOverride.has("ios"))
                        values.put("ios", titleOverride.getString("ios"));
                    else
                        Log.e("ServerTitleOverrideDataRetrieverparseNewData", "ios not found in json.");
                    if (titleOverride.has("is_active"))
                        values.put("is_active", titleOverride.getString("is_active"));
                    else
                        Log.e("ServerTitleOverrideDataRetrieverparseNewData", "is_active not found in json.");
                    // fair_id is taken from the entry itself as text; TitleOverrides later
                    // compares it with the stored "selectedFairPath" preference.
                    if (titleOverride.has("fair_id"))
                        values.put("fair_id", titleOverride.getString("fair_id"));
                    else
                        Log.e("ServerTitleOverrideDataRetrieverparseNewData", "fair_id not found in json.");
                    if (titleOverride.has("employer_visible"))
                        values.put("employer_visible",titleOverride.getString("employer_visible"));
                    else
                        Log.e("ServerTitleOverrideDataRetrieverparseNewData", "employer_visible not found in json.");
                    if (titleOverride.has("student_visible"))
                        values.put("student_visible",titleOverride.getString("student_visible"));
                    else
                        Log.e("ServerTitleOverrideDataRetrieverparseNewData", "student_visible not found in json.");


                    // Upsert on app_id: update when a row exists, else insert; failures of either
                    // are only logged.
                    query_cursor = database.rawQuery("SELECT * FROM title_overrides WHERE app_id = " + values.getAsLong("app_id"), null);
                    if (query_cursor.moveToFirst()) {
                        if (database.update("title_overrides", values, "app_id=?", new String[]{String.valueOf(values.get("app_id"))}) == 0)
                            Log.e("ServerTitleOverrideDataRetrieverparseNewData", "Error updating existing row.");
                    } else {
                        if (database.insert("title_overrides", null, values) < 0)
                            Log.e("ServerTitleOverrideDataRetrieverparseNewData", "Error adding new row.");
                    }
                    // Each entry opens a fresh cursor and closes it here; the catch closes the one
                    // open when an exception hits.
                    query_cursor.close();
                }
            } catch (Exception e) {
                Log.e("ServerTitleOverrideDataRetrieverparseNewData", e.getMessage());
                if (query_cursor != null) {
                    query_cursor.close();
                }
                // Roll back the open transaction so the database is not left locked
                database.endTransaction();
                return false;
            }
        }

        // Commits and notifies only when at least one fair was read; an empty array returns true
        // with no changes.
        if (fairLen > 0) {
            database.setTransactionSuccessful();
            database.endTransaction();

            Uri uri = Server.Title_Overrides.CONTENT_URI;

            context.getContentResolver().notifyChange(uri, null);
        }

        return true;
    }

    @Override
    public boolean retrieveNewData(final Context context, final SQLiteDatabase database, Date dateOfLastUpdate, int currentFairID, String currentFairPath, int currentAppID) {

        // If we have a date, format the time stamp.
        String timestamp = "";
        // Same timestamp rule as the other retrievers: none when no date is known, else 14 GMT
        // digits, year through second.
        if (dateOfLastUpdate != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US); // year month day hour min sec
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            timestamp = "?timestamp=" + sdf.format(dateOfLastUpdate);
        }


        String path = ServerPathGen.getFairSubPath(Server.DataType.TITLE_OVERRIDES, currentFairPath);

        path += timestamp;

        String contents = connect(path);

        try {
            // An empty response returns false; invalid JSON is caught below and returns false.
            if (contents.length() != 0) {
                if (!parseNewData(context, database, currentFairID, currentFairPath, new JSONArray(contents), currentAppID))
                    return false;
            } else {
                return false;
            }
        } catch (Exception e) {
            Log.e("ServerTitleOverrideDataRetrieverretrieveNewData", e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Title overrides carry no images.
     */
    @Override
    public void downloadImageFiles(SQLiteDatabase database) {

    }
}
