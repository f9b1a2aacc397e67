/*
 * Tests run under Robolectric with AsyncTask work held until SampleData.drain(), so each test
 * chooses when syncs happen, and the FirebaseAnalytics instance the app reports to is read back
 * afterwards. One test syncs a student into the current fair, launches the app and checks the
 * screen it reports, its user properties and its first events. Another points the school path at a
 * name with no data and expects a CFPS3Exception among Crashlytics' recorded exceptions. The last
 * feeds logEvent mixed value types and checks how names, keys and values arrive, then the defaults
 * sent for a missing organisation and fair.
 */
package com.draravan.cfpapp.analytics.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.util.Pair;

import com.draravan.cfpapp.DraraVan;
import com.draravan.cfpapp.R;
import com.draravan.cfpapp.SampleData;
import com.draravan.cfpapp.StartApp;
import com.draravan.cfpapp.provider.CFPS3Exception;
import com.draravan.cfpapp.provider.ServerContentProvider;
import com.draravan.cfpapp.provider.ServerPathGen;
import com.draravan.cfpapp.views.roleSelection.Role;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The app's screens and events reach the Firebase Analytics stand-in through CFPAnalyticsAccessor; crashes reach Crashlytics. */
@RunWith(RobolectricTestRunner.class)
public class CFPGoogleAnalyticsProviderTest {
    private FirebaseAnalytics mAnalytics;

    @Before
    public void setUp() throws Exception {
        // Must come first: it installs the paused executor and starts the providers, so their
        // first sync waits for a drain() instead of running during the test.
        SampleData.holdTasks();
        mAnalytics = FirebaseAnalytics.getInstance(DraraVan.getAppContext());
    }

    @Test
    public void appStartReportsItsScreensEventsAndUserProperties() throws Exception {
        // Commits role, school and fair and drains the syncs, so the launch below finds a fair
        // already chosen.
        SampleData.selectFair(Role.STUDENT, SampleData.CURRENT_FAIR);

        StartApp.launch();

        assertEquals("Event Info", mAnalytics.getCurrentScreen());
        Map<String, String> properties = mAnalytics.getUserProperties();
        assertEquals("northfield", properties.get("org_short_name"));
        // The fair property is the server id 101 as text, the same value selectFair stores as
        // selectedFairPath, not the local row id it stores as selectedFairID.
        assertEquals("101", properties.get("fair_app_id"));
        assertEquals("STUDENT", properties.get("role"));
        assertEquals(DraraVan.getAppContext().getString(R.string.school_app_string), event("Container_App_Status").getString("App_Unique_Name"));
        // event() returns the earliest event with the name, so this is the first Screen_Viewed of
        // the launch, not the latest.
        assertEquals("Splash Screen", event("Screen_Viewed").getString("Screen_Name"));
    }

    @Test
    public void dataMissingFromBothBucketsIsReportedToCrashlytics() {
        // Runs the sync queued when the providers started, so it finishes before the school path
        // changes.
        SampleData.drain();
        ServerPathGen.setSchoolSubPath("nowhere");
        // Only appSelected is written here, not the names and id selectSchool also stores.
        SampleData.prefs().edit().putBoolean("appSelected", true).commit();

        ServerContentProvider.getData(true, null);
        SampleData.drain();

        // Only the exception's type is checked, not how many were recorded.
        assertTrue(FirebaseCrashlytics.getInstance().getRecordedExceptions().stream().anyMatch(e -> e instanceof CFPS3Exception));
    }

    @Test
    public void eventNamesAndKeysLoseSpacesAndOnlyStringIntAndBooleanValuesAreSent() {
        Map<String, Object> params = new HashMap<>();
        // new char[150] holds 150 '\0' characters, each replaced by 'x'; the sent value is
        // expected cut to 100.
        params.put("Company Name", new String(new char[150]).replace('\0', 'x'));
        params.put("Visit Count", 3);
        params.put("Is Sponsor", true);
        params.put("Distance", 2.5);
        params.put("Booth", null);

        CFPAnalyticsAccessor.getInstance().logEvent("Booth Visited", params);

        Bundle bundle = event("Booth_Visited");
        assertEquals(100, bundle.getString("Company_Name").length());
        assertEquals(3, bundle.get("Visit_Count"));
        // An Integer arrives as the same Integer, while a Boolean arrives as the text "TRUE".
        assertEquals("TRUE", bundle.get("Is_Sponsor"));
        assertFalse(bundle.containsKey("Distance") || bundle.containsKey("Booth"));
        // A null organisation and an empty fair id fall back to "No Org" and "No Fair"; the role
        // is sent as its enum name.
        CFPAnalyticsAccessor.getInstance().setUserProperties(null, "", Role.RECRUITER);
        assertEquals("No Org", mAnalytics.getUserProperties().get("org_short_name"));
        assertEquals("No Fair", mAnalytics.getUserProperties().get("fair_app_id"));
        assertEquals("RECRUITER", mAnalytics.getUserProperties().get("role"));
    }

    /** The params of the first event so named. */
    private Bundle event(String name) {
        List<Pair<String, Bundle>> events = mAnalytics.getEvents();
        // get() throws NoSuchElementException when no event has this name, which fails the calling
        // test.
        return events.stream().filter(event -> event.first.equals(name)).findFirst().get().second;
    }
}
