/*
 * Runs the app's sync against data served through SampleData and checks the provider's tables with
 * content queries. The tests cover the row counts per table after a fair is chosen, a key read
 * from the secondary bucket, an update brought by a higher fair revision, a direct request that
 * fails, and the app-version gate that stops the sync. Each test holds background tasks first and
 * clears what was served afterwards, so a file changed in one test does not reach the next.
 * count() queries a table URI with an optional raw SQL selection and returns the number of rows.
 */
package com.draravan.cfpapp.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;

import com.draravan.cfpapp.DraraVan;
import com.draravan.cfpapp.SampleData;
import com.draravan.cfpapp.views.Screens;
import com.draravan.cfpapp.views.roleSelection.Role;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The sync job: the stand-in server's sample data reaches the provider's tables through the app's own sync. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /**
     * Path of the current fair's JSON under the sample server data; tests read it with
     * Screens.sample, change it and serve it back at this same path.
     */
    private static final String FAIR_JSON = "s3/DraraVan/json_api/v12/northfield/fairs/101.json";

    @Before
    public void setUp() throws Exception {
        SampleData.holdTasks();
    }

    @After
    public void tearDown() throws Exception {
        // Clears what a test passed to SampleData.serve, such as the changed fair JSON or the
        // app-versions file below.
        SampleData.clearServed();
    }

    @Test
    public void syncFillsTheTablesFromTheServer() {
        // Every count below is read only after this call has returned.
        SampleData.selectFair(Role.STUDENT, SampleData.CURRENT_FAIR);

        assertEquals(7, count(Server.Mobile_Apps.CONTENT_URI, null));
        assertEquals(2, count(Server.Fairs.CONTENT_URI, null));
        assertEquals(6, count(Server.Companies.CONTENT_URI, null));
        assertEquals(3, count(Server.Announcements.CONTENT_URI, null));
        assertEquals(3, count(Server.Tips.CONTENT_URI, null));
        assertEquals(3, count(Server.Events.CONTENT_URI, null));
        assertEquals(7, count(Server.Fields.CONTENT_URI, null));
        assertEquals(9, count(Server.Filters.CONTENT_URI, null));
        assertEquals(2, count(Server.Color_Overrides.CONTENT_URI, null));
        assertEquals(3, count(Server.Title_Overrides.CONTENT_URI, null));
        // Maps are checked beyond their count. Each row's server_logo_path names a file under the
        // app's files dir, and File.length() is 0 for a missing file, so the length test also
        // proves that the image was written.
        try (Cursor maps = DraraVan.getAppContext().getContentResolver().query(Server.Maps.CONTENT_URI, new String[]{"server_logo_path"}, null, null, null)) {
            assertEquals(2, maps.getCount());
            while (maps.moveToNext()) {
                assertTrue(new File(DraraVan.getAppContext().getFilesDir(), maps.getString(0)).length() > 0);
            }
        }
        // The default of true makes this pass only if the sync stored false under the key.
        assertFalse(SampleData.prefs().getBoolean("appNeedsUpgrade", true));
    }

    @Test
    public void keyMissingFromThePrimaryBucketIsReadFromTheSecondary() {
        SampleData.selectFair(Role.STUDENT, SampleData.PAST_FAIR);

        // The past fair's data has this company only through the secondary bucket, so exactly one
        // row of that name is expected.
        assertEquals(1, count(Server.Companies.CONTENT_URI, "name = 'Granite Insurance'"));
    }

    @Test
    public void recordsWithoutOptionalParts() throws Exception {
        // A company without a banner URL, and a map without its image
        JSONObject fair = new JSONObject(Screens.sample(FAIR_JSON));
        // Drops the banner URL from the first company, the same company that is renamed in the
        // second step.
        fair.getJSONArray("companies").getJSONObject(0).remove("banner_ad_image_url");
        // Adds a third map entry with no image field; the map count checked below is two, the same
        // as for the unchanged sample.
        fair.getJSONArray("maps").put(new JSONObject().put("app_id", 203).put("name", "Annex").put("is_active", true)
                .put("sort_order", 3).put("created_at", "2026-01-02T10:00:00Z"));
        SampleData.serve(FAIR_JSON, fair.toString());
        SampleData.selectFair(Role.STUDENT, SampleData.CURRENT_FAIR);
        assertEquals(2, count(Server.Maps.CONTENT_URI, null));

        // The next revision of the fair still updates that company
        fair.getJSONArray("companies").getJSONObject(0).put("name", "Acme Robotics Inc");
        SampleData.serve(FAIR_JSON, fair.toString());
        String apiLevel = "s3/DraraVan/json_api/v12/northfield/api_level.json";
        // The fair revision is raised from 1 to 2 by a plain text replace. This matches only
        // because JSONObject.toString writes "fair_rev":1 with no spaces.
        SampleData.serve(apiLevel, new JSONObject(Screens.sample(apiLevel)).toString().replace("\"fair_rev\":1", "\"fair_rev\":2"));
        // Starts the sync directly with true and null, without choosing a fair again, and drain
        // lets the queued work finish before the count.
        ServerContentProvider.getData(true, null);
        SampleData.drain();

        // One row with the new name shows that the later revision still updated the company that
        // has no banner URL.
        assertEquals(1, count(Server.Companies.CONTENT_URI, "name = 'Acme Robotics Inc'"));
    }

    @Test
    public void failedRequestIsNoSuccess() {
        SampleData.selectFair(Role.STUDENT, SampleData.CURRENT_FAIR);

        // This build reads its data from S3, so the plain request fails
        assertFalse(new ServerCompanyDataRetriever().retrieveNewData(DraraVan.getAppContext(), null, null,
                1, String.valueOf(SampleData.CURRENT_FAIR), 0));
    }

    @Test
    public void forcedAppVersionGateStopsTheSync() throws Exception {
        // The version file sets Android's minimumVersion to 11.0 and gives a message, and the gate
        // must copy that message into preferences.
        SampleData.serve("cdn/clients/app_versions.json", "{\"versions\":{\"android\":{\"minimumVersion\":\"11.0\","
                + "\"forcedUpdateMessage\":\"Please update.\",\"updateLink\":\"https://cdn.cfp-server.example/download\"}}}");

        SampleData.selectSchool();

        assertTrue(SampleData.prefs().getBoolean("appNeedsUpgrade", false));
        assertEquals("Please update.", SampleData.prefs().getString("SP_MIN_APP_MESSAGE", null));
        // Empty mobile-app and fair tables show that the gate stopped the sync before any rows
        // were written, after only selectSchool.
        assertEquals(0, count(Server.Mobile_Apps.CONTENT_URI, null));
        assertEquals(0, count(Server.Fairs.CONTENT_URI, null));
    }

    private static int count(Uri uri, String selection) {
        // A null projection asks for every column, but only the row count is used;
        // try-with-resources closes the cursor.
        try (Cursor cursor = DraraVan.getAppContext().getContentResolver().query(uri, null, selection, null, null)) {
            return cursor.getCount();
        }
    }
}
