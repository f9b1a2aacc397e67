package com.draravan.cfpapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.os.Looper;

import com.draravan.cfpapp.provider.ActiveFairAccessor;
import com.draravan.cfpapp.provider.AppColors;
import com.draravan.cfpapp.provider.FieldsAccessor;
import com.draravan.cfpapp.provider.RoleAccessor;
import com.draravan.cfpapp.provider.Server;
import com.draravan.cfpapp.provider.ServerContentProvider;
import com.draravan.cfpapp.provider.ServerPathGen;
import com.draravan.cfpapp.provider.TitleOverrides;
import com.draravan.cfpapp.views.roleSelection.Role;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Test fixture: the app's data synced from the stand-in server's sample data (stubs/server/data)
 * through the app's own sync, with the selections written as the app's screens write them.
 * AsyncTasks run only when drain() is called, so each test decides when the sync happens.
 */
public final class SampleData {

    public static final String SCHOOL = "northfield";
    public static final int CURRENT_FAIR = 101;
    public static final int PAST_FAIR = 102;

    private static final Path OVERLAY = Paths.get("target/standin/overlay");
    private static final PausedExecutorService TASKS = new PausedExecutorService();

    private SampleData() {
    }

    /** Holds AsyncTask.execute() work until drain(), then starts the app's providers (and their first sync). */
    public static void holdTasks() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(TASKS);
        startProviders();
    }

    /** Android creates the manifest's providers as the process starts; Robolectric waits for a first use. */
    public static void startProviders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            app.getContentResolver().acquireContentProviderClient(provider.authority).close();
        }
    }

    /** Runs the held tasks and the main looper until neither has anything left. */
    public static void drain() {
        do {
            TASKS.runAll();
            shadowOf(Looper.getMainLooper()).idle();
        } while (TASKS.hasQueuedTasks());
    }

    /**
     * Runs the held tasks and the main looper a few times over, so that the loaders' queries (which
     * run on their own threads) also deliver and the screens settle.
     */
    public static void settle() {
        for (int i = 0; i < 10; i++) {
            drain();
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        drain();
    }

    public static SharedPreferences prefs() {
        return DraraVan.getAppContext().getSharedPreferences(DraraVan.getSP(), Context.MODE_PRIVATE);
    }

    /** The stand-in server answers this path (e.g. "cdn/clients/app_versions.json") with this text until clearServed(). */
    public static void serve(String path, String text) throws IOException {
        Path file = OVERLAY.resolve(path);
        Files.createDirectories(file.getParent());
        Files.write(file, text.getBytes(StandardCharsets.UTF_8));
    }

    public static void clearServed() throws IOException {
        try (Stream<Path> files = Files.walk(OVERLAY)) {
            files.sorted(Comparator.reverseOrder()).filter(file -> !file.equals(OVERLAY)).forEach(file -> file.toFile().delete());
        }
    }

    /** A role, the school and its fair chosen, and everything synced. */
    public static void selectFair(Role role, int fairServerId) {
        RoleAccessor.getInstance().setCurrentRole(role);
        selectSchool();
        try (Cursor fair = DraraVan.getAppContext().getContentResolver().query(Server.Fairs.CONTENT_URI,
                new String[]{"_id", "name"}, "server_id = ?", new String[]{String.valueOf(fairServerId)}, null)) {
            fair.moveToFirst();
            prefs().edit().putBoolean("fairSelected", true).putInt("selectedFairID", fair.getInt(0))
                    .putString("selectedFairPath", String.valueOf(fairServerId)).putString("selectedFairName", fair.getString(1))
                    .commit();
        }
        ServerContentProvider.getData(true, null);
        drain();
        TitleOverrides.getInstance().loadTitleOverrides();
        FieldsAccessor.getInstance().loadFields();
        ActiveFairAccessor.getInstance().loadCurrentValues();
    }

    /** The sample school chosen (as the organisation list does) and its app, colours and fairs synced. */
    public static void selectSchool() {
        drain();
        ServerPathGen.setSchoolSubPath(SCHOOL);
        prefs().edit().putBoolean("appSelected", true).putString("selectedAppShortName", SCHOOL)
                .putString("selectedAppFullName", "Northfield University").putInt("selectedAppID", 1).commit();
        ServerContentProvider.getData(true, null);
        drain();
        AppColors.getInstance().notifyMobileAppIdChange(1);
    }
}
