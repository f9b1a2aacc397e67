/*
 * Robolectric tests of the organisation list. Before each test a student role is set with no
 * organisation chosen, the app is launched and the test checks that it landed on AppListActivity.
 * The helpers read the screen row by row: texts collects one view's text from every list row and
 * drops rows without that view, so headers, location cards and organisations can be told apart.
 * Location tests feed a fixed position to the shadow LocationManager and reply to the activity's
 * own permission request through answerLocationPermission. Responses a test replaces with
 * SampleData.serve are cleared after each test.
 */
package com.draravan.cfpapp.views.applist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.draravan.cfpapp.R;
import com.draravan.cfpapp.SampleData;
import com.draravan.cfpapp.StartApp;
import com.draravan.cfpapp.provider.RoleAccessor;
import com.draravan.cfpapp.provider.Server;
import com.draravan.cfpapp.provider.ServerPathGen;
import com.draravan.cfpapp.views.Screens;
import com.draravan.cfpapp.views.fairlist.FairListActivity;
import com.draravan.cfpapp.views.roleSelection.Role;
import com.draravan.cfpapp.views.splash.SplashScreenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The organisation list, reached from the start by a user with a role and no organisation yet. */
@RunWith(RobolectricTestRunner.class)
public class AppListActivityTest {

    /**
     * The active organisations in alphabetical order. The inactive one reached by link in another
     * test is not among them.
     */
    private static final List<String> ACTIVE_BY_NAME = Arrays.asList("Harbor Tech Institute", "Lakeside College",
            "Northfield University", "Pine Valley State", "Riverside Community College", "Summit School of Design");

    private Activity mAppList;
    private ListView mList;

    @Before
    public void startAtTheOrganisationList() throws Exception {
        SampleData.holdTasks();
        RoleAccessor.getInstance().setCurrentRole(Role.STUDENT);
        mAppList = StartApp.launch();
        // Settling lets the list load before the launch screen is checked and the list is read.
        SampleData.settle();
        assertEquals(AppListActivity.class, mAppList.getClass());
        mList = mAppList.findViewById(android.R.id.list);
    }

    @After
    public void clearServed() throws Exception {
        SampleData.clearServed();
    }

    @Test
    public void browseShowsActiveOrganisationsByNameUnderSuggestions() {
        assertEquals(ACTIVE_BY_NAME, names());
        // While browsing, two section headers wrap the rows, and a single card asks to use the
        // location.
        assertEquals(Arrays.asList("Suggested organizations", "All organizations"), texts(R.id.list_header_title));
        assertEquals(1, texts(R.id.use_location).size());
    }

    @Test
    public void searchMatchesNameOrKeywordAndShowsTheEmptyViewForNoMatch() throws Exception {
        // "lake" matches a name. While a query is set, the section headers are gone.
        type("lake");
        assertEquals(Arrays.asList("Lakeside College"), names());
        assertTrue(texts(R.id.list_header_title).isEmpty());
        // "business" matches a keyword, not a name.
        type("business");
        assertEquals(Arrays.asList("Northfield University"), names());

        type("zzz");
        // With no match the list itself is GONE and its empty view shows the "No results" title.
        assertEquals(View.GONE, mList.getVisibility());
        assertEquals(View.VISIBLE, mList.getEmptyView().getVisibility());
        assertEquals("No results", ((TextView) mList.getEmptyView().findViewById(R.id.emptyViewTitleTextView)).getText().toString());
        // Clearing the query brings back the full browse list.
        type("");
        assertEquals(ACTIVE_BY_NAME, names());
    }

    @Test
    public void locationRanksSuggestedOrganisationsByDistance() throws Exception {
        // Dismissing collapses the location card. Clicking the collapsed card below still starts
        // the location request.
        mAppList.findViewById(R.id.dismiss).performClick();
        SampleData.settle();
        assertEquals(View.VISIBLE, mAppList.findViewById(R.id.collapsed_view).getVisibility());

        LocationManager locationManager = (LocationManager) mAppList.getSystemService(Context.LOCATION_SERVICE);
        // The location is fed in before the click, so a position is already known when permission
        // is granted.
        shadowOf(locationManager).simulateLocation(kansasCity());
        mAppList.findViewById(R.id.collapsed_view).performClick();
        answerLocationPermission(PackageManager.PERMISSION_GRANTED);

        List<String> names = names();
        // The list holds the three nearest organisations first, then all six by name again, nine
        // rows in all, and the location card is gone once it has been used.
        assertEquals(Arrays.asList("Lakeside College", "Pine Valley State", "Summit School of Design"), names.subList(0, 3));
        assertEquals(ACTIVE_BY_NAME, names.subList(3, names.size()));
        assertTrue(texts(R.id.use_location).isEmpty());
    }

