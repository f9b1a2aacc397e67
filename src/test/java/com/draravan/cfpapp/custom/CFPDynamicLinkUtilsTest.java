/*
 * Covers dynamic links at two levels: a link intent run through the splash screen, and the
 * CFPDynamicLinkUtils helpers called directly. The first test sets up a synced school and a
 * student role, builds the intent with Screens.link, checks it targets the splash and expects the
 * next started activity to be the fair list carrying the short name. The second needs no sync,
 * only the stored short name for its comparisons.
 */
package com.draravan.cfpapp.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.draravan.cfpapp.SampleData;
import com.draravan.cfpapp.provider.RoleAccessor;
import com.draravan.cfpapp.views.Screens;
import com.draravan.cfpapp.views.fairlist.FairListActivity;
import com.draravan.cfpapp.views.roleSelection.Role;
import com.draravan.cfpapp.views.splash.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** A dynamic link opened on the splash names the organisation whose fairs the next screen shows. */
@RunWith(RobolectricTestRunner.class)
public class CFPDynamicLinkUtilsTest {

    @Test
    public void linkOpenedOnTheSplashGivesTheShortNameToTheNextScreen() throws Exception {
        // Held tasks must be in place before selectSchool, which drains the syncs it queues.
        SampleData.holdTasks();
        SampleData.selectSchool();
        RoleAccessor.getInstance().setCurrentRole(Role.STUDENT);

        Intent link = Screens.link("northfield/fairs");
        assertEquals(SplashScreenActivity.class.getName(), link.getComponent().getClassName());
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, link).setup().get();
        SampleData.drain();
        // Advances the main looper by ten seconds, so work the splash posts with a delay up to
        // that long runs before the started activity is read.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);

        // Returns null if the splash started nothing, and the next line then throws.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(FairListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("northfield", next.getStringExtra("DL_DYNAMIC_LINK_SHORT_NAME_INTENT_KEY"));
    }

    @Test
    public void shortNameIsTheLinksFirstPathSegmentAndMatchesTheSelectedApp() {
        // Only the first path segment counts: "oakridge/fairs/7" gives "oakridge".
        assertEquals("oakridge", CFPDynamicLinkUtils.shortNameFromDynamicLinkUri(Uri.parse("https://cfp.page.link/oakridge/fairs/7")));
        // A link with no path, and a null Uri below, give null rather than an empty name.
        assertNull(CFPDynamicLinkUtils.shortNameFromDynamicLinkUri(Uri.parse("https://cfp.page.link")));
        assertNull(CFPDynamicLinkUtils.shortNameFromDynamicLinkUri(null));

        // The helper compares against this stored short name: an equal name gives true, a
        // different name or null gives false.
        SampleData.prefs().edit().putString("selectedAppShortName", "northfield").commit();
        assertTrue(CFPDynamicLinkUtils.getDynamicLinkedAppIsSelected("northfield"));
        assertFalse(CFPDynamicLinkUtils.getDynamicLinkedAppIsSelected("oakridge"));
        assertFalse(CFPDynamicLinkUtils.getDynamicLinkedAppIsSelected(null));
    }
}
