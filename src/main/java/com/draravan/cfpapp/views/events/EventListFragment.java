package com.draravan.cfpapp.views.events;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.draravan.cfpapp.DraraVan;
import com.draravan.cfpapp.R;
import com.draravan.cfpapp.analytics.core.CFPAnalytics;
import com.draravan.cfpapp.analytics.core.CFPAnalyticsAccessor;
import com.draravan.cfpapp.analytics.core.CFPAnalyticsScreen;
import com.draravan.cfpapp.analytics.core.NavTabScreenAnalytics;
import com.draravan.cfpapp.custom.CFPEmptyView;
import com.draravan.cfpapp.provider.RoleAccessor;
import com.draravan.cfpapp.provider.Server;
import com.draravan.cfpapp.provider.TitleOverrides;
import com.draravan.cfpapp.views.NavTabFragment;
import com.draravan.cfpapp.views.more.MoreDashFragment;
import com.draravan.cfpapp.views.roleSelection.Role;
import com.commonsware.cwac.merge.MergeAdapter;

/**
 * Lists the selected fair's events for the current role in two sections: current events, then a
 * header, then past events.
 */
public final class EventListFragment extends ListFragment implements
        LoaderManager.LoaderCallbacks<Cursor>, NavTabScreenAnalytics {
    private Uri contentUri;
    private SimpleCursorAdapter mCurrentEventsCursorAdapter;
    private SimpleCursorAdapter mPastEventsCursorAdapter;
    private MergeAdapter mCombinedEventListAdapter;


    // Defines a Callback Interface to trigger events when an item is clicked
    MoreDashFragment.OnMoreResourceSelectedListener moreResourceSelectedListener;
    /**
     * "_id" is required by SimpleCursorAdapter and becomes the row id passed to onListItemClick.
     */
    private String[] mProjection = {
            "_id",
            "name",
            "formatted_time",
            "end_date",
    };

    //Column names from which data on events will be read from.
    private String[] mColumns =
            {
                    "name",
                    "formatted_time",
            };

    // The views in the layout file event_list_item that show the columns above
    protected int[] mEventListItems = {R.id.eventName, R.id.eventStartDate, };

    //Logging tag
    private final String TAG = "EVENT_LIST_ACTIVITY";

    private LinearLayout mPastEventsHeader;

    private CFPAnalytics cfpAnalytics = CFPAnalyticsAccessor.getInstance();


    //constructor
    public EventListFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement the listener; it is used to open the details
            // fragment.
            moreResourceSelectedListener = (MoreDashFragment.OnMoreResourceSelectedListener) activity;
        } catch (ClassCastException e) {
            //The activity does not implement the listener
            throw new ClassCastException(activity.toString()
                    + "must implement OnEventListClickedListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to a detached activity.
        moreResourceSelectedListener = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        cfpAnalytics = CFPAnalyticsAccessor.getInstance();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Get a reference to the content url
        contentUri = Server.Events.CONTENT_URI;

        mCombinedEventListAdapter = new MergeAdapter();
        // Loader 1 feeds current events and loader 2 feeds past events; these ids must match
        // onCreateLoader, onLoadFinished and onLoaderReset.
        LoaderManager.getInstance(this).initLoader(1, null, this);
        LoaderManager.getInstance(this).initLoader(2, null, this);

        mCurrentEventsCursorAdapter = new SimpleCursorAdapter(
                getActivity(),                              // Calling Activity
                R.layout.event_list_item,                    // Pointer to the layout for each row
                null,                                       // A cursor, pass in null for one here
                mColumns,                                   // Array of String literals, specify
                // the source columns
                mEventListItems,                             // Resource IDs of Views, view them into
                0); // Flags Indicate which observer will be registered


        mPastEventsCursorAdapter = new SimpleCursorAdapter(
                getActivity(),                              // Calling Activity
                R.layout.event_list_item,                    // Pointer to the layout for each row
                null,                                       // A cursor, pass in null for one here
                mColumns,                                   // Array of String literals, specify
                // the source columns
                mEventListItems,                             // Resource IDs of Views, view them into
                0); // Flags Indicate which observer will be registered

        //EmptyView for the list
        CFPEmptyView emptyView = getNoEventsFoundEmptyViewBuilder().build();
        // setEmptyView only toggles visibility, so the empty view must first be added to the
        // list's parent.
        ViewGroup emptyContainer = (ViewGroup) getListView().getParent();
        emptyContainer.addView(emptyView);
        getListView().setEmptyView(emptyView);

        mPastEventsHeader = (LinearLayout) View.inflate(getActivity(), R.layout.list_header_w_out_logo, null);

        TitleOverrides titleOverrides = TitleOverrides.getInstance();
        TextView employerListHeaderText = (TextView) mPastEventsHeader.findViewById(R.id.list_header_title);
        employerListHeaderText.setText(titleOverrides.getTitle(R.string.event_list_segment_header));

        // Adding order sets display order: current rows, the past-events header, then past rows.
        mCombinedEventListAdapter.addAdapter(mCurrentEventsCursorAdapter);
        // false makes the header a disabled row, so tapping it does not reach onListItemClick.
        mCombinedEventListAdapter.addView(mPastEventsHeader, false);
        mCombinedEventListAdapter.addAdapter(mPastEventsCursorAdapter);
        getListView().setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        setListAdapter(mCombinedEventListAdapter);
    }


    public CFPEmptyView.EmptyViewBuilder getNoEventsFoundEmptyViewBuilder() {
        CFPEmptyView.EmptyViewBuilder emptyViewBuilder = new CFPEmptyView.EmptyViewBuilder(getContext())
                .setTitle(getString(R.string.no_events_title_text))
                .setDescription(getString(R.string.no_events_description_text))
                .setDrawableResource(R.drawable.ic_event_white_64px);

        return emptyViewBuilder;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        //Log user event
        Log.v(TAG, "Event clicked, row " + Integer.toString(position));

        //launch EventDetailsFragment
        NavTabFragment eventDetailsFragment = new EventDetailsFragment();
        Bundle bundle = new Bundle();
        // For cursor rows, id is the event's "_id", which the details fragment uses to query the
        // provider.
        bundle.putLong("eventId", id);
        eventDetailsFragment.setArguments(bundle);
        moreResourceSelectedListener.onMoreSubmenuResourceSelected(eventDetailsFragment);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
        String column = "";
        RoleAccessor roleAccessor = RoleAccessor.getInstance();
        // Recruiters see events flagged employer_visible; every other role sees events flagged
        // student_visible.
        if (roleAccessor.isCurrentRole(Role.RECRUITER)) {
            column = "employer_visible";
        } else {
            column = "student_visible";
        }
        SharedPreferences sharedPref = getActivity().getSharedPreferences(DraraVan.getSP(), Context.MODE_PRIVATE);
        // Defaults to 0 when no fair has been selected.
        Integer selectedFairID = sharedPref.getInt("selectedFairID", 0);
        String fairIdMatchString = "fair_id = ?";

        // current events: not yet ended
        String whereClause1 = "is_active = ?  AND " + fairIdMatchString + " AND " +
                "end_date >= ? AND " + column + " = ?";
        // Flags are bound as the string "true", and the current time in milliseconds is compared
        // with end_date.
        String[] whereArgs1 = {"true", selectedFairID.toString(), String.valueOf(System.currentTimeMillis()), "true"};

        // past events: already ended
        String whereClause2 = "is_active = ?  AND " + fairIdMatchString + " AND " +
                "end_date < ? AND " + column + " = ?";
        String[] whereArgs2 = {"true", selectedFairID.toString(), String.valueOf(System.currentTimeMillis()), "true"};
        switch (loaderId) {
            case 1:
                return new CursorLoader(
                        getActivity(),   // Parent activity context
                        contentUri,        // Table to query
                        mProjection,     // Projection to return
                        whereClause1,            // Selection clause
                        whereArgs1,            // Selection arguments
                        "start_date ASC, name ASC"         // Sort order
                );
            case 2:
                return new CursorLoader(
                        getActivity(),     // Parent activity context
                        contentUri,        // Table to query
                        mProjection,     // Projection to return
                        whereClause2,            // Selection clause
                        whereArgs2,            // Selection arguments
                        "start_date DESC, name ASC"             // Sort order
                );
            default:
                // Only ids 1 and 2 are ever initialised.
                return null;
        }
    }

    /*
     * Move the Cursor returned by the query into the ListView adapter. This refreshes the existing UI with the data
        in the Cursor.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case 1:
                mCurrentEventsCursorAdapter.swapCursor(data);
                break;
            case 2:
                mPastEventsCursorAdapter.swapCursor(data);
                // The past-events header is shown only when at least one past event exists.
                if (data.getCount() > 0) {
                    mCombinedEventListAdapter.setActive(mPastEventsHeader, true);
                } else {
                    mCombinedEventListAdapter.setActive(mPastEventsHeader, false);
                }
                // Needed because toggling the header changes the merged list's row count.
                mCombinedEventListAdapter.notifyDataSetChanged();
                break;
        }
    }

    /*
     * Clears out the Adapter's reference to the Cursor.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case 1:
                // Drops the cursor reference before the loader closes it.
                mCurrentEventsCursorAdapter.swapCursor(null);
                break;
            case 2:
                mPastEventsCursorAdapter.swapCursor(null);
                break;
        }
    }


    @Override
    public void logAnalyticEvents() {
        cfpAnalytics.tagScreen(getActivity(), CFPAnalyticsScreen.EVENT_LIST);
        cfpAnalytics.logScreenViewedEventForScreenName(CFPAnalyticsScreen.EVENT_LIST);
    }
}
