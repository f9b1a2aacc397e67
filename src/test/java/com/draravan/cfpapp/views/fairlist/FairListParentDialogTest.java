/*
 * Tests FairListParentDialog, the fair list that main navigation opens from its change-fair row.
 * Before each test the student role and sample current fair are stored, main navigation is built
 * and set up, and the change-fair row is clicked, with pending work settled after each step;
 * mDialog then holds the dialog's view for the tests. Picking a fair must close the dialog and
 * return navigation to its first tab, while closing without a pick must restore the organisation
 * stored before. dialog finds a DialogFragment by its class-name tag and gives null once it is
 * gone.
 */
package com.draravan.cfpapp.views.fairlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.draravan.cfpapp.R;
import com.draravan.cfpapp.SampleData;
import com.draravan.cfpapp.views.MainNavigationActivity;
import com.draravan.cfpapp.views.Screens;
import com.draravan.cfpapp.views.applist.AppListParentDialog;
import com.draravan.cfpapp.views.roleSelection.Role;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.google.android.material.tabs.TabLayout;

/** The fair list dialog that main navigation opens to change fair. */
@RunWith(RobolectricTestRunner.class)
public class FairListParentDialogTest {

    /**
     * Kept as a controller so the colour test can pause, stop and resume main navigation.
     */
    private ActivityController<MainNavigationActivity> mMain;
    /**
     * The fair list dialog's root view, from which toolbar, list and buttons are read.
     */
    private View mDialog;

    @Before
    public void openTheFairListFromMainNavigation() throws Exception {
        SampleData.holdTasks();
        SampleData.selectFair(Role.STUDENT, SampleData.CURRENT_FAIR);
        mMain = Robolectric.buildActivity(MainNavigationActivity.class).setup();
        SampleData.settle();
        mMain.get().findViewById(R.id.fairCardView_ChangeFairLinearLayout).performClick();
        SampleData.settle();
        mDialog = dialog(FairListParentDialog.class).getView();
    }

    @After
    public void clearServed() throws Exception {
        SampleData.clearServed();
    }

    @Test
    public void pickingAFairClosesTheDialogOnTheFirstTab() throws Exception {
        ((TabLayout) mMain.get().findViewById(R.id.navigationBarLayout)).getTabAt(2).select();
        // The third navigation tab was selected beforehand, so the tab assertion below shows that
        // picking a fair moves navigation back to tab 0.
        Screens.search(mDialog.findViewById(R.id.fairListToolBar), "spring");
        Screens.tapRow(mDialog.findViewById(android.R.id.list), "Spring Career Fair");

        assertNull(dialog(FairListParentDialog.class));
        assertEquals(0, ((TabLayout) mMain.get().findViewById(R.id.navigationBarLayout)).getSelectedTabPosition());
        // The picked fair's path, "101", is stored in preferences.
        assertEquals("101", SampleData.prefs().getString("selectedFairPath", null));
    }

    @Test
    public void closingTheDialogBringsBackTheFairsOrganisation() throws Exception {
        // The organisation button opens AppListParentDialog on top of the fair list, and a second
        // organisation is picked from it.
        mDialog.findViewById(R.id.fairListOrgButton).performClick();
        SampleData.settle();
        Screens.tapRow(dialog(AppListParentDialog.class).getView().findViewById(android.R.id.list), "Lakeside College");
        Toolbar toolbar = mDialog.findViewById(R.id.fairListToolBar);
        assertEquals("Fairs (Lakeside College)", toolbar.getTitle().toString());

        // Closing with the toolbar's navigation button, without picking a fair, restores the
        // organisation stored before: id 1 and its full name.
        Screens.tapNavigation(toolbar);
        assertNull(dialog(FairListParentDialog.class));
        assertEquals(1, SampleData.prefs().getInt("selectedAppID", 0));
        assertEquals("Northfield University", SampleData.prefs().getString("selectedAppFullName", null));
    }

    @Test
    public void colourOverridesFollowUpdatesAfterTheAppWasInTheBackground() throws Exception {
        Toolbar toolbar = mDialog.findViewById(R.id.fairListToolBar);
        assertEquals(0xFF123E6E, ((ColorDrawable) toolbar.getBackground()).getColor());

        // Main navigation is sent to the background and back before the recoloured app JSON is
        // served and the updates button is long-clicked.
        mMain.pause().stop().restart().resume();
        SampleData.serve(FairListActivityTest.APP_JSON, Screens.sample(FairListActivityTest.APP_JSON).replace("#123E6E", "#2E7D32"));
        mDialog.findViewById(R.id.fairListButtonUpdates).performLongClick();
        SampleData.settle();
        assertEquals(0xFF2E7D32, ((ColorDrawable) toolbar.getBackground()).getColor());
    }

    /**
     * Looks a dialog up in main navigation's fragment manager by its class-name tag; null when it
     * is not shown.
     */
    private DialogFragment dialog(Class<? extends DialogFragment> type) {
        return (DialogFragment) mMain.get().getSupportFragmentManager().findFragmentByTag(type.getName());
    }
}