    @Test
    public void locationCardAsksToTurnLocationOnAndRetriesOnReturn() throws Exception {
        LocationManager locationManager = (LocationManager) mAppList.getSystemService(Context.LOCATION_SERVICE);
        // With GPS switched off, granting permission still leads to the "Location services are
        // off." error and its "Turn on" button.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        mAppList.findViewById(R.id.use_location).performClick();
        answerLocationPermission(PackageManager.PERMISSION_GRANTED);
        assertEquals(View.VISIBLE, mAppList.findViewById(R.id.error_view).getVisibility());
        assertEquals("Location services are off.", ((TextView) mAppList.findViewById(R.id.error_text)).getText().toString());
        assertEquals("Turn on", ((TextView) mAppList.findViewById(R.id.error_button_text)).getText().toString());

        mAppList.findViewById(R.id.error_button).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(mAppList).getNextStartedActivityForResult();
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        // The settings screen is started for a result with request code 1000.
        assertEquals(1000, settings.requestCode);
        // GPS is switched on before the result is delivered, so the retry on return finds location
        // services on.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(mAppList).receiveResult(settings.intent, Activity.RESULT_OK, null);
        SampleData.settle();
        assertEquals(View.VISIBLE, mAppList.findViewById(R.id.loading_view_collapsed).getVisibility());
        // No location is known yet, so the card waits for the next one.
        shadowOf(locationManager).simulateLocation(kansasCity());
        SampleData.settle();
        // Once a position arrives, the nearest organisation heads the list.
        assertEquals("Lakeside College", names().get(0));
    }

    @Test
    public void denyingLocationForGoodRemovesTheSuggestions() throws Exception {
        mAppList.findViewById(R.id.use_location).performClick();
        answerLocationPermission(PackageManager.PERMISSION_DENIED);

        // After a denied answer only the "All organizations" header is left, and no location card.
        assertEquals(Arrays.asList("All organizations"), texts(R.id.list_header_title));
        assertTrue(texts(R.id.use_location).isEmpty());
    }

    @Test
    public void pickingAnOrganisationStoresItSyncsItAndOpensItsFairs() throws Exception {
        Screens.tapRow(mList, "Northfield University");

        // A tap stores three preferences: the selected flag, the short name and the id, which is 1
        // for this organisation. The server path is then built from that short name.
        assertTrue(SampleData.prefs().getBoolean("appSelected", false));
        assertEquals("northfield", SampleData.prefs().getString("selectedAppShortName", null));
        assertEquals(1, SampleData.prefs().getInt("selectedAppID", 0));
        assertEquals("northfield", ServerPathGen.getShortName());
        // Fairs for mobile_app_id 1 are already in the provider, so choosing the organisation also
        // synced its fairs.
        try (Cursor fairs = mAppList.getContentResolver().query(Server.Fairs.CONTENT_URI, new String[]{"name"},
                "mobile_app_id = ?", new String[]{"1"}, null)) {
            assertTrue(fairs.getCount() > 0);
        }
        Activity fairList = Screens.next(mAppList);
        assertEquals(FairListActivity.class, fairList.getClass());
        assertTrue(Screens.rows(fairList.findViewById(android.R.id.list), R.id.fairName).contains("Spring Career Fair"));
    }

    @Test
    public void linkToAnOrganisationOpensItsFairs() throws Exception {
        Activity splash = Screens.open(Screens.link("lakeside"));
        assertEquals(SplashScreenActivity.class, splash.getClass());
        // The link first shows the splash screen, and the fair list is two screens later.
        Activity fairList = Screens.next(Screens.next(splash));

        assertEquals(FairListActivity.class, fairList.getClass());
        assertEquals("lakeside", SampleData.prefs().getString("selectedAppShortName", null));
        // The fair list title carries the organisation's name, and only that organisation's fair
        // is listed.
        assertEquals("Fairs (Lakeside College)", ((Toolbar) fairList.findViewById(R.id.fairListToolBar)).getTitle().toString());
        assertEquals(Arrays.asList("Lakeside Career Expo"), Screens.rows(fairList.findViewById(android.R.id.list), R.id.fairName));
    }

