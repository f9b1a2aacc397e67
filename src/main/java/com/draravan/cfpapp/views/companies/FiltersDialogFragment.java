/*
 * Shows a full-screen dialog of filter tabs for the fair whose ID is stored under selectedFairID
 * in shared preferences, with one tab for each filterable field that has at least one active
 * filter. When the view is created, getFilters reads the field rows and keeps the qualifying
 * fields. It fills the static title array that FiltersPagerAdapter reads and the map from tab
 * position to field name, and it registers each title and field name with ServerPathGen. Pausing
 * stores the field name of the visible tab in preferences, and resuming looks that name up in the
 * map to reopen the same tab. With no qualifying fields the tab strip is hidden and an empty view
 * is shown instead.
 */
package com.draravan.cfpapp.views.companies;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.draravan.cfpapp.DraraVan;
import com.draravan.cfpapp.R;
import com.draravan.cfpapp.analytics.core.CFPAnalytics;
import com.draravan.cfpapp.analytics.core.CFPAnalyticsAccessor;
import com.draravan.cfpapp.analytics.core.CFPAnalyticsScreen;
import com.draravan.cfpapp.custom.CFPEmptyView;
import com.draravan.cfpapp.provider.AppColors;
import com.draravan.cfpapp.provider.Server;
import com.draravan.cfpapp.provider.ServerPathGen;
import com.draravan.cfpapp.views.MainNavigationActivity;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

public class FiltersDialogFragment extends DialogFragment  {
    private static final String TAG = "FILTERS_DIALOG_FRAGMENT";
    FiltersPagerAdapter mFiltersPagerAdapter;
    ViewPager mViewPager;
    /**
     * Static so the static FiltersPagerAdapter can read it; it holds the titles from the most
     * recent onViewCreated, and all three overridden adapter methods depend on it being set before
     * the pager asks for pages.
     */
    private static String[] filterTitles;
    /**
     * Maps each tab position (keys 0, 1, 2 and so on, in order) to the field name of that tab's
     * filter; getFilters fills it, and it is read when the selected tab is saved and restored.
     */
    private SparseArray<String> mFilterFieldNamesToTabsMap;

    private CFPAnalytics cfpAnalytics = CFPAnalyticsAccessor.getInstance();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fetches the analytics instance again once the activity exists, replacing the one set
        // when the field was initialized.
        cfpAnalytics = CFPAnalyticsAccessor.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_filters_dialog, container,
                false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppColors colors = AppColors.getInstance();
        int backgroundColor = colors.getColor(R.color.actionbar_background_color);
        int textColor = colors.getColor(R.color.actionbar_text_color);

        // Must be created before getFilters runs, because getFilters puts the tab entries into it.
        mFilterFieldNamesToTabsMap = new SparseArray<>();

        // This call also rebuilds the ServerPathGen filter table, and its length sets the pager
        // size and chooses between tabs and the empty view below.
        filterTitles = getFilters();

        Toolbar toolbar = (Toolbar) getView().findViewById(R.id.companyFiltersToolbar);
        toolbar.setTitle("Filters");
        toolbar.setTitleTextColor(textColor);

        toolbar.setBackgroundColor(backgroundColor);
        toolbar.setNavigationIcon(R.drawable.ic_clear_white_24dp);
        // Tints the navigation icon with the text color so it matches the title.
        toolbar.getNavigationIcon().setColorFilter(textColor, PorterDuff.Mode.MULTIPLY);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

