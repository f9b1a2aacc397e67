/*
 * Hosts the events tab. It inflates a layout holding a toolbar and a container, adds an
 * EventListFragment to that container as a child fragment, and applies the overridable title and
 * the toolbar colours. It also supplies the tab name, icon and back-stack name that NavTabFragment
 * asks for, and logs the event-list screen view once the activity is created.
 */
package com.draravan.cfpapp.views.events;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.draravan.cfpapp.R;
import com.draravan.cfpapp.analytics.core.CFPAnalytics;
import com.draravan.cfpapp.analytics.core.CFPAnalyticsAccessor;
import com.draravan.cfpapp.analytics.core.CFPAnalyticsScreen;
import com.draravan.cfpapp.provider.TitleOverrides;
import com.draravan.cfpapp.views.NavTabFragment;

public class EventParentFragment extends NavTabFragment {
    //Log Tag
    private static final String TAG = "EVENT_PARENT_FRAGMENT";
    //BackStack Name
    private static final String BACKSTACK_NAME = EventParentFragment.class.getName();

    private static final String DEFAULT_TAB_NAME = "EVENTS";

    private CFPAnalytics cfpAnalytics = CFPAnalyticsAccessor.getInstance();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        cfpAnalytics = CFPAnalyticsAccessor.getInstance();
        logAnalyticEvents();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_events, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String toolbarTitle = TitleOverrides.getInstance().getTitle(R.string.event_list_activity_name);
        setupToolBar((Toolbar) view.findViewById(R.id.eventListToolBar), toolbarTitle);
        // A new instance is built on every call but is only added when no list fragment is already
        // present.
        EventListFragment eventListFragment = new EventListFragment();
        FragmentManager childFragManager = getChildFragmentManager();
        //Check if a list fragment exists
        if (childFragManager.findFragmentByTag(eventListFragment.getClass().getName()) == null) {
            FragmentTransaction ft = childFragManager.beginTransaction();
            ft.add(R.id.eventsFragmentContainer, eventListFragment, eventListFragment.getClass().getName());

            ft.commit();
            // This runs the add immediately instead of later on the main loop, so the child list
            // exists before this method returns.
            childFragManager.executePendingTransactions();
        }
        updateTitleTextViews();
        updateDrawablesColors();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void logAnalyticEvents() {
        cfpAnalytics.tagScreen(getActivity(), CFPAnalyticsScreen.EVENT_LIST);
        cfpAnalytics.logScreenViewedEventForScreenName(CFPAnalyticsScreen.EVENT_LIST);
    }

    @Override
    public void updateTitleTextViews() {
        // getView is null before the view is created or after it is destroyed, so calls from the
        // host at those times do nothing.
        View view = getView();
        if (view != null) {
            String toolbarTitle = TitleOverrides.getInstance().getTitle(R.string.event_list_activity_name);
            ((Toolbar) view.findViewById(R.id.eventListToolBar)).setTitle(toolbarTitle);
        }
    }

    @Override
    public void updateDrawablesColors() {
        View view = getView();
        if (view != null) {
            updateToolBarColors((Toolbar) view.findViewById(R.id.eventListToolBar));
        }
    }

    @Override
    public void handleSelection() {
    }

    @Override
    public @Nullable
    Drawable getIcon() {
        // Below Lollipop, getDrawable cannot inflate vector resources, so the compat loader is
        // used for the same drawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return VectorDrawableCompat.create(getResources(), R.drawable.ic_event_white_24dp, null);
        } else {
            return getResources().getDrawable(R.drawable.ic_event_white_24dp);
        }
    }

    @Override
    public String getBackstackName() {
        return BACKSTACK_NAME;
    }

    @Nullable
    @Override
    public String getTabName() {
        // A fixed label, unlike the toolbar title, which goes through TitleOverrides.
        return DEFAULT_TAB_NAME;
    }
}
