package com.draravan.cfpapp.views.reactNative;

import android.os.Bundle;
import android.view.KeyEvent;

import com.facebook.react.bridge.ReactContext;

/**
 * Hosts a React Native component in a fragment, and passes the tab's back presses and key events
 * on to React Native.
 */
public class ReactFragment extends com.facebook.react.ReactFragment {

  /**
   * @return the running React context, or null while this fragment is not attached.
   */
  public ReactContext getReactContext() {
    return isAdded() ? getReactNativeHost().getReactInstanceManager().getCurrentReactContext() : null;
  }

  /**
   * Hands the back press to React Native, which runs the host activity's default back when JS
   * does not take it.
   */
  public boolean onBackPressed() {
    return getReactNativeHost().getReactInstanceManager().onBackPressed();
  }

  /**
   * No developer support runs, so React Native handles no keys here.
   */
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    return false;
  }

  public static class Builder {
    private final String mComponentName;
    private Bundle mLaunchOptions;

    /**
     * @param componentName the component name registered on the JS side.
     */
    public Builder(String componentName) {
      mComponentName = componentName;
    }

    public Builder setLaunchOptions(Bundle launchOptions) {
      mLaunchOptions = launchOptions;
      return this;
    }

    public ReactFragment build() {
      ReactFragment fragment = new ReactFragment();
      fragment.setArguments(arguments(mComponentName, mLaunchOptions));
      return fragment;
    }
  }
}
