/*
 * Launches the main screen as a student on the current sample fair, taps navigation tab 4 and
 * clicks each of its rows. For each row, the test checks the fragment shown in the tab's
 * container, or the toast, started intent or dialog the row produces. Both tests call
 * NavTabs.start, and tearDown pairs each start with NavTabs.stop.
 */
package com.draravan.cfpapp.views.more;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.fragment.app.FragmentManager;

import com.draravan.cfpapp.R;
import com.draravan.cfpapp.SampleData;
import com.draravan.cfpapp.views.MainNavigationActivity;
import com.draravan.cfpapp.views.NavTabs;
import com.draravan.cfpapp.views.announcementsTwitter.AnnouncementsParentFragment;
import com.draravan.cfpapp.views.events.EventParentFragment;
import com.draravan.cfpapp.views.fairlist.FairListParentDialog;
import com.draravan.cfpapp.views.roleSelection.Role;
import com.draravan.cfpapp.views.tips.TipsParentFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The More tab: each row opens what it names (the change-role row is in MainNavigationActivityTest). */
@RunWith(RobolectricTestRunner.class)
public class MoreDashFragmentTest {

    @After
    public void tearDown() {
        // This is the counterpart of the NavTabs.start call that both tests make.
        NavTabs.stop();
    }

    @Test
    public void resourceRowsOpenTheirScreensInTheMoreTab() throws Exception {
        MainNavigationActivity activity = NavTabs.start(Role.STUDENT, SampleData.CURRENT_FAIR);
        NavTabs.tap(activity, 4);
        // The rows swap fragments inside the tab's child fragment manager, so the check reads
        // moreFragmentContainer there and not in the activity's manager.
        FragmentManager more = NavTabs.tab(activity, MoreParentFragment.BACKSTACK_NAME).getChildFragmentManager();
        // rows and screens are parallel arrays: clicking rows[i] must show an instance of
        // screens[i].
        int[] rows = {R.id.moreEventsLinearLayout, R.id.moreAnnouncementsLinearLayout, R.id.moreCareerFair101LinearLayout};
        Class<?>[] screens = {EventParentFragment.class, AnnouncementsParentFragment.class, TipsParentFragment.class};

        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            // settle runs the pending fragment transaction before the container is read.
            SampleData.settle();
            assertEquals(screens[i], more.findFragmentById(R.id.moreFragmentContainer).getClass());
            // Back pops the opened screen, so the next row is clicked from the list again.
            activity.onBackPressed();
            SampleData.settle();
        }
    }

    @Test
    public void actionRowsStartWhatTheyName() throws Exception {
        MainNavigationActivity activity = NavTabs.start(Role.STUDENT, SampleData.CURRENT_FAIR);
        NavTabs.tap(activity, 4);
        // Registers an activity for the policy's view intent, so the package manager can resolve
        // that intent when the privacy row starts it.
        Intent privacy = new Intent(Intent.ACTION_VIEW, Uri.parse("https://cdn.vendor.example/PrivacyPolicy.html"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(privacy, browser);

        activity.findViewById(R.id.checkForUpdatesLinearLayout).performClick();
        assertEquals(activity.getString(R.string.checking_for_updates), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.moreAskUsAQuestionLinearLayout).performClick();
        // The email row's started intent carries the real email intent in EXTRA_INTENT; that inner
        // intent must be SENDTO and carry the single support address.
        Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertArrayEquals(new String[]{"support@vendor.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));

        activity.findViewById(R.id.morePrivacyPolicyLinearLayout).performClick();
        // The privacy intent is read from the application's started activities, not the
        // activity's.
        assertEquals(privacy.getData(), shadowOf(activity.getApplication()).getNextStartedActivity().getData());

        activity.findViewById(R.id.moreChangeFairsListLinearLayout).performClick();
        SampleData.settle();
        // The fair list opens as a dialog fragment tagged with its class name.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(FairListParentDialog.class.getName()));
    }
}
