package com.draravan.cfpapp.views;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

import com.draravan.cfpapp.R;
import com.draravan.cfpapp.SampleData;
import com.draravan.cfpapp.StartApp;
import com.draravan.cfpapp.views.roleSelection.Role;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;


/** Test helper: the app started on a sample fair, and taps on its bottom tab bar. */
public final class NavTabs {

    private static final List<Activity> sStarted = new ArrayList<>();

    private NavTabs() {
    }

    /** Launches the app from the launcher with this role and fair of the sample school chosen. */
    public static MainNavigationActivity start(Role role, int fair) throws Exception {
        SampleData.holdTasks();
        SampleData.selectFair(role, fair);
        return launch();
    }

    /** Launches the app from the launcher; stop() later destroys what it started. */
    public static MainNavigationActivity launch() throws Exception {
        MainNavigationActivity activity = (MainNavigationActivity) StartApp.launch();
        sStarted.add(activity);
        return activity;
    }

    /**
     * Destroys the activities the test started: the tests of a class share one process, whose
     * broadcasts would otherwise still reach them.
     */
    public static void stop() {
        for (Activity activity : sStarted) {
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
        }
        sStarted.clear();
    }

    public static TabLayout bar(MainNavigationActivity activity) {
        return activity.findViewById(R.id.navigationBarLayout);
    }

    /** Taps the tab at this position as a user does and lets the screens settle. */
    public static void tap(MainNavigationActivity activity, int position) {
        bar(activity).getTabAt(position).view.performClick();
        SampleData.settle();
    }

    /** The top-level fragment of the tab with this backstack name. */
    public static Fragment tab(MainNavigationActivity activity, String backstackName) {
        return activity.getSupportFragmentManager().findFragmentByTag(backstackName);
    }
}
