/*
 * Walks a first launch from the launcher intent through splash, role selection, the organisation
 * list and the fair list into main navigation, clicking views as a user does. Role selection is
 * started for a result, so its result code and intent are handed to the splash by hand with
 * receiveResult before the splash opens the organisation list.
 */
package com.draravan.cfpapp.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import androidx.appcompat.widget.Toolbar;

import com.draravan.cfpapp.R;
import com.draravan.cfpapp.SampleData;
import com.draravan.cfpapp.views.applist.AppListActivity;
import com.draravan.cfpapp.views.fairlist.FairListActivity;
import com.draravan.cfpapp.views.roleSelection.RoleSelectionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** From the start, a new user picks a role, an organisation and a fair and lands in main navigation. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    @Test
    public void newUserPicksRoleOrganisationAndFair() throws Exception {
        SampleData.startProviders();
        Activity splash = Screens.open(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        // This only waits until the splash has started something. The request itself is taken next
        // from the for-result queue, so that its result can be routed back.
        Screens.nextIntent(splash);
        ShadowActivity.IntentForResult roleRequest = shadowOf(splash).getNextStartedActivityForResult();
        Activity role = Screens.open(roleRequest.intent);
        assertEquals(RoleSelectionActivity.class, role.getClass());
        // The first choice cannot be closed: no X, and Back leaves the screen up.
        assertNull(((Toolbar) role.findViewById(R.id.tbSelectRole)).getNavigationIcon());
        role.onBackPressed();
        assertFalse(role.isFinishing());

        role.findViewById(R.id.btnStudentCandidate).performClick();
        role.findViewById(R.id.btnContinue).performClick();
        assertTrue(role.isFinishing());
        assertEquals("STUDENT", SampleData.prefs().getString("userRole", null));
        // Robolectric does not deliver activity results itself; handing role selection's result to
        // the splash is what lets the splash continue.
        shadowOf(splash).receiveResult(roleRequest.intent, shadowOf(role).getResultCode(), shadowOf(role).getResultIntent());

        Activity appList = Screens.next(splash);
        assertEquals(AppListActivity.class, appList.getClass());
        // tapRow finds the row by its visible text and fails if no row shows it.
        Screens.tapRow(appList.findViewById(android.R.id.list), "Northfield University");

        Activity fairList = Screens.next(appList);
        assertEquals(FairListActivity.class, fairList.getClass());
        Screens.tapRow(fairList.findViewById(android.R.id.list), "Spring Career Fair");

        assertEquals(MainNavigationActivity.class, Screens.next(fairList).getClass());
        // The fair's name is read from preferences only after main navigation has opened.
        assertEquals("Spring Career Fair", SampleData.prefs().getString("selectedFairName", null));
    }
}
