/*
 * Hosts the company list as a tabbed pager with a toolbar that offers a filter button and a search
 * box. Each tab is a CompanyListFragment built by the nested pager adapter, and typed search text
 * is forwarded to the visible tab's loaders. A cursor loader checks whether the selected fair has
 * filterable fields with active filters, and stores the answer in a static flag shared by every
 * instance. A featured employer id is chosen when the view is built and whenever the tab is
 * reselected, then handed to the adapter and posted on the EventBus. The selected tab is saved to
 * shared preferences on pause and restored on resume, unless the launching intent names a
 * position.
 */
package com.draravan.cfpapp.views.companies;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;
import androidx.viewpager.widget.ViewPager;

import com.draravan.cfpapp.DraraVan;
import com.draravan.cfpapp.R;
import com.draravan.cfpapp.analytics.core.CFPAnalytics;
import com.draravan.cfpapp.analytics.core.CFPAnalyticsAccessor;
import com.draravan.cfpapp.analytics.core.CFPAnalyticsScreen;
import com.draravan.cfpapp.analytics.core.NavTabScreenAnalytics;
import com.draravan.cfpapp.custom.CFPSearchView;
import com.draravan.cfpapp.custom.NavigationBarHelper;
import com.draravan.cfpapp.eventbusevents.UpdateFeaturedSponsorCompanyListEvent;
import com.draravan.cfpapp.provider.ActiveFairAccessor;
import com.draravan.cfpapp.provider.AppColors;
import com.draravan.cfpapp.provider.CFPCursorModel;
import com.draravan.cfpapp.provider.Server;
import com.draravan.cfpapp.provider.TitleOverrides;
import com.draravan.cfpapp.views.MainNavigationActivity;
import com.draravan.cfpapp.views.OverrideListenerInterface;
import com.google.android.material.tabs.TabLayout;

import org.greenrobot.eventbus.EventBus;