    @Test
    public void linkToAnInactiveOrganisationShowsNotFound() throws Exception {
        // A link to an inactive organisation ends on the organisation list with an "Organization
        // not found" dialog. Nothing is stored and no further screen starts.
        Activity appList = Screens.next(Screens.open(Screens.link("oldmill")));

        assertEquals(AppListActivity.class, appList.getClass());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Organization not found", shadowOf(dialog).getTitle().toString());
        assertFalse(SampleData.prefs().getBoolean("appSelected", false));
        assertNull(shadowOf(appList).getNextStartedActivity());
    }

    @Test
    public void supportWritesAnEmailToSupport() {
        mAppList.findViewById(R.id.appListButtonSupport).performClick();

        // The started intent carries the email in EXTRA_INTENT, as a chooser does, so the email
        // itself is read from that extra.
        Intent email = shadowOf(mAppList).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertArrayEquals(new String[]{"support@vendor.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The body of the email names the current role.
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("Role: Student"));
    }

    @Test
    public void changeRoleCanBeClosedWithoutChangingTheRole() throws Exception {
        mAppList.findViewById(R.id.roleButton).performClick();
        ShadowActivity.IntentForResult request = shadowOf(mAppList).getNextStartedActivityForResult();
        // Role selection is started for a result with request code 1337, and the test opens the
        // requested intent itself.
        assertEquals(1337, request.requestCode);
        Activity role = Screens.open(request.intent);

        role.findViewById(R.id.btnRecruiter).performClick();
        // Picking recruiter and then leaving through the toolbar's navigation button cancels, so
        // the stored role stays "STUDENT".
        Screens.tapNavigation(role.findViewById(R.id.tbSelectRole));
        assertTrue(role.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(role).getResultCode());
        assertEquals("STUDENT", SampleData.prefs().getString("userRole", null));
    }

    @Test
    public void checkForUpdatesFetchesTheOrganisations() throws Exception {
        // The organisations feed is served as an edited copy in which one name is changed, so the
        // refreshed list shows whether it was fetched again.
        String apps = "s3/DraraVan/json_api/v12/mobile_apps.json";
        SampleData.serve(apps, Screens.sample(apps).replace("Lakeside College", "Lakeside University"));

        mAppList.findViewById(R.id.appListButtonUpdates).performClick();
        // A short click toasts and refetches, and the changed name appears after settling. A long
        // click asks for a full update, which here is checked only by its toast.
        assertEquals("Checking for updates…", ShadowToast.getTextOfLatestToast());
        SampleData.settle();
        assertTrue(names().contains("Lakeside University"));
        mAppList.findViewById(R.id.appListButtonUpdates).performLongClick();
        assertEquals("Performing a full update…", ShadowToast.getTextOfLatestToast());
    }

    /** Kansas City: no organisation is within its radius, so the three nearest are suggested. */
    private static Location kansasCity() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // A fixed position used by both location tests.
        here.setLatitude(39.10);
        here.setLongitude(-94.58);
        return here;
    }

    private void type(String query) throws InterruptedException {
        ((EditText) ((ViewGroup) mAppList.findViewById(R.id.floating_search_view)).getChildAt(0)).setText(query);
        SampleData.settle();
    }

    private List<String> names() {
        return texts(R.id.organizationNameTextView);
    }

    /** The texts of view {@code id} in the rows on the list, top to bottom. */
    private List<String> texts(int id) {
        // Copied into a new ArrayList so removeIf works whatever list Screens.rows returns. Rows
        // that lack the view give null and are dropped.
        List<String> texts = new ArrayList<>(Screens.rows(mList, id));
        texts.removeIf(text -> text == null);
        return texts;
    }

    private void answerLocationPermission(int result) throws InterruptedException {
        // Answers the most recent permission request the activity made, and fails if it made none.
        ShadowActivity.PermissionsRequest request = shadowOf(mAppList).getLastRequestedPermission();
        assertNotNull(request);
        if (result == PackageManager.PERMISSION_GRANTED) {
            // Permissions are granted on the shadow app only when granting, so any later
            // permission check agrees with the answer given.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        // The result is delivered by calling onRequestPermissionsResult directly, with the
        // request's own code and permissions, and then settled.
        mAppList.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
        SampleData.settle();
    }
}
