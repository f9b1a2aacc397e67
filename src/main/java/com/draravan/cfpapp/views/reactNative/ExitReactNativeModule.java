package com.draravan.cfpapp.views.reactNative;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * This module is exposed to the JS context.
 * React Native calls this module to finish the current activity.
 */
public class ExitReactNativeModule extends ReactContextBaseJavaModule {
  public ExitReactNativeModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    // JS looks this module up by this name, so renaming it breaks every JS call to exit().
    return "ExitReactNative";
  }

  @ReactMethod
  public void exit() {
    getCurrentActivity().finish();
  }
}
