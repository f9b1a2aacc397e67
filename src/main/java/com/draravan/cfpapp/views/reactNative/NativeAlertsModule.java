/*
 * Lets JavaScript raise a native alert: showAlert, exposed under the bridge name NativeAlerts,
 * logs the message and posts a ShowRNAlertNotificationEvent holding the message, button title and
 * alert title on the default EventBus for a subscriber to display.
 */
package com.draravan.cfpapp.views.reactNative;

import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import org.greenrobot.eventbus.EventBus;

public class NativeAlertsModule extends ReactContextBaseJavaModule {
  public NativeAlertsModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "NativeAlerts";
  }

  @ReactMethod
  public void showAlert(String message, String buttonTitle, String alertTitle){
    Log.d("NativeAlertsModule", "Showing alert: " + message);

    // The three strings are forwarded as given, with no null or empty checks, so the subscriber
    // receives exactly what JavaScript sent.
    EventBus.getDefault().post(new ShowRNAlertNotificationEvent(message, buttonTitle, alertTitle));
  }

  public class ShowRNAlertNotificationEvent {
    public String message;
    public String buttonTitle;
    public String alertTitle;
    public ShowRNAlertNotificationEvent(String message, String buttonTitle, String alertTitle) {
      this.message = message;
      this.buttonTitle = buttonTitle;
      this.alertTitle = alertTitle;
    }
  }
}
