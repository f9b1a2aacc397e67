/*
 * Pulls the company list for the current fair from the server and merges it into the local
 * companies table, then starts the image downloads for logos and banner ads. retrieveNewData
 * builds the request, optionally limited to changes since the last update, and passes the decoded
 * array to parseNewData. parseNewData inserts or updates one row per JSON object, keyed by app_id,
 * inside a single transaction. While merging, parseNewData sets the logo_needs_update and
 * banner_ad_needs_update text flags, and downloadImageFiles hands those same flag columns to
 * FetchAndDownloadImages, so the flags are only current after a parse. Observers of the companies
 * content URI are notified once per non-empty batch.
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

import com.draravan.cfpapp.utils.FetchAndDownloadImages;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerCompanyDataRetriever extends ServerDataRetriever {
	
	private static final String TAG = "ServerCompanyDataRet";

	/**
	 * Returns true once every object in the array is written. The first object that throws
	 * anything (a required key absent, a wrong type, a database error) ends the transaction
	 * without marking it successful, so every row from this batch is rolled back and false is
	 * returned. An empty array opens no transaction, writes nothing, sends no notification and
	 * returns true.
	 */
	@Override
	public boolean parseNewData(Context context,
			SQLiteDatabase db,
			int currentFairID,
			String currentFairPath,
			JSONArray aJSONData, 
			int currentAppID) {
		ContentValues cv;
		String logoPath;
		boolean logoNeedsUpdate, bannerAdNeedsUpdate;
		String bannerAdURL;
		
		int numNewItems = aJSONData.length();
		Log.d(TAG, "Downloading " + String.valueOf(numNewItems) + " updates.");
		JSONObject aJSONObject;

		// Begin a transaction.
		if (numNewItems>0)
			db.beginTransaction();
		
		for (int i=0; i<numNewItems; i++) { // loop over rows
			Cursor c = null;
			try {
				aJSONObject=aJSONData.getJSONObject(i);
				
				cv = new ContentValues();
				// getString and getInt throw when the key is absent, so every key from name
				// through app_id is required; a JSON null read with getString becomes the text
				// "null".
				cv.put("name", aJSONObject.getString("name"));
				cv.put("description", aJSONObject.getString("description"));
				cv.put("booth_number", aJSONObject.getString("booth_number"));
				cv.put("website", aJSONObject.getString("website"));
				
				// The logo is a nested object; its url is stored as logo_path and is the value
				// compared with the stored row further down.
				JSONObject logo = aJSONObject.getJSONObject("logo");
				logoPath = logo.getString("url");
				cv.put("logo_path", logo.getString("url"));
				cv.put("jobs", aJSONObject.getString("jobs"));
				cv.put("is_active", aJSONObject.getString("is_active"));
				cv.put("x1", aJSONObject.getString("x1"));
				cv.put("y1", aJSONObject.getString("y1"));
				cv.put("is_sponsor", aJSONObject.getString("is_sponsor"));
				// app_id is the key used to find an existing row, both in the SELECT and in the
				// update's where clause.
				cv.put("app_id", aJSONObject.getInt("app_id"));
				// fair_id comes from the caller, not from the JSON.
				cv.put("fair_id", currentFairID);
				
				// Extract nested json data for day(s) attending, and prepopulated dropdowns.
				// We check if the key exists so we don't crash when it doesn't exist.
				if (aJSONObject.has("day_attending"))
					cv.put("day_attending", aJSONObject.getString("day_attending"));
				else
					Log.e(TAG, "retrieveNewData-day_attending not found in json.");
					
				// Each optional key follows the same pattern: it is copied as text if present,
				// otherwise it is logged and left out of cv, so an update keeps the stored value
				// and an insert gets the column default.
				if (aJSONObject.has("industries"))
					cv.put("industries", aJSONObject.getString("industries"));
				else
					Log.e(TAG, "retrieveNewData-industries not found in json.");
				
				if (aJSONObject.has("majors"))
					cv.put("majors", aJSONObject.getString("majors"));
				else
					Log.e(TAG, "retrieveNewData-majors not found in json.");
				
				if (aJSONObject.has("work_authorizations"))
					cv.put("work_authorizations", aJSONObject.getString("work_authorizations"));
				else
					Log.e(TAG, "retrieveNewData-work_authorizations not found in json.");
				
				if (aJSONObject.has("position_types"))
					cv.put("position_types", aJSONObject.getString("position_types"));
				else
					Log.e(TAG, "retrieveNewData-position_types not found in json.");
				
				if (aJSONObject.has("degree_levels"))
					cv.put("degree_levels", aJSONObject.getString("degree_levels"));
				else
					Log.e(TAG, "retrieveNewData-degree_levels not found in json.");
				
				// A map_app_id that is present but null is stored as 0 rather than skipped; an
				// absent key leaves the column as it is.
				if (aJSONObject.has("map_app_id")) {
					int value = 0;
					if (!aJSONObject.isNull("map_app_id"))
						value = aJSONObject.getInt("map_app_id");
					
					cv.put("map_app_id", value);
				}
				else
					Log.e(TAG, "retrieveNewData: map_app_id not found in json.");
				
				// Setup to download image files.
				logoPath = logo.getString("url");
				
				// Logo download logic:  a missing logo ("null" or blank) is never downloaded.
				logoNeedsUpdate = !(logoPath.equals("null") || logoPath.trim().length() == 0);
				
				// To cause image to be downloaded, set 'needs update' column to 'true.'
				// Note that the string has to be "true" instead of true -- sqlite doesn't handle boolean special.
				cv.put("logo_needs_update", "true");
				
				if (aJSONObject.has("show_banner_ad"))
					cv.put("show_banner_ad", aJSONObject.getString("show_banner_ad"));
				else
					Log.e(TAG, "retrieveNewData: show_banner_ad not found in json.");

				if( aJSONObject.has("banner_ad_background_color") )
					cv.put( "banner_ad_background_color", aJSONObject.getString( "banner_ad_background_color" ));
				else
					Log.e( TAG, "retrieveNewData: banner_ad_background_color not found in json." );
				
				// bannerAdURL stays null when the key is missing, which later counts as no banner
				// and keeps banner_ad_image_url out of cv.
				if( aJSONObject.has("banner_ad_image_url") ) {
					bannerAdURL = aJSONObject.getString( "banner_ad_image_url" );
					cv.put("banner_ad_image_url", bannerAdURL );
				} else {
					Log.e( TAG, "retrieveNewData: banner_ad_image_url not found in json." );
					bannerAdURL = null;
				}
				
				if (aJSONObject.has("skip_the_line"))
					cv.put("skip_the_line", aJSONObject.getString("skip_the_line"));
				else
					Log.e(TAG, "retrieveNewData: skip_the_line not found in json.");
				
				// Handle the 10 prepopulated fields.
				if (aJSONObject.has("field_1"))
					cv.put("field_1", aJSONObject.getString("field_1"));
				else
					Log.e(TAG, "retrieveNewData: field_1 not found in json.");
				if (aJSONObject.has("field_2"))
					cv.put("field_2", aJSONObject.getString("field_2"));
				else
					Log.e(TAG, "retrieveNewData: field_2 not found in json.");
				if (aJSONObject.has("field_3"))
					cv.put("field_3", aJSONObject.getString("field_3"));
				else
					Log.e(TAG, "retrieveNewData: field_3 not found in json.");
				if (aJSONObject.has("field_4"))
					cv.put("field_4", aJSONObject.getString("field_4"));
				else
					Log.e(TAG, "retrieveNewData: field_4 not found in json.");
				if (aJSONObject.has("field_5"))
					cv.put("field_5", aJSONObject.getString("field_5"));
				else
					Log.e(TAG, "retrieveNewData: field_5 not found in json.");
				if (aJSONObject.has("field_6"))
					cv.put("field_6", aJSONObject.getString("field_6"));
				else
					Log.e(TAG, "retrieveNewData: field_6 not found in json.");
				if (aJSONObject.has("field_7"))
					cv.put("field_7", aJSONObject.getString("field_7"));
				else
					Log.e(TAG, "retrieveNewData: field_7 not found in json.");
				if (aJSONObject.has("field_8"))
					cv.put("field_8", aJSONObject.getString("field_8"));
				else
					Log.e(TAG, "retrieveNewData: field_8 not found in json.");
				if (aJSONObject.has("field_9"))
					cv.put("field_9", aJSONObject.getString("field_9"));
				else
					Log.e(TAG, "retrieveNewData: field_9 not found in json.");
				if (aJSONObject.has("field_10"))
					cv.put("field_10", aJSONObject.getString("field_10"));
				else
					Log.e(TAG, "retrieveNewData: field_10 not found in json.");
				
				//VIDEO DOWNLOAD STUFF
				if (aJSONObject.has("show_video"))
					cv.put("show_video", aJSONObject.getString("show_video"));
				else
					Log.e(TAG, "retrieveNewData: show_video not found in json.");
				
				if (aJSONObject.has("video_url"))
					cv.put("video_url", aJSONObject.getString("video_url"));
				else
					Log.e(TAG, "retrieveNewData: video_url not found in json.");
				
				if (aJSONObject.has("video_title"))
					cv.put("video_title", aJSONObject.getString("video_title"));
				else
					Log.e(TAG, "retrieveNewData: video_title not found in json.");
				
				if (aJSONObject.has("video_thumb_url"))
					cv.put("video_thumb_url", aJSONObject.getString("video_thumb_url"));
				else
					Log.e(TAG, "retrieveNewData: video_thumb_url not found in json.");
				
				// Per-object banner ad logic.
				bannerAdNeedsUpdate = ! TextUtils.isEmpty( bannerAdURL );
				// Like the logo flag, this starts as "true" and is lowered below: for an existing
				// row when the URL is unchanged or empty, and for a new row when the URL is empty.
				cv.put("banner_ad_needs_update", "true");
				
				// Determine if this needs to be an update of a pre-existing row, or a new row.
				c = db.rawQuery("SELECT * FROM companies WHERE app_id = " + cv.getAsLong("app_id"), null);
				// A row with the same app_id means an update; moveToFirst is false on an empty
				// result, which leads to an insert.
				if (c.moveToFirst()){
					// only update image if it's changed
					if(c.getString(c.getColumnIndex("logo_path")).equals(cv.getAsString("logo_path"))){	
						// don't download especially if neither the app server or phone has the file
						cv.put("logo_needs_update", "false");
					} else if(logoNeedsUpdate==false){
						// Reached only when the logo URL changed to "null" or blank, so nothing is
						// downloaded and the saved local path is cleared. Example: with stored
						// logo_path ending in /a.png, a new value of "null" gives flag "false" and
						// local_logo_path "", while a new value ending in /b.png leaves the flag
						// "true".
						cv.put("logo_needs_update", "false");
						cv.put("local_logo_path", "");
                    }

					// Only update image if it's changed.
					if( TextUtils.equals( c.getString(c.getColumnIndex("banner_ad_image_url")), cv.getAsString("banner_ad_image_url"))){
						// Don't download especially if neither the app server or phone has the file.
						cv.put("banner_ad_needs_update", "false");
					} else if( bannerAdNeedsUpdate == false ){
						// A changed but empty banner URL also blanks banner_ad_image_url.
						// TextUtils.equals treats two nulls as equal, so a missing key with a null
						// stored value counts as unchanged, while a missing key with a stored URL
						// lands here and blanks it.
						cv.put("banner_ad_needs_update", "false");
						cv.put( "banner_ad_image_url", "" );
					}

					// The same app_id value is bound as the where argument; zero rows affected is
					// only logged, and the loop carries on.
					int numRowsAffected = db.update("companies", cv, "app_id=?", new String[]{String.valueOf(cv.get("app_id"))});
					if(numRowsAffected==0)
						Log.e(TAG, "storeNewData - Error updating existing row.");
				}
				else {
					// New row: favorite and visited flags start out as false.
					cv.put("is_favorite", "false");
					// New rows get both download flags from the URL checks alone, since there is
					// no stored path to compare with.
					cv.put("is_visited", "false");

					if( logoNeedsUpdate == false )
						cv.put("logo_needs_update", "false");
					
					if( ! bannerAdNeedsUpdate )
						cv.put("banner_ad_needs_update", "false");

					// insert returns -1 on failure; this is only logged, so the batch still
					// commits.
					long result = db.insert("companies", null, cv);
					if(result<0)
						Log.e(TAG, "storeNewData - Error adding new row.");
				}
				// Closes the cursor on the normal path; the catch block closes it when an
				// exception skipped this line.
				c.close();
			}
			catch (Exception e){
				Log.e(TAG, "parseNewData - JSON Parse Failed:" +e.getMessage());
				if (c != null)
					c.close();
				// Roll back the open transaction so the database is not left locked.
				if (numNewItems>0)
					db.endTransaction();
				return false;
			}
		}

		// All rows commit together, and notifyChange is sent once after the commit, so observers
		// requery only complete data.
		if (numNewItems>0){
			db.setTransactionSuccessful();
			db.endTransaction();
			
			Uri notifyChangeURI = Server.Companies.CONTENT_URI;
            ContentResolver contentResolver = context.getContentResolver();
            contentResolver.notifyChange(notifyChangeURI, null);
		}
		
		return true;
	}

	@Override
	public boolean retrieveNewData(Context context,
			SQLiteDatabase db,
			Date dateOfLastUpdate,
			int currentFairID,
			String currentFairPath,
			int currentAppID) {
		
		String parameters = "";
		if (dateOfLastUpdate != null) {
			// The last-update time is sent as a 14-digit yyyyMMddHHmmss string in GMT, whatever
			// the device zone; with no date, the query string stays empty and the whole list is
			// requested.
			SimpleDateFormat convertToServerTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
			convertToServerTime.setTimeZone(TimeZone.getTimeZone("GMT"));
			
			parameters = "?timestamp=" + convertToServerTime.format(dateOfLastUpdate);
		}
		
		JSONArray newData;
		// The URL is the companies sub-path for this fair plus the optional timestamp query.
		String results = connect(ServerPathGen.getFairSubPath(Server.DataType.COMPANIES, currentFairPath) + parameters);
		try {
			// connect returns "" on any failure, so a failed request returns false, as does a body
			// that is not a JSON array or a failure in parseNewData.
			if (results.length() != 0) {
				// A body that is not a JSON array throws here and is caught below.
				newData = new JSONArray(results);
				if (!this.parseNewData(context, db, currentFairID, currentFairPath, newData, currentAppID))
					return false;
			} else {
				return false;
			}
		}
		catch(Exception e) {
			Log.e(TAG, "retrieveNewData" + e.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * Makes two passes through FetchAndDownloadImages on the companies table. One uses the logo
	 * flag and logo_path, the other the banner flag and banner_ad_image_url, each with the name
	 * column and its own type label; the flag columns are the ones parseNewData sets.
	 */
	@Override
	public void downloadImageFiles(SQLiteDatabase db) {
		// Downloads all images here.
		FetchAndDownloadImages.queryAndDownloadImagePaths(this, db, "companies", "logo_needs_update", "name", "logo_path", "COMPANY_LOGO");
		FetchAndDownloadImages.queryAndDownloadImagePaths(this, db, "companies", "banner_ad_needs_update", "name", "banner_ad_image_url", "BANNER_AD");
	}
}
