/*
 * Tests FairListActivity, which StartApp.launch opens when a role and the sample organisation are
 * stored but no fair is chosen. It covers the title and sections, search, a recruiter's lock code,
 * switching organisation, the support mail, update checks, a forced upgrade and colour overrides
 * after the screen was in the background. prepare holds background tasks and stores the role and
 * organisation; start adds the launch, settles pending work and checks the activity type. Several
 * tests serve altered copies of the sample JSON files, and clearServed runs after each test so
 * these copies do not carry over into the next one.
 */
package com.draravan.cfpapp.views.fairlist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.draravan.cfpapp.R;
import com.draravan.cfpapp.SampleData;
import com.draravan.cfpapp.StartApp;
import com.draravan.cfpapp.provider.RoleAccessor;
import com.draravan.cfpapp.views.MainNavigationActivity;
import com.draravan.cfpapp.views.Screens;
import com.draravan.cfpapp.views.applist.AppListParentDialog;
import com.draravan.cfpapp.views.roleSelection.Role;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The fair list, reached from the start by a user with a role and an organisation and no fair yet. */
@RunWith(RobolectricTestRunner.class)
public class FairListActivityTest {

    /**
     * Path of the organisation's app JSON; FairListParentDialogTest serves a recoloured copy of it
     * too.
     */
    static final String APP_JSON = "s3/DraraVan/json_api/v12/northfield/mobile_app.json";

    @After
    public void clearServed() throws Exception {
        // Drops any altered JSON served by the test, so later tests read the sample files again.
        SampleData.clearServed();
    }

    @Test
    public void showsCurrentThenPastFairsOfTheOrganisation() throws Exception {
        Activity fairList = start(Role.STUDENT);

        assertEquals("Fairs (Northfield University)", ((Toolbar) fairList.findViewById(R.id.fairListToolBar)).getTitle().toString());
        ListView list = fairList.findViewById(android.R.id.list);
        // Screens.rows gives one entry per row with the text of the given view, or null where a
        // row lacks it; entry 1 is the Past fairs header, so the current fair comes first and the
        // past one after it.
        assertEquals(Arrays.asList("Spring Career Fair", null, "Fall Career Fair"), Screens.rows(list, R.id.fairName));
        assertEquals("Past fairs", Screens.rows(list, R.id.list_header_title).get(1));
    }

    @Test
    public void searchFiltersFairsAndShowsTheEmptyViewForNoMatch() throws Exception {
        Activity fairList = start(Role.STUDENT);
        Toolbar toolbar = fairList.findViewById(R.id.fairListToolBar);
        ListView list = fairList.findViewById(android.R.id.list);

        // Lowercase "fall" still matches "Fall Career Fair"; the current section disappears and
        // only the past header and its one fair remain.
        Screens.search(toolbar, "fall");
        assertEquals(Arrays.asList(null, "Fall Career Fair"), Screens.rows(list, R.id.fairName));
        Screens.search(toolbar, "zzz");
        // With no match the list hides its rows and shows its empty view with the "No results"
        // title.
        assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
        assertEquals("No results", ((TextView) list.getEmptyView().findViewById(R.id.emptyViewTitleTextView)).getText().toString());
    }

    @Test
    public void recruiterGivesTheLockCodeOfALockedFairFirst() throws Exception {
        Activity fairList = start(Role.RECRUITER);
        // As a recruiter, tapping the locked fair asks for its lock code before anything else
        // happens.
        Screens.tapRow(fairList.findViewById(android.R.id.list), "Spring Career Fair");

        // A wrong code replaces the lock dialog with a new one showing the incorrect-code message,
        // starts no activity and leaves fairSelected false.
        AlertDialog lock = Screens.enterLockCode("1111");
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(again != lock && again.isShowing());
        assertEquals(View.VISIBLE, again.findViewById(R.id.dialogEmplockedIncorrectCode).getVisibility());
        assertNull(shadowOf(fairList).getNextStartedActivity());
        assertFalse(SampleData.prefs().getBoolean("fairSelected", false));

        // The right code starts MainNavigationActivity with update set to true and stores the
        // fair's path, "101".
        Screens.enterLockCode("2468");
        Intent main = Screens.nextIntent(fairList);
        assertEquals(MainNavigationActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("update", false));
        assertEquals("101", SampleData.prefs().getString("selectedFairPath", null));
    }

    @Test
    public void switchingOrganisationShowsItsFairs() throws Exception {
        FragmentActivity fairList = (FragmentActivity) start(Role.STUDENT);
        // The organisation button opens AppListParentDialog; searching "lake" and tapping a row
        // picks the second organisation.
        fairList.findViewById(R.id.fairListOrgButton).performClick();
        SampleData.settle();
        DialogFragment orgs = (DialogFragment) fairList.getSupportFragmentManager().findFragmentByTag(AppListParentDialog.class.getName());
        Screens.search(orgs.getView().findViewById(R.id.appListToolBar), "lake");
        Screens.tapRow(orgs.getView().findViewById(android.R.id.list), "Lakeside College");

        // Picking closes the dialog, stores app id 2, and the title and list switch to that
        // organisation's single fair.
        assertNull(fairList.getSupportFragmentManager().findFragmentByTag(AppListParentDialog.class.getName()));
        assertEquals(2, SampleData.prefs().getInt("selectedAppID", 0));
        assertEquals("Fairs (Lakeside College)", ((Toolbar) fairList.findViewById(R.id.fairListToolBar)).getTitle().toString());
        assertEquals(Arrays.asList("Lakeside Career Expo"), Screens.rows(fairList.findViewById(android.R.id.list), R.id.fairName));
    }

