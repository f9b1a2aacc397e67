package com.draravan.cfpapp.views;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.draravan.cfpapp.R;
import com.draravan.cfpapp.SampleData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** What a user does on the role, organisation and fair screens: wait, type, tap rows and buttons. */
public final class Screens {

    private Screens() {
    }

    /** A tap on the app's link to {@code path}, sent to the activity that Android resolves it to (none fails). */
    public static Intent link(String path) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://links.cfp-server.example/" + path))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, PackageManager.MATCH_DEFAULT_ONLY);
        return link.setClassName(target.activityInfo.packageName, target.activityInfo.name);
    }

    /** Creates and shows the activity that {@code intent} starts, as Android does. */
    public static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        SampleData.settle();
        return activity;
    }

    /** The intent of the next activity that {@code from} starts (waiting for timers such as the splash's). */
    public static Intent nextIntent(Activity from) throws InterruptedException {
        for (int tick = 0; tick < 40 && shadowOf(from).peekNextStartedActivity() == null; tick++) {
            SampleData.settle();
        }
        return shadowOf(from).getNextStartedActivity();
    }

    /** Opens the next activity that {@code from} starts. */
    public static Activity next(Activity from) throws Exception {
        return open(nextIntent(from));
    }

    /** The text of view {@code textId} in each row of the list (null for rows without it). */
    public static List<String> rows(ListView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView text = list.getAdapter().getView(i, null, list).findViewById(textId);
            texts.add(text == null ? null : text.getText().toString());
        }
        return texts;
    }

    /** Taps the row showing {@code text}. */
    public static void tapRow(ListView list, String text) throws InterruptedException {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            ArrayList<View> found = new ArrayList<>();
            row.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                SampleData.settle();
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Taps the toolbar's search item and types {@code query} into the search field. */
    public static void search(Toolbar toolbar, String query) throws InterruptedException {
        toolbar.getMenu().performIdentifierAction(0, 0);
        EditText field = toolbar.findViewById(toolbar.getResources().getIdentifier("android:id/search_src_text", null, null));
        field.setText(query);
        SampleData.settle();
    }

    /** Taps the toolbar's navigation (close) button. */
    public static void tapNavigation(Toolbar toolbar) throws InterruptedException {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
                SampleData.settle();
                return;
            }
        }
        throw new AssertionError("no navigation button");
    }

    /** Types {@code code} into the lock-code dialog on screen and taps OK; returns that dialog. */
    public static AlertDialog enterLockCode(String code) throws InterruptedException {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (!dialog.isShowing()) {
            throw new AssertionError("no lock-code dialog on screen");
        }
        ((EditText) dialog.findViewById(R.id.dialogEmplockedLockcode)).setText(code);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SampleData.settle();
        return dialog;
    }

    /** A sample data file as the stand-in server serves it (e.g. "cdn/clients/app_versions.json"), to serve changed. */
    public static String sample(String path) throws IOException {
        return new String(Files.readAllBytes(Paths.get("stubs/server/data", path)), StandardCharsets.UTF_8);
    }
}
