/*
 * Shows the active fairs for the selected mobile app as one list: upcoming fairs, then a header,
 * then past fairs, joined by a MergeAdapter and filtered by a search view placed in a toolbar.
 * Three cursor loaders feed the list: two fair queries that differ only in their time clause and
 * sort order, and one mobile-app query whose row count decides whether fair logos are shown.
 * updateFairList rebuilds the adapters and restarts all three loaders on every resume and on each
 * UpdateFairListEvent, which arrives only between onStart and onStop. Tapping a row reads that
 * fair, asks a recruiter for a lock code when the fair is employer-locked, then stores the choice
 * in shared preferences, reloads the singleton accessors and either dismisses the parent dialog or
 * starts MainNavigationActivity.
 */
package com.draravan.cfpapp.views.fairlist;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.draravan.cfpapp.BuildConfig;
import com.draravan.cfpapp.DraraVan;
import com.draravan.cfpapp.R;
import com.draravan.cfpapp.analytics.core.CFPAnalytics;
import com.draravan.cfpapp.analytics.core.CFPAnalyticsAccessor;
import com.draravan.cfpapp.custom.CFPEmptyView;
import com.draravan.cfpapp.custom.CFPSearchView;
import com.draravan.cfpapp.custom.FairListCursorAdapter;
import com.draravan.cfpapp.provider.ActiveFairAccessor;
import com.draravan.cfpapp.provider.AppColors;
import com.draravan.cfpapp.provider.FieldsAccessor;
import com.draravan.cfpapp.provider.RoleAccessor;
import com.draravan.cfpapp.provider.Server;
import com.draravan.cfpapp.provider.ServerContentProvider;
import com.draravan.cfpapp.provider.ServerPathGen;
import com.draravan.cfpapp.provider.TitleOverrides;
import com.draravan.cfpapp.utils.CFPOneSignalTagManager;
import com.draravan.cfpapp.utils.CFPOrgNotFoundAlertDialog;
import com.draravan.cfpapp.utils.CFPStringUtils;
import com.draravan.cfpapp.views.EmployerLockedDialogFragment;
import com.draravan.cfpapp.views.MainNavigationActivity;
import com.draravan.cfpapp.views.roleSelection.Role;
import com.commonsware.cwac.merge.MergeAdapter;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class FairListFragment extends ListFragment implements
        LoaderManager.LoaderCallbacks<Cursor>, SearchView.OnQueryTextListener, SearchView.OnCloseListener, EmployerLockedDialogFragment.Listener
{

    final private String TAG = "FAIR_LIST_FRAGMENT";

    /**
     * Loader ids are the only way onCreateLoader, onLoadFinished and onLoaderReset tell the three
     * queries apart, so they must stay distinct.
     */
    private static final int CURRENT_FAIRS_LIST_CURSOR_LOADER_ID = 2;
    private static final int PAST_FAIRS_LIST_CURSOR_LOADER_ID = 3;
    private static final int MOBILE_APPS_CURSOR_LOADER_ID = 1;

    /**
     * Both fair adapters are created with a null cursor and get their data later through
     * swapCursor in onLoadFinished.
     */
    private FairListCursorAdapter mCurrentFairsCursorAdapter;
    private FairListCursorAdapter mPastFairsCursorAdapter;

    /**
     * Holds, in this order, the current-fairs adapter, the past-fairs header view and the
     * past-fairs adapter. It is replaced on every updateFairList call.
     */
    private MergeAdapter mCombinedFairListAdapter;

    private CFPSearchView mSearchView;
    /**
     * Starts as "" rather than null, because onQueryTextChange only acts when both this and the
     * new text are non-null.
     */
    private String mCurFilter = "";
    /**
     * Shown only while the past-fairs cursor has at least one row.
     */
    private LinearLayout mPastFairsHeader;

    private static final int LOCK_DIALOG_REQUEST_CODE = 0;

    /**
     * mSelectedFairView, mSelectedFairVars and mEmployerLockcode carry the tapped fair from
     * onListItemClick to selectFair, which may run later from onCodeSubmit.
     */
    private View mSelectedFairView;
    private FairVars mSelectedFairVars = new FairVars();
    private String mEmployerLockcode;

    private MenuItem mSearchMenuItem;

    private CFPAnalytics cfpAnalytics = CFPAnalyticsAccessor.getInstance();

    /**
     * Reports the flag set by the mobile-app loader. FairListCursorAdapter receives this fragment
     * in its constructor.
     */
    public boolean isShowFairLogos() {
        return mShowFairLogos;
    }

    /**
     * Stays false until the mobile-app loader returns at least one row.
     */
    private boolean mShowFairLogos = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) { // Called when the activity is created
        super.onActivityCreated(savedInstanceState);

        cfpAnalytics = CFPAnalyticsAccessor.getInstance();

        // Needs the hosting view, so the toolbar menu is built here rather than in onCreateView.
        setupToolbarMenuForSearchView();

        // Focusable child views in a row can take clicks away from the list. Blocking descendant
        // focus lets taps reach onListItemClick.
        getListView().setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        CFPEmptyView emptyView = getNoEventsFoundEmptyViewBuilder().build();

        ((ViewGroup) getListView().getParent()).addView(emptyView);
        // The empty view is added to the list's parent so it is part of the layout. setEmptyView
        // then shows it whenever the merged adapter has no items.
        getListView().setEmptyView(emptyView);

    }

    /**
     * Default empty state. onLoadFinished swaps back to it whenever the no-search-results state
     * does not apply.
     */
    private CFPEmptyView.EmptyViewBuilder getNoEventsFoundEmptyViewBuilder(){
        CFPEmptyView.EmptyViewBuilder emptyViewBuilder = new CFPEmptyView.EmptyViewBuilder(getContext())
                .setTitleWithNounReplacement(
                        getString(R.string.no_noun_found_title_text),
                        CFPStringUtils.capitalizeFirstLetter(getString(R.string.events))
                )
                .setDescription(getString(R.string.no_noun_found_description_text))
                .setDrawableResource(R.drawable.ic_local_library_64dp);

        return emptyViewBuilder;
    }

    @Override
    public void onStart() { // Called when the fragment becomes visible
        super.onStart();
        // Registration is paired with the unregister in onStop, so UpdateFairListEvent is
        // delivered only while the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() { // Called when the fragment is no longer visible to the user
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onResume() { // Called when starts interacting with user
        super.onResume();

        // The list is rebuilt on every resume, so returning to the screen always re-runs all three
        // queries.
        updateFairList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateFairListEvent(UpdateFairListEvent event) { // Called when update event is posted

        // mSearchMenuItem is null until setupToolbarMenuForSearchView has run.
        if (mSearchMenuItem != null) {
            updateSearchViewColors();
        }

        updateFairList();
    }


    /**
     * Collapses any open search and reapplies the current AppColors to the search view and its
     * icon, for example after the selected app's colors change.
     */
    public void updateSearchViewColors(){
        if(mSearchMenuItem != null && mSearchView != null) {
            // Reset searchView
            SharedPreferences sharedPref = DraraVan.getAppContext().getSharedPreferences(DraraVan.getSP(), 0);
            int selectedAppID = sharedPref.getInt("selectedAppID", 0);

            AppColors appColors = AppColors.getInstance();

            mSearchMenuItem.collapseActionView();

            mSearchView.setActionBarBackgroundColor(appColors.getColor(R.color.actionbar_background_color));
            mSearchView.setActionBarTextColor(appColors.getColor(R.color.actionbar_text_color));

            if(mSearchMenuItem.getIcon() != null) {
                // mutate() gives this icon its own drawable state, so the tint does not spread to
                // other users of the same resource.
                mSearchMenuItem.getIcon().mutate().setColorFilter(appColors.getColor(R.color.actionbar_text_color), PorterDuff.Mode.MULTIPLY);
            }
        }
    }



    /**
     * Looks up the toolbar in the parent DialogFragment's view when nested in one, otherwise in
     * the activity. A view with id fairListToolBar must exist in whichever one is used.
     */
    public void setupToolbarMenuForSearchView(){
        Toolbar toolbar;
        if(getParentFragment() instanceof DialogFragment){
            toolbar = (Toolbar) getParentFragment().getView().findViewById(R.id.fairListToolBar);

        } else {
            toolbar = (Toolbar) getActivity().findViewById(R.id.fairListToolBar);
        }
        toolbar.inflateMenu(R.menu.app_list_menu);

        final Menu menu = toolbar.getMenu();

        AppColors appColors = AppColors.getInstance();

        final int toolBarActionForegroundColor = appColors.getColor(R.color.actionbar_text_color);
        final int toolBarActionBackgroundColor = appColors.getColor(R.color.actionbar_background_color);

        // hook up menu icon
        mSearchMenuItem = menu.add("Search");
        // Below API 21 vector resources cannot be loaded with getDrawable, so the compat loader is
        // used instead. Both branches apply the same tint.
        if (Build.VERSION.SDK_INT < 21) {

            VectorDrawableCompat vectorDrawableCompat = VectorDrawableCompat.create(
                    getResources(),
                    R.drawable.ic_search_24dp,
                    null
            );

            vectorDrawableCompat.mutate().setColorFilter(
                    toolBarActionForegroundColor,
                    PorterDuff.Mode.MULTIPLY
            );

            mSearchMenuItem.setIcon(vectorDrawableCompat);

        } else {
            Drawable myIcon = getResources().getDrawable(R.drawable.ic_search_24dp);

            myIcon.mutate().setColorFilter(
                    toolBarActionForegroundColor,
                    PorterDuff.Mode.MULTIPLY
            );

            mSearchMenuItem.setIcon(myIcon);
        }

        // The icon always stays in the toolbar and expands into the search view when tapped.
        mSearchMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        // hook up search view
        mSearchView = new CFPSearchView(getActivity());


        // Listen to search view query text change
        mSearchView.setOnQueryTextListener(this);

        // The query listener set just above sends typing to onQueryTextChange and submits to
        // onQueryTextSubmit.
        mSearchView.setupSearchView(
                menu,
                mSearchMenuItem, // hook up search menu item to search view
                toolbar,
                getString(R.string.search_fairs),
                toolBarActionForegroundColor,
                toolBarActionBackgroundColor
        );

        mSearchMenuItem.setActionView(mSearchView);

    }

    /**
     * Switches the selected mobile app by short name, then rebuilds the list so the loaders query
     * with the new app id.
     */
    public void updateMobileAppAndRefreshFairList(String shortName){
        updateSelectedMobileAppForShortName(shortName);
        updateFairList();
    }

    /**
     * Looks up the mobile app row whose short_name matches exactly. A null cursor or an empty
     * result shows the org-not-found dialog instead of changing the selection.
     */
    private void updateSelectedMobileAppForShortName(String shortName){
        String[] mobile_app_projection = {
                "_id",
                "name",
                "short_name",
                "app_id",
                "is_active",
                "logo_url"
        };

        String mobileAppSelectionClause =
                "short_name = ?";

        String[] input = new String[1];
        input[0] = shortName;

        Cursor myCursor = getActivity().getContentResolver().query(
                Server.Mobile_Apps.CONTENT_URI,
                mobile_app_projection,
                mobileAppSelectionClause,
                input,
                null);

        // This potentially could happen if shortname in url is misspelled
        if(myCursor != null) {
            if (myCursor.moveToFirst()) {
                selectMobileAppForCursor(myCursor);
            } else {
                CFPOrgNotFoundAlertDialog.show(getContext());
            }
            // The cursor is closed after use whether or not a row was found.
            myCursor.close();

        } else {
            CFPOrgNotFoundAlertDialog.show(getContext());
        }

    }


    // This function checks whether the mobile app short_name was found successfully or not
    private void selectMobileAppForCursor(Cursor mobileAppCursor){

        // is_active is stored as text, so only the exact string "true" selects the app. Any other
        // value shows the org-not-found dialog.
        String isActive = mobileAppCursor.getString(mobileAppCursor.getColumnIndex("is_active"));
        if (isActive.equals("true")){

            String shortname = mobileAppCursor.getString(mobileAppCursor.getColumnIndex("short_name"));
            int appId = mobileAppCursor.getInt(mobileAppCursor.getColumnIndex("app_id"));
            String fullname = mobileAppCursor.getString(mobileAppCursor.getColumnIndex("name"));
            String logoURL = mobileAppCursor.getString(mobileAppCursor.getColumnIndex("logo_url"));

            SharedPreferences mPrefs = getContext().getSharedPreferences(DraraVan.getSP(), 0);
            SharedPreferences.Editor mPrefsEdit = mPrefs.edit();

            ServerPathGen.setSchoolSubPath(shortname);
            mPrefsEdit.putBoolean("appSelected",true);
            mPrefsEdit.putString("selectedAppShortName", shortname);
            mPrefsEdit.putString("selectedAppFullName", fullname);
            mPrefsEdit.putString("selectedAppLogoURL", logoURL);
            mPrefsEdit.putInt("selectedAppID", appId);
            // commit() writes synchronously, so the new app selection is stored before the data
            // fetch below starts.
            mPrefsEdit.commit();

            DraraVan.setAppNeedsUpdateDisplayed(false);

            // get data from new shortname
            ServerContentProvider.getData(false, null);

            Role currentRole = RoleAccessor.getInstance().getCurrentRole();
            // Students lose the recruiter push tag, recruiters get it, and any other role leaves
            // tags unchanged.
            switch(currentRole){
                case STUDENT:
                    CFPOneSignalTagManager.getInstance().deleteRecruiterTag();
                    break;

                case RECRUITER:
                    CFPOneSignalTagManager.getInstance().sendRecruiterTag();
                    break;

                default:
                    break;
            }

            cfpAnalytics.setUserProperties(ServerPathGen.getShortName(), null, currentRole);

            // Update app_id notification
            AppColors.getInstance().notifyMobileAppIdChange(appId);

            //Logging Shortname and fair name to crashlytics
            FirebaseCrashlytics.getInstance().setCustomKey("MOBILE APP SHORT NAME", ServerPathGen.getShortName());
            // No fair is selected yet for the newly chosen app, so the crash key is reset to a
            // placeholder.
            FirebaseCrashlytics.getInstance().setCustomKey("FAIR APP ID", "No Fair");


        } else {
            CFPOrgNotFoundAlertDialog.show(getContext());
        }
    }


    /**
     * Each call builds new adapters and a new merge adapter, then restarts the loaders. The loads
     * finish asynchronously, so the list starts empty and fills in through onLoadFinished.
     */
    private void updateFairList() {

        mCombinedFairListAdapter = new MergeAdapter();

        // The desired columns to be bound
        String[] columns = new String[] {
                "name",
                "formatted_time",
                "address",
                "org_name"
        };

        int[] views = new int[] {
                R.id.fairName,
                R.id.fairStartDate,
                R.id.fairLocation,
                R.id.fairOrganizationName

        };

        mCurrentFairsCursorAdapter = new
                FairListCursorAdapter(
                getActivity(),
                R.layout.fairs_list_item,
                null,
                columns,
                views,
                0,
                this
        );

        mPastFairsCursorAdapter = new
                FairListCursorAdapter(
                getActivity(),
                R.layout.fairs_list_item,
                null,
                columns,
                views,
                0,
                this
        );

        // Retrieve data from database with CursorLoader
        LoaderManager.getInstance(this).restartLoader(MOBILE_APPS_CURSOR_LOADER_ID, null, this);
        LoaderManager.getInstance(this).restartLoader(CURRENT_FAIRS_LIST_CURSOR_LOADER_ID, null, this);
        LoaderManager.getInstance(this).restartLoader(PAST_FAIRS_LIST_CURSOR_LOADER_ID, null, this);


        //Header into adapter must be inflated before
        mPastFairsHeader = (LinearLayout) View.inflate(
                getActivity().getApplicationContext(),
                R.layout.list_header_w_out_logo,
                null
        );

        // Set Override Title
        TitleOverrides titleOverrides = TitleOverrides.getInstance();

        TextView pastFairsTextView = (TextView) mPastFairsHeader.findViewById(R.id.list_header_title);

        // The header title comes from TitleOverrides, keyed by the string resource id.
        pastFairsTextView.setText(titleOverrides.getTitle(R.string.fair_list_segment_header));

        // Merge Adapter
        mCombinedFairListAdapter.addAdapter(mCurrentFairsCursorAdapter);
        // Passing false adds the header as a disabled item, so tapping it does not produce a list
        // click.
        mCombinedFairListAdapter.addView(mPastFairsHeader, false);
        mCombinedFairListAdapter.addAdapter(mPastFairsCursorAdapter);

        setListAdapter(mCombinedFairListAdapter);
    }

    /**
     * Only the two fair loaders are restarted; the logo flag does not depend on the search text.
     * For example, typing "j" then "jo" restarts both loaders twice, while a repeated "jo" does
     * nothing.
     */
    @Override
    public boolean onQueryTextChange(String newFilter) {
        // Only update when the new filter differs from the current one
        if (mCurFilter != null && newFilter != null && !mCurFilter.equals(newFilter)) {
            // Updates current filter to new filter
            mCurFilter = newFilter;
            // Restarts the fair loaders. This triggers onCreateLoader(), which builds the
            // selection from mCurFilter.
            LoaderManager.getInstance(this).restartLoader(CURRENT_FAIRS_LIST_CURSOR_LOADER_ID, null, this);
            LoaderManager.getInstance(this).restartLoader(PAST_FAIRS_LIST_CURSOR_LOADER_ID, null, this);
        }

        // Returning true marks the text change as handled by this listener.
        return true;
    }

    @Override
    public boolean onClose() {
        // Clears a non-empty query with submit set to true, so the listener receives the cleared
        // query.
        if (!TextUtils.isEmpty(mSearchView.getQuery())) {
            mSearchView.setQuery(null, true);
        }
        return true;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard state, so after a submit a visible keyboard is
        // hidden.
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        return true;
    }

    /**
     * id is the _id of the fair row behind the tapped item. It is used to re-query the full fair
     * record, including the lock fields that the list projection does not load.
     */
    @Override
    public void onListItemClick(ListView listView, View v, int position, long id) {

        String[] returnColumns = new String[] {
                "server_id",
                "name",
                "is_multi_day",
                "is_stale",
                "stale_message",
                "num_days",
                "app_id",
                "employer_locked",
                "employer_lockcode"
        };
        Cursor c = getActivity().getContentResolver().query(
                Server.Fairs.CONTENT_URI,
                returnColumns,
                "_id = ?",
                new String[] {String.valueOf(id)},
                null);

        // Collapses the search action view
        mSearchMenuItem.collapseActionView();

        // When no row matches the id, nothing is selected and the cursor is still closed below.
        if (c.moveToFirst()){
            // show was able to find requested cursor in DB

            mSelectedFairView = v;

            int columnIndex = c.getColumnIndex("server_id");
            mSelectedFairVars.fairPath = c.getString(columnIndex);
            columnIndex = c.getColumnIndex("name");
            mSelectedFairVars.fairName = c.getString(columnIndex);
            columnIndex = c.getColumnIndex("is_multi_day");
            mSelectedFairVars.fairIsMultiDay = c.getString(columnIndex);
            columnIndex = c.getColumnIndex("is_stale");
            // parseBoolean returns true only for "true", ignoring case, so null or any other text
            // counts as not stale.
            mSelectedFairVars.fairIsStale = Boolean.parseBoolean(c.getString(columnIndex));
            columnIndex = c.getColumnIndex("stale_message");
            mSelectedFairVars.fairStaleMessage = c.getString(columnIndex);
            columnIndex = c.getColumnIndex("num_days");
            mSelectedFairVars.fairNumDays = c.getInt(columnIndex);
            columnIndex = c.getColumnIndex("app_id");
            mSelectedFairVars.fairAppId = c.getInt(columnIndex);
            // The long row id is narrowed to int for the selectedFairID preference.
            mSelectedFairVars.id = (int) id;

            String employerLocked = c.getString(c.getColumnIndex("employer_locked"));
            mEmployerLockcode = c.getString(c.getColumnIndex("employer_lockcode"));

            // Only a recruiter tapping a fair whose employer_locked column is "true" is asked for
            // the lock code. Every other case selects the fair immediately.
            if(RoleAccessor.getInstance().isCurrentRole(Role.RECRUITER) && employerLocked.equals("true")){

                DialogFragment dialogFragment = EmployerLockedDialogFragment.newInstance(
                        getString(R.string.lock_dialog_message),
                        true
                );
                // This fragment is registered as the dialog's target with
                // LOCK_DIALOG_REQUEST_CODE.
                dialogFragment.setTargetFragment(this, LOCK_DIALOG_REQUEST_CODE);

                // When nested in a DialogFragment, the lock dialog goes on the parent's child
                // fragment manager; otherwise it goes on the activity's manager.
                if(getParentFragment() instanceof DialogFragment){
                    dialogFragment.show(
                            getParentFragment().getChildFragmentManager(),
                            EmployerLockedDialogFragment.class.getSimpleName()
                    );

                } else {
                    dialogFragment.show(
                            getActivity().getSupportFragmentManager(),
                            EmployerLockedDialogFragment.class.getSimpleName()
                    );

                }

            } else {
                // if employer isn't locked or the role is a student
                // select the fair without asking for the lockcode
                selectFair();
            }
        }

        c.close();
    }

    /**
     * Requires mSelectedFairView to have been set by onListItemClick. It is cleared here, so each
     * tap leads to at most one selection.
     */
    private void selectFair(){

        View v = mSelectedFairView;
        mSelectedFairView = null;

        SharedPreferences mPrefs = v.getContext().getSharedPreferences(DraraVan.getSP(), 0);
        SharedPreferences.Editor mPrefsEdit = mPrefs.edit();
        mPrefsEdit.putBoolean("fairSelected",true);
        mPrefsEdit.putInt("selectedFairID", mSelectedFairVars.id);
        mPrefsEdit.putString("selectedFairPath",mSelectedFairVars.fairPath);
        mPrefsEdit.putString("selectedFairName", mSelectedFairVars.fairName);
        mPrefsEdit.putString("selectedFairIsMultiDay", mSelectedFairVars.fairIsMultiDay);
        mPrefsEdit.putInt("selectedFairNumDays",  mSelectedFairVars.fairNumDays);
        mPrefsEdit.putBoolean("selectedFairIsStale", mSelectedFairVars.fairIsStale);
        // Switching fairs resets the per-fair UI state: the company tab goes back to 0, the saved
        // filter name is emptied, and the stored map and nav-tab choices are removed.
        mPrefsEdit.putInt("selectedCompanyTab", 0);
        mPrefsEdit.putString("companyFiltersSavedFilterFieldName", "");
        mPrefsEdit.remove("SP_MAP_FAVORITE_STATUS");
        mPrefsEdit.remove("SP_MAP_SELECTED_DAY");
        mPrefsEdit.remove("SP_MAP_SELECTED_MAP");
        mPrefsEdit.remove("selectedNavBarTabName");

        // Set a default stale message when the fair has none
        String selectedFairStaleMessage = getString(R.string.empty_server_stale_message);
        if(!TextUtils.isEmpty(mSelectedFairVars.fairStaleMessage)){
            selectedFairStaleMessage = mSelectedFairVars.fairStaleMessage;
        }

        mPrefsEdit.putString("selectedFairStaleMessage", selectedFairStaleMessage);
        // The preferences are committed before the accessors reload and before navigation starts.
        mPrefsEdit.commit();
        DraraVan.setAppNeedsUpdateDisplayed(false);
        DraraVan.setFairIsStaleDisplayed(false);

        reloadAccessors();

        cfpAnalytics.setUserProperties(
                ServerPathGen.getShortName(),
                String.valueOf(mSelectedFairVars.fairAppId),
                RoleAccessor.getInstance().getCurrentRole()
        );


        // Inside a dialog, the dialog is dismissed and the host activity is reset to tab 0, which
        // requires the activity to be a MainNavigationActivity. Otherwise a new
        // MainNavigationActivity is started with the extra "update" set to true.
        if(getParentFragment() instanceof DialogFragment){
            ((DialogFragment) getParentFragment()).dismiss();

            // Switch back to home tab after picking a new fair
            ((MainNavigationActivity) getActivity()).resetMainNavigationActivity(0);

        } else {
            Intent i = new Intent(v.getContext(), MainNavigationActivity.class);
            i.putExtra("update", true);
            v.getContext().startActivity(i);
        }

    }

    private void reloadAccessors(){
        TitleOverrides.getInstance().loadTitleOverrides();
        FieldsAccessor.getInstance().loadFields();
        ActiveFairAccessor.getInstance().loadCurrentValues();
    }


    /**
     * Snapshot of the tapped fair's columns, filled in onListItemClick and read by selectFair.
     * fairIsStale is boxed, but it is only ever assigned the result of parseBoolean.
     */
    private final class FairVars {
        int id;
        String fairPath;
        String fairName;
        String fairIsMultiDay;
        Boolean fairIsStale;
        String fairStaleMessage;
        int fairNumDays;
        int fairAppId;
    }


    @Override
    public void onCodeSubmit(String lockCode) {
        // The entered code must equal the stored lock code exactly, including case. On a mismatch
        // the dialog is shown again with the entered code and false, and this repeats until a
        // matching code is entered or the dialog is dismissed.
        if (lockCode.equals(mEmployerLockcode)) {
            selectFair();

        } else {
            DialogFragment dialogFragment = EmployerLockedDialogFragment.newInstance(
                    lockCode,
                    getString(R.string.lock_dialog_message),
                    false
            );
            dialogFragment.setTargetFragment(this, LOCK_DIALOG_REQUEST_CODE);

            if(getParentFragment() instanceof DialogFragment){
                dialogFragment.show(
                        getParentFragment().getChildFragmentManager(),
                        EmployerLockedDialogFragment.class.getSimpleName()
                );

            } else {
                dialogFragment.show(
                        getActivity().getSupportFragmentManager(),
                        EmployerLockedDialogFragment.class.getSimpleName()
                );

            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // An id not listed below leaves the loader null.
        Loader<Cursor> loader = null;
        switch (id) {
            case CURRENT_FAIRS_LIST_CURSOR_LOADER_ID:
                // A fair whose end_date is at or after the current time goes in the upcoming
                // section, earliest start first. One that has already ended goes in the past
                // section, latest start first.
                loader = createFairsCursorLoaderForTimeSelectionClauseAndSortOrder("end_date >= ?", "start_date ASC");
                break;

            case PAST_FAIRS_LIST_CURSOR_LOADER_ID:
                loader = createFairsCursorLoaderForTimeSelectionClauseAndSortOrder("end_date < ?", "start_date DESC");
                break;

            case MOBILE_APPS_CURSOR_LOADER_ID:
                loader = getShowLogosInFairListCursorLoader();

        }

        return loader;
    }

    /**
     * Builds the fair query, and the placeholders must match the order of values added to input.
     * For example, in a container app with filter "job" the selection is "is_active = ? AND
     * end_date >= ? AND mobile_app_id = ? AND (name LIKE ? OR org_name LIKE ? OR address LIKE ? OR
     * location LIKE ? )" with values "true", now, appId and "%job%" four times.
     */
    private Loader<Cursor> createFairsCursorLoaderForTimeSelectionClauseAndSortOrder(String timeSelectionClause, String sortOrder){

        String[] mFairsProjection = {
                "_id",
                "name",
                "org_name",
                "formatted_time",
                "start_date",
                "end_date",
                "location",
                "address",
                "logo_url"
        };

        String selection =
                "is_active = ? AND " +
                        timeSelectionClause;

        ArrayList<String> input = new ArrayList<>();

        input.add("true");
        // end_date is compared with the current time in milliseconds, bound as a string.
        input.add(String.valueOf(System.currentTimeMillis()));

        // Add app id to selection input for container app
        if (BuildConfig.CONTAINER_APP) {
            SharedPreferences sharedPref = getActivity().getSharedPreferences(DraraVan.getSP(), 0);
            // Falls back to 0 when no app has been selected.
            int selectedAppID = sharedPref.getInt("selectedAppID", 0);

            selection += " AND mobile_app_id = ?";

            input.add(String.valueOf(selectedAppID));


        }

        // Include search terms in selection if exists
        String[] searchColumns = new String[] {
                "name",
                "org_name",
                "address",
                "location"
        };

        // Add each search parameter as a string in input and update the selection
        String searchTermSelection = "";
        if (!TextUtils.isEmpty(mCurFilter)){

            // Remove double quotes from input if present
            mCurFilter = mCurFilter.replaceAll("\"","");

            String prefix = " AND (";
            String suffix = " LIKE ?";

            String prefix2 = " OR ";

            searchTermSelection = prefix;

            // Make sure there are an appropriate number of columns and input based on all search fields
            int i = 0;
            // Adds one "column LIKE ?" per search column, with OR only between items. Four columns
            // give four placeholders and three ORs.
            while (i < (searchColumns.length)){
                searchTermSelection += searchColumns[i] + suffix;
                // The % wildcards make each column match the filter as a substring.
                input.add("%" + mCurFilter + "%");
                i++;
                if(i < (searchColumns.length)) {
                    searchTermSelection += prefix2;
                }

            }

            searchTermSelection += " )";

        }

        // Concat the search terms to the selection clause
        selection = selection+ searchTermSelection;

        // Convert input ArrayList into String[] and pass to cursorLoader
        String[] selectionInput = new String[input.size()];
        selectionInput = input.toArray(selectionInput);

        // Get the fairs for the selected mobile app
        return new CursorLoader(
                getActivity(),
                Server.Fairs.CONTENT_URI,
                mFairsProjection,
                selection,
                selectionInput,
                sortOrder
        );


    }

    /**
     * The query returns a row only when an active app has show_logos_in_fair_list set to "true",
     * limited to the selected app id in a container app. onLoadFinished uses just the row count.
     */
    private Loader<Cursor> getShowLogosInFairListCursorLoader(){

        String[] mobile_app_projection = {
                "show_logos_in_fair_list"
        };


        String mobileAppSelectionClause =
                "is_active = " + "\"true\" "
                        + " AND " +
                        "show_logos_in_fair_list = " +"\"true\"";

        // Add app id to selection input for container app
        if (BuildConfig.CONTAINER_APP) {
            SharedPreferences sharedPref = getActivity().getSharedPreferences(DraraVan.getSP(), 0);
            int selectedAppID = sharedPref.getInt("selectedAppID", 0);

            mobileAppSelectionClause += " AND app_id = " + selectedAppID;
        }


        return new CursorLoader(
                getContext(),
                Server.Mobile_Apps.CONTENT_URI,
                mobile_app_projection,
                mobileAppSelectionClause,
                null,
                null
        );
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Each loader result goes to its own target: the current adapter, the past adapter plus
        // the header's visibility, or the logo flag.
        switch(loader.getId()){
            case CURRENT_FAIRS_LIST_CURSOR_LOADER_ID:
                mCurrentFairsCursorAdapter.swapCursor(cursor);
                break;

            case PAST_FAIRS_LIST_CURSOR_LOADER_ID:
                mPastFairsCursorAdapter.swapCursor(cursor);
                // A null cursor leaves the header's visibility unchanged; an empty one hides it.
                if(cursor != null){
                    if(cursor.getCount() > 0){
                        mCombinedFairListAdapter.setActive(mPastFairsHeader, true);

                    } else {
                        mCombinedFairListAdapter.setActive(mPastFairsHeader, false);
                    }

                }

                // The merge adapter is notified because the header's visibility may have changed.
                mCombinedFairListAdapter.notifyDataSetChanged();
                break;

            case MOBILE_APPS_CURSOR_LOADER_ID:
                // Any returned row means logos are shown; a null or empty cursor turns them off.
                if (cursor != null && cursor.getCount() > 0) {
                    mShowFairLogos = true;

                } else {
                    mShowFairLogos = false;
                }

                // The list is refreshed so rows redraw with the new logo setting.
                mCombinedFairListAdapter.notifyDataSetChanged();
                break;

        }

        // Runs after every loader result. The search-specific empty view is used only when both
        // fair adapters are empty and a filter is set; otherwise the default empty view is used.
        if(mCurrentFairsCursorAdapter.getCount() == 0 &&
                mPastFairsCursorAdapter.getCount() == 0 &&
                !TextUtils.isEmpty(mCurFilter)){
            ((CFPEmptyView) getListView().getEmptyView()).updateEmptyViewWithBuilder(getNoSearchFoundEmptyViewBuilder());

        } else {
            ((CFPEmptyView) getListView().getEmptyView()).updateEmptyViewWithBuilder(getNoEventsFoundEmptyViewBuilder());

        }
    }

    /**
     * Empty state used when a search matches no fairs, with the lower-cased events noun filled
     * into the description.
     */
    private CFPEmptyView.EmptyViewBuilder getNoSearchFoundEmptyViewBuilder(){
        CFPEmptyView.EmptyViewBuilder emptyViewBuilder = new CFPEmptyView.EmptyViewBuilder(getContext())
                .setTitle(getString(R.string.no_search_results))
                .setDescriptionWithNounReplacement(
                        getString(R.string.no_search_results_description),
                        getString(R.string.events).toLowerCase()
                )
                .setDrawableResource(R.drawable.ic_search_white_128dp);

        return emptyViewBuilder;
    }

    /**
     * Drops the adapters' references to cursors the loader is releasing. The mobile-app cursor is
     * never kept, so it needs no handling here.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch(loader.getId()){
            case CURRENT_FAIRS_LIST_CURSOR_LOADER_ID:
                mCurrentFairsCursorAdapter.swapCursor(null);
                break;
            case PAST_FAIRS_LIST_CURSOR_LOADER_ID:
                mPastFairsCursorAdapter.swapCursor(null);
                break;

        }
    }

}
