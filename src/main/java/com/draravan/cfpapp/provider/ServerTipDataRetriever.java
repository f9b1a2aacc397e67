/*
 * Downloads the current fair's tips and upserts them into the tips table. retrieveNewData builds
 * the fair sub-path with an optional timestamp, fetches it through connect and hands the JSON
 * array to parseNewData. parseNewData writes every entry inside one transaction keyed on app_id
 * and, after committing, notifies observers of Server.Tips.CONTENT_URI. Any failure rolls back the
 * whole batch and returns false.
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

public class ServerTipDataRetriever extends ServerDataRetriever{

    private static final String TAG = "ServerTipDataRetriever";

    public ServerTipDataRetriever(){

    }



    @Override
    public boolean parseNewData(
            final Context context,
            final SQLiteDatabase database,
            int currentFairID,
            String currentFairPath,
            final JSONArray tipArray,
            final int currentAppID) {

        // An empty array opens no transaction, sends no notification and still returns true.
        int len = tipArray.length();
        String str_len = Integer.toString(len);

        Log.d(TAG, "Downloading " + str_len + " " + "updates.");

        if (len > 0)
            database.beginTransaction();

        for (int tipIndex = 0; tipIndex < len; tipIndex++) {
            Cursor query_cursor = null;
            try {
                JSONObject jsontips = tipArray.getJSONObject(tipIndex);
                ContentValues values = new ContentValues();


                // getInt and getString throw when these keys are absent, which rolls back the
                // batch; the visibility fields below are optional and only logged.
                values.put("app_id",jsontips.getInt("app_id"));
                values.put("sort_order", jsontips.getInt("sort_order"));
                values.put("title", jsontips.getString("title"));
                values.put("content_url", jsontips.getString("content_url"));
                values.put("is_active", jsontips.getString("is_active"));
                // fair_id comes from the caller, not from the JSON entry.
                values.put("fair_id", currentFairID);
                if (jsontips.has("employer_visible"))
                    values.put("employer_visible",jsontips.getString("employer_visible"));
                else
                    Log.e("ServerTipDataRetrieverparseNewData", "employer_visible not found in json.");
                if (jsontips.has("student_visible"))
                    values.put("student_visible",jsontips.getString("student_visible"));
                else
                    Log.e("ServerTipDataRetrieverparseNewData", "student_visible not found in json.");



                // Upsert on app_id: an existing row is updated, otherwise one is inserted. A
                // failed update or insert is only logged and the loop goes on.
                query_cursor = database.rawQuery("SELECT * FROM tips WHERE app_id = " + values.getAsLong("app_id"), null);
                if (query_cursor.moveToFirst()) {
                    if (database.update("tips", values, "app_id=?", new String[]{String.valueOf(values.get("app_id"))}) == 0)
                        Log.e("ServerTipDataRetrieverparseNewData", "Error updating existing row.");
                } else {
                    if (database.insert("tips",null, values) < 0)
                        Log.e("ServerTipDataRetrieverparseNewData", "Error adding new row.");
                }
                query_cursor.close();
            } catch (Exception e) {
                Log.e("ServerTipDataRetrieverparseNewData", e.getMessage());
                if (query_cursor != null) {
                    query_cursor.close();
                }
                // Roll back the open transaction so the database is not left locked
                database.endTransaction();
                return false;
            }
        }

        // The batch is committed before notifying, so observers that requery see the new rows.
        if (len > 0) {
            database.setTransactionSuccessful();
            database.endTransaction();

            Uri uri = Server.Tips.CONTENT_URI;

            context.getContentResolver().notifyChange(uri, null);
        }

        return true;

    }

    @Override
    public boolean retrieveNewData(final Context context, final SQLiteDatabase database, Date dateOfLastUpdate, int currentFairID, String currentFairPath, int currentAppID) {
        // If we have a date, format the time stamp.
        String timestamp = "";
        // With no last update date the request carries no timestamp; otherwise the date is sent as
        // 14 digits, year through second, in GMT.
        if (dateOfLastUpdate != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US); // year month day hour min sec
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            timestamp = "?timestamp=" + sdf.format(dateOfLastUpdate);
        }

        String path;


        // Sub-path of the current fair, e.g. ".../fairs/spring/tips.json" for fair path "spring".
        path = ServerPathGen.getFairSubPath(Server.DataType.TIPS, currentFairPath);


        path += timestamp;

        String contents = connect(path);



        try {
            // An empty response returns false without touching the database; a JSON parse error is
            // caught below and also returns false.
            if (contents.length() != 0) {
                if (!parseNewData(context, database, currentFairID, currentFairPath, new JSONArray(contents), currentAppID))
                    return false;
            } else {
                return false;
            }
        } catch (Exception e) {
            Log.e("ServerTipDataRetrieverretrieveNewData", e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Tips have no images to fetch, so this does nothing.
     */
    @Override
    public void downloadImageFiles(SQLiteDatabase database) {

    }
}
