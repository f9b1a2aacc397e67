package com.draravan.cfpapp.views;

import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draravan.cfpapp.DraraVan;
import com.draravan.cfpapp.R;
import com.draravan.cfpapp.analytics.core.CFPAnalytics;
import com.draravan.cfpapp.analytics.core.CFPAnalyticsAccessor;
import com.draravan.cfpapp.analytics.core.NavTabScreenAnalytics;
import com.draravan.cfpapp.custom.CFPBadgeView;
import com.draravan.cfpapp.custom.CFPTabLayout;
import com.draravan.cfpapp.custom.MapCompanyViewModel;
import com.draravan.cfpapp.eventbusevents.AppIsInBackgroundEvent;
import com.draravan.cfpapp.eventbusevents.FairDataDownloadFinishedEvent;
import com.draravan.cfpapp.eventbusevents.HideNavigationBarEvent;
import com.draravan.cfpapp.eventbusevents.NavigateToAnnouncementsEvent;
import com.draravan.cfpapp.eventbusevents.NotificationReceivedEvent;
import com.draravan.cfpapp.eventbusevents.ShowNavigationBarEvent;
import com.draravan.cfpapp.eventbusevents.UpdateApplicationEvent;
import com.draravan.cfpapp.provider.ActiveFairAccessor;
import com.draravan.cfpapp.provider.AppColors;
import com.draravan.cfpapp.provider.CFPCursorModel;
import com.draravan.cfpapp.provider.RoleAccessor;
import com.draravan.cfpapp.provider.Server;
import com.draravan.cfpapp.provider.ServerContentProvider;
import com.draravan.cfpapp.provider.ServerPathGen;
import com.draravan.cfpapp.provider.TitleOverrides;
import com.draravan.cfpapp.utils.CFPOneSignalTagManager;
import com.draravan.cfpapp.utils.FragmentUtils;
import com.draravan.cfpapp.utils.Utils;
import com.draravan.cfpapp.views.announcementsTwitter.AnnouncementsParentFragment;
import com.draravan.cfpapp.views.applist.AppListParentDialog;
import com.draravan.cfpapp.views.applist.AppListSuggestedFragment;
import com.draravan.cfpapp.views.applist.AppUpdateDialogFragment;
import com.draravan.cfpapp.views.companies.CompanyDashFragment;
import com.draravan.cfpapp.views.companies.CompanyDetailsFragment;
import com.draravan.cfpapp.views.companies.CompanyFilterFragment;
import com.draravan.cfpapp.views.companies.CompanyListFragment;
import com.draravan.cfpapp.views.companies.CompanyParentFragment;
import com.draravan.cfpapp.views.companies.FiltersDialogFragment;
import com.draravan.cfpapp.views.fairlist.FairListParentDialog;
import com.draravan.cfpapp.views.maps.MapParentFragment;
import com.draravan.cfpapp.views.more.MoreDashFragment;
import com.draravan.cfpapp.views.more.MoreParentFragment;
import com.draravan.cfpapp.views.reactNative.LoginPromptModule;
import com.draravan.cfpapp.views.reactNative.NativeAlertsModule;
import com.draravan.cfpapp.views.reactNative.ReactNative;
import com.draravan.cfpapp.views.roleSelection.Role;
import com.draravan.cfpapp.views.roleSelection.RoleSelectionActivity;
import com.facebook.react.ReactActivity;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Hosts the bottom tab bar: one top-level NavTabFragment per tab, each added to the support
 * fragment manager under its backstack name and shown or hidden as tabs change. It also keeps its
 * own history of visited tabs for the back button and a badge for unread announcements.
 */
