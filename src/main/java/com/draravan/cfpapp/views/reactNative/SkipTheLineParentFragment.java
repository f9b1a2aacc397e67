/*
 * Hosts the Skip the Line React Native UI as a navigation tab. onViewCreated restores or builds
 * the launch props, then either adopts a ReactFragment already in the child container or adds a
 * new one built with those props; onSaveInstanceState stores the props so a recreated tab starts
 * the same way. Tab selection, back presses and key-up events are forwarded to that ReactFragment
 * through mReactFragment, which stays null until onViewCreated runs.
 */
package com.draravan.cfpapp.views.reactNative;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.draravan.cfpapp.R;
import com.draravan.cfpapp.analytics.core.CFPAnalytics;
import com.draravan.cfpapp.analytics.core.CFPAnalyticsAccessor;
import com.draravan.cfpapp.provider.RoleAccessor;
import com.draravan.cfpapp.provider.TitleOverrides;
import com.draravan.cfpapp.views.BackPressedInterface;
import com.draravan.cfpapp.views.KeyUpInterface;
import com.draravan.cfpapp.views.NavTabFragment;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class SkipTheLineParentFragment extends NavTabFragment implements BackPressedInterface, KeyUpInterface {
  // Publicly accessible constants
  public static final String BACKSTACK_NAME = SkipTheLineParentFragment.class.getName();

  // Constants / Locals.
  private static final String TAG = "SkipTheLineParentFragment";
  private static final String STL_LAUNCH_OPTIONS = "STL_LAUNCH_OPTIONS";

  /**
   * Set only in onViewCreated; the handlers below check for null so they still return a result if
   * called before the view exists.
   */
  private ReactFragment mReactFragment;
  /**
   * Launch props given to the ReactFragment; kept across recreation under the STL_LAUNCH_OPTIONS
   * key in the saved state.
   */
  private Bundle stlLaunchOptions;

  private CFPAnalytics cfpAnalytics;

  public SkipTheLineParentFragment() {
    cfpAnalytics = CFPAnalyticsAccessor.getInstance();
  }


  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    if (getIsInMoreSection())
      this.logAnalyticEvents();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_main_skip_the_line, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    FragmentManager fragmentManager = getChildFragmentManager();
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    if (savedInstanceState != null) {
      stlLaunchOptions = savedInstanceState.getBundle(STL_LAUNCH_OPTIONS);
    }
    // Defaults open the meetings tab: a blank intent carrying only the MEETINGS_TAB screen ID goes
    // through STLInitialProps.get, which still reads the active fair and app settings as for any
    // other launch.
    if (stlLaunchOptions == null) {
      // If no launch options are set, use defaults.
      Intent blankIntent = new Intent();
      blankIntent.putExtra("screenID", STLInitialProps.CFPReactNativeScreenIDs.MEETINGS_TAB.toString());
      stlLaunchOptions = STLInitialProps.get(blankIntent);
    }
    Fragment existingFragment = fragmentManager.findFragmentById(R.id.skipTheLineFragmentContainer);
    // After recreation the child FragmentManager restores the ReactFragment itself, so it is
    // reused instead of a second one being added on top; the launch options then only matter for a
    // newly built fragment.
    if (existingFragment instanceof ReactFragment) {
      mReactFragment = (ReactFragment) existingFragment;
      return;
    }
    mReactFragment = new ReactFragment.Builder("DraraVan")
        .setLaunchOptions(stlLaunchOptions)
        .build();
    String reactFragmentMainComponentName = mReactFragment.getClass().getName();

    transaction.add(R.id.skipTheLineFragmentContainer, mReactFragment, reactFragmentMainComponentName);
    // Tag and back-stack entry both use the ReactFragment class name; executing pending
    // transactions right away leaves the fragment added before onViewCreated returns.
    transaction.addToBackStack(reactFragmentMainComponentName);
    transaction.commit();
    // run all fragment operations so they are finished immediately
    fragmentManager.executePendingTransactions();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    outState.putBundle(STL_LAUNCH_OPTIONS, stlLaunchOptions);
    super.onSaveInstanceState(outState);
  }

  /** Tells CFPReactNative when this tab gains focus.  */
  @Override
  public void handleSelection() {
    RoleAccessor roleAccessor = RoleAccessor.getInstance();
    cfpAnalytics.logStlTabTappedEvent(roleAccessor.getCurrentRole());

    // Relay screen selection to CFPReactNative.
    ReactFragment reactFragment = mReactFragment;
    if (reactFragment != null) {
      ReactContext reactContext = reactFragment.getReactContext();
      // When no React context exists yet, the selection is only logged to analytics and no event
      // reaches JavaScript.
      if (reactContext != null) {
        // When this tab is handled by CFPReactNative, make sure that it can also handle when it's re-selected.
        reactContext
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
            .emit("onTabSelected", null);
      }
    }
  }

  @Override
  public void updateTitleTextViews() {
    // Do nothing.
  }

  @Override
  public void updateDrawablesColors() {
  }

  @Override
  public Drawable getIcon() {
    return ContextCompat.getDrawable(getContext(), R.drawable.ic_connect_without_contact_fill0);
  }

  @Override
  public String getTabName() {
    TitleOverrides titleOverrides = TitleOverrides.getInstance();
    return titleOverrides.getTitle(R.string.dashboard_skip_the_line_button_text);
  }

  @Override
  public String getBackstackName() {
    return BACKSTACK_NAME;
  }

  @Override
  public void logAnalyticEvents() {
  }

  @Override
  public boolean handleOnBackPressed() {
    if (mReactFragment != null) {
      mReactFragment.onBackPressed();
      // Returns false once the back press is handed to the React fragment and true when there is
      // no fragment to take it; callers read the result through BackPressedInterface.
      return false;
    } else {
      return true;
    }
  }

  @Override
  public boolean handleOnKeyUp(int keyCode, KeyEvent event) {
    if (mReactFragment != null) {
      // The key-up result is the React fragment's own, and false when no fragment exists.
      return mReactFragment.onKeyUp(keyCode, event);
    } else {
      return false;
    }
  }
}
