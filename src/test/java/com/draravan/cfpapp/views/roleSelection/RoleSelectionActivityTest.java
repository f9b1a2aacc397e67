/*
 * Walks from the main screen through the fair card's change-fair row, the fair list's organisation
 * button and the app list's role button, which starts the role screen for a result. The test then
 * chooses recruiter twice: first with a wrong lock code, then with the accepted one.
 * SampleData.settle runs between clicks so that each dialog fragment exists before it is looked up
 * by its class-name tag. The userRole stored in SampleData.prefs shows whether the choice took
 * effect.
 */
package com.draravan.cfpapp.views.roleSelection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.draravan.cfpapp.R;
import com.draravan.cfpapp.SampleData;
import com.draravan.cfpapp.StartApp;
import com.draravan.cfpapp.views.Screens;
import com.draravan.cfpapp.views.applist.AppListParentDialog;
import com.draravan.cfpapp.views.fairlist.FairListParentDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Changing role on an employer-locked fair: a recruiter gives the fair's lock code first. */
@RunWith(RobolectricTestRunner.class)
public class RoleSelectionActivityTest {

    @Test
    public void recruiterNeedsTheLockCodeOfTheActiveFair() throws Exception {
        SampleData.holdTasks();
        SampleData.selectFair(Role.STUDENT, SampleData.CURRENT_FAIR);
        FragmentActivity main = (FragmentActivity) StartApp.launch();
        // Fair info -> change fair -> organisations -> change role.
        main.findViewById(R.id.fairCardView_ChangeFairLinearLayout).performClick();
        SampleData.settle();
        main.getSupportFragmentManager().findFragmentByTag(FairListParentDialog.class.getName())
                .getView().findViewById(R.id.fairListOrgButton).performClick();
        SampleData.settle();
        main.getSupportFragmentManager().findFragmentByTag(AppListParentDialog.class.getName())
                .getView().findViewById(R.id.roleButton).performClick();
        // The same request intent is opened twice with Screens.open, once for each attempt.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1337, request.requestCode);
        Activity role = Screens.open(request.intent);
        // A toolbar navigation icon is expected when the role screen is reached this way.
        assertNotNull(((Toolbar) role.findViewById(R.id.tbSelectRole)).getNavigationIcon());

        role.findViewById(R.id.btnRecruiter).performClick();
        SampleData.settle();
        // A wrong code brings up a different dialog that shows the incorrect-code message and
        // keeps the typed code.
        AlertDialog first = Screens.enterLockCode("1111");
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(first, again);
        assertEquals(View.VISIBLE, again.findViewById(R.id.dialogEmplockedIncorrectCode).getVisibility());
        assertEquals("1111", ((EditText) again.findViewById(R.id.dialogEmplockedLockcode)).getText().toString());
        // Continuing after the rejected code cancels the screen and leaves the stored role as
        // STUDENT.
        role.findViewById(R.id.btnContinue).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(role).getResultCode());
        assertEquals("STUDENT", SampleData.prefs().getString("userRole", null));

        role = Screens.open(request.intent);
        role.findViewById(R.id.btnRecruiter).performClick();
        SampleData.settle();
        // With the accepted code, the message stays hidden and the dialog closes; continuing then
        // finishes with RESULT_OK and stores RECRUITER.
        assertEquals(View.GONE, Screens.enterLockCode("2468").findViewById(R.id.dialogEmplockedIncorrectCode).getVisibility());
        assertFalse(((AlertDialog) ShadowDialog.getLatestDialog()).isShowing());
        role.findViewById(R.id.btnContinue).performClick();
        assertTrue(role.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(role).getResultCode());
        assertEquals("RECRUITER", SampleData.prefs().getString("userRole", null));
    }
}
