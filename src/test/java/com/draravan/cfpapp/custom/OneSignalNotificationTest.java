/*
 * Tests push notifications through the app's OneSignal handlers after setUp has synced a student
 * into the current fair with tasks held. Two tests first serve a changed fair file and a bumped
 * revision, so the sync a notification starts finds a new announcement; drain() then runs that
 * held sync. Others open a notification with the app in the background, or with URLs in its data,
 * and read the intent started from the Application. tearDown clears served files so one test's
 * changes never reach the next.
 */
package com.draravan.cfpapp.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.draravan.cfpapp.R;
import com.draravan.cfpapp.SampleData;
import com.draravan.cfpapp.StartApp;
import com.draravan.cfpapp.provider.Server;
import com.draravan.cfpapp.views.MainNavigationActivity;
import com.draravan.cfpapp.views.announcementsTwitter.AnnouncementsParentFragment;
import com.draravan.cfpapp.views.roleSelection.Role;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

/** Push notifications through the app's OneSignal handlers: one arrives, is shown, is opened. */
@RunWith(RobolectricTestRunner.class)
public class OneSignalNotificationTest {
    /**
     * Paths relative to both the sample data directory, read by sample(), and the served files
     * written through SampleData.serve().
     */
    private static final String FAIR_JSON = "s3/DraraVan/json_api/v12/northfield/fairs/101.json";
    private static final String API_LEVEL_JSON = "s3/DraraVan/json_api/v12/northfield/api_level.json";

    @Before
    public void setUp() throws Exception {
        SampleData.holdTasks();
        SampleData.selectFair(Role.STUDENT, SampleData.CURRENT_FAIR);
    }

    @After
    public void tearDown() throws Exception {
        SampleData.clearServed();
    }

    @Test
    public void arrivingWhileTheAppIsNotRunningSyncsAndIsShown() throws Exception {
        // Served before the notification arrives, so the sync it starts finds the new
        // announcement.
        serveNewAnnouncement();

        OneSignal.receiveNotification(new JSONObject().put("title", "Room change").put("body", "See announcements"));
        SampleData.drain();

        try (Cursor announcements = RuntimeEnvironment.getApplication().getContentResolver().query(
                Server.Announcements.CONTENT_URI, null, "message = 'Room change.'", null, null)) {
            assertEquals(1, announcements.getCount());
        }
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The first posted notification carries the push's title, not the announcement's message.
        assertEquals("Room change", shadowOf(manager).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void arrivingInTheForegroundRefreshesTheBadgeAndChecksForUpdates() throws Exception {
        Activity activity = StartApp.launch();
        TextView badge = activity.findViewById(R.id.badgeView);
        // The badge reads 2 from the synced sample announcements; the served one should make it 3.
        assertEquals("2", badge.getText().toString());
        serveNewAnnouncement();

        OneSignal.receiveNotification(new JSONObject().put("title", "Room change"));
        SampleData.drain();

        assertEquals("3", badge.getText().toString());
        // A notification received in the foreground also shows the checking-for-updates toast.
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.checking_for_updates)));
    }

    @Test
    public void notificationOpenedWhileInTheBackgroundShowsTheAnnouncements() throws Exception {
        Activity running = StartApp.launch();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(running);
        // Pausing and stopping the launched activity puts the app in the background before the
        // notification is opened.
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(running);

        OneSignal.openNotification(new JSONObject().put("title", "Room change"));

        // The activity is started from the Application, so it is read from the Application's
        // shadow, not the paused activity's.
        Intent intent = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainNavigationActivity.class.getName(), intent.getComponent().getClassName());
        MainNavigationActivity activity = Robolectric.buildActivity(MainNavigationActivity.class, intent).setup().get();
        SampleData.drain();
        // Passes when a visible tab's child fragment manager holds a fragment tagged with the
        // announcements back-stack name.
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().anyMatch(tab -> tab.isVisible()
                && tab.getChildFragmentManager().findFragmentByTag(AnnouncementsParentFragment.BACKSTACK_NAME) != null));
    }

    @Test
    public void notificationUrlIsOpenedInsteadOfTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JSONObject additionalData = new JSONObject().put("targetUrl", "https://fair.example/map");
        OneSignal.openNotification(new JSONObject().put("additionalData", additionalData));
        // A targetUrl in additionalData alone makes the opened intent's data that URL instead of
        // starting the app.
        assertEquals("https://fair.example/map", shadowOf(app).getNextStartedActivity().getDataString());

        OneSignal.openNotification(new JSONObject().put("launchURL", "https://fair.example/launch").put("additionalData", additionalData));
        // With both given, launchURL wins over targetUrl and is opened with ACTION_VIEW.
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, launch.getAction());
        assertEquals("https://fair.example/launch", launch.getDataString());
    }

    /** The server's fair gains a student announcement, under a new fair revision. */
    private static void serveNewAnnouncement() throws Exception {
        // sample() reads the unchanged file from stubs/server/data, never the served copy, so each
        // call starts from the original.
        JSONObject fair = sample(FAIR_JSON);
        fair.getJSONArray("announcements").put(new JSONObject().put("app_id", 504).put("message", "Room change.")
                .put("is_active", true).put("visible_date", "2026-01-05T15:00:00Z")
                .put("employer_visible", true).put("student_visible", true));
        SampleData.serve(FAIR_JSON, fair.toString());
        // The replace needs the exact text "fair_rev":1, which JSONObject.toString writes without
        // spaces; a different value in the sample leaves the revision unchanged.
        SampleData.serve(API_LEVEL_JSON, sample(API_LEVEL_JSON).toString().replace("\"fair_rev\":1", "\"fair_rev\":2"));
    }

    private static JSONObject sample(String path) throws Exception {
        // Decodes the file's bytes as UTF-8 before parsing, so a file that is not a JSON object
        // throws here.
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data", path)), "UTF-8"));
    }
}
