/*
 * Drives the main navigation activity through NavTabs, which starts the app with a role and a
 * sample fair, taps tabs on the bottom TabLayout and settles queued work after each tap. The tests
 * cover the tab set and the visibility of tab fragments, and Back walking the tab history. They
 * also cover reselecting a tab to pop its child back stack, restoring the last tab, the More
 * badge, the stale-fair dialog, a role change, colour and title overrides, and switching to a fair
 * with fewer tabs. tearDown hands the activities that were started to NavTabs.stop so that none
 * outlives its test.
 */
package com.draravan.cfpapp.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;
import androidx.test.platform.app.InstrumentationRegistry;

import com.draravan.cfpapp.DraraVan;
import com.draravan.cfpapp.R;
import com.draravan.cfpapp.SampleData;
import com.draravan.cfpapp.provider.AppColors;
import com.draravan.cfpapp.provider.RoleAccessor;
import com.draravan.cfpapp.provider.Server;
import com.draravan.cfpapp.provider.TitleOverrides;
import com.draravan.cfpapp.views.companies.CompanyParentFragment;
import com.draravan.cfpapp.views.eventInfo.FairInfoParentFragment;
import com.draravan.cfpapp.views.fairlist.FairListParentDialog;
import com.draravan.cfpapp.views.more.MoreParentFragment;
import com.draravan.cfpapp.views.roleSelection.Role;
import com.draravan.cfpapp.views.roleSelection.RoleSelectionActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Main navigation: the bottom tab bar, its history, badge, dialogs and rebuilds. */
@RunWith(RobolectricTestRunner.class)
public class MainNavigationActivityTest {

    @After
    public void tearDown() {
        NavTabs.stop();
    }

