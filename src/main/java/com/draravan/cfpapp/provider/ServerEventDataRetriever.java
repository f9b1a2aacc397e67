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

/**
 * Stores fair events. Rows are matched on the server's "app_id", so a repeated ID updates the
 * existing row instead of adding a second one.
 */
public class ServerEventDataRetriever extends ServerDataRetriever {

    private static final String TAG = "ServerEventDataRetriever";

    /**
     * Stores new data from a JSON array into the local database by parsing the JSONObjects in the
     * JSONArray.
     *
     * @param context The context that called this method.
     * @param db The database to insert the data into.
     * @param currentFairID The current fair ID in the local database
     * @param dataJSONArray A JSONArray of data with every object for an inserted row.
     * @return Returns true if there were no errors, false otherwise
     */
    @Override
    public boolean parseNewData(Context context, SQLiteDatabase db, int currentFairID, String currentFairPath, JSONArray dataJSONArray, int currentAppID) {

        // Get the length of the JSONArray so we can parse it.
        int jsonLength = dataJSONArray.length();

        Log.d(TAG, "Downloading " + String.valueOf(jsonLength) + " updates.");

        // All rows go into one transaction. An empty array opens none, sends no change
        // notification, and still returns true.
        if (jsonLength > 0)
            db.beginTransaction();

        for (int i = 0; i < jsonLength; ++i) {

            Cursor cursor = null;
            try {
                // Use the JSONArray to retrieve an individual JSON object.
                JSONObject jsonObject = dataJSONArray.getJSONObject(i);

                // Go through the keys and values in the JSON object and place them into CV.
                ContentValues contentValuesToInsert = new ContentValues();
                // getInt and getString throw when a key is missing, which aborts the whole batch.
                // Only employer_visible and student_visible are optional; when absent they are
                // logged and left out.
                contentValuesToInsert.put("app_id", jsonObject.getInt("app_id"));
                contentValuesToInsert.put("name", jsonObject.getString("name"));
                contentValuesToInsert.put("location", jsonObject.getString("location"));
                contentValuesToInsert.put("details", jsonObject.getString("details"));
                contentValuesToInsert.put("is_active", jsonObject.getString("is_active"));
                // fair_id comes from the caller, not the JSON, so every row is tied to the fair
                // being synced.
                contentValuesToInsert.put("fair_id", currentFairID);
                // Start and end dates are stored in the converted form, not as the server's
                // string.
                contentValuesToInsert.put("start_date",
                        convertFromServerDate(jsonObject.getString("start_date")).convertedDate);
                contentValuesToInsert.put("end_date",
                        convertFromServerDate(jsonObject.getString("end_date")).convertedDate);
                contentValuesToInsert.put("formatted_time", jsonObject.getString("formatted_time"));

                if (jsonObject.has("employer_visible"))
                    contentValuesToInsert.put("employer_visible", jsonObject.getString("employer_visible"));
                else
                    Log.e(TAG + "retrieveNewData", "employer_visible not found in json.");

                if (jsonObject.has("student_visible"))
                    contentValuesToInsert.put("student_visible", jsonObject.getString("student_visible"));
                else
                    Log.e(TAG + "retrieveNewData", "student_visible not found in json.");

                // If we must update, then update the row.  Otherwise, insert a new row.
                cursor = db.rawQuery("SELECT * FROM events WHERE app_id = "
                        + contentValuesToInsert.getAsLong("app_id"), null);

                if (cursor.moveToFirst()) {
                    int numRowsUpdated = db.update("events",
                            contentValuesToInsert,
                            "app_id=?",
                            new String[]{String.valueOf(contentValuesToInsert.get("app_id"))});

                    // Zero rows updated is only logged, and the batch continues.
                    if (numRowsUpdated == 0)
                        Log.e(TAG + "storeNewData", "Error updating existing row.");
                } else {
                    // insert returns -1 on error
                    if (db.insert("events", null, contentValuesToInsert) < 0L)
                        Log.e(TAG + "storeNewData", "Error adding new row.");
                }

                cursor.close();
            } catch (Exception e) {
                if (cursor != null)
                    cursor.close();
                // Close the open transaction without committing it.
                if (db.inTransaction())
                    db.endTransaction();
                Log.e(TAG + "parseNewData", e.getMessage());
                return false;
            }

        }
        if (jsonLength > 0) {
            // Commit first, then notify observers of Server.Events.CONTENT_URI once per batch
            // rather than once per row.
            db.setTransactionSuccessful();
            db.endTransaction();
            //updated several rows? notify the world
            Uri uri = Server.Events.CONTENT_URI;
            context.getContentResolver().notifyChange(uri, null);
        }

        return true;
    }

    /**
     * Parses an JSON response string and updates the database locally by inserting any new data.
     * Returns true unless the response could not be parsed.
     *
     * @param context The context that called this method.
     * @param db Which database to update.
     * @param dateOfLastUpdate The last time the data was updated locally.
     * @param currentFairID The current fair ID in the local database
     */
    @Override
    public boolean retrieveNewData(Context context, SQLiteDatabase db, Date dateOfLastUpdate, int currentFairID, String currentFairPath, int currentAppID) {

        String timestampStringParameter =  "";

        // If there is an lastUpdateTime then construct the correct timestamp.
        if (dateOfLastUpdate != null) {
            // The query timestamp is 14 digits, year down to second, in GMT. With no last-update
            // date, the full event list is requested.
            SimpleDateFormat urlFormat=new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            urlFormat.setTimeZone(TimeZone.getTimeZone("GMT")); //switch timezone to GMT
            timestampStringParameter = "?timestamp=" + urlFormat.format(dateOfLastUpdate);
        }

        String connectionString = ServerPathGen.getFairSubPath(Server.DataType.EVENTS, currentFairPath);
        connectionString += timestampStringParameter;

        // Retrieve the server's response as a string.
        String jsonResponse = connect(connectionString);

        try {
            // An empty response, which connect gives on any failure, a failure in parseNewData
            // or a thrown exception makes this return false.
            if (jsonResponse.length() != 0) {
                JSONArray dataJSONArray = new JSONArray(jsonResponse);
                if (!parseNewData(context, db, currentFairID, currentFairPath, dataJSONArray, currentAppID))
                    return false;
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
     * Events have no images to download.
     */
    @Override
    public void downloadImageFiles(SQLiteDatabase db) {
        return;
    }
}
