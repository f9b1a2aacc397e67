/*
 * Relays a JavaScript request for a login prompt to native code: displayLoginPrompt, exposed under
 * the bridge name LoginPrompt, logs the screen ID and posts it wrapped in a
 * ShowLoginPromptNotificationEvent.
 */
package com.draravan.cfpapp.views.reactNative;

import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import org.greenrobot.eventbus.EventBus;

public class LoginPromptModule extends ReactContextBaseJavaModule {
  public LoginPromptModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "LoginPrompt";
  }

  @ReactMethod
  public void displayLoginPrompt(String screenID){
    Log.w("LoginPromptModule", "Android app should show the login prompt for the screen with ID: " + screenID);
    // Posting on the default bus means this module needs no reference to the screen that handles
    // the event; the screen ID is passed through unchecked, including null.
    EventBus.getDefault().post(new ShowLoginPromptNotificationEvent(screenID));
  }

  public class ShowLoginPromptNotificationEvent {
    public String screenID;

    public ShowLoginPromptNotificationEvent(String screenID) {
      this.screenID = screenID;
    }
  }
}
