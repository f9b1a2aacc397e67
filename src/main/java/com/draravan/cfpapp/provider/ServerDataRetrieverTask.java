/*
 * Runs one background refresh of the app's local data. It first checks the installed app version
 * against a minimum. If that passes, it compares stored revision numbers with the server's and
 * downloads fair or mobile-app JSON when a revision is newer or a full update was requested. Each
 * JSON array goes through parseData, which picks a type-specific retriever to store it in SQLite
 * and fetch its images. Revisions and last-update timestamps are saved in SharedPreferences, and
 * completion is announced through EventBus posts and a local broadcast. downloadJSON and parseData
 * both overwrite the shared mDataRetriever field, so each call works with the retriever its own
 * switch picked.
 */
package com.draravan.cfpapp.provider;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draravan.cfpapp.BuildConfig;
import com.draravan.cfpapp.DraraVan;
import com.draravan.cfpapp.eventbusevents.ActiveFairAccessorUpdateEvent;
import com.draravan.cfpapp.eventbusevents.FairDataDownloadFinishedEvent;
import com.draravan.cfpapp.eventbusevents.MobileAppsDownloadFinishedEvent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * With no parameters, progress or result type, all work happens in doInBackground on a worker
 * thread, and onPostExecute runs afterwards on the main thread.
 */
public class ServerDataRetrieverTask extends AsyncTask<Void, Void, Void> {

	/**
	 * Every retriever writes into this database; if it is null, doInBackground returns before
	 * doing any work.
	 */
	private SQLiteDatabase mDb;
	private Context context;
	/**
	 * Reassigned on every downloadJSON and parseData call, so it only ever holds the retriever for
	 * the call in progress.
	 */
	private ServerDataRetriever mDataRetriever;
	/**
	 * When true, fair and app data are downloaded even if the stored revision already matches the
	 * server's.
	 */
	private boolean mFullUpdate;
	/**
	 * Supplies the selected app and fair ids, paths, revisions and JSON paths; the task only reads
	 * it, and new revision numbers are written to SharedPreferences instead.
	 */
	private ServerContentProvider.SpDataStore mSpDataStore;
	private static final String TAG = "ServerDataRetrieverTask";

