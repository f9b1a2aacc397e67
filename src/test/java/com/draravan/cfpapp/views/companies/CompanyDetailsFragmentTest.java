/*
 * Robolectric tests that open the employers tab through the Employers helper, open one company's
 * details and act on its cards. Each test then checks the screen, intents that were started, or
 * the stored companies row. click settles after each click so provider writes land before they are
 * read. company queries the row by name and leaves the cursor on its first row; note and flags
 * read string columns from it inside try-with-resources, so the cursor is closed. After each test
 * NavTabs.stop runs.
 */
package com.draravan.cfpapp.views.companies;

import com.draravan.cfpapp.SampleData;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import com.draravan.cfpapp.DraraVan;
import com.draravan.cfpapp.R;
import com.draravan.cfpapp.custom.MapCompanyViewModel;
import com.draravan.cfpapp.provider.Server;
import com.draravan.cfpapp.views.MainNavigationActivity;
import com.draravan.cfpapp.views.NavTabs;
import com.draravan.cfpapp.views.reactNative.ReactNative;
import com.facebook.react.ReactFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A company's details, opened from the employers list. */
@RunWith(RobolectricTestRunner.class)
public class CompanyDetailsFragmentTest {

    @After
    public void tearDown() {
        NavTabs.stop();
    }

    @Test
    public void favouriteAndVisitedToggleTheCompany() throws Exception {
        Employers employers = Employers.open();
        employers.details(employers.list(Employers.ALL), "Bluebird Bank");

        // Favourite and visited are turned on, then visited is turned off again, so the stored
        // pair ends up as "true,false".
        click(employers.activity, R.id.companyDetailsFavoriteCardView);
        click(employers.activity, R.id.companyDetailsVisitCardView);
        assertEquals("Favorited", text(employers.activity, R.id.companyDetailsFavoriteText));
        assertEquals("Visited", text(employers.activity, R.id.companyDetailsVisitText));
        click(employers.activity, R.id.companyDetailsVisitCardView);

        assertEquals("Mark visited", text(employers.activity, R.id.companyDetailsVisitText));
        assertEquals("true,false", flags("Bluebird Bank"));
    }

    @Test
    public void aNoteOnACompanyFoundBySearchIsSavedAsTypedAndListedUnderNotes() throws Exception {
        Employers employers = Employers.open();
        // The list is narrowed by a search before the details are opened, so details also work
        // from a filtered list.
        employers.search("blue");
        employers.details(employers.list(Employers.ALL), "Bluebird Bank");

        EditText notes = employers.activity.findViewById(R.id.clearable_edit);
        notes.setText("Ask about internships");
        // The note is stored while it is typed, with no save step, and after going back it shows
        // on the notes page.
        assertEquals("Ask about internships", note("Bluebird Bank"));
        employers.activity.onBackPressed();
        SampleData.settle();

        assertEquals("Bluebird Bank", Employers.names(employers.page(Employers.NOTES)));
    }

    @Test
    public void blankNoteIsStoredAsNone() throws Exception {
        Employers employers = Employers.open();
        employers.details(employers.list(Employers.ALL), "Bluebird Bank");
        EditText notes = employers.activity.findViewById(R.id.clearable_edit);

        notes.setText("Ask");
        // Replacing the text with whitespace only counts as blank, so the stored note is null
        // rather than the spaces.
        notes.setText("  ");

        assertNull(note("Bluebird Bank"));
    }

