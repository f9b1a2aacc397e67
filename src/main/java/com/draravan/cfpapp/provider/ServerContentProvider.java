/*
 * Serves a locally cached copy of server data (companies, announcements, maps, fairs, events,
 * fields, tips, filters, color and title overrides, and mobile apps) through one SQLite database,
 * and starts the background tasks that refresh it. When the platform creates the provider, init
 * opens the database, which makes ServerDbHelper create or upgrade the schema. It then prepares
 * ServerPathGen and calls getData, which copies the current selection preferences into an
 * SpDataStore and runs a ServerDataRetrieverTask, or queues the copy if a task is still running.
 * query, delete and update route each URI through sUriMatcher to a table, and item URIs add an _id
 * restriction; insert accepts only the company collection. The database handle, the running task
 * and the update queue are static, so every caller and every task shares them.
 */
package com.draravan.cfpapp.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.PermissionChecker;

import com.draravan.cfpapp.BuildConfig;
import com.draravan.cfpapp.DraraVan;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Arrays;
import java.util.Stack;

public class ServerContentProvider extends ContentProvider {

    /**
     * Prefix for this class's log tags; the nested ServerDbHelper declares its own TAG, which
     * shadows this one inside the helper.
     */
    private static final String TAG = "ServerContentProvider-";

    /**
     * Name of the SharedPreferences file that holds the firstUse flag and the dateOfLast...Update
     * strings that the upgrade and purge code reset. It is separate from the main preferences file
     * named by DraraVan.getSP().
     */
    protected static final String MY_DB = "my_db";

    /**
     * SQLite file name that init passes to ServerDbHelper; changing it opens a new, empty database
     * instead of the existing one.
     */
    public static final String DATABASE_NAME = "server_data.db";
    public static final String SERVER_DATA = "server_data";

    /**
     * Each table name is used both as the SQL table name and as the URI path segment registered in
     * sUriMatcher. Renaming one changes the provider URIs and the schema together, and existing
     * databases would still contain the old table.
     */
    public static final String COMPANY_TABLE_NAME = "companies";
    public static final String ANNOUNCEMENT_TABLE_NAME = "announcements";
    public static final String MAP_TABLE_NAME = "maps";
    public static final String FAIR_TABLE_NAME = "fairs";
    public static final String EVENT_TABLE_NAME = "events";
    public static final String FIELD_TABLE_NAME = "fields";
    public static final String TIP_TABLE_NAME = "tips";
    public static final String FILTER_TABLE_NAME = "filters";
    public static final String COLOR_OVERRIDE_TABLE_NAME = "color_overrides";
    public static final String TITLE_OVERRIDE_TABLE_NAME = "title_overrides";
    public static final String MOBILE_APP_TABLE_NAME = "mobile_apps";

    /**
     * In builds where BuildConfig.CF_PLUS is true, onUpgrade drops and rebuilds every table when
     * the stored version is this value or lower, instead of stepping through the switch cases. For
     * example, an old version of 45 is purged, while 48 is migrated case by case.
     */
    static final int DATABASE_PURGE_VERSION = 47;
    /**
     * Schema version passed to SQLiteOpenHelper. Raising it makes onUpgrade run on existing
     * installs, so every increase needs a matching case in onUpgrade's switch, and the same
     * columns must be added to the create method that fresh installs use.
     */
    static final int DATABASE_VERSION = 55;

    /**
     * Suffixes matching the index names the create methods build, such as companies_fairid_idx and
     * companies_appid_idx, formed by appending the suffix to the table name.
     */
    public static final String FAIR_ID_INDEX = "_fairid_idx";
    public static final String APP_ID_INDEX = "_appid_idx";

    /**
     * URI match codes. Each table has an odd code for its collection path and the next even code
     * for the same path followed by a numeric id, and every CRUD switch below branches on these
     * values.
     */
    private static final int COMPANIES = 1;
    private static final int COMPANY_ID = 2;
    private static final int ANNOUNCEMENTS = 3;
    private static final int ANNOUNCEMENT_ID = 4;
    private static final int MAPS = 5;
    private static final int MAP_ID = 6;
    private static final int FAIRS = 7;
    private static final int FAIR_ID = 8;
    private static final int EVENTS = 9;
    private static final int EVENT_ID = 10;
    private static final int FIELDS = 11;
    private static final int FIELD_ID = 12;
    private static final int TIPS = 13;
    private static final int TIP_ID = 14;
    private static final int FILTERS = 15;
    private static final int FILTER_ID = 16;
    private static final int COLOR_OVERRIDES = 17;
    private static final int COLOR_OVERRIDE_ID = 18;
    private static final int TITLE_OVERRIDES = 19;
    private static final int TITLE_OVERRIDE_ID = 20;
    private static final int MOBILE_APPS = 21;
    private static final int MOBILE_APP_ID = 22;

    /**
     * The most recently started retriever task. getData checks its status to decide whether a new
     * request must wait in updateQueue.
     */
    private static ServerDataRetrieverTask mDataRetrieverTask;
    /**
     * Pending update snapshots. Because a Stack is used, runNextUpdate takes the most recently
     * queued snapshot first, not the oldest.
     */
    private static Stack<SpDataStore> updateQueue = new Stack<SpDataStore>();
    /**
     * Per-instance helper, created in init. insert and update obtain their database through it,
     * while query and delete use the static mDb.
     */
    private ServerDbHelper mOpenDbHelper;

    /**
     * Static handle opened in init and handed to every ServerDataRetrieverTask. getData passes
     * whatever value this holds at the time of the call.
     */
    private static SQLiteDatabase mDb;