                // The cast requires the host activity to be a MainNavigationActivity, which
                // resumes analytics after the dialog is dismissed.
                MainNavigationActivity mainNavigationActivity = (MainNavigationActivity) getActivity();
                mainNavigationActivity.resumeAnalytics();
            }
        });

        mFiltersPagerAdapter = new FiltersPagerAdapter(getChildFragmentManager());
        mViewPager = (ViewPager) getView().findViewById(R.id.pager);
        // A limit equal to the tab count keeps every filter page alive while the user switches
        // tabs, so no page is rebuilt.
        mViewPager.setOffscreenPageLimit(filterTitles.length);
        mViewPager.setAdapter(mFiltersPagerAdapter);

        TabLayout tabLayout = (TabLayout) getView().findViewById(R.id.filter_tabs);
        if (filterTitles.length > 0) {
            tabLayout.setupWithViewPager(mViewPager);
            tabLayout.setBackgroundColor(backgroundColor);
            tabLayout.setTabTextColors(textColor, textColor);
            tabLayout.setSelectedTabIndicatorColor(textColor);
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        } else {
            tabLayout.setVisibility(View.GONE);
            //add filter parent empty view if no filters are available to prevent a blank view from showing
            RelativeLayout filterParentRelativeLayout = (RelativeLayout) view.findViewById(R.id.filterParentRelativeLayout);
            CFPEmptyView emptyView = getFilterParentEmptyView();
            filterParentRelativeLayout.addView(emptyView);
        }
        setHasOptionsMenu(true);
    }

    private CFPEmptyView getFilterParentEmptyView() {
        CFPEmptyView emptyView = new CFPEmptyView.EmptyViewBuilder(getContext())
                .setTitle(getString(R.string.no_filters_available))
                .setDescription(getString(R.string.check_back_later))
                .setDrawableResource(R.drawable.ic_filter_list_white_128dp)
                .build();
        return emptyView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removes the default dialog title; the toolbar from the layout serves as the header
        // instead.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home is passed to the host activity's back handling instead of being handled
                // inside the dialog.
                getActivity().onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Preferences outlive the dialog, so onResume here or in a later instance of the dialog
        // can reopen the same filter tab.
        saveFilterFieldName();
    }

    protected String[] getFilters() {
        ArrayList<String> filters = new ArrayList<>();

        filters.clear();

        // The filter table is cleared first so that it holds only the fields registered by this
        // call.
        ServerPathGen.clearFilterTable();
        SharedPreferences sp = getActivity().getSharedPreferences(DraraVan.getSP(), Context.MODE_PRIVATE);
        String uriProjection[] = {"filters_segment_title", "field_name", "display_name"};
        // The fair ID defaults to 0 when none is stored, and both flags are matched against the
        // text "true".
        String selectionValues[] = {sp.getInt("selectedFairID", 0) + "", "true", "true"};
        String selection = "fair_id = ? AND is_active = ? AND is_filterable = ?";
        Cursor tableCursor = getActivity().getContentResolver().query(Server.Fields.CONTENT_URI, uriProjection, selection, selectionValues, null);

        //iterate through the filterable fields, keeping only those with active filters
        tableCursor.moveToFirst();
        // Only fields that pass hasActiveFilters get a tab, so tab numbers have no gaps: if rows
        // A, B and C come back and only A and C have active filters, the map becomes 0→A and 1→C,
        // and two titles are returned.
        int tabNumber = 0; // Keeps track of the tab number so we can map a filter to its fragment(tab)
        for (int i = 0; i < tableCursor.getCount(); i++) {
            // hasActiveFilters reads field_name from the row the cursor is on now, so it has to
            // run before moveToNext.
            if (hasActiveFilters(tableCursor)) {
                String fieldName = tableCursor.getString(tableCursor.getColumnIndex("field_name"));
                mFilterFieldNamesToTabsMap.put(tabNumber++, fieldName);
                String filterTitle = tableCursor.getString(tableCursor.getColumnIndex("filters_segment_title"));
                String displayName = tableCursor.getString(tableCursor.getColumnIndex("display_name"));

                // Prefer the filter title; fall back to the display name when it is missing.
                if (filterTitle == null || filterTitle.isEmpty()) {
                    filterTitle = displayName;
                }
                filters.add(filterTitle);
                // Registers the same title and field name pair that the tab shows.
                ServerPathGen.addFilter(filterTitle, fieldName);
            }
            tableCursor.moveToNext();
        }
        tableCursor.close();

        return filters.toArray(new String[filters.size()]);
    }

    //hasActiveFilters
    //returns true iff the current field name has at least one active filter
    //associated with it for this fair
    private boolean hasActiveFilters(Cursor fieldNameCursor) {
        if (fieldNameCursor == null) {
            return false;
        }

        SharedPreferences sp = getActivity().getSharedPreferences(DraraVan.getSP(), Context.MODE_PRIVATE);
        Integer fairID = sp.getInt("selectedFairID", 0);
        // Reads the caller's current row without moving the cursor, so the loop in getFilters
        // keeps its position.
        String fieldName = fieldNameCursor.getString(fieldNameCursor.getColumnIndex("field_name"));

        Uri uri = Server.Filters.CONTENT_URI;
        String selectionValues[] = {"true", fairID.toString(), fieldName};
        String selection = "is_active = ? AND fair_id = ? AND field_name = ?";
        String projection[] = { "_id" };

        Cursor filtersTableCursor = getActivity().getContentResolver().query(uri,
                projection, selection, selectionValues, null);

        // A null cursor counts as no active filters, the same as an empty result.
        boolean hasActiveFilters = ((filtersTableCursor != null) && (filtersTableCursor.getCount() > 0));

        if (filtersTableCursor != null) {
            filtersTableCursor.close();
        }

        return  hasActiveFilters;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // set the window attributes for showing full screen dialog
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        // MATCH_PARENT for both width and height makes the dialog window fill the screen each time
        // the dialog resumes.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes((WindowManager.LayoutParams) params);

        // Screen analytics are logged on every resume, not only on the first display.
        logAnalyticEvents();

        // display saved filter field
        SharedPreferences sp = getActivity().getSharedPreferences(DraraVan.getSP(), Context.MODE_PRIVATE);
        // Falls back to an empty string when no field name was saved; a name that matches no tab
        // leaves the pager on its current page.
        String savedFilterFieldName = sp.getString("companyFiltersSavedFilterFieldName", "");
        int tabPosition = getSavedFilterFieldTabPosition(savedFilterFieldName);
        if (tabPosition >= 0)
            mViewPager.setCurrentItem(tabPosition);
    }

    private int getSavedFilterFieldTabPosition(String savedFilterFieldName) {

        // Scans keys 0 to size minus one, which are the gap-free tab numbers from getFilters, and
        // returns -1 when no tab has the name.
        for (int i = 0; i < mFilterFieldNamesToTabsMap.size(); i++) {
            if (mFilterFieldNamesToTabsMap.get(i).equals(savedFilterFieldName)) {
                return i;
            }
        }

        return -1;
    }

    private void saveFilterFieldName() {
        // The pager position is also the map key, so the map turns it back into the field name to
        // save.
        int currentFilterFieldPosition = mViewPager.getCurrentItem();

        SharedPreferences sp = getActivity().getSharedPreferences(DraraVan.getSP(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("companyFiltersSavedFilterFieldName", mFilterFieldNamesToTabsMap.get(currentFilterFieldPosition));
        // commit writes synchronously, so the value is stored before onPause returns.
        editor.commit();
    }

    private void logAnalyticEvents() {
        //Log Tag Screen and Screen View Events
        cfpAnalytics.tagScreen(getActivity(), CFPAnalyticsScreen.FILTERS_LIST);
        cfpAnalytics.logScreenViewedEventForScreenName(CFPAnalyticsScreen.FILTERS_LIST);
    }

    /**
     * One page per filter title. The number of pages matches the number
     * of filter titles returned by getFilters()
     */
    public static class FiltersPagerAdapter extends FragmentPagerAdapter {

        public FiltersPagerAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public Fragment getItem(int position) {
            // Each page is a CompanyFilterFragment built from its position and title; positions
            // match the tab numbers in the map from getFilters.
            return CompanyFilterFragment.newInstance(position, filterTitles[(position % filterTitles.length)]);
        }

        @Override
        public int getCount() {
            // The page count equals the number of titles, so with no filters the pager has no
            // pages.
            return filterTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tab labels are the filter titles in upper case.
            return filterTitles[(position % filterTitles.length)].toUpperCase();
        }
    }

}
