/*
 * Tests the fair info screen that opens after launch once a student has picked the sample current
 * fair. It checks the fair's texts, the description's collapse and expand, the intent each action
 * row starts, and that rows are hidden when the fair's columns are null. setUp stores the role and
 * fair before each test, and the first test registers handler apps before launching so that
 * ScreenFixture.tap can hand back the intent a row's tap starts. Native graphics let the
 * description wrap into real lines, which the five-line limit check depends on.
 */
package com.draravan.cfpapp.views.eventInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.TextView;

import com.draravan.cfpapp.R;
import com.draravan.cfpapp.SampleData;
import com.draravan.cfpapp.StartApp;
import com.draravan.cfpapp.provider.ActiveFairAccessor;
import com.draravan.cfpapp.provider.Server;
import com.draravan.cfpapp.views.ScreenFixture;
import com.draravan.cfpapp.views.fairlist.FairListParentDialog;
import com.draravan.cfpapp.views.roleSelection.Role;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The fair info tab, the first screen of the main navigation: the fair's details and its actions (native graphics, so text wraps into lines). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FairInfoParentFragmentTest {

    /**
     * Runs before each test: background tasks are held and the student role with the sample
     * current fair is stored, so both tests launch straight onto this fair.
     */
    @Before
    public void setUp() throws Exception {
        SampleData.holdTasks();
        SampleData.selectFair(Role.STUDENT, SampleData.CURRENT_FAIR);
    }

    @Test
    public void showsTheFairAndRunsItsActions() throws Exception {
        // Each install gives a package, an action and a data scheme, matching the calendar insert
        // (content), the directions view (geo) and the survey link (https) tapped below.
        ScreenFixture.install("com.example.calendar", Intent.ACTION_INSERT, "content");
        ScreenFixture.install("com.google.android.apps.maps", Intent.ACTION_VIEW, "geo");
        ScreenFixture.install("com.example.browser", Intent.ACTION_VIEW, "https");
        Activity activity = StartApp.launch();

        assertEquals("Spring Career Fair", text(activity, R.id.fairInfoTitleTextView));
        // Only the prefix is compared, so any text after the date range does not affect the
        // result.
        assertTrue(text(activity, R.id.fairInfoDateTextView).startsWith("Wed, Mar 14th - Thu, Mar 15th 2035"));
        // The address text puts the location name on its own line above the street address.
        assertEquals("Campus Center\n100 College Ave, Northfield, MA 01360", text(activity, R.id.fairInfoAddressTextView));
        TextView description = activity.findViewById(R.id.innerTextView);
        assertTrue(description.getText().toString().startsWith("Meet employers hiring"));
        // The description starts capped at five lines; a click on its expandable wrapper lifts the
        // cap to Integer.MAX_VALUE.
        assertEquals(5, description.getMaxLines());
        activity.findViewById(R.id.fairInfoDescriptionExpandableTextView).performClick();
        assertEquals(Integer.MAX_VALUE, description.getMaxLines());

        // The calendar insert carries the fair's title, its begin time in epoch milliseconds and
        // only the street address, not the location name shown above it.
        Intent calendar = ScreenFixture.tap(activity, R.id.fairCardView_CalendarLinearLayout);
        assertEquals(CalendarContract.Events.CONTENT_URI, calendar.getData());
        assertEquals("Spring Career Fair", calendar.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals(2057497200000L, calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals("100 College Ave, Northfield, MA 01360", calendar.getStringExtra(CalendarContract.Events.EVENT_LOCATION));

        // The directions URI uses 0,0 as coordinates and the street address as a URL-encoded
        // query, with spaces as %20 and the comma as %2C.
        assertEquals("geo:0,0?q=100%20College%20Ave%2C%20Northfield%2C%20MA%2001360",
                ScreenFixture.tap(activity, R.id.fairCardView_DirectionsLinearLayout).getDataString());
        // Contact and survey start an outer intent whose EXTRA_INTENT holds the real one; the
        // first mail recipient and the survey URL are read from that inner intent.
        Intent mail = ScreenFixture.tap(activity, R.id.fairCardView_ContactLinearLayout).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("careers@northfield.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Intent survey = ScreenFixture.tap(activity, R.id.fairCardView_SurveyLinearLayout).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://northfield.example/survey", survey.getDataString());

        // Change fair adds the fair list dialog over main navigation; drain lets that pending work
        // finish so the fragment can be found by its class-name tag.
        activity.findViewById(R.id.fairCardView_ChangeFairLinearLayout).performClick();
        SampleData.drain();
        assertNotNull(((AppCompatActivity) activity).getSupportFragmentManager().findFragmentByTag(FairListParentDialog.class.getName()));
    }

    @Test
    public void rowsWithoutDataAreHidden() throws Exception {
        // Address, location, contact and survey are set to null in every fair row (no selection),
        // and the active fair is reloaded before launch so the screen reads the emptied values.
        ContentValues empty = new ContentValues();
        for (String column : new String[]{"address", "location", "contact", "survey_link"}) {
            empty.putNull(column);
        }
        RuntimeEnvironment.getApplication().getContentResolver().update(Server.Fairs.CONTENT_URI, empty, null, null);
        ActiveFairAccessor.getInstance().loadCurrentValues();
        Activity activity = StartApp.launch();

        // With no address the screen falls back to the empty_fair_address string; directions,
        // contact and survey rows are gone while the calendar row stays visible.
        assertEquals(activity.getString(R.string.empty_fair_address), text(activity, R.id.fairInfoAddressTextView));
        for (int row : new int[]{R.id.fairInfoDirectionsRelativeLayout, R.id.fairInfoContactRelativeLayout, R.id.fairInfoSurveyRelativeLayout}) {
            assertEquals(View.GONE, activity.findViewById(row).getVisibility());
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fairCardView_CalendarLinearLayout).getVisibility());
    }

    /**
     * Reads the text of the TextView with this id on the activity's screen.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
