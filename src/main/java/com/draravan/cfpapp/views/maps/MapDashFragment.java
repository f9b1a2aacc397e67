/*
 * Shows the maps of the selected fair. It reads the fair's active maps and active day_attending
 * values from the content provider, then shows a default image when there are no maps, one child
 * MapFragment for a single map, or a tabbed MapViewPager for several, with a day spinner when more
 * than one day exists. MapDashPresenter receives map, day and company events from this fragment
 * and answers through the MapDashView methods (changeToMap, changeToDay, showCompany,
 * dismissCompany and the others). mMapIDSToTabPositions and mDay are shared by the setup,
 * persistence, validation and switching code, and the spinner shows days with a display-name
 * prefix while mDay keeps the bare value. The selected map and day are written to
 * SharedPreferences in onPause and read back on a fresh creation; on recreation the presenter
 * restores itself from the saved bundle instead.
 */
package com.draravan.cfpapp.views.maps;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;
import androidx.viewpager.widget.ViewPager;

import com.draravan.cfpapp.DraraVan;
import com.draravan.cfpapp.R;
import com.draravan.cfpapp.analytics.core.CFPAnalytics;
import com.draravan.cfpapp.analytics.core.CFPAnalyticsAccessor;
import com.draravan.cfpapp.analytics.core.CFPAnalyticsScreen;
import com.draravan.cfpapp.custom.CFPBottomSheetBehavior;
import com.draravan.cfpapp.custom.CompanyMapView;
import com.draravan.cfpapp.custom.MapCompanyViewModel;
import com.draravan.cfpapp.provider.ActiveFairAccessor;
import com.draravan.cfpapp.provider.AppColors;
import com.draravan.cfpapp.provider.CFPCursorModel;
import com.draravan.cfpapp.provider.FieldsAccessor;
import com.draravan.cfpapp.provider.Server;
import com.draravan.cfpapp.utils.CFPStringUtils;
import com.draravan.cfpapp.views.NavTabFragment;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class MapDashFragment extends NavTabFragment implements AdapterView.OnItemSelectedListener,
        CFPBottomSheetBehavior.BottomSheetCallback, MapViewEventCallback, CompanyMapViewEventCallback, MapDashView {
    //region Constants
    private static final String TAG = "MAP_DASH_FRAGMENT";
    /**
     * Returned by getTabName.
     */
    private static final String DEFAULT_TAB_NAME = "MAPS";
    /**
     * The fully qualified class name, returned by getBackstackName.
     */
    public static final String BACKSTACK_NAME = MapDashFragment.class.getName();
//endregion

    //region Constants
    private static final String SINGLE_MAP_FRAGMENT_TAG = "SINGLE_MAP_FRAGMENT_TAG";
    /**
     * Key of the nested bundle that holds the presenter state, written in onSaveInstanceState and
     * read in onViewCreated.
     */
    private static final String MAP_DASH_PRESENTER_STATES = "MAP_DASH_PRESENTER_STATES";
    /**
     * Default passed to SparseArray.get on the map-to-tab table; getting it back means the map ID
     * is not one of the fair's active maps, since real tab positions start at 0.
     */
    private static final int INVALID_MAP_ID = -1;
    /**
     * Returned by getSparseKeyForValue when no map sits at the requested tab position.
     */
    private static final int INVALID_TAB_POSITION_KEY = -1;
    //endregion

    //region Instance Variables
    private String mDay = "Day 1";
    /**
     * Spinner entries in query order, each possibly prefixed with the display name; empty when the
     * fair is not treated as multi-day.
     */
    private ArrayList<String> mDaysWithDisplayNameArrayList;
    /**
     * Map app ID to tab position, filled in query order, so maps with IDs 12 and 7 returned in
     * that order give 12→0 and 7→1; read both forward and in reverse through getSparseKeyForValue.
     */
    private SparseArray<Integer> mMapIDSToTabPositions = new SparseArray<>();
    private CompanyMapView mCompanyMapView;
    private MapDashPresenter mMapDashPresenter;
    /**
     * Display name of the day_attending field; when empty, neither the spinner entries nor the day
     * lookups use a prefix.
     */
    private String mDayDisplayName = "";
    /**
     * Fair ID from the "selectedFairID" preference, 0 when it is not set; its string form filters
     * the map and day queries.
     */
    private Integer mCurrentFairID;

    /**
     * Last state seen by onStateChanged, used to drop repeated reports of the same state; starts
     * at 0.
     */
    private int mPreviousBottomSheetState;
    /**
     * Set to true only at the end of handleMultiMaps; every later branch between pager and
     * single-fragment handling reads it.
     */
    private boolean mIsMultiMap;
    /**
     * True only when the day_attending field is active and the fair is multi-day; getStartingDay
     * or an empty starting day can clear it during setup.
     */
    private boolean mIsMultiDay;
    /**
     * Last state that isStateVisible accepted; it becomes the "previous" value in the bottom sheet
     * analytics event, starting at 6.
     */
    private int mPreviousVisibleBottomSheetState = 6;

    // This variable is initialized to true, because the slide up case in the callback, which is usually met first, will
    // be triggered externally from a dismiss, in which case we do value this to be false. When the user initiated the Slide up, then this value is set to true.
    // The value needs to be reset to true before leaving the state, because slide changes can be either from user initiation or external.
    private boolean mUserInteractingWithBottomSheet = true;

    /**
     * Analytics singleton; onCreate fetches it again.
     */
    private CFPAnalytics cfpAnalytics = CFPAnalyticsAccessor.getInstance();
    //endregion

    //region Override Methods
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout holds the day toolbar and spinner, the map tabs and pager, the
        // single-map frame, the default image and the company bottom sheet that the rest of the
        // class looks up by ID.
        return inflater.inflate(R.layout.activity_fair_plan, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cfpAnalytics = CFPAnalyticsAccessor.getInstance();
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(DraraVan.getSP(), Context.MODE_PRIVATE);
        // The same preference file is used later for the saved map, day and favorites values.
        mCurrentFairID = sharedPreferences.getInt("selectedFairID", 0) ;

        // Multi-day mode needs both the active day_attending field and the fair's multi-day flag;
        // otherwise the day list stays empty and isDayValid matches nothing.
        if (FieldsAccessor.getInstance().fieldIsActive("day_attending") && ActiveFairAccessor.getInstance().getIsMultiDay()) {
            mIsMultiDay = true;
            FieldsAccessor fieldsAccessor = FieldsAccessor.getInstance();
            mDayDisplayName = "";
            if (fieldsAccessor.fieldIsActive("day_attending")) {
                mDayDisplayName = fieldsAccessor.getFieldDisplayName("day_attending");
            }
            // Builds the spinner entries, for example "Day Monday" for display name "Day", in the
            // same form that the day lookups rebuild.
            mDaysWithDisplayNameArrayList = getDaysPrefixedWithDisplayNameForFair(mCurrentFairID.toString(), mDayDisplayName);
        } else {
            mIsMultiDay = false;
            mDaysWithDisplayNameArrayList = new ArrayList<>();
        }

        Toolbar dayToolbar = view.findViewById(R.id.dayToolbar);

        // The spinner is shown only for two or more days, so with a single day the toolbar is
        // hidden and onPause never stores a day.
        if (mIsMultiDay && mDaysWithDisplayNameArrayList.size() > 1) {
            // Takes the first active day as a bare value; an empty result here means no usable
            // day, so day checks are switched off for companies.
            mDay = getStartingDay();
            if (CFPStringUtils.isEmpty(mDay)) {
                mIsMultiDay = false;
            }

            // This will make the Spinner visible
            dayToolbar.setVisibility(View.VISIBLE);
            // Fills the spinner now, but its selection listener is attached only in onStart.
            setupDaySpinnerWithDays(mDaysWithDisplayNameArrayList);
        } else {
            dayToolbar.setVisibility(View.GONE);
        }

        // Tab positions follow the order of this query, which also decides the starting map and
        // the tab order in the pager.
        ArrayList<MapInfo> mapInfoArrayList = getActiveMapInfoForFair(mCurrentFairID.toString());
        for (int i = 0; i < mapInfoArrayList.size(); ++i) {
            mMapIDSToTabPositions.put(mapInfoArrayList.get(i).getMapID(), i);
        }

        // First map's ID, or 0 when the fair has no active maps.
        int startingMapID = getStartingMapId(mapInfoArrayList);
        // The presenter must exist before the map cases and the restore steps below, since the
        // pager listener, handlePersistence and loadBundle all reach it.
        mMapDashPresenter = new MapDashPresenter(this, startingMapID, mDay);

        setupCompanyMapView(view);

        int mapCase = mapInfoArrayList.size();
        // Runs before handlePersistence so the pager already has its adapter and tabs when the
        // saved tab is selected; a ViewPager with no adapter ignores setCurrentItem.
        handleMapCases(mapCase, mapInfoArrayList);
        // A fresh creation restores from SharedPreferences; a recreation restores the presenter
        // from the saved bundle and skips the preferences.
        if (savedInstanceState == null) {
            handlePersistence();
        } else {
            // Restore the presenter's state according to the saved instance state
            Bundle bundle = savedInstanceState.getBundle(MAP_DASH_PRESENTER_STATES);
            mMapDashPresenter.loadBundle(bundle);
        }

        // The ViewModel is scoped to the activity, so its company value is kept outside this
        // fragment's view.
        MapCompanyViewModel companyViewModel = ViewModelProviders.of(getActivity()).get(MapCompanyViewModel.class);
        // With no maps there is nothing to show a company on, so the company is not observed.
        if (mapCase >= 1) {
            // Bound to the view lifecycle, so observation stops when the view is destroyed and
            // starts again with a new one.
            companyViewModel.getCompany().observe(getViewLifecycleOwner(), new Observer<CFPCursorModel>() {
                @Override
                public void onChanged(CFPCursorModel company) {
                    if(company == null){
                        return;
                    }

                    // A company without map_app_id is passed on with map ID 0.
                    mMapDashPresenter.onCompanyReceived(company.getInteger("map_app_id", 0), company);
                }
            });
        }
    }

    private int getStartingMapId(ArrayList<MapInfo> mapInfoArrayList) {
        return mapInfoArrayList.isEmpty() ? 0 : mapInfoArrayList.get(0).getMapID();
    }

    private void setupCompanyMapView(View view) {
        mCompanyMapView = view.findViewById(R.id.companyDetailsBottomSheet);
        mCompanyMapView.setCompanyMapViewEventCallback(this);
        // The callback lets onStateChanged track the sheet and log user-driven moves.
        CFPBottomSheetBehavior sheetBehavior = CFPBottomSheetBehavior.from(mCompanyMapView);
        sheetBehavior.addBottomSheetCallback(this);

        // Occlusion height is the navigation bar height minus the sheet shadow, for example 56 px
        // minus 4 px gives 52 px.
        int bottomSheetOcclusionHeight = getResources().getDimensionPixelSize(R.dimen.navigation_bar_height) - getResources().getDimensionPixelSize(R.dimen.bottom_sheet_shadow);
        sheetBehavior.setOcclusionHeight(bottomSheetOcclusionHeight);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Brings the action bar shadow in front of the map content; invalidating the frame redraws
        // it in the new order.
        getView().findViewById(R.id.fairPlanActionBarShadow).bringToFront();
        ((FrameLayout) getView().findViewById(R.id.fairPlanFrameLayout)).invalidate();

        Toolbar dayToolbar = getView().findViewById(R.id.dayToolbar);
        // Attached only while the toolbar is visible and detached again in onStop, so spinner
        // events reach onDayChanged only between onStart and onStop.
        if (dayToolbar.getVisibility() == View.VISIBLE) {
            Spinner daySpinner = dayToolbar.findViewById(R.id.daySpinner);
            daySpinner.setOnItemSelectedListener(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The presenter decides what its bundle holds; onViewCreated passes it back through
        // loadBundle.
        outState.putBundle(MAP_DASH_PRESENTER_STATES, mMapDashPresenter.saveStateIntoBundle());
    }

    @Override
    public void onPause() {
        super.onPause();

        MapViewPager mapViewPager = getView().findViewById(R.id.mapViewPager);
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(DraraVan.getSP(), Context.MODE_PRIVATE);
        SharedPreferences.Editor spEdit = sharedPreferences.edit();

        Toolbar dayToolbar = getView().findViewById(R.id.dayToolbar);
        if (mIsMultiMap) {
            // The current tab is turned back into a map ID, and -1 is stored when no map has that
            // position; the map is saved only in multi-map mode.
            spEdit.putInt("SP_MAP_SELECTED_MAP", getSparseKeyForValue(mMapIDSToTabPositions, mapViewPager.getCurrentItem()));
        }
        // The bare day is saved only when the spinner is shown, matching the check in
        // handlePersistence.
        if (dayToolbar.getVisibility() == View.VISIBLE) {
            spEdit.putString("SP_MAP_SELECTED_DAY", mDay);
        }
        // commit writes synchronously, so the values are stored before the fragment goes further
        // into pause.
        spEdit.commit();
    }

    /**
     * Overriding this to handle back press in the map as the sibling company map view had to be
     * dismissed.
     *
     * @return false if the back press was consumed by the bottom sheet, true otherwise
     */
    @Override
    public boolean handleOnBackPressed() {

        boolean callSuperBackPressed = true;
        try {
            CFPBottomSheetBehavior bottomSheetBehavior = CFPBottomSheetBehavior.from(mCompanyMapView);
            // Only when the sheet is in state 4 does back move it to state 5, and the press is
            // then consumed.
            if (bottomSheetBehavior.getState() == 4) {
                bottomSheetBehavior.setState(5, false, true);
                callSuperBackPressed = false;
            }
        } catch (IllegalArgumentException e) {
            // Do Nothing
        }

        // If from throws IllegalArgumentException the press is passed on unchanged.
        return callSuperBackPressed;
    }

    @Override
    public void onStop() {
        super.onStop();

        Toolbar dayToolbar = getView().findViewById(R.id.dayToolbar);
        if (dayToolbar.getVisibility() == View.VISIBLE) {
            Spinner daySpinner = dayToolbar.findViewById(R.id.daySpinner);
            // Detaching stops spinner changes while stopped from calling onDayChanged and the
            // presenter.
            daySpinner.setOnItemSelectedListener(null);
        }
    }

    @Override
    public void updateDrawablesColors() {
        // Both helpers below call findViewById on getView without checking it, so a missing view
        // ends the call here.
        if (getView() == null) {
            return;
        }
        updateTabLayoutColors();
        updateSpinnerColors();

        if (mCompanyMapView != null) {
            mCompanyMapView.updateDrawablesColors();
        }
    }

    private void updateSpinnerColors() {
        Toolbar toolbar = getView().findViewById(R.id.dayToolbar);
        if (toolbar.getVisibility() == View.VISIBLE) {
            AppColors appColors = AppColors.getInstance();

            int textColor = appColors.getColor(R.color.actionbar_text_color);
            int backgroundColor = appColors.getColor(R.color.actionbar_background_color);

            toolbar.setBackgroundColor(backgroundColor);
            AppCompatSpinner spinner = toolbar.findViewById(R.id.daySpinner);

            // Wrapping and mutating give the spinner its own drawable state, so the tint does not
            // reach other users of the same background drawable.
            Drawable spinnerDrawable = DrawableCompat.wrap(spinner.getBackground()).mutate();
            DrawableCompat.setTint(spinnerDrawable, textColor);

            spinner.setBackgroundDrawable(spinnerDrawable);
            // The text color is applied three ways: tint on the wrapped drawable, a background
            // tint list on the view, and an SRC_ATOP color filter.
            ViewCompat.setBackgroundTintList(spinner, ColorStateList.valueOf(
                    textColor));
            ViewCompat.setBackgroundTintMode(spinner, PorterDuff.Mode.SRC_ATOP);
            spinner.getBackground().setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);
        }

    }

    private void setupDaySpinnerWithDays(ArrayList<String> daysWithDisplayNames) {
        View view = getView();
        if (view != null) {
            final Spinner spinner = view.findViewById(R.id.daySpinner);
            ArrayAdapter<String> dayAdapter = new ArrayAdapter<>(
                    getContext(), R.layout.day_spinner_item, daysWithDisplayNames);
            dayAdapter.setDropDownViewResource(R.layout.day_dropdown_item_1line);
            spinner.setAdapter(dayAdapter);
            // Each child added to the spinner, such as the selected item view, gets the action bar
            // text color; the cast assumes the day_spinner_item layout is a TextView.
            spinner.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                @Override
                public void onChildViewAdded(View parent, View child) {
                    if (parent != null) {
                        TextView textView = (TextView) child;
                        textView.setTextColor(AppColors.getInstance().getColor(R.color.actionbar_text_color));
                    }
                }

                @Override
                public void onChildViewRemoved(View view, View view1) {

                }
            });
        }
    }

    /**
     * Each active day_attending value is prefixed with the field's display name and one space. For
     * example, display name "Day" with value "Monday" gives "Day Monday", and an empty display
     * name leaves the value unchanged. isDayValid, handlePersistence, isCompanyDayValid,
     * changeToDay and onItemSelected all build or strip this same "name + space" form, and only
     * when the display name is not empty.
     */
    private ArrayList<String> getDaysPrefixedWithDisplayNameForFair(String fairID, String dayDisplayName) {
        ArrayList<String> daysWithDisplayNames = new ArrayList<>();

        final String[] projectionFullArray = {
                "_id",
                "field_name",
                "value"
        };

        String selection = "fair_id = ? AND field_name = ? AND is_active = ?";
        String[] selectionArgs = {fairID, "day_attending", "true"};
        // Reads the fair's active day_attending values with no sort order; a null cursor gives an
        // empty list.
        Cursor daysCursor = getActivity().getContentResolver().query(Server.Filters.CONTENT_URI, projectionFullArray, selection, selectionArgs, null);
        if (daysCursor != null) {
            int optionColumn = daysCursor.getColumnIndex("value");
            boolean moveToFirst = daysCursor.moveToFirst();
            if (moveToFirst) {
                // The loop runs getCount times from the first row, reading the value column and
                // moving forward each time.
                for (int i = 0; i < daysCursor.getCount(); i++) {
                    String option = daysCursor.getString(optionColumn);
                    if (!TextUtils.isEmpty(dayDisplayName)) {
                        option = dayDisplayName + " " + option;
                    }
                    daysWithDisplayNames.add(option);
                    daysCursor.moveToNext();
                }
            }
            // The cursor is closed here even when it had no rows.
            daysCursor.close();
        }

        return daysWithDisplayNames;
    }

    private void handleMapCases(int mapCase, ArrayList<MapInfo> mapInfoArrayList) {
        final ImageView defaultImageView = getView().findViewById(R.id.fairPlanDefaultImageView);
        Toolbar dayToolbar = getView().findViewById(R.id.dayToolbar);
        // More than one map uses the pager and tabs, exactly one uses a single child fragment, and
        // none shows the default image and hides the day toolbar even if it was just made visible.
        if (mapCase > 1) {
            handleMultiMaps(mapInfoArrayList, mDay);
        } else if (mapCase == 1) {
            handleSingleMap(mapInfoArrayList);
        } else if (mapCase == 0) {
            defaultImageView.setVisibility(View.VISIBLE);
            dayToolbar.setVisibility(View.GONE);
        }
    }

    private void handleSingleMap(ArrayList<MapInfo> mapInfoArrayList) {
        FragmentManager fragmentManager = getChildFragmentManager();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        MapFragment mapFragment = (MapFragment) fragmentManager.findFragmentByTag(SINGLE_MAP_FRAGMENT_TAG);
        // The static map ID on MapViewPager is set even though no pager adapter is used for a
        // single map.
        MapViewPager.setMapId(mapInfoArrayList.get(0).getMapID());
        // After recreation the child fragment manager already holds the tagged fragment, so it is
        // reused instead of added twice.
        if (mapFragment == null) {
            fragmentTransaction.add(R.id.fairPlanFrameLayout,
                    MapFragment.newInstance(mapInfoArrayList.get(0).getMapID(), false, mDay, mIsMultiDay), SINGLE_MAP_FRAGMENT_TAG);
        } else {
            fragmentTransaction.replace(R.id.fairPlanFrameLayout, mapFragment, SINGLE_MAP_FRAGMENT_TAG);
        }
        fragmentTransaction.commit();

        // This forces the commit to happen at this point and executes operations now - transactions are committed
        // asynchronously by default.
        fragmentManager.executePendingTransactions();
    }

    /**
     * For a single map the pager has no adapter and reports item 0, which maps back to the only
     * map's ID; with no maps the reverse lookup gives -1.
     */
    public int getCurrentMapId() {
        View rootView = getView();
        if (rootView == null) {
            return 0;
        }

        MapViewPager mapViewPager = rootView.findViewById(R.id.mapViewPager);
        if (mapViewPager == null) {
            // Without a pager in the layout, the map at tab position 0 is taken.
            return getSparseKeyForValue(mMapIDSToTabPositions, 0);
        }
        return getSparseKeyForValue(mMapIDSToTabPositions, mapViewPager.getCurrentItem());
    }

    public MapView getCurrentMapView() {

        if (getView() == null) {
            return null;
        }

        MapView mapView;
        // Multi-map mode asks the adapter for the fragment at the current map's tab position,
        // which can be null when that page has not been created.
        if (mIsMultiMap) {
            MapViewPager mapViewPager = getView().findViewById(R.id.mapViewPager);
            int currentMapDisplayItem = mMapIDSToTabPositions.get(getCurrentMapId());
            mapView = ((MapFragmentPagerAdapter) mapViewPager.getAdapter()).getRegisteredFragment(currentMapDisplayItem);
        } else {
            // The single map fragment is looked up by its tag and cast to MapView.
            mapView = (MapView) getChildFragmentManager().findFragmentByTag(SINGLE_MAP_FRAGMENT_TAG);
        }
        return mapView;
    }

    private void handleMultiMaps(final ArrayList<MapInfo> mapInfoArrayList, String day) {
        // The adapter gets the map list, the current day and the multi-day flag for the fragments
        // it creates.
        MapFragmentPagerAdapter mapFragmentPagerAdapter = new MapFragmentPagerAdapter(getChildFragmentManager(), mapInfoArrayList, day, mIsMultiDay);

        final MapViewPager viewPager = getView().findViewById(R.id.mapViewPager);
        // The static map ID starts at the first map, the same map the presenter was given.
        MapViewPager.setMapId(mapInfoArrayList.get(0).getMapID());
        viewPager.setAdapter(mapFragmentPagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                MapFragment mapFragment = ((MapFragmentPagerAdapter) viewPager.getAdapter()).getRegisteredFragment(position);
                if (mapFragment != null) {
                    if (mIsMultiDay) {
                        mapFragment.changeDay(mDay);
                    }
                    mapFragment.checkForRefresh();
                }

                // Turns the position back into a map ID, or -1 when no map has that position.
                int mapInfoForTabPosition = getSparseKeyForValue(mMapIDSToTabPositions, position);
                mMapDashPresenter.onMapChange(mapInfoForTabPosition);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        TabLayout tabLayout = getView().findViewById(R.id.mapTabs);
        tabLayout.setVisibility(View.VISIBLE);
        // setupWithViewPager builds the tabs from the adapter's pages and keeps tab and page
        // selection in step.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        updateTabLayoutColors();

        // Marks multi-map mode only after the pager, its listener and the tabs are set up.
        mIsMultiMap = true;
    }

    public void updateTabLayoutColors() {
        AppColors appColors = AppColors.getInstance();
        int textColor = appColors.getColor(R.color.actionbar_text_color);
        int backgroundColor = appColors.getColor(R.color.actionbar_background_color);
        TabLayout tabLayout = getView().findViewById(R.id.mapTabs);
        // Layouts without the tab view skip the coloring.
        if (tabLayout != null) {
            tabLayout.setBackgroundColor(backgroundColor);
            tabLayout.setTabTextColors(textColor, textColor);
            tabLayout.setSelectedTabIndicatorColor(textColor);
        }
    }

    /**
     * Reads name and app_id of the fair's active maps with no sort order, so the provider's row
     * order becomes the tab order.
     */
    protected ArrayList<MapInfo> getActiveMapInfoForFair(String currentFairID) {
        ArrayList<MapInfo> mapInfoArrayList = new ArrayList<>();
        final String[] projectionFullArray = {
                "name",
                "app_id"
        };
        String selection = "is_active = ? AND fair_id = ?";
        String[] selectionArgs = {"true", currentFairID};
        Cursor mapInfoCursor = getActivity().getContentResolver().query(Server.Maps.CONTENT_URI, projectionFullArray, selection, selectionArgs, null);
        if (mapInfoCursor != null) {
            // The result of moveToFirst is not used; the loop runs getCount times, so an empty
            // cursor adds nothing.
            mapInfoCursor.moveToFirst();
            for (int i = 0; i < mapInfoCursor.getCount(); i++) {
                int nameColumn = mapInfoCursor.getColumnIndex("name");
                int idColumn = mapInfoCursor.getColumnIndex("app_id");
                String name = mapInfoCursor.getString(nameColumn);
                int id = mapInfoCursor.getInt(idColumn);
                MapInfo mapInfo = new MapInfo(id, name);
                mapInfoArrayList.add(mapInfo);
                mapInfoCursor.moveToNext();
            }
            mapInfoCursor.close();
        }

        return mapInfoArrayList;
    }

    /**
     * Reverse lookup from tab position to map ID; tab positions are unique, so at most one key
     * matches.
     */
    private int getSparseKeyForValue(SparseArray<Integer> sa, int value) {
        int index = sa.indexOfValue(value);
        if (index != -1) {
            return sa.keyAt(index);
        } else {
            return INVALID_TAB_POSITION_KEY;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Colors are applied again on each resume, so color changes made while paused show up.
        updateDrawablesColors();
    }

    @Override
    public void onDestroy() {
        // The pager listeners are cleared only while a view still exists; the company view
        // callback is cleared whenever the view object is held.
        View rootView = getView();
        if (rootView != null) {
            MapViewPager mapViewPager = rootView.findViewById(R.id.mapViewPager);
            mapViewPager.clearOnPageChangeListeners();
        }

        if (mCompanyMapView != null) {
            mCompanyMapView.setCompanyMapViewEventCallback(null);
        }

        super.onDestroy();
    }
 //endregion //Override Methods

    //region Public Methods
    /* Restores the persisted map, day and favorites selection */
    private void handlePersistence() {

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(DraraVan.getSP(), Context.MODE_PRIVATE);
        MapViewPager mapViewPager = getView().findViewById(R.id.mapViewPager);
        // Defaults are map 0, an empty day and favorites shown.
        int selectedMap = sharedPreferences.getInt("SP_MAP_SELECTED_MAP", 0);
        String selectedDay = sharedPreferences.getString("SP_MAP_SELECTED_DAY", "");
        Boolean selectedFilter = sharedPreferences.getBoolean("SP_MAP_FAVORITE_STATUS", true);

        // The static day and favorites values on MapViewPager take the saved values as read,
        // before the checks below.
        MapViewPager.setCurrentDay(selectedDay);
        MapViewPager.setShowFavorites(selectedFilter);

        // The day changes only when the saved day differs, both days are set, and the saved day is
        // one of the fair's days; for example mDay "Monday", saved "Tuesday" and display name
        // "Day" find "Day Tuesday" at index 1 and select it.
        if (!mDay.equals(selectedDay) && !mDay.equals("") && !selectedDay.equals("") && isDayValid(selectedDay)) {
            mDay = selectedDay;
            Spinner daySpinner = getView().findViewById(R.id.daySpinner);
            if (FieldsAccessor.getInstance().fieldIsActive("day_attending") && !TextUtils.isEmpty(mDayDisplayName)) {
                int index = mDaysWithDisplayNameArrayList.indexOf(mDayDisplayName + " " + mDay);
                daySpinner.setSelection(index);
            } else {
                int index = mDaysWithDisplayNameArrayList.indexOf(mDay);
                daySpinner.setSelection(index);
            }

        }

        // The saved map is used only if it is still one of the fair's active maps, and its tab
        // index comes from the map-to-tab table.
        if (mMapIDSToTabPositions.get(selectedMap, INVALID_MAP_ID) != INVALID_MAP_ID) {
            int tabIndex = mMapIDSToTabPositions.get(selectedMap);
            if (mapViewPager != null) {
                mapViewPager.setCurrentItem(tabIndex);
            }
        }
    }

    /**
     * Returns the current day, as given, when it matches any of the company's days ignoring case,
     * and otherwise the company's first day; for current "monday" and days {"Monday","Tuesday"} it
     * returns "monday", and for current "Friday" it returns "Monday".
     */
    private String checkIfCompanyDayIsSaved(String currentDay, String[] selectedDays) {
        for (String day : selectedDays) {
            if (currentDay.equalsIgnoreCase(day)) {
                return currentDay;
            }
        }
        return selectedDays[0];
    }
    private boolean isCompanyBoothValid(String boothX1, String boothY1) {
        // Both booth coordinates must pass CFPStringUtils.isNumber; a failure is logged with both
        // raw values.
        boolean isValid = (CFPStringUtils.isNumber(boothX1) && CFPStringUtils.isNumber(boothY1));
        if (!isValid) {
            Log.e(TAG, "isCompanyBoothValid: BoothX1: " + boothX1 + " BoothY1:" + boothY1);
        }

        return isValid;
    }

    private boolean isCompanyMapValid(int mapId) {
        // A company's map is valid only when its ID is one of the fair's active maps.
        return mMapIDSToTabPositions != null && mMapIDSToTabPositions.get(mapId, INVALID_MAP_ID) != INVALID_MAP_ID;
    }

    private boolean isCompanyDayValid(String daysAttending) {

        // Without multi-day mode every company passes the day check.
        if (!mIsMultiDay) {
            return true;
        }

        if (daysAttending == null || daysAttending.equals("") || mDay.equals("")) {
            return false;
        }

        // The comma-separated days are split without trimming, so a space after a comma stays part
        // of the next day.
        String[] selectedDays = daysAttending.split(",");
        String currentDay;

        // Uses the current day if the company attends it, otherwise the company's first day,
        // prefixed like the spinner entries; display "Day", current "Monday" and company
        // "Tuesday,Wednesday" give "Day Tuesday", which is valid only if the spinner lists it.
        if (FieldsAccessor.getInstance().fieldIsActive("day_attending") && !TextUtils.isEmpty(mDayDisplayName)) {
            currentDay = mDayDisplayName + " " + checkIfCompanyDayIsSaved(MapViewPager.getCurrentDay(), selectedDays);
        } else {
            currentDay = checkIfCompanyDayIsSaved(MapViewPager.getCurrentDay(), selectedDays);
        }
        boolean isValid = mDaysWithDisplayNameArrayList.contains(currentDay);
        if (!isValid) {
            Log.e(TAG, "isCompanyDayValid: Day:" + daysAttending);
        }
        return isValid;

    }

    /**
     * Returns the first active day_attending value in the provider's order, bare, or an empty
     * string when the cursor is null or has no rows; zero rows also clear mIsMultiDay.
     */
    private String getStartingDay() {
        final String[] projection = {
                "_id",
                "field_name",
                "value"
        };
        String dayFilter = "";
        String selection = "fair_id = ? AND field_name = ? AND is_active = ?";
        String[] selectionArgs = {mCurrentFairID.toString(), "day_attending", "true"};
        Cursor startingDayCursor = getActivity().getContentResolver().query(Server.Filters.CONTENT_URI, projection, selection, selectionArgs, null);
        if (startingDayCursor != null) {
            int dayColumn = startingDayCursor.getColumnIndex("value");
            if (startingDayCursor.getCount() == 0) {
                mIsMultiDay = false;
            }
            boolean moveToFirst = startingDayCursor.moveToFirst();
            if (moveToFirst) {
                dayFilter = startingDayCursor.getString(dayColumn);
            }

            startingDayCursor.close();
        }

        return dayFilter;
    }

    /**
     * Takes a bare day and prefixes it the same way as the spinner entries before looking it up; a
     * null day list gives false.
     */
    public boolean isDayValid(String day) {
        String key = day;
        if (FieldsAccessor.getInstance().fieldIsActive("day_attending") && !TextUtils.isEmpty(mDayDisplayName)) {
            key = mDayDisplayName + " " + day;
        }
        return mDaysWithDisplayNameArrayList != null && mDaysWithDisplayNameArrayList.contains(key);
    }

    @Override
    public void handleSelection() {
        // The current map refreshes and animates to a random company.
        mapRefreshAndAnimate();
    }

    private void mapRefreshAndAnimate() {
        if (mIsMultiMap) {
            handleRefreshAndAnimationForMultiMaps();
        } else {
            handleRefreshAndAnimationForSingleMap();
        }
    }

    /**
     * The single map fragment is found by tag; without a view or fragment nothing happens.
     */
    private void handleRefreshAndAnimationForSingleMap() {
        if (getView() != null) {
            MapFragment mapFragment = (MapFragment) getChildFragmentManager().findFragmentByTag(SINGLE_MAP_FRAGMENT_TAG);
            if (mapFragment != null) {
                mapFragment.checkForRefresh();
                mapFragment.animateToRandomCompany();
            }
        }
    }

    private void handleRefreshAndAnimationForMultiMaps() {
        View view = getView();
        if (view != null) {
            TabLayout tabLayout = view.findViewById(R.id.mapTabs);
            MapViewPager mapViewPager = view.findViewById(R.id.mapViewPager);
            if (mapViewPager != null) {
                MapFragmentPagerAdapter adapter = (MapFragmentPagerAdapter) mapViewPager.getAdapter();
                if (adapter != null) {
                    // The selected tab position is used as the pager position; the adapter returns
                    // null for a page it has not registered.
                    MapFragment mapFragment = adapter.getRegisteredFragment(tabLayout.getSelectedTabPosition());
                    if (mapFragment != null) {
                        mapFragment.checkForRefresh();
                        mapFragment.animateToRandomCompany();
                    }
                }
            }
        }
    }

    //endregion //Public Methods

    @Override
    public Drawable getIcon() {
        // Before Lollipop the framework cannot inflate vector drawables, so VectorDrawableCompat
        // loads the icon.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return VectorDrawableCompat.create(getResources(), R.drawable.ic_map_white_24dp, null);
        } else {
            return getResources().getDrawable(R.drawable.ic_map_white_24dp);
        }
    }

    @Override
    public String getBackstackName() {
        return BACKSTACK_NAME;
    }

    // region Spinner callbacks

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int index, long id) {
        // A null item view gives no text to read, so the event is ignored.
        if (view == null) {
            return;
        }
        // The item view shows the prefixed entry, for example "Day Monday".
        TextView spinnerAdapter = (TextView) view;
        String day = spinnerAdapter.getText().toString();

        if (FieldsAccessor.getInstance().fieldIsActive("day_attending") && !TextUtils.isEmpty(mDayDisplayName)) {
            // Removes only the first "display name + space", quoted so pattern characters in the
            // name are literal; "Day Monday" becomes "Monday".
            day = day.replaceFirst(Pattern.quote(mDayDisplayName + " "), "");
        }
        onDayChanged(day);
    }

    /**
     * Only the visible map fragment gets the new day here; other pages get it in onPageSelected
     * when they are shown.
     */
    private void onDayChanged(String day) {
        mDay = day;
        TabLayout tabLayout = getView().findViewById(R.id.mapTabs);
        MapViewPager mapViewPager = getView().findViewById(R.id.mapViewPager);

        if (mIsMultiMap) {
            if (((MapFragmentPagerAdapter) mapViewPager.getAdapter()).getRegisteredFragment(tabLayout.getSelectedTabPosition()) != null) {
                ((MapFragmentPagerAdapter) mapViewPager.getAdapter()).getRegisteredFragment(tabLayout.getSelectedTabPosition()).changeDay(mDay);
            }
        } else {
            MapFragment mapFragment = (MapFragment) getChildFragmentManager().findFragmentByTag(SINGLE_MAP_FRAGMENT_TAG);
            if (mapFragment != null) {
                mapFragment.changeDay(mDay);
            }
        }

        // The static day on MapViewPager is updated after the fragments and before the presenter
        // is told.
        MapViewPager.setCurrentDay(mDay);
        mMapDashPresenter.onDayChange(mDay);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    // endregion Spinner callbacks

    //region  MapViewEventCallback methods
    @Override
    public void onCompanySelected(int mapID, CFPCursorModel selectedCompany) {
        // A tap selection and a pan-zoom both reach the presenter as onCompanySelected.
        mMapDashPresenter.onCompanySelected(mapID, selectedCompany);
    }

    @Override
    public void onCompanyPanZoom(int mapID, CFPCursorModel company) {
        mMapDashPresenter.onCompanySelected(mapID, company);
    }

    @Override
    public void onMarkerPannedIntoView(int mapID) {
        // The company sheet appears once the map reports its marker is in view.
        mCompanyMapView.appear();
    }

    //endregion MapViewEventCallback methods

    //region CompanyMapViewEventCallback methods
    @Override
    public void onCompanyUpdated(int mapID, CFPCursorModel companyCursor) {
        // The presenter always gets the update, but the sheet content changes only when the
        // company's map is the one shown.
        mMapDashPresenter.onCompanyUpdated(mapID, companyCursor);

        if(mapID == getCurrentMapId()) {
            mCompanyMapView.updateCompany(companyCursor);
        }
    }
    //endregion CompanyMapViewEventCallback methods

    //region CFPBottomSheetBehavior.BottomSheetCallback methods
    @Override
    public void onStateChanged(View bottomSheet, int newState) {

        // A repeated state is ignored; when the view or presenter is missing the state is not
        // recorded either.
        if(mPreviousBottomSheetState == newState)
            return;

        View view = getView();
        if (view != null) {
            if (mMapDashPresenter != null) {
                // State 6 tells the presenter the company was dismissed.
                if (newState == 6) {
                    mMapDashPresenter.onCompanyDismiss();
                }

                if (isStateVisible(newState)) {
                    // Logs only user-driven moves between different visible states; any other
                    // visible state resets the flag to true, so an external change set by
                    // showCompany or dismissCompany suppresses exactly one event.
                    if (mUserInteractingWithBottomSheet && mPreviousVisibleBottomSheetState != newState) {
                        String previousState = CFPBottomSheetBehavior.getBottomSheetStateString(mPreviousVisibleBottomSheetState);
                        String currentState = CFPBottomSheetBehavior.getBottomSheetStateString(newState);
                        cfpAnalytics.logBottomSheetStateChange(currentState, previousState);

                    } else {
                        mUserInteractingWithBottomSheet = true;
                    }

                    mPreviousVisibleBottomSheetState = newState;
                }
                mPreviousBottomSheetState = newState;
            }
        }

    }

    @Override
    public void onSlide(View bottomSheet, float slideOffset) {

    }
    //endregion CFPBottomSheetBehavior.BottomSheetCallback methods

    //region MapDashView methods
    @Override
    public void changeToMap(int mapID, boolean animate) {
        View mapDashFragmentView = getView();
        // The tab changes only in multi-map mode, for a known map that is not already shown; in
        // every other case with a view only the static map ID is updated.
        if (mapDashFragmentView != null && mIsMultiMap && getCurrentMapId() != mapID && mMapIDSToTabPositions.get(mapID, -1) != -1) { // -1 is returned if the key can't be found
            MapViewPager viewPager = mapDashFragmentView.findViewById(R.id.mapViewPager);
            viewPager.setCurrentItem(mMapIDSToTabPositions.get(mapID), animate);
            MapViewPager.setMapId(mapID);
        } else if (mapDashFragmentView != null) {
            MapViewPager.setMapId(mapID);
        }
    }

    @Override
    public void changeToDay(String day, boolean animate) {
        // Ignores empty days, an empty current day and the day already shown.
        if (day != null && !day.equals("") && !mDay.equals("") && !mDay.equals(day)) {
            View view = getView();
            if (view != null) {
                String currentDay;
                if (FieldsAccessor.getInstance().fieldIsActive("day_attending") && !TextUtils.isEmpty(mDayDisplayName)) {
                    // Chooses the spinner entry from the current static day if it appears in the
                    // given days, otherwise the first given day, with the prefix; given "Tuesday",
                    // current "Monday" and display "Day" it picks "Day Tuesday".
                    currentDay = mDayDisplayName + " " + checkIfCompanyDayIsSaved(MapViewPager.getCurrentDay(), day.split(","));
                } else {
                    currentDay = checkIfCompanyDayIsSaved(MapViewPager.getCurrentDay(), day.split(","));
                }

                mDay = day;
                MapViewPager.setCurrentDay(mDay);

                Spinner spinner = view.findViewById(R.id.daySpinner);
                if (spinner != null) {
                    // indexOf returns -1 when the chosen entry is not in the spinner list.
                    int index = mDaysWithDisplayNameArrayList.indexOf(currentDay);
                    spinner.setSelection(index, animate);
                    // onDayChanged runs directly, so the map fragments and presenter get the new
                    // day even before the spinner's own callback.
                    onDayChanged(mDay);
                }
            }
        }
    }

    @Override
    public void showReceivedCompany() {
        View view = getView();
        if (view != null) {
            Spinner spinner = view.findViewById(R.id.daySpinner);

            final MapCompanyViewModel companyViewModel = ViewModelProviders.of(getActivity()).get(MapCompanyViewModel.class);
            if (spinner != null) {
                // Posting to the spinner defers setValid until after work already queued on the UI
                // thread.
                spinner.post(new Runnable() {
                    @Override
                    public void run() {
                        companyViewModel.setValid(true);
                    }
                });
            } else {
                companyViewModel.setValid(true);
            }
        }
    }

    @Override
    public void showInvalidCompany() {
        View view = getView();
        if (view != null) {
            Spinner spinner = view.findViewById(R.id.daySpinner);

            final MapCompanyViewModel companyViewModel = ViewModelProviders.of(getActivity()).get(MapCompanyViewModel.class);
            if (spinner != null) {
                // Deferred in the same way as showReceivedCompany, with the company marked
                // invalid.
                spinner.post(new Runnable() {
                    @Override
                    public void run() {
                        companyViewModel.setValid(false);
                    }
                });
            } else {
                companyViewModel.setValid(false);
            }
        }
    }

    @Override
    public void showCompany(CFPCursorModel company, boolean occlude) {
        mUserInteractingWithBottomSheet = false; // External change needed to be accounted for
        mCompanyMapView.showCompany(company, occlude);
    }
    @Override
    public void loadCompanyFromBundle(final CFPCursorModel currentCompany, final boolean occlude) {
        // View.post runs this once the company view is attached and after queued work, so a
        // company restored from the bundle is shown after the fragment's setup.
        mCompanyMapView.post(new Runnable() {
            @Override
            public void run() {
                mUserInteractingWithBottomSheet = false; // External change needed to be accounted for
                mCompanyMapView.showCompany(currentCompany, occlude);
            }
        });
    }


    @Override
    public void dismissCompany(boolean animate, boolean suppressDismissCallback) {
        // Only a suppressed dismiss is marked external; a dismiss that keeps its callback is still
        // counted as user interaction.
        if (suppressDismissCallback) {
            mUserInteractingWithBottomSheet = false; // External change needed to be accounted for
        }
        mCompanyMapView.dismissCompany(animate, suppressDismissCallback);
    }


    @Override
    public boolean companyCanBeDisplayed(CFPCursorModel company) {
        // A null company cannot be shown.
        if (company == null){
            return false;
        }

        boolean isActive = company.getString("is_active", "false").equals("true");
        boolean nameIsNull = company.getString("name",null) == null;

        // Every check must pass: is_active equal to "true", a non-null name, numeric x1 and y1, an
        // active map ID (a missing ID reads as Integer.MIN_VALUE) and a valid day; the checks stop
        // at the first failure, so later ones do not log.
        return isActive && !nameIsNull && isCompanyBoothValid(company.getString("x1",null), company.getString("y1",null))
                && isCompanyMapValid(company.getInteger("map_app_id", Integer.MIN_VALUE))
                && isCompanyDayValid(company.getString("day_attending",null));
    }

    @Override
    public void removeMarker() {
        // The marker is removed only from the map currently shown, if that map view exists.
        MapView mapView = getCurrentMapView();
        if (mapView != null) {
            mapView.removeMarker();
        }
    }

    @Override
    public void onCompanyDismissTapped() {
        mMapDashPresenter.onCompanyDismissTapped();
    }

    @Override
    public void updateTitleTextViews() {

    }

    //endregion MapDashView methods

    //region CompanyMapViewEventCallback methods
    @Override
    public void appearedAtHeight(int heightInPixels, boolean checkOcclusion) {
        MapView mapView = getCurrentMapView();
        // The marker is moved when it is out of view or a sheet of this height would cover it.
        if (checkOcclusion && mapView != null && (!mapView.isMarkerInView() || mapView.willOcclude(heightInPixels))) {
            mapView.moveMarkerIntoView(heightInPixels);
        }
    }

    @Override
    public boolean shouldAppear(int heightInPixels, boolean checkOcclusion) {

        MapView mapView = getCurrentMapView();
        // Uses the same test as appearedAtHeight; when the marker must move, the sheet is told not
        // to appear yet, and onMarkerPannedIntoView is the callback here that later calls appear.
        if(checkOcclusion && mapView != null && (!mapView.isMarkerInView() || mapView.willOcclude(heightInPixels))) {
            mapView.moveMarkerIntoView(heightInPixels);
            return false;
        }

        return true;
    }

    @Override
    public void logAnalyticEvents() {
        // The fair map screen is tagged for the activity and logged as viewed.
        cfpAnalytics.tagScreen(getActivity(), CFPAnalyticsScreen.FAIR_MAP);
        cfpAnalytics.logScreenViewedEventForScreenName(CFPAnalyticsScreen.FAIR_MAP);
    }

    //endregion CompanyMapViewEventCallback methods

    //region Helper Methods
    private boolean isStateVisible(int state) {
        // States 4, 5 and 6 count as visible for the analytics tracking in onStateChanged.
        return state == 4 || state == 5 || state == 6;
    }

    @Override
    public String getTabName(){
        // Returns the fixed tab name constant.
        return DEFAULT_TAB_NAME;
    }

//endregion Helper Methods
}
