/*
 * Tests the tips screen under Robolectric. Each list test seeds a role and the current fair
 * through SampleData, launches through StartApp, opens the tips fragment with ScreenFixture, and
 * reads the rows from the adapter's views. tapRow clicks a row and takes the intent it started
 * from the activity's shadow. show then builds that intent's target activity so the page's title
 * and loaded URL can be checked. The bundled-page test skips the list and builds each page
 * activity directly.
 */
package com.draravan.cfpapp.views.tips;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.ListFragment;

import com.draravan.cfpapp.R;
import com.draravan.cfpapp.SampleData;
import com.draravan.cfpapp.StartApp;
import com.draravan.cfpapp.views.MainNavigationActivity;
import com.draravan.cfpapp.views.ScreenFixture;
import com.draravan.cfpapp.views.roleSelection.Role;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** More, Career fair 101: the video tip, then the fair's tips for the role, each opening its page; and the bundled tip pages. */
@RunWith(RobolectricTestRunner.class)
public class TipsParentFragmentTest {

    /**
     * Set by openTips; tapRow reads started intents from it, so openTips must run before any tap
     * in a test.
     */
    private MainNavigationActivity mActivity;

    @Test
    public void listsTheVideoTipFirstThenTheFairsTipsAndOpensThem() throws Exception {
        ListView list = openTips(Role.STUDENT);
        // The video tip is row 0 in both roles' lists; the rows after it are the fair's tips for
        // the role, in order.
        assertEquals(Arrays.asList("Video: making a first impression", "Research the employers", "Follow up after the fair"), rows(list));

        Intent video = tapRow(list, 0);
        assertEquals(TipsVideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(mActivity.getString(R.string.tips_list_video_tip_url), video.getStringExtra("url"));
        // The video page must pass the intent's url extra to its VideoView unchanged; the shadow
        // reports the URI it was given.
        assertEquals(video.getStringExtra("url"), shadowOf((android.widget.VideoView) show(video).findViewById(R.id.videoTips)).getVideoURIString());

        Intent tip = tapRow(list, 1);
        assertEquals(TipsCustomActivity.class.getName(), tip.getComponent().getClassName());
        AppCompatActivity page = (AppCompatActivity) show(tip);
        assertEquals("Research the employers", page.getSupportActionBar().getTitle().toString());
        // A fair tip opens in a WebView that loads the tip's remote page, with the tip's title on
        // the action bar.
        assertEquals("https://cdn.cfp-server.example/tips/research.html", shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl());
    }

    @Test
    public void recruitersGetTheRecruiterTips() throws Exception {
        ListView list = openTips(Role.RECRUITER);
        // The toolbar title follows the role; this test checks the recruiter title.
        assertEquals("Recruiter tips", ((Toolbar) mActivity.findViewById(R.id.tipsToolbar)).getTitle().toString());
        assertEquals(Arrays.asList("Video: making a first impression", "Set up your booth"), rows(list));
    }

    @Test
    public void bundledTipPagesShowTheirAssets() throws Exception {
        Class<?>[] pages = {TipsDressActivity.class, TipsPrepareActivity.class, TipsQuestionsActivity.class};
        String[] assets = {"dress_the_part.html", "prepare_your_pitch.html", "recruiter_insights.html"};
        int[] titles = {R.string.tips_dress_activity_name, R.string.tips_prepare_activity_name, R.string.tips_questions_activity_name};
        // The three arrays are parallel: index i pairs a page class with its asset file and its
        // title string.
        for (int i = 0; i < pages.length; i++) {
            AppCompatActivity page = (AppCompatActivity) Robolectric.buildActivity(pages[i].asSubclass(Activity.class)).setup().get();
            assertEquals(page.getString(titles[i]), page.getSupportActionBar().getTitle().toString());
            assertEquals("file:///android_asset/" + assets[i], shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl());
            // Opening and closing the asset shows the file is bundled, because AssetManager.open
            // throws an IOException for a missing asset.
            page.getAssets().open(assets[i]).close();
        }
    }

    private ListView openTips(Role role) throws Exception {
        SampleData.holdTasks();
        SampleData.selectFair(role, SampleData.CURRENT_FAIR);
        mActivity = (MainNavigationActivity) StartApp.launch();
        // Returns the fragment shown for the Career fair 101 row; the cast fails if it is not a
        // TipsParentFragment.
        TipsParentFragment tips = (TipsParentFragment) ScreenFixture.open(mActivity, R.id.moreCareerFair101LinearLayout);
        // The list sits in a child fragment of the tips fragment, so it is found through the child
        // fragment manager, not the activity's.
        return ((ListFragment) tips.getChildFragmentManager().findFragmentById(R.id.tipsListFragment)).getListView();
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row view is built fresh with a null convertView, so the labels come from the
            // adapter without the ListView laying out.
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.listText)).getText().toString());
        }
        return rows;
    }

    private Intent tapRow(ListView list, int position) {
        // performItemClick calls the list's item-click listener with the row view, the position,
        // and the position as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Takes a started intent from the shadow, or null if the click started none.
        return shadowOf(mActivity).getNextStartedActivity();
    }

    private static Activity show(Intent intent) throws Exception {
        // Builds the intent's target class with that same intent, and setup drives it to resumed,
        // so the page reads the extras the list set.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }
}
