/*
 * Checks how the app's tag manager adds and removes OneSignal tags, reading the resulting key set
 * back with OneSignal.getTags and polling until it matches. Each test first deletes every tag
 * present, so it starts from an empty set whatever the last test left. The second test fills the
 * set, then sends three fair tags and a filter tag to show which tags make way for a new one.
 */
package com.draravan.cfpapp.utils;

import static org.junit.Assert.assertEquals;

import com.draravan.cfpapp.SampleData;
import com.draravan.cfpapp.StartApp;
import com.draravan.cfpapp.views.roleSelection.Role;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/** OneSignal tags sent and deleted by the app's tag manager, answered by the stand-in's tags. */
@RunWith(RobolectricTestRunner.class)
public class CFPOneSignalTagManagerTest {
    /**
     * No-op callback for sends and deletes; results are checked only by reading the tags back.
     */
    private static final OneSignal.ChangeTagsUpdateHandler DONE = new OneSignal.ChangeTagsUpdateHandler() {
        @Override public void onSuccess(JSONObject tags) { }
        @Override public void onFailure(OneSignal.SendTagsError error) { }
    };
    private final CFPOneSignalTagManager mTagManager = CFPOneSignalTagManager.getInstance();

    @Before
    public void setUp() throws Exception {
        SampleData.holdTasks();
        // Deletes exactly the keys present at this moment, as read by tagKeys.
        OneSignal.deleteTags(tagKeys(), DONE);
    }

    @Test
    public void studentStartSendsTheFairTagAndDeletesTheRecruiterAndOldTags() throws Exception {
        // Seeds a recruiter tag and an older mobile-app tag, and the student start must leave only
        // the current fair's tag.
        OneSignal.sendTags(new JSONObject().put("RECRUITER", "TRUE").put("MOBILE_APP_7", "TRUE"), DONE);
        SampleData.selectFair(Role.STUDENT, SampleData.CURRENT_FAIR);

        StartApp.launch();

        awaitTags("FAIR_101");
    }

    @Test
    public void tagsOverTheCapEvictOtherFairFiltersThenCurrentFairFiltersThenLowestFairs() throws Exception {
        SampleData.selectFair(Role.RECRUITER, SampleData.CURRENT_FAIR);
        JSONObject tags = new JSONObject().put("RECRUITER", "TRUE").put("FILTER_major|Art", "102").put("FILTER_major|Law", "101");
        // Seven fair tags, two filters and the recruiter tag make ten keys. The set stays at ten
        // after each of the three sends below, so each new fair tag pushes one other tag out.
        for (int fair : new int[]{7, 12, 20, 30, 40, 50, 60}) {
            tags.put("FAIR_" + fair, "TRUE");
        }
        OneSignal.sendTags(tags, DONE);
        awaitTags("FAIR_12", "FAIR_20", "FAIR_30", "FAIR_40", "FAIR_50", "FAIR_60", "FAIR_7", "FILTER_major|Art", "FILTER_major|Law", "RECRUITER");

        // First eviction: FAIR_101 arrives and FILTER_major|Art leaves, the filter whose value 102
        // is not the selected fair 101.
        mTagManager.sendFairTag(101);
        awaitTags("FAIR_101", "FAIR_12", "FAIR_20", "FAIR_30", "FAIR_40", "FAIR_50", "FAIR_60", "FAIR_7", "FILTER_major|Law", "RECRUITER");
        // With no other fair's filter left, FILTER_major|Law, the filter for fair 101, leaves to
        // make room for FAIR_102.
        mTagManager.sendFairTag(102);
        awaitTags("FAIR_101", "FAIR_102", "FAIR_12", "FAIR_20", "FAIR_30", "FAIR_40", "FAIR_50", "FAIR_60", "FAIR_7", "RECRUITER");
        // With no filters left, the lowest fair number goes: FAIR_7, which is below 12 as a number
        // though it sorts last as a string.
        mTagManager.sendFairTag(103);
        awaitTags("FAIR_101", "FAIR_102", "FAIR_103", "FAIR_12", "FAIR_20", "FAIR_30", "FAIR_40", "FAIR_50", "FAIR_60", "RECRUITER");
        // no room is made for a filter among recruiter and fair tags; the delete queued after it shows it was handled
        mTagManager.sendFilterTag("major", "Art", "101");
        mTagManager.deleteRecruiterTag();
        awaitTags("FAIR_101", "FAIR_102", "FAIR_103", "FAIR_12", "FAIR_20", "FAIR_30", "FAIR_40", "FAIR_50", "FAIR_60");
    }

    /** Waits (up to 5 s) until the stand-in holds exactly these tag keys. */
    private static void awaitTags(String... expected) throws Exception {
        // Starts as null so that the first check fails and at least one read happens.
        TreeSet<String> keys = null;
        // The expected set is rebuilt for each check, and comparing TreeSets ignores the order in
        // which the keys came back.
        for (int i = 0; i < 50 && !new TreeSet<>(Arrays.asList(expected)).equals(keys); i++) {
            Thread.sleep(100);
            keys = tagKeys();
        }
        // On a timeout this reports the last set that was read, so a failure shows which tags were
        // left.
        assertEquals(new TreeSet<>(Arrays.asList(expected)), keys);
    }

    private static TreeSet<String> tagKeys() throws Exception {
        CompletableFuture<JSONObject> tags = new CompletableFuture<>();
        // getTags answers through a callback, which the future turns into a value the test can
        // wait on; get throws if no answer comes within 5 s.
        OneSignal.getTags(tags::complete);
        TreeSet<String> keys = new TreeSet<>();
        tags.get(5, TimeUnit.SECONDS).keys().forEachRemaining(keys::add);
        return keys;
    }
}
