/*
 * Fetches the field definitions of the current fair and upserts each one into the fields table,
 * tagged with the caller's fair id. retrieveNewData adds an optional GMT timestamp to the fair's
 * path, requires a JSON array back and passes it to parseNewData. parseNewData writes every row in
 * one transaction and notifies Server.Fields.CONTENT_URI after the commit. Fields carry no images,
 * so downloadImageFiles does nothing.
 */
package com.draravan.cfpapp.provider;

import android.content.ContentResolver;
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

public class ServerFieldDataRetriever extends ServerDataRetriever {
    private static final String TAG = "ServerFieldDataRetriever";

    /**
     * Every key is optional here, and a missing one is logged with its column left out. An empty
     * array writes nothing, sends no notification and returns true. Any exception rolls back the
     * whole batch and returns false.
     */
    @Override
    public boolean parseNewData(Context context, SQLiteDatabase db, int currentFairID, String currentFairPath, JSONArray json, int currentAppID) {
        int updateCount = json.length();

        Log.d(TAG, "Downloading " + String.valueOf(updateCount) + " updates.");

        // Begin our transaction.
        if(updateCount > 0) {
            db.beginTransaction();
        }

        // Parse the json and insert rows.
        Cursor cursor = null;
        try {
            for (int i = 0; i < updateCount; i++) {
                JSONObject jsonResult = json.getJSONObject(i);
                ContentValues values = new ContentValues();


                // Without app_id, getAsLong below yields null and the query reads WHERE app_id =
                // null. That matches no row, so such a field is always inserted as new.
                if (jsonResult.has("app_id")) {
                    values.put("app_id", jsonResult.getInt("app_id"));
                } else {
                    Log.e(TAG + "parseNewData", "app_id not found in json.");
                }

                // getInt throws if sort_order is present but not convertible to an int, which
                // aborts the batch.
                if (jsonResult.has("sort_order")) {
                    values.put("sort_order", jsonResult.getInt("sort_order"));
                } else {
                    Log.e(TAG + "parseNewData", "sort_order not found in json.");
                }
                if (jsonResult.has("field_name")) {
                    values.put("field_name", jsonResult.getString("field_name"));
                } else {
                    Log.e(TAG + "parseNewData", "field_name not found in json.");
                }
                if (jsonResult.has("display_name")) {
                    values.put("display_name", jsonResult.getString("display_name"));
                } else {
                    Log.e(TAG + "parseNewData", "display_name not found in json.");
                }
                if (jsonResult.has("is_active")) {
                    values.put("is_active", jsonResult.getString("is_active"));
                } else {
                    Log.e(TAG + "parseNewData", "is_active not found in json.");
                }
                if (jsonResult.has("is_filterable")) {
                    values.put("is_filterable", jsonResult.getString("is_filterable"));
                } else {
                    Log.e(TAG + "parseNewData", "is_filterable not found in json.");
                }

                if (jsonResult.has("filters_segment_title")) {
                    values.put("filters_segment_title", jsonResult.getString("filters_segment_title"));
                } else {
                    Log.e(TAG + "parseNewData", "filters_segment_title not found in json.");
                }


                // fair_id comes from the caller, so each row of this batch is tied to the current
                // fair.
                values.put("fair_id", currentFairID);

                // New or changed row? do this in one query.
                cursor = db.rawQuery("SELECT * FROM fields WHERE app_id = "
                        + values.getAsLong("app_id"), null);

                // Cached row exists, update it.
                if (cursor.moveToFirst()) {
                        // update row
                        int rowsUpdated = db.update(
                                "fields",
                                values,
                                "app_id=?",
                                new String[] { String.valueOf(values.get("app_id")) });
                        // Unlike fairs, no column is compared here: a matched row is overwritten
                        // with whatever keys were present, and zero updated rows is only logged.
                        if (rowsUpdated == 0) {
                            Log.e(TAG + "parseNewData", "Error updating existing row.");
                        }
                    // Row does not exist in cache.
                } else {
                    //insert NEW row.
                    long rowId = db.insert("fields", null, values);
                    // -1 from insert means failure; it is only logged, and the batch still
                    // commits.
                    if (rowId < 0) {
                        Log.e(TAG + "parseNewData", "Error adding new row.");
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            // Ending without setTransactionSuccessful discards every row written in this call.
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
            // The commit happens first and the notification second, so observers read the new
            // rows.
            db.setTransactionSuccessful();
            db.endTransaction();

            Uri uri = Server.Fields.CONTENT_URI;
            ContentResolver contentResolver = context.getContentResolver();
            contentResolver.notifyChange(uri, null);
        }

        return true;
    }

    /**
     * Returns false when parseNewData fails. False also comes from an exception while fetching or
     * parsing, and from an empty response, which connect gives on any failure.
     */
    @Override
    public boolean retrieveNewData(Context context, SQLiteDatabase db, Date dateOfLastUpdate, int currentFairID, String currentFairPath, int currentAppID) {
        // Stays empty when there is no last-update date, so the request then has no query string.
        String getMethodWithTimestampFragment = "";

        // Attach timestamp for update if available.
        if (dateOfLastUpdate != null) {
            // Create and format our timestamp.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            // GMT and Locale.US make the 14-digit yyyyMMddHHmmss value independent of device
            // settings.
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

            String timestamp = sdf.format(dateOfLastUpdate);
            getMethodWithTimestampFragment = "?timestamp=" + timestamp;
        }

        // Connect to server and grab data.
        String fieldsDataString = connect(
                ServerPathGen.getFairSubPath(Server.DataType.FIELDS, currentFairPath)
                + getMethodWithTimestampFragment);

        // Now try and convert the response into json data and store.
        try {
            if (fieldsDataString.length() != 0) {
                // The request goes to the current fair's sub path built from currentFairPath. The
                // reply must parse as a JSON array, or the catch returns false.
                JSONArray json = new JSONArray(fieldsDataString);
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
     * Fields have nothing to download, and the body is empty.
     */
    @Override
    public void downloadImageFiles(SQLiteDatabase db) {

    }
}
