package com.draravan.cfpapp.models;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.RemoteException;

import com.draravan.cfpapp.BuildConfig;
import com.draravan.cfpapp.DraraVan;
import com.draravan.cfpapp.provider.Server;
import com.draravan.cfpapp.utils.LocationUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Runs off the UI thread: it writes each mobile app's distance from the given location, then
 * queries the apps to show and hands that cursor to the listener.
 */
public class UpdateMobileAppDistancesTask extends AsyncTask<CFPLocation, Void, Cursor> {

    public interface OnMobileAppDistancesUpdateListener {
        void onMobileAppDistancesUpdateSuccess(Cursor cursor);
        void onMobileAppDistancesUpdateFailed();
    }

    /**
     * Marks an app with no usable location. The queries keep only rows with distance > -1, so
     * these apps are never listed.
     */
    private static final int DISTANCE_NOT_CALCULATED = -1;
    /**
     * Kept as a String because it is appended straight into the sort-order text as a LIMIT clause.
     */
    private static final String NUMBER_OF_SUGGESTED_ORGS_LIMIT = "3";

    /**
     * Held weakly so a running task does not keep the context alive; every step checks for null
     * and skips its work once the context is gone.
     */
    private WeakReference<Context> mContextWeakReference;
    private OnMobileAppDistancesUpdateListener mMobileAppDistancesUpdateListener;

    public UpdateMobileAppDistancesTask(Context context, OnMobileAppDistancesUpdateListener listener) {
        mContextWeakReference = new WeakReference<>(context);
        mMobileAppDistancesUpdateListener = listener;
    }

    /**
     * First updates the distance from the current location to each mobile app's locations.
     * Then it tries to query mobile apps within an inclusion radius. If no results are returned,
     * the closest apps sorted by distance are queried instead (limited to
     * NUMBER_OF_SUGGESTED_ORGS_LIMIT).
     * @param params the current location in params[0]
     * @return cursor of the mobile apps to display, sorted by distance in ascending order.
     */
    @Override
    protected Cursor doInBackground(CFPLocation... params) {
        // params[0] must be non-null. Distances are written first because both queries below
        // filter and sort on the distance and in_radius columns written here.
        updateDistances(params[0]);
        Cursor c = queryMobileAppsWithDistances(true);
        // If no app is inside an inclusion radius, fall back to the nearest few apps regardless of
        // radius.
        if(c == null || c.getCount() == 0) {
            if(c != null) {
                c.close();
            }
            c = queryMobileAppsWithDistances(false);
        }

        return c;
    }

