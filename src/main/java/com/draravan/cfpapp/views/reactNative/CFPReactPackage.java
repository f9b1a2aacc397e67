package com.draravan.cfpapp.views.reactNative;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Arrays;
import java.util.List;

/**
 * Registers the app's native modules with React Native, so JS can call them by name.
 */
public class CFPReactPackage implements ReactPackage {

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    return Arrays.<NativeModule>asList(
        new ExitReactNativeModule(reactContext),
        new LoginPromptModule(reactContext),
        new NativeAlertsModule(reactContext),
        new RCTAnalyticsModule(reactContext));
  }
}
