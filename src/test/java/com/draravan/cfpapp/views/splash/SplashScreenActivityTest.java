/*
 * Checks, under Robolectric, which activity StartApp.launch() ends on: role selection when nothing
 * has been set up, and main navigation once a student has the current fair selected.
 */
package com.draravan.cfpapp.views.splash;

import static org.junit.Assert.assertEquals;

import com.draravan.cfpapp.SampleData;
import com.draravan.cfpapp.StartApp;
import com.draravan.cfpapp.views.MainNavigationActivity;
import com.draravan.cfpapp.views.roleSelection.RoleSelectionActivity;
import com.draravan.cfpapp.views.roleSelection.Role;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: the launcher's splash routes by what has been chosen so far. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @Test
    public void freshInstallIsRoutedToRoleSelection() throws Exception {
        // Nothing is seeded before launching, so this is the fresh-install state; only the class
        // of the launched activity is compared.
        assertEquals(RoleSelectionActivity.class, StartApp.launch().getClass());
    }

    @Test
    public void selectedCurrentFairIsRoutedToMainNavigation() throws Exception {
        SampleData.holdTasks();
        // Both calls come before launch, so the splash already sees the selected role and fair
        // when it routes.
        SampleData.selectFair(Role.STUDENT, SampleData.CURRENT_FAIR);

        assertEquals(MainNavigationActivity.class, StartApp.launch().getClass());
    }
}
