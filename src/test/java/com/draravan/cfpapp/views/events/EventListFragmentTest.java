/*
 * Tests the Events screen under More for the sample current fair as a student: current events
 * listed first, then a "Past events" header and the past ones, plus an event's details screen and
 * its calendar and map intents. selectFair stores the role and fair, and openEvents launches the
 * app, opens the More events row and takes the list from EventParentFragment's child fragments.
 * rows reads every adapter position, header included. The second test moves two events' times in
 * the provider before opening, to show that an event counts as current until its end time.
 */
package com.draravan.cfpapp.views.events;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.draravan.cfpapp.R;
import com.draravan.cfpapp.SampleData;
import com.draravan.cfpapp.StartApp;
import com.draravan.cfpapp.provider.Server;
import com.draravan.cfpapp.views.MainNavigationActivity;
import com.draravan.cfpapp.views.ScreenFixture;
import com.draravan.cfpapp.views.roleSelection.Role;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** More, Events: the fair's current events, then the past ones, and an event's details. */
@RunWith(RobolectricTestRunner.class)
public class EventListFragmentTest {

    /**
     * Set by openEvents and read by text, so openEvents must run before any details assertion.
     */
    private MainNavigationActivity mActivity;

    @Test
    public void listsCurrentThenPastEventsAndOpensOne() throws Exception {
        selectFair();
        ScreenFixture.install("com.example.calendar", Intent.ACTION_INSERT, "content");
        ScreenFixture.install("com.google.android.apps.maps", Intent.ACTION_VIEW, "geo");
        ListView list = openEvents();
        assertEquals(Arrays.asList("Resume Workshop", "Employer Panel", "Past events", "Networking Night"), rows(list));

        // Position 0 is the first current event; clicking it brings up EventDetailsFragment on
        // top.
        list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        SampleData.settle();
        assertEquals(EventDetailsFragment.class, ScreenFixture.top(mActivity).getClass());
        assertEquals("Resume Workshop", text(R.id.eventDetailsName));
        assertEquals("2:00 PM - 3:00 PM", text(R.id.eventDetailsDate));
        assertEquals("Room 101", text(R.id.eventDetailsLocation));
        assertEquals("Bring a printed resume for a quick review.", text(R.id.eventDetailsDetails));

        Intent calendar = ScreenFixture.tap(mActivity, R.id.eventDetailsAddEventLayout);
        assertEquals("Resume Workshop", calendar.getStringExtra(CalendarContract.Events.TITLE));
        // End minus begin is 2057425200000 − 2057421600000 = 3,600,000 ms, one hour, in line with
        // the 2:00 PM - 3:00 PM range shown above.
        assertEquals(2057421600000L, calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(2057425200000L, calendar.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        // The map row sends the event's location as a URL-encoded geo query with 0,0 as
        // coordinates.
        assertEquals("geo:0,0?q=Room%20101", ScreenFixture.tap(mActivity, R.id.eventDetailsMapEventLayout).getDataString());
    }

    @Test
    public void anEventIsCurrentUntilItEnds() throws Exception {
        selectFair();
        // Times follow the real clock: the first event began an hour ago and ends in an hour, the
        // second ran from two hours ago until a minute ago, so only its past end moves it below
        // the header.
        long now = System.currentTimeMillis();
        setTimes("Resume Workshop", now - 3600000, now + 3600000);
        setTimes("Employer Panel", now - 7200000, now - 60000);

        assertEquals(Arrays.asList("Resume Workshop", "Past events", "Employer Panel", "Networking Night"), rows(openEvents()));
    }

    private static void selectFair() throws Exception {
        SampleData.holdTasks();
        SampleData.selectFair(Role.STUDENT, SampleData.CURRENT_FAIR);
    }

    /**
     * Launches the app, opens More's events row and returns the list fragment's ListView; stores
     * the activity in mActivity.
     */
    private ListView openEvents() throws Exception {
        mActivity = (MainNavigationActivity) StartApp.launch();
        EventParentFragment events = (EventParentFragment) ScreenFixture.open(mActivity, R.id.moreEventsLinearLayout);
        return ((ListFragment) events.getChildFragmentManager().findFragmentByTag(EventListFragment.class.getName())).getListView();
    }

    /** Each row's event name, or the section header's title. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convert view makes the adapter inflate a fresh row for every position, so
            // rows outside the visible area are read as well.
            View row = adapter.getView(i, null, list);
            TextView name = row.findViewById(R.id.eventName);
            // A row without an eventName view is taken as the section header and read from
            // list_header_title instead.
            rows.add((name != null ? name : (TextView) row.findViewById(R.id.list_header_title)).getText().toString());
        }
        return rows;
    }

    private static void setTimes(String name, long start, long end) {
        ContentValues times = new ContentValues();
        times.put("start_date", start);
        times.put("end_date", end);
        // Updates every event row with this name; start_date and end_date take epoch milliseconds,
        // as built from currentTimeMillis above.
        RuntimeEnvironment.getApplication().getContentResolver().update(Server.Events.CONTENT_URI, times, "name = ?", new String[]{name});
    }

    private String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }
}
