/*
 * Robolectric tests that launch the app for a role, open the announcements screen and check both
 * what its list pages show and what the provider stores. Each test calls start, then open, before
 * reading any page, because page looks up the pager's children through the fragment that open
 * returns. rows reduces a list to its first-line texts, with an optional bold marker. viewed reads
 * the stored has_been_viewed flags in _id order. Going back and then settling is the step after
 * which the stored flags and the badge are checked.
 */
package com.draravan.cfpapp.views.announcementsTwitter;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;
import androidx.viewpager.widget.ViewPager;

import com.draravan.cfpapp.R;
import com.draravan.cfpapp.SampleData;
import com.draravan.cfpapp.StartApp;
import com.draravan.cfpapp.provider.Server;
import com.draravan.cfpapp.views.MainNavigationActivity;
import com.draravan.cfpapp.views.ScreenFixture;
import com.draravan.cfpapp.views.roleSelection.Role;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** More, Announcements: the role's announcements, unread ones in bold until the screen is left, and the Twitter tab. */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementsParentFragmentTest {

    /**
     * The three sample messages, in their _id order. rows compares against them verbatim, and the
     * visible-date test selects a row by matching DOORS against the message column.
     */
    private static final String DOORS = "Doors open at 10 AM. Check in at the Campus Center lobby.";
    private static final String BREAKFAST = "Employer breakfast is served in room 204 from 8 AM.";
    private static final String REVIEWS = "Resume reviews are open all day at the Career Services table.";

    /**
     * Set by start; mAnnouncements is set by open, so page works only once open has run.
     */
    private MainNavigationActivity mActivity;
    private AnnouncementsParentFragment mAnnouncements;

    @Test
    public void unreadAnnouncementsAreBoldUntilTheScreenIsLeft() throws Exception {
        start(Role.STUDENT);
        View badge = mActivity.findViewById(R.id.badgeView);
        // Two unread announcements for a student. BREAKFAST, the recruiters' message, is not
        // counted.
        assertEquals("2", ((TextView) badge).getText().toString());
        open();
        assertEquals(Arrays.asList(DOORS + " (bold)", REVIEWS + " (bold)"), rows(page(0), true));

        // Settling after back lets the work queued on leaving finish before the provider and the
        // badge are read.
        mActivity.onBackPressed();
        SampleData.settle();
        // Order is DOORS, BREAKFAST, REVIEWS: the student's two messages are now stored as viewed,
        // and the recruiter-only one in the middle stays "false".
        assertEquals(Arrays.asList("true", "false", "true"), viewed());
        // With nothing unread the badge is hidden as INVISIBLE rather than showing zero.
        assertEquals(View.INVISIBLE, badge.getVisibility());
        open();
        // Same rows as before, but without the bold marker, because both are stored as viewed.
        assertEquals(Arrays.asList(DOORS, REVIEWS), rows(page(0), true));
    }

    @Test
    public void recruitersSeeTheEmployerAnnouncements() throws Exception {
        start(Role.RECRUITER);
        open();
        // DOORS shows for both roles, BREAKFAST only for recruiters and REVIEWS only for students.
        assertEquals(Arrays.asList(DOORS + " (bold)", BREAKFAST + " (bold)"), rows(page(0), true));
    }

    @Test
    public void announcementsAreHiddenAndUnreadUntilTheirVisibleDate() throws Exception {
        ContentValues later = new ContentValues();
        // 86400000 ms is one day, so DOORS becomes visible a day from now. The update runs after
        // start but before open, so the screen reads the changed date.
        later.put("visible_date", System.currentTimeMillis() + 86400000L);
        start(Role.STUDENT);
        RuntimeEnvironment.getApplication().getContentResolver().update(Server.Announcements.CONTENT_URI, later, "message = ?", new String[]{DOORS});
        open();
        assertEquals(Arrays.asList(REVIEWS + " (bold)"), rows(page(0), true));

        mActivity.onBackPressed();
        SampleData.settle();
        // Only REVIEWS is marked. The hidden DOORS row stays "false", so it will still be unread
        // once it appears.
        assertEquals(Arrays.asList("false", "false", "true"), viewed());
    }

    @Test
    public void twitterTabShowsTheTweetsForTheFairsSearch() throws Exception {
        start(Role.STUDENT);
        open();
        TabLayout tabs = mActivity.findViewById(R.id.announcements_tabs);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        tabs.getTabAt(1).select();
        ListView tweets = page(1);
        // Tweets load in the background. The loop settles at most 100 times and stops as soon as
        // rows arrive, so if none arrive it ends and the assertion below fails on an empty list
        // instead of hanging.
        for (int i = 0; i < 100 && tweets.getAdapter().getCount() == 0; i++) {
            SampleData.settle();
        }
        assertEquals(Arrays.asList("Northfield Careers", "Acme Robotics"), rows(tweets, false));
    }

    @Test
    public void withoutTwitterThereIsOnlyTheAnnouncementsPage() throws Exception {
        ContentValues off = new ContentValues();
        // Stored as the string "false". The update below has no selection, so it reaches every
        // fair row.
        off.put("twitter_enabled", "false");
        start(Role.STUDENT);
        RuntimeEnvironment.getApplication().getContentResolver().update(Server.Fairs.CONTENT_URI, off, null, null);
        open();
        assertEquals(View.GONE, mActivity.findViewById(R.id.announcements_tabs).getVisibility());
        assertEquals(1, ((ViewPager) mActivity.findViewById(R.id.announcements_pager)).getAdapter().getCount());
    }

    /**
     * The fair is chosen before launch so the app opens on main navigation; otherwise the cast to
     * MainNavigationActivity throws ClassCastException.
     */
    private void start(Role role) throws Exception {
        SampleData.holdTasks();
        SampleData.selectFair(role, SampleData.CURRENT_FAIR);
        mActivity = (MainNavigationActivity) StartApp.launch();
    }

    private void open() throws Exception {
        mAnnouncements = (AnnouncementsParentFragment) ScreenFixture.open(mActivity, R.id.moreAnnouncementsLinearLayout);
    }

    private ListView page(int position) {
        // FragmentPagerAdapter tags each page fragment "android:switcher:<pager id>:<position>",
        // so this finds the ListFragment at that position. It returns null, and the call fails, if
        // that page has not been created yet.
        return ((ListFragment) mAnnouncements.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.announcements_pager + ":" + position)).getListView();
    }

    /** Each row's first line, marked when it is bold (if asked). */
    private static List<String> rows(ListView list, boolean markBold) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build each row fresh. The row's first child is
            // assumed to be a TextView.
            TextView first = (TextView) ((android.view.ViewGroup) adapter.getView(i, null, list)).getChildAt(0);
            Typeface typeface = first.getTypeface();
            // A row is marked only when its typeface style is exactly BOLD: a null typeface or
            // BOLD_ITALIC gets no marker.
            rows.add(first.getText() + (markBold && typeface != null && typeface.getStyle() == Typeface.BOLD ? " (bold)" : ""));
        }
        return rows;
    }

    /** has_been_viewed of the sample announcements, in order. */
    private static List<String> viewed() {
        List<String> viewed = new ArrayList<>();
        // Sorting by _id keeps the order stable, so expectations can list the flags as DOORS,
        // BREAKFAST, REVIEWS.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(Server.Announcements.CONTENT_URI,
                new String[]{"has_been_viewed"}, null, null, "_id")) {
            while (cursor.moveToNext()) {
                viewed.add(cursor.getString(0));
            }
        }
        return viewed;
    }
}