public class CompanyDashFragment extends Fragment
        implements LoaderManager.LoaderCallbacks<Cursor>, SearchView.OnQueryTextListener, SearchView.OnCloseListener,
        OverrideListenerInterface, NavTabScreenAnalytics {
    private static final String TAG = "COMPANY_DASH_FRAGMENT";
    public static final String COMPANY_ID = "COMPANY_ID";

    public CompanyListPagerAdapter mCompanyListPagerAdapter;
    public ViewPager mViewPager;
    private CFPSearchView mSearchView;
    private MenuItem mSearchMenuItem;
    /**
     * Static, so every instance shares this flag, and it keeps its value when the fragment is
     * recreated in the same process. It starts true until the first load finishes.
     */
    private static boolean mFiltersAvailable = true;
    /**
     * Static and public through its accessors. onResume resets it to false each time the screen
     * returns.
     */
    private static boolean mSponsorCompanyHasBeenLogged;
    private OnFiltersSelectedListener mFiltersSelectedCallback;
    private TabLayout mTabLayout;
    private CFPAnalytics cfpAnalytics = CFPAnalyticsAccessor.getInstance();
    private FeaturedEmployerInteractor mFeaturedEmployerInteractor;

    /**
     * Implemented by the host activity, which onAttach enforces. It is fired when the filter
     * action view in the toolbar is tapped.
     */
    public interface OnFiltersSelectedListener {
        public void onFiltersSelected();
    }

    @Override
    public void logAnalyticEvents() {
        cfpAnalytics.tagScreen(getActivity(), CFPAnalyticsScreen.COMPANY_LIST);
        cfpAnalytics.logScreenViewedEventForScreenName(CFPAnalyticsScreen.COMPANY_LIST);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cfpAnalytics = CFPAnalyticsAccessor.getInstance();
        mFeaturedEmployerInteractor = new FeaturedEmployerInteractorImpl(getContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Called when this screen's navigation tab is selected. It drops search focus and picks a
     * fresh featured employer for the lists.
     */
    public void onHandleSelection() {
        clearSearchViewFocus();
        postUpdateFeaturedSponsorCompanyListEvent();
    }

    /**
     * Uses "0" when there is no interactor or no featured employer; a missing _id column also maps
     * to 0 and so to "0". A missing name falls back to "N/A", which is non-empty and so is still
     * logged. The adapter is updated so that pages it creates later get the id, and the event
     * carries the id to existing subscribers.
     */
    private void postUpdateFeaturedSponsorCompanyListEvent() {
        String featuredEmployerId = "0";
        if(mFeaturedEmployerInteractor != null) {
            CFPCursorModel featuredEmployer = mFeaturedEmployerInteractor.getRandomFeaturedEmployer(ActiveFairAccessor.getInstance().getDBId());
            if (featuredEmployer != null) {
                featuredEmployerId = String.valueOf(featuredEmployer.getInteger("_id", 0));

                String featuredEmployerName = featuredEmployer.getString("name", "N/A");
                if(featuredEmployerName != null && !featuredEmployerName.isEmpty()) {
                    cfpAnalytics.logCompanyListSponsor(featuredEmployerName);
                }
            }
        }

        if(mCompanyListPagerAdapter != null) {
            mCompanyListPagerAdapter.setFeaturedEmployerId(featuredEmployerId);
        }

        EventBus.getDefault().post(new UpdateFeaturedSponsorCompanyListEvent(featuredEmployerId));
    }

    @Override
    public void updateDrawablesColors() {
        AppColors appColors = AppColors.getInstance();

        Toolbar toolbar = getActivity().findViewById(R.id.companyListToolBar);
        toolbar.setTitleTextColor(appColors.getColor(R.color.actionbar_text_color));
        // Clearing first matters because setupToolbarOptionMenuForCompanyDash inflates the menu
        // and adds the filter and search items again; without the clear, every recolor would add
        // duplicate items.
        toolbar.getMenu().clear();

        setupToolbarOptionMenuForCompanyDash();

        toolbar.setBackgroundColor(appColors.getColor(R.color.actionbar_background_color));

        updateTabLayoutColors();
    }

    @Override
    public void updateTitleTextViews() {
        Toolbar toolbar = getActivity().findViewById(R.id.companyListToolBar);
        toolbar.setTitle(TitleOverrides.getInstance().getTitle(R.string.company_list_activity_name));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_company_dash, container, false);
    }

    /**
     * The host must implement OnFiltersSelectedListener; if it does not, attaching fails at once
     * with a ClassCastException rather than later on a filter tap.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            mFiltersSelectedCallback = (OnFiltersSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnCompanySelectedListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mFiltersSelectedCallback = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Drops focus when the fragment becomes visible again, so the search box does not reclaim
        // focus or raise the keyboard.
        if (!hidden && mSearchView != null) {
            mSearchView.clearFocus();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The pager, toolbar and tabs are found through the activity, not through this fragment's
        // view, so those ids must be present in the activity's view hierarchy.
        mViewPager = (ViewPager) getActivity().findViewById(R.id.CompanyListViewPager);

        String appTitle = TitleOverrides.getInstance().getTitle(R.string.company_list_activity_name);
        AppColors appColors = AppColors.getInstance();
        int actionBarTextColor = appColors.getColor(R.color.actionbar_text_color);
        int actionBarBackgroundColor = appColors.getColor(R.color.actionbar_background_color);

        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.companyListToolBar);
        NavigationBarHelper.setupToolBarForFragment((MainNavigationActivity) getActivity(), toolbar, appTitle, false);

        // Same selection as postUpdateFeaturedSponsorCompanyListEvent, but here the id is passed
        // to the adapter's constructor and no event is posted, because no page exists yet.
        String featuredEmployerId = "0";
        if(mFeaturedEmployerInteractor != null) {
            CFPCursorModel featuredEmployer = mFeaturedEmployerInteractor.getRandomFeaturedEmployer(ActiveFairAccessor.getInstance().getDBId());
            if (featuredEmployer != null) {
                featuredEmployerId = String.valueOf(featuredEmployer.getInteger("_id", 0));

                String featuredEmployerName = featuredEmployer.getString("name", "N/A");
                if(featuredEmployerName != null && !featuredEmployerName.isEmpty()) {
                    cfpAnalytics.logCompanyListSponsor(featuredEmployerName);
                }
            }
        }

        mCompanyListPagerAdapter = new CompanyListPagerAdapter(this.getChildFragmentManager(), getContext(), featuredEmployerId);
        // Keeps up to four pages on each side alive, so with few tabs every page stays created and
        // getFragment keeps finding it during tab switches.
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.setAdapter(mCompanyListPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int currentPosition) {

                // Null when the adapter has not yet built the fragment for this position, for
                // example before getItem runs for it.
                CompanyListFragment fragment = (CompanyListFragment) mCompanyListPagerAdapter.getFragment(currentPosition);

                if (fragment != null) {
                    // Brings the newly shown tab in line with the current search text; an empty
                    // box restarts it with "" so that the tab shows its list unfiltered by search
                    // text. mSearchView is already set by this time, because the menu setup below
                    // runs before any page can be selected.
                    if (!TextUtils.isEmpty(mSearchView.getQuery().toString())) {
                        fragment.restartLoadersWithQueryText(mSearchView.getQuery().toString());
                    } else {
                        fragment.restartLoadersWithQueryText("");
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        mTabLayout = getActivity().findViewById(R.id.company_tabs);
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setBackgroundColor(actionBarBackgroundColor);
        mTabLayout.setTabTextColors(actionBarTextColor, actionBarTextColor);
        mTabLayout.setSelectedTabIndicatorColor(actionBarTextColor);
        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        setupToolbarOptionMenuForCompanyDash();

        // The fair's filterable fields tell whether filters are available.
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    private void setupToolbarOptionMenuForCompanyDash() {

        Toolbar toolbar = getActivity().findViewById(R.id.companyListToolBar);
        toolbar.inflateMenu(R.menu.company_list_activity_actions);

        Menu menu = toolbar.getMenu();

        AppColors appColors = AppColors.getInstance();
        int actionBarTextColor = appColors.getColor(R.color.actionbar_text_color);
        int actionBarBackgroundColor = appColors.getColor(R.color.actionbar_background_color);

        // Filter Option
        MenuItem filterMenuItem = menu.add(R.string.filter_settings);
        filterMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        filterMenuItem.setActionView(R.layout.filters_menuitem_textview);
        TextView filtersTextView = (TextView) filterMenuItem.getActionView();
        // The callback is null after onDetach, so a tap must only reach this listener while the
        // fragment is attached.
        filtersTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFiltersSelectedCallback.onFiltersSelected();
            }
        });
        filtersTextView.setTextColor(actionBarTextColor);

        // Search Option
        mSearchMenuItem = menu.add("Search");

        // Vector drawables cannot be loaded through getDrawable before Lollipop, so the compat
        // class is used there. Both branches tint the icon with the toolbar text color.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            VectorDrawableCompat vc = VectorDrawableCompat.create(getResources(), R.drawable.ic_search_24dp, null);
            vc.setColorFilter(actionBarTextColor, PorterDuff.Mode.MULTIPLY);
            mSearchMenuItem.setIcon(vc);
        }else {
            Drawable searchItem = getResources().getDrawable(R.drawable.ic_search_24dp);
            searchItem.setColorFilter(actionBarTextColor, PorterDuff.Mode.MULTIPLY);
            mSearchMenuItem.setIcon(searchItem);
        }
        // COLLAPSE_ACTION_VIEW shows the item as an icon that expands into the search view;
        // collapseActionView in onLoadFinished closes it again.
        mSearchMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        mSearchView = new CFPSearchView(getActivity());
        mSearchView.setOnQueryTextListener(this);

        String appTitle = TitleOverrides.getInstance().getTitle(R.string.company_list_activity_name);
        // The hint joins the overridable title, so a title of "Employers" gives "Search
        // Employers".
        mSearchView.setupSearchView(menu, mSearchMenuItem, toolbar, "Search " + appTitle, actionBarTextColor, actionBarBackgroundColor);
        mSearchMenuItem.setActionView(mSearchView);

        toolbar.invalidate();
    }

    public void clearSearchViewFocus() {
        if (mSearchView != null) {
            mSearchView.clearFocus();
        }
    }

    public void updateTabLayoutColors() {
        AppColors appColors = AppColors.getInstance();
        int actionBarTextColor = appColors.getColor(R.color.actionbar_text_color);
        int actionBarBackgroundColor = appColors.getColor(R.color.actionbar_background_color);

        mTabLayout = getActivity().findViewById(R.id.company_tabs);
        mTabLayout.setBackgroundColor(actionBarBackgroundColor);
        mTabLayout.setTabTextColors(actionBarTextColor, actionBarTextColor);
        mTabLayout.setSelectedTabIndicatorColor(actionBarTextColor);
    }

    @Override
    public void onResume() {
        super.onResume();

        mSponsorCompanyHasBeenLogged = false;

        // recover selected tab position
        SharedPreferences prefs = getActivity().getSharedPreferences(DraraVan.getSP(), Context.MODE_PRIVATE);
        int selectedTabPosition = prefs.getInt("selectedCompanyTab", 0);

        // A "position" extra takes priority over the saved tab. Integer.parseInt throws
        // NumberFormatException if the extra is not a number.
        if (getActivity().getIntent() != null && getActivity().getIntent().hasExtra("position")) {
            String pos = getActivity().getIntent().getStringExtra("position");
            int targetPos = Integer.parseInt(pos);
            mViewPager.setCurrentItem(targetPos);

            // Removing the extra means a later resume of the same activity falls back to the saved
            // tab instead of jumping back to this one.
            getActivity().getIntent().removeExtra("position");
        } else {
            mViewPager.setCurrentItem(selectedTabPosition);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stored so that onResume can reopen the same tab. commit writes synchronously, so the
        // value is on disk before the pause returns.
        int tabPosition = mTabLayout.getSelectedTabPosition();
        SharedPreferences sp = getActivity().getSharedPreferences(DraraVan.getSP(), Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putInt("selectedCompanyTab", tabPosition);
        ed.commit();
    }

    public static boolean isFiltersAvailable() {
        return mFiltersAvailable;
    }

    public static void setFiltersAvailable(boolean filtersAvailable) {
        mFiltersAvailable = filtersAvailable;
    }

    public static boolean isSponsorCompanyHasBeenLogged() {
        return mSponsorCompanyHasBeenLogged;
    }

    public static void setSponsorCompanyHasBeenLogged(boolean mSponsorCompanyHasBeenLogged) {
        CompanyDashFragment.mSponsorCompanyHasBeenLogged = mSponsorCompanyHasBeenLogged;
    }

    /********* CURSOR LOADER CALLBACKS ********/

    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Asks for fields of the selected fair that are both active and filterable; the fair id
        // falls back to 0 when none has been saved.
        Uri uri = Server.Fields.CONTENT_URI;
        String[] projection = {"_id", "field_name"};
        String[] args2 = new String[3];

        SharedPreferences prefs = getActivity().getSharedPreferences(DraraVan.getSP(), Context.MODE_PRIVATE);
        Integer fairID = prefs.getInt("selectedFairID", 0);

        // Selection arguments are strings, so the flags are matched against the text "true".
        args2[0] = "true"; // is active
        args2[1] = "true"; // is filterable
        args2[2] = fairID.toString();
        return new CursorLoader(getActivity(), uri, projection,
                "is_active = ? AND is_filterable = ? AND fair_id = ?", args2, null);
    }

    /**
     * Filters count as available only if at least one field comes back and hasFilterableFields
     * finds an active filter for it. For example, with the default true and three fields returned
     * but no active filters, the flag becomes false. Because that is a change, the adapter is
     * refreshed and the menu rebuilt.
     */
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        boolean oldFiltersAvailable = mFiltersAvailable;
        int count = data != null ? data.getCount() : 0;
        if (count > 0 && hasFilterableFields(data)) {
            mFiltersAvailable = true;
            // update toolbar
            getActivity().supportInvalidateOptionsMenu();
            if (mSearchMenuItem != null) {
                // Closes an open search box when the menu is rebuilt for filters.
                mSearchMenuItem.collapseActionView();
            }
            Log.d(TAG, "Filters should be present");
        } else
            mFiltersAvailable = false;

        if (oldFiltersAvailable != mFiltersAvailable) {
            // Toolbar could have changed so force recreation of the option menu
            mCompanyListPagerAdapter.notifyDataSetChanged();
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    public void onLoaderReset(Loader<Cursor> loader) {
    }

    // Checks whether any of the given fields has at least one active filter for the selected fair.
    private boolean hasFilterableFields(Cursor cursor) {
        // Runs one filter query per field and stops at the first hit. With fields a, b and c and
        // filters only for b, a is queried and closed, b returns rows and is closed, and the loop
        // breaks, so c is never queried. The loader cursor itself is not closed here because the
        // loader owns it.
        if (cursor == null) return false;

        SharedPreferences prefs = getActivity().getSharedPreferences(DraraVan.getSP(), Context.MODE_PRIVATE);
        Integer fairID = prefs.getInt("selectedFairID", 0);

        Uri uri = Server.Filters.CONTENT_URI;
        String[] projection = {"_id"};
        // Sized for the three placeholders in the query below; the last slot is overwritten with
        // each field name.
        String[] args = new String[3];
        boolean bool = false;

        args[0] = "true"; // is active
        args[1] = fairID.toString();
        // Rewinds the loader's cursor, whose position may have moved, before walking it row by
        // row.
        cursor.moveToFirst();
        for (int i = 0; i < cursor.getCount(); i++) {
            String fieldName = cursor.getString(cursor.getColumnIndex("field_name"));
            args[2] = fieldName;

            Cursor c = getActivity().getContentResolver().query(uri, projection, "is_active = ? AND fair_id = ? AND field_name = ?", args, null);

            if (c != null && c.getCount() > 0) {
                bool = true;
                // Each result cursor is closed on both paths, so a scan over many fields does not
                // leave cursors open.
                c.close();
                break;
            }
            else if(c != null) {
                c.close();
            }
            cursor.moveToNext();
        }
        return bool;
    }

    /********** SEARCH VIEW QUERY and CLOSE CALLBACKS *********/

    public boolean onQueryTextSubmit(String queryText) {
        // Dropping focus hides the keyboard after submit. Filtering has already happened in
        // onQueryTextChange, so submit only records analytics.
        mSearchView.clearFocus();

        // Blank or whitespace-only queries are not logged; others are logged untrimmed.
        if(!TextUtils.isEmpty(queryText.trim())) {
            cfpAnalytics.logCompanyListSearch(queryText);
        }

        // True marks the submit as handled, so the search view does not run its default submit
        // action.
        return true;
    }

    public boolean onClose() {
        // False lets the search view carry out its default close behavior.
        return false;
    }

    /**
     * Runs on each keystroke and forwards the text to the visible tab only; other tabs catch up in
     * onPageSelected. Returns true when that tab has not been built yet.
     */
    public boolean onQueryTextChange(String queryText) {
        CompanyListFragment fragment = (CompanyListFragment) mCompanyListPagerAdapter.getFragment(mViewPager.getCurrentItem());
        if (fragment != null)
            return fragment.restartLoadersWithQueryText(queryText);
        else
            return true;
    }

    /********* PAGER ADAPTER ***********/

    public static class CompanyListPagerAdapter extends FragmentPagerAdapter {
        private String[] mViewOptions;
        public SparseArray<Fragment> fragments = new SparseArray<Fragment>();
        private final FragmentManager fragmentManager;

        public static final String FRAGMENT_SAVE_PREFIX = "holder";

        private String mFeaturedEmployerId;

        public CompanyListPagerAdapter(FragmentManager fm, Context context, String featuredEmployerId) {
            super(fm);
            fragmentManager = fm;
            // The string array fixes both the number of tabs and their titles, in order.
            this.mViewOptions = context.getResources().getStringArray(R.array.filter_options);
            mFeaturedEmployerId = featuredEmployerId;
        }

        /**
         * FragmentPagerAdapter calls this only when no fragment for the position already exists in
         * the manager. The map is therefore filled here for new pages and by restoreState for
         * reattached ones.
         */
        @Override
        public Fragment getItem(int i) {
            CompanyListFragment clFragment = CompanyListFragment.newInstance(i);
            clFragment.setFeaturedEmployerId(mFeaturedEmployerId);
            fragments.put(i, clFragment);
            return clFragment;
        }

        /**
         * Returns null for positions that have neither been created nor restored.
         */
        public Fragment getFragment(int key) {
            return fragments.get(key);
        }

        @Override
        public int getCount() {
            return this.mViewOptions.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mViewOptions[position];
        }

        /**
         * After recreation, existing pages are reattached without calling getItem, so the map
         * would be empty. The saved references are read back from keys that start with the prefix;
         * for example, "holder2" goes to position 2.
         */
        @Override
        public void restoreState(Parcelable inState, ClassLoader classLoader) {
            super.restoreState(inState, classLoader);
            Bundle bundle = (Bundle) inState;

            for (String key: bundle.keySet())
            {
                if(key.startsWith(FRAGMENT_SAVE_PREFIX)) {
                    CompanyListFragment clFragment = (CompanyListFragment) fragmentManager.getFragment(bundle, key);
                    int keyIndex = Integer.parseInt(key.substring(FRAGMENT_SAVE_PREFIX.length()));
                    fragments.put(keyIndex, clFragment);
                }
            }
        }

        @Override
        public Parcelable saveState() {
            // The base class may return null when it has nothing to save, so a fresh bundle is
            // used and the page references can still be stored.
            Bundle bundle = (Bundle) super.saveState();
            if (bundle == null)
                bundle = new Bundle();

            for (int i = 0; i < fragments.size(); i++)
            {
                int key = fragments.keyAt(i);
                CompanyListFragment f = (CompanyListFragment) getFragment(key);
                // The key joins the prefix and position, such as "holder0", which restoreState
                // parses back.
                fragmentManager.putFragment(bundle, FRAGMENT_SAVE_PREFIX + key, f);
            }

            return bundle;
        }

        /**
         * Affects only fragments built by getItem after this call; pages that already exist keep
         * the id they were given.
         */
        public void setFeaturedEmployerId(String featuredEmployerId) {
            this.mFeaturedEmployerId = featuredEmployerId;
        }
    }

}