    /**
     * This will update the distance and in_radius fields in mobile apps.
     * The values are calculated by looping through all the locations belonging to a mobile app.
     * Apps without any locations get a distance of -1 and in_radius of 0.
     * @param current
     * @return false if the update failed with an error, otherwise true.
     */
    private boolean updateDistances(CFPLocation current) {
        Context context = mContextWeakReference.get();
        if(context != null) {
            String[] projection = new String[]{
                    "app_id",
                    "location_list"
            };

            Cursor cursor = null;
            try {
                String selection = getContainerAppsOnlySelectionClause();

                cursor = context.getContentResolver().query(Server.Mobile_Apps.CONTENT_URI,
                        projection, selection, null, null);

                if(cursor != null && cursor.moveToFirst()) {
                    context.getSharedPreferences(DraraVan.getSP(), Context.MODE_PRIVATE);

                    Float latCurrent = current.getLatitude();
                    Float longCurrent = current.getLongitude();

                    // ContentProviderOperations to be used for batch updates
                    ArrayList<ContentProviderOperation> ops = new ArrayList<>();
                    // Builds one update operation per active app. Nothing is written until
                    // applyBatch runs after the loop.
                    while (!cursor.isAfterLast()) {
                        String appID = String.valueOf(cursor.getInt(cursor.getColumnIndex("app_id")));
                        // Both start at -1, so an app with a null or empty location_list is
                        // written with distance -1 and in_radius 0.
                        double currentMin = DISTANCE_NOT_CALCULATED;
                        double fallbackDistance = DISTANCE_NOT_CALCULATED;
                        boolean withinRadius = false;
                        String locationListJson = cursor.getString(cursor.getColumnIndex("location_list"));
                        if(locationListJson != null) {
                            JSONArray locationList = new JSONArray(locationListJson);
                            if(locationList.length() > 0) {
                                // For each location belonging to this mobile app, calculate the distance
                                // between current location and (latitude, longitude)
                                for (int i = 0; i < locationList.length(); i++) {
                                    // Distances are in miles and are compared directly with
                                    // inclusion_radius, so that radius is read in miles too.
                                    double locationDist = LocationUtils.meterToMile(LocationUtils.getDistanceBetweenCoordinates(latCurrent, longCurrent,
                                            locationList.getJSONObject(i).getDouble("lat"), locationList.getJSONObject(i).getDouble("lng")));
                                    // Either no in-radius distance was found yet or this one is smaller.
                                    if(currentMin == DISTANCE_NOT_CALCULATED || locationDist < currentMin) {
                                        // Only distances inside the inclusion radius become the minimum;
                                        // others are kept as a fallback distance.
                                        if(locationDist < locationList.getJSONObject(i).getDouble("inclusion_radius")) {
                                            // Once a location is inside its radius, only smaller
                                            // distances are looked at later. Example: 2 mi with
                                            // radius 5, then 10 mi with radius 1 gives distance 2
                                            // and in_radius 1.
                                            currentMin = locationDist;
                                            fallbackDistance = currentMin;
                                            withinRadius = true;
                                        } else {
                                            // No location is in radius yet, so the nearest out-of-radius
                                            // distance becomes the value written if none ever is.
                                            if(fallbackDistance == DISTANCE_NOT_CALCULATED || locationDist < fallbackDistance) {
                                                fallbackDistance = locationDist;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Now we have one mobile app, set its distance and in_radius field.
                        ContentProviderOperation op = ContentProviderOperation.newUpdate(Server.Mobile_Apps.MOBILE_APPS_URI)
                                .withSelection("app_id" + "=?", new String[]{
                                        appID
                                }).withValue("distance",
                                        currentMin == DISTANCE_NOT_CALCULATED ? fallbackDistance : currentMin)
                                .withValue("in_radius", withinRadius ? 1 : 0)
                                .withYieldAllowed(false)
                                .build();
                            ops.add(op);
                            cursor.moveToNext();
                    }

                    // Issue the batch update of the mobile apps
                    context.getContentResolver().applyBatch("com.draravan.cf_plus.provider.ServerContentProvider", ops);
                }
            } catch (JSONException|RemoteException|OperationApplicationException e) {
                // A JSON error is thrown inside the loop, before applyBatch is reached, so no app
                // rows are updated at all.
                e.printStackTrace();
                return false;
            } finally {
                // The cursor is closed on every path, including after an exception.
                if(cursor != null) {
                    cursor.close();
                }
            }
        }
        // Also returns true when the context is gone or no active apps matched, even though
        // nothing was updated.
        return true;
    }

    /**
     * Returns the selection clause to be used to query mobile apps.
     * @return is_active = "true", plus a container_app_list filter if BuildConfig.CONTAINER_APP is true.
     */
    private String getContainerAppsOnlySelectionClause() {
        // is_active is stored as the text "true", not as a boolean column.
        String selection = "is_active = \"true\"";
        // Container builds only show apps whose container_app_list mentions cf_plus.
        if(BuildConfig.CONTAINER_APP) {
            selection = selection + " AND container_app_list" +
                    " Like \"%cf_plus%\"";
        }
        return selection;
    }

    /**
     * Returns a cursor of mobile apps with the columns _id, name, logo_url, short_name,
     * location_list, distance, in_radius and num_upcoming_fairs.
     * See getSelectionClauseForMobileAppsWithDistances and getSortOrderForMobileAppsWithDistances
     * for further implementation details.
     * @return Cursor of mobile apps sorted by distance in ascending order, or null on failure.
     */
    private Cursor queryMobileAppsWithDistances(boolean withinInclusionRadius) {
        Context context = mContextWeakReference.get();
        if(context != null) {
            String[] projection = new String[]{
                    "_id",
                    "name",
                    "logo_url",
                    "short_name",
                    "location_list",
                    "distance",
                    "in_radius",
                    "num_upcoming_fairs"
            };

            String selection = getSelectionClauseForMobileAppsWithDistances(withinInclusionRadius);
            String sortOrder = getSortOrderForMobileAppsWithDistances(withinInclusionRadius);
            // Always excludes this one short_name from the results, passed as a bound argument.
            selection = selection + " AND short_name != ?";
            String[] selectionArgs = new String[]{"abiwt_ca"};

            Cursor c = null;

            try {
                c = context.getContentResolver().query(Server.Mobile_Apps.CONTENT_URI,
                        projection, selection, selectionArgs, sortOrder);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return c;
        }
        return null;
    }

    /**
     * Selects mobile apps with a valid calculated distance between the current location and
     * one of their locations, optionally restricted to apps within the inclusion radius.
     * @param withinInclusionRadius constrain selection clause by in_radius column
     * @return is_active = "true" AND distance > -1 OR
     *         is_active = "true" AND distance > -1 AND in_radius = 1
     */
    private String getSelectionClauseForMobileAppsWithDistances(boolean withinInclusionRadius) {
        String selection = getContainerAppsOnlySelectionClause()
                + " AND distance > " +
                String.valueOf(DISTANCE_NOT_CALCULATED);
        if(withinInclusionRadius) {
            selection = selection + " AND in_radius" +
                    " = " + String.valueOf(1);
        }
        return selection;
    }

    /**
     * Sorts mobile apps by distance in ascending order, then by name.
     * @param withinInclusionRadius if false, a limit is appended
     * @return "distance ASC, name ASC", followed by " LIMIT 3" when not within an inclusion radius.
     */
    private String getSortOrderForMobileAppsWithDistances(boolean withinInclusionRadius) {
        String sortOrder = "distance ASC, " +
                "name ASC";
        // ContentResolver.query has no limit parameter, so the limit rides on the sort order. This
        // only works if the provider puts sortOrder into SQL as is.
        return withinInclusionRadius ? sortOrder : sortOrder +
                " LIMIT " + NUMBER_OF_SUGGESTED_ORGS_LIMIT;
    }

    @Override
    protected void onPostExecute(Cursor cursor) {
        super.onPostExecute(cursor);
        if(mMobileAppDistancesUpdateListener != null) {
            // moveToFirst also leaves the cursor on its first row for the listener. An empty
            // cursor is reported as a failure.
            if(cursor == null || !cursor.moveToFirst()) {
                if(cursor != null) {
                    cursor.close();
                }
                mMobileAppDistancesUpdateListener.onMobileAppDistancesUpdateFailed();
            } else {
                mMobileAppDistancesUpdateListener.onMobileAppDistancesUpdateSuccess(cursor);
            }
        }
    }

    @Override
    protected void onCancelled(Cursor cursor) {
        super.onCancelled(cursor);
        if(cursor != null) {
            cursor.close();
        }
    }

    public void cancelTask(boolean mayInterruptRunning) {
        // The listener is cleared before cancelling, so no callback reaches it after this call.
        mMobileAppDistancesUpdateListener = null;
        cancel(mayInterruptRunning);
    }
}
