/*
 * Downloads the map list for one fair from the server and mirrors it into the maps table, keyed by
 * app_id. retrieveNewData builds the request URL and hands the JSON array to parseNewData.
 * parseNewData upserts every entry inside one transaction and then notifies observers of the maps
 * content URI. The logo_needs_update column it writes is read later by downloadImageFiles, which
 * fetches each flagged image, stores the saved file name in server_logo_path and clears the flag.
 */
package com.draravan.cfpapp.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draravan.cfpapp.DraraVan;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerMapDataRetriever extends ServerDataRetriever {
    private static final String TAG = "ServerMapDataRetriever";

    // JSONArray newData is an array of map objects
    @Override
    public boolean parseNewData(Context context, SQLiteDatabase mDb, int fairId, String serverPath,
                                JSONArray newData, int appId) {
        int numUpdates = newData.length();
        Log.d(TAG, "Downloading " + String.valueOf(numUpdates) + " updates.");
        // The transaction is opened only for a non-empty array, and the closing block at the end
        // uses the same test, so an empty download writes nothing and sends no change
        // notification.
        if(numUpdates > 0) {
            mDb.beginTransaction();
        }
        for (int i = 0; i < numUpdates; i++) {
            Cursor localValue = null;
            try {
                JSONObject update = newData.getJSONObject(i);

                // Parse update and store to database
                ContentValues cv = new ContentValues();

                JSONObject map = null;
                try {
                    map = update.getJSONObject("map");
                    cv.put("map_path", map.getString("url"));
                    cv.put("name", update.getString("name"));
                    cv.put("is_active", update.getString("is_active"));
                    cv.put("app_id", update.getInt("app_id"));
                    if (update.has("sort_order")) {
                        cv.put("sort_order", update.getInt("sort_order"));
                    }

                } catch (Exception e) {
                    // A missing map object or field skips only this entry; the transaction stays
                    // open and the rest of the batch still commits.
                    Log.e(TAG, "- Failure parsing json with exception " + e.toString());
                    continue;
                }

                cv.put("fair_id", fairId);
                boolean logoNeedsUpdate = false;
                String tempLogoUrl = map.getString("url");
                // The flag is set when the map URL is blank or is the text "null", which is what
                // getString returns for a JSON null.
                if(tempLogoUrl.equals("null") || tempLogoUrl.trim().length() == 0) {
                    logoNeedsUpdate = true;
                }

                try {
                    // If created_at fails to match this pattern, read in UTC, the row is stored
                    // without updated_at. If the key is missing, getString throws into the outer
                    // catch and the whole batch is rolled back.
                    String dateUpdatedString = update.getString("created_at");
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    Date dateUpdated = dateFormat.parse(dateUpdatedString);
                    long dateUpdatedMillis = dateUpdated.getTime();
                    cv.put("updated_at", dateUpdatedMillis);
                } catch (ParseException e) {
                    Log.e(TAG, "Couldn't parse date.");
                }

                // Insert new map into database if it doesn't already exist; update if it does
                localValue = mDb.rawQuery("SELECT * FROM maps WHERE app_id = " + cv.getAsLong("app_id"), null);

                // For an existing row with this app_id, a changed URL marks the image for
                // download. An unchanged blank URL clears the flag and the saved file path. An
                // unchanged non-blank URL leaves both columns as they are.
                if(localValue.moveToFirst()) {
                    String localMapUrl =
                            localValue.getString(localValue.getColumnIndex("map_path"));
                    if (!localMapUrl.equals(cv.getAsString("map_path"))) {
                        cv.put("logo_needs_update", "true");
                    } else if (logoNeedsUpdate) {
                        cv.put("logo_needs_update", "false");
                        cv.put("server_logo_path", "");
                    }
                    int rowsUpdated =
                            mDb.update("maps",
                                    cv,
                                    "app_id=?",
                                    new String[]{String.valueOf(cv.get("app_id"))});
                    if(rowsUpdated == 0) {
                        Log.e(TAG, "Error updating existing row.");
                    }
                }
                else {
                    // A new row is queued for an image download only when its URL is non-blank.
                    if(logoNeedsUpdate) {
                        cv.put("logo_needs_update", "false");
                    } else {
                        cv.put("logo_needs_update", "true");
                    }
                    long id = -1;
                    id = mDb.insert("maps", null, cv);
                    if (id < 0) {
                        Log.e(TAG, "Error adding new row.");
                    }
                }
                localValue.close();
            } catch (Exception e) {
                // Any other failure, including a database error, abandons the whole batch, because
                // ending without setTransactionSuccessful discards every row written so far in
                // this call.
                Log.e(TAG, e.getMessage());
                if (localValue != null) {
                    localValue.close();
                }
                // Roll back the open transaction so the database is not left locked.
                mDb.endTransaction();
                return false;
            }
        }
        // If we inserted, make sure we notified at the end of the batch
        if(numUpdates > 0) {
            // Marking success before endTransaction is what makes the batch commit instead of
            // rolling back.
            mDb.setTransactionSuccessful();
            mDb.endTransaction();

            // Notify the system that we changed things
            Uri uri = Server.Maps.CONTENT_URI;
            context.getContentResolver().notifyChange(uri, null);
        }
        return true;
    }

    // id passed in is the mobile app id
    @Override
    public boolean retrieveNewData(Context context, SQLiteDatabase mDb, Date dateOfLastUpdate, int fairId, String serverPath, int appId) {
        String timestamp = "";
        // With no previous update date the query string is left out; otherwise the date is sent as
        // fourteen digits, from year down to second, in GMT.
        if(dateOfLastUpdate != null) {
            // Convert to GMT time
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);

            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            String gmt = sdf.format(dateOfLastUpdate);
            timestamp = "?timestamp=" + gmt;
        }

        String jsonResults = connect(ServerPathGen.getFairSubPath(Server.DataType.MAPS, serverPath) + timestamp);

        try {
            JSONArray json = null;
            // An empty body counts as failure, and nothing is parsed or written.
            if(jsonResults.length() != 0) {
                json = new JSONArray(jsonResults);
                // Its false result is passed on: true here means the body was parsed and stored.
                if (!parseNewData(context, mDb, fairId, serverPath, json, appId))
                    return false;
            } else {
                return false;
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return false;
        }
    }

    @Override
    public void downloadImageFiles(SQLiteDatabase mDb) {
        // This broadcast is sent before any image is fetched, and its logo_needs_update extra is
        // always true.
        Intent localIntent = new Intent("MAPS_DOWNLOADED_MESSAGE");
        localIntent.putExtra("logo_needs_update", true);
        LocalBroadcastManager.getInstance(DraraVan.getAppContext()).sendBroadcast(localIntent);

        Cursor needsUpdate = mDb.rawQuery("SELECT * FROM maps WHERE logo_needs_update = \"true\"", null);
        if (needsUpdate.moveToFirst()) {
            do {
                // Columns are read by position: column 2 is taken as the image URL, and column 0
                // is used as the key matched against _id in the update below.
                String mapUrl = needsUpdate.getString(2);
                int appId = needsUpdate.getInt(0);

                String fileName = downloadAndSaveImage(mapUrl);
                // A null file name leaves the flag "true", so that row is tried again on the next
                // call.
                if(fileName != null) {
                    ContentValues mapValues = new ContentValues();
                    mapValues.put("logo_needs_update", "false");
                    mapValues.put("server_logo_path", fileName);
                    mDb.update("maps", mapValues, "_id=?", new String[]{String.valueOf(appId)});
                }
            } while (needsUpdate.moveToNext());
        }
        needsUpdate.close();
    }
}
