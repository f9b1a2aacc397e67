/*
 * Downloads a fair's color override records and upserts them into the local color_overrides table,
 * keyed by app_id. retrieveNewData builds the URL, adding a GMT timestamp query when an earlier
 * update date is given. It fetches with the inherited connect, parses a JSONArray and passes it to
 * parseNewData. parseNewData writes all rows in one transaction: any row exception rolls the batch
 * back and returns false, while success commits and notifies observers of
 * Server.Color_Overrides.CONTENT_URI. There are no image files for this data type.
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

public class ServerColorOverrideDataRetriever extends ServerDataRetriever
{
// Download Sync Color Override Data

    private final static String TAG = "ServerColor_OverrideDataRetriever";

    @Override
    public boolean retrieveNewData(Context applicationContext, SQLiteDatabase db, Date dateOfLastUpdate, int currentFairID, String currentFairPath, int currentAppID)
    {
        boolean	     retrieveSuccessful = false;
        String	     data;
        String	     timestamp = "";
        String	     url;

        // Add timestamp if updating
        if(dateOfLastUpdate!=null)
        {
            // Produces 14 digits, year to second. Locale.US keeps the digits ASCII whatever the
            // device locale.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            // GMT makes the stamp independent of the device time zone.
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            timestamp =  "?timestamp="+dateFormat.format(dateOfLastUpdate);
        }

        url = ServerPathGen.getFairSubPath(Server.DataType.COLOR_OVERRIDES, currentFairPath);
        // With a null dateOfLastUpdate no query is appended, which requests the full data set.
        data = connect(url + timestamp);

        try
        {
            // An empty response, which connect gives on any failure, stores nothing and counts as
            // a failure.
            if (data.length() != 0)
            {
                JSONArray jArray = new JSONArray(data);
                // parseNewData's return value is passed on, so a row failure inside it makes
                // this method return false.
                retrieveSuccessful = parseNewData(applicationContext, db, currentFairID, currentFairPath, jArray, currentAppID);
            }
        }
        catch(Exception e)
        {
            // Covers malformed JSON and any exception escaping parseNewData.
            retrieveSuccessful = false;
            Log.e(TAG + "retrieveNewData", e.getMessage());
        }
        return retrieveSuccessful;
    }

    @Override
    public void downloadImageFiles(SQLiteDatabase mDBCon) {
        // No Img files; do nothing
    }

    @Override
    public boolean parseNewData(Context applicationContext, SQLiteDatabase db, int currentFairID, String currentFairPath, JSONArray jArray, int currentAppID)
    {
        int row_size;
        int	i;


        // An empty array opens no transaction, sends no change notification and still returns
        // true.
        row_size = jArray.length();
        Log.d(TAG, "Downloading " + String.valueOf(row_size) + " updates.");

        if(row_size>0)
        {
            // One transaction wraps every row, so the batch is stored whole or not at all.
            db.beginTransaction();
        }


        for(i=0; i<row_size; i++)
        {
            Cursor c = null;
            try
            {
                JSONObject oneObject = jArray.getJSONObject(i);
                ContentValues cv = new ContentValues();

                // Add data to the content value container
                if (oneObject.has("app_id")) {
                    cv.put("app_id", oneObject.getInt("app_id"));
                } else {
                    Log.e(TAG + "retrieveNewData", "app_id not found in json.");
                }

                if (oneObject.has("mobile_app_id")) {
                    cv.put("mobile_app_id", oneObject.getInt("mobile_app_id"));
                } else {
                    Log.e(TAG + "retrieveNewData", "mobile_app_id not found in json.");
                }

                if (oneObject.has("element")) {
                    cv.put("element", oneObject.getString("element"));
                } else {
                    Log.e(TAG + "retrieveNewData", "element not found in json.");
                }

                if (oneObject.has("color")) {
                    cv.put("color", oneObject.getString("color"));
                } else {
                    Log.e(TAG + "retrieveNewData", "color not found in json.");
                }

                if (oneObject.has("android")) {
                    cv.put("android", oneObject.getString("android"));
                } else {
                    Log.e(TAG + "retrieveNewData", "android not found in json.");
                }

                if (oneObject.has("ios")) {
                    cv.put("ios", oneObject.getString("ios"));
                } else {
                    Log.e(TAG + "retrieveNewData", "ios not found in json.");
                }

                if (oneObject.has("is_active")) {
                    cv.put("is_active", oneObject.getString("is_active"));
                } else {
                    Log.e(TAG + "retrieveNewData", "is_active not found in json.");
                }

                // Find if element is already stored in local db.
                c = db.rawQuery("SELECT * FROM color_overrides WHERE app_id = " + cv.getAsLong("app_id"), null);

                // An existing row gets only the columns present in cv overwritten; other columns
                // keep their values.
                if (c.moveToFirst())
                {
                /* row already exists */
                    int result = db.update("color_overrides", cv,
                            "app_id=?",
                            new String[]{String.valueOf(cv.get("app_id"))});

                    // A zero update count is only logged; the batch continues and can still
                    // commit.
                    if (result == 0) {
                        Log.e(TAG + "storeNewData", "Error updating existing row.");
                    }
                }
                else
                {
                /* Row does not exist, create an entry for it */
                    long result = db.insert("color_overrides", null, cv);

                    // insert returns -1 on failure; like a failed update, this is logged and does
                    // not roll back.
                    if (result < 0) {
                        Log.e(TAG + "storeNewData", "Error adding new row.");
                    }
                }

                c.close();
            }
            catch(Exception e)
            {
                Log.e(TAG + "parseNewData", e.getMessage());
                if (c != null) {
                    c.close();
                }
                // Roll back the open transaction before giving up
                db.endTransaction();
                // Because setTransactionSuccessful was never called, the endTransaction above
                // discards every row already written in this batch.
                return false;
            }
        }

        if(row_size>0)
        {
            // Marking success before endTransaction is what makes it commit instead of roll back.
            db.setTransactionSuccessful();
            db.endTransaction();
            Uri uri = Server.Color_Overrides.CONTENT_URI;
            // Notifying after the commit means observers that re-query see the new rows.
            applicationContext.getContentResolver().notifyChange(uri,  null);
        }
        // true also covers rows whose update or insert was only logged as failing.
        return true;
    }
}
