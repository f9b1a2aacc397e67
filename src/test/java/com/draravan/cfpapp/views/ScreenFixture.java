package com.draravan.cfpapp.views;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.fragment.app.Fragment;

import com.draravan.cfpapp.R;
import com.draravan.cfpapp.SampleData;
import com.draravan.cfpapp.views.more.MoreParentFragment;
import com.google.android.material.tabs.TabLayout;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;


/** Test fixture for the screens of the main navigation: More rows, taps that start other apps, settling. */
public final class ScreenFixture {

    private ScreenFixture() {
    }

    /** Selects the More tab (the last one), taps the row and returns the fragment now on top of the tab. */
    public static Fragment open(MainNavigationActivity activity, int rowId) throws InterruptedException {
        TabLayout tabs = activity.findViewById(R.id.navigationBarLayout);
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        SampleData.settle();
        activity.findViewById(rowId).performClick();
        SampleData.settle();
        return top(activity);
    }

    public static Fragment top(MainNavigationActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag(MoreParentFragment.BACKSTACK_NAME)
                .getChildFragmentManager().findFragmentById(R.id.moreFragmentContainer);
    }

    /** Taps the view and returns the activity intent that the tap started. */
    public static Intent tap(Activity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        return started;
    }

    /** An app on the device that handles this action for links with this scheme. */
    public static void install(String packageName, String action, String scheme) throws Exception {
        ComponentName app = new ComponentName(packageName, packageName + ".Main");
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        packageManager.addIntentFilterForActivity(app, filter);
    }
}
