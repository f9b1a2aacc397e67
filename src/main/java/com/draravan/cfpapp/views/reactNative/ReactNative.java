package com.draravan.cfpapp.views.reactNative;

import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;

/**
 * Full-screen React Native "Skip the Line" screen started from native code (login prompt, a
 * company's schedule). The intent extras "screenID" and "selectedCompanyAppID" reach JS as initial
 * props through STLInitialProps.
 */
public class ReactNative extends ReactActivity {

  /**
   * The same JS component as the skip-the-line tab (SkipTheLineParentFragment).
   */
  @Override
  protected String getMainComponentName() {
    return "DraraVan";
  }

  @Override
  protected ReactActivityDelegate createReactActivityDelegate() {
    return new ReactActivityDelegate(this, getMainComponentName()) {
      @Override
      protected Bundle getLaunchOptions() {
        return STLInitialProps.get(getIntent());
      }
    };
  }
}
