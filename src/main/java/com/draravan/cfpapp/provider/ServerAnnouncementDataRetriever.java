/*
 * Downloads the current fair's announcements and upserts them into the local announcements table,
 * keyed by app_id. retrieveNewData builds the request path, optionally limited by a timestamp, and
 * passes the JSON array to parseNewData. parseNewData writes all rows in one transaction and
 * notifies observers of the announcements URI when rows were written. downloadImageFiles is a
 * no-op here.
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

public class ServerAnnouncementDataRetriever extends ServerDataRetriever {
    private final static String TAG = "SerAnnDatRet";

    @Override
    public void downloadImageFiles(SQLiteDatabase database) {
    }

    /**
     * The following items are required in the JSON file for each announcement: message, is_active, app_id
     *
     * @return Success?
     */
    @Override
    public boolean parseNewData(Context context, SQLiteDatabase database, int currentFairId, String currentFairPath, JSONArray jsonText, int applicationId) {
        JSONObject thisAnn;
        int rowsDownloaded = jsonText.length();
        Log.d(TAG, "Downloading " + rowsDownloaded + " updates.");
        // The transaction opens only when rows arrived, matching the commit below. An empty array
        // writes nothing and sends no notification, yet returns true.
        if(rowsDownloaded > 0) database.beginTransaction();

        for (int i = 0; i < rowsDownloaded; i++) {
            Cursor res = null;
            try {
                ContentValues values = new ContentValues();
                thisAnn = jsonText.getJSONObject(i);
                
                // getString/getInt throw JSONException when message, is_active or app_id is
                // missing, which ends the whole batch in the catch below. The three optional
                // fields are only logged when absent, so an update leaves their stored columns
                // unchanged.
                values.put("message", thisAnn.getString("message"));
                values.put("is_active", thisAnn.getString("is_active"));
                values.put("app_id", thisAnn.getInt("app_id"));
                values.put("fair_id", currentFairId);

                // Convert the server date
                if (thisAnn.has("visible_date")) {
                    DateContainer dateObj = convertFromServerDate( thisAnn.getString("visible_date") );
                    values.put("visible_date", dateObj.convertedDate);
                    values.put("visible_date_string",
                            dateObj.prettyConvertedDate + " " + dateObj.prettyConvertedTime);
                } else {
                    Log.e(TAG + "parseNewDat","visible_date not found in json.");
                }
                if (thisAnn.has("employer_visible")) {
                    values.put("employer_visible", thisAnn.getString("employer_visible"));
                } else {
                    Log.e(TAG + "parseNewDat","employer_visible not found in json.");
                }

                if (thisAnn.has("student_visible")) {
                    values.put("student_visible", thisAnn.getString("student_visible"));
                } else {
                    Log.e(TAG + "parseNewDat","student_visible not found in json.");
                }

                // Check if row exists
                res = database.rawQuery("SELECT * FROM announcements WHERE app_id = " + values.getAsLong("app_id"), null);

                // An existing app_id is updated in place and keeps its has_been_viewed value. Only
                // a newly inserted row gets "false".
                if (res.moveToFirst()) {
                    // Row exists
                    int affectedRows = database.update("announcements", values, "app_id = ?", new String[] { String.valueOf(values.get("app_id")) });
                    if(affectedRows==0) {
                        Log.e(TAG + "parseNewDat","Error updating existing row.");
                    }
                } else {
                    // Row does not exist
                    values.put("has_been_viewed", "false");
                    long rid = database.insert("announcements", null, values);
                    if(rid < 0) {
                        Log.e(TAG + "parseNewDat","Error adding new row.");
                    }
                }
                res.close();
            } catch (Exception e) {
                // Ending the transaction without setTransactionSuccessful rolls back every row
                // written earlier in this batch, so one bad announcement discards the whole
                // download.
                Log.e(TAG + "parseNewDat",e.getMessage());
                if (res != null) {
                    res.close();
                }
                // Roll back the open transaction
                database.endTransaction();
                return false;
            }
        }
         
        if(rowsDownloaded > 0) {
            database.setTransactionSuccessful();
            database.endTransaction();

             // Notify that there may be watchable changes in the data
             Uri uri =  Server.Announcements.CONTENT_URI;
             context.getContentResolver().notifyChange(uri, null);
        }
        
        return true;
    }

    /**
     * Contact server for data, load data
     * @param fromDate only announcements after this date are requested; all when null
     * @return false if the request failed or the response could not be parsed
     */
    @Override
    public boolean retrieveNewData(Context context, SQLiteDatabase database, Date fromDate, int currentFairId, String currentFairPath, int applicationId) {
        // Format the last update date in GMT
        String publishedAfter = "";
        if(fromDate!=null) {
            SimpleDateFormat sdfDate = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            sdfDate.setTimeZone(TimeZone.getTimeZone("GMT"));
            // Formats the time in GMT as 14 digits, so a fromDate at 09:05:07 GMT ends in
            // "090507". A null fromDate leaves the query string off.
            publishedAfter = "?timestamp="+sdfDate.format(fromDate);
        }

        // Go grab new announcements
        String response = connect( ServerPathGen.getFairSubPath(Server.DataType.ANNOUNCEMENTS, currentFairPath) + publishedAfter );
        try {
            // An empty response returns false without touching the database. A body that is not a
            // JSON array fails in the JSONArray constructor.
            if (response.length() != 0) {
                // The result of parseNewData is passed on. An exception also makes this method
                // return false.
                return parseNewData(context, database, currentFairId, currentFairPath, new JSONArray(response), applicationId);
            }
        } catch (Exception e) {
            Log.e(TAG + "retNewDat",e.getMessage());
            return false;
        }

        return false;
    }
}
