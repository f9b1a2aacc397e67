/*
 * Shows one tab of a fair's company list as a count header, a featured-sponsor section and a main
 * company section, each fed by its own CursorLoader over the companies content URI. The tab index
 * given to newInstance chooses the SQL selection: all active companies, those matching the
 * selected filter values, favorites, or companies with notes. setViewData rebuilds the selection
 * clauses and argument arrays from the stored fair id, tab, filters and featured employer id, and
 * must run before loaders are created or restarted, because onCreateLoader only reads those fields
 * and then adds any search text. onLoadFinished swaps cursors into the merged adapter, updates the
 * count header and picks which empty view to show. Tapping a row opens a details fragment inside
 * the grandparent fragment and logs an analytics event.
 */
package com.draravan.cfpapp.views.companies;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draravan.cfpapp.DraraVan;
import com.draravan.cfpapp.R;
import com.draravan.cfpapp.analytics.core.CFPAnalytics;
import com.draravan.cfpapp.analytics.core.CFPAnalyticsAccessor;
import com.draravan.cfpapp.custom.CFPEmptyView;
import com.draravan.cfpapp.eventbusevents.UpdateFeaturedSponsorCompanyListEvent;
import com.draravan.cfpapp.provider.ActiveFairAccessor;
import com.draravan.cfpapp.provider.FieldsAccessor;
import com.draravan.cfpapp.provider.Server;
import com.draravan.cfpapp.provider.ServerPathGen;
import com.draravan.cfpapp.provider.TitleOverrides;
import com.draravan.cfpapp.utils.CFPStringUtils;
import com.draravan.cfpapp.utils.Utils;
import com.commonsware.cwac.merge.MergeAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

