/*
 * Bridges analytics calls from JavaScript, under the name RCTAnalytics, to the shared CFPAnalytics
 * instance. tagScreen records a screen view against the current activity and then logs a "Screen
 * Viewed" event, while tagEvent logs an arbitrary event ID; both first flatten the JavaScript
 * parameter map into a Java map of strings through convertReadableMapToHashMap.
 */
package com.draravan.cfpapp.views.reactNative;

import com.draravan.cfpapp.analytics.core.CFPAnalytics;
import com.draravan.cfpapp.analytics.core.CFPAnalyticsAccessor;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;

import java.util.HashMap;
import java.util.Map;

/**
 * This module is exposed to the JS context.
 */
public class RCTAnalyticsModule extends ReactContextBaseJavaModule {
  public RCTAnalyticsModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "RCTAnalytics";
  }

  @ReactMethod
  public void tagScreen(String screenName, ReadableMap params) {
    CFPAnalytics cfpAnalytics = CFPAnalyticsAccessor.getInstance();
    cfpAnalytics.tagScreen(getCurrentActivity(), screenName);
    // The parameters are converted only after the screen is tagged, so a map with an array or
    // nested map value still tags the screen but throws before the event is logged.
    cfpAnalytics.logEvent("Screen Viewed", convertReadableMapToHashMap(params));
  }

  @ReactMethod
  public void tagEvent(String eventID, ReadableMap params) {
    CFPAnalyticsAccessor.getInstance().logEvent(eventID, convertReadableMapToHashMap(params));
  }

  // Convert ReadableMap to HashMap.
  private Map<String, Object> convertReadableMapToHashMap(ReadableMap readableMap) {
    ReadableMapKeySetIterator iterator = readableMap.keySetIterator();
    Map<String, Object> hashMap = new HashMap<>();

    while (iterator.hasNextKey()) {
      String key = iterator.nextKey();
      String value;

      ReadableType type = readableMap.getType(key);
      switch (type) {
        case Array:
          // We do not support HashMaps with Array values.
          throw new IllegalArgumentException("Could not convert object with key: " + key + ".");
        case Null:
          value = null;
          break;
        case Boolean:
          // Booleans become the uppercase strings TRUE and FALSE rather than Boolean objects, so
          // every non-null value in the result is a String.
          value = readableMap.getBoolean(key) ? "TRUE" : "FALSE";
          break;
        case Number:
          Double number = readableMap.getDouble(key);
          // JavaScript numbers arrive as doubles; whole values are printed without a fraction, so
          // 3.0 becomes "3" while 2.5 stays "2.5". Infinity fails the test and NaN never equals
          // its floor, so both take the Double.toString branch.
          if (number == Math.floor(number) && !Double.isInfinite(number)) {
            value = Long.toString(number.longValue());
          } else {
            value = Double.toString(number);
          }
          break;
        case String:
          value = readableMap.getString(key);
          break;
        case Map:
          // We do not support HashMaps with Map values.
          throw new IllegalArgumentException("Could not convert object with key: " + key + ".");
        default:
          throw new IllegalArgumentException("Could not convert object with key: " + key + ".");
      }

      hashMap.put(key, value);
    }
    return hashMap;
  }
}
