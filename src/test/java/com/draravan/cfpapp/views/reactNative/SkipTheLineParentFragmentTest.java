/*
 * Starts the app as a student on the current sample fair and selects the tab whose title comes
 * from TitleOverrides. The tests check the React root that tab hosts, the JS event sent when the
 * tab is chosen again, the back press, and native modules called by name through the React
 * context. setUp keeps the React context from the app's React instance manager, so tests can read
 * its last JS call and invoke native methods on it. The tab is found by comparing that title with
 * each tab's text, so if no tab's text matches, none is selected.
 */
package com.draravan.cfpapp.views.reactNative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draravan.cfpapp.DraraVan;
import com.draravan.cfpapp.R;
import com.draravan.cfpapp.SampleData;
import com.draravan.cfpapp.StartApp;
import com.draravan.cfpapp.provider.TitleOverrides;
import com.draravan.cfpapp.views.MainNavigationActivity;
import com.draravan.cfpapp.views.roleSelection.Role;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;

/** Skip the line: the interactions tab and the ReactNative screen host the React root; JS calls the app's modules. */
@RunWith(RobolectricTestRunner.class)
public class SkipTheLineParentFragmentTest {
    /**
     * Looked up once in setUp, so the return to the tab matches the same text.
     */
    private String mTabName;
    private MainNavigationActivity mActivity;
    private ReactContext mReactContext;

    @Before
    public void setUp() throws Exception {
        SampleData.holdTasks();
        SampleData.selectFair(Role.STUDENT, SampleData.CURRENT_FAIR);
        mActivity = (MainNavigationActivity) StartApp.launch();
        mReactContext = ((ReactApplication) mActivity.getApplication()).getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        mTabName = TitleOverrides.getInstance().getTitle(R.string.dashboard_skip_the_line_button_text);
        selectTab(mTabName);
    }

    @Test
    public void interactionsTabShowsTheReactRootWithItsInitialProps() throws Exception {
        // The React root is the first child of the tab's container; its app properties carry the
        // screen, fair and role the React side starts with.
        ReactRootView root = (ReactRootView) ((ViewGroup) mActivity.findViewById(R.id.skipTheLineFragmentContainer)).getChildAt(0);

        assertTrue(root.isShown());
        assertEquals("DraraVan", ((TextView) root.getChildAt(0)).getText().toString());
        Bundle props = root.getAppProperties();
        assertEquals("MEETINGS_TAB", props.getString("screenID"));
        assertEquals(101, props.getInt("fairAppID"));
        assertEquals("true", props.getString("fairSupportsMeetings"));
        assertEquals("STUDENT", props.getString("userRole"));
        // companiesList arrives as a JSON array string and must hold 6 entries for the sample
        // fair.
        assertEquals(6, new JSONArray(props.getString("companiesList")).length());
    }

    @Test
    public void returningToTheTabEmitsOnTabSelected() {
        // The last JS call is kept before the tab is left, so the later check proves that
        // returning made a new call.
        ReactContext.JSCall first = mReactContext.getLastJSCall();
        ((TabLayout) mActivity.findViewById(R.id.navigationBarLayout)).getTabAt(0).select();

        // Selecting tab 0 and then this tab again should emit onTabSelected with null data.
        selectTab(mTabName);

        assertNotSame(first, mReactContext.getLastJSCall());
        assertEquals("RCTDeviceEventEmitter.emit[onTabSelected, null]", mReactContext.getLastJSCall().toString());
    }

    @Test
    public void backWithNoJsToTakeItDoesTheActivitysDefaultBack() {
        // With no JS handler taking the press, back falls through to the activity's default, which
        // finishes it.
        mActivity.onBackPressed();

        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void modulesCalledByNameShowAnAlertAndLogAnalytics() {
        // The arguments are message, button text and title, in the order the assertions below read
        // them.
        mReactContext.callNativeMethod("NativeAlerts", "showAlert", "Your meeting is booked.", "OK", "Meetings");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Meetings", shadowOf(alert).getTitle().toString());
        assertEquals("Your meeting is booked.", shadowOf(alert).getMessage().toString());
        assertEquals("OK", alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        // tagEvent turns spaces in the event name and keys into underscores; numbers come out as
        // strings, 3.0 as "3" and 1.5 as "1.5", and false comes out as "FALSE".
        Map<String, Object> params = new HashMap<>();
        params.put("Company Name", "Acme Robotics");
        params.put("Slot", 3.0);
        params.put("Hours", 1.5);
        params.put("Walk In", false);
        mReactContext.callNativeMethod("RCTAnalytics", "tagEvent", "Meeting Booked", params);
        mReactContext.callNativeMethod("RCTAnalytics", "tagScreen", "My Meetings", new HashMap<>());

        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(DraraVan.getAppContext());
        assertEquals("My Meetings", analytics.getCurrentScreen());
        // The event is looked up by its underscored name; get() fails the test if no such event
        // was logged.
        Bundle event = analytics.getEvents().stream().filter(e -> e.first.equals("Meeting_Booked")).findFirst().get().second;
        assertEquals("Acme Robotics", event.getString("Company_Name"));
        assertEquals("3", event.getString("Slot"));
        assertEquals("1.5", event.getString("Hours"));
        assertEquals("FALSE", event.getString("Walk_In"));
    }

    @Test
    public void loginPromptOpensTheReactNativeScreenAndExitFinishesIt() {
        mReactContext.callNativeMethod("LoginPrompt", "displayLoginPrompt", "LOGIN");

        // The prompt only starts an intent, so the test builds the ReactNative activity from that
        // intent itself.
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        ReactNative screen = Robolectric.buildActivity(ReactNative.class, intent).setup().get();
        ReactRootView root = (ReactRootView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("DraraVan", ((TextView) root.getChildAt(0)).getText().toString());
        // screenID comes from the prompt's argument.
        assertEquals("LOGIN", root.getAppProperties().getString("screenID"));
        assertEquals(101, root.getAppProperties().getInt("fairAppID"));

        // exit must finish the ReactNative screen and leave the main activity running.
        mReactContext.callNativeMethod("ExitReactNative", "exit");

        assertTrue(screen.isFinishing());
        assertFalse(mActivity.isFinishing());
    }

    /**
     * Selects every tab whose text equals name, then runs SampleData.drain so the selection's work
     * is done before the test reads anything.
     */
    private void selectTab(String name) {
        TabLayout tabs = mActivity.findViewById(R.id.navigationBarLayout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (name.contentEquals(tabs.getTabAt(i).getText())) {
                tabs.getTabAt(i).select();
            }
        }
        SampleData.drain();
    }
}
