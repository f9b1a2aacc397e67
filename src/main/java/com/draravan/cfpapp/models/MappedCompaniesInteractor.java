/*
 * Loads companies to be placed on the fair map from the companies content provider.
 * getActiveMappedCompanies runs a background query filtered by fair, active map and, optionally,
 * day, then hands a non-empty result to the QueryCallback on the main thread. setQueryCallback
 * must be called first, because the callback is captured when the task is created.
 * getFullCompanyDetails runs a synchronous single-row query by id on the calling thread. Both hold
 * the context weakly and do nothing once it has been collected.
 */
package com.draravan.cfpapp.models;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.draravan.cfpapp.provider.CFPCursorModel;
import com.draravan.cfpapp.provider.Server;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MappedCompaniesInteractor {
    private WeakReference<Context> mContextWeakReference;
    private QueryCallback mQueryCallback;
    private RetrieveActiveMappedCompaniesTask mRetrieveActiveMappedCompaniesTask;
    /**
     * Boolean as text; the task parses it with Boolean.valueOf, so anything other than "true", in
     * any letter case, counts as false.
     */
    private String mIsMultiMap;
    private String mDay;
    private boolean mIsMultiDay;
    private String mMapId;
    private String mFairId;

    /**
     *
     * @param isMultiMap
     * @param day
     * @param isMultiDay
     * @param mapId
     * @param fairId
     */
    public MappedCompaniesInteractor(
            final Context context,
            final String isMultiMap,
            final String day,
            final boolean isMultiDay,
            final String mapId,
            final String fairId) {
        mContextWeakReference = new WeakReference<>(context);
        mIsMultiMap = isMultiMap;
        mDay = day;
        mIsMultiDay = isMultiDay;
        mMapId = mapId;
        mFairId = fairId;
    }

    /**
     * Retrieves the mapped companies available
     */
    public void getActiveMappedCompanies() {
        Context context = mContextWeakReference.get();
        if (mContextWeakReference.get() != null) {
            // Each call creates a new task and replaces this reference, so cancelRetrievalTask
            // reaches only the most recent one.
            mRetrieveActiveMappedCompaniesTask = new RetrieveActiveMappedCompaniesTask(
                    context,
                    mQueryCallback
            );
            // Runs on the shared thread pool rather than AsyncTask's serial default. The argument
            // order must match the indices read in doInBackground: fair id, map id, multi-day
            // flag, day, multi-map flag.
            mRetrieveActiveMappedCompaniesTask.executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR,
                    mFairId,
                    mMapId,
                    String.valueOf(mIsMultiDay),
                    mDay,
                    mIsMultiMap
            );
        }
    }

    /**
     * Retrieves the company data for a single company selected by the user
     *
     * @param companyCfpId
     * @return CFPCursorModel
     */
    public CFPCursorModel getFullCompanyDetails(final long companyCfpId) {
        Context context = mContextWeakReference.get();
        if (context != null){
            final String[] COMPANY_DETAILS_COLUMNS = {
                    "_id",
                    "is_active",
                    "name",
                    "description",
                    "booth_number",
                    "website",
                    "industries",
                    "majors",
                    "jobs",
                    "is_favorite",
                    "is_visited",
                    "logo_path",
                    "x1",
                    "y1",
                    "degree_levels",
                    "work_authorizations",
                    "position_types",
                    "day_attending",
                    "map_app_id",
                    "notes",
                    "field_1",
                    "field_2",
                    "field_3",
                    "field_4",
                    "field_5",
                    "field_6",
                    "field_7",
                    "field_8",
                    "field_9",
                    "field_10",
                    "banner_ad_background_color",
                    "banner_ad_image_url",
                    "show_banner_ad",
                    "is_sponsor",
                    "show_video",
                    "video_url",
                    "video_title",
                    "video_thumb_url",
                    "skip_the_line",
                    "app_id"
            };
            // The id is appended to the URI, so no selection is passed and at most the row with
            // that id is expected.
            Cursor companyCursor = context.getContentResolver().query(
                    ContentUris.withAppendedId(Server.Companies.CONTENT_URI, companyCfpId),
                    COMPANY_DETAILS_COLUMNS,
                    null,
                    null,
                    null);

            if (companyCursor != null) {
                CFPCursorModel data = null;
                // An empty cursor gives null, the same result as a collected context or a null
                // cursor, so callers must handle null.
                if (companyCursor.moveToFirst()) {
                    data = new CFPCursorModel(companyCursor);
                }
                companyCursor.close();
                return data;
            }
        }
        return null;
    }

    /**
     * Cancels the async retrieval task if it is not finished.
     */
    public void cancelRetrievalTask() {
        // cancel(true) may interrupt the background thread, and a cancelled AsyncTask does not run
        // onPostExecute, so the callback is skipped.
        if (mRetrieveActiveMappedCompaniesTask != null
                && !mRetrieveActiveMappedCompaniesTask.isCancelled()) {
            mRetrieveActiveMappedCompaniesTask.cancel(true);
        }
    }

    /**
     *  Async query retrieval of mapped companies
     */
    private static class RetrieveActiveMappedCompaniesTask extends AsyncTask<String, Void, ArrayList<CFPCursorModel>> {
        /**
         * The task keeps its own weak reference; as a static nested class it holds no reference to
         * the interactor.
         */
        private WeakReference<Context> mContextWeakReference;
        /**
         * Captured at construction, so later setQueryCallback calls do not reach a running task;
         * it must be non-null when results arrive.
         */
        private QueryCallback mQueryCallback;
        private static final String TAG = "RetrieveCompaniesTask";

        public RetrieveActiveMappedCompaniesTask(
                final Context context,
                final QueryCallback queryCallback) {
            this.mContextWeakReference = new WeakReference<>(context);
            this.mQueryCallback = queryCallback;
        }

        @Override
        protected ArrayList<CFPCursorModel> doInBackground(final String... queryParameters) {
            final ArrayList<CFPCursorModel> companyDetails = new ArrayList<>();

            final String fairId = queryParameters[0];
            final String activeMapId = queryParameters[1];
            // Boolean.valueOf treats only "true", ignoring case, as true; null or other text means
            // false.
            final boolean isMultiDay = Boolean.valueOf(queryParameters[2]);
            final String activeDay = queryParameters[3];
            final boolean isMultiMap = Boolean.valueOf(queryParameters[4]);

            // Check to see which companies should be displayed on the map for the active fair
            final String[] COMPANY_COLUMNS_TO_QUERY = {
                    "_id",
                    "is_favorite",
                    "is_visited",
                    "is_sponsor",
                    "x1",
                    "y1"
            };
            // Whereclause for each field starts with base query
            final String WHERECLAUSE_BASE =
                    "is_active = ? AND x1 IS NOT NULL AND x1 != ? AND y1 IS NOT NULL AND y1 != ? AND fair_id = ?";
            // The base clause has four placeholders, filled next in the same order.
            String whereClause = WHERECLAUSE_BASE;
            final ArrayList<String> selectionArgs = new ArrayList<>();

            // Active companies with booth coordinates in the given fair
            selectionArgs.add("true");
            // Coordinates are compared against the literal text null as well as SQL NULL, so rows
            // storing that word are excluded.
            selectionArgs.add("null");
            selectionArgs.add("null");
            selectionArgs.add(fairId);

            // If more than one day, only show companies attending this active day
            if (isMultiDay) {
                whereClause += " AND day_attending LIKE ?";
                // A substring match on day_attending, so day 2 matches a value such as "1,2".
                selectionArgs.add("%" + activeDay + "%");
            }

            // Filters out companies with map_ids other than the active map
            whereClause += " AND (map_app_id = ?";
            selectionArgs.add(activeMapId);

            // If there's only one map for the fair then we show the companies without any mapIDs
            if (!isMultiMap) {
                whereClause += " OR map_app_id = ? OR map_app_id IS NULL";
                // With a single map, companies with map id "0" or no map id are shown too. Example
                // for a single-map, single-day fair: arguments true, null, null, fairId, mapId and
                // 0 fill six placeholders.
                selectionArgs.add("0");
            }
            // Closes the group opened for map_app_id; without it the OR terms would bypass every
            // filter before them.
            whereClause += ")";

            // The argument list is copied into an exactly sized array for the content resolver.
            String[] whereStatementArgs = new String[selectionArgs.size()];
            selectionArgs.toArray(whereStatementArgs);

            Context context = mContextWeakReference.get();
            if (context != null) {
                Cursor companyCursor = null;
                try {
                    companyCursor = context.getContentResolver().query(
                            Server.Companies.CONTENT_URI,
                            COMPANY_COLUMNS_TO_QUERY,
                            whereClause,
                            whereStatementArgs,
                            null);

                    // moveToFirst returns false on an empty cursor, which leaves the list empty.
                    if  (companyCursor != null && companyCursor.moveToFirst()) {
                        while (!companyCursor.isAfterLast()) {
                            CFPCursorModel companyData = new CFPCursorModel(companyCursor);
                            companyDetails.add(companyData);
                            companyCursor.moveToNext();
                        }
                    }
                }
                finally
                {
                    // The finally block closes the cursor even if the query or the building of a
                    // model throws.
                    if (companyCursor != null) {
                        companyCursor.close();
                    }
                }
            }

            // The list is empty when the context is gone or no row matches.
            return companyDetails;
        }

        @Override
        protected void onPostExecute(ArrayList<CFPCursorModel> companyArrayList) {
            super.onPostExecute(companyArrayList);

            // Empty results do not reach the callback, so the caller gets no call when no
            // companies match.
            if (companyArrayList != null && !companyArrayList.isEmpty()){
                this.mQueryCallback.onCompaniesRetrieved(companyArrayList);
            }
        }
    }

    /**
     * Must be called before getActiveMappedCompanies, because each task keeps the callback it was
     * created with.
     */
    public void setQueryCallback(QueryCallback queryCallback) {
        this.mQueryCallback = queryCallback;
    }

    /**
     * Interface for sending results back to activity
     */
    public interface QueryCallback {
        /**
         * Called on the main thread, and only with a non-empty list.
         */
        void onCompaniesRetrieved(ArrayList<CFPCursorModel> mapDataArrayList);
    }
}