    @Test
    public void supportWritesAnEmailNamingTheOrganisation() throws Exception {
        Activity fairList = start(Role.STUDENT);
        fairList.findViewById(R.id.fairListButtonSupport).performClick();

        // Support starts an outer intent whose EXTRA_INTENT is the email, addressed to the support
        // mailbox, with the organisation's name in the body.
        Intent email = shadowOf(fairList).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"support@mail.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("Org: Northfield University"));
    }

    @Test
    public void checkForUpdatesFetchesAChangedOrganisation() throws Exception {
        Activity fairList = start(Role.STUDENT);
        // The revision in api_level.json is raised from 1 to 2 and the fair is renamed in the app
        // JSON, so a refetch shows up as the new name at the top of the list.
        SampleData.serve("s3/DraraVan/json_api/v12/northfield/api_level.json",
                Screens.sample("s3/DraraVan/json_api/v12/northfield/api_level.json").replace("\"mobile_app_rev\": 1", "\"mobile_app_rev\": 2"));
        SampleData.serve(APP_JSON, Screens.sample(APP_JSON).replace("Spring Career Fair", "Spring Job Fair"));

        fairList.findViewById(R.id.fairListButtonUpdates).performClick();
        // The toast appears at the click itself, before pending work is settled.
        assertEquals("Checking for updates…", ShadowToast.getTextOfLatestToast());
        SampleData.settle();
        assertEquals("Spring Job Fair", Screens.rows(fairList.findViewById(android.R.id.list), R.id.fairName).get(0));
    }

    @Test
    public void forcedUpgradeIsAskedForBeforeTheList() throws Exception {
        // The served versions file has "1.0.0" replaced by "99.0.0", which makes the launch ask
        // for an upgrade before showing the list.
        SampleData.serve("cdn/clients/app_versions.json", Screens.sample("cdn/clients/app_versions.json").replace("1.0.0", "99.0.0"));
        prepare(Role.STUDENT);
        FragmentActivity fairList = (FragmentActivity) StartApp.launch();

        // The upgrade prompt is a DialogFragment tagged APPUPDATE_FAIRLIST that cannot be
        // cancelled; its positive button opens the download URL.
        DialogFragment upgrade = (DialogFragment) fairList.getSupportFragmentManager().findFragmentByTag("APPUPDATE_FAIRLIST");
        assertTrue(upgrade.getDialog().isShowing());
        assertFalse(upgrade.isCancelable());
        ((AlertDialog) upgrade.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("https://cdn.cfp-server.example/download/cfpapp.apk", Screens.nextIntent(fairList).getDataString());
    }

    @Test
    public void colourOverridesFollowUpdatesAfterTheScreenWasInTheBackground() throws Exception {
        prepare(Role.STUDENT);
        // The activity is built with a controller rather than StartApp so the test can drive
        // pause, stop, restart and resume itself.
        ActivityController<FairListActivity> controller = Robolectric.buildActivity(FairListActivity.class).setup();
        SampleData.settle();
        Toolbar toolbar = controller.get().findViewById(R.id.fairListToolBar);
        // 0xFF123E6E is the opaque ARGB form of the "#123E6E" colour held in the sample app JSON.
        assertEquals(0xFF123E6E, ((ColorDrawable) toolbar.getBackground()).getColor());

        // After this background round trip, a recoloured JSON and a long click on the updates
        // button must still recolour the same toolbar.
        controller.pause().stop().restart().resume();
        SampleData.serve(APP_JSON, Screens.sample(APP_JSON).replace("#123E6E", "#2E7D32"));
        controller.get().findViewById(R.id.fairListButtonUpdates).performLongClick();
        SampleData.settle();
        assertEquals(0xFF2E7D32, ((ColorDrawable) toolbar.getBackground()).getColor());
    }

    /** A role and the sample school chosen, and synced. */
    private static void prepare(Role role) throws Exception {
        // Background tasks are held first, then the role and the sample organisation are stored
        // and synced.
        SampleData.holdTasks();
        RoleAccessor.getInstance().setCurrentRole(role);
        SampleData.selectSchool();
    }

    /**
     * Launches, settles pending work and asserts the fair list opened, failing early if a stored
     * fair or upgrade prompt sent the start elsewhere.
     */
    private static Activity start(Role role) throws Exception {
        prepare(role);
        Activity fairList = StartApp.launch();
        SampleData.settle();
        assertEquals(FairListActivity.class, fairList.getClass());
        return fairList;
    }
}
