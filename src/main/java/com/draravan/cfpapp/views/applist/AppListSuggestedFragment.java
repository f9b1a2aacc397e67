/*
 * Shows a searchable list of active organizations read from the Server.Mobile_Apps content
 * provider. When the device location can be found, it also shows a suggested section filled from
 * the cursor that UpdateMobileAppDistancesTask returns. A single CFPMergeAdapter stacks, in order,
 * the suggested header, the location request card, the suggested rows, the all-organizations
 * header and the all-organizations rows. Many methods switch these sections on and off, depending
 * on the search string, the row count, the permission state machine and whether location services
 * are on. onResume starts the flow: it checks permission, then getLocation checks the settings and
 * gets the last known or a fresh location, which feeds the distance task. Tapping a row writes the
 * selection to shared preferences and then calls the host's callback.
 */
package com.draravan.cfpapp.views.applist;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.StateListDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.draravan.cfpapp.BuildConfig;
import com.draravan.cfpapp.DraraVan;
import com.draravan.cfpapp.R;
import com.draravan.cfpapp.analytics.core.CFPAnalytics;
import com.draravan.cfpapp.analytics.core.CFPAnalyticsAccessor;
import com.draravan.cfpapp.custom.AppListSuggestedCursorAdapter;
import com.draravan.cfpapp.custom.CFPEmptyView;
import com.draravan.cfpapp.custom.CFPMergeAdapter;
import com.draravan.cfpapp.eventbusevents.MobileAppsDownloadFinishedEvent;
import com.draravan.cfpapp.models.CFPLocation;
import com.draravan.cfpapp.models.UpdateMobileAppDistancesTask;
import com.draravan.cfpapp.provider.AppColors;
import com.draravan.cfpapp.provider.RoleAccessor;
import com.draravan.cfpapp.provider.Server;
import com.draravan.cfpapp.provider.ServerContentProvider;
import com.draravan.cfpapp.provider.ServerPathGen;
import com.draravan.cfpapp.provider.SpDataStore;
import com.draravan.cfpapp.utils.CFPOneSignalTagManager;
import com.draravan.cfpapp.utils.CFPOrgNotFoundAlertDialog;
import com.draravan.cfpapp.utils.CFPStringUtils;
import com.draravan.cfpapp.utils.DeviceUtils;
import com.draravan.cfpapp.views.roleSelection.Role;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the loader callback for the all-organizations cursor and receives the last known
 * location through onSuccess(Location). It also receives the distance task's result and the
 * location card's button callbacks.
 */