    @Test
    public void tabBarHoldsTheFairsTabsAndSwitchesBetweenThem() throws Exception {
        MainNavigationActivity activity = NavTabs.start(Role.STUDENT, SampleData.CURRENT_FAIR);
        TabLayout bar = NavTabs.bar(activity);
        // The current sample fair has five tabs in this order; position 1 is the employers tab and
        // position 4 is More in the tests below.
        String[] names = {"Fair info", "Employers", "Skip the line", "Map", "More"};
        assertEquals(names.length, bar.getTabCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], bar.getTabAt(i).getText().toString());
        }

        NavTabs.tap(activity, 1);

        // Tab fragments are found by their tag. Switching hides the earlier tab's fragment rather
        // than removing it, so that fragment is still found and reports isHidden.
        assertTrue(NavTabs.tab(activity, CompanyParentFragment.BACKSTACK_NAME).isVisible());
        assertTrue(NavTabs.tab(activity, FairInfoParentFragment.class.getName()).isHidden());
    }

    @Test
    public void backGoesThroughTheTabHistoryThenLeaves() throws Exception {
        MainNavigationActivity activity = NavTabs.start(Role.STUDENT, SampleData.CURRENT_FAIR);
        NavTabs.tap(activity, 1);
        // The history is now 0, 1, 4. Back returns through it in reverse, and only a Back on the
        // first tab, with no history left, finishes the activity.
        NavTabs.tap(activity, 4);

        activity.onBackPressed();
        assertEquals(1, NavTabs.bar(activity).getSelectedTabPosition());
        activity.onBackPressed();
        assertEquals(0, NavTabs.bar(activity).getSelectedTabPosition());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void reselectingATabPopsItToItsRoot() throws Exception {
        MainNavigationActivity activity = NavTabs.start(Role.STUDENT, SampleData.CURRENT_FAIR);
        NavTabs.tap(activity, 4);
        // Opening events from More pushes a second entry onto the More tab's child back stack,
        // above its root.
        activity.findViewById(R.id.moreEventsLinearLayout).performClick();
        SampleData.settle();
        Fragment more = NavTabs.tab(activity, MoreParentFragment.BACKSTACK_NAME);
        assertEquals(2, more.getChildFragmentManager().getBackStackEntryCount());

        // Tapping the tab that is already selected pops the child stack to its single root entry,
        // so the More rows are on screen again.
        NavTabs.tap(activity, 4);

        assertEquals(1, more.getChildFragmentManager().getBackStackEntryCount());
        assertNotNull(activity.findViewById(R.id.moreEventsLinearLayout));
    }

    @Test
    public void theLastTabIsRestoredOnTheNextStart() throws Exception {
        MainNavigationActivity activity = NavTabs.start(Role.STUDENT, SampleData.CURRENT_FAIR);
        NavTabs.tap(activity, 1);
        // The activity is paused, not destroyed, before the second launch, and the new activity
        // must come up on tab 1.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);

        MainNavigationActivity next = NavTabs.launch();

        assertEquals(1, NavTabs.bar(next).getSelectedTabPosition());
        assertTrue(NavTabs.tab(next, CompanyParentFragment.BACKSTACK_NAME).isVisible());
    }

    @Test
    public void unreadBadgeCountsTheRolesAnnouncementsAndClearsOnceSeen() throws Exception {
        // Of the three unread announcements one is for employers only.
        MainNavigationActivity activity = NavTabs.start(Role.STUDENT, SampleData.CURRENT_FAIR);
        // The badge is a view inside the custom view of tab 4, More.
        TextView badge = NavTabs.bar(activity).getTabAt(4).getCustomView().findViewById(R.id.badgeView);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // Three unread announcements minus the employers-only one gives 2 for a student.
        assertEquals("2", badge.getText().toString());

        NavTabs.tap(activity, 4);
        activity.findViewById(R.id.moreAnnouncementsLinearLayout).performClick();
        SampleData.settle();
        NavTabs.tap(activity, 0);

        // The badge turns INVISIBLE, which keeps its space, rather than GONE, once More has been
        // left for tab 0 after the announcements list was opened.
        assertEquals(View.INVISIBLE, badge.getVisibility());
    }

    @Test
    public void staleFairDialogOpensTheFairList() throws Exception {
        // This test does not use NavTabs.start, so it holds tasks and selects the fair itself,
        // then marks the fair stale before the launch.
        SampleData.holdTasks();
        SampleData.selectFair(Role.STUDENT, SampleData.CURRENT_FAIR);
        ContentValues stale = new ContentValues();
        stale.put("is_stale", "true");
        // Marks the current sample fair, server_id 101, stale in the provider before the activity
        // starts, so the dialog appears at launch.
        DraraVan.getAppContext().getContentResolver().update(Server.Fairs.CONTENT_URI, stale, "server_id = 101", null);
        MainNavigationActivity activity = NavTabs.launch();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.empty_server_stale_message), shadowOf(dialog).getMessage().toString());
        // The positive button opens the fair list as a dialog fragment tagged with its class name.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SampleData.settle();

        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(FairListParentDialog.class.getName()));
    }

    @Test
    public void roleChangeFromMoreRebuildsTheBarOnMore() throws Exception {
        MainNavigationActivity activity = NavTabs.start(Role.STUDENT, SampleData.CURRENT_FAIR);
        NavTabs.tap(activity, 4);
        activity.findViewById(R.id.moreChangeRolesConstraintLayout).performClick();
        // Role selection is started for a result, so its answer must be handed back with
        // receiveResult below.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RoleSelectionActivity.class.getName(), started.intent.getComponent().getClassName());

        // What role selection does on Continue with a new role.
        RoleAccessor.getInstance().setCurrentRole(Role.RECRUITER);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("userRole", "RECRUITER"));
        SampleData.settle();

        // The bar is rebuilt after the role result but stays on More, and More's rows now show
        // recruiter text.
        assertEquals(4, NavTabs.bar(activity).getSelectedTabPosition());
        assertEquals("Recruiter tips", ((TextView) activity.findViewById(R.id.moreCareerFair101TextView)).getText().toString());
        assertEquals("Current role: Recruiter", ((TextView) activity.findViewById(R.id.moreChangeRoleSubTextView)).getText().toString());
    }

    @Test
    public void overridesColourTheScreensAndRenameTabsWhenTheyChange() throws Exception {
        MainNavigationActivity activity = NavTabs.start(Role.STUDENT, SampleData.CURRENT_FAIR);
        Toolbar employers = activity.findViewById(R.id.companyListToolBar);
        // main_title_bar_color of the sample app's colour overrides
        assertEquals(0xFF123E6E, ((ColorDrawable) employers.getBackground()).getColor());

        // What a sync that brings new overrides writes, then reloads.
        ContentValues colour = new ContentValues();
        colour.put("color", "#2E7D32");
        DraraVan.getAppContext().getContentResolver().update(Server.Color_Overrides.CONTENT_URI, colour,
                "element = 'main_title_bar_color'", null);
        ContentValues title = new ContentValues();
        title.put("value", "Companies");
        DraraVan.getAppContext().getContentResolver().update(Server.Title_Overrides.CONTENT_URI, title,
                "element = 'companies_bottom_nav_bar_title'", null);
        // Updating the rows alone is not enough. The colour and title caches are reloaded by hand,
        // with 1 passed as it stands, and settle then lets the screens apply them.
        AppColors.getInstance().reloadColors(1);
        TitleOverrides.getInstance().loadTitleOverrides();
        SampleData.settle();

        assertEquals(0xFF2E7D32, ((ColorDrawable) employers.getBackground()).getColor());
        // Tab 1 takes the new companies_bottom_nav_bar_title value.
        assertEquals("Companies", NavTabs.bar(activity).getTabAt(1).getText().toString());
    }

    @Test
    public void switchingToAFairWithoutTheInteractionsTabLeavesNoStaleHistory() throws Exception {
        MainNavigationActivity activity = NavTabs.start(Role.STUDENT, SampleData.CURRENT_FAIR);
        // The history then names the interactions tab, which the past fair has not.
        NavTabs.tap(activity, 2);
        NavTabs.tap(activity, 4);
        activity.findViewById(R.id.moreChangeFairsListLinearLayout).performClick();
        SampleData.settle();
        FairListParentDialog fairs = (FairListParentDialog) activity.getSupportFragmentManager().findFragmentByTag(FairListParentDialog.class.getName());
        ListView list = ((ListFragment) fairs.getChildFragmentManager().getFragments().get(0)).getListView();
        // The past fair is the last row of the fair list; its view is built from the adapter and
        // clicked as a user's tap.
        int past = list.getCount() - 1;
        list.performItemClick(list.getAdapter().getView(past, null, list), past, list.getItemIdAtPosition(past));
        SampleData.settle();
        // The past fair has four tabs and no interactions tab, so a history entry for tab 2 has
        // nothing left to point at.
        assertEquals(4, NavTabs.bar(activity).getTabCount());

        activity.onBackPressed();

        // A single Back finishes the activity, so no history entry from the earlier fair remains
        // to step back into.
        assertTrue(activity.isFinishing());
    }
}