public class MainNavigationActivity extends ReactActivity implements
        CompanyDashFragment.OnFiltersSelectedListener,
        CompanyFilterFragment.OnFiltersAppliedListener,
        CompanyDetailsFragment.OnMapBoothSelectedListener,
        LoaderManager.LoaderCallbacks<Cursor>,
        MoreDashFragment.OnMoreResourceSelectedListener,
        DefaultHardwareBackBtnHandler {

    private static final String TAG = "MAIN_NAV_ACTIVITY";

    private static final String SAVE_INSTANCE_BACKSTACK_LIST = "SAVE_INSTANCE_BACKSTACK_LIST";
    private static final String SAVE_INSTANCE_FRAGMENT_ARRAY_LIST = "SAVE_INSTANCE_FRAGMENT_ARRAY_LIST";
    private static final String SAVE_INSTANCE_FRAG_TO_TAB_HASH_MAP = "SAVE_INSTANCE_FRAG_TO_TAB_HASH_MAP";

    public static final int NAV_TAB_1 = 0;
    /**
     * Static, so the selected tab index outlives this instance. The index is only valid against
     * the current mFragToTabIndexMap.
     */
    private static int sCurrentTabSelected;
    /**
     * Static list of tab backstack names in tab order. The list index equals the tab position,
     * which saveCurrentNavTab, reloadTabText and getCurrentFragmentName rely on.
     */
    private static ArrayList<String> sFragmentArrayList;
    private static final String UPDATE = "update";

    private static final int ANNOUNCEMENTS_LOADER_ID = 1;

    /**
     * While true, tab changes made by code (restoring, going back, jumping to announcements) are
     * not recorded in mBackstackList. Every place that sets it resets it right after the select()
     * call.
     */
    private boolean mLockBackstack = false;
    /**
     * History of tabs left by user tab switches, most recent last. onBackPressed pops from the
     * end.
     */
    private ArrayList<String> mBackstackList;
    private CFPTabLayout mNavigationTabLayout;

    private int mNavInactiveIconColor;
    private int mNavInactiveTextColor;
    private int mNavActiveTextColor;
    private int mNavBackground;

    /**
     * Maps a tab fragment's backstack name to its tab position. It is keyed by backstack name but
     * looked up by class name in showCurrentTab and showFragment. Tab fragments are therefore only
     * matched when the two names are equal.
     */
    private HashMap<String, Integer> mFragToTabIndexMap;

    private CFPBadgeView mNotificationCFPBadgeView;

    private CFPAnalytics cfpAnalytics = CFPAnalyticsAccessor.getInstance();

    private BroadcastReceiver mOverridesUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Colour overrides are applied only when they belong to the active fair's mobile app.
            // Title overrides carry no app id and are always applied. In both branches the
            // fragments are updated before the tab bar.
            if (intent.hasExtra("COLOR_OVERRIDES_INTENT") &&
                    intent.hasExtra("selectedAppID") &&
                    intent.getIntExtra("selectedAppID", 0) == ActiveFairAccessor.getInstance().getMobileAppId()) {

                handleOverridesForOverrideType("COLOR_OVERRIDES_INTENT");
                handleColorOverridesLoadFinished();

            } else if (intent.hasExtra(("TITLE_OVERRIDES_INTENT"))) {

                handleOverridesForOverrideType("TITLE_OVERRIDES_INTENT");
                handleTitleOverridesLoadFinished();

            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null stops the framework from restoring the previous fragments. loadNavFragments
        // then adds a fresh set in both branches below.
        super.onCreate(null);
        cfpAnalytics = CFPAnalyticsAccessor.getInstance();
        setContentView(R.layout.activity_main_navigation);

        //update/load the shared preferences of the selected fair
        updateSharedPrefs();

        AppColors appColors = AppColors.getInstance();

        boolean startWithUpdate;
        if (savedInstanceState == null) {
            startWithUpdate = getIntent().getBooleanExtra(UPDATE, false);
            sFragmentArrayList = new ArrayList<>();
            mFragToTabIndexMap = new HashMap<>();
            mBackstackList = new ArrayList<>();

            // A fresh start leaves tab 0 visible: loadNavFragments shows the first fragment and
            // hides the rest.
            loadNavFragments();

        } else {
            // Nothing in onSaveInstanceState writes this key, so getBoolean yields its false
            // default.
            startWithUpdate = savedInstanceState.getBoolean(UPDATE);
            mBackstackList = savedInstanceState.getStringArrayList(SAVE_INSTANCE_BACKSTACK_LIST);
            mFragToTabIndexMap = (HashMap<String, Integer>) savedInstanceState.getSerializable(SAVE_INSTANCE_FRAG_TO_TAB_HASH_MAP);
            sFragmentArrayList = savedInstanceState.getStringArrayList(SAVE_INSTANCE_FRAGMENT_ARRAY_LIST);

            // The restored list and map are reused here. The contains check in loadNavFragments
            // keeps names from being added to sFragmentArrayList twice.
            loadNavFragments();

            // Shows the fragment for the static sCurrentTabSelected, which survives in memory
            // along with the class.
            showCurrentTab();
        }

        // Must come before setupNavigationBarTabLayout, because initializeTabs and setupBadgeView
        // read the mNav colour fields.
        updateNavBarColorsForTheme(appColors);

        // The tab selection listener is attached here, so the selection made in loadTabPosition
        // runs showFragment.
        setupNavigationBarTabLayout();

        if (startWithUpdate) {
            checkForUpdates(false);
        }

        // Needs mNavigationTabLayout, so it can only run after setupNavigationBarTabLayout.
        loadTabPosition();

        SharedPreferences sharedPreferences = getSharedPreferences(DraraVan.getSP(), 0);

        presentStaleFairDialog(sharedPreferences);

        // The update dialog cannot be dismissed, and it is skipped once the app-wide flag says it
        // has already been displayed.
        if (sharedPreferences.getBoolean("appNeedsUpgrade", false) && !DraraVan.getAppNeedsUpdateDisplayed()) {
            AppUpdateDialogFragment appUpdateDialogFragment = new AppUpdateDialogFragment();
            appUpdateDialogFragment.setCancelable(false);
            appUpdateDialogFragment.show(getSupportFragmentManager(), "APPUPDATE_MAIN");
        }

        // Registered in onCreate and unregistered in onDestroy, so overrides arrive even while the
        // activity is stopped.
        LocalBroadcastManager.getInstance(this).registerReceiver(mOverridesUpdateReceiver,
                new IntentFilter("OVERRIDES_INTENT_FILTER"));
    }

    private void updateNavBarColorsForTheme(AppColors appColors) {

        mNavInactiveIconColor = appColors.getColor(R.color.nav_inactive_icon_color);
        mNavInactiveTextColor = appColors.getColor(R.color.nav_inactive_text_color);
        mNavActiveTextColor = appColors.getColor(R.color.nav_active_text_color);

        mNavBackground = appColors.getColor(R.color.nav_bar_color);

    }

    @Override
    public void onStart() {
        super.onStart();

        // register the 'event bus': it allows fragments to trigger function calls in the activity without needing the fragment to belong to an activity
        // ... Remember to unregister when the activity is not in use
        EventBus.getDefault().register(this);

        // check for a fair dynamic link
        String fairShortName = getIntent().getStringExtra("DL_DYNAMIC_LINK_SHORT_NAME_INTENT_KEY");
        // Read on every onStart, so the fair list opens again each time for as long as the
        // launching intent carries this extra.
        if (fairShortName != null) {
            presentFairListForMobileAppWithShortName(fairShortName);
        }
    }

    @Override
    public void onStop() {
        // unregister the 'event bus'
        EventBus.getDefault().unregister(this);
        super.onStop();
    }


    /**
     * Called when a NotificationReceivedEvent is posted on the event bus
     * @param notificationReceivedEvent event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotificationReceivedEvent(NotificationReceivedEvent notificationReceivedEvent) {
        // re-do the query to update the number of un-read announcements in the dashboard, and the badge on the nav bar
        getLoaderManager().restartLoader(ANNOUNCEMENTS_LOADER_ID, null, this);
    }

    /**
     * Called when the data for a fair has finished downloading
     * @param fairDataDownloadFinishedEvent event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFairDataDownloadFinishedEvent(FairDataDownloadFinishedEvent fairDataDownloadFinishedEvent) {
        // re-do the query to update the number of un-read announcements in the dashboard, and the badge on the nav bar
        getLoaderManager().restartLoader(ANNOUNCEMENTS_LOADER_ID, null, this);
    }


    /**
     * Called when anything in the app other than the activity calls (posts) the UpdateApplicationEvent to the event bus
     * @param updateApplicationEvent: the event (no data)
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateApplicationEvent(UpdateApplicationEvent updateApplicationEvent) {
        checkForUpdates(false);
    }

    /**
     * Called when anything in the app other than the activity calls (posts) the NavigateToAnnouncementsEvent to the event bus
     * @param navigateToAnnouncementsEvent: the event (no data)
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onNavigateToAnnouncementsEvent(NavigateToAnnouncementsEvent navigateToAnnouncementsEvent) {
        // the event is sticky, so it is delivered once the activity registers on the event bus; remove it once handled
        navigateToAnnouncements();
        // Removing the sticky event prevents the next registration in onStart from navigating
        // again.
        EventBus.getDefault().removeStickyEvent(navigateToAnnouncementsEvent);
    }

    /**
     * Called when other activities/fragments send a HideNavigationBarEvent in the bus, hides the navigation bar
     * @param hideNavigationBarEvent: the hide nav bar event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHideNavigationBarEvent(HideNavigationBarEvent hideNavigationBarEvent) {
        ViewGroup mainNavContainer = (ViewGroup) findViewById(R.id.navigationBarContainer);
        int navBarHeight = getResources().getDimensionPixelSize(R.dimen.navigation_bar_height);
        // Slides the bar down by its own height over 200 ms. onShowNavigationBarEvent moves it
        // back to 0.
        mainNavContainer.animate().translationY(navBarHeight).setDuration(200).start();
    }

    /**
     * Called when other activities/fragments send a ShowNavigationBarEvent in the bus, shows the navigation bar
     * @param showNavigationBarEvent: the show nav bar event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowNavigationBarEvent(ShowNavigationBarEvent showNavigationBarEvent) {
        ViewGroup mainNavContainer = (ViewGroup) findViewById(R.id.navigationBarContainer);
        mainNavContainer.animate().translationY(0).setDuration(200).start();
    }

    /**
     * Called when other activities/fragments send a ShowRNAlertNotificationEvent in the bus, presents an Android AlertDialog to the user
     * @param showRNAlertNotificationEvent: the ShowRNAlertNotificationEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowRNAlertNotificationEvent(NativeAlertsModule.ShowRNAlertNotificationEvent showRNAlertNotificationEvent) {
        showRNAlertDialog(this, showRNAlertNotificationEvent.message, showRNAlertNotificationEvent.buttonTitle, showRNAlertNotificationEvent.alertTitle);
    }

    /**
     * Called when other activities/fragments send a ShowLoginPromptNotificationEvent in the bus, presents the react native login screen
     * @param showLoginPromptNotificationEvent: the ShowLoginPromptNotificationEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowLoginPromptNotificationEvent(LoginPromptModule.ShowLoginPromptNotificationEvent showLoginPromptNotificationEvent) {
        showLoginPrompt(showLoginPromptNotificationEvent.screenID);
    }

    /**
     * Navigates to the Announcements Fragment (which will show over the More Fragment) on the More Tab
     */
    private void navigateToAnnouncements() {
        // announcements are in the more tab
        if (mNavigationTabLayout.getTabAt(mFragToTabIndexMap.get(MoreParentFragment.BACKSTACK_NAME)) != null) {

            // The tab selection here is triggered by code, so it must not add an entry to the tab
            // history.
            mLockBackstack = true;
            // select the more tab
            mNavigationTabLayout.getTabAt(mFragToTabIndexMap.get(MoreParentFragment.BACKSTACK_NAME)).select();

            mLockBackstack = false;

            // Requires a More tab. mFragToTabIndexMap.get is unboxed to an int when the tab is
            // looked up above.
            MoreParentFragment moreParentFragment = (MoreParentFragment) getSupportFragmentManager().
                    findFragmentByTag(MoreParentFragment.BACKSTACK_NAME);

            // notifications may either be in the backstack, or a visible top-level screen
            if (moreParentFragment.getChildFragmentManager().
                    findFragmentByTag(AnnouncementsParentFragment.BACKSTACK_NAME) == null) {

                // it's not in the backstack, so navigate to the view
                MoreDashFragment moreDashFragment = (MoreDashFragment) moreParentFragment.getChildFragmentManager().findFragmentByTag(MoreDashFragment.BACKSTACK_NAME);
                // If the announcements fragment is already in the More child stack, selecting the
                // tab is enough. Otherwise the dash opens it.
                moreDashFragment.didSelectAnnouncements();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the receiver registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mOverridesUpdateReceiver);
        mNavigationTabLayout.clearOnTabSelectedListeners();
    }

    /**
     * Shows the fragment for sCurrentTabSelected and hides every other tab fragment in one
     * transaction.
     */
    public void showCurrentTab() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        for (Fragment iterativeFragment : fragmentManager.getFragments()) {
            // check if tab nav bar fragment
            if (iterativeFragment != null && mFragToTabIndexMap.containsKey(iterativeFragment.getClass().getName())) {
                NavTabFragment navTabFragment = (NavTabFragment) iterativeFragment;
                NavTabFragment currentNavTabFragment = (NavTabFragment) retrieveFragmentAtTabPosition(sCurrentTabSelected);
                // show the fragment that matches the current selected tab, hide others
                if (navTabFragment.getBackstackName().equals(currentNavTabFragment.getBackstackName())) {
                    fragmentTransaction.show(currentNavTabFragment);
                } else {
                    fragmentTransaction.hide(iterativeFragment);
                }
            }
        }
        // The transaction is executed right away, so the visibility is correct before the tab bar
        // is built. Loss of state is tolerated.
        fragmentTransaction.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
    }

    private void saveCurrentNavTab() {
        SharedPreferences sharedPref = getSharedPreferences(DraraVan.getSP(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Stores the tab's backstack name rather than its position, because positions shift when
        // the interactions tab comes or goes.
        editor.putString("selectedNavBarTabName", sFragmentArrayList.get(mNavigationTabLayout.getSelectedTabPosition()));
        editor.commit();
    }

    private void loadTabPosition() {
        SharedPreferences sharedPref = getSharedPreferences(DraraVan.getSP(), Context.MODE_PRIVATE);
        String tabPosition = sharedPref.getString("selectedNavBarTabName", null);

        mLockBackstack = true;

        // Restores the saved tab only if it still exists and is not already current. Otherwise tab
        // 0 is selected.
        if (tabPosition != null && mFragToTabIndexMap.containsKey(tabPosition)
                && sCurrentTabSelected != mFragToTabIndexMap.get(tabPosition)) {

            mNavigationTabLayout.getTabAt(mFragToTabIndexMap.get(tabPosition)).select();

        } else {

            // Selecting an already-selected tab triggers onTabReselected, not onTabSelected.
            mNavigationTabLayout.getTabAt(NAV_TAB_1).select();

        }

        mLockBackstack = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        saveCurrentNavTab();
        // Subscribers that register while the app is in the background still receive this sticky
        // event. onResume removes it.
        EventBus.getDefault().postSticky(new AppIsInBackgroundEvent());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The tab history, tab order and index map are the only state carried across recreation;
        // the fragments are rebuilt.
        outState.putStringArrayList(SAVE_INSTANCE_BACKSTACK_LIST, mBackstackList);
        outState.putStringArrayList(SAVE_INSTANCE_FRAGMENT_ARRAY_LIST, sFragmentArrayList);
        outState.putSerializable(SAVE_INSTANCE_FRAG_TO_TAB_HASH_MAP, mFragToTabIndexMap);
        super.onSaveInstanceState(outState);
    }

    /**
     * Adds one tab per entry of sFragmentArrayList, in that order. It resets sCurrentTabSelected
     * to 0 and colours only that tab's icon as active.
     */
    public void initializeTabs() {
        AppColors appColors = AppColors.getInstance();
        FragmentManager fragmentManager = getSupportFragmentManager();
        TabLayout.Tab tab;
        sCurrentTabSelected = NAV_TAB_1;
        NavTabFragment navTabFragment;
        for (int i = 0; i < sFragmentArrayList.size(); i++) {
            tab = mNavigationTabLayout.newTab();
            // Requires the tab fragments to be findable by tag, so loadNavFragments must have been
            // committed already.
            navTabFragment = (NavTabFragment) fragmentManager.findFragmentByTag(sFragmentArrayList.get(i));
            tab.setIcon(navTabFragment.getIcon());
            if (i == sCurrentTabSelected) {
                tab.getIcon().setColorFilter(
                        appColors.getColor(R.color.dashboard_icon_color),
                        PorterDuff.Mode.MULTIPLY);
            } else {
                tab.getIcon().setColorFilter(
                        mNavInactiveIconColor,
                        PorterDuff.Mode.MULTIPLY);
            }
            tab.setText(navTabFragment.getTabName());
            mNavigationTabLayout.addTab(tab);
        }
    }

  @Override
  protected void onResume() {
        super.onResume();

        // grab the badge count for Announcements or always-visible fragment
        getLoaderManager().initLoader(ANNOUNCEMENTS_LOADER_ID, null, this);

        resumeAnalytics();

        // app is in the foreground, so remove the sticky event that indicated that the app was in the background
        EventBus.getDefault().removeStickyEvent(AppIsInBackgroundEvent.class);
    }

    public void resumeAnalytics() {
        logAnalyticEvents(retrieveFragmentAtTabPosition(sCurrentTabSelected));
    }

    public void logAnalyticEvents(Fragment parentFragment) {
        // Analytics are logged for the top fragment of the tab's child stack, not for the tab
        // root.
        Fragment targetFragment = FragmentUtils.getTopFragmentInStack(parentFragment, true);
        if (targetFragment instanceof NavTabScreenAnalytics) {
            ((NavTabScreenAnalytics)targetFragment).logAnalyticEvents();
        }
    }

    /**
     * Rebuilds the whole tab bar for the current fair and then selects INITIAL_TAB, a tab
     * position.
     */
    public void resetMainNavigationActivity(final int INITIAL_TAB) {
        // Both lists are cleared first, so loadNavFragments records the positions afresh.
        sFragmentArrayList.clear();
        mFragToTabIndexMap.clear();

        AppColors appColors = AppColors.getInstance();
        updateNavBarColorsForTheme(appColors);

        updateSharedPrefs();

        checkForUpdates(false);

        // Old fragments go first, because loadNavFragments only records a tab position for tags
        // the fragment manager does not already hold.
        removeOldFragments();
        loadNavFragments();
        // Without this, initializeTabs would append a second set of tabs.
        mNavigationTabLayout.removeAllTabs();
        initializeTabs();
        // The badge view must exist before the restart below. handleAnnouncementsLoadFinished
        // returns early when it is null.
        setupBadgeView();

        // this will trigger a badge update
        getLoaderManager().restartLoader(ANNOUNCEMENTS_LOADER_ID, null, this);

        reloadTabText();
        colorizeDrawables();
        redrawTabIcons();

        // Selecting the tab recolours it as active after redrawTabIcons marked only tab 0.
        mNavigationTabLayout.getTabAt(INITIAL_TAB).select();
        // The old history may name tabs the new bar lacks, so the rebuilt bar starts a fresh one.
        mBackstackList.clear();

        presentStaleFairDialog(getSharedPreferences(DraraVan.getSP(), 0));
    }

    private void colorizeDrawables() {
        AppColors appColors = AppColors.getInstance();
        int iconColor = appColors.getColor(R.color.dashboard_icon_color);
        mNavigationTabLayout.setSelectedTabIndicatorColor(iconColor);
        // Only the current tab's icon is tinted. The other icons keep the colour they already
        // have.
        mNavigationTabLayout.getTabAt(sCurrentTabSelected).getIcon().setColorFilter(iconColor, PorterDuff.Mode.MULTIPLY);
        mNavigationTabLayout.setBackgroundColor(mNavBackground);
        mNavigationTabLayout.setTabTextColors(mNavInactiveTextColor, mNavActiveTextColor);
        mNavigationTabLayout.invalidate();
    }

    public void reloadTabText() {
        FragmentManager fragmentManager = getSupportFragmentManager();

        for (int i = 0; i < mNavigationTabLayout.getTabCount(); i++) {
            mNavigationTabLayout.getTabAt(i).setText(
                    ((NavTabFragment) fragmentManager.findFragmentByTag(sFragmentArrayList.get(i))).getTabName()
            );
        }

        mNavigationTabLayout.invalidate();
    }

    public void redrawTabIcons() {
        TabLayout.Tab tab;
        for (int i = 0; i < sFragmentArrayList.size(); i++) {
            tab = mNavigationTabLayout.getTabAt(i);
            if (tab != null && tab.getIcon() != null) {
                // check that we have this tab
                int iconColor = (i == 0) ? AppColors.getInstance().getColor(R.color.dashboard_icon_color) : mNavInactiveIconColor;
                tab.getIcon().setColorFilter(iconColor, PorterDuff.Mode.MULTIPLY);
            }
        }
    }

    private void redrawBadgeView() {
        TabLayout.Tab tab;
        int selectedBadgeIndex;
        // Announcements takes priority over More, the same order used in setupBadgeView.
        if (mFragToTabIndexMap.containsKey(AnnouncementsParentFragment.BACKSTACK_NAME)) {
            selectedBadgeIndex = mFragToTabIndexMap.get(AnnouncementsParentFragment.BACKSTACK_NAME);
            tab = mNavigationTabLayout.getTabAt(selectedBadgeIndex);
            tab.setIcon(R.drawable.ic_announcement_white_24dp);
        }
        else if (mFragToTabIndexMap.containsKey(MoreParentFragment.BACKSTACK_NAME)) {
            selectedBadgeIndex = mFragToTabIndexMap.get(MoreParentFragment.BACKSTACK_NAME);
            tab = mNavigationTabLayout.getTabAt(selectedBadgeIndex);
            tab.setIcon(R.drawable.ic_add_white_24dp);
        }
        else {
            Log.e(TAG, "redrawBadgeView: No tabs that support badges are present in nav bar.");
            return;
        }
        AppColors appColors = AppColors.getInstance();
        if (selectedBadgeIndex == 0) {
            tab.getIcon().setColorFilter(appColors.getColor(R.color.dashboard_icon_color), PorterDuff.Mode.MULTIPLY);
        } else {
            tab.getIcon().setColorFilter(mNavInactiveIconColor, PorterDuff.Mode.MULTIPLY);

            if (tab.getCustomView() != null)
                setCustomTabTextColor((ViewGroup) tab.getCustomView(), mNavInactiveTextColor);

        }
        mNavigationTabLayout.invalidate();
    }

    private void presentStaleFairDialog(SharedPreferences sharedPref) {
        // show the dialog if the fair is stale and the dialog hasn't been displayed yet
        if (Boolean.valueOf(sharedPref.getBoolean("selectedFairIsStale", false)) && !DraraVan.getFairIsStaleDisplayed()) {
            String msg = sharedPref.getString("selectedFairStaleMessage", "This fair is out of date and has been replaced.  Please click the \"Fairs\" button.");
            DraraVan.setFairIsStaleDisplayed(true);
            showStaleFairDialog(this, msg);
        }
    }

    /**
     * Removes every fragment held by the support fragment manager, not only the tab fragments.
     */
    private void removeOldFragments() {
        // if there are any top level fragments (on the back stack of fragment managers), remove them
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        List<Fragment> topLevelFragments = fragmentManager.getFragments();

        // clear the views from the container that holds the top level fragments
        if (topLevelFragments.size() > 0) {
            // The container is found through the parent of the first fragment's view. A fragment
            // without a view skips the clearing.
            View contentView = topLevelFragments.get(0).getView();
            if (contentView != null) {
                ViewGroup oldRootView = (ViewGroup) contentView.getParent();
                oldRootView.removeAllViews();
            }
        }

        for (Fragment fragment : topLevelFragments) {
            if (fragment != null) {
                fragmentTransaction.remove(fragment);
            }
        }

        Utils.commitChangesToFragmentManager(this, fragmentManager, fragmentTransaction);
    }


    /**
     * Puts the badge on the Announcements tab if present, else on the More tab, else on no tab.
     * The custom layout must contain R.id.badgeView.
     */
    private void setupBadgeView() {
        int selectedBadgeIndex;
        TitleOverrides titleOverrides = TitleOverrides.getInstance();
        TabLayout.Tab tab;
        if (mFragToTabIndexMap.containsKey(AnnouncementsParentFragment.BACKSTACK_NAME)) {
            selectedBadgeIndex = mFragToTabIndexMap.get(AnnouncementsParentFragment.BACKSTACK_NAME);
            tab = mNavigationTabLayout.getTabAt(selectedBadgeIndex);
            tab.setCustomView(R.layout.custom_tab_view);
            tab.setText(titleOverrides.getTitle(R.string.dashboard_announcements_button_text));
            tab.setIcon(R.drawable.ic_announcement_white_24dp);
        }
        else if (mFragToTabIndexMap.containsKey(MoreParentFragment.BACKSTACK_NAME)) {
            selectedBadgeIndex = mFragToTabIndexMap.get(MoreParentFragment.BACKSTACK_NAME);
            tab = mNavigationTabLayout.getTabAt(selectedBadgeIndex);
            tab.setCustomView(R.layout.custom_tab_view);
            tab.setText(R.string.dashboard_more_button_text);
            tab.setIcon(R.drawable.ic_add_white_24dp);
        }
        else {
            return;
        }
        AppColors appColors = AppColors.getInstance();
        if (selectedBadgeIndex == 0) {
            tab.getIcon().setColorFilter(appColors.getColor(R.color.dashboard_icon_color), PorterDuff.Mode.MULTIPLY);
        } else {
            tab.getIcon().setColorFilter(mNavInactiveIconColor, PorterDuff.Mode.MULTIPLY);

            if (tab.getCustomView() != null)
                setCustomTabTextColor((ViewGroup) tab.getCustomView(), mNavInactiveTextColor);

        }
        // Needs a tab to exist at selectedBadgeIndex with the custom view set above.
        mNotificationCFPBadgeView = (CFPBadgeView) mNavigationTabLayout.getTabAt(selectedBadgeIndex).getCustomView().findViewById(R.id.badgeView);
        mNavigationTabLayout.invalidate();
    }

    private boolean shouldShowMyInteractionsTab() {
      return ActiveFairAccessor.getInstance().skipTheLineEnabled() || ActiveFairAccessor.getInstance().boothCheckInEnabled() ||
              ActiveFairAccessor.getInstance().eventCheckInEnabled() || ActiveFairAccessor.getInstance().resumeDropEnabled();
    }

    private void loadNavFragments() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        NavTabFragment navTabFragment;
        NavTabFactory navTabFactory = new NavTabFactory();

        ArrayList<String> tabs = new ArrayList<>();
        tabs.add("NAV_FAIR_INFO");
        tabs.add("NAV_EMPLOYERS");

        // The optional tab shifts the later positions. With it, maps is 3 and more is 4; without
        // it, they are 2 and 3.
        if (shouldShowMyInteractionsTab())
            tabs.add("NAV_SKIP_THE_LINE");

        tabs.add("NAV_MAPS");
        tabs.add("NAV_MORE");

        // The loop index is the tab position, so the order of the tabs list is the order of the
        // bar.
        for (int i = 0; i < tabs.size(); i++) {
            navTabFragment = navTabFactory.getFragment(tabs.get(i));
            // The fragment is added every time, even when the lookup below finds an existing
            // fragment with the same tag.
            fragmentTransaction.add(R.id.mainNavFragmentContainer, navTabFragment, navTabFragment.getBackstackName());
            // The lookup sees the fragment manager before this transaction commits. An existing
            // tag means its position is kept as already recorded.
            if (fragmentManager.findFragmentByTag(navTabFragment.getBackstackName()) == null) {
                if (!sFragmentArrayList.contains(navTabFragment.getBackstackName())) {
                    sFragmentArrayList.add(navTabFragment.getBackstackName());
                }
                mFragToTabIndexMap.put(navTabFragment.getBackstackName(), i);
            }
            // show the first tab at startup, hide the others
            if (i == 0) {
                fragmentTransaction.show(navTabFragment);
            } else {
                fragmentTransaction.hide(navTabFragment);
            }
        }
        Utils.commitChangesToFragmentManager(this, fragmentManager, fragmentTransaction);
    }

    /**
     * Shows the incoming tab fragment, hides the outgoing one, and records the outgoing tab in the
     * history. sCurrentTabSelected is only updated at the end, so inside the loop it still names
     * the tab being left.
     */
    private void showFragment(Fragment presentingFragment, int position) {
        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment != null && mFragToTabIndexMap.containsKey(fragment.getClass().getName())) {
                NavTabFragment iterativeFragment = (NavTabFragment) fragment;
                NavTabFragment newFragment = (NavTabFragment) presentingFragment;
                if (iterativeFragment.getBackstackName().equals(newFragment.getBackstackName())) {
                    // This is the nav dash bar fragment that is being shown, so we will show it
                    fragmentTransaction.show(fragment);

                    // hide the Tab we are now exiting
                    NavTabFragment currentNavTabFragment = (NavTabFragment) retrieveFragmentAtTabPosition(sCurrentTabSelected);
                    if (!currentNavTabFragment.getBackstackName().equals(newFragment.getBackstackName())) {
                        fragmentTransaction.hide(currentNavTabFragment);
                    }

                    // this is to keep track of tabs, for back stack behavior
                    if (!mLockBackstack) {
                        // A tab appears in the history at most once as the target. For example,
                        // with history [A] and a switch from B to A, A is removed and B added,
                        // giving [B].
                        if (mBackstackList.contains(iterativeFragment.getBackstackName())) {
                            mBackstackList.remove(iterativeFragment.getBackstackName());
                            mBackstackList.add(retrieveFragmentAtTabPosition(sCurrentTabSelected).getClass().getName());
                        } else {
                            mBackstackList.add(retrieveFragmentAtTabPosition(sCurrentTabSelected).getClass().getName());
                        }
                    }
                }
            }
        }

        // Set open transition to transition between fragments
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        Utils.commitChangesToFragmentManager(this, fragmentManager, fragmentTransaction);

        // Updated only after the commit, so the retrieve calls above resolve the outgoing tab.
        sCurrentTabSelected = position;

    }

    private void setupNavigationBarTabLayout() {
        mNavigationTabLayout = (CFPTabLayout) findViewById(R.id.navigationBarLayout);

        initializeTabs();

        setupBadgeView();

        AppColors appColors = AppColors.getInstance();

        mNavigationTabLayout.setSelectedTabIndicatorColor(appColors.getColor(R.color.dashboard_icon_color));
        mNavigationTabLayout.setBackgroundColor(mNavBackground);
        mNavigationTabLayout.setTabTextColors(mNavInactiveTextColor, mNavActiveTextColor);
        mNavigationTabLayout.setTabMode(TabLayout.MODE_FIXED);
        mNavigationTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        if (mNavigationTabLayout != null) {
            mNavigationTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    int position = tab.getPosition();
                    // The tab position is mapped back to its fragment through mFragToTabIndexMap.
                    NavTabFragment navTabFragment = (NavTabFragment) retrieveFragmentAtTabPosition(position);

                    // grab the fragment that we are switching to
                    showFragment(retrieveFragmentAtTabPosition(position), position);
                    logAnalyticEvents(navTabFragment);

                    // let the fragment handle its selection unless that is currently suppressed
                    if (mNavigationTabLayout.isHandleSelection()) {
                        navTabFragment.handleSelection();
                    }

                    AppColors appColors = AppColors.getInstance();

                    if (tab != null)
                        tab.getIcon().setColorFilter(appColors.getColor(R.color.dashboard_icon_color), PorterDuff.Mode.MULTIPLY);

                    if (tab.getCustomView() != null) {
                        setCustomTabTextColor((ViewGroup) tab.getCustomView(), mNavActiveTextColor);
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    tab.getIcon().setColorFilter(mNavInactiveIconColor, PorterDuff.Mode.MULTIPLY);
                    if (tab.getCustomView() != null) {
                        setCustomTabTextColor((ViewGroup) tab.getCustomView(), mNavInactiveTextColor);
                    }
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    // find root fragment that was selected with tab

                    FragmentManager fragmentManager = retrieveFragmentAtTabPosition(sCurrentTabSelected).getChildFragmentManager();

                    // A child back stack of one entry is the tab root, so reselecting at the root
                    // does nothing.
                    if (fragmentManager.getBackStackEntryCount() <= 1) {
                        // Already top of view hierarchy and nothing to handle the selection of a tab
                        return;
                    }

                    // Pops down to the root entry, returning the tab to its first screen.
                    while (fragmentManager.getBackStackEntryCount() > 1) {
                        fragmentManager.popBackStackImmediate();
                    }

                    int position = tab.getPosition();
                    NavTabFragment navTabFragment = (NavTabFragment) retrieveFragmentAtTabPosition(position);
                    logAnalyticEvents(retrieveFragmentAtTabPosition(position));
                    navTabFragment.handleSelection();
                }
            });
        }
    }

    /**
     * Only direct children of the layout are recoloured. Nested TextViews are left alone.
     */
    public void setCustomTabTextColor(ViewGroup layout, int color) {
        // set the text color of all the views within the viewGroup
        TextView textView;
        for (int j = 0; j < layout.getChildCount(); j++) {
            View view = layout.getChildAt(j);
            if (view instanceof TextView) {
                textView = (TextView) view;
                textView.setTextColor(color);
            }
        }
    }

    /**
     * Linear scan over the map. Returns null when no tab has that position.
     */
    public Fragment retrieveFragmentAtTabPosition(int tabPosition) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        for (String backstackName : mFragToTabIndexMap.keySet()) {
            if (mFragToTabIndexMap.get(backstackName) == tabPosition) {
                return fragmentManager.findFragmentByTag(backstackName);
            }
        }
        return null;
    }

    public void checkForUpdates(boolean forceFullUpdate) {
        Toast.makeText(this, getString(R.string.checking_for_updates), Toast.LENGTH_SHORT).show();
        // A false return from getData is reported to the user as an update already in progress.
        if (!ServerContentProvider.getData(forceFullUpdate, null)) {
            Toast.makeText(this,
                    forceFullUpdate ? getString(R.string.full_update_in_progress) : getString(R.string.updates_in_progress),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        NavTabFragment navTabFragment = (NavTabFragment) retrieveFragmentAtTabPosition(sCurrentTabSelected);
        // A false return means the tab fragment consumed the back press itself.
        if (navTabFragment.handleOnBackPressed()) {
            FragmentManager fragmentManager = retrieveFragmentAtTabPosition(sCurrentTabSelected).getChildFragmentManager();
            // More than one entry means a screen above the tab root, which is popped first.
            if (fragmentManager.getBackStackEntryCount() > 1) {
                fragmentManager.popBackStackImmediate();
                ((NavTabFragment)retrieveFragmentAtTabPosition(sCurrentTabSelected)).handleSelection();
            } else if (!mBackstackList.isEmpty()) {
                // Goes back to the most recent tab in the history without adding to it, then drops
                // that entry. For example, history [A, B] selects B and leaves [A].
                mLockBackstack = true;
                mNavigationTabLayout.getTabAt(mFragToTabIndexMap.get(mBackstackList.get(mBackstackList.size() - 1))).select();
                mBackstackList.remove(mBackstackList.size() - 1);
                mLockBackstack = false;
            } else {
                // With no screens and no tab history left, the default back behaviour runs.
                getSupportFragmentManager().popBackStackImmediate();
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        super.onKeyUp(keyCode, event);
        // Returning false leaves the back key to onBackPressed. All other keys go to the current
        // tab fragment.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // NOTE: this does not represent the back button press, it represents simply the back key event, which is resolved later (hardware)
            return false;
        } else {
            NavTabFragment currentFragment = (NavTabFragment) retrieveFragmentAtTabPosition(sCurrentTabSelected);
            return currentFragment.handleOnKeyUp(keyCode, event);
        }
    }

    @Override
    public void onMoreSubmenuResourceSelected(NavTabFragment nextFragment) {
        FragmentManager fragmentManager = getSupportFragmentManager().findFragmentByTag(MoreParentFragment.BACKSTACK_NAME).getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Adding to the More child back stack is what lets onBackPressed and onTabReselected pop
        // this screen.
        fragmentTransaction.replace(R.id.moreFragmentContainer, nextFragment, nextFragment.getBackstackName());
        fragmentTransaction.addToBackStack(nextFragment.getBackstackName());
        // Set open transition to transition between fragments
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        Utils.commitChangesToFragmentManager(this, fragmentManager, fragmentTransaction);
    }

    @Override
    public void onFiltersSelected() {
        // show filters fragment over company list/company map fragment
        FiltersDialogFragment filtersDialogFragment = new FiltersDialogFragment();
        String backstackName = filtersDialogFragment.getClass().getName();
        filtersDialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.full_screen_dialog);
        filtersDialogFragment.show(getSupportFragmentManager(), backstackName);
    }

    @Override
    public void onFiltersApplied() {
        Fragment companyParentFragment = getSupportFragmentManager().findFragmentByTag(CompanyParentFragment.BACKSTACK_NAME);
        // Assumes the first child of the companies tab is the dash and that page 1 of its pager is
        // the company list.
        CompanyDashFragment companyDashFragment = (CompanyDashFragment) companyParentFragment.getChildFragmentManager().getFragments().get(0);
        companyDashFragment.mViewPager.setCurrentItem(1);
        ((CompanyListFragment)companyDashFragment.mCompanyListPagerAdapter.fragments.get(1)).applyFilter();
    }

    @Override
    public void onMapBoothSelected(CFPCursorModel cfpCursorModel) {
        FragmentManager fragmentManager = getSupportFragmentManager().findFragmentByTag(MapParentFragment.BACKSTACK_NAME).getChildFragmentManager();

        // if the map is still loading, tell the user; if company details are shown over the map, pop them off
        if (fragmentManager.findFragmentByTag("PROGRESS_FRAGMENT_TAG") != null) {
            Toast toast = Toast.makeText(this, "Map is loading", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

        } else if (fragmentManager.findFragmentByTag(CompanyDetailsFragment.class.getName()) != null) {
            fragmentManager.popBackStackImmediate();

        }

        if (mNavigationTabLayout != null) {
            try {
                // Selecting the map tab here skips the fragment's handleSelection.
                mNavigationTabLayout.setHandleSelection(false);
                mNavigationTabLayout.getTabAt(mFragToTabIndexMap.get(MapParentFragment.BACKSTACK_NAME)).select();
                mNavigationTabLayout.setHandleSelection(true);
            } catch (NullPointerException e) {
                // Reached when the map tab has no entry: mFragToTabIndexMap.get gives null and
                // unboxing it throws.
                Log.e(TAG, "Map tab does not exist");
            }
        }

        // The ViewModel is scoped to this activity, so the map fragment can observe the chosen
        // company through it.
        MapCompanyViewModel model = ViewModelProviders.of(this).get(MapCompanyViewModel.class);
        model.setCompany(cfpCursorModel);
    }

    /**
     * Grabs all of the current selected fair's information and stores it into Shared Prefs.
     * Also, updates notification tags and analytics user properties based on the selected fair
     */
    private void updateSharedPrefs() {
        SharedPreferences sharedPref = getSharedPreferences(DraraVan.getSP(), Context.MODE_PRIVATE);
        // Defaults to 0 when no fair has been selected. The query then finds no row and nothing is
        // written.
        Integer fairId = sharedPref.getInt("selectedFairID", 0);
        final String FAIR_ID_EQUALITY_CLAUSE = "_id = ?";

        final String[] projection = {
                "_id",
                "server_id",
                "name",
                "formatted_time",
                "is_multi_day",
                "num_days",
                "is_stale",
                "stale_message",
                "app_id",
                "mobile_app_id"
        };

        Cursor c = getContentResolver().query(Server.Fairs.CONTENT_URI, projection, FAIR_ID_EQUALITY_CLAUSE, new String[]{String.valueOf(fairId)}, null);

        if (c != null && c.moveToFirst()) {

            String fairPath = c.getString(c.getColumnIndex("server_id"));
            String fairName = c.getString(c.getColumnIndex("name"));
            String fairIsMultiDay = c.getString(c.getColumnIndex("is_multi_day"));
            // Only the text "true", ignoring case, gives true. Any other value or null gives
            // false.
            Boolean fairIsStale = Boolean.parseBoolean(c.getString(c.getColumnIndex("is_stale")));
            String fairStaleMessage = c.getString(c.getColumnIndex("stale_message"));
            int fairNumDays = c.getInt(c.getColumnIndex("num_days"));
            int fairAppID = c.getInt(c.getColumnIndex("app_id"));
            int fairMobileAppID = c.getInt(c.getColumnIndex("mobile_app_id"));

            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("selectedFairPath", fairPath);
            editor.putString("selectedFairName", fairName);
            editor.putString("selectedFairIsMultiDay", fairIsMultiDay);
            editor.putInt("selectedFairNumDays", fairNumDays);
            editor.putBoolean("selectedFairIsStale", fairIsStale);
            editor.putString("selectedFairStaleMessage", fairStaleMessage);
            editor.putInt("selectedFairAppId", fairAppID);
            editor.putInt("selectedFairMobileAppId", fairMobileAppID);

            // The later put wins, so an empty or null stale message is stored as the fallback
            // resource string.
            if (!TextUtils.isEmpty(fairStaleMessage)) {
                editor.putString("selectedFairStaleMessage", fairStaleMessage);
            } else {
                editor.putString("selectedFairStaleMessage", getString(R.string.empty_server_stale_message));
            }
            // Written synchronously, because presentStaleFairDialog reads these keys right after
            // onCreate calls this.
            editor.commit();

            // send selected fair tag to One Signal
            CFPOneSignalTagManager.getInstance().sendFairTag(fairAppID);

            Role selectedRole = RoleAccessor.getInstance().getCurrentRole();
            // Student removes the recruiter tag and recruiter adds it. Any other role leaves the
            // tags as they are.
            switch (selectedRole) {
                case STUDENT:
                    // delete recruiter tag from One Signal
                    CFPOneSignalTagManager.getInstance().deleteRecruiterTag();
                    break;
                case RECRUITER:
                    // send recruiter tag to One Signal
                    CFPOneSignalTagManager.getInstance().sendRecruiterTag();
                    break;
                default:
                    break;
            }

            // update the user properties with the short name, fair id and current role for all Analytics clients
            cfpAnalytics.setUserProperties(ServerPathGen.getShortName(), String.valueOf(fairAppID), selectedRole);

            FirebaseCrashlytics.getInstance().setCustomKey("MOBILE APP SHORT NAME", ServerPathGen.getShortName());
            FirebaseCrashlytics.getInstance().setCustomKey("FAIR APP ID", String.valueOf(fairAppID));
        }

        if (c != null) {
            c.close();
        }
    }



    private CursorLoader getAnnouncementsCursorLoader() {

        Uri queryUri = Server.Announcements.CONTENT_URI;

        // Recruiters count announcements visible to employers, everyone else those visible to
        // students.
        String columnName = RoleAccessor.getInstance().isCurrentRole(Role.RECRUITER) ?
                             "employer_visible" :
                             "student_visible";

        final String[] projection = new String[] {
          "_id"
        };
        // Counts unread, active, role-visible announcements for the selected fair whose visible
        // date has already passed. The badge count is the row count.
        final String selection = "has_been_viewed = ? AND " +
                                 "is_active = ? AND " +
              columnName + " = ? AND fair_id = ? AND " +
              "visible_date <= ?";
        Integer fairId = getSharedPreferences(DraraVan.getSP(), Context.MODE_PRIVATE).getInt("selectedFairID", 0);
        final String[] selectionArgs = new String[] {
                "false",
                "true",
                "true",
                fairId.toString(),
                String.valueOf(System.currentTimeMillis())
        };
        return new CursorLoader(this, queryUri, projection, selection, selectionArgs, null);

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
      if (id == ANNOUNCEMENTS_LOADER_ID) {
        return getAnnouncementsCursorLoader();
      } else {
        return null;
      }
    }

    private void showStaleFairDialog(Context activityContext, String message) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activityContext);
        dialogBuilder.setCancelable(true);
        dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton("Fairs",  new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                showFairListDialog();
            }
        });
        dialogBuilder.setNegativeButton("Ignore", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        // Setup a Cancel Listener to dismiss the dialog
        DialogInterface.OnCancelListener ignorePressed = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        };

        // Add the cancel listener to the builder and create the dialog
        dialogBuilder.setOnCancelListener(ignorePressed);

        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    private void showRNAlertDialog(Context activityContext, String message, String buttonName, String dialogTitle) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activityContext);
        dialogBuilder.setCancelable(true);
        dialogBuilder.setTitle(dialogTitle);
        dialogBuilder.setMessage(message);

        dialogBuilder.setPositiveButton(buttonName, null);

        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    private void showLoginPrompt(String screenID) {
        Intent intent = new Intent(MainNavigationActivity.this, ReactNative.class);
        intent.putExtra("screenID", screenID);
        startActivity(intent);
    }


    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
      // nothing to do here
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
      if (loader.getId() == ANNOUNCEMENTS_LOADER_ID) {
        handleAnnouncementsLoadFinished(data);
      }
    }

    public void handleAnnouncementsLoadFinished(Cursor c) {
      // No tab supports a badge, so there is nothing to update.
      if (mNotificationCFPBadgeView == null) return;
      int count = 0;
      if (c != null) count = c.getCount();
      mNotificationCFPBadgeView.setBadgePosition(2);
      mNotificationCFPBadgeView.setBadgeBackground(getResources().getDrawable(R.drawable.circle));
      // Zero or no cursor hides the badge. Any positive count shows it as a number.
      if (count > 0) {
        mNotificationCFPBadgeView.setText(Integer.toString(count));
        mNotificationCFPBadgeView.showWithCircularReveal();
      } else {
        mNotificationCFPBadgeView.hideWithCircularReveal();
      }
    }

    public void handleColorOverridesLoadFinished() {
        colorizeDrawables();
    }

    public void handleTitleOverridesLoadFinished() {
        reloadTabText();
    }

    public void handleOverridesForOverrideType(String overrideType) {
        FragmentManager topLevelFragmentManager = getSupportFragmentManager();
        handleOverridesForFragmentManager(topLevelFragmentManager, overrideType);

        for (Fragment childFragment : topLevelFragmentManager.getFragments()) {
            if (childFragment != null) {
                FragmentManager childFragmentManager = childFragment.getChildFragmentManager();
                if (childFragmentManager != null) {
                    handleOverridesForFragmentManager(childFragmentManager, overrideType);
                }
            }
        }
    }

    public void handleOverridesForFragmentManager(FragmentManager fragmentManager, String overrideType) {
        if (fragmentManager != null && fragmentManager.getFragments() != null) {
            for (Fragment childFragment : fragmentManager.getFragments()) {
                if (childFragment != null) {
                    if (childFragment instanceof OverrideListenerInterface) {

                        switch (overrideType) {
                            case "COLOR_OVERRIDES_INTENT":
                                    ((OverrideListenerInterface)childFragment).updateDrawablesColors();
                                break;
                            case "TITLE_OVERRIDES_INTENT":
                                    ((OverrideListenerInterface)childFragment).updateTitleTextViews();
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Static and based on the static list and index. Valid only once onCreate has filled the list.
     */
    public static String getCurrentFragmentName() {
        return sFragmentArrayList.get(sCurrentTabSelected);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 41:
                ((NavTabFragment)retrieveFragmentAtTabPosition(sCurrentTabSelected)).handleActivityResult(requestCode, resultCode, data);
                break;

            case RoleSelectionActivity.REQUEST_SELECTED_ROLE:
                // Title overrides are reloaded, then the whole bar is rebuilt with the More tab
                // selected.
                if (resultCode == RESULT_OK) {
                    // title overrides have been reloaded, so reset the activity on the more tab
                    TitleOverrides.getInstance().loadTitleOverrides();
                    resetMainNavigationActivity(mFragToTabIndexMap.get(MoreParentFragment.BACKSTACK_NAME));
                }
                break;

            case AppListSuggestedFragment.REQUEST_CHECK_LOCATION_SETTINGS:

                // The result is passed on only when the app-list dialog and its suggested-apps
                // child are both present.
                Fragment appListParentDialog = getSupportFragmentManager().findFragmentByTag(AppListParentDialog.class.getName());
                if (appListParentDialog != null) {
                    AppListSuggestedFragment appListSuggestedFragment = (AppListSuggestedFragment) appListParentDialog.getChildFragmentManager().findFragmentByTag(AppListSuggestedFragment.class.getName());
                    if (appListSuggestedFragment != null) {
                       appListSuggestedFragment.onActivityResult(requestCode, resultCode, data);
                    }
                }
        }
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // call the back press redirect from the React Native app
        super.invokeDefaultOnBackPressed();
    }

    /**
     * Shows options to quickly change fairs
     */
    private void showFairListDialog() {
        FairListParentDialog fairListParentDialog = new FairListParentDialog();
        String backstackName = FairListParentDialog.class.getName();
        fairListParentDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.full_screen_dialog);
        fairListParentDialog.show(getSupportFragmentManager(), backstackName);
    }

    /**
     * The short name is not passed on; the fair list opens the same way for any value.
     */
    public void presentFairListForMobileAppWithShortName(String shortName) {

        showFairListDialog();

    }
}