public final class AppListSuggestedFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        OnSuccessListener<Location>, UpdateMobileAppDistancesTask.OnMobileAppDistancesUpdateListener,
        LocationRequestCard.LocationRequestCardCallback, SuggLocationViewInterface {

    private final String TAG = "APP_LIST_SUGGESTED_FRAGMENT";

    /**
     * Request code for the runtime permission dialog; onRequestPermissionsResult only acts on this
     * code.
     */
    private static final int REQUEST_LOCATION_RESULT = 100;
    /**
     * Request code passed to startResolutionForResult when the card offers to turn location
     * services on; onActivityResult matches it.
     */
    public static final int REQUEST_CHECK_LOCATION_SETTINGS = 1000;

    /**
     * Threshold for the all-organizations count: at 5 or fewer rows the suggested section and
     * location card are hidden, while 6 rows lets them show.
     */
    private static final int FEW_ORGANIZATIONS_NUMBER = 5;
    /**
     * The only loader id handled; onCreateLoader also uses it to decide whether the search filter
     * is added.
     */
    private static final int ALL_ORGANIZATIONS_CURSOR_ID = 1;
    private AppListSuggestedCursorAdapter mAppListAllOrganizationsCursorAdapter;

    /**
     * Set on each fresh onResume; logAppSelected reports the time elapsed since then, in whole
     * seconds.
     */
    private long mStartTimeInMillis;
    /**
     * Becomes true after the first all-organizations load. Until then,
     * updateViewForLocationPermissionState skips the few-organizations test, because the adapter
     * count is still 0 and would wrongly count as "too few".
     */
    private boolean mAppListHasLoaded;

    /**
     * Provides the entry point to the Fused Location Provider API.
     */
    private FusedLocationProviderClient mFusedLocationClient;

    /**
     * Stores parameters for requests to the FusedLocationProviderApi.
     */
    private LocationRequest mLocationRequest;

    /**
     * Interval of 10 s asked of the fused provider, with a 5 s floor below, used both for the
     * settings check and for continuous updates.
     */
    private static final int LOCATION_REQUEST_INTERVAL_IN_MS = 10000;
    private static final int LOCATION_REQUEST_FASTEST_INTERVAL_IN_MS = 5000;

    /**
     * Created by startLocationUpdates; once it is non-null, onStop removes the pending updates
     * registered with it.
     */
    private LocationCallback mLocationCallback;
    /**
     * Set by the settings check, true on success and false on failure; loadAllOrgsCursorLoader
     * only shows suggested rows while it is true.
     */
    private boolean mIsLocationServicesEnabled = false;

    /**
     * Header row inflated into the merge adapter above the suggested rows; its active flag decides
     * whether the suggested section has a title.
     */
    private LinearLayout mSuggestedHeaderView;
    /**
     * Header row between the suggested rows and the all-organizations rows; active only when the
     * unfiltered list has rows.
     */
    private LinearLayout mAllOrganizationsHeaderView;
    /**
     * Created in setMergeAdapter, so it is null before onActivityCreated finishes; most uses check
     * for null first.
     */
    private LocationRequestCard mLocationRequestCard;

    /**
     * Its transition methods return a state constant that is passed straight to
     * updateViewForLocationPermissionState; its state is kept through SpDataStore.
     */
    private LocationPermissionStateMachine mLocationPermissionStateMachine;

    /** Current search bar input used to filter the organizations. **/
    private String mSearchString = "";

    /**
     * Starts with no cursor and only receives one from onMobileAppDistancesUpdateSuccess.
     */
    private AppListSuggestedCursorAdapter mAppListSuggestedCursorAdapter;
    /**
     * Backs the whole ListView, so positions given to onListItemClick count across every active
     * section of this adapter.
     */
    private CFPMergeAdapter mAppListSuggestedMergeAdapter;

    /**
     * The parent fragment if there is one, otherwise the activity; notified when setup ends and
     * when an app is picked.
     */
    private AppListSuggestedFragmentCallback mAppListFragmentCallback;

    /**
     * Set when a permission dialog or settings resolution returns, so the next onResume is treated
     * as a return from that flow rather than a new visit.
     */
    private boolean mRequestedPermissions;

    /**
     * Kept so that onStop can cancel a distance update that is still running.
     */
    private UpdateMobileAppDistancesTask mUpdateMobileAppDistancesTask;

    /**
     * Assigned here and again in onActivityCreated from the same accessor.
     */
    private CFPAnalytics cfpAnalytics = CFPAnalyticsAccessor.getInstance();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        cfpAnalytics = CFPAnalyticsAccessor.getInstance();

        // Set a caller.
        if (getParentFragment() != null) {
            // The cast throws ClassCastException if the host does not implement
            // AppListSuggestedFragmentCallback.
            mAppListFragmentCallback = (AppListSuggestedFragmentCallback) getParentFragment();
        } else {
            mAppListFragmentCallback = (AppListSuggestedFragmentCallback) getActivity();
        }

        // Both cursor adapters bind only the "name" column to the listText view of each row
        // layout.
        String[] uiBindFrom = {"name"};
        int[] uiBindTo = {R.id.listText};

        // Create a new Loader to manage the cursor within the rest of the lifecycle of the activity.
        LoaderManager.getInstance(this).initLoader(ALL_ORGANIZATIONS_CURSOR_ID, null, this);

        // Built before the adapters it will merge; setMergeAdapter fills it at the end of this
        // method.
        mAppListSuggestedMergeAdapter = new CFPMergeAdapter();

        // Both adapters start with a null cursor: the suggested one waits for the distance task,
        // and the other waits for the loader.
        mAppListSuggestedCursorAdapter = new AppListSuggestedCursorAdapter(getActivity(), R.layout.apps_list_suggested_item, null, uiBindFrom, uiBindTo, 0);
        mAppListAllOrganizationsCursorAdapter = new AppListSuggestedCursorAdapter(getActivity(), R.layout.apps_list_suggested_item, null, uiBindFrom, uiBindTo, 0);

        // This is needed so regardless where you press on the item, we get the onListItemClick callback.
        getListView().setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        // Set larger spacing than default between list items.
        getListView().setDividerHeight((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));

        // Cleared so the first load is unfiltered and searchBarContainsInput reports false.
        mSearchString = "";

        // Remove "white" highlight at beginning of scrolling.
        getListView().setSelector(new StateListDrawable());

        // Set the empty view for the list
        CFPEmptyView emptyView = getNoOrgsFoundEmptyViewBuilder().build();
        ((ViewGroup) getListView().getParent()).addView(emptyView);     // The empty view is added to the list's parent.
        // The ListView shows this view whenever its adapter has no rows; loadAllOrgsCursorLoader
        // swaps its content between no-organizations and no-search-results.
        getListView().setEmptyView(emptyView);

        getListView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.background_color));

        // Must exist before setMergeAdapter and onResume, which both read its current state.
        mLocationPermissionStateMachine = new LocationPermissionStateMachine(SpDataStore.getInstance(getContext()));

        // Let the calling activity know the list and adapters have completed initialization.
        mAppListFragmentCallback.onAppListSetupCompleted();

        // Runs last because it needs both cursor adapters, the merge adapter and the state machine
        // created above.
        setMergeAdapter();
    }

    /**
     * Also used by loadAllOrgsCursorLoader to restore the default message after a search gave no
     * results.
     */
    private CFPEmptyView.EmptyViewBuilder getNoOrgsFoundEmptyViewBuilder() {
        return new CFPEmptyView.EmptyViewBuilder(getContext())
                .setTitleWithNounReplacement(getString(R.string.no_noun_found_title_text),
                        CFPStringUtils.capitalizeFirstLetter(getString(R.string.organizations)))
                .setDescription(getString(R.string.no_noun_found_description_text))
                .setDrawableResource(R.drawable.ic_location_city_64dp);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        // Registration lets onMobileAppsDownloadedEvent receive events; it is undone in onStop or
        // as soon as an app is selected.
        super.onStart();

        // Register to EventBus.
        EventBus.getDefault().register(this);
    }

    /**
     * Determines if the user has granted location permission.
     *
     * @return True if the Location permission has been granted, false otherwise.
     */
    private boolean hasLocationPermission() {
        // Starts as denied and is only replaced by a real check on API 23 and above.
        int permissionState = PackageManager.PERMISSION_DENIED;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionState = ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION);
        }

        // Below M there is no runtime permission to check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;

        // Reached only on API 23 and above, where the runtime check decides.
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Shows the system request permission dialog. The user
     * is asked to grant Location permission.
     */
    private void showSystemLocationPermissionRequestDialog() {
        // Calling the fragment's requestPermissions routes the answer to this fragment's
        // onRequestPermissionsResult with code 100.
        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                REQUEST_LOCATION_RESULT);
    }

    /**
     * Adds a blank ListView header of the given height. ListView header rows take up positions
     * before the merge adapter's rows, so they shift the position passed to onListItemClick.
     */
    public void setupListViewTopPadding(int paddingSize) {
        View topPadding = new View(getContext());
        topPadding.setLayoutParams(new AbsListView.LayoutParams(getListView().getWidth(),
                paddingSize));
        getListView().addHeaderView(topPadding);
    }

    /**
     * Processes the decision of the user to allow or deny to use their Location.
     * If the user allows, then the step to determine the location settings is
     * requested.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Set for every request code, so the onResume that follows the dialog skips its usual
        // checks.
        mRequestedPermissions = true;
        if (requestCode == REQUEST_LOCATION_RESULT) {
            // Process the request result.
            if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {     // Permission Granted.

                // Granted: the state machine moves to granted, the card shows its loading state,
                // and fetching the location begins.
                updateViewForLocationPermissionState(mLocationPermissionStateMachine.userGrantsPermission());
                getLocation();

            } else if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION)) {    // Permission Denied.

                // A denial for which the system still offers a rationale is treated as temporary,
                // so the card collapses instead of leaving.
                updateViewForLocationPermissionState(mLocationPermissionStateMachine.userDeniesPermissionTemporarily());

            } else {                                                // Permission Denied and not to be asked again.

                // No rationale after a denial means "don't ask again": the card is removed for
                // good and the suggested header hidden.
                updateViewForLocationPermissionState(mLocationPermissionStateMachine.userDeniesPermissionPermanently());
                hideSuggestedListHeader();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not inspected; getLocation checks the settings again and falls back to the
        // error card if they are still not met.
        if (requestCode == REQUEST_CHECK_LOCATION_SETTINGS) {
            mRequestedPermissions = true;
            updateViewForLocationPermissionState(mLocationPermissionStateMachine.userGrantsPermission());
            getLocation();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMobileAppsDownloadedEvent(MobileAppsDownloadFinishedEvent event) {
        // Runs a fresh location fetch after an app list download, so the distance update runs
        // again on the new rows.
        if (hasLocationPermission()) {
            getLocation();
        }
    }

    /**
     * Checks the location settings and, if they are met, requests the last known Location
     * through a {@link FusedLocationProviderClient}.
     */
    private void getLocation() {

        // A new request is built on each call and kept in the field because startLocationUpdates
        // reuses it.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(LOCATION_REQUEST_INTERVAL_IN_MS);
        mLocationRequest.setFastestInterval(LOCATION_REQUEST_FASTEST_INTERVAL_IN_MS);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);

        // Checks whether the current location settings are satisfied:
        SettingsClient settingsClient = LocationServices.getSettingsClient(getActivity());
        // Asynchronous check: success leads to a last-location request, and failure shows an error
        // on the card and hides the suggested rows.
        Task<LocationSettingsResponse> task = settingsClient.checkLocationSettings(builder.build());

        task.addOnSuccessListener(getActivity(), new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                // Below M there is no runtime permission to check.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
                    mFusedLocationClient.getLastLocation()
                            .addOnSuccessListener(getActivity(), AppListSuggestedFragment.this);
                    // Marks services as usable as soon as the settings pass, before any location
                    // arrives.
                    mIsLocationServicesEnabled = true;
                }
            }
        });

        task.addOnFailureListener(getActivity(), new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                mIsLocationServicesEnabled = false;
                // The failure is cast to ApiException to read the status code that picks the
                // card's error.
                int locationServicesStatusCode = ((ApiException) e).getStatusCode();
                if (mLocationRequestCard != null) {
                    mLocationRequestCard.show();
                    // The flag is set after show so the card is remembered as needed in the list.
                    mLocationRequestCard.mShouldBeShown = true;
                }
                hideSuggestedList();
                switch (locationServicesStatusCode) {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied, but this can be fixed
                        // by showing the user a dialog.
                        ResolvableApiException resolvable = (ResolvableApiException) e;
                        // The resolvable exception is given to the card so a tap can open the
                        // system dialog through onLocationServicesOffErrorClick.
                        mLocationRequestCard.showError(LocationRequestCard.ERROR_LOCATION_SERVICES_OFF, resolvable);
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied. However, we have no way
                        // to fix the settings so we won't show the dialog.
                        mLocationRequestCard.showError(LocationRequestCard.ERROR_LOCATION_SETTINGS_NOT_AVAILABLE, null);
                        break;
                    default:
                        mLocationRequestCard.showError(LocationRequestCard.ERROR_LOCATION_UNKNOWN, null);
                }
            }
        });
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onListItemClick(final ListView l, View v, int position, final long id) {
        // app_id and is_active are included because selectMobileAppForCursor reads them.
        String[] mobileAppQueryProjection = new String[]{
                "_id",
                "name",
                "short_name",
                "app_id",
                "is_active",
                "logo_url"
        };

        ContentResolver resolver = getActivity().getContentResolver();
        // The row id the list reports for the clicked item is used as the _id; the query runs on
        // the calling thread.
        Cursor cursor = resolver.query(Server.Mobile_Apps.CONTENT_URI, mobileAppQueryProjection,
                "_id = ?", new String[]{String.valueOf(id)},
                null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Analytics are logged only when the row was found and processed.
                selectMobileAppForCursor(cursor);

                logAppSelected(position);
            }
            // The cursor is closed whether or not a row was found.
            cursor.close();
        }
    }

    private void selectMobileAppForCursor(Cursor cursor) {
        // is_active is stored as text, and only the exact string "true" counts as active; anything
        // else shows the not-found dialog.
        if (cursor.getString(cursor.getColumnIndex("is_active"))
                .equals("true")) {
            final String mobileAppShortName = cursor.getString(cursor
                    .getColumnIndex("short_name"));
            final int mobileAppID = cursor.getInt(cursor
                    .getColumnIndex("app_id"));
            final String mobileAppFullName = cursor.getString(cursor
                    .getColumnIndex("name"));
            final String mobileAppLogoURL = cursor.getString(cursor
                    .getColumnIndex("logo_url"));

            SharedPreferences sp = getContext().getSharedPreferences(DraraVan.getSP(),
                    Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = sp.edit();

            // The server sub path is switched to the chosen app before the data download call
            // below.
            ServerPathGen.setSchoolSubPath(mobileAppShortName);
            editor.putBoolean("appSelected", true);
            editor.putString("selectedAppShortName", mobileAppShortName);
            editor.putString("selectedAppFullName", mobileAppFullName);
            editor.putString("selectedAppLogoURL", mobileAppLogoURL);
            editor.putInt("selectedAppID", mobileAppID);
            // commit writes synchronously, so the selection is stored before the download, the tag
            // updates and the host callback run.
            editor.commit();

            DraraVan.setAppNeedsUpdateDisplayed(false);
            // Download new data.
            ServerContentProvider.getData(false, null);

            Role currentRole = RoleAccessor.getInstance().getCurrentRole();

            StringBuilder tagValueBuilder = new StringBuilder(mobileAppShortName);
            tagValueBuilder.append(" : ").append("No Fair");

            // Tell oneSignal to update our tags (recruiter or not) inside the function.
            switch (currentRole) {
                case STUDENT:
                    CFPOneSignalTagManager.getInstance().deleteRecruiterTag();
                    break;
                case RECRUITER:
                    CFPOneSignalTagManager.getInstance().sendRecruiterTag();
                    tagValueBuilder.append(" : ").append("recruiter");
                    break;
            }

            // Analytics user properties use the short name just set on ServerPathGen and the
            // current role.
            cfpAnalytics.setUserProperties(ServerPathGen.getShortName(), null, currentRole);

            AppColors.getInstance().notifyMobileAppIdChange(mobileAppID);

            // Set Crashlytics custom keys to help with debugging.
            FirebaseCrashlytics.getInstance().setCustomKey("MOBILE APP SHORT NAME", ServerPathGen.getShortName());
            // The fair key is fixed to "No Fair" because no fair has been chosen at this point.
            FirebaseCrashlytics.getInstance().setCustomKey("FAIR APP ID", "No Fair");

            // Stop listening to EventBus (e.g. onMobileAppDownloadFinished).
            unregisterEventBus();

            // The host is told only after preferences, tags, colors and crash keys are all
            // updated.
            mAppListFragmentCallback.onAppSelected();

        } else {
            CFPOrgNotFoundAlertDialog.show(getContext());
        }
    }

    private void logAppSelected(int listItemIndex) {
        // The elapsed time is truncated to whole seconds: for example, 12,900 ms is logged as 12.
        Integer timeSinceListAppearedInSeconds = (int) TimeUnit.MILLISECONDS.toSeconds(getTimeSinceAppListAppearedInMillis());
        Boolean searchInputFlag = searchBarContainsInput();
        Boolean isSuggestedFlag = isSelectedAppInSuggestedList(listItemIndex);
        Integer selectedItemPosition = calculateAppListItemPositionInMergeAdapter(listItemIndex);
        // Reports 0 suggested items when the suggested section is hidden, even if its adapter
        // still holds a cursor.
        Integer numOfSuggestedItems = mAppListSuggestedMergeAdapter.isActive(mAppListSuggestedCursorAdapter)
                ? mAppListSuggestedCursorAdapter.getCount()
                : 0;
        cfpAnalytics.logMobileAppSelected(timeSinceListAppearedInSeconds, searchInputFlag,
                isSuggestedFlag, selectedItemPosition, numOfSuggestedItems);
    }

    private long getTimeSinceAppListAppearedInMillis() {
        return System.currentTimeMillis() - mStartTimeInMillis;
    }

    private boolean isSelectedAppInSuggestedList(int listItemIndex) {
        // Removes the rows above the suggested rows from the position. Example with no parent
        // fragment, header and card both active, and 3 suggested rows: position 4 becomes 4−1−1−1
        // = 1, which is below 3, so the result is true.
        if (mAppListSuggestedMergeAdapter.isActive(mAppListSuggestedCursorAdapter)) {
            if (getParentFragment() == null) {
                // One row is subtracted whenever there is no parent fragment.
                listItemIndex--;
            }
            if (mAppListSuggestedMergeAdapter.isActive(mSuggestedHeaderView)) {
                listItemIndex--;
            }
            if (mAppListSuggestedMergeAdapter.isActive(mLocationRequestCard.getView())) {
                listItemIndex--;
            }
            if (listItemIndex < mAppListSuggestedCursorAdapter.getCount()) {
                return true;
            }
        }
        return false;
    }

    private int calculateAppListItemPositionInMergeAdapter(int listItemIndex) {
        /* We subtract all possible 1-index headers not to skew analytics.
         * We do have an implicit assumption here that mergeAdapter follows this hierarchy:
         * 1. mAppListSuggestedCursorAdapter
         * 2. mAllOrganizationsHeaderView
         * 3. mAppListAllOrganizationsCursorAdapter
         */
        if (getParentFragment() == null) {
            listItemIndex--;
        }
        if (mAppListSuggestedMergeAdapter.isActive(mSuggestedHeaderView)) {
            listItemIndex--;
        }
        if (mAppListSuggestedMergeAdapter.isActive(mLocationRequestCard.getView())) {
            listItemIndex--;
        }
        if (mAppListSuggestedMergeAdapter.isActive(mAppListSuggestedCursorAdapter)) {
            if (listItemIndex < mAppListSuggestedCursorAdapter.getCount()) {
                return listItemIndex;
            } else {
                // Past the suggested rows, the position is shifted by the suggested count and by
                // the all-organizations header so it indexes the all-organizations list.
                listItemIndex -= mAppListSuggestedCursorAdapter.getCount();
                if (mAppListSuggestedMergeAdapter.isActive(mAllOrganizationsHeaderView)) {
                    listItemIndex--;
                }
            }
        } else if (mAppListSuggestedMergeAdapter.isActive(mAllOrganizationsHeaderView)) {
            // Suggested rows hidden: only the all-organizations header is left to subtract.
            listItemIndex--;
        }
        return listItemIndex;
    }

    private void unregisterEventBus() {
        // The check lets this run after a selection and again in onStop without unregistering
        // twice.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Initialize query projection and arguments.
        String[] mobileAppQueryProjection = new String[]{
                "_id",
                "name",
                "short_name",
                "logo_url",
                "distance",
                "in_radius",
                "num_upcoming_fairs"
        };

        // Arguments are added in the same order as the ? marks appended to the selection, so the
        // order of the append calls must stay matched.
        List<String> selectionFilterArray = new ArrayList<>();

        selectionFilterArray.add("true");
        StringBuilder mobileAppsQuerySelection = new StringBuilder();
        // Active rows only, minus one fixed short name that is always excluded from the list.
        mobileAppsQuerySelection.append("is_active = ?")
                .append(" AND short_name != ?");

        // Short name excluded from the list.
        selectionFilterArray.add("abiwt_ca");

        // Parse search string for cursor query
        if (!TextUtils.isEmpty(mSearchString) && id == ALL_ORGANIZATIONS_CURSOR_ID) {
            // Double quotes are removed from the stored search string itself, not only from the
            // query argument.
            mSearchString = mSearchString.replaceAll("\"", "");
            selectionFilterArray.add("%" + mSearchString + "%");
            selectionFilterArray.add("%" + mSearchString + "%");
            mobileAppsQuerySelection.append(" AND (name Like ? OR keywords Like ?)");
        }

        // Container builds keep only rows whose container_app_list contains the fixed marker,
        // bound as the last argument.
        if (BuildConfig.CONTAINER_APP) {
            mobileAppsQuerySelection.append(" AND container_app_list Like ?");
            selectionFilterArray.add("%cf_plus%");
        }

        String[] mobileAppsSelectionArgs = new String[selectionFilterArray.size()];
        selectionFilterArray.toArray(mobileAppsSelectionArgs);

        // Any id other than 1 returns null, so only the all-organizations loader can be created.
        switch (id) {
            case ALL_ORGANIZATIONS_CURSOR_ID:
                return new CursorLoader(getActivity(), Server.Mobile_Apps.CONTENT_URI,
                        mobileAppQueryProjection,
                        mobileAppsQuerySelection.toString(),
                        mobileAppsSelectionArgs,
                        "name ASC");
            default:
                return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        // Loads with unknown ids are ignored.
        switch (loader.getId()) {
            case ALL_ORGANIZATIONS_CURSOR_ID:
                loadAllOrgsCursorLoader(cursor);
                break;
        }
    }

    public void presentFairListForMobileAppWithShortName(String shortName) {
        // A null short name is ignored and no dialog is shown.
        if (shortName != null) {
            selectMobileAppForShortName(shortName);
        }
    }

    private void selectMobileAppForShortName(String shortName) {
        String[] mobileAppQueryProjection = new String[]{
                "_id",
                "name",
                "short_name",
                "app_id",
                "is_active",
                "logo_url"
        };

        ContentResolver resolver = getActivity().getContentResolver();
        // Same lookup as onListItemClick but keyed by short name; unlike a tap, no selection
        // analytics are logged.
        Cursor cursor = resolver.query(Server.Mobile_Apps.CONTENT_URI, mobileAppQueryProjection,
                "short_name = ?",
                new String[]{shortName},
                null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                selectMobileAppForCursor(cursor);
            } else {
                // Couldn't find the organization short name within current query.
                CFPOrgNotFoundAlertDialog.show(getContext());
            }
            cursor.close();
        } else {
            // A null cursor from the resolver is handled like a missing row.
            CFPOrgNotFoundAlertDialog.show(getContext());
        }
    }

    private void loadAllOrgsCursorLoader(Cursor cursor) {
        // The all-organizations rows are shown first; the branches below only decide which other
        // sections are visible.
        mAppListAllOrganizationsCursorAdapter.swapCursor(cursor);

        // While searching, only the filtered all-organizations rows stay; headers, card and
        // suggested rows are hidden.
        if (searchBarContainsInput()) {
            // User is searching.
            if (cursor.getCount() == 0) {
                CFPEmptyView emptyView = (CFPEmptyView) getListView().getEmptyView();
                emptyView.updateEmptyViewWithBuilder(getNoSearchFoundEmptyViewBuilder());
            }

            mAppListSuggestedMergeAdapter.setActive(mAllOrganizationsHeaderView, false);
            if (mLocationRequestCard != null) {
                mLocationRequestCard.hide();
            }
            hideSuggestedList();
            hideSuggestedListHeader();

        } else {
            // User is not searching.
            if (cursor.getCount() > 0) {
                mAppListSuggestedMergeAdapter.setActive(mAllOrganizationsHeaderView, true);
            } else {
                mAppListSuggestedMergeAdapter.setActive(mAllOrganizationsHeaderView, false);
                CFPEmptyView emptyView = (CFPEmptyView) getListView().getEmptyView();
                emptyView.updateEmptyViewWithBuilder(getNoOrgsFoundEmptyViewBuilder());
            }

            // Too few organizations: hide the location request card, header and list.
            if (cursor.getCount() <= FEW_ORGANIZATIONS_NUMBER) {
                if (mLocationRequestCard != null) {
                    mLocationRequestCard.hide();
                }
                hideSuggestedList();
                hideSuggestedListHeader();
            } else {
                if (mLocationRequestCard != null &&
                        mLocationRequestCard.shouldBeShownInSuggestedList()) {
                    mLocationRequestCard.show();
                }

                // Show suggested list only if it's needed.
                if (mLocationPermissionStateMachine.getCurrentState() != LocationPermissionStateMachine.STATE_DISMISSED_FOREVER) {
                    showSuggestedListHeader();

                    // Suggested rows also need a settings check that passed; otherwise only the
                    // header and card appear.
                    if (mIsLocationServicesEnabled) {
                        showSuggestedList();
                    }
                }
            }
        }
        // From here on, updateViewForLocationPermissionState also checks the organization count.
        mAppListHasLoaded = true;
    }

    private CFPEmptyView.EmptyViewBuilder getNoSearchFoundEmptyViewBuilder() {
        return new CFPEmptyView.EmptyViewBuilder(getContext())
                .setTitle(getString(R.string.no_search_results))
                .setDescriptionWithNounReplacement(getString(R.string.no_search_results_description),
                        getString(R.string.organizations))
                .setDrawableResource(R.drawable.ic_search_white_128dp);
    }

    private void hideSuggestedList() {
        mAppListSuggestedMergeAdapter.setActive(mAppListSuggestedCursorAdapter, false);
    }

    private void hideSuggestedListHeader() {
        mAppListSuggestedMergeAdapter.setActive(mSuggestedHeaderView, false);
    }

    private void showSuggestedListHeader() {
        mAppListSuggestedMergeAdapter.setActive(mSuggestedHeaderView, true);
    }

    private void showSuggestedList() {
        // Showing the rows also shows their header, so callers cannot display untitled
        // suggestions.
        showSuggestedListHeader();
        mAppListSuggestedMergeAdapter.setActive(mAppListSuggestedCursorAdapter, true);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the loader's cursor before the loader releases it.
        mAppListAllOrganizationsCursorAdapter.swapCursor(null);
    }

    private void updateUserLocation(float latitude, float longitude) {
        Activity activity = getActivity();
        // The activity can be null if the fragment has been detached while the location request
        // was pending; then nothing is updated.
        if (activity != null) {
            // Coordinates arrive already cast to float, which keeps about seven significant
            // digits.
            CFPLocation currentLocation = new CFPLocation(latitude, longitude);
            updateMobileAppDistances(getActivity(), currentLocation, this);
        }
    }

    /**
     * Runs {@link UpdateMobileAppDistancesTask} that updates all mobile app's distances away from
     * the User's current Location.
     */
    private void updateMobileAppDistances(final Context context,
                                          final CFPLocation userPosition,
                                          final UpdateMobileAppDistancesTask.OnMobileAppDistancesUpdateListener listener) {

        // Stored so onStop can cancel the task; each new location starts a new task and replaces
        // the reference.
        mUpdateMobileAppDistancesTask = new UpdateMobileAppDistancesTask(context, listener);
        mUpdateMobileAppDistancesTask.execute(userPosition);
    }

    @Override
    public void onMobileAppDistancesUpdateSuccess(Cursor cursor) {

        // If the fragment is no longer attached, no adapter takes the cursor, so it is closed here
        // instead.
        if (isAdded()) {
            if (mLocationRequestCard != null) {
                mLocationRequestCard.hide();
                // After one successful update the card is not shown again in the suggested list.
                mLocationRequestCard.setShouldBeShownInSuggestedList(false);
            }

            /* There could be the case that we update the mobile app distances, but the search string
             * bar isn't empty and therefore there isn't any search results or it returns a non empty list,
             * so we don't display the adapter because we are still in search mode.
             */
            if (cursor.getCount() == 0 || searchBarContainsInput()) {
                hideSuggestedList();
                hideSuggestedListHeader();
            } else if (cursor.getCount() != 0) {
                showSuggestedListHeader();
                showSuggestedList();
            }
            // changeCursor hands the new result to the suggested adapter, replacing any earlier
            // one.
            mAppListSuggestedCursorAdapter.changeCursor(cursor);
        } else {
            cursor.close();
        }
    }

    @Override
    public void onMobileAppDistancesUpdateFailed() {
        // Show the error on the location request card.
        if (isAdded() && mLocationRequestCard != null) {
            mLocationRequestCard.showError(LocationRequestCard.ERROR_LOCATION_IS_NOT_AVAILABLE, null);
        }
    }

    private boolean searchBarContainsInput() {
        // Both null and "" count as no search.
        return mSearchString != null && mSearchString.length() > 0;
    }

    private void setMergeAdapter() {
        // Builds the sections in the fixed order that the position math in
        // calculateAppListItemPositionInMergeAdapter relies on: suggested header, card, suggested
        // rows, all-organizations header, all-organizations rows.
        addSuggestedHeaderView();
        mLocationRequestCard = new LocationRequestCard(getContext(), this);
        // The card is added inactive; onAppear and onDisappear switch it on and off later.
        mAppListSuggestedMergeAdapter.addView(mLocationRequestCard.getView(), false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A stored permanent dismissal hides the card and header before the list first
            // appears; this is only checked on API 23 and above.
            if (mLocationPermissionStateMachine.getCurrentState() == LocationPermissionStateMachine.STATE_DISMISSED_FOREVER) {
                mLocationRequestCard.hide();
                mLocationRequestCard.setShouldBeShownInSuggestedList(false);

                hideSuggestedListHeader();
            }
        }

        mAppListSuggestedMergeAdapter.addAdapter(mAppListSuggestedCursorAdapter);
        addAllOrgsHeaderView();
        mAppListSuggestedMergeAdapter.addAdapter(mAppListAllOrganizationsCursorAdapter);

        setListAdapter(mAppListSuggestedMergeAdapter);
        // Suggested rows stay hidden until a distance update or a load with services enabled shows
        // them.
        hideSuggestedList();
    }

    private void addAllOrgsHeaderView() {
        // Inflated with the application context and no parent, so it can be added as a merge
        // adapter row.
        mAllOrganizationsHeaderView = (LinearLayout) View.inflate(getActivity().getApplicationContext(),
                R.layout.list_header_w_out_logo, null);

        TextView headerText = mAllOrganizationsHeaderView.findViewById(R.id.list_header_title);
        headerText.setText(R.string.all_organizations);

        // Added inactive; loadAllOrgsCursorLoader activates it once rows exist.
        mAppListSuggestedMergeAdapter.addView(mAllOrganizationsHeaderView, false);
    }

    private void addSuggestedHeaderView() {
        mSuggestedHeaderView = (LinearLayout) View.inflate(getActivity().getApplicationContext(),
                R.layout.list_header_w_out_logo, null);

        TextView headerText = mSuggestedHeaderView.findViewById(R.id.list_header_title);
        headerText.setText(R.string.suggested_organizations);

        // Added active; the dismissal check in setMergeAdapter and later updates may hide it.
        mAppListSuggestedMergeAdapter.addView(mSuggestedHeaderView, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A return from the permission dialog or the settings resolution clears the flag and skips
        // the checks, since those results already updated the view.
        if (mRequestedPermissions) {
            // Returning from a permission or location settings request.
            mRequestedPermissions = !mRequestedPermissions;
        } else {
            // A fresh visit resets the clock used for the time-to-selection metric.
            mStartTimeInMillis = System.currentTimeMillis();
            // With permission and a built card, the state machine records it and fetching starts;
            // otherwise it records the missing permission.
            if (hasLocationPermission() && mLocationRequestCard != null ) {
                updateViewForLocationPermissionState(mLocationPermissionStateMachine.appHasPermission());
                getLocation();
            } else {
                updateViewForLocationPermissionState(mLocationPermissionStateMachine.appDoesNotHavePermission());
            }

            // The stored count is incremented and saved before logging: for example, a stored 3 is
            // saved and logged as 4.
            int numberOfAppListVisits = getNumberOfAppListVisits() + 1;
            saveNumberOfAppListVisits(numberOfAppListVisits);
            logAppListViewed(numberOfAppListVisits);
        }
    }

    private int getNumberOfAppListVisits() {
        SharedPreferences sp = getContext().getSharedPreferences(DraraVan.getSP(),
                Context.MODE_PRIVATE);
        // Missing key reads as 0, so the first visit is logged as 1.
        return sp.getInt("SP_NUMBER_OF_MOBILE_APP_LIST_VISITS", 0);
    }

    private void saveNumberOfAppListVisits(int numberOfAppListVisits) {
        SharedPreferences sp = getContext().getSharedPreferences(DraraVan.getSP(),
                Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sp.edit();
        editor.putInt("SP_NUMBER_OF_MOBILE_APP_LIST_VISITS", numberOfAppListVisits);
        // apply saves asynchronously; the count is only read again on the next visit.
        editor.apply();
    }

    private void logAppListViewed(int numberOfAppListVisits) {
        String locationRecommendationsAnalyticState = getRecommendationStatusAnalyticMetadata();
        String locationEnabledAnalyticState = mLocationPermissionStateMachine.getLocationPermissionAnalyticMetadata();

        cfpAnalytics.logMobileAppListViewed(locationEnabledAnalyticState, locationRecommendationsAnalyticState, numberOfAppListVisits);
    }

    /**
     * Returns "Found" when suggested rows are visible, the card's own state when the card is
     * active, and "None" otherwise.
     */
    private String getRecommendationStatusAnalyticMetadata() {
        String recommendationsAnalyticState;

        if (mAppListSuggestedMergeAdapter.isActive(mAppListSuggestedCursorAdapter)) {
            recommendationsAnalyticState = "Found";
        } else if (mAppListSuggestedMergeAdapter.isActive(mLocationRequestCard)){
            recommendationsAnalyticState = mLocationRequestCard.getAnalyticsRecommendationStateForContent();
        } else {
            recommendationsAnalyticState = "None";
        }

        // A "Loading" state is made more precise: airplane mode turns it into "Error", and device
        // location services being off turns it into "LS Disabled for Device".
        if (recommendationsAnalyticState.equals("Loading")) {
            if (DeviceUtils.isAirplaneModeOn(getContext())) {
                recommendationsAnalyticState = "Error";
            } else if (!DeviceUtils.isLocationServiceEnabled(getContext())) {
                recommendationsAnalyticState = "LS Disabled for Device";
            }
        }

        return recommendationsAnalyticState;
    }

    @Override
    public void onStop() {
        // Cleanup runs before super.onStop; this covers the event bus, the running distance task
        // and any live location updates.
        unregisterEventBus();

        // Stop updating mobile app distances async task.
        if (mUpdateMobileAppDistancesTask != null) {
            mUpdateMobileAppDistancesTask.cancelTask(true);
        }

        // Updates exist only if startLocationUpdates ran, which is the only place that sets the
        // callback.
        if (mFusedLocationClient != null && mLocationCallback != null) {
            stopLocationUpdates();
        }
        super.onStop();

    }

    @Override
    public void onDestroy() {
        // Releases the suggested adapter's cursor; the all-organizations cursor is left to the
        // loader.
        mAppListSuggestedCursorAdapter.changeCursor(null);
        mLocationPermissionStateMachine.onDestroy();
        super.onDestroy();
    }

    /**
     * OnSuccess callback for getting most recent location from Play Services.
     */
    @Override
    public void onSuccess(Location location) {
        // A null last location means no cached fix, so continuous updates are requested instead.
        if (location != null) {
            updateUserLocation((float) location.getLatitude(),
                    (float) location.getLongitude());
        } else {
            // Last Location is null.
            startLocationUpdates();
        }
    }

    private void stopLocationUpdates() {
        // Relies on mFusedLocationClient, which getLocation assigns before any path can reach
        // here.
        mFusedLocationClient.removeLocationUpdates(mLocationCallback);
    }

    /**
     * Requests location updates from the FusedLocationApi.
     */
    private void startLocationUpdates() {
        // Remove a callback left from an earlier request before replacing it.
        if (mLocationCallback != null) {
            stopLocationUpdates();
        }
        // Initialize LocationCallback here
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // Each non-null location in a batch updates the distances and removes the updates.
                for (Location location : locationResult.getLocations()) {
                    // Update UI with location data
                    if (location != null) {
                        updateUserLocation((float) location.getLatitude(),
                                (float) location.getLongitude());
                        // stop requesting location updates once location found
                        stopLocationUpdates();
                    }
                }
            }
        };

        // Do the actual location request
        try {
            // A null Looper delivers callbacks on the calling thread's looper; this is only
            // reached from onSuccess, which runs on the activity's main thread.
            mFusedLocationClient.requestLocationUpdates(mLocationRequest,
                    mLocationCallback,
                    null /* Looper */);
        } catch (SecurityException e) {
            // User has revoked location permissions after we started doing location updates
            hideSuggestedList();
            // If the permission was revoked, the request throws, and the card shows a generic
            // error instead of suggestions.
            if (mLocationRequestCard != null) {
                mLocationRequestCard.show();
                mLocationRequestCard.showError(LocationRequestCard.ERROR_LOCATION_UNKNOWN, null);
            }
        }
    }

    public void setSearchQuery(String newSearchString) {
        // Only a real change restarts the loader: going from "" to "ab" reloads, "ab" again does
        // nothing, and null is ignored.
        if (mSearchString != null &&
                newSearchString != null &&
                !mSearchString.equals(newSearchString)) {
            mSearchString = newSearchString;
            // restartLoader runs onCreateLoader again with the new mSearchString, and
            // onLoadFinished then redraws the sections.
            LoaderManager.getInstance(this).restartLoader(ALL_ORGANIZATIONS_CURSOR_ID, null, this);
        }
    }

    @Override
    public void updateViewForLocationPermissionState(int locationPermissionState) {

        // The card is left alone while it is out of the suggested list, while searching, or once a
        // loaded list has 5 or fewer organizations.
        if(mLocationRequestCard != null && mLocationRequestCard.shouldBeShownInSuggestedList()
                && !(appListHasLessThanMinOrgs() && mAppListHasLoaded) && !searchBarContainsInput()) {
            // Mapping: the first request shows the full card, a temporary dismissal collapses it,
            // a permanent dismissal removes it and its header, and granted shows the card in its
            // loading state.
            switch (locationPermissionState) {
                case LocationPermissionStateMachine.STATE_INITIAL_REQUEST:
                    mLocationRequestCard.show();
                    break;
                case LocationPermissionStateMachine.STATE_DISMISSED:
                    mLocationRequestCard.showCollapsed();
                    break;
                case LocationPermissionStateMachine.STATE_DISMISSED_FOREVER:
                    // Hide the NavBar and Header.
                    mLocationRequestCard.hide();
                    mLocationRequestCard.setShouldBeShownInSuggestedList(false);

                    hideSuggestedListHeader();
                    break;
                case LocationPermissionStateMachine.STATE_GRANTED:
                    mLocationRequestCard.show();
                    mLocationRequestCard.showLoading(false);
                    break;
            }
        }
    }

    private boolean appListHasLessThanMinOrgs() {
        // True at 5 or fewer rows, matching the few-organizations threshold in
        // loadAllOrgsCursorLoader.
        return mAppListAllOrganizationsCursorAdapter.getCount() <= FEW_ORGANIZATIONS_NUMBER;
    }

    @Override
    public void onUseLocationClicked() {
        // The card's buttons and the collapsed view all lead to the system permission dialog.
        showSystemLocationPermissionRequestDialog();
    }

    @Override
    public void onDismissClicked() {
        // Dismissing from the card records a temporary denial, which collapses the card.
        updateViewForLocationPermissionState(
                mLocationPermissionStateMachine.userDeniesPermissionTemporarily());
    }

    @Override
    public void onCollapsedViewClicked() {
        showSystemLocationPermissionRequestDialog();
    }

    @Override
    public void onLocationErrorClick() {
        showSystemLocationPermissionRequestDialog();
    }

    @Override
    public void onLocationServicesOffErrorClick(ResolvableApiException locationRequestResolutionError) throws IntentSender.SendIntentException {
        // The resolution dialog is started from the activity with request code 1000.
        locationRequestResolutionError.startResolutionForResult(getActivity(), AppListSuggestedFragment.REQUEST_CHECK_LOCATION_SETTINGS);
    }

    @Override
    public void onAppear() {
        // Marks the card as active in the merge adapter when the card reports that it has
        // appeared.
        mAppListSuggestedMergeAdapter.setActive(mLocationRequestCard, true);
    }

    @Override
    public void onDisappear() {
        // Removes the card from the merge adapter's active rows when it reports that it has
        // disappeared.
        mAppListSuggestedMergeAdapter.setActive(mLocationRequestCard, false);
    }

    /**
     * Callback interface to let the calling activity know that list items have been setup
     * so main Cursor Adapter can be attached.
     */
    public interface AppListSuggestedFragmentCallback {
         /**
          * Called from onActivityCreated once the adapters and empty view exist, just before the
          * merge adapter is attached.
          */
         void onAppListSetupCompleted();
         /**
          * Called after a selected app's data is stored and the event bus is unregistered.
          */
         void onAppSelected();
    }
}
