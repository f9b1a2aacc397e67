/*
 * Hosts the map dashboard as a child fragment in R.id.mapFragmentContainer and rebuilds it when
 * new maps arrive. A local broadcast on MAPS_DOWNLOADED_MESSAGE drives this. An intent with the
 * "logo_needs_update" extra lays a progress fragment over the dashboard. An intent with the "maps"
 * extra swaps in a fresh MapDashFragment, at once if this fragment is resumed, otherwise on the
 * next onResume through a flag. Tab selection and back presses go to the dashboard fragment found
 * by tag.
 */
package com.draravan.cfpapp.views.maps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.draravan.cfpapp.R;
import com.draravan.cfpapp.analytics.core.CFPAnalytics;
import com.draravan.cfpapp.analytics.core.CFPAnalyticsAccessor;
import com.draravan.cfpapp.eventbusevents.ShowNavigationBarEvent;
import com.draravan.cfpapp.provider.TitleOverrides;
import com.draravan.cfpapp.views.NavTabFragment;
import com.draravan.cfpapp.views.ProgressFragment;

import org.greenrobot.eventbus.EventBus;

public class MapParentFragment extends NavTabFragment {

    private static final String TAG = "MAP_PARENT_FRAGMENT";
    public static final String BACKSTACK_NAME = MapParentFragment.class.getName();

    public static final String MAPS_DOWNLOADED_MESSAGE = "MAPS_DOWNLOADED_MESSAGE";
    public static final String PROGRESS_FRAG_TAG = "PROGRESS_FRAGMENT_TAG";

    private CFPAnalytics cfpAnalytics = CFPAnalyticsAccessor.getInstance();

    private boolean mShouldRefreshMaps = false;

    /**
     * "logo_needs_update" is checked first, so an intent carrying both extras only shows progress
     * and never triggers a refresh.
     */
    private BroadcastReceiver mMapDownloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("logo_needs_update")) {
                // Progress is shown only while resumed; unlike a maps refresh, a missed progress
                // event is not remembered.
                if (isResumed()) { // maps are being downloaded, so show the progress
                    showMapDownloadProgress();
                }
            } else if (intent.hasExtra("maps")) {
                // the maps have been downloaded, now need to relaunch Map Dash
                if (isResumed()) {
                    refreshMapDashFragment();
                } else {
                    // Deferred to onResume, which rebuilds the dashboard and then clears the flag.
                    mShouldRefreshMaps = true;
                }
            }
        }
    };

    public MapParentFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cfpAnalytics = CFPAnalyticsAccessor.getInstance();

        // The instance is retained across configuration changes. The receiver is unregistered only
        // in onDestroy, so it keeps receiving while the fragment is stopped, which is why the
        // handler checks isResumed.
        setRetainInstance(true);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMapDownloadReceiver,
                new IntentFilter(MAPS_DOWNLOADED_MESSAGE));

    }

    private void showMapDownloadProgress() {
        FragmentManager fragmentManager = getChildFragmentManager();

        FragmentTransaction replacementMapDashTransaction = fragmentManager.beginTransaction();
        ProgressFragment progressFragment = new ProgressFragment();
        // The progress fragment is added over the dashboard instead of replacing it, and is kept
        // off the back stack; its tag lets refreshMapDashFragment find and remove it.
        replacementMapDashTransaction.add(R.id.mapFragmentContainer, progressFragment, PROGRESS_FRAG_TAG);

        replacementMapDashTransaction.commit();
        // Runs the commit at once, so the progress fragment is in place before onReceive returns.
        fragmentManager.executePendingTransactions();
    }

    private void refreshMapDashFragment() {

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // A progress fragment exists only if a "logo_needs_update" broadcast came while resumed,
        // so its removal is conditional.
        if (fragmentManager.findFragmentByTag(PROGRESS_FRAG_TAG) != null) {
            fragmentTransaction.remove(fragmentManager.findFragmentByTag(PROGRESS_FRAG_TAG));
        }
        // Immediately pops the entry named MapDashFragment.BACKSTACK_NAME and every entry above
        // it, discarding the old dashboard.
        fragmentManager.popBackStackImmediate(MapDashFragment.BACKSTACK_NAME,
                FragmentManager.POP_BACK_STACK_INCLUSIVE);

        EventBus.getDefault().post(new ShowNavigationBarEvent());

        // This transaction was begun before the pop but is committed after it, and it is finished
        // before the new dashboard is added.
        fragmentTransaction.commit();
        fragmentManager.executePendingTransactions();

        FragmentTransaction replacementMapDashTransaction = fragmentManager.beginTransaction();

        MapDashFragment mapDashFragment = new MapDashFragment();
        replacementMapDashTransaction.add(R.id.mapFragmentContainer, mapDashFragment,
                mapDashFragment.getClass().getName());

        replacementMapDashTransaction.addToBackStack(mapDashFragment.getBackstackName());
        replacementMapDashTransaction.setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        replacementMapDashTransaction.commit();
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getIsInMoreSection()) {
            logAnalyticEvents();
        }

        if (mShouldRefreshMaps) {
            refreshMapDashFragment();
            // Any number of "maps" broadcasts received while not resumed lead to a single refresh
            // here.
            mShouldRefreshMaps = false;
        }
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMapDownloadReceiver);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main_map, container, false);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // A new dashboard is added on each attach; executePendingTransactions makes it present now
        // instead of when the commit is later run.
        MapDashFragment mapDashFragment = new MapDashFragment();
        fragmentTransaction.add(R.id.mapFragmentContainer, mapDashFragment,
                mapDashFragment.getClass().getName());

        fragmentTransaction.addToBackStack(mapDashFragment.getBackstackName());
        fragmentTransaction.commit();
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void logAnalyticEvents() {

    }

    @Override
    public void handleSelection() {
        // The lookup uses the tag MapDashFragment.BACKSTACK_NAME; if no fragment has that tag, the
        // selection is ignored.
        MapDashFragment mapDashFragment = (MapDashFragment) getChildFragmentManager()
                .findFragmentByTag(MapDashFragment.BACKSTACK_NAME);
        if (mapDashFragment != null) {
            mapDashFragment.handleSelection();
        }
    }

    @Override
    public boolean handleOnBackPressed() {
        MapDashFragment mapDashFragment = (MapDashFragment) getChildFragmentManager()
                .findFragmentByTag(MapDashFragment.BACKSTACK_NAME);
        if (mapDashFragment != null) {
            return mapDashFragment.handleOnBackPressed();
        }
        // With no dashboard found, true is returned without any further handling.
        return true;
    }

    @Override
    public Drawable getIcon() {
        // Below API 21 the platform cannot load vector drawables, so VectorDrawableCompat loads
        // the icon.
        if (Build.VERSION.SDK_INT < 21) {
            return VectorDrawableCompat.create(getResources(), R.drawable.ic_map_white_24dp, null);
        } else {
            return getResources().getDrawable(R.drawable.ic_map_white_24dp);
        }
    }

    @Override
    public String getBackstackName() {
        return BACKSTACK_NAME;
    }

    @Override
    public String getTabName() {
        TitleOverrides to = TitleOverrides.getInstance();
        return to.getTitle(R.string.dashboard_floor_plan_button_text);
    }

    @Override
    public void updateDrawablesColors() {

    }

    @Override
    public void updateTitleTextViews() {

    }

}