//TODO big clean up and refactoring to simplify the fragment
public class CompanyListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = "CompanyListFragment-";
    /**
     * Loader ids that onCreateLoader, onLoadFinished and onLoaderReset switch on: 2 is the
     * featured-sponsor query and 3 is the all-companies query.
     */
    private static final int sSponsorCompanyListCursorLoaderID = 2;
    private static final int sAllCompanyListCursorLoaderID = 3;
    /**
     * Bundle key under which the featured employer id survives recreation; onActivityCreated reads
     * it back.
     */
    private static final String FEATURED_EMPLOYER_ID = "FEATURED_EMPLOYER_ID";
    /**
     * Feeds the featured sponsor section, which comes first in the merged adapter on the tabs that
     * include it.
     */
    private CompanyListCursorAdapter mSponsorsCursorAdapter;
    private CompanyListCursorAdapter mAllCompaniesAdapter;
    /**
     * Holds a TAB_TYPE constant, set in onCreate from the newInstance argument.
     */
    private int mCurrentTabIndex;
    /**
     * Header row showing how many companies are listed out of the fair's total.
     */
    private TextView mListCountMessage;

    /**
     * The num argument becomes the tab index, so callers should pass a TAB_TYPE value from 0 to 3.
     */
    public static CompanyListFragment newInstance(int num) {
        CompanyListFragment f = new CompanyListFragment();

        Bundle args = new Bundle();
        args.putInt("num", num);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments the fragment falls back to tab 1, the Filtered tab.
        mCurrentTabIndex = (getArguments() != null ? getArguments().getInt("num") : 1);
        // Registered here and removed in onDetach, so it stays registered while the view is
        // recreated; the receiver itself does nothing while no view exists.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(OverridesUpdateReceiver, new IntentFilter("OVERRIDES_INTENT_FILTER"));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(OverridesUpdateReceiver);
    }

    private Uri contentUri = Server.Companies.CONTENT_URI;

    /**
     * Each base clause starts with one fair_id placeholder. The featured clause takes the featured
     * employer id as its second placeholder, which is why its argument array puts that id at index
     * 1.
     */
    protected String SPONSORS_SELECTION_STRING = "fair_id = ? AND is_active =  \"true\"  AND is_sponsor = \"true\"";
    protected String FEATURED_SPONSORS_SELECTION_STRING = "fair_id = ? AND is_active =  \"true\"  AND _id = ? AND is_sponsor = \"true\"";
    protected String ALL_COMPANIES_SELECTION_STRING = "fair_id = ? AND is_active =  \"true\"";
    /**
     * Used by the Filtered tab when no filter value is selected; it swaps is_active "true" for
     * "error". onCreateLoader compares against this exact string to skip the first-company lookup.
     */
    protected String NO_COMPANIES_SELECTION_STRING = "fair_id = ? AND is_active =  \"error\"";
    protected String mSponsorsSelectionClause = SPONSORS_SELECTION_STRING;
    protected String mFeaturedSponsorsSelectionClause = FEATURED_SPONSORS_SELECTION_STRING;
    protected String mAllCompaniesSelectionClause = ALL_COMPANIES_SELECTION_STRING;
    /**
     * Only getTotalCompanies passes this order; both CursorLoaders pass null.
     */
    protected String mSortOrder = "name COLLATE NOCASE ASC";
    /**
     * Arguments for the all-companies clause: the fair id first, then one "%value%" for each
     * filter placeholder.
     */
    protected String[] mSelectionArgs = new String[1];
    /**
     * Arguments for the featured sponsor clause: the fair id, the featured employer id, then the
     * same filter values.
     */
    protected String[] mFeaturedSponsorSelectionArgs = new String[2];
    /**
     * Can be restored from saved state, set through setFeaturedEmployerId, or changed by an
     * UpdateFeaturedSponsorCompanyListEvent.
     */
    private String mFeaturedEmployerId = "0"; //Variable to store current featured employer. Default 0.
    /**
     * Built by setFilterString for the Filtered tab; an empty value there means no filter value is
     * selected.
     */
    private String mFilterString = ""; //Variable for filter string
    /**
     * Correction added to the merged adapter count in the header. getFirstCompanyId sets it to -1
     * when the featured employer appears in the all-companies rows but not first, where it is not
     * excluded from that list.
     */
    private int mListCount = 0;

    private CFPAnalytics cfpAnalytics = CFPAnalyticsAccessor.getInstance();
    /**
     * Set when the all-companies query matches only the featured employer. In that case
     * onLoadFinished keeps the sponsor section active even though the all list, which leaves that
     * employer out, is empty, and then clears the flag.
     */
    private boolean mShouldShowFeaturedEmployer = false;

    /**
     * Columns loaded for each row; getTotalCompanies uses the same projection.
     */
    String[] mProjection =
            {
                    "_id",
                    "app_id",
                    "is_sponsor",
                    "booth_number",
                    "name",
                    "logo_path",
                    "is_active",
                    "is_favorite",
                    "is_visited",
                    "day_attending",
                    "description",
                    "banner_ad_image_url",
                    "show_banner_ad",
                    "banner_ad_background_color",
                    "skip_the_line"
            };

    /**
     * Paired by position with mCompanyListItems: name goes to the name view and booth_number to
     * the day-and-booth view.
     */
    String[] mCompanyListColumns =
            {
                    "name",
                    "booth_number",
            };

    /**
     * Replaced in onActivityCreated once the two cursor adapters exist.
     */
    private MergeAdapter mCombinedCompanyListAdapter = new MergeAdapter();
    protected int[] mCompanyListItems =
            {
                    R.id.companyListCompanyNameData,
                    R.id.companyListDayAndBooth,
            };

    /**
     * Current search text. It is kept non-null so restartLoadersWithQueryText can compare against
     * it, and an empty value means no search.
     */
    private String mCurFilter = "";

    /**
     * Null until onActivityCreated reads it. setViewData, setFilterString and getTotalCompanies
     * call toString on it, so they must not run before then.
     */
    private Integer currentFairID;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //get fresh instance of cfp analytics
        cfpAnalytics = CFPAnalyticsAccessor.getInstance();

        // Restores the featured employer before setViewData copies it into the sponsor query
        // arguments.
        if (savedInstanceState != null) {
            mFeaturedEmployerId = savedInstanceState.getString(FEATURED_EMPLOYER_ID, "0");
        }

        SharedPreferences sp = getActivity().getSharedPreferences(DraraVan.getSP(), Context.MODE_PRIVATE);
        // 0 when no fair has been saved under selectedFairID.
        currentFairID = sp.getInt("selectedFairID", 0);
        // setViewData, called below, replaces this array with a new one.
        mFeaturedSponsorSelectionArgs[1] = "0";

        int listLayout;
        int sponsorListLayout;

        // The active fair decides whether both sections use the with-logo row layouts or the
        // without-logo ones.
        if (ActiveFairAccessor.getInstance().showLogosInList()) {
            listLayout = R.layout.company_list_item_w_logo;
            sponsorListLayout = R.layout.sponsor_company_list_item_w_logo;
        } else {
            listLayout = R.layout.company_list_item_w_out_logo;
            sponsorListLayout = R.layout.sponsor_company_list_item_w_out_logo;
        }

        // Must come after currentFairID is read, because it formats that id into the query
        // arguments.
        setViewData();

        // Both adapters start with a null cursor; onLoadFinished swaps in the loaded ones.
        mSponsorsCursorAdapter = new CompanyListCursorAdapter(getActivity(), sponsorListLayout, null, mCompanyListColumns, mCompanyListItems, cfpAnalytics);
        mAllCompaniesAdapter = new CompanyListCursorAdapter(getActivity(), listLayout, null, mCompanyListColumns, mCompanyListItems, cfpAnalytics);

        mListCountMessage = (TextView) View.inflate(getActivity(), R.layout.list_header_message, null);

        mCombinedCompanyListAdapter = new MergeAdapter();
        // The Favorites and Notes tabs get no featured sponsor section in the merged adapter.
        if (mCurrentTabIndex!=TAB_TYPE.Favorites && mCurrentTabIndex!=TAB_TYPE.Notes) {
            mCombinedCompanyListAdapter.addAdapter(mSponsorsCursorAdapter);
        }

        mCombinedCompanyListAdapter.addAdapter(mAllCompaniesAdapter);
        mListCountMessage.setTextColor(getResources().getColor(R.color.dark_cool_grey));
        getListView().addHeaderView(mListCountMessage);

        // The tab's empty view is attached to the list's parent and registered with setEmptyView,
        // so ListView shows it instead of the rows when there are none.
        CFPEmptyView.EmptyViewBuilder builder = getEmptyViewBuilderForTabPosition(mCurrentTabIndex);

        CFPEmptyView cfpEmptyView = builder.build();

        ((ViewGroup)getListView().getParent()).addView(cfpEmptyView);

        getListView().setEmptyView(cfpEmptyView);
        setListAdapter(mCombinedCompanyListAdapter);

        // Row children can take focus, and the press selector is drawn over row content.
        getListView().setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        getListView().setDrawSelectorOnTop(true);
    }

    /**
     * Picks the default empty view for a tab. All and the fallback branch share the employer
     * wording with the overridden noun capitalised, while Notes lowercases that noun. An unknown
     * tab logs an error and gets the All view.
     */
    private CFPEmptyView.EmptyViewBuilder getEmptyViewBuilderForTabPosition(int pos) {

        CFPEmptyView.EmptyViewBuilder builder;

        switch(pos) {
            case TAB_TYPE.All:
                builder =
                        new CFPEmptyView.EmptyViewBuilder(getContext())
                                .setTitleWithNounReplacement(
                                        getString(R.string.no_employers_title_text),
                                        CFPStringUtils.capitalizeFirstLetter(TitleOverrides.getInstance().getTitle(R.string.listCountMessageEnd))
                                )
                                .setDescription(getString(R.string.no_employers_description_text))
                                .setDrawableResource(R.drawable.ic_business_white_128dp);
                break;
            case TAB_TYPE.Filtered:
                builder =
                        new CFPEmptyView.EmptyViewBuilder(getContext())
                                .setTitle(getString(R.string.no_filters_selected_title_text))
                                .setDescription(getString(R.string.no_filters_selected_description_text))
                                .setDrawableResource(R.drawable.ic_filter_list_white_128dp);
                break;
            case TAB_TYPE.Favorites:
                builder =
                        new CFPEmptyView.EmptyViewBuilder(getContext())
                                .setTitle(getString(R.string.no_favorites_title_text))
                                .setDescription(getString(R.string.no_favorites_description_text))
                                .setDrawableResource(R.drawable.ic_star_border_white_128dp);
                break;
            case TAB_TYPE.Notes:
                builder =
                        new CFPEmptyView.EmptyViewBuilder(getContext())
                                .setTitle(getString(R.string.no_notes_title_text))
                                .setDescriptionWithNounReplacement(getString(R.string.no_notes_description_text), TitleOverrides.getInstance().getTitle(R.string.listCountMessageEnd).toLowerCase())
                                .setDrawableResource(R.drawable.ic_description_128dp);
                break;
            default:
                builder =
                        new CFPEmptyView.EmptyViewBuilder(getContext())
                                .setTitleWithNounReplacement(
                                        getString(R.string.no_employers_title_text),
                                        CFPStringUtils.capitalizeFirstLetter(TitleOverrides.getInstance().getTitle(R.string.listCountMessageEnd))
                                )
                                .setDescription(getString(R.string.no_employers_description_text))
                                .setDrawableResource(R.drawable.ic_business_white_128dp);
                Log.e(TAG,"getEmptyViewBuilderForTabPosition: INVALID_TAB_TYPE");
                break;
        }

        return builder;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the merged adapter when the view is torn down; onActivityCreated builds a new one
        // for the next view.
        setListAdapter(null);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events arrive only between onStart and onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved so onActivityCreated can rebuild the sponsor query for the same featured employer.
        outState.putString(FEATURED_EMPLOYER_ID, mFeaturedEmployerId);
        super.onSaveInstanceState(outState);
    }

    /**
     * Runs on the main thread. It stores the new featured employer and restarts both loaders, so
     * the sponsor section and the exclusion in the all list follow the new id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCompanyListUpdateEvent(UpdateFeaturedSponsorCompanyListEvent event) {
        mFeaturedEmployerId = event.getFeaturedEmployerId();
        reloadListViewData();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The header row added in onActivityCreated reports a negative id, so tapping it does
        // nothing; company rows have ids of 0 or more.
        if (id >= 0) {


            // Details open first, then the analytics event is built from the row's view tags.
            onCompanySelected(id, v.getTag(R.id.NAME_TAG).toString());

            String companyName = v.getTag(R.id.NAME_TAG).toString();
            // A flag counts as true only when its tag's text is exactly "TRUE".
            Boolean isSponsor = (v.getTag(R.id.SPONSOR_TAG).toString().equals("TRUE")) ? true : false;
            Boolean isBannerShown = (v.getTag(R.id.BANNER_SHOWN_TAG).toString().equals("TRUE")) ? true : false;
            Boolean isFeatured = (v.getTag(R.id.IS_FEATURED_TAG).toString().equals("TRUE")) ? true : false;
            Boolean isSkipTheLine = (v.getTag(R.id.IS_STL_BUTTON_SHOWN).toString().equals("TRUE")) ? true : false;
            Object appIdObj = v.getTag(R.id.APP_ID_TAG);
            // Falls back to 0 when the tag is missing or is not an Integer.
            Integer appId = (appIdObj instanceof Integer) ? (Integer) appIdObj : 0;

            String listType;
            // Maps the tab to the list name sent to analytics; an unknown index is logged and
            // reported as All.
            switch (mCurrentTabIndex) {
                case TAB_TYPE.All:
                    listType = "All";
                    break;
                case TAB_TYPE.Filtered:
                    listType = "Filtered";
                    break;
                case TAB_TYPE.Favorites:
                    listType = "Favorites";
                    break;
                case TAB_TYPE.Notes:
                    listType = "Notes";
                    break;
                default:
                    Log.d(TAG, "Invalid tab index");
                    listType = "All";
            }

            String listLocation = "Company List";
            cfpAnalytics.logCompanyDetailsViewedEvent(companyName, isSponsor, isBannerShown, listType, isFeatured, isSkipTheLine, listLocation, appId);
        }

    }

    // Opens the details screen for the selected company
    public void onCompanySelected(long companyID, String companyName) {
        // Any other nesting makes this cast throw ClassCastException.
        CompanyParentFragment companyParentFragment = (CompanyParentFragment) getParentFragment().getParentFragment(); // Path is CompanyParentFragment > TabLayoutFragment > Selected Company fragment
        FragmentManager fragmentManager = companyParentFragment.getChildFragmentManager();
        Fragment fragmentToAdd = getCompanyDetailsFragment(companyID);

        // Only add the details fragment if one isn't already shown
        Fragment existingDetailsFragment = fragmentManager.findFragmentByTag(CompanyDetailsFragment.class.getName());

        // Taps while a details fragment is showing are ignored. The fragment is tagged with its
        // class name below and looked up by that same tag here.
        if (existingDetailsFragment == null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Hide the parent fragment, add the new one and add the transaction
            // to the back-stack
            fragmentTransaction.add(R.id.companyFragmentContainer, fragmentToAdd, fragmentToAdd.getClass().getName());
            // The back-stack entry lets Back undo both the add and the hide, which brings the tab
            // fragment back.
            fragmentTransaction.addToBackStack(fragmentToAdd.getClass().getName());
            // Hides the direct parent, the tab container, rather than only this list.
            fragmentTransaction.hide(getParentFragment());
            fragmentTransaction.show(fragmentToAdd);
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            Utils.commitChangesToFragmentManager(getActivity(), fragmentManager, fragmentTransaction);
        }
    }

    // Generate the CompanyDetailsFragment for onCompanySelected.
    private CompanyDetailsFragment getCompanyDetailsFragment(long companyID){
        // The company id goes in as the COMPANY_ID long argument.
        CompanyDetailsFragment companyDetails = new CompanyDetailsFragment();
        Bundle bundle = new Bundle();

        bundle.putLong("COMPANY_ID", companyID);

        companyDetails.setArguments(bundle);

        return companyDetails;
    }

    /**
     * Rebuilds the clauses and argument arrays from scratch on every call. Changes to filters,
     * fair or featured employer only reach the lists when a loader is created after this runs. The
     * featured sponsor clause is rewritten only for the Filtered tab; other tabs keep its last
     * value.
     */
    private void setViewData() {

        mSponsorsSelectionClause = SPONSORS_SELECTION_STRING;
        mAllCompaniesSelectionClause = ALL_COMPANIES_SELECTION_STRING;
        mSelectionArgs = new String[1];
        mFeaturedSponsorSelectionArgs = new String[2];
        // Both arrays start with the fair id. The sponsor array then takes the featured employer
        // id, matching the placeholder order of the featured clause.
        mSelectionArgs[0] = currentFairID.toString();
        mFeaturedSponsorSelectionArgs[0] = currentFairID.toString();
        mFeaturedSponsorSelectionArgs[1] = mFeaturedEmployerId;

        switch (mCurrentTabIndex) {
            case TAB_TYPE.All:
                mSponsorsSelectionClause = SPONSORS_SELECTION_STRING;
                mAllCompaniesSelectionClause = ALL_COMPANIES_SELECTION_STRING;
                break;
            case TAB_TYPE.Filtered:
                // Must run before the clauses below are built, since it fills mFilterString and
                // replaces both argument arrays with ones that include the filter values.
                setFilterString();
                mFeaturedSponsorsSelectionClause = FEATURED_SPONSORS_SELECTION_STRING + mFilterString;
                mSponsorsSelectionClause = SPONSORS_SELECTION_STRING + mFilterString;
                // With nothing selected, the all list uses the is_active "error" clause.
                // shouldDisplayNoFilterMatchesEmptyView then stays false because mFilterString is
                // empty.
                if(mFilterString.equals("")){
                    mAllCompaniesSelectionClause = NO_COMPANIES_SELECTION_STRING + mFilterString;
                }else{
                    mAllCompaniesSelectionClause = ALL_COMPANIES_SELECTION_STRING + mFilterString;
                }
                break;
            case TAB_TYPE.Favorites:
                mSponsorsSelectionClause = SPONSORS_SELECTION_STRING + " AND _id IS NULL";
                mAllCompaniesSelectionClause = ALL_COMPANIES_SELECTION_STRING + " AND is_favorite = \"true\"";
                break;
            case TAB_TYPE.Notes:
                mSponsorsSelectionClause = SPONSORS_SELECTION_STRING + " AND _id IS NULL";
                mAllCompaniesSelectionClause = ALL_COMPANIES_SELECTION_STRING + " AND notes IS NOT NULL";
                break;
        }
    }

    //METHOD: builds the filter clause and selection args from the current filter selections
    private void setFilterString() {
        // Reset on each call, so groups from earlier selections never pile up.
        mFilterString = "";

        String[] filtersProjection = {
                "_id",
                "value",
                "parent"
        };

        String fairID = currentFairID.toString();

        //Creating a list for our filter selection args
        List<String> mFilterSelectionArgs = new ArrayList<>();
        //Add fairID to selection args list
        mFilterSelectionArgs.add(fairID);
        //We need to array a 'string[]' equivalent of the list, so declare a holder
        String[] mFilterSelectionArgsHolder;

        //Get a map of filtered field name-display-value pairs
        Map<String, String> filteredFieldNames = ServerPathGen.getFilteredFieldNames();

        //For each id-name pair in the map of filtered field names
        for (Map.Entry<String, String> entry : filteredFieldNames.entrySet()) {
            // Each map value is used both as a filter field_name and as a quoted company column.
            // Every field with at least one selected, active filter for this fair adds its own
            // parenthesised group, and the groups are joined by AND.
            String fieldName = entry.getValue();

            List<String> mFilterSelectionArgs2 = new ArrayList<>();

            // Binds is_selected, is_active, field_name and fair_id, in that order, in the filter
            // query below.
            mFilterSelectionArgs2.add("true");
            mFilterSelectionArgs2.add("true");
            mFilterSelectionArgs2.add(fieldName);
            mFilterSelectionArgs2.add(fairID);

            mFilterSelectionArgsHolder = new String[mFilterSelectionArgs2.size()];
            mFilterSelectionArgs2.toArray(mFilterSelectionArgsHolder);

            //Create the query to check if each filter name has any selected filters
            Cursor filterCursor = getActivity().getContentResolver().query(
                    Server.Filters.CONTENT_URI,
                    filtersProjection,
                    "is_selected = ? AND is_active = ? AND field_name = ? AND fair_id = ?",
                    mFilterSelectionArgsHolder,
                    null);
            //Store filter value here for comparisons

            List<String> valuesCollection = new ArrayList<>();

            // Example: for field Majors, selected rows (Engineering, parent STEM) and then (Art,
            // no parent) give ' AND ("Majors" LIKE ?  OR "Majors" LIKE ?  OR "Majors" LIKE ? )',
            // with %Engineering%, %STEM% and %Art% appended after the fair id.
            if (filterCursor.moveToFirst()) {
                //Cursor is not empty

                while(!filterCursor.isAfterLast()){

                    String value = filterCursor.getString(filterCursor.getColumnIndex("value"));

                    //If the value is already used in this field name's query then don't query for it again
                    if (!valuesCollection.contains(value)) {
                        //First match is an "AND" all others are an "OR"
                        if (filterCursor.isFirst()) {
                            // The first cursor row always lands here because the collection is
                            // still empty, so every group opens with AND and later matches in the
                            // same field join with OR.
                            mFilterString += " AND (";
                        } else {
                            mFilterString += " OR ";
                        }

                        mFilterString += "\"" + fieldName + "\"" + " LIKE ? ";

                        // Surrounding % lets the value match anywhere in the column text. Exactly
                        // one arg is added per LIKE, in clause order, so placeholders and args
                        // stay aligned.
                        mFilterSelectionArgs.add("%" + value + "%");

                        valuesCollection.add(value);
                    }

                    String parentValue = filterCursor.getString(filterCursor.getColumnIndex("parent"));

                    //If we have a parent value then we need to check for it as well. These values are "OR"s
                    if (!TextUtils.isEmpty(parentValue) && !parentValue.equals("null") && !valuesCollection.contains(parentValue)) {

                        // Parent values that are empty, the text "null", or already used for this
                        // field add nothing.
                        mFilterString += " OR " + "\"" + fieldName + "\"" + " LIKE ? ";

                        mFilterSelectionArgs.add("%" + parentValue + "%");

                        valuesCollection.add(parentValue);
                    }
                    //If this is the last match it needs to be closed with a ")"
                    if (filterCursor.isLast()) {
                        // Closes the group on the last row even when that row's value was a
                        // duplicate and added nothing.
                        mFilterString += ")";
                    }

                    filterCursor.moveToNext();
                }
            }
            filterCursor.close();
        }

        //Convert our filter args from a list back to a string []
        mSelectionArgs = mFilterSelectionArgs.toArray(mSelectionArgs);

        //The featured sponsor query needs the featured employer id right after the fair id
        if(mFilterSelectionArgs.size() > 1) {
            // Runs only when some filter arg was added. Inserting the featured id at index 1
            // shifts the filter values right so they line up with the featured clause
            // placeholders. Without filters, the two-item array from setViewData stays as it is.
            mFilterSelectionArgs.add(1, mFeaturedSponsorSelectionArgs[1]);
            mFeaturedSponsorSelectionArgs = mFilterSelectionArgs.toArray(mFeaturedSponsorSelectionArgs);
        }

    }

    /**
     * Restarts both loaders only when the text has changed and neither value is null; a restart
     * reruns onCreateLoader, which adds mCurFilter to the clauses. Always returns true.
     */
    public boolean restartLoadersWithQueryText(String newFilter) {
        if (mCurFilter != null && newFilter != null && !mCurFilter.equals(newFilter)) {
            mCurFilter = newFilter;
            LoaderManager.getInstance(this).restartLoader(sSponsorCompanyListCursorLoaderID, null, this);
            LoaderManager.getInstance(this).restartLoader(sAllCompanyListCursorLoaderID, null, this);
        }
        return true;
    }

    /**
     * Counts every active company of the current fair, ignoring tab, filters and search; this is
     * the total shown in the header. Returns 0 when the query returns no cursor.
     */
    public Integer getTotalCompanies() {
        Integer totalCompanies = 0;
        Cursor mCursor;
        String SELECTION_STRING = "fair_id = ? AND is_active =  \"true\" ";
        String[] mSelectionArgs = new String[1];
        mSelectionArgs[0] = currentFairID.toString();

        mCursor = getActivity().getContentResolver().query(Server.Companies.CONTENT_URI, mProjection, SELECTION_STRING, mSelectionArgs, mSortOrder);
        if (mCursor != null) {
            totalCompanies = mCursor.getCount();
            mCursor.close();
        }

        return totalCompanies;
    }

    /**
     * Only stores the id. The lists change after the next setViewData and loader creation, for
     * example through reloadListViewData.
     */
    public void setFeaturedEmployerId(String employerId) {
        mFeaturedEmployerId = employerId;
    }

    /**
     * Builds a CursorLoader from the clauses and args that setViewData prepared. The sponsor
     * loader uses the featured sponsor clause, so that section only holds rows whose _id equals
     * the featured employer id. Unknown ids return null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int loaderID, Bundle args) {
        String selectionClause;
        String[] selectionArgs;
        switch (loaderID) {
            case sSponsorCompanyListCursorLoaderID:
                selectionClause = mFeaturedSponsorsSelectionClause;
                selectionArgs = mFeaturedSponsorSelectionArgs;
                break;
            case sAllCompanyListCursorLoaderID:
                selectionClause = mAllCompaniesSelectionClause;
                selectionArgs = mSelectionArgs;
                break;
            default:
                return null;
        }

        //If we have a search filter, restructure the selection clause and add the search string lines
        if (!TextUtils.isEmpty(mCurFilter)) {
            //Get rid of all quotes since it messes up our sqlite queries
            mCurFilter = mCurFilter.replaceAll("\\\"","");
            // The clause and args are extended together, so the number of LIKE placeholders
            // matches the appended args. Quotes were stripped from mCurFilter itself, so the
            // stored search text loses them too.
            selectionClause = generateSearchQueryClause(selectionClause);
            selectionArgs = appendSearchQueryArgs(selectionArgs);
        }

        // Reset for every loader. Callers create or restart the sponsor loader first, so the
        // all-companies loader sets the value the header ends up using.
        mListCount = 0;
        // The lookup is skipped for the no-filter clause. With a search added, the clause no
        // longer equals that string, so the lookup runs.
        if ((loaderID == sAllCompanyListCursorLoaderID) && !selectionClause.equals(NO_COMPANIES_SELECTION_STRING)) {

            if (mCurrentTabIndex == TAB_TYPE.All  || mCurrentTabIndex == TAB_TYPE.Filtered) {
                // Runs the same query synchronously, unsorted, before the loader is built.
                String companyID = getFirstCompanyId(selectionArgs, selectionClause);

                //Remove the featured employer from the all employers list
                if (companyID != null && companyID.equals(mFeaturedEmployerId)) {
                    // Example: featured id 42 with 42 as the first row makes the clause end with '
                    // AND _id != 42', so that employer appears only in the sponsor section.
                    selectionClause = selectionClause + " AND _id != " + companyID;
                }
            }

        }

        // Passes a null sort order, as getFirstCompanyId does.
        CursorLoader cursorLoader = new CursorLoader(getActivity(), contentUri, mProjection, selectionClause, selectionArgs, null);

        return cursorLoader;
    }

    /**
     * Example: searchable fields industry and majors turn clause X into 'X AND (name LIKE ? OR
     * industry LIKE ? OR majors LIKE ?)'. appendSearchQueryArgs must add one argument per
     * placeholder here.
     */
    public String generateSearchQueryClause(String selectionClause)
    {
        FieldsAccessor fieldsAccessor = FieldsAccessor.getInstance();
        selectionClause = (selectionClause + " AND (name LIKE ?");
        List<String> searchableFields = fieldsAccessor.getSearchableFields();
        for(String field: searchableFields)
            selectionClause = selectionClause + " OR " + field + " LIKE ?";
        selectionClause = selectionClause + ")";
        return selectionClause;
    }

    private String[] appendSearchQueryArgs(String[] selectionArgs) {
        // One argument for name plus one per searchable field. With two fields and args [fair id],
        // the result is [fair id, %q%, %q%, %q%].
        int searchArgCount = 1 + FieldsAccessor.getInstance().getSearchableFields().size();
        String[] args = new String[selectionArgs.length + searchArgCount];
        System.arraycopy(selectionArgs, 0, args, 0, selectionArgs.length);
        for (int i = selectionArgs.length; i < args.length; i++) {
            args[i] = "%" + mCurFilter + "%";
        }
        return args;
    }

    /**
     * Swaps each finished cursor into its adapter. It then rewrites the count header and picks the
     * empty view for the current state.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        int loaderId = loader.getId();
        switch (loaderId) {
            case sSponsorCompanyListCursorLoaderID:
                mSponsorsCursorAdapter.swapCursor(data);
                break;
            case sAllCompanyListCursorLoaderID:
                mAllCompaniesAdapter.swapCursor(data);
                // An empty all list hides the sponsor section, unless that list is empty only
                // because its single match, the featured employer, was moved into the sponsor
                // section.
                if (data.getCount() <= 0 && !mShouldShowFeaturedEmployer) {
                    mCombinedCompanyListAdapter.setActive(mSponsorsCursorAdapter, false);
                } else {
                    mShouldShowFeaturedEmployer = false;
                    mCombinedCompanyListAdapter.setActive(mSponsorsCursorAdapter, true);
                }
                break;
            default:
                Log.e(TAG, "Invalid cursorloader ID");
                break;
        }

        // Runs a fresh count query on every finished load, for either loader.
        Integer listTotal = getTotalCompanies();
        String listText;

        //Grab our overrides
        TitleOverrides overrides = TitleOverrides.getInstance();

            // Example: 1 sponsor row plus 24 company rows, with mListCount 0 and 120 active
            // companies, gives the start text, then "25 of 120" and the overridden noun.
            listText = getString(R.string.listCountMessageStart) + " " + String.valueOf(mCombinedCompanyListAdapter.getCount() + mListCount) + " of " + listTotal + " " + overrides.getTitle(R.string.listCountMessageEnd);

        mListCountMessage.setText(listText);

        // The rest applies only when the list's empty view is a CFPEmptyView.
        if (!(getListView().getEmptyView() instanceof CFPEmptyView)) {
            return;
        }

        // Checked in priority order: an empty search result first, then an empty filter result on
        // the Filtered tab, otherwise the tab's default empty view.
        if(shouldDisplayNoSearchResultsEmptyView()) {
            ((CFPEmptyView) getListView().getEmptyView())
                    .updateEmptyViewWithBuilder(getNoSearchFoundEmptyViewBuilder());
        } else if(shouldDisplayNoFilterMatchesEmptyView()) {
            ((CFPEmptyView) getListView().getEmptyView())
                    .updateEmptyViewWithBuilder(getNoFilterMatchesEmptyViewBuilder());
        } else {
            ((CFPEmptyView) getListView().getEmptyView())
                    .updateEmptyViewWithBuilder(getEmptyViewBuilderForTabPosition(mCurrentTabIndex));
        }

    }

    /**
     * True when both sections are empty while search text is set.
     */
    private boolean shouldDisplayNoSearchResultsEmptyView() {
        return mSponsorsCursorAdapter.getCount() == 0
                && mAllCompaniesAdapter.getCount() == 0
                && !TextUtils.isEmpty(mCurFilter);
    }

    /**
     * True on the Filtered tab when both sections are empty, no search text is set and at least
     * one filter value built a clause.
     */
    private boolean shouldDisplayNoFilterMatchesEmptyView() {
        return mSponsorsCursorAdapter.getCount() == 0
                && mAllCompaniesAdapter.getCount() == 0
                && TextUtils.isEmpty(mCurFilter)
                && !TextUtils.isEmpty(mFilterString)
                && TAB_TYPE.Filtered == mCurrentTabIndex;
    }

    private CFPEmptyView.EmptyViewBuilder getNoFilterMatchesEmptyViewBuilder() {
        return new CFPEmptyView.EmptyViewBuilder(getContext())
                .setTitle(getString(R.string.no_filter_matches))
                .setDescription(getString(R.string.no_filter_mataches_description_text))
                .setDrawableResource(R.drawable.ic_filter_list_white_128dp);
    }

    private CFPEmptyView.EmptyViewBuilder getNoSearchFoundEmptyViewBuilder() {
        return new CFPEmptyView.EmptyViewBuilder(getContext())
                .setTitle(getString(R.string.no_search_results))
                .setDescriptionWithNounReplacement(
                        getString(R.string.no_search_results_description),
                        TitleOverrides.getInstance().getTitle(R.string.listCountMessageEnd))
                .setDrawableResource(R.drawable.ic_search_white_128dp);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Releases the old cursors so neither adapter keeps using one the loader is about to drop.
        int loaderId = loader.getId();
        switch (loaderId) {
            case sSponsorCompanyListCursorLoaderID:
                mSponsorsCursorAdapter.swapCursor(null);
                break;
            case sAllCompanyListCursorLoaderID:
                mAllCompaniesAdapter.swapCursor(null);
                break;
            default:
                break;
        }
    }

    /**
     * initLoader keeps an existing loader and its query, so the clauses rebuilt here only apply to
     * loaders created now.
     */
    @Override
    public void onResume() {
        super.onResume();
        setViewData();
        LoaderManager.getInstance(this).initLoader(sSponsorCompanyListCursorLoaderID, null, this);
        LoaderManager.getInstance(this).initLoader(sAllCompanyListCursorLoaderID, null, this);

        //Show filtered tab list as empty if filters are disabled
        if (!CompanyDashFragment.isFiltersAvailable() && mCurrentTabIndex == TAB_TYPE.Filtered) {
            setEmptyText(getString(R.string.filters_disabled_empty_list));
        }
    }

    //Force reload of the list header data
    public void reloadListViewData() {

        //Set the view data like we do in onActivityCreated
        setViewData();

        // restartLoader discards the current loader and reruns onCreateLoader with the clauses
        // setViewData just rebuilt.
        LoaderManager.getInstance(this).restartLoader(sSponsorCompanyListCursorLoaderID,null,this);
        LoaderManager.getInstance(this).restartLoader(sAllCompanyListCursorLoaderID,null,this);
    }

    /**
     * Destroys both loaders before initLoader so that initLoader creates new ones with the new
     * filter clauses instead of reusing the old queries.
     */
    public void applyFilter() {

        setViewData();

        LoaderManager.getInstance(this).destroyLoader(sSponsorCompanyListCursorLoaderID);
        LoaderManager.getInstance(this).destroyLoader(sAllCompanyListCursorLoaderID);

        LoaderManager.getInstance(this).initLoader(sSponsorCompanyListCursorLoaderID, null, this);
        LoaderManager.getInstance(this).initLoader(sAllCompanyListCursorLoaderID, null, this);
    }

    /**
     * Returns the _id of the first row the query gives, or null when there are none. It also sets
     * mShouldShowFeaturedEmployer and mListCount as side effects that onCreateLoader and
     * onLoadFinished rely on.
     */
    private String getFirstCompanyId(String[] sp, String selectionClause) {
        Cursor mCursor;
        String[] companyIDProjection =
                {
                        "_id",
                };

        //Get a cursor with the company ids only
        mCursor = getActivity().getContentResolver().query(Server.Companies.CONTENT_URI, companyIDProjection, selectionClause, sp, null);
        String _id = null;

        //Get the _id of the first company in the returned list
        if (mCursor != null && mCursor.moveToFirst()) {
            _id = mCursor.getString(mCursor.getColumnIndex("_id"));
            String mFeaturedId = mFeaturedEmployerId;

            // A single row that is the featured employer will be excluded from the all list, so
            // the flag keeps the sponsor section visible.
            if (mCursor.getCount() == 1 && _id.equals(mFeaturedEmployerId)) {
                mShouldShowFeaturedEmployer = true;
            }

            // Scans the remaining rows; a featured employer found past the first row is not
            // excluded, so the header count is lowered by one.
            while (mCursor.moveToNext()) {
                String checkId = mCursor.getString(mCursor.getColumnIndex("_id"));

                if(checkId.equals(mFeaturedId)) {
                    mListCount = -1;
                }
            }
        }
        if (mCursor != null) {
            mCursor.close();
        }

        return _id;
    }

    /**
     * Reloads both lists when title overrides change, so the count header and empty views pick up
     * the new wording.
     */
    private BroadcastReceiver OverridesUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Skip the reload while the fragment has no view
            if(getView() == null) {
                return;
            }

            // Other broadcasts on the same action without this extra are ignored.
            if (intent.hasExtra("TITLE_OVERRIDES_INTENT")) {
                reloadListViewData();
            }
        }
    };

    /**
     * Tab indices used as the newInstance argument, in switches across this class, and for
     * analytics list names.
     */
    private class TAB_TYPE {
        public static final int All = 0;
        public static final int Filtered = 1;
        public static final int Favorites = 2;
        public static final int Notes = 3;
    }

}