    /**
     * Maps incoming URIs to the match codes. Anything that matches no registered pattern yields
     * NO_MATCH, which reaches the default branch and throws IllegalArgumentException in query,
     * getType, delete and update.
     */
    private static UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);


    static {
        // Registers two patterns per table under one authority string. The bare table name matches
        // the collection, and the table name followed by /# matches a single row, where # accepts
        // only digits. For example, companies/7 gives COMPANY_ID, while companies/abc matches
        // nothing.
        sUriMatcher.addURI("com.draravan.cf_plus.provider.ServerContentProvider", COMPANY_TABLE_NAME, COMPANIES);
        sUriMatcher.addURI("com.draravan.cf_plus.provider.ServerContentProvider", COMPANY_TABLE_NAME + "/#", COMPANY_ID);

        sUriMatcher.addURI("com.draravan.cf_plus.provider.ServerContentProvider", ANNOUNCEMENT_TABLE_NAME, ANNOUNCEMENTS);
        sUriMatcher.addURI("com.draravan.cf_plus.provider.ServerContentProvider", ANNOUNCEMENT_TABLE_NAME + "/#", ANNOUNCEMENT_ID);

        sUriMatcher.addURI("com.draravan.cf_plus.provider.ServerContentProvider", MAP_TABLE_NAME, MAPS);
        sUriMatcher.addURI("com.draravan.cf_plus.provider.ServerContentProvider", MAP_TABLE_NAME + "/#", MAP_ID);

        sUriMatcher.addURI("com.draravan.cf_plus.provider.ServerContentProvider", FAIR_TABLE_NAME, FAIRS);
        sUriMatcher.addURI("com.draravan.cf_plus.provider.ServerContentProvider", FAIR_TABLE_NAME + "/#", FAIR_ID);

        sUriMatcher.addURI("com.draravan.cf_plus.provider.ServerContentProvider", EVENT_TABLE_NAME, EVENTS);
        sUriMatcher.addURI("com.draravan.cf_plus.provider.ServerContentProvider", EVENT_TABLE_NAME + "/#", EVENT_ID);

        sUriMatcher.addURI("com.draravan.cf_plus.provider.ServerContentProvider", FIELD_TABLE_NAME, FIELDS);
        sUriMatcher.addURI("com.draravan.cf_plus.provider.ServerContentProvider", FIELD_TABLE_NAME + "/#", FIELD_ID);

        sUriMatcher.addURI("com.draravan.cf_plus.provider.ServerContentProvider", TIP_TABLE_NAME, TIPS);
        sUriMatcher.addURI("com.draravan.cf_plus.provider.ServerContentProvider", TIP_TABLE_NAME + "/#", TIP_ID);

        sUriMatcher.addURI("com.draravan.cf_plus.provider.ServerContentProvider", FILTER_TABLE_NAME, FILTERS);
        sUriMatcher.addURI("com.draravan.cf_plus.provider.ServerContentProvider", FILTER_TABLE_NAME + "/#", FILTER_ID);

        sUriMatcher.addURI("com.draravan.cf_plus.provider.ServerContentProvider", COLOR_OVERRIDE_TABLE_NAME, COLOR_OVERRIDES);
        sUriMatcher.addURI("com.draravan.cf_plus.provider.ServerContentProvider", COLOR_OVERRIDE_TABLE_NAME + "/#", COLOR_OVERRIDE_ID);

        sUriMatcher.addURI("com.draravan.cf_plus.provider.ServerContentProvider", TITLE_OVERRIDE_TABLE_NAME, TITLE_OVERRIDES);
        sUriMatcher.addURI("com.draravan.cf_plus.provider.ServerContentProvider", TITLE_OVERRIDE_TABLE_NAME + "/#", TITLE_OVERRIDE_ID);

        sUriMatcher.addURI("com.draravan.cf_plus.provider.ServerContentProvider", MOBILE_APP_TABLE_NAME, MOBILE_APPS);
        sUriMatcher.addURI("com.draravan.cf_plus.provider.ServerContentProvider", MOBILE_APP_TABLE_NAME + "/#", MOBILE_APP_ID);
    }

    /**
     * Starts a data refresh using the selection held in preferences right now. It returns true
     * when a new task was started and false when the request was queued behind a running one. A
     * queued request does not keep its forceUpdate flag, because runNextUpdate always starts tasks
     * with false.
     */
    public static boolean getData(boolean forceUpdate, Context context)
    {
        // Falls back to the application context so that callers without a Context can still
        // trigger a refresh.
        if(context == null)
        {
            context = DraraVan.getAppContext();
        }
        // The preferences are read before the busy check, so a queued request keeps the app and
        // fair selection that was current when it was made, even if that selection changes before
        // it runs.
        SpDataStore store = storeData(context);
        // A task that exists but has not reached FINISHED, whether pending or running, blocks a
        // new one. A null task, as on the first call, or a finished task lets the new one start
        // immediately.
        if(mDataRetrieverTask != null && mDataRetrieverTask.getStatus() != AsyncTask.Status.FINISHED)
        {
            Log.d(TAG,"Queueing update: " + (updateQueue.size() + 1));
            // The log count is the queue size after this push, e.g. 3 when two snapshots were
            // already waiting.
            updateQueue.push(store);
            return false;
        }
        else
        {
            // Each task gets a new AsyncTask instance, since an AsyncTask can be executed only
            // once.
            mDataRetrieverTask = new ServerDataRetrieverTask(context, mDb, store, forceUpdate);
            mDataRetrieverTask.execute();
            return true;
        }
    }

    /**
     * Copies the selection and revision preferences into a new SpDataStore and resolves the server
     * paths for that selection. Missing keys fall back to false, 0 or an empty string, so none of
     * the returned fields are null.
     */
    private static SpDataStore storeData(Context context)
    {
        SpDataStore store = new SpDataStore();
        // Reads the main preferences file, the same one that onUpgrade and purgeDatabase edit
        // through mainPrefs.
        SharedPreferences preferences = context.getSharedPreferences(DraraVan.getSP(), 0);
        store.appSelected = preferences.getBoolean("appSelected", false);
        store.selectedAppId = preferences.getInt("selectedAppID", 0);
        store.selectedAppShortName = preferences.getString("selectedAppShortName", "");
        store.fairSelected = preferences.getBoolean("fairSelected", false);
        store.selectedFairId = preferences.getInt("selectedFairID", 0);
        store.selectedFairPath = preferences.getString("selectedFairPath", "");
        // Revision keys are built from the selection, so each app and each fair has its own
        // counter. For example, a short name of esu_ex reads the key selectedAppRevesu_ex. The
        // short name and path must be read first, because these keys depend on them.
        store.selectedAppRev = preferences.getInt("selectedAppRev" + store.selectedAppShortName, 0);
        store.selectedFairRev = preferences.getInt("selectedFairRev" + store.selectedFairPath, 0);
        // The paths are resolved now, from ServerPathGen's current state, so ServerPathGen must
        // already be initialized and set to the selected school. init arranges this order before
        // its own getData call.
        store.mobileAppJSONPath = ServerPathGen.getSchoolSubPath(Server.DataType.MOBILE_APP);
        store.serverApiJSONPath = ServerPathGen.getSchoolSubPath(Server.DataType.API_LEVEL);
        store.selectedFairJSONPath = ServerPathGen.getFairPath(Server.DataType.FAIRS, store.selectedFairPath);
        return store;
    }

    /**
     * Starts one task for the snapshot on top of updateQueue, if there is one. Each call starts at
     * most one task and does not check whether another task is still running, so draining several
     * queued snapshots takes several calls.
     */
    public static void runNextUpdate()
    {
        if(updateQueue.size() > 0)
        {
            // pop takes the newest snapshot; older entries stay in the queue until later calls.
            SpDataStore store = updateQueue.pop();
            Log.d(TAG,"Running update for : " + store.selectedAppShortName + store.selectedFairPath);
            // Queued work always runs without forcing an update and always uses the application
            // context, whatever the original caller passed to getData.
            mDataRetrieverTask = new ServerDataRetrieverTask(DraraVan.getAppContext(), mDb, store, false);
            mDataRetrieverTask.execute();
        }

    }

    /**
     * Value holder passed to ServerDataRetrieverTask, filled by storeData from preferences and
     * ServerPathGen. It has no behaviour of its own, and storeData does not set fairSubPath.
     */
    public static class SpDataStore
    {
        public boolean appSelected;
        public boolean fairSelected;
        public int selectedAppId;
        public String selectedAppShortName;
        public String selectedFairPath;
        /**
         * Boxed Integers that storeData fills from getInt through autoboxing, so they are non-null
         * when the object comes from storeData.
         */
        public Integer selectedFairId;
        public Integer selectedAppRev;
        public Integer selectedFairRev;
        public String mobileAppJSONPath;
        public String serverApiJSONPath;
        public String selectedFairJSONPath;
        public String fairSubPath;
    }

    /**
     * Returns true to report that the provider loaded. All setup, including the first data
     * refresh, happens synchronously in init on the thread that creates the provider.
     */
    @Override
    public boolean onCreate() {
        init();
        return true;
    }

    /**
     * Opens the database, clears the first use flag, sets up the server paths
     * and starts a full update of the server data.
     */
    private void init(){
        // The cursor factory is null, so the platform's default cursors are used. The helper's
        // constructor fixes the schema version at DATABASE_VERSION.
        mOpenDbHelper = new ServerDbHelper(getContext(), DATABASE_NAME, null);
        // Opening the database for writing is what triggers ServerDbHelper.onCreate or onUpgrade.
        // Any preference changes those methods commit are therefore in place before getData below
        // reads preferences.
        mDb = mOpenDbHelper.getWritableDatabase();

        SharedPreferences userPrefs = getContext().getSharedPreferences(
                MY_DB, 0);

        // The flag defaults to true when absent and is written back as false on the first run.
        // This method does not otherwise use the value it read.
        final boolean firstUse = userPrefs.getBoolean("firstUse", true);

        if(firstUse){
            SharedPreferences.Editor editor = userPrefs.edit();
            editor.putBoolean("firstUse", false);
            // commit writes synchronously, so the flag is stored before init continues.
            editor.commit();
        }

        // ServerPathGen must be initialized before the school sub path is set and before getData,
        // because storeData asks ServerPathGen for paths.
        ServerPathGen.initialize(getContext());
        // For container app builds with an app already selected, the saved short name becomes the
        // school sub path. The paths resolved by storeData then point at that app; with no
        // selection, the sub path is left as initialize set it.
        if(BuildConfig.CONTAINER_APP)
        {
            SharedPreferences sharedPreferences = getContext().getSharedPreferences(DraraVan.getSP(), 0);
            if(sharedPreferences.getBoolean("appSelected",false))
            {
                ServerPathGen.setSchoolSubPath(sharedPreferences.getString("selectedAppShortName",""));
            }
        }
        // Forces a full refresh every time the provider is created, with the context passed
        // explicitly rather than left null.
        getData(true, getContext());
    }

    /**
     * DEBUG code to verify that the app is inserting and showing data correctly.
     */
    private void insertCompanyTestData(){
        // The same ContentValues object is reused for all three rows, so each insert carries
        // forward every earlier value. The second row is the first with a new name and is_favorite
        // set to false. The third row keeps that is_favorite value and also sets is_active to
        // false.
        ContentValues values = new ContentValues();
        values.put("name", "Acme 1 Fav");
        values.put("description", "Commnunications Company");
        values.put("booth_number", "");
        values.put("website", "http://www.acme.example");
        values.put("local_logo_path", "@drawable/acmelogo");
        values.put("industries", "Defense; Engineering - Aeronautical; Engineering - Computer; Engineering - Electrical; Engineering - Industrial; Engineering - Mechanical; Government - Federal; Government - Military; Technology - Hardware; Technology - Software; Telecommunications; Engineering - Manufacturing");
        values.put("majors", "Computer Engineering; Computer Science; Information Systems; Electrical Engineering; Mechanical Engineering; Software Engineering; Systems Engineering; General Engineering");
        values.put("jobs", "Software Engineer; Electrical Engineer; Systems Integration & Test Engineer; Manufacturing Engineer; Mechanical Engineer");
        values.put("is_active", "true");
        mDb.insert(COMPANY_TABLE_NAME, null, values);

        // Only name and is_favorite change for this row; the other fields are copied from the
        // previous insert.
        values.put("name", "Acme Test 2 Not Fav");
        values.put("is_favorite", "false");
        mDb.insert(COMPANY_TABLE_NAME, null, values);

        // This row keeps is_favorite false from the row before and changes is_active to false.
        values.put("name", "Acme Test 3 Not Active");
        values.put("is_active", "false");
        mDb.insert(COMPANY_TABLE_NAME, null, values);

    }

    private void insertMobileAppsTestData(){
        // Seeds five mobile_apps rows by mutating one ContentValues object, so any field a row
        // does not set keeps the previous row's value.
        ContentValues values = new ContentValues();
        values.put("name", "Example State University");
        values.put("app_id", 48);
        values.put("short_name", "esu_ex");
        values.put("is_active", "true");
        values.put("has_active_fairs", "true");
        mDb.insert(MOBILE_APP_TABLE_NAME, null, values);

        // This row sets only name, app_id and short_name, so it inherits is_active true and
        // has_active_fairs true from the row above.
        values.put("name", "Sample State University");
        values.put("app_id", 49);
        values.put("short_name", "ssu_sa");
        mDb.insert(MOBILE_APP_TABLE_NAME, null, values);

        values.put("name", "No Fairs University");
        values.put("app_id", 50);
        values.put("short_name", "tu_ex");
        values.put("is_active", "true");
        values.put("has_active_fairs", "false");
        mDb.insert(MOBILE_APP_TABLE_NAME, null, values);

        // It reuses the short name of the row before and changes only the name and app_id; the
        // flags are set again to the same values.
        values.put("name", "Invisible University");
        values.put("app_id", 51);
        values.put("short_name", "tu_ex");
        values.put("is_active", "true");
        values.put("has_active_fairs", "true");
        mDb.insert(MOBILE_APP_TABLE_NAME, null, values);

        values.put("name", "Inactive University");
        values.put("app_id", 52);
        values.put("short_name", "tu_ex");
        values.put("is_active", "false");
        values.put("has_active_fairs", "true");
        mDb.insert(MOBILE_APP_TABLE_NAME, null, values);
    }

    /**
     * Inserts two announcement rows. The second row reuses the object, so it inherits is_active
     * true from the first and overrides the message, date fields, viewed flag and app_id.
     */
    private void insertAnnouncementTestData(){
        ContentValues values = new ContentValues();
        values.put("message", "Test 2 Announcement");
        values.put("is_active", "true");
        values.put("visible_date", 1357084800000.0);
        values.put("visible_date_string", "Jan 02");
        values.put("has_been_viewed", "true");
        values.put("app_id", 2);
        mDb.insert(ANNOUNCEMENT_TABLE_NAME, null, values);
        // visible_date is put as a double, while the announcements table declares the column
        // INTEGER; SQLite type affinity decides how the value is stored.
        values.put("message", "Test 1 Announcement");
        values.put("visible_date", 13569984000000.0);
        values.put("visible_date_string", "Jan 01");
        values.put("has_been_viewed", "false");
        values.put("app_id", 1);
        mDb.insert(ANNOUNCEMENT_TABLE_NAME, null, values);
    }

    private void insertMapsTestData(){
        // Inserts two map rows by reusing one object. The second row overrides name, map_path and
        // updated_at and has no other fields.
        ContentValues values = new ContentValues();
        values.put("name", "Main Hall");
        values.put("map_path", "https://s3.amazonaws.com/DraraVan/Maps/Venue+Layout2.png");
        values.put("updated_at", 13570848000000.0);
        mDb.insert(MAP_TABLE_NAME, null, values);

        values.put("name", "Test 2");
        values.put("map_path", "");
        values.put("updated_at", 13569984000000.0);
        mDb.insert(MAP_TABLE_NAME, null, values);
    }

    /**
     * Resolves the URI to one table and runs the query against the static mDb. For item URIs the
     * numeric id is combined with the caller's where clause, and each table has its own default
     * sort. The cursor is registered for change notifications on the table's collection URI. Any
     * failure is reported to Crashlytics with the query details and then rethrown unchanged, so
     * callers still see the original exception.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String where,
                        String[] whereArgs, String sortOrder) {


        Cursor result = null;
        String orderBy = null;
        // Every table has a collection branch and an item branch. The only differences between
        // tables are the table name, the default order and the notification URI.
        switch(sUriMatcher.match(uri)){
            case COMPANIES:
                // An empty or null sortOrder falls back to a case-insensitive alphabetical order
                // by name. A caller's sortOrder is used exactly as given.
                if (TextUtils.isEmpty(sortOrder)){
                    orderBy = "name COLLATE NOCASE ASC";

                }else{
                    orderBy = sortOrder;
                }


                try {

                    result = mDb.query(COMPANY_TABLE_NAME,
                            projection,
                            where,
                            whereArgs,
                            null, // no grouping
                            null, // no group filtering
                            orderBy);

                    // The cursor watches the collection URI. The platform registers that observer
                    // with descendants included, so a notifyChange on the collection or on any
                    // item under it marks the cursor as changed.
                    result.setNotificationUri(getContext().getContentResolver(), Server.Companies.CONTENT_URI);

                } catch (Exception ex){
                    // Records the query details as a non-fatal report, then rethrows the same
                    // exception. The report is only for diagnosis; the caller's failure is
                    // unchanged.
                    logQueryCrashException(COMPANY_TABLE_NAME, where, whereArgs, orderBy);
                    throw ex;
                }

                break;
            // Single-row lookup. The id restriction alone normally yields one row, so the default
            // order matters only if a caller's where clause and the id still match several rows.
            case COMPANY_ID:
                if (TextUtils.isEmpty(sortOrder)){
                    orderBy = "name COLLATE NOCASE ASC";

                }else{
                    orderBy = sortOrder;
                }


                try {

                    // The matcher accepted only digits for the last segment, so parseId reads a
                    // plain number here. For companies/7 it gives 7.
                    long id = ContentUris.parseId(uri);

                    // The id is joined to the caller's clause, which is wrapped in parentheses.
                    // With id 7 and where set to is_active = ? OR is_favorite = ?, the result is
                    // _id = 7 AND (is_active = ? OR is_favorite = ?), so an OR in the caller's
                    // clause cannot widen the match beyond row 7. An empty where leaves only _id =
                    // 7.
                    result = mDb.query(COMPANY_TABLE_NAME,
                            projection,
                            "_id = " + id +
                                    (!TextUtils.isEmpty(where) ? " AND (" +
                                            where + ")" : ""),
                            whereArgs,
                            null, // no grouping
                            null, // no group filtering
                            orderBy);

                    result.setNotificationUri(getContext().getContentResolver(), Server.Companies.CONTENT_URI);

                } catch (Exception ex){
                    logQueryCrashException(COMPANY_TABLE_NAME, where, whereArgs, orderBy);
                    throw ex;
                }

                break;
            // Announcements default to newest first by visible_date, the column that the version
            // 53 upgrade step adds.
            case ANNOUNCEMENTS:
                if (TextUtils.isEmpty(sortOrder)){
                    orderBy = "visible_date DESC";
                }else{
                    orderBy = sortOrder;
                }


                try {

                    result = mDb.query(ANNOUNCEMENT_TABLE_NAME,
                            projection,
                            where,
                            whereArgs,
                            null, // no grouping
                            null, // no group filtering
                            orderBy);

                    result.setNotificationUri(getContext().getContentResolver(), Server.Announcements.CONTENT_URI);

                } catch (Exception ex){
                    logQueryCrashException(ANNOUNCEMENT_TABLE_NAME, where, whereArgs, orderBy);
                    throw ex;
                }
                break;

            case ANNOUNCEMENT_ID:
                if (TextUtils.isEmpty(sortOrder)){
                    orderBy = "visible_date DESC";
                }else{
                    orderBy = sortOrder;
                }


                try {

                    long id = ContentUris.parseId(uri);

                    result = mDb.query(ANNOUNCEMENT_TABLE_NAME,
                            projection,
                            "_id = " + id +
                                    (!TextUtils.isEmpty(where) ? " AND (" +
                                            where + ")" : ""),
                            whereArgs,
                            null, // no grouping
                            null, // no group filtering
                            orderBy);

                    result.setNotificationUri(getContext().getContentResolver(), Server.Announcements.CONTENT_URI);

                } catch (Exception ex){
                    logQueryCrashException(ANNOUNCEMENT_TABLE_NAME, where, whereArgs, orderBy);
                    throw ex;
                }

                break;

            // Maps default to sort_order ascending. For rows migrated before that column existed,
            // the version 41 upgrade step set sort_order to 0, so those rows tie.
            case MAPS:
                if (TextUtils.isEmpty(sortOrder)){
                    orderBy = "sort_order ASC";
                }else{
                    orderBy = sortOrder;
                }


                try {

                    result = mDb.query(MAP_TABLE_NAME,
                            projection,
                            where,
                            whereArgs,
                            null, // no grouping
                            null, // no group filtering
                            orderBy);

                    result.setNotificationUri(getContext().getContentResolver(), Server.Maps.CONTENT_URI);

                } catch (Exception ex){
                    logQueryCrashException(MAP_TABLE_NAME, where, whereArgs, orderBy);
                    throw ex;
                }
                break;
            case MAP_ID:
                if (TextUtils.isEmpty(sortOrder)){
                    orderBy = "sort_order ASC";
                }else{
                    orderBy = sortOrder;
                }


                try {

                    long id = ContentUris.parseId(uri);

                    result = mDb.query(MAP_TABLE_NAME,
                            projection,
                            "_id = " + id +
                                    (!TextUtils.isEmpty(where) ? " AND (" +
                                            where + ")" : ""),
                            whereArgs,
                            null, // no grouping
                            null, // no group filtering
                            orderBy);

                    result.setNotificationUri(getContext().getContentResolver(), Server.Maps.CONTENT_URI);

                } catch (Exception ex){
                    logQueryCrashException(MAP_TABLE_NAME, where, whereArgs, orderBy);
                    throw ex;
                }

                break;
            // Fairs default to start_date descending, so the most recent fair comes first.
            case FAIRS:
                if (TextUtils.isEmpty(sortOrder)){
                    orderBy = "start_date DESC";
                }else{
                    orderBy = sortOrder;
                }

                try {

                    result = mDb.query(FAIR_TABLE_NAME,
                            projection,
                            where,
                            whereArgs,
                            null, // no grouping
                            null, // no group filtering
                            orderBy);

                    result.setNotificationUri(getContext().getContentResolver(), Server.Fairs.CONTENT_URI);

                } catch (Exception ex){
                    logQueryCrashException(FAIR_TABLE_NAME, where, whereArgs, orderBy);
                    throw ex;
                }

                break;
            case FAIR_ID:
                if (TextUtils.isEmpty(sortOrder)){
                    orderBy = "start_date DESC";
                }else{
                    orderBy = sortOrder;
                }

                try {

                    long id = ContentUris.parseId(uri);

                    result = mDb.query(FAIR_TABLE_NAME,
                            projection,
                            "_id = " + id +
                                    (!TextUtils.isEmpty(where) ? " AND (" +
                                            where + ")" : ""),
                            whereArgs,
                            null, // no grouping
                            null, // no group filtering
                            orderBy);

                    result.setNotificationUri(getContext().getContentResolver(), Server.Fairs.CONTENT_URI);

                } catch (IllegalArgumentException iae){
                    // Unlike the other branches, only IllegalArgumentException is caught and
                    // reported here; other exceptions from this lookup propagate without a
                    // Crashlytics report.
                    logQueryCrashException(FAIR_TABLE_NAME, where, whereArgs, orderBy);
                    throw iae;
                }

                break;

            // Events default to start_date ascending, so the earliest event comes first. The
            // events table declares start_date as TEXT, so the ordering follows SQLite's
            // comparison of the stored values.
            case EVENTS:
                if (TextUtils.isEmpty(sortOrder)){
                    orderBy = "start_date ASC";
                }else{
                    orderBy = sortOrder;
                }

                try {

                    result = mDb.query(EVENT_TABLE_NAME,
                            projection,
                            where,
                            whereArgs,
                            null, // no grouping
                            null, // no group filtering
                            orderBy);

                    result.setNotificationUri(getContext().getContentResolver(), Server.Events.CONTENT_URI);

                } catch (Exception ex){
                    logQueryCrashException(EVENT_TABLE_NAME, where, whereArgs, orderBy);
                    throw ex;
                }

                break;
            case EVENT_ID:
                if (TextUtils.isEmpty(sortOrder)){
                    orderBy = "start_date ASC";
                }else{
                    orderBy = sortOrder;
                }

                try {

                    long id = ContentUris.parseId(uri);

                    result = mDb.query(EVENT_TABLE_NAME,
                            projection,
                            "_id = " + id +
                                    (!TextUtils.isEmpty(where) ? " AND (" +
                                            where + ")" : ""),
                            whereArgs,
                            null, // no grouping
                            null, // no group filtering
                            orderBy);

                    result.setNotificationUri(getContext().getContentResolver(), Server.Events.CONTENT_URI);

                } catch (Exception ex){
                    logQueryCrashException(EVENT_TABLE_NAME, where, whereArgs, orderBy);
                    throw ex;
                }

                break;

            // Fields are ordered by their server-provided sort_order unless the caller supplies
            // another order.
            case FIELDS:
                if (TextUtils.isEmpty(sortOrder)){
                    orderBy = "sort_order ASC";
                }else{
                    orderBy = sortOrder;
                }

                try {

                    result = mDb.query(FIELD_TABLE_NAME,
                            projection,
                            where,
                            whereArgs,
                            null, // no grouping
                            null, // no group filtering
                            orderBy);

                    result.setNotificationUri(getContext().getContentResolver(), Server.Fields.CONTENT_URI);

                } catch (Exception ex){
                    logQueryCrashException(FIELD_TABLE_NAME, where, whereArgs, orderBy);
                    throw ex;
                }

                break;
            case FIELD_ID:
                if (TextUtils.isEmpty(sortOrder)){
                    orderBy = "sort_order ASC";
                }else{
                    orderBy = sortOrder;
                }

                try {

                    long id = ContentUris.parseId(uri);

                    result = mDb.query(FIELD_TABLE_NAME,
                            projection,
                            "_id = " + id +
                                    (!TextUtils.isEmpty(where) ? " AND (" +
                                            where + ")" : ""),
                            whereArgs,
                            null, // no grouping
                            null, // no group filtering
                            orderBy);

                    result.setNotificationUri(getContext().getContentResolver(), Server.Fields.CONTENT_URI);

                } catch (Exception ex){
                    logQueryCrashException(FIELD_TABLE_NAME, where, whereArgs, orderBy);
                    throw ex;
                }

                break;

            // Tips also default to sort_order ascending.
            case TIPS:
                if (TextUtils.isEmpty(sortOrder)){
                    orderBy = "sort_order ASC";
                }else{
                    orderBy = sortOrder;
                }

                try {

                    result = mDb.query(TIP_TABLE_NAME,
                            projection,
                            where,
                            whereArgs,
                            null, // no grouping
                            null, // no group filtering
                            orderBy);

                    result.setNotificationUri(getContext().getContentResolver(), Server.Tips.CONTENT_URI);

                } catch (Exception ex){
                    logQueryCrashException(TIP_TABLE_NAME, where, whereArgs, orderBy);
                    throw ex;
                }

                break;
            case TIP_ID:
                if (TextUtils.isEmpty(sortOrder)){
                    orderBy = "sort_order ASC";
                }else{
                    orderBy = sortOrder;
                }

                try {

                    long id = ContentUris.parseId(uri);

                    result = mDb.query(TIP_TABLE_NAME,
                            projection,
                            "_id = " + id +
                                    (!TextUtils.isEmpty(where) ? " AND (" +
                                            where + ")" : ""),
                            whereArgs,
                            null, // no grouping
                            null, // no group filtering
                            orderBy);

                    result.setNotificationUri(getContext().getContentResolver(), Server.Tips.CONTENT_URI);

                } catch (Exception ex){
                    logQueryCrashException(TIP_TABLE_NAME, where, whereArgs, orderBy);
                    throw ex;
                }

                break;
            // Filters default to alphabetical order of their value text, using SQLite's default
            // case-sensitive comparison.
            case FILTERS:
                if (TextUtils.isEmpty(sortOrder)){
                    orderBy = "value ASC";
                }else{
                    orderBy = sortOrder;
                }

                try {

                    result = mDb.query(FILTER_TABLE_NAME,
                            projection,
                            where,
                            whereArgs,
                            null, // no grouping
                            null, // no group filtering
                            orderBy);

                    result.setNotificationUri(getContext().getContentResolver(), Server.Filters.CONTENT_URI);

                } catch (Exception ex){
                    logQueryCrashException(FILTER_TABLE_NAME, where, whereArgs, orderBy);
                    throw ex;
                }

                break;
            case FILTER_ID:
                if (TextUtils.isEmpty(sortOrder)){
                    orderBy = "value ASC";
                }else{
                    orderBy = sortOrder;
                }

                try {

                    long id = ContentUris.parseId(uri);

                    result = mDb.query(FILTER_TABLE_NAME,
                            projection,
                            "_id = " + id +
                                    (!TextUtils.isEmpty(where) ? " AND (" +
                                            where + ")" : ""),
                            whereArgs,
                            null, // no grouping
                            null, // no group filtering
                            orderBy);

                    result.setNotificationUri(getContext().getContentResolver(), Server.Filters.CONTENT_URI);

                } catch (Exception ex){
                    logQueryCrashException(FILTER_TABLE_NAME, where, whereArgs, orderBy);
                    throw ex;
                }

                break;

            // Color overrides default to ordering by element name.
            case COLOR_OVERRIDES:
                if (TextUtils.isEmpty(sortOrder)){
                    orderBy = "element ASC";
                }else{
                    orderBy = sortOrder;
                }

                try {

                    result = mDb.query(COLOR_OVERRIDE_TABLE_NAME,
                            projection,
                            where,
                            whereArgs,
                            null, // no grouping
                            null, // no group filtering
                            orderBy);

                    result.setNotificationUri(getContext().getContentResolver(), Server.Color_Overrides.CONTENT_URI);

                } catch (Exception ex){
                    logQueryCrashException(COLOR_OVERRIDE_TABLE_NAME, where, whereArgs, orderBy);
                    throw ex;
                }

                break;
            case COLOR_OVERRIDE_ID:
                if (TextUtils.isEmpty(sortOrder)){
                    orderBy = "element ASC";
                }else{
                    orderBy = sortOrder;
                }

                try {

                    long id = ContentUris.parseId(uri);

                    result = mDb.query(COLOR_OVERRIDE_TABLE_NAME,
                            projection,
                            "_id = " + id +
                                    (!TextUtils.isEmpty(where) ? " AND (" +
                                            where + ")" : ""),
                            whereArgs,
                            null, // no grouping
                            null, // no group filtering
                            orderBy);

                    result.setNotificationUri(getContext().getContentResolver(), Server.Color_Overrides.CONTENT_URI);

                } catch (Exception ex){
                    logQueryCrashException(COLOR_OVERRIDE_TABLE_NAME, where, whereArgs, orderBy);
                    throw ex;
                }

                break;

            // Title overrides share the element ordering used for color overrides.
            case TITLE_OVERRIDES:
                if (TextUtils.isEmpty(sortOrder)){
                    orderBy = "element ASC";
                }else{
                    orderBy = sortOrder;
                }

                try {

                    result = mDb.query(TITLE_OVERRIDE_TABLE_NAME,
                            projection,
                            where,
                            whereArgs,
                            null, // no grouping
                            null, // no group filtering
                            orderBy);

                    result.setNotificationUri(getContext().getContentResolver(), Server.Title_Overrides.CONTENT_URI);

                } catch (Exception ex){
                    logQueryCrashException(TITLE_OVERRIDE_TABLE_NAME, where, whereArgs, orderBy);
                    throw ex;
                }

                break;
            case TITLE_OVERRIDE_ID:
                if (TextUtils.isEmpty(sortOrder)){
                    orderBy = "element ASC";
                }else{
                    orderBy = sortOrder;
                }

                try {

                    long id = ContentUris.parseId(uri);

                    result = mDb.query(TITLE_OVERRIDE_TABLE_NAME,
                            projection,
                            "_id = " + id +
                                    (!TextUtils.isEmpty(where) ? " AND (" +
                                            where + ")" : ""),
                            whereArgs,
                            null, // no grouping
                            null, // no group filtering
                            orderBy);

                    result.setNotificationUri(getContext().getContentResolver(), Server.Title_Overrides.CONTENT_URI);

                } catch (Exception ex){
                    logQueryCrashException(TITLE_OVERRIDE_TABLE_NAME, where, whereArgs, orderBy);
                    throw ex;
                }

                break;

            // Mobile apps sort by name without COLLATE NOCASE, unlike companies. SQLite's default
            // binary comparison therefore places names starting with an uppercase letter before
            // names starting with a lowercase letter.
            case MOBILE_APPS:
                if (TextUtils.isEmpty(sortOrder)){
                    orderBy = "name ASC";
                }else{
                    orderBy = sortOrder;
                }

                try {

                    result = mDb.query(MOBILE_APP_TABLE_NAME,
                            projection,
                            where,
                            whereArgs,
                            null, // no grouping
                            null, // no group filtering
                            orderBy);

                    result.setNotificationUri(getContext().getContentResolver(), Server.Mobile_Apps.CONTENT_URI);

                } catch (Exception ex){
                    logQueryCrashException(MOBILE_APP_TABLE_NAME, where, whereArgs, orderBy);
                    throw ex;
                }

                break;
            case MOBILE_APP_ID:
                if (TextUtils.isEmpty(sortOrder)){
                    orderBy = "name ASC";
                }else{
                    orderBy = sortOrder;
                }

                try {

                    long id = ContentUris.parseId(uri);

                    result = mDb.query(MOBILE_APP_TABLE_NAME,
                            projection,
                            "_id = " + id +
                                    (!TextUtils.isEmpty(where) ? " AND (" +
                                            where + ")" : ""),
                            whereArgs,
                            null, // no grouping
                            null, // no group filtering
                            orderBy);

                    result.setNotificationUri(getContext().getContentResolver(), Server.Mobile_Apps.CONTENT_URI);

                } catch (Exception ex){
                    logQueryCrashException(MOBILE_APP_TABLE_NAME, where, whereArgs, orderBy);
                    throw ex;
                }

                break;


            // Unregistered URIs, including a non-numeric item id such as companies/abc, end here
            // before any database access.
            default:
                throw new IllegalArgumentException("unsupported uri: " + uri);
        }
        // The result is never null on return: every matching branch either assigns a cursor or
        // rethrows.
        return result;
    }

    /**
     * Builds an SQLException only as a carrier for the table, where clause, arguments and order,
     * and records it as a non-fatal report. It never throws, so the callers' rethrow is what ends
     * the query.
     */
    private void logQueryCrashException(String table, String where, String[] whereArgs, String orderBy){
        FirebaseCrashlytics logger = FirebaseCrashlytics.getInstance();
        // Arrays.toString prints a null whereArgs as the text null, so the report is built without
        // failing when there are no arguments.
        SQLException crashError = new SQLException("\nContent Provider Query Exception\n" +
                "Table Name: " + table + "\n" +
                "Where: " + where + "\n" +
                "WhereArgs: " + Arrays.toString(whereArgs) + "\n" +
                "Sort Order: " + orderBy);
        // recordException sends a report without crashing the app. The real exception is thrown by
        // the caller afterwards.
        logger.recordException(crashError);
    }

    /**
     * Returns a MIME type for each match code. Collection codes use the vnd.android.cursor.dir
     * prefix and item codes use vnd.android.cursor.item, both followed by the same table-specific
     * subtype.
     */
    @Override
    public String getType(Uri uri) {
        // This must list the same codes as the other switches. A code left out here makes getType
        // throw for a URI that query would accept.
        switch(sUriMatcher.match(uri)){
            case COMPANIES:
                return "vnd.android.cursor.dir/vnd.draravan.cfpapp.companies";

            case COMPANY_ID:
                return "vnd.android.cursor.item/vnd.draravan.cfpapp.companies";

            case ANNOUNCEMENTS:
                return "vnd.android.cursor.dir/vnd.draravan.cfpapp.announcements";

            case ANNOUNCEMENT_ID:
                return "vnd.android.cursor.item/vnd.draravan.cfpapp.announcements";

            case MAPS:
                return "vnd.android.cursor.dir/vnd.draravan.cfpapp.maps";

            case MAP_ID:
                return "vnd.android.cursor.item/vnd.draravan.cfpapp.maps";

            case FAIRS:
                return "vnd.android.cursor.dir/vnd.draravan.cfpapp.fairs";

            case FAIR_ID:
                return "vnd.android.cursor.item/vnd.draravan.cfpapp.fairs";
            case EVENTS:
                return "vnd.android.cursor.dir/vnd.draravan.cfpapp.events";

            case EVENT_ID:
                return "vnd.android.cursor.item/vnd.draravan.cfpapp.events";
            case FIELDS:
                return "vnd.android.cursor.dir/vnd.draravan.cfpapp.fields";

            case FIELD_ID:
                return "vnd.android.cursor.item/vnd.draravan.cfpapp.fields";

            case TIPS:
                return "vnd.android.cursor.dir/vnd.draravan.cfpapp.tips";

            case TIP_ID:
                return "vnd.android.cursor.item/vnd.draravan.cfpapp.tips";
            case FILTERS:
                return "vnd.android.cursor.dir/vnd.draravan.cfpapp.filters";

            case FILTER_ID:
                return "vnd.android.cursor.item/vnd.draravan.cfpapp.filters";

            case COLOR_OVERRIDES:
                return "vnd.android.cursor.dir/vnd.draravan.cfpapp.color_overrides";

            case COLOR_OVERRIDE_ID:
                return "vnd.android.cursor.item/vnd.draravan.cfpapp.color_overrides";

            case TITLE_OVERRIDES:
                return "vnd.android.cursor.dir/vnd.draravan.cfpapp.title_overrides";

            case TITLE_OVERRIDE_ID:
                return "vnd.android.cursor.item/vnd.draravan.cfpapp.title_overrides";

            case MOBILE_APPS:
                return "vnd.android.cursor.dir/vnd.draravan.cfpapp.mobile_apps";

            case MOBILE_APP_ID:
                return "vnd.android.cursor.item/vnd.draravan.cfpapp.mobile_apps";

            default:
                // Unknown URIs throw rather than return null, so a resolver asking for the type of
                // an unsupported URI gets an exception.
                throw new IllegalArgumentException("Unknown server type: " + uri);

        }
    }

    /**
     * Only the company collection URI accepts inserts. The caller's values are copied, missing
     * company columns get defaults, and the row is inserted. Observers of the new item URI are
     * notified, and that URI is returned. A failed insert throws SQLException rather than
     * returning null.
     */
    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        ContentValues values;
        // Item URIs such as companies/5 and every other table are rejected here, before any values
        // are touched.
        if (sUriMatcher.match(uri) != COMPANIES) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // A map to hold the new record's values.
        if (initialValues != null) {
            // Copying means the defaults added below never change the caller's ContentValues
            // object.
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }
        // Defaults must be filled before the insert, so a row created through the provider has
        // non-null values for the listed company columns.
        verifyCompanyValues(values);

        // Get the database and insert in the new row.
        SQLiteDatabase db = mOpenDbHelper.getWritableDatabase();
        // SQLiteDatabase.insert returns the new rowid, or -1 on failure. An AUTOINCREMENT _id
        // starts at 1, so a successful insert always gives a positive value.
        long rowId = db.insert(
                COMPANY_TABLE_NAME,
                COMPANY_TABLE_NAME,
                values);

        // On success the id is appended to the companies collection URI. For rowId 12 the returned
        // URI ends in /12, and observers registered on that item or on the collection are
        // notified.
        if(rowId > 0){
            Uri companyUri = ContentUris.withAppendedId(
                    Server.Companies.CONTENT_URI,
                    rowId);
            getContext().getContentResolver().notifyChange(companyUri, null);
            return companyUri;
        }

        // Reached only when insert returned -1.
        throw new SQLException("Failed to insert row into " + uri);
    }

    /**
     * Fills in each listed company column the caller left out, so a minimal insert still gets
     * defined values. It checks containsKey, so a key the caller put with a null value is kept as
     * null and not replaced.
     */
    private void verifyCompanyValues(ContentValues values){
        // Make sure that the fields are all set to something
        if (values.containsKey("name") == false) {
            // Uses the platform's untitled string from the system resources as the default company
            // name, since the app's own resources are not consulted here.
            Resources r = Resources.getSystem();
            values.put("name",
                    r.getString(android.R.string.untitled));
        }
        if (values.containsKey("description") == false) {
            values.put("description", "");
        }
        if (values.containsKey("booth_number") == false) {
            values.put("booth_number", "");
        }
        if (values.containsKey("website") == false) {
            values.put("website", "");
        }
        if (values.containsKey("industries") == false) {
            values.put("industries", "");
        }
        if (values.containsKey("majors") == false) {
            values.put("majors", "");
        }
        if (values.containsKey("jobs") == false) {
            values.put("jobs", "");
        }
        if (values.containsKey("x1") == false) {
            values.put("x1", "");
        }
        if (values.containsKey("y1") == false) {
            values.put("y1", "");
        }
        // Flags are stored as the text true or false, not as integers. A new company is active and
        // not a favorite unless the caller says otherwise, and readers must compare these columns
        // as strings.
        if (values.containsKey("is_active") == false) {
            values.put("is_active", "true");
        }
        if (values.containsKey("is_favorite") == false) {
            values.put("is_favorite", "false");
        }
        if (values.containsKey("local_logo_path") == false) {
            values.put("local_logo_path", "");
        }
        if (values.containsKey("logo_needs_update") == false) {
            values.put("logo_needs_update", "false");
        }
    }



    /**
     * Deletes from the table the URI names, using the static mDb, and returns the number of rows
     * removed. Item URIs combine the id with the selection in the same way query does. Only some
     * branches send change notifications.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        // Uses the static handle, unlike insert and update, which go through the helper.
        SQLiteDatabase db = mDb;
        int count;
        long rowId = 0;
        switch(sUriMatcher.match(uri)){
            // Collection deletes for companies, announcements, fairs, events, fields, tips,
            // filters, color overrides, title overrides and mobile apps send no notification, so
            // cursors on those tables are not told about the removed rows. The maps collection
            // delete does notify.
            case COMPANIES:

                count = db.delete(
                        COMPANY_TABLE_NAME,
                        selection,
                        selectionArgs);

                break;
            // For companies/9 with an empty selection, the clause is _id=9. The item URI is
            // notified even when count is 0.
            case COMPANY_ID:
                rowId = ContentUris.parseId(uri);
                count = db.delete(
                        COMPANY_TABLE_NAME,
                        "_id=" + rowId + (!TextUtils.isEmpty(selection) ? " AND (" +
                                selection + ")" : ""), selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case ANNOUNCEMENTS:

                count = db.delete(
                        ANNOUNCEMENT_TABLE_NAME,
                        selection,
                        selectionArgs);

                break;
            case ANNOUNCEMENT_ID:
                rowId = ContentUris.parseId(uri);
                count = db.delete(ANNOUNCEMENT_TABLE_NAME, "_id"
                        + "=" + rowId
                        + (!TextUtils.isEmpty(selection) ? " AND (" +
                        selection + ")" : ""), selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            // Notifies the maps collection URI, which also reaches cursors registered on it by
            // query.
            case MAPS:

                count = db.delete(
                        MAP_TABLE_NAME,
                        selection,
                        selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;

            case MAP_ID:
                rowId = ContentUris.parseId(uri);
                count = db.delete(MAP_TABLE_NAME,
                        "_id=" + rowId + (!TextUtils.isEmpty(selection) ? " AND (" +
                                selection + ")" : ""),
                        selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;

            case FAIRS:
                count = db.delete(FAIR_TABLE_NAME,
                        selection,
                        selectionArgs);
                break;

            case FAIR_ID:
                rowId = ContentUris.parseId(uri);
                count = db.delete(FAIR_TABLE_NAME, "_id"
                        + "=" + rowId
                        + (!TextUtils.isEmpty(selection) ? " AND (" +
                        selection + ")" : ""), selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case EVENTS:
                count = db.delete(EVENT_TABLE_NAME,
                        selection,
                        selectionArgs);
                break;

            case EVENT_ID:
                rowId = ContentUris.parseId(uri);
                count = db.delete(EVENT_TABLE_NAME, "_id"
                        + "=" + rowId
                        + (!TextUtils.isEmpty(selection) ? " AND (" +
                        selection + ")" : ""), selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case FIELDS:
                count = db.delete(FIELD_TABLE_NAME,
                        selection,
                        selectionArgs);
                break;

            case FIELD_ID:
                rowId = ContentUris.parseId(uri);
                count = db.delete(FIELD_TABLE_NAME, "_id"
                        + "=" + rowId
                        + (!TextUtils.isEmpty(selection) ? " AND (" +
                        selection + ")" : ""), selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case TIPS:
                count = db.delete(TIP_TABLE_NAME,
                        selection,
                        selectionArgs);
                break;

            case TIP_ID:
                rowId = ContentUris.parseId(uri);
                count = db.delete(TIP_TABLE_NAME, "_id"
                        + "=" + rowId
                        + (!TextUtils.isEmpty(selection) ? " AND (" +
                        selection + ")" : ""), selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case FILTERS:
                count = db.delete(FILTER_TABLE_NAME,
                        selection,
                        selectionArgs);
                break;

            case FILTER_ID:
                rowId = ContentUris.parseId(uri);
                count = db.delete(FILTER_TABLE_NAME, "_id"
                        + "=" + rowId
                        + (!TextUtils.isEmpty(selection) ? " AND (" +
                        selection + ")" : ""), selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;

            case COLOR_OVERRIDES:
                count = db.delete(COLOR_OVERRIDE_TABLE_NAME,
                        selection,
                        selectionArgs);
                break;

            case COLOR_OVERRIDE_ID:
                rowId = ContentUris.parseId(uri);
                count = db.delete(COLOR_OVERRIDE_TABLE_NAME, "_id"
                        + "=" + rowId
                        + (!TextUtils.isEmpty(selection) ? " AND (" +
                        selection + ")" : ""), selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;

            case TITLE_OVERRIDES:
                count = db.delete(TITLE_OVERRIDE_TABLE_NAME,
                        selection,
                        selectionArgs);
                break;

            case TITLE_OVERRIDE_ID:
                rowId = ContentUris.parseId(uri);
                count = db.delete(TITLE_OVERRIDE_TABLE_NAME, "_id"
                        + "=" + rowId
                        + (!TextUtils.isEmpty(selection) ? " AND (" +
                        selection + ")" : ""), selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;

            case MOBILE_APPS:
                count = db.delete(MOBILE_APP_TABLE_NAME,
                        selection,
                        selectionArgs);
                break;

            case MOBILE_APP_ID:
                rowId = ContentUris.parseId(uri);
                count = db.delete(MOBILE_APP_TABLE_NAME, "_id"
                        + "=" + rowId
                        + (!TextUtils.isEmpty(selection) ? " AND (" +
                        selection + ")" : ""), selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;

            default:
                // Unknown URIs throw before any database access, so no rows are touched.
                throw new IllegalArgumentException("unknown element: " + uri);
        }

        // An item URI whose row does not exist returns 0; no exception is raised.
        return count;
    }

    /**
     * Updates the table the URI names and returns the number of changed rows. Item URIs take the
     * id from the second path segment. Every matched branch ends with a notifyChange on the
     * request URI, so the announcements and maps collection branches and the MAP_ID branch notify
     * twice.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        // Collection branches for events, fields, tips, filters, color overrides, title overrides
        // and mobile apps call mDb directly instead of this local db.
        SQLiteDatabase db = mOpenDbHelper.getWritableDatabase();
        int count = 0;
        switch (sUriMatcher.match(uri)) {
            case COMPANIES:
                count = db.update(
                        COMPANY_TABLE_NAME,
                        values,
                        selection,
                        selectionArgs);
                break;
            case COMPANY_ID:
                // getPathSegments of companies/12 is the list of companies and 12, so index 1 is
                // the id text. The matcher's /# pattern limits it to digits before it is inserted
                // into the clause.
                String idStr = uri.getPathSegments().get(1);
                count = db.update(
                        COMPANY_TABLE_NAME,
                        values,
                        "_id=" + idStr +
                                (!TextUtils.isEmpty(selection) ? " AND (" +
                                        selection + ")" : ""),
                        selectionArgs);
                break;

            // This branch notifies once here and again at the end of the method.
            case ANNOUNCEMENTS:
                count = db.update(ANNOUNCEMENT_TABLE_NAME,
                        values,
                        selection,
                        selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case ANNOUNCEMENT_ID:
                String a_idStr = uri.getPathSegments().get(1);
                count = db.update(ANNOUNCEMENT_TABLE_NAME,
                        values,
                        "_id=" + a_idStr +
                                (!TextUtils.isEmpty(selection) ? " AND (" +
                                        selection + ")" : ""),
                        selectionArgs);
                break;
            case MAPS:
                count = db.update(MAP_TABLE_NAME,
                        values,
                        selection,
                        selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case MAP_ID:
                String m_idStr = uri.getPathSegments().get(1);
                count = db.update(MAP_TABLE_NAME,
                        values,
                        "_id=" + m_idStr +
                                (!TextUtils.isEmpty(selection) ? " AND (" +
                                        selection + ")" : ""),
                        selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;

            case FAIRS:
                count = db.update(FAIR_TABLE_NAME,
                        values,
                        selection,
                        selectionArgs);
                break;
            case FAIR_ID:
                String f_idStr = uri.getPathSegments().get(1);
                count = db.update(FAIR_TABLE_NAME,
                        values,
                        "_id=" + f_idStr +
                                (!TextUtils.isEmpty(selection) ? " AND (" +
                                        selection + ")" : ""),
                        selectionArgs);
                break;

            // Uses the static mDb directly, while the item branch just below uses the local db.
            case EVENTS:
                count = mDb.update(EVENT_TABLE_NAME,
                        values,
                        selection,
                        selectionArgs);
                break;
            case EVENT_ID:
                String e_idStr = uri.getPathSegments().get(1);
                count = db.update(EVENT_TABLE_NAME,
                        values,
                        "_id=" + e_idStr +
                                (!TextUtils.isEmpty(selection) ? " AND (" +
                                        selection + ")" : ""),
                        selectionArgs);
                break;
            case FIELDS:
                count = mDb.update(FIELD_TABLE_NAME,
                        values,
                        selection,
                        selectionArgs);
                break;
            case FIELD_ID:
                String l_idStr = uri.getPathSegments().get(1);
                count = db.update(FIELD_TABLE_NAME,
                        values,
                        "_id=" + l_idStr +
                                (!TextUtils.isEmpty(selection) ? " AND (" +
                                        selection + ")" : ""),
                        selectionArgs);
                break;
            case TIPS:
                count = mDb.update(TIP_TABLE_NAME,
                        values,
                        selection,
                        selectionArgs);
                break;
            case TIP_ID:
                String t_idStr = uri.getPathSegments().get(1);
                count = db.update(TIP_TABLE_NAME,
                        values,
                        "_id=" + t_idStr +
                                (!TextUtils.isEmpty(selection) ? " AND (" +
                                        selection + ")" : ""),
                        selectionArgs);
                break;
            case FILTERS:
                count = mDb.update(FILTER_TABLE_NAME,
                        values,
                        selection,
                        selectionArgs);
                break;
            case FILTER_ID:
                String filter_idStr = uri.getPathSegments().get(1);
                count = db.update(FILTER_TABLE_NAME,
                        values,
                        "_id=" + filter_idStr +
                                (!TextUtils.isEmpty(selection) ? " AND (" +
                                        selection + ")" : ""),
                        selectionArgs);
                break;

            case COLOR_OVERRIDES:
                count = mDb.update(COLOR_OVERRIDE_TABLE_NAME,
                        values,
                        selection,
                        selectionArgs);
                break;
            case COLOR_OVERRIDE_ID:
                String color_idStr = uri.getPathSegments().get(1);
                count = db.update(COLOR_OVERRIDE_TABLE_NAME,
                        values,
                        "_id=" + color_idStr +
                                (!TextUtils.isEmpty(selection) ? " AND (" +
                                        selection + ")" : ""),
                        selectionArgs);
                break;
            case TITLE_OVERRIDES:
                count = mDb.update(TITLE_OVERRIDE_TABLE_NAME,
                        values,
                        selection,
                        selectionArgs);
                break;
            case TITLE_OVERRIDE_ID:
                String title_id_str = uri.getPathSegments().get(1);
                count = db.update(TITLE_OVERRIDE_TABLE_NAME,
                        values,
                        "_id=" + title_id_str +
                                (!TextUtils.isEmpty(selection) ? " AND (" +
                                        selection + ")" : ""),
                        selectionArgs);
                break;
            case MOBILE_APPS:
                count = mDb.update(MOBILE_APP_TABLE_NAME,
                        values,
                        selection,
                        selectionArgs);
                break;
            case MOBILE_APP_ID:
                String mob_app_id_str = uri.getPathSegments().get(1);
                count = db.update(MOBILE_APP_TABLE_NAME,
                        values,
                        "_id=" + mob_app_id_str +
                                (!TextUtils.isEmpty(selection) ? " AND (" +
                                        selection + ")" : ""),
                        selectionArgs);
                break;
            default:
                // Unknown URIs throw before the final notification, so nothing is signalled for
                // them.
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Runs for every matched URI, even when count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Creates the tables that hold the server data and upgrades them between database versions.
     */
    private static class ServerDbHelper extends SQLiteOpenHelper {

        /**
         * Separate tag for database lifecycle logs; it shadows the provider's TAG inside this
         * class.
         */
        private static final String TAG = "ServerDbHelper-";
        /**
         * Kept so onUpgrade can read and edit SharedPreferences and check location permission;
         * SQLiteOpenHelper's callbacks receive only the database.
         */
        private final Context myContext;


        /**
         * Fixes the schema version to DATABASE_VERSION. The helper calls onCreate when the file
         * has no version yet and onUpgrade when the stored version is lower.
         */
        private ServerDbHelper(Context context, String db_name, SQLiteDatabase.CursorFactory factory){
            super(context, db_name, factory, DATABASE_VERSION);

            myContext = context;
        }


        /**
         * Called upon new install of the app. Creates all of the tables.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // A fresh database gets the current schema directly from the create methods, so none
            // of the onUpgrade steps run. Each create method must therefore already include every
            // column the upgrade steps add.
            Log.d(TAG + "onCreate", "OnCreate called (new install)");
            createCompaniesTable(db);
            createAnnouncementsTable(db);
            createMapsTable(db);
            createFairsTable(db);
            createEventsTable(db);
            createFieldsTable(db);
            createFiltersTable(db);
            createTipsTable(db);
            createColorOverridesTable(db);
            createTitleOverridesTable(db);
            createMobileAppsTable(db);
        }

        /**
         * The company schema at the current version. Flags are TEXT holding true or false, while
         * fair_id, app_id and map_app_id are INTEGER. The columns added by later upgrade steps,
         * such as notes, skip_the_line, field_6 to field_10 and the video columns, must also
         * appear here, or fresh installs and upgraded installs would have different schemas.
         */
        private void createCompaniesTable(SQLiteDatabase db){
            String companyTableString = "CREATE TABLE " + COMPANY_TABLE_NAME +
                    " (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "name TEXT, " +
                    "description TEXT, " +
                    "booth_number TEXT, " +
                    "website TEXT, " +
                    "logo_path TEXT, " +
                    "industries TEXT, " +
                    "majors TEXT, " +
                    "jobs TEXT, " +
                    "x1 TEXT, " +
                    "y1 TEXT, " +
                    "is_active TEXT, " +
                    "is_favorite TEXT, " +
                    "local_logo_path TEXT, " +
                    "logo_needs_update TEXT, " +
                    "degree_levels TEXT, " +
                    "position_types TEXT, " +
                    "work_authorizations TEXT, " +
                    "field_1 TEXT, " +
                    "field_2 TEXT, " +
                    "field_3 TEXT, " +
                    "field_4 TEXT, " +
                    "field_5 TEXT, " +
                    "field_6 TEXT, " +
                    "field_7 TEXT, " +
                    "field_8 TEXT, " +
                    "field_9 TEXT, " +
                    "field_10 TEXT, " +
                    "is_sponsor TEXT, " +
                    "fair_id INTEGER, " +
                    "app_id INTEGER, " +
                    "is_visited TEXT, " +
                    "notes TEXT, " +
                    "day_attending TEXT, " +
                    "map_app_id INTEGER, " +
                    "banner_ad_needs_update TEXT, " +
                    "banner_ad_background_color TEXT, " +
                    "banner_ad_image_url TEXT, " +
                    "show_banner_ad TEXT, " +
                    "show_video TEXT, " +
                    "video_url TEXT, " +
                    "video_title TEXT, " +
                    "video_thumb_url TEXT, " +
                    "skip_the_line TEXT " +

                    ");";

            // Two indexes follow, on fair_id and app_id, so lookups filtered by a fair or an app
            // do not scan the whole table. Their names follow the pattern table name plus
            // _fairid_idx and table name plus _appid_idx.
            db.execSQL(companyTableString);
            db.execSQL("CREATE INDEX "
                    + COMPANY_TABLE_NAME + "_fairid_idx "
                    + "ON "
                    + COMPANY_TABLE_NAME + "(fair_id);");

            db.execSQL("CREATE INDEX "
                    + COMPANY_TABLE_NAME + "_appid_idx "
                    + "ON "
                    + COMPANY_TABLE_NAME + "(app_id);");

        }

        /**
         * Events keep start_date and end_date as TEXT, unlike the INTEGER dates in fairs. That
         * affects how query's start_date ordering compares the values.
         */
        private void createEventsTable(SQLiteDatabase db){
            String companyTableString = "CREATE TABLE " + EVENT_TABLE_NAME +
                    " (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "app_id INTEGER, " +
                    "name TEXT, " +
                    "start_date TEXT, " +
                    "end_date TEXT, " +
                    "formatted_time TEXT, " +
                    "location TEXT, " +
                    "details TEXT, " +
                    "is_active TEXT, " +
                    "fair_id INTEGER, " +
                    "employer_visible TEXT, " +
                    "student_visible TEXT " +

                    ");";

            db.execSQL(companyTableString);
            db.execSQL("CREATE INDEX "
                    + EVENT_TABLE_NAME + "_fairid_idx "
                    + "ON "
                    + EVENT_TABLE_NAME + "(fair_id);");

            db.execSQL("CREATE INDEX "
                    + EVENT_TABLE_NAME + "_appid_idx "
                    + "ON "
                    + EVENT_TABLE_NAME + "(app_id);");
        }


        /**
         * Field definitions, each with a sort order and an is_filterable flag; the filters table
         * refers to fields by field_name.
         */
        private void createFieldsTable(SQLiteDatabase db){
            String companyTableString = "CREATE TABLE " + FIELD_TABLE_NAME +
                    " (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "app_id  INTEGER, " +
                    "sort_order  INTEGER, " +
                    "field_name  TEXT, " +
                    "display_name  TEXT, " +
                    "is_active  TEXT, " +
                    "is_filterable  TEXT, " +
                    "filters_segment_title  TEXT, " +
                    "fair_id  INTEGER " +

                    ");";

            db.execSQL(companyTableString);
            db.execSQL("CREATE INDEX "
                    + FIELD_TABLE_NAME + "_fairid_idx "
                    + "ON "
                    + FIELD_TABLE_NAME + "(fair_id);");

            db.execSQL("CREATE INDEX "
                    + FIELD_TABLE_NAME + "_appid_idx "
                    + "ON "
                    + FIELD_TABLE_NAME + "(app_id);");
        }

        /**
         * Filter values for each field; parent is a TEXT column of the filter row and is_selected
         * is stored as text.
         */
        private void createFiltersTable(SQLiteDatabase db){
            String companyTableString = "CREATE TABLE " + FILTER_TABLE_NAME +
                    " (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "app_id  INTEGER, " +
                    "field_name  TEXT, " +
                    "value  TEXT, " +
                    "parent  TEXT, " +
                    "is_active  TEXT, " +
                    "is_selected  TEXT, " +
                    "fair_id  INTEGER " +

                    ");";

            db.execSQL(companyTableString);
            db.execSQL("CREATE INDEX "
                    + FILTER_TABLE_NAME + "_fairid_idx "
                    + "ON "
                    + FILTER_TABLE_NAME + "(fair_id);");

            db.execSQL("CREATE INDEX "
                    + FILTER_TABLE_NAME + "_appid_idx "
                    + "ON "
                    + FILTER_TABLE_NAME + "(app_id);");
        }

        /**
         * visible_date is INTEGER and is query's default sort key for announcements;
         * visible_date_string holds a display string beside it.
         */
        private void createAnnouncementsTable(SQLiteDatabase db){
            String announcementsTableString = "CREATE TABLE " + ANNOUNCEMENT_TABLE_NAME +
                    " (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "message TEXT, " +
                    "is_active TEXT, " +
                    "visible_date INTEGER, " +
                    "visible_date_string TEXT, " +
                    "app_id INTEGER, " +
                    "has_been_viewed TEXT, " +
                    "fair_id INTEGER, " +
                    "employer_visible TEXT, " +
                    "student_visible TEXT " +

                    ");";

            db.execSQL(announcementsTableString);
            db.execSQL("CREATE INDEX "
                    + ANNOUNCEMENT_TABLE_NAME + "_fairid_idx "
                    + "ON "
                    + ANNOUNCEMENT_TABLE_NAME + "(fair_id);");

            db.execSQL("CREATE INDEX "
                    + ANNOUNCEMENT_TABLE_NAME + "_appid_idx "
                    + "ON "
                    + ANNOUNCEMENT_TABLE_NAME + "(app_id);");
        }

        /**
         * Map rows with bound_x1 to bound_y2 as INTEGER columns and the sort_order column used by
         * query's default order.
         */
        private void createMapsTable(SQLiteDatabase db){
            String mapsTableString = "CREATE TABLE " + MAP_TABLE_NAME +
                    " (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "name TEXT, " +
                    "map_path TEXT, " +
                    "app_id INTEGER, " +
                    "is_active TEXT, " +
                    "server_logo_path TEXT, " +
                    "logo_needs_update TEXT, " +
                    "updated_at INTEGER, " +
                    "fair_id INTEGER, " +
                    "bound_x1 INTEGER, " +
                    "bound_y1 INTEGER, " +
                    "bound_x2 INTEGER, " +
                    "bound_y2 INTEGER, " +
                    "sort_order INTEGER " +
                    ");";

            db.execSQL(mapsTableString);
            db.execSQL("CREATE INDEX "
                    + MAP_TABLE_NAME + "_fairid_idx "
                    + "ON "
                    + MAP_TABLE_NAME + "(fair_id);");

            db.execSQL("CREATE INDEX "
                    + MAP_TABLE_NAME + "_appid_idx "
                    + "ON "
                    + MAP_TABLE_NAME + "(app_id);");
        }

        /**
         * Tips with their own sort_order, indexed on fair_id and app_id like the other per-fair
         * tables.
         */
        private void createTipsTable(SQLiteDatabase db){
            String tipsTableString = "CREATE TABLE " + TIP_TABLE_NAME +
                    " (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "app_id INTEGER, " +
                    "sort_order INTEGER, " +
                    "title TEXT, " +
                    "content_url TEXT, " +
                    "is_active TEXT, " +
                    "fair_id INTEGER, " +
                    "employer_visible TEXT, " +
                    "student_visible TEXT " +

                    ");";

            db.execSQL(tipsTableString);
            db.execSQL("CREATE INDEX "
                    + TIP_TABLE_NAME + "_fairid_idx "
                    + "ON "
                    + TIP_TABLE_NAME + "(fair_id);");

            db.execSQL("CREATE INDEX "
                    + TIP_TABLE_NAME + "_appid_idx "
                    + "ON "
                    + TIP_TABLE_NAME + "(app_id);");
        }



        /**
         * The fairs table has only an app_id index, no fair_id index. It has both a local _id and
         * a separate server_id column, and query's default order sorts on its INTEGER start_date.
         */
        private void createFairsTable(SQLiteDatabase db){
            String fairsTableString = "CREATE TABLE " + FAIR_TABLE_NAME +
                    " (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "server_id INTEGER, " +
                    "app_id INTEGER, " +
                    "name TEXT, " +
                    "is_active TEXT, " +
                    "start_date INTEGER, " +
                    "end_date INTEGER, " +
                    "formatted_time TEXT, " +
                    "fair_id INTEGER, " +
                    "is_multi_day TEXT, " +
                    "num_days INTEGER, " +
                    "  is_stale TEXT, " +
                    "stale_message TEXT, " +
                    "splash_screen_override  TEXT, " +
                    "splash_screen_path  TEXT, " +
                    "splash_screen_needs_update  TEXT, " +
                    "local_splash_screen_background_path  TEXT, " +
                    "local_splash_screen_text_path  TEXT, " +
                    "local_sponsor_splash_screen_background_path  TEXT, " +
                    "local_sponsor_splash_screen_text_path  TEXT, " +
                    "local_splash_screens_downloaded  TEXT, " +
                    "mobile_app_id INTEGER, " +
                    "employer_locked TEXT, " +
                    "employer_lockcode TEXT, " +
                    "twitter_enabled TEXT, " +
                    "twitter_generic_search_string TEXT, " +
                    "show_logos_in_list TEXT, " +
                    "show_logos_on_splash_screen TEXT, " +
                    "location TEXT, " +
                    "org_name TEXT," +
                    "description TEXT," +
                    "address TEXT," +
                    "contact TEXT," +
                    "survey_link TEXT," +
                    "show_banner_ads_in_list TEXT, " +
                    "logo_url_needs_update TEXT, " +
                    "logo_url TEXT, " +
                    "supported_features TEXT " +

                    ");";

            // The create statement must run before the index statement, because the index refers
            // to the table.
            db.execSQL(fairsTableString);
            db.execSQL("CREATE INDEX "
                    + FAIR_TABLE_NAME + "_appid_idx "
                    + "ON "
                    + FAIR_TABLE_NAME + "(app_id);");
        }

        /**
         * Color overrides are indexed only on app_id. They keep a mobile_app_id column, which the
         * version 47 upgrade step copies into app_id and then sets to 0.
         */
        private void createColorOverridesTable(SQLiteDatabase db){
            String colorOverridesTableString = "CREATE TABLE " + COLOR_OVERRIDE_TABLE_NAME +
                    " (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "app_id  INTEGER, " +
                    "mobile_app_id  INTEGER, " +
                    "element  TEXT, " +
                    "color  TEXT, " +
                    "android  TEXT, " +
                    "ios  TEXT, " +
                    "is_active  TEXT  " +
                    ");";

            String indexString = "CREATE INDEX "
                    + COLOR_OVERRIDE_TABLE_NAME + "_appid_idx "
                    + "ON "
                    + COLOR_OVERRIDE_TABLE_NAME + "(app_id);";

            db.execSQL(colorOverridesTableString);
            db.execSQL(indexString);
        }

        /**
         * The table and both index strings are built first and executed afterwards in dependency
         * order: table, then fair_id index, then app_id index.
         */
        private void createTitleOverridesTable(SQLiteDatabase db){
            String titleOverridesTableString = "CREATE TABLE " + TITLE_OVERRIDE_TABLE_NAME +
                    " (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "app_id  INTEGER, " +
                    "element  TEXT, " +
                    "value  TEXT, " +
                    "android  TEXT, " +
                    "ios  TEXT, " +
                    "is_active  TEXT, " +
                    "fair_id  INTEGER, " +
                    "employer_visible TEXT, " +
                    "student_visible TEXT " +
                    ");";

            String indexString = "CREATE INDEX "
                    + TITLE_OVERRIDE_TABLE_NAME + "_fairid_idx "
                    + "ON "
                    + TITLE_OVERRIDE_TABLE_NAME + "(fair_id);";

            String titleIndexString = "CREATE INDEX "
                    + TITLE_OVERRIDE_TABLE_NAME + "_appid_idx "
                    + "ON "
                    + TITLE_OVERRIDE_TABLE_NAME + "(app_id);";

            db.execSQL(titleOverridesTableString);
            db.execSQL(indexString);
            db.execSQL(titleIndexString);
        }

        /**
         * distance defaults to -1 and in_radius to 0 in the column definitions, so rows inserted
         * without these values still get them. The version 48 upgrade step adds the same defaults
         * to older tables.
         */
        private void createMobileAppsTable(SQLiteDatabase db){
            String mobileAppsTableString = "CREATE TABLE " + MOBILE_APP_TABLE_NAME +
                    " (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "app_id  INTEGER, " +
                    "name  TEXT, " +
                    "short_name  TEXT, " +
                    "is_active  TEXT, " +
                    "has_active_fairs  TEXT, " +
                    "mobile_app_rev  INTEGER, " +
                    "fair_list_screen_title  TEXT, " +
                    "logo_url_needs_update TEXT, " +
                    "logo_url TEXT, " +
                    "show_logos_in_fair_list TEXT, " +
                    "container_app_list TEXT, " +
                    "primary_color TEXT, " +
                    "secondary_color TEXT, " +
                    "tertiary_color TEXT, " +
                    "use_dark_theme TEXT, " +
                    "splash_screen_path TEXT, " +
                    "use_branded_splash_screen TEXT," +
                    "location_list TEXT," +
                    "distance REAL DEFAULT -1," +
                    "in_radius INTEGER DEFAULT 0," +
                    "num_upcoming_fairs INTEGER," +
                    "splash_screen_needs_update TEXT, " +
                    "local_splash_screen_background_path TEXT," +
                    "keywords TEXT " +
                    ");";

            String indexString = "CREATE INDEX "
                    + MOBILE_APP_TABLE_NAME + "_appid_idx "
                    + "ON "
                    + MOBILE_APP_TABLE_NAME + "(app_id);";

            db.execSQL(mobileAppsTableString);
            db.execSQL(indexString);
        }


        /**
         * Brings an older database up to DATABASE_VERSION. Both preference editors are collected
         * during the migration and committed once at the end, after the rev counters for the
         * current selection are reset to 0. Because init opens the database before calling
         * getData, the first refresh already sees those resets.
         */
        @Override
        public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
            Log.d(TAG, "onUpgrade Called");

            // Uses the stored context, because this callback receives only the database.
            Context context = myContext;
            String PREF_NAME = DraraVan.getSP();
            SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            // Read once, before any migration step. Every timestamp key built from it refers to
            // the fair selected before the upgrade.
            String fairSubPath = settings.getString("selectedFairPath", "");

            // Changes go into editors and are committed only at the end of onUpgrade, so later
            // reads from settings in this method still see the old values.
            SharedPreferences.Editor mainPrefs = settings.edit();
            SharedPreferences.Editor databasePrefs = context.getSharedPreferences(MY_DB, Context.MODE_PRIVATE).edit();

            // Purging applies only to CF_PLUS builds. Other builds with a version of 47 or lower
            // go through the switch below and run every step from their version upward.
            if(oldVersion <= DATABASE_PURGE_VERSION && BuildConfig.CF_PLUS)
            {
                // Old databases are dropped and rebuilt at the current version
                purgeDatabase(d, fairSubPath, databasePrefs, mainPrefs);
                Log.d(TAG, "DB was reset to most recent version");
            }
            else
            {
                // The cases deliberately fall through: execution starts at the stored version's
                // case and runs every later step up to case 54, which breaks. For example, a
                // stored version of 50 runs the steps for 50, 51, 52, 53 and 54. Versions with no
                // case, such as anything below 20, only log an error and leave the schema
                // unchanged.
                switch(oldVersion){
                    // Rebuilds the tips table with the current tips schema and resets the tip
                    // timestamp for the selected fair, so the next refresh loads all tips again.
                    case 20:
                        //upgrading to database version 21
                        d.execSQL("DROP TABLE IF EXISTS " + TIP_TABLE_NAME + ";");
                        createTipsTable(d);
                        databasePrefs.putString("dateOfLastTipUpdate" + fairSubPath, "01.01.2012 01:00:00:000 AM EST");
                    // Versions 21 to 24 have no step of their own and fall through to this step,
                    // which rebuilds the filters table and resets its timestamp key for the
                    // selected fair.
                    case 21:
                    case 22:
                    case 23:
                    case 24:
                    case 25:
                        //upgrading to database version 26
                        d.execSQL("DROP TABLE IF EXISTS " + FILTER_TABLE_NAME + ";");
                        createFiltersTable(d);
                        databasePrefs.putString("dateOfLastFilterUpdate" + fairSubPath, "01.01.2012 01:00:00:000 AM EST");
                    case 26:
                    case 27:
                        //upgrading to database version 28
                        d.execSQL("ALTER TABLE " + FAIR_TABLE_NAME + " ADD COLUMN is_stale TEXT;");
                        d.execSQL("ALTER TABLE " + FAIR_TABLE_NAME + " ADD COLUMN stale_message TEXT;");
                        databasePrefs.putString("dateOfLastFairUpdate", "01.01.2012 01:00:00:000 AM EST");
                    case 28:
                    case 29:
                        //upgrading to database version 30
                        d.execSQL("ALTER TABLE " + COMPANY_TABLE_NAME + " ADD COLUMN notes TEXT;");
                    // The filters table is rebuilt a second time at this version, with its
                    // timestamp reset again, so databases starting anywhere from 21 to 30 run both
                    // rebuilds.
                    case 30:
                        //upgrading to database version 31
                        d.execSQL("DROP TABLE IF EXISTS " + FILTER_TABLE_NAME + ";");
                        createFiltersTable(d);
                        databasePrefs.putString("dateOfLastFilterUpdate" + fairSubPath, "01.01.2012 01:00:00:000 AM EST");
                    // Rebuilds the fields table and resets the field timestamp for the selected
                    // fair.
                    case 31:
                        //upgrading to database version 32
                        d.execSQL("DROP TABLE IF EXISTS " + FIELD_TABLE_NAME + ";");
                        createFieldsTable(d);
                        databasePrefs.putString("dateOfLastFieldUpdate" + fairSubPath, "01.01.2012 01:00:00:000 AM EST");
                    case 32:
                        //upgrading to database version 33
                        d.execSQL("DROP TABLE IF EXISTS " + "days" + ";");
                        d.execSQL("DROP TABLE IF EXISTS " + "work_authorizations" + ";");
                        d.execSQL("DROP TABLE IF EXISTS " + "majors" + ";");
                        d.execSQL("DROP TABLE IF EXISTS " + "position_types" + ";");
                    case 33:
                        //upgrading to database version 34
                        createColorOverridesTable(d);
                        databasePrefs.putString("dateOfLastColor_OverrideUpdate", "01.01.2012 01:00:00:000 AM EST");
                    // Adds the fair splash screen columns without defaults, then resets the fair
                    // timestamp so the next refresh supplies their values.
                    case 34:
                        //upgrading to database version 35
                        Log.d(TAG, "Doing upgrades from 34 -> 35");
                        //FAIR TABLE
                        d.execSQL("ALTER TABLE " + FAIR_TABLE_NAME + " ADD COLUMN splash_screen_override TEXT;");
                        d.execSQL("ALTER TABLE " + FAIR_TABLE_NAME + " ADD COLUMN splash_screen_path TEXT;");
                        d.execSQL("ALTER TABLE " + FAIR_TABLE_NAME + " ADD COLUMN splash_screen_needs_update TEXT;");
                        d.execSQL("ALTER TABLE " + FAIR_TABLE_NAME + " ADD COLUMN local_splash_screen_background_path TEXT;");
                        d.execSQL("ALTER TABLE " + FAIR_TABLE_NAME + " ADD COLUMN local_splash_screen_text_path TEXT;");
                        d.execSQL("ALTER TABLE " + FAIR_TABLE_NAME + " ADD COLUMN local_sponsor_splash_screen_background_path TEXT;");
                        d.execSQL("ALTER TABLE " + FAIR_TABLE_NAME + " ADD COLUMN local_sponsor_splash_screen_text_path TEXT;");
                        d.execSQL("ALTER TABLE " + FAIR_TABLE_NAME + " ADD COLUMN local_splash_screens_downloaded TEXT;");
                        databasePrefs.putString("dateOfLastFairUpdate", "01.01.2012 01:00:00:000 AM EST");
                    // Creates the title overrides table, with both indexes, from the current
                    // create method. The key reset here is dateOfLastColor_OverrideUpdate.
                    case 35:
                        //upgrading to database version 36
                        createTitleOverridesTable(d);
                        databasePrefs.putString("dateOfLastColor_OverrideUpdate", "01.01.2012 01:00:00:000 AM EST");
                    // Replaces the mobile_apps table with one built by the current create method,
                    // which includes its app_id index, so any existing mobile app rows are
                    // dropped.
                    case 36:
                        //upgrading to database version 37
                        d.execSQL("DROP TABLE IF EXISTS " + MOBILE_APP_TABLE_NAME + ";");
                        createMobileAppsTable(d);
                        Log.d(TAG, "MOBILE_APPS TABLE CREATED");
                    case 37:
                        //upgrading to database version 38
                        Log.d(TAG, "Doing upgrades from 37 -> 38");
                        // these tables just add employer and student visible columns
                        d.execSQL("ALTER TABLE " + ANNOUNCEMENT_TABLE_NAME + " ADD COLUMN employer_visible TEXT;");
                        // Adds employer_visible and student_visible, in pairs, to announcements,
                        // events, tips and title overrides. Existing rows keep NULL in both.
                        d.execSQL("ALTER TABLE " + ANNOUNCEMENT_TABLE_NAME + " ADD COLUMN student_visible TEXT;");

                        d.execSQL("ALTER TABLE " + EVENT_TABLE_NAME + " ADD COLUMN employer_visible TEXT;");
                        d.execSQL("ALTER TABLE " + EVENT_TABLE_NAME + " ADD COLUMN student_visible TEXT;");

                        d.execSQL("ALTER TABLE " + TIP_TABLE_NAME + " ADD COLUMN employer_visible TEXT;");
                        d.execSQL("ALTER TABLE " + TIP_TABLE_NAME + " ADD COLUMN student_visible TEXT;");

                        d.execSQL("ALTER TABLE " + TITLE_OVERRIDE_TABLE_NAME + " ADD COLUMN employer_visible TEXT;");
                        d.execSQL("ALTER TABLE " + TITLE_OVERRIDE_TABLE_NAME + " ADD COLUMN student_visible TEXT;");

                    case 38:
                        // upgrading to database version 39
                        Log.d(TAG, "Doing upgrades from 38 -> 39");
                        // Adds mobile_app_id and the employer lock columns to fairs, with no
                        // values written for existing rows.
                        d.execSQL("ALTER TABLE " + FAIR_TABLE_NAME + " ADD COLUMN mobile_app_id INTEGER;");
                        d.execSQL("ALTER TABLE " + FAIR_TABLE_NAME + " ADD COLUMN employer_locked TEXT;");
                        d.execSQL("ALTER TABLE " + FAIR_TABLE_NAME + " ADD COLUMN employer_lockcode TEXT;");
                    case 39:
                        // upgrading to database version 40
                        Log.d(TAG, "Doing upgrades from 39 -> 40");
                        // Adds the twitter columns to fairs; existing rows stay NULL.
                        d.execSQL("ALTER TABLE " + FAIR_TABLE_NAME + " ADD COLUMN twitter_enabled TEXT;");
                        d.execSQL("ALTER TABLE " + FAIR_TABLE_NAME + " ADD COLUMN twitter_generic_search_string TEXT;");
                    case 40:
                        // upgrading to database version 41
                        Log.d(TAG, "Doing upgrades from 40 -> 41");
                        // Adds map_app_id to companies and then sets it to 0 on every row, because
                        // a passing null where clause updates all rows.
                        d.execSQL("ALTER TABLE " + COMPANY_TABLE_NAME + " ADD COLUMN map_app_id INTEGER;");

                        ContentValues defaultMapAppValue = new ContentValues();
                        defaultMapAppValue.put("map_app_id", 0);
                        // Runs immediately after the ALTER, so the column exists when the update
                        // is applied.
                        d.update(COMPANY_TABLE_NAME, defaultMapAppValue, null, null);

                        d.execSQL("ALTER TABLE " + MAP_TABLE_NAME + " ADD COLUMN sort_order INTEGER;");
                        ContentValues mapSortValue = new ContentValues();
                        mapSortValue.put("sort_order", 0);
                        // All existing maps get sort_order 0, so their relative order under
                        // query's default sort is left to SQLite.
                        d.update(MAP_TABLE_NAME, mapSortValue, null, null);
                    case 41:
                        Log.d(TAG, "Doing upgrades from 41 -> 42");
                        // Adds two fair logo flags and then fills every existing fair with fixed
                        // starting values: false for the list and true for the splash screen.
                        d.execSQL("ALTER TABLE " + FAIR_TABLE_NAME + " ADD COLUMN show_logos_in_list TEXT;");
                        d.execSQL("ALTER TABLE " + FAIR_TABLE_NAME + " ADD COLUMN show_logos_on_splash_screen TEXT;");

                        ContentValues cv = new ContentValues();
                        cv.put("show_logos_in_list", "false");
                        cv.put("show_logos_on_splash_screen", "true");
                        // The update has no where clause, so it applies to every fair row.
                        d.update(FAIR_TABLE_NAME, cv, null, null);
                    case 42:
                        Log.d(TAG, "Doing upgrades from 42 -> 43");
                        // Adds location and org_name to fairs and sets both to an empty string on
                        // all existing rows, so readers get text rather than NULL.
                        d.execSQL("ALTER TABLE " + FAIR_TABLE_NAME + " ADD COLUMN location TEXT;");
                        d.execSQL("ALTER TABLE " + FAIR_TABLE_NAME + " ADD COLUMN org_name TEXT;");

                        ContentValues locationOrgNameValues = new ContentValues();
                        locationOrgNameValues.put("location", "");
                        locationOrgNameValues.put("org_name", "");
                        d.update(FAIR_TABLE_NAME, locationOrgNameValues, null, null);


                    case 43:
                        Log.d(TAG, "Doing upgrades from 43 -> 44");
                        // Adds is_active to color overrides and marks every existing override
                        // active with the text true.
                        d.execSQL("ALTER TABLE " + COLOR_OVERRIDE_TABLE_NAME + " ADD COLUMN is_active TEXT;");
                        ContentValues activeCV = new ContentValues();
                        activeCV.put("is_active", "true");
                        d.update(COLOR_OVERRIDE_TABLE_NAME, activeCV, null, null);

                    case 44:
                        Log.d(TAG, "Doing upgrades from 44 -> 45");
                        // Adds four fair text columns and initialises them to empty strings on
                        // every row.
                        d.execSQL("ALTER TABLE " + FAIR_TABLE_NAME + " ADD COLUMN description TEXT;");
                        d.execSQL("ALTER TABLE " + FAIR_TABLE_NAME + " ADD COLUMN address TEXT;");
                        d.execSQL("ALTER TABLE " + FAIR_TABLE_NAME + " ADD COLUMN contact TEXT;");
                        d.execSQL("ALTER TABLE " + FAIR_TABLE_NAME + " ADD COLUMN survey_link TEXT;");

                        ContentValues newCV = new ContentValues();
                        newCV.put("description", "");
                        newCV.put("address", "");
                        newCV.put("contact", "");
                        newCV.put("survey_link", "");
                        d.update(FAIR_TABLE_NAME, newCV, null, null);
                    case 45:
                        Log.d(TAG, "Doing upgrades from 45 -> 46");
                        // Adds the banner ad columns to fairs and companies. Existing fairs get
                        // show_banner_ads_in_list true, and existing companies get banner ads
                        // turned off with empty values.
                        d.execSQL("ALTER TABLE " + FAIR_TABLE_NAME + " ADD COLUMN show_banner_ads_in_list TEXT;");
                        d.execSQL("ALTER TABLE " + COMPANY_TABLE_NAME + " ADD COLUMN banner_ad_needs_update TEXT;");
                        d.execSQL("ALTER TABLE " + COMPANY_TABLE_NAME + " ADD COLUMN banner_ad_background_color TEXT;");
                        d.execSQL("ALTER TABLE " + COMPANY_TABLE_NAME + " ADD COLUMN banner_ad_image_url TEXT;");
                        d.execSQL("ALTER TABLE " + COMPANY_TABLE_NAME + " ADD COLUMN show_banner_ad TEXT;");

                        ContentValues bannerAdCV = new ContentValues();
                        bannerAdCV.put("show_banner_ads_in_list", "true");
                        d.update(FAIR_TABLE_NAME, bannerAdCV, null, null);

                        ContentValues companyCV = new ContentValues();
                        companyCV.put("banner_ad_needs_update", "false");
                        companyCV.put("banner_ad_background_color", "");
                        companyCV.put("banner_ad_image_url", "");
                        companyCV.put("show_banner_ad", "false");
                        d.update(COMPANY_TABLE_NAME, companyCV, null, null);

                    case 46:
                        Log.d(TAG, "Doing upgrades from 46 -> 47");
                        // Adds logo columns to mobile_apps and fairs, then writes defaults to both
                        // tables.
                        d.execSQL("ALTER TABLE " + MOBILE_APP_TABLE_NAME + " ADD COLUMN logo_url_needs_update TEXT;");
                        d.execSQL("ALTER TABLE " + MOBILE_APP_TABLE_NAME + " ADD COLUMN logo_url TEXT;");
                        d.execSQL("ALTER TABLE " + MOBILE_APP_TABLE_NAME + " ADD COLUMN show_logos_in_fair_list TEXT;");

                        d.execSQL("ALTER TABLE " + FAIR_TABLE_NAME + " ADD COLUMN logo_url_needs_update TEXT;");
                        d.execSQL("ALTER TABLE " + FAIR_TABLE_NAME + " ADD COLUMN logo_url TEXT;");

                        ContentValues newDb47CV = new ContentValues();
                        newDb47CV.put("logo_url_needs_update", "false");
                        newDb47CV.put("logo_url", "");
                        newDb47CV.put("show_logos_in_fair_list", "false");
                        d.update(MOBILE_APP_TABLE_NAME, newDb47CV, null, null);

                        // clear empties the object before reuse, because fairs has no
                        // show_logos_in_fair_list column and leaving that key in would fail the
                        // fair update.
                        newDb47CV.clear();
                        newDb47CV.put("logo_url_needs_update", "false");
                        newDb47CV.put("logo_url", "");
                        d.update(FAIR_TABLE_NAME, newDb47CV, null, null);

                    case 47:
                        Log.d(TAG, "Doing upgrades from 47 -> 48");
                        // Adds the theming and splash columns to mobile_apps, then fills every
                        // existing row with fixed defaults: two preset hex colors, empty strings
                        // and false flags.
                        d.execSQL("ALTER TABLE " + MOBILE_APP_TABLE_NAME + " ADD COLUMN container_app_list TEXT;");
                        d.execSQL("ALTER TABLE " + MOBILE_APP_TABLE_NAME + " ADD COLUMN primary_color TEXT;");
                        d.execSQL("ALTER TABLE " + MOBILE_APP_TABLE_NAME + " ADD COLUMN secondary_color TEXT;");
                        d.execSQL("ALTER TABLE " + MOBILE_APP_TABLE_NAME + " ADD COLUMN tertiary_color TEXT;");
                        d.execSQL("ALTER TABLE " + MOBILE_APP_TABLE_NAME + " ADD COLUMN use_dark_theme TEXT;");
                        d.execSQL("ALTER TABLE " + MOBILE_APP_TABLE_NAME + " ADD COLUMN splash_screen_path TEXT;");
                        d.execSQL("ALTER TABLE " + MOBILE_APP_TABLE_NAME + " ADD COLUMN use_branded_splash_screen TEXT;");
                        d.execSQL("ALTER TABLE " + MOBILE_APP_TABLE_NAME + " ADD COLUMN splash_screen_needs_update TEXT;");
                        d.execSQL("ALTER TABLE " + MOBILE_APP_TABLE_NAME + " ADD COLUMN local_splash_screen_background_path TEXT;");

                        ContentValues newDb48AppMobileCV = new ContentValues();
                        newDb48AppMobileCV.put("container_app_list", "");
                        newDb48AppMobileCV.put("primary_color", "#005E94");
                        newDb48AppMobileCV.put("secondary_color", "#444659");
                        newDb48AppMobileCV.put("tertiary_color", "");
                        newDb48AppMobileCV.put("use_dark_theme", "false");
                        newDb48AppMobileCV.put("splash_screen_path", "");
                        newDb48AppMobileCV.put("use_branded_splash_screen", "false");
                        newDb48AppMobileCV.put("splash_screen_needs_update", "false");
                        newDb48AppMobileCV.put("local_splash_screen_background_path", "");
                        d.update(MOBILE_APP_TABLE_NAME, newDb48AppMobileCV, null, null);

                        d.execSQL("ALTER TABLE " + COLOR_OVERRIDE_TABLE_NAME + " ADD COLUMN app_id INTEGER;");
                        // Moves the owning app id from mobile_app_id into the new app_id column
                        // for every color override row, then sets mobile_app_id to 0 so that only
                        // app_id carries the value.
                        d.execSQL("UPDATE " + COLOR_OVERRIDE_TABLE_NAME + " SET app_id = mobile_app_id;");

                        ContentValues colorUpdateMobileCV = new ContentValues();
                        colorUpdateMobileCV.put("mobile_app_id", 0);
                        // This step must follow the copy above, or the copied value would already
                        // be 0.
                        d.update(COLOR_OVERRIDE_TABLE_NAME, colorUpdateMobileCV, null, null);

                        //Add app_id indexes to all tables
                        d.execSQL("CREATE INDEX "
                                + COMPANY_TABLE_NAME + "_appid_idx "
                                + "ON "
                                + COMPANY_TABLE_NAME + "(app_id);");

                        // Creates the app_id index on each of the eleven tables, using the same
                        // names the create methods use. CREATE INDEX has no IF NOT EXISTS clause
                        // here, so each statement fails if an index with that name already exists.
                        d.execSQL("CREATE INDEX "
                                + EVENT_TABLE_NAME + "_appid_idx "
                                + "ON "
                                + EVENT_TABLE_NAME + "(app_id);");

                        d.execSQL("CREATE INDEX "
                                + FIELD_TABLE_NAME + "_appid_idx "
                                + "ON "
                                + FIELD_TABLE_NAME + "(app_id);");

                        d.execSQL("CREATE INDEX "
                                + FILTER_TABLE_NAME + "_appid_idx "
                                + "ON "
                                + FILTER_TABLE_NAME + "(app_id);");

                        d.execSQL("CREATE INDEX "
                                + ANNOUNCEMENT_TABLE_NAME + "_appid_idx "
                                + "ON "
                                + ANNOUNCEMENT_TABLE_NAME + "(app_id);");

                        d.execSQL("CREATE INDEX "
                                + MAP_TABLE_NAME + "_appid_idx "
                                + "ON "
                                + MAP_TABLE_NAME + "(app_id);");

                        d.execSQL("CREATE INDEX "
                                + TIP_TABLE_NAME + "_appid_idx "
                                + "ON "
                                + TIP_TABLE_NAME + "(app_id);");

                        d.execSQL("CREATE INDEX "
                                + FAIR_TABLE_NAME + "_appid_idx "
                                + "ON "
                                + FAIR_TABLE_NAME + "(app_id);");

                        d.execSQL("CREATE INDEX "
                                + COLOR_OVERRIDE_TABLE_NAME + "_appid_idx "
                                + "ON "
                                + COLOR_OVERRIDE_TABLE_NAME + "(app_id);");

                        d.execSQL("CREATE INDEX "
                                + TITLE_OVERRIDE_TABLE_NAME + "_appid_idx "
                                + "ON "
                                + TITLE_OVERRIDE_TABLE_NAME + "(app_id);");

                        d.execSQL("CREATE INDEX "
                                + MOBILE_APP_TABLE_NAME + "_appid_idx "
                                + "ON "
                                + MOBILE_APP_TABLE_NAME + "(app_id);");

                    case 48:
                        // Adds the location columns to mobile_apps.
                        d.execSQL("ALTER TABLE " + MOBILE_APP_TABLE_NAME + " ADD COLUMN location_list TEXT;");
                        // distance and in_radius get their defaults in the ALTER itself, so
                        // existing rows read -1 and 0 without any separate update.
                        d.execSQL("ALTER TABLE " + MOBILE_APP_TABLE_NAME + " ADD COLUMN distance REAL DEFAULT -1;");
                        d.execSQL("ALTER TABLE " + MOBILE_APP_TABLE_NAME + " ADD COLUMN in_radius INTEGER DEFAULT 0;");
                        d.execSQL("ALTER TABLE " + MOBILE_APP_TABLE_NAME + " ADD COLUMN num_upcoming_fairs INTEGER DEFAULT 0;");
                        d.execSQL("ALTER TABLE " + MOBILE_APP_TABLE_NAME + " ADD COLUMN keywords TEXT;");
                        // Only the two text columns need an explicit update, because they were
                        // added without a default.
                        ContentValues cv2 = new ContentValues();
                        cv2.put("location_list", "");
                        cv2.put("keywords", "");
                        d.update(MOBILE_APP_TABLE_NAME, cv2, null, null);

                    case 49:
                        //Migrate the old location permission flags to the new location state
                        boolean locationPermissionDenied = settings.getBoolean("SP_LOCATION_PERMISSION_DENIED", false);
                        // A preferences-only step that moves the two old boolean flags into one
                        // LOCATION_STATE_KEY integer. It reads from settings, which still holds
                        // the old values because nothing has been committed yet.
                        boolean locationRequestCardCollapsed = settings.getBoolean("SP_LOCATION_REQUEST_CARD_IS_COLLAPSED", false);

                        // Both conditions must hold: the old denied flag and a currently denied
                        // fine-location permission. If the user later granted permission, this
                        // state is not set, and the collapsed-card check runs instead.
                        if(locationPermissionDenied && PermissionChecker.checkSelfPermission(myContext, android.Manifest.permission.ACCESS_FINE_LOCATION) == PermissionChecker.PERMISSION_DENIED)
                        {
                            // state is user previously denied permission
                            mainPrefs.putInt("LOCATION_STATE_KEY", 3);

                        }else if(locationRequestCardCollapsed)
                        {
                            // state is location request card collapsed
                            mainPrefs.putInt("LOCATION_STATE_KEY", 2);

                        }

                        //cleanup old location data
                        mainPrefs.remove("SP_LOCATION_PERMISSION_DENIED");
                        // The old keys are removed whether or not a state was written. When
                        // neither condition matched, LOCATION_STATE_KEY is left unset.
                        mainPrefs.remove("SP_LOCATION_REQUEST_CARD_IS_COLLAPSED");
                        mainPrefs.remove("SP_LOCATION_REQUEST_CARD_IS_ERROR");

                    case 50:
                        // Adds supported_features to fairs, defaulting to an empty string on every
                        // row.
                        d.execSQL("ALTER TABLE " + FAIR_TABLE_NAME + " ADD COLUMN supported_features TEXT;");
                        ContentValues cv3 = new ContentValues();
                        cv3.put("supported_features", "");
                        d.update(FAIR_TABLE_NAME, cv3, null, null);
                    case 51:
                        // Adds skip_the_line to companies, defaulting to an empty string on every
                        // row.
                        d.execSQL("ALTER TABLE " + COMPANY_TABLE_NAME + " ADD COLUMN skip_the_line TEXT;");
                        ContentValues cv4 = new ContentValues();
                        cv4.put("skip_the_line", "");
                        d.update(COMPANY_TABLE_NAME, cv4, null, null);
                    case 52:
                        // Adds visible_date and fills it from each row's updated_at, then does the
                        // same for the display string from updated_at_string. Both copies read
                        // existing announcement columns, so they must run after the matching ALTER
                        // statement.
                        d.execSQL("ALTER TABLE " + ANNOUNCEMENT_TABLE_NAME + " ADD COLUMN visible_date INTEGER;");
                        // A SQL UPDATE copies the value within each row; a ContentValues update
                        // could not refer to another column.
                        d.execSQL("UPDATE " + ANNOUNCEMENT_TABLE_NAME + " SET visible_date = updated_at;");
                        d.execSQL("ALTER TABLE " + ANNOUNCEMENT_TABLE_NAME + " ADD COLUMN visible_date_string TEXT;");
                        d.execSQL("UPDATE " + ANNOUNCEMENT_TABLE_NAME + " SET visible_date_string = updated_at_string;");
                    case 53:
                        Log.d(TAG, "Doing db upgrades from 53 -> 54");
                        // Adds company columns field_6 to field_10 and sets all five to an empty
                        // string on every row.
                        d.execSQL("ALTER TABLE " + COMPANY_TABLE_NAME + " ADD COLUMN field_6 TEXT;");
                        d.execSQL("ALTER TABLE " + COMPANY_TABLE_NAME + " ADD COLUMN field_7 TEXT;");
                        d.execSQL("ALTER TABLE " + COMPANY_TABLE_NAME + " ADD COLUMN field_8 TEXT;");
                        d.execSQL("ALTER TABLE " + COMPANY_TABLE_NAME + " ADD COLUMN field_9 TEXT;");
                        d.execSQL("ALTER TABLE " + COMPANY_TABLE_NAME + " ADD COLUMN field_10 TEXT;");

                        ContentValues contentValues = new ContentValues();

                        contentValues.put("field_6", "");
                        contentValues.put("field_7", "");
                        contentValues.put("field_8", "");
                        contentValues.put("field_9", "");
                        contentValues.put("field_10", "");
                        d.update(COMPANY_TABLE_NAME, contentValues, null, null);
                    case 54:
                        Log.d(TAG, "Doing db upgrades from 54 -> 55");

                        // Adds the four video columns to companies. Existing rows get show_video
                        // false and empty strings for the others.
                        d.execSQL("ALTER TABLE " + COMPANY_TABLE_NAME + " ADD COLUMN show_video TEXT;");
                        d.execSQL("ALTER TABLE " + COMPANY_TABLE_NAME + " ADD COLUMN video_url TEXT;");
                        d.execSQL("ALTER TABLE " + COMPANY_TABLE_NAME + " ADD COLUMN video_title TEXT;");
                        d.execSQL("ALTER TABLE " + COMPANY_TABLE_NAME + " ADD COLUMN video_thumb_url TEXT;");

                        ContentValues onUpgrade54contentValues = new ContentValues();

                        onUpgrade54contentValues.put("show_video", "false");
                        onUpgrade54contentValues.put("video_url", "");
                        onUpgrade54contentValues.put("video_title", "");
                        onUpgrade54contentValues.put("video_thumb_url", "");

                        d.update(COMPANY_TABLE_NAME, onUpgrade54contentValues, null, null);
                        // The last step breaks here. A new version's case must be placed before
                        // this break and the break moved down, so that older versions fall through
                        // into it.
                        break;
                    default:
                        // Reached for stored versions that have no case. Nothing is migrated, but
                        // the preference resets below still run.
                        Log.e(TAG, "Unsupported db version in OnUpgrade");
                        break;
                }
            }

            //revise any settings that may not have been handled by the purge
            String selectedAppShortName = settings.getString("selectedAppShortName", "");
            // These values are read from settings, which does not yet reflect the editor's
            // removals. After a purge, the keys below are therefore still built from the pre-purge
            // short name and fair path.
            String selectedFairPath = settings.getString("selectedFairPath", "");
            // Resetting the rev counter to 0 for the current app and fair makes the next refresh
            // treat their data as outdated. For a short name of esu_ex, the key is
            // selectedAppRevesu_ex.
            mainPrefs.putInt("selectedAppRev" + selectedAppShortName, 0);
            mainPrefs.putInt("selectedFairRev" + selectedFairPath, 0);
            // Both editors are committed synchronously, so the purge removals, timestamp resets
            // and rev resets are on disk before onUpgrade returns and before init's getData reads
            // preferences.
            mainPrefs.commit();
            databasePrefs.commit();

        }


        /**
         * Drops all eleven provider tables and three old tables, rebuilds the eleven at the
         * current schema, and queues timestamp resets and selection removals into the two editors
         * without committing them. onUpgrade's final block commits them.
         */
        private int purgeDatabase(SQLiteDatabase db, String fairSubPath, SharedPreferences.Editor databasePrefs, SharedPreferences.Editor mainPrefs) {
            //Delete the database
            Log.d(TAG, "Purge initialized, dropping tables");
            // DROP TABLE IF EXISTS keeps the purge from failing on databases where a table was
            // never created at their version.
            db.execSQL("DROP TABLE IF EXISTS " + COMPANY_TABLE_NAME + ";");
            db.execSQL("DROP TABLE IF EXISTS " + ANNOUNCEMENT_TABLE_NAME + ";");
            db.execSQL("DROP TABLE IF EXISTS " + MAP_TABLE_NAME + ";");
            db.execSQL("DROP TABLE IF EXISTS " + FAIR_TABLE_NAME + ";");
            db.execSQL("DROP TABLE IF EXISTS " + EVENT_TABLE_NAME + ";");
            db.execSQL("DROP TABLE IF EXISTS " + FIELD_TABLE_NAME + ";");
            db.execSQL("DROP TABLE IF EXISTS " + TIP_TABLE_NAME + ";");
            db.execSQL("DROP TABLE IF EXISTS " + FILTER_TABLE_NAME + ";");
            db.execSQL("DROP TABLE IF EXISTS " + COLOR_OVERRIDE_TABLE_NAME + ";");
            db.execSQL("DROP TABLE IF EXISTS " + TITLE_OVERRIDE_TABLE_NAME + ";");
            db.execSQL("DROP TABLE IF EXISTS " + MOBILE_APP_TABLE_NAME + ";");

            //Remove the old unused/deprecated tables from the old dbs
            db.execSQL("DROP TABLE IF EXISTS " + "majors" + ";");
            // Removes three tables that the current schema no longer creates.
            db.execSQL("DROP TABLE IF EXISTS " + "position_types" + ";");
            db.execSQL("DROP TABLE IF EXISTS " + "work_authorizations" + ";");

            //Rebuild all tables
            Log.d(TAG, "Recreating tables");
            // Recreates every table, with its indexes, through the same create methods onCreate
            // uses, so a purged database matches a fresh install.
            createCompaniesTable(db);
            createAnnouncementsTable(db);
            createMapsTable(db);
            createFairsTable(db);
            createEventsTable(db);
            createFieldsTable(db);
            createTipsTable(db);
            createFiltersTable(db);
            createColorOverridesTable(db);
            createTitleOverridesTable(db);
            createMobileAppsTable(db);


            //Reset the last update dates of the stored data
            databasePrefs.putString("dateOfLastAnnouncementUpdate" + fairSubPath, "01.01.2012 01:00:00:000 AM EST");
            // Resets per-fair timestamps using the selected fair path, while the fair, color
            // override and title override keys have no suffix. For example, with a path of abc the
            // map key becomes dateOfLastMapUpdateabc.
            databasePrefs.putString("dateOfLastMapUpdate" + fairSubPath, "01.01.2012 01:00:00:000 AM EST");
            databasePrefs.putString("dateOfLastFairUpdate", "01.01.2012 01:00:00:000 AM EST");
            databasePrefs.putString("dateOfLastEventUpdate" + fairSubPath, "01.01.2012 01:00:00:000 AM EST");
            databasePrefs.putString("dateOfLastFieldUpdate" + fairSubPath, "01.01.2012 01:00:00:000 AM EST");
            databasePrefs.putString("dateOfLastCompanyUpdate" + fairSubPath, "01.01.2012 01:00:00:000 AM EST");
            databasePrefs.putString("dateOfLastFilterUpdate" + fairSubPath, "01.01.2012 01:00:00:000 AM EST");
            databasePrefs.putString("dateOfLastColor_OverrideUpdate", "01.01.2012 01:00:00:000 AM EST");
            databasePrefs.putString("dateOfLastTitle_OverrideUpdate", "01.01.2012 01:00:00:000 AM EST");

            //Clear the saved fair and app selection; location data is kept
            mainPrefs.remove("fairSelected");
            // Removes the stored fair and app selection and the related view state, so the app
            // starts without a selection. Location keys are not touched.
            mainPrefs.remove("selectedFairID");
            mainPrefs.remove("selectedFairPath");
            mainPrefs.remove("selectedFairName");
            mainPrefs.remove("selectedFairIsMultiDay");
            mainPrefs.remove("selectedFairNumDays");
            mainPrefs.remove("selectedFairIsStale");
            mainPrefs.remove("selectedFairStaleMessage");
            mainPrefs.remove("selectedFairAppId");
            mainPrefs.remove("selectedFairMobileAppId");
            mainPrefs.remove("selectedNavBarTabName");
            mainPrefs.remove("selectedCompanyTab");
            mainPrefs.remove("companyFiltersSavedFilterFieldName");
            mainPrefs.remove("selectedFairRev");
            mainPrefs.remove("SP_MAP_SELECTED_DAY");
            mainPrefs.remove("SP_MAP_SELECTED_MAP");
            mainPrefs.remove("SP_MAP_FAVORITE_STATUS");
            mainPrefs.remove("appSelected");
            mainPrefs.remove("selectedAppShortName");
            mainPrefs.remove("selectedAppFullName");
            mainPrefs.remove("selectedAppID");
            mainPrefs.remove("selectedAppRev");

            // Returns DATABASE_VERSION to the caller; onUpgrade does not use the result.
            return DATABASE_VERSION;
        }
    }
}
