/*
 * Decides what to open when the user taps a push notification. A launch URL, or failing that a
 * targetUrl in the notification's extra data, is opened as a VIEW intent. With neither, the app
 * opens the splash screen or the main activity, depending on whether a sticky
 * AppIsInBackgroundEvent exists. It also posts a sticky NavigateToAnnouncementsEvent for the
 * screen that opens.
 */
package com.draravan.cfpapp.custom;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.draravan.cfpapp.DraraVan;
import com.draravan.cfpapp.eventbusevents.AppIsInBackgroundEvent;
import com.draravan.cfpapp.eventbusevents.NavigateToAnnouncementsEvent;
import com.draravan.cfpapp.views.MainNavigationActivity;
import com.draravan.cfpapp.views.splash.SplashScreenActivity;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OneSignal;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class OneSignalNotificationOpenedHandler implements OneSignal.OSNotificationOpenedHandler {
    public static final String TAG = "OneSignalHandler-";
    public static final String TARGET_URL = "targetUrl";

    @Override
    public void notificationOpened(OSNotificationOpenedResult result) {
        Intent intentToLaunch = null;

        OSNotification notification = result.getNotification();
        String launchUrl = null;

        try {
            String phoneLaunchUrl = notification.getLaunchURL();
            JSONObject additionalData = notification.getAdditionalData();

            // The launch URL takes precedence. targetUrl is read only when the launch URL is null
            // or empty, and a key holding JSON null is skipped, which leaves launchUrl null.
            if (!TextUtils.isEmpty(phoneLaunchUrl)) {
                launchUrl = phoneLaunchUrl;

            } else if (additionalData != null && additionalData.has(TARGET_URL) && !additionalData.isNull(TARGET_URL)) {
                launchUrl = additionalData.getString(TARGET_URL);
            }
        } catch (JSONException e) {
            // A parse failure is only logged: launchUrl stays null and the announcements path
            // below runs.
            Log.e(TAG, "Exception parsing incoming notification: " + e.getMessage());
        }

        if (launchUrl == null) {
            AppIsInBackgroundEvent event =
                    EventBus.getDefault().getStickyEvent(AppIsInBackgroundEvent.class);

            if (event == null) {
                // App hasn't been launched yet. Launch a splash activity!
                intentToLaunch = new Intent(DraraVan.getAppContext(), SplashScreenActivity.class);
                // NEW_TASK is required because startActivity is called on the application context
                // rather than on an Activity.
                intentToLaunch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            } else {
                // Otherwise it's in the background/onResume. Navigate to the announcements page
                intentToLaunch = new Intent(DraraVan.getAppContext(), MainNavigationActivity.class);
                intentToLaunch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intentToLaunch.putExtra("update", true);
                // The sticky event is used up here, so a later tap goes to the splash path unless
                // the event is posted again.
                EventBus.getDefault().removeStickyEvent(AppIsInBackgroundEvent.class);
            }

            // Posted as sticky so that subscribers which register later, such as the screen
            // started below, still receive it.
            EventBus.getDefault().postSticky(new NavigateToAnnouncementsEvent());

        } else {
            // We have a target URL...
            intentToLaunch = new Intent(Intent.ACTION_VIEW, Uri.parse(launchUrl));
            intentToLaunch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        if (intentToLaunch != null) {
            //launch
            DraraVan.getAppContext().startActivity(intentToLaunch);
        }
    }

}