	/**
	 * No network or database work happens here; everything waits until the task is executed.
	 */
	public ServerDataRetrieverTask(Context c, SQLiteDatabase db, ServerContentProvider.SpDataStore spDataStore, boolean fullupdate) {
        this.mDb = db;
        this.context = c;
		this.mFullUpdate = fullupdate;
		this.mSpDataStore = spDataStore;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		
		long globalStart, globalEnd;

		// Both are needed by every later step, so a missing one ends the run with nothing
		// downloaded.
		if (this.mDb == null || this.context == null) {
            Log.e(TAG, "(doInBackground) No Database or context defined");
            return null;
		}

        Log.d("TIMING-", "---- Doing a global update. ----");
        globalStart = System.currentTimeMillis();
        // This preferences file holds the appNeedsUpgrade flag and the per-fair and per-app
        // revision numbers; parseData keeps its timestamps in a different file.
        SharedPreferences sharedPref = this.context.getSharedPreferences(DraraVan.getSP(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        // fairRevNeedsUpdate turns true only after all seven fair arrays are handled without an
        // exception; together with mobileAppNeedsUpdate, it decides whether the map refresh
        // broadcast is sent.
        Boolean fairRevNeedsUpdate = false;
        Boolean mobileAppNeedsUpdate = false;

        ServerAppVersion serverAppVersionJSON = new ServerAppVersion(
                ServerPathGen.getCDNClientsPath(Server.DataType.APP_VERSIONS), sharedPref);
        ServerApiLevel serverApiLevelJSON = new ServerApiLevel(mSpDataStore.serverApiJSONPath);

        // Download the API revision levels.
        long timeStart = System.currentTimeMillis();
        // Must run before the revision lookups below, which read from the JSON fetched here.
        serverApiLevelJSON.getJSON();
        Log.d("TIMING-", "ServerAPILevelJSON object took " + Long.toString(System.currentTimeMillis() - timeStart)
                + "ms to download.");

        // Make sure the user's app version is compatible with the API version before doing anything
        if (serverAppVersionJSON.meetsMinAppVersion("10.1.0")) {
            // commit writes synchronously, which is acceptable on this worker thread, so the flag
            // is stored before any download starts.
            editor.putBoolean("appNeedsUpgrade", false);
            editor.commit();

            // currentAppID is read once and passed to every parseData and reloadColors call in
            // this run.
            boolean appSelected = mSpDataStore.appSelected;
            int currentAppID = mSpDataStore.selectedAppId;

            // Container builds refresh the app list on every run, whatever the revisions are; any
            // failure, including a null result from downloadJSON when offline, is only logged, and
            // the run continues.
            if (BuildConfig.CONTAINER_APP) {
                // Update Mobile Apps
                try {
                    JSONObject mobileAppSuperJSONObj = downloadJSON(Server.DataType.MOBILE_APPS, null);
                    JSONArray mobileAppJSONArray = mobileAppSuperJSONObj.getJSONArray("mobile_apps");

                    // Fair id 0 and a null path are passed because the app list is not tied to a
                    // fair.
                    parseData(Server.DataType.MOBILE_APPS, 0, null, mobileAppJSONArray, currentAppID);

                    EventBus.getDefault().post(new MobileAppsDownloadFinishedEvent());

                    AppColors.getInstance().reloadColors(currentAppID);

                } catch (Exception e) {
                    Log.e(TAG, "Error Message: " + e.getMessage());
                }
            }


            // Non-container builds always continue, while container builds continue only once an
            // app has been selected.
            if (appSelected || !BuildConfig.CONTAINER_APP) {

                // Get the user's fair choice and the most recent data from the preferences
                boolean fairSelected = mSpDataStore.fairSelected;
                Integer currentFairID = mSpDataStore.selectedFairId;
                String currentFairPath = mSpDataStore.selectedFairPath;
                Integer currentAppRevLevel = mSpDataStore.selectedAppRev;
                Integer currentFairRevLevel = mSpDataStore.selectedFairRev;
                // Stays 0 when no fair is selected; the fair block below is then skipped anyway.
                Integer serverFairRevLevel = 0;

                if (fairSelected) {
                    // The selected fair path must be a decimal number, because it is parsed with
                    // Integer.parseInt to look up the server's revision.
                    serverFairRevLevel = serverApiLevelJSON.currentFairRevLevel(Integer.parseInt(currentFairPath));
                }

                Integer serverAppRevLevel = serverApiLevelJSON.currentMobileAppRevLevel();

                // Update the fair only if the user has selected one and there is a new revision
                // or a full update was requested.
                if (fairSelected &&
                        (currentFairRevLevel == 0 || currentFairRevLevel < serverFairRevLevel || this.mFullUpdate)) {

                    // Example: stored revision 5 and server revision 7 gives 5 < 7, so the
                    // download runs; a stored 0 means nothing has been downloaded yet; stored 7
                    // and server 7 skips unless mFullUpdate is set. A null result here makes the
                    // first getJSONArray throw inside the try.
                    JSONObject fairJSONObject = downloadJSON(Server.DataType.FAIRS, this.mSpDataStore.selectedFairJSONPath);

                    try {
                        // Arrays are handled in a fixed order; a missing key throws, which skips
                        // the remaining arrays and the revision write, though arrays already
                        // stored stay stored.
                        JSONArray announcementJSONArray = fairJSONObject.getJSONArray("announcements");
                        parseData(Server.DataType.ANNOUNCEMENTS, currentFairID, currentFairPath, announcementJSONArray, currentAppID);

                        JSONArray tipJSONArray = fairJSONObject.getJSONArray("tips");
                        parseData(Server.DataType.TIPS, currentFairID, currentFairPath, tipJSONArray, currentAppID);

                        JSONArray eventJSONArray = fairJSONObject.getJSONArray("events");
                        parseData(Server.DataType.EVENTS, currentFairID, currentFairPath, eventJSONArray, currentAppID);

                        JSONArray fieldJSONArray = fairJSONObject.getJSONArray("fields");
                        parseData(Server.DataType.FIELDS, currentFairID, currentFairPath, fieldJSONArray, currentAppID);

                        // Reloads the field accessor right after the fields table is written and
                        // before filters and companies are parsed.
                        FieldsAccessor.getInstance().loadFields();

                        JSONArray filterJSONArray = fairJSONObject.getJSONArray("filters");
                        parseData(Server.DataType.FILTERS, currentFairID, currentFairPath, filterJSONArray, currentAppID);

                        JSONArray companyJSONArray = fairJSONObject.getJSONArray("companies");
                        parseData(Server.DataType.COMPANIES, currentFairID, currentFairPath, companyJSONArray, currentAppID);

                        JSONArray mapJSONArray = fairJSONObject.getJSONArray("maps");
                        parseData(Server.DataType.MAPS, currentFairID, currentFairPath, mapJSONArray, currentAppID);

                        // The key ends with the fair path, so path "12" gives "selectedFairRev12".
                        // parseData returns no result, so this line is reached whenever nothing
                        // threw.
                        editor.putInt("selectedFairRev" + currentFairPath, serverFairRevLevel);
                        editor.commit();

                        // Set the fairRevNeedsUpdate flag once the fair data has been stored
                        fairRevNeedsUpdate = true;

                        // Posted only after the new revision has been committed.
                        EventBus.getDefault().post(new FairDataDownloadFinishedEvent());

                    } catch (Exception e) {
                        Log.e(TAG, "Error Message: " + e.getMessage());
                    }
                }

                // Update the app only if there is a new revision to download
                // or a full update was requested.
                if (currentAppRevLevel == 0 || currentAppRevLevel < serverAppRevLevel || this.mFullUpdate) {
                    // Set before the download so that the else branch below can clear it when the
                    // fetch fails.
                    mobileAppNeedsUpdate = true;

                    // App data is fetched through ServerMobileApp rather than downloadJSON.
                    ServerMobileApp serverMobileAppJSON = new ServerMobileApp();

                    Log.d("TIMING-", "Getting MobileAppJSON object.");
                    timeStart = System.currentTimeMillis();
                    // On a false result, the revision stays unchanged, so the next run tries
                    // again.
                    boolean mobileAppJSONObjectRet = serverMobileAppJSON.getMobileAppJSON(mSpDataStore.mobileAppJSONPath);
                    Log.d("TIMING-", "MobileAppJSON object took "
                            + Long.toString(System.currentTimeMillis() - timeStart) + "ms to download.");
                    if (mobileAppJSONObjectRet) {
                        JSONArray mobileAppJSONArray = serverMobileAppJSON.retrieveJSONArray();
                        parseData(Server.DataType.MOBILE_APPS, 0, null, mobileAppJSONArray, currentAppID);

                        // Overrides are stored first, and then colors are reloaded so the new
                        // values take effect.
                        JSONArray appColorOverridesJSONArray = serverMobileAppJSON.retrieveSubObjectJSONArray("color_overrides");
                        parseData(Server.DataType.COLOR_OVERRIDES, 0, "", appColorOverridesJSONArray, currentAppID);

                        // reload the colors after color overrides
                        AppColors.getInstance().reloadColors(currentAppID);

                        // The same fairs array is parsed twice, once as fair rows and once for
                        // title overrides, and the overrides are reloaded after the second parse.
                        JSONArray appFairsJSONArray = serverMobileAppJSON.retrieveSubObjectJSONArray("fairs");
                        parseData(Server.DataType.FAIRS, 0, "", appFairsJSONArray, currentAppID);

                        parseData(Server.DataType.TITLE_OVERRIDES, 0, "", appFairsJSONArray, currentAppID);
                        TitleOverrides.getInstance().loadTitleOverrides();

                        if (fairSelected) {
                            // The active fair's values are refreshed only when a fair is selected,
                            // and then ActiveFairAccessorUpdateEvent is posted.
                            ActiveFairAccessor.getInstance().loadCurrentValues();
                            EventBus.getDefault().post(new ActiveFairAccessorUpdateEvent());
                        }

                        // Keyed by the app's short name, just as fair revisions are keyed by fair
                        // path.
                        editor.putInt("selectedAppRev" + mSpDataStore.selectedAppShortName, serverAppRevLevel);
                        editor.commit();
                    } else {
                        mobileAppNeedsUpdate = false;
                    }
                }
                else {
                    // Colors are reloaded on every run, even when no new app revision was
                    // downloaded.
                    AppColors.getInstance().reloadColors(currentAppID);
                }

                //broadcast message if download finished
                if (fairRevNeedsUpdate || mobileAppNeedsUpdate) {
                    // Sent when either the fair or the app data was refreshed in this run.
                    broadcastMapRefreshMessage();
                }
            }
        } else { //need a new app version!!
            // No download is attempted; only the flag is set, so other code reading
            // appNeedsUpgrade can react.
            editor.putBoolean("appNeedsUpgrade", true);
            editor.commit();
            Log.w(TAG, "App doesn't meet min verison.");
        }

        globalEnd = System.currentTimeMillis();
        Log.d("TIMING-", "---- Global update took " + Long.toString(globalEnd - globalStart) + "ms. ----");
	    
		// The real results live in the database and preferences; the task itself returns nothing.
		return null;
	}

    /**
     * Downloads JSON data depending on what the dataType is.
     *
     * @param dataType The type of data: Fairs or Mobile Apps.
     * @param currentFairPath unique path value
     * @return A JSONObject containing the downloaded data.
     */
    protected JSONObject downloadJSON(Server.DataType dataType,
                                      String currentFairPath) {
        // Only MOBILE_APPS and FAIRS pick a retriever here; any other type is logged, and the
        // method returns null.
        boolean typeDefined = true;
        String typeString = null;

        JSONObject dataJSON = null;

        switch (dataType) {
            case MOBILE_APPS:
                this.mDataRetriever = new ServerMobileAppDataRetriever();
                typeString = "MobileApp";
                break;
            case FAIRS:
                this.mDataRetriever = new ServerFairDataRetriever();
                typeString = "Fair";
                break;
            default:
                // This should never happen.
                Log.e(TAG, "(downloadJSON) Unexpected DataType in switch statement.");
                typeDefined = false;
                break;
        }

        // The method returns null when offline as well, so callers must be ready for a null
        // object.
        if(typeDefined && isConnected()) {
            long start = System.currentTimeMillis();
            // The path goes straight to the retriever; mobile-app downloads pass null.
            dataJSON = this.mDataRetriever.retrieveJSONData(currentFairPath);
            long end = System.currentTimeMillis();
            Log.d("TIMING-", typeString + " JSON download took " + Long.toString(end - start) + "ms.");
        }
        else {
            Log.w(TAG, "(doInBackground) No connectivity or host unreachable");
        }

        return dataJSON;
    }

    /**
     * Parses JSON data depending on the type.
     *
     * @param dataType The type of data to parse.
     * @param currentFairID The current fair's ID in the local database
     * @param currentFairPath The current fair's path on the server
     * @param dataJSONArray A JSONArray filled with data
     * @param currentAppID The current mobile app's ID
     */
    protected void parseData(
            Server.DataType dataType,
            int currentFairID,
            String currentFairPath,
            JSONArray dataJSONArray,
            int currentAppID) {

        // Each type picks its retriever and the preference key for its last successful store.
        // Fair-scoped types append the fair path, so COMPANIES with path "12" uses
        // "dateOfLastCompanyUpdate12", while app-wide types use one fixed key.
        boolean typeDefined = true;
        String dateUpdatedString = null;
        String typeString = null;

        switch (dataType) {
            case MOBILE_APPS:
                this.mDataRetriever = new ServerMobileAppDataRetriever();
                dateUpdatedString = "dateOfLastMobileAppUpdate";
                typeString = "MobileApp";
                break;
            case FAIRS:
                this.mDataRetriever = new ServerFairDataRetriever();
                dateUpdatedString = "dateOfLastFairUpdate";
                typeString = "Fair";
                break;
            case COMPANIES:
                this.mDataRetriever = new ServerCompanyDataRetriever();
                dateUpdatedString = "dateOfLastCompanyUpdate" + currentFairPath;
                typeString = "Company";
                break;
            case ANNOUNCEMENTS:
                this.mDataRetriever = new ServerAnnouncementDataRetriever();
                dateUpdatedString = "dateOfLastAnnouncementUpdate" + currentFairPath;
                typeString = "Announcement";
                break;
            case MAPS:
                this.mDataRetriever = new ServerMapDataRetriever();
                dateUpdatedString = "dateOfLastMapUpdate" + currentFairPath;
                typeString = "Map";
                break;
            case EVENTS:
                this.mDataRetriever = new ServerEventDataRetriever();
                dateUpdatedString = "dateOfLastEventUpdate" + currentFairPath;
                typeString = "Event";
                break;
            case FIELDS:
                this.mDataRetriever = new ServerFieldDataRetriever();
                dateUpdatedString = "dateOfLastFieldUpdate" + currentFairPath;
                typeString = "Field";
                break;
            case FILTERS:
                this.mDataRetriever = new ServerFilterDataRetriever();
                dateUpdatedString = "dateOfLastFilterUpdate" + currentFairPath;
                typeString = "Filter";
                break;
            case TIPS:
                this.mDataRetriever = new ServerTipDataRetriever();
                dateUpdatedString = "dateOfLastTipUpdate" + currentFairPath;
                typeString = "Tip";
                break;
            case COLOR_OVERRIDES:
                this.mDataRetriever = new ServerColorOverrideDataRetriever();
                dateUpdatedString = "dateOfLastColor_OverrideUpdate";
                typeString = "ColorOverride";
                break;
            case TITLE_OVERRIDES:
                this.mDataRetriever = new ServerTitleOverrideDataRetriever();
                dateUpdatedString = "dateOfLastTitle_OverrideUpdate";
                typeString = "TitleOverride";
                break;
            default:
                // This should never happen.
                Log.e(TAG, "(downloadData) Unexpected DataType in switch statement.");
                typeDefined = false;
                break;
        }

        // If there is not dateUpdatedString then something has gone wrong.
        if(typeDefined && isConnected()) {
            // Reached only when a type was picked and the device is connected; otherwise the
            // already downloaded array is dropped and nothing is stored.
            Date oldDate=null;
            String dateUpdated;
            // The same pattern formats the saved timestamp and parses it back, so both sides must
            // stay in step; it follows the device's default locale.
            SimpleDateFormat prefDateFormat=new SimpleDateFormat("MM.dd.yyyy hh:mm:ss:SSS a zzz"); //single date format for all
            //date values stored in preferences
            //retrieve our prior update timestamp;
            //if this is the first time we're downloading, then give us a value that is early enough
            //to return all values from the server
            String prefs_filename = "my_db";

            SharedPreferences preferences = context.getSharedPreferences(prefs_filename, Context.MODE_PRIVATE);
            // The default value is used when this type has never been stored under this key.
            dateUpdated = preferences.getString(dateUpdatedString, "01.01.2012 01:00:00:000 AM EST");
            // Captured before parsing, so the saved time marks the start of this store.
            Date currentDate=new Date(); //the new date/timestamp that we'll store in preferences if all goes well

            //create the old date object that we'll use to retrieve only after this date/time
            if (this.mFullUpdate == true) {
                try {
                    // A parse failure is only logged and leaves oldDate null.
                    oldDate = prefDateFormat.parse(dateUpdated);
                } catch (ParseException e) {
                    Log.e(TAG, "(doInBackground) No valid update date found in Shared Prefs.");
                }
            }

            long start = System.currentTimeMillis();

            // The retriever writes the array into the database. For example, the event retriever
            // inserts or updates each row by app_id inside one transaction and returns false at
            // the first exception.
            boolean storedNewData =
                    this.mDataRetriever.parseNewData(this.context, this.mDb, currentFairID, currentFairPath,
                            dataJSONArray, currentAppID);

            long end = System.currentTimeMillis();
            Log.d("TIMING-", typeString + " parsing took " + Long.toString(end-start) + "ms.");


            //if everything stored as it should have
            if(storedNewData){
                //save our updated timestamp to preferences
                SharedPreferences.Editor editor=preferences.edit();
                // The timestamp only moves forward when parseNewData reported success.
                editor.putString(dateUpdatedString, prefDateFormat.format(currentDate));
                editor.commit();

                Log.d("TIMING-", "Doing a " + typeString + " images download");
                start = System.currentTimeMillis();

                // Images are fetched only after the rows are stored; the event retriever's version
                // does nothing.
                this.mDataRetriever.downloadImageFiles(this.mDb);

                end = System.currentTimeMillis();
                Log.d("TIMING-", typeString + " image download took " + Long.toString(end-start) + "ms.");
            }

        }//end of if the context is still connected
        else {
            // Logged both for an unexpected type and for no connection.
            Log.w(TAG, "doInBackground) No connectivity or host unreachable");
        }
    }

	@Override
    protected void onPostExecute(Void param) {
		// Runs on the main thread after doInBackground, including after its early return, so the
		// provider can start its next update.
		ServerContentProvider.runNextUpdate();
	}
	
	/**
     * Checks to see if the device is connected.
     * 
     * @return Whether or not the device is connected, and therefore whether or not to run the
     *         update.
     */
	protected boolean isConnected() {
		// Needs the network-state permission; a network that is still connecting counts as
		// connected.
		ConnectivityManager cm = (ConnectivityManager)this.context.getSystemService(Context.CONNECTIVITY_SERVICE); 
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
		
		return isConnected;
    }

	
	/**
     * Converts an IPv4 address string to an int.
     */
    private static int ipToInt(String addr) {
        String[] addrArray = addr.split("\\.");
        int num = 0;
        for (int i=0;i<addrArray.length;i++) {
            int power = 3-i;
            num += ((Integer.parseInt(addrArray[i])%256 * Math.pow(256,power)));
        }
        return num;
    }
    
    public void broadcastMapRefreshMessage() {
        // Receivers must register for this action with LocalBroadcastManager; it is sent through
        // the application context, not this.context.
        Intent intent = new Intent("MAPS_DOWNLOADED_MESSAGE");
        intent.putExtra("maps", true);
        LocalBroadcastManager.getInstance(DraraVan.getAppContext()).sendBroadcast(intent);
    }
}