    @Test
    public void websiteCardOpensTheCompanysSite() throws Exception {
        Employers employers = Employers.open();
        Intent site = new Intent(Intent.ACTION_VIEW, Uri.parse("https://bluebirdbank.example"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Registers a handler for the site's view intent, so the package manager resolves one
        // before the card is clicked.
        shadowOf(employers.activity.getPackageManager()).addResolveInfoForIntent(site, browser);
        employers.details(employers.list(Employers.ALL), "Bluebird Bank");

        click(employers.activity, R.id.companyDetailsWebsiteCardView);

        assertEquals(site.getData(), shadowOf(employers.activity).getNextStartedActivity().getData());
    }

    @Test
    public void videoAutoplaysMutedUntilTapped() throws Exception {
        Employers employers = Employers.open();
        employers.details(employers.list(Employers.ALL), "Acme Robotics");
        // A company with a video shows its player under a mute overlay, and tapping the overlay
        // removes it.
        assertEquals(View.VISIBLE, employers.activity.findViewById(R.id.videoContainer).getVisibility());
        assertEquals(View.VISIBLE, employers.activity.findViewById(R.id.autoPlayOverlay).getVisibility());

        click(employers.activity, R.id.autoPlayOverlay);

        assertEquals(View.GONE, employers.activity.findViewById(R.id.autoPlayOverlay).getVisibility());
    }

    @Test
    public void boothHandsTheCompanyToTheMapTab() throws Exception {
        Employers employers = Employers.open();
        employers.details(employers.list(Employers.ALL), "Bluebird Bank");
        List<String> handed = new ArrayList<>();
        // observeForever needs no lifecycle owner. It records every company posted to the
        // activity-scoped view model, or null when none is posted.
        ViewModelProviders.of(employers.activity).get(MapCompanyViewModel.class).getCompany()
                .observeForever(company -> handed.add(company == null ? null : company.getString("name", null)));

        click(employers.activity, R.id.companyDetailsBoothCardView);

        // The booth card switches the bottom bar to tab index 3 and hands the company to the map
        // through the shared view model.
        assertEquals(3, NavTabs.bar(employers.activity).getSelectedTabPosition());
        assertEquals("Bluebird Bank", handed.get(0));
    }

    @Test
    public void skipTheLineAndResumeDropButtonsShowWhereTheFairAndCompanyHaveThem() throws Exception {
        Employers employers = Employers.open();
        CompanyDetailsFragment acme = employers.details(employers.list(Employers.ALL), "Acme Robotics");
        assertEquals(View.VISIBLE, employers.activity.findViewById(R.id.companyDetailsResumeDropLayout).getVisibility());
        // The resume-drop area hosts a React Native fragment.
        assertEquals(ReactFragment.class, acme.getChildFragmentManager().findFragmentById(R.id.companyDetailsResumeDropLayout).getClass());

        click(employers.activity, R.id.companyDetailsStlCardView);

        Intent schedules = shadowOf(employers.activity).getNextStartedActivity();
        assertEquals(ReactNative.class.getName(), schedules.getComponent().getClassName());
        // The skip-the-line card opens the React Native screen for employer schedules and passes
        // the company's app id, 1001 here.
        assertEquals("EMPLOYER_SCHEDULES", schedules.getStringExtra("screenID"));
        assertEquals(1001, schedules.getIntExtra("selectedCompanyAppID", 0));
        employers.activity.onBackPressed();
        SampleData.settle();
        employers.details(employers.list(Employers.ALL), "Bluebird Bank");
        // A company without skip-the-line hides that card.
        assertEquals(View.GONE, employers.activity.findViewById(R.id.companyDetailsStlCardView).getVisibility());
    }

    private static void click(MainNavigationActivity activity, int id) {
        activity.findViewById(id).performClick();
        SampleData.settle();
    }

    private static String text(MainNavigationActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Cursor company(String name, String... columns) {
        Cursor company = DraraVan.getAppContext().getContentResolver().query(Server.Companies.CONTENT_URI, columns,
                "name = ?", new String[]{name}, null);
        // The moveToFirst result is not checked, so callers get the cursor on the first row of the
        // match and must close it.
        company.moveToFirst();
        return company;
    }

    private static String note(String name) {
        try (Cursor company = company(name, "notes")) {
            return company.getString(0);
        }
    }

    /** is_favorite and is_visited as stored. */
    private static String flags(String name) {
        try (Cursor company = company(name, "is_favorite", "is_visited")) {
            // For example, "true,false" for a favourite that was not visited.
            return company.getString(0) + "," + company.getString(1);
        }
    }
}
