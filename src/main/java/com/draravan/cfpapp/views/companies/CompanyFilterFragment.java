package com.draravan.cfpapp.views.companies;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.draravan.cfpapp.DraraVan;
import com.draravan.cfpapp.R;
import com.draravan.cfpapp.analytics.core.CFPAnalytics;
import com.draravan.cfpapp.analytics.core.CFPAnalyticsAccessor;
import com.draravan.cfpapp.provider.ActiveFairAccessor;
import com.draravan.cfpapp.provider.AppColors;
import com.draravan.cfpapp.provider.Server;
import com.draravan.cfpapp.provider.ServerPathGen;
import com.draravan.cfpapp.utils.CFPOneSignalTagManager;

/**
 * Lists the active filter values of one segment of the current fair. A tap toggles is_selected in
 * the Filters provider and reloads the list. Apply only notifies the host.
 */
public final class CompanyFilterFragment extends ListFragment implements
        LoaderManager.LoaderCallbacks<Cursor> {

    private static final int APPLY_ID = 2;
    private static final String FILTER_SEGMENT_TITLE_ARG = "FILTER_SEGMENT_TITLE_ARG";
    private static final String KEY_CONTENT = "TestFragment:Content";
    private static final int CLEAR_SELECTIONS__ID = 1;

    @SuppressWarnings("unused")
    private static final String TAG = "COMPANY_FILTER_FRAGMENT";
    // Views in each list row that display the filter columns
    int[] filterListViews = new int[]{R.id.FilterItemName};
    // Columns read from the filters table
    String[] filtersProjection = new String[]{"_id", "value", "is_selected",
            "field_name"};
    // Columns bound to the list row views
    String[] filtersColumns = new String[]{"value"};
    private String mFilterSegmentTitle = "???";
    private String[] projection;
    private String[] columns;
    private Integer currentFairID;

    // Define the SQL where clause and the arguments to be substituted in the
    // clause
    private String[] selectionArgs = null;
    private String selectionClause = null;

    private Uri contentUri;
    private CustomFilterListCursorAdapter mAdapter = null;
    /**
     * This field is shared by all instances. newInstance writes the id, but onActivityCreated and
     * onListItemClick reset it to 0 before any loader call, and each fragment's LoaderManager is
     * separate.
     */
    private static int loaderID;
    private CFPAnalytics cfpAnalytics = CFPAnalyticsAccessor.getInstance();

    OnFiltersAppliedListener mFiltersAppliedCallback;

    /**
     * The title travels in the arguments so it survives recreation. The id is kept only in the
     * static loaderID.
     */
    public static CompanyFilterFragment newInstance(int id, String title) {
        CompanyFilterFragment f = new CompanyFilterFragment();

        // Supply index input as an argument.
        Bundle args = new Bundle();
        args.putString(FILTER_SEGMENT_TITLE_ARG, title);
        f.setArguments(args);
        loaderID = id;

        return f;
    }

    /**
     * A container Activity must implement this interface so the fragment can
     * deliver messages
     */
    public interface OnFiltersAppliedListener {
        /**
         * Handle the applied filter selections
         */
        void onFiltersApplied();
    }

    /**
     * Called when a fragment is first attached to its activity. onCreate() will
     * be called after this.
     *
     * @param activity The activity that the fragment is being created in.
     */
    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        try {
            // The host activity must implement OnFiltersAppliedListener, or attaching fails with a
            // ClassCastException.
            mFiltersAppliedCallback = (OnFiltersAppliedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnCompanySelectedListener");
        }
    }

    /**
     * Called when the fragment is no longer attached to its activity. This is
     * called after onDestroy().
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mFiltersAppliedCallback = null;
    }

    /**
     * Fragment lifecycle method.
     * <p/>
     * Called when this fragment's activity's onCreate() method has returned.
     *
     * @param savedInstanceState Null if the activity is being created for the first time,
     *                           otherwise the activity is being recreated and this is the previous state.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Create analytics library instance
        cfpAnalytics = CFPAnalyticsAccessor.getInstance();

        // Get the arguments passed to this fragment
        mFilterSegmentTitle = getArguments() != null ? getArguments().getString(
                FILTER_SEGMENT_TITLE_ARG) : "???";

        getActivity().getSharedPreferences(DraraVan.getSP(), Context.MODE_PRIVATE);

        // An active fair must be set, since toString on a null Integer throws.
        currentFairID = ActiveFairAccessor.getInstance().getDBId();
        String currentFairIDStr = currentFairID.toString();

        // Create projections, columns and uris for query
        projection = filtersProjection;
        columns = filtersColumns;
        contentUri = Server.Filters.CONTENT_URI;

        // Initialize the query to retrieve the active filters of this segment
        loaderID = 0;
        // is_active is compared as the text "true". The arguments follow the order of the
        // placeholders.
        selectionClause = "fair_id = ? AND field_name = ? AND is_active = ?";
        selectionArgs = new String[3];
        selectionArgs[0] = currentFairIDStr;
        selectionArgs[1] = ServerPathGen
                .getFilterFieldName(mFilterSegmentTitle);
        selectionArgs[2] = "true";
        // Initialize the loader
        LoaderManager loaderManager = LoaderManager.getInstance(this);
        // These query fields must be set before initLoader, because onCreateLoader reads them. On
        // recreation, initLoader reuses an existing loader with this id.
        loaderManager.initLoader(loaderID, null, this);

        // The adapter starts without a cursor; onLoadFinished supplies it.
        mAdapter = new CustomFilterListCursorAdapter(getActivity(),
                R.layout.filter_list_item, null, columns, filterListViews, APPLY_ID);

        // Set the adapter
        setListAdapter(mAdapter);

        // Set the color for the custom actionbar
        initToolbar();

    }

    /**
     * Method called by Android framework to preserve data when Instance State
     * changes. Saves a small amount of data for the fragment for use in
     * onCreate() or onCreateView() or onActivityCreated()
     * <p/>
     * The Content value corresponds to the argument value defined above
     *
     * @param outState Bundle to hold data
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_CONTENT, mFilterSegmentTitle);
    }

    /**
     * Method called by Android framework to provide the secondary view to this
     * fragment and assign it to the container in the parent layout.
     *
     * @param inflater           Inflater to render the view inside container
     * @param container          Parent ViewGroup that is the parent of this fragment
     * @param savedInstaceNotUsd Bundle that contains data for prior saved instance
     * @return View that is rendered inside container
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstaceNotUsd) {

        inflater.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View thisView = inflater.inflate(R.layout.filter_list, container,
                false);

        return thisView;

    }

    /**
     * Method to initialize the action bar with the colors used throughout the
     * application.
     */
    private void initToolbar() {
        LinearLayout toolbar = (LinearLayout) getView().findViewById(
                R.id.filters_toolbar_bottom);

        AppColors appColors = AppColors.getInstance();
        int toolbarBGColor = appColors
                .getColor(R.color.actionbar_background_color);
        int toolbarTextColor = appColors
                .getColor(R.color.actionbar_text_color);

        toolbar.setBackgroundColor(toolbarBGColor);
        Button clearAll = (Button) getView().findViewById(
                R.id.companyFilterFragmentClearAll);
        Button clearSelections = (Button) getView().findViewById(
                R.id.companyFilterFragmentClearSelections);
        Button apply = (Button) getView().findViewById(R.id.companyFilterFragmentApply);
        clearAll.setTextColor(toolbarTextColor);
        clearSelections.setTextColor(toolbarTextColor);
        apply.setTextColor(toolbarTextColor);

        clearAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFilters(true);
            }
        });
        clearSelections.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFilters(false);
            }
        });
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The parent fragment must be a DialogFragment, or this cast throws. Selections
                // are already stored row by row, so apply only notifies the host and closes the
                // dialog.
                mFiltersAppliedCallback.onFiltersApplied();
                ((DialogFragment)getParentFragment()).dismiss();
            }
        });
    }

    /**
     * Call this method to set is_selected to "false" for all filters of the
     * current fair or only for the filters of this fragment's category
     *
     * @param clearAllItems Boolean to show if this method should operate on the
     *                      current category only (false)
     *                      or on all rows of the fair (true)
     */
    private void clearFilters(Boolean clearAllItems) {
        // Set the value for the is_selected column to false
        ContentValues values = new ContentValues();
        // is_selected is stored as the text "true" or "false", matching what onListItemClick
        // writes.
        values.put("is_selected", "false");
        ContentResolver cr = getActivity().getContentResolver();

        // Set the selection arguments for the update
        Uri updateSelectionsURI = Server.Filters.CONTENT_URI;

        // Determine which selections to update
        Integer currentFairID = ActiveFairAccessor.getInstance().getDBId();

        String[] updateArgs;
        String updateWhere;
        // true clears every filter of the fair, across all segments. false clears only this
        // segment's field_name.
        if (clearAllItems) {
            updateArgs = new String[]{currentFairID.toString()};
            updateWhere = "fair_id = ?";
        } else {
            // If clear the selections only, pass the current fragments field_name
            updateArgs = new String[]{currentFairID.toString(),
                    ServerPathGen.getFilterFieldName(mFilterSegmentTitle)};
            updateWhere = "fair_id = ? AND field_name =  ?";
        }

        // Reset the selections
        cr.update(updateSelectionsURI, values, updateWhere, updateArgs);

    }

    private void sendTagToOneSignalForFilter(String filterValue) {
        // The tag key is the segment's filter field name, so each segment gets its own tag.
        String onesignalTrackingTag = ServerPathGen
                .getFilterFieldName(mFilterSegmentTitle);
        String appId = ActiveFairAccessor.getInstance().getAppId();
        CFPOneSignalTagManager cfpOneSignalTagManager = CFPOneSignalTagManager
                .getInstance();
        cfpOneSignalTagManager.sendFilterTag(onesignalTrackingTag, filterValue, appId);

    }

    /**
     * Event handler called when a filter is selected or deselected
     * Toggles the is_selected value of the clicked filter
     *
     * @param l        ListView that called this action
     * @param v        View for the ListView
     * @param position ListViews integer position when the item was clicked
     * @param id       Long id for the item in the View
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        // Determine the name for the current tags
        mFilterSegmentTitle = getArguments() != null ? getArguments().getString(
                FILTER_SEGMENT_TITLE_ARG) : "???";

        // id is the clicked row's _id, so the query returns at most that single filter row.
        Cursor c = getActivity().getContentResolver().query(
                Uri.withAppendedPath(contentUri, String.valueOf(id)),
                projection, null, null, null);

        // Determine the current filter based on the users Click action
        if (c.moveToFirst()) {
            Uri updateUri = Server.Filters.CONTENT_URI;
            // Boolean.valueOf is true only for "true" in any case. A null or other value reads as
            // unselected, so the tap selects it.
            Boolean isSelected = Boolean.valueOf(c.getString(c
                    .getColumnIndex("is_selected")));
            String filterValue = c.getString(c
                    .getColumnIndex("value"));

            ContentValues values = new ContentValues();
            // Analytics and the tag are sent only when a filter is selected, never when one is
            // cleared.
            if (isSelected) {
                values.put("is_selected", "false");
            } else {
                values.put("is_selected", "true");
                // Log to analytics library
                cfpAnalytics.logFilterSelected(filterValue, mFilterSegmentTitle);
                sendTagToOneSignalForFilter(filterValue);
            }

            String updateWhere = "_id"
                    + " = \""
                    + c.getString(c.getColumnIndex("_id"))
                    + "\"";
            v.getContext().getContentResolver()
                    .update(updateUri, values, updateWhere, null);

            loaderID = 0;

            LoaderManager loaderManager = LoaderManager.getInstance(this);

            // The restart reruns the query, so the list shows the toggled state.
            loaderManager.restartLoader(loaderID, null, this);
        }
        // Close the cursor resource
        c.close();
    }

    /**
     * Displays a toast with the given input text
     *
     * @param textToOutput String object of the message to display
     */
    @SuppressWarnings("unused")
    private void displayToastWithText(String textToOutput) {
        Toast.makeText(getActivity(), textToOutput, Toast.LENGTH_SHORT).show();
    }

    /**
     * Creates a new Cursor Loader input to loader manager class
     *
     * @param queryId int id of the loader
     * @param bundle  Bundle
     * @return Loader of the filters Cursor
     */
    @SuppressWarnings("deprecation")
    @Override
    public Loader<Cursor> onCreateLoader(int queryId, Bundle bundle) {
        // queryId and bundle are ignored. The query always uses the fields set in
        // onActivityCreated.
        return new CursorLoader(getActivity(), contentUri, projection,
                selectionClause, selectionArgs, null);
    }

    /**
     * Method is called after the onCreateLoader method returns the Loader
     *
     * @param loader   Loader used for the data load
     * @param feedback Cursor that is the result of the set of {project} and {selections}
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onLoadFinished(Loader<Cursor> loader, final Cursor feedback) {
        loader.getId();

        mAdapter.swapCursor(feedback);

    }

    /**
     * Releases the adapter's cursor when the loader is reset
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // This drops the adapter's cursor so it no longer reads one the loader is about to close.
        mAdapter.swapCursor(null);
    }
}
