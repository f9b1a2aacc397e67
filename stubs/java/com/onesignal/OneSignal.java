// Stand-in for OneSignal 4.x (com.onesignal:OneSignal): there is no push server. Tags are kept in
// memory and their callbacks answered on a background thread; receiveNotification and
// openNotification hand a push to the app's handlers as the SDK does when one arrives or is tapped.
package com.onesignal;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import org.json.JSONObject;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class OneSignal {
    private static final String TAG = "OneSignal";
    private static final String EXTENSION_META_DATA = "com.onesignal.NotificationServiceExtension";
    private static final String CHANNEL_ID = "onesignal_default";

    private static final Map<String, String> sTags = new HashMap<>();
    private static final Executor sExecutor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, TAG);
        thread.setDaemon(true);
        return thread;
    });
    private static Application sApplication;
    private static int sStartedActivities;
    private static int sShownNotifications;
    private static OSNotificationOpenedHandler sOpenedHandler;
    private static OSNotificationWillShowInForegroundHandler sForegroundHandler;

    public interface OSRemoteNotificationReceivedHandler {
        void remoteNotificationReceived(Context context, OSNotificationReceivedEvent notificationReceivedEvent);
    }

    public interface OSNotificationWillShowInForegroundHandler {
        void notificationWillShowInForeground(OSNotificationReceivedEvent notificationReceivedEvent);
    }

    public interface OSNotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenedResult result);
    }

    public interface OSGetTagsHandler {
        void tagsAvailable(JSONObject tags);
    }

    public interface ChangeTagsUpdateHandler {
        void onSuccess(JSONObject tags);

        void onFailure(SendTagsError error);
    }

    public static class SendTagsError {
        private final int mCode;
        private final String mMessage;

        SendTagsError(int code, String message) {
            mCode = code;
            mMessage = message;
        }

        public int getCode() {
            return mCode;
        }

        public String getMessage() {
            return mMessage;
        }
    }

    /** Binds to the application and follows its started activities to know when it is in the foreground. */
    public static void initWithContext(Context context) {
        Application application = (Application) context.getApplicationContext();
        if (application == sApplication) {
            return;
        }
        sApplication = application;
        sStartedActivities = 0;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
            @Override public void onActivityStarted(Activity activity) { sStartedActivities++; }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { sStartedActivities--; }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });
    }

    /** There is no server to register with, so the id is only logged. */
    public static void setAppId(String appId) {
        Log.d(TAG, "App id " + appId);
    }

    public static void setNotificationOpenedHandler(OSNotificationOpenedHandler handler) {
        sOpenedHandler = handler;
    }

    public static void setNotificationWillShowInForegroundHandler(OSNotificationWillShowInForegroundHandler handler) {
        sForegroundHandler = handler;
    }

    public static void getTags(final OSGetTagsHandler handler) {
        sExecutor.execute(() -> handler.tagsAvailable(copyTags()));
    }

    /** Sets each tag; an empty value deletes the tag. */
    public static void sendTags(final JSONObject tags, final ChangeTagsUpdateHandler handler) {
        sExecutor.execute(() -> {
            synchronized (sTags) {
                for (Iterator<String> keys = tags.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    String value = tags.optString(key);
                    if (value.isEmpty()) {
                        sTags.remove(key);
                    } else {
                        sTags.put(key, value);
                    }
                }
            }
            Log.d(TAG, "Tags sent " + tags);
            handler.onSuccess(copyTags());
        });
    }

    public static void deleteTags(final Collection<String> keys, final ChangeTagsUpdateHandler handler) {
        sExecutor.execute(() -> {
            synchronized (sTags) {
                sTags.keySet().removeAll(keys);
            }
            Log.d(TAG, "Tags deleted " + keys);
            handler.onSuccess(copyTags());
        });
    }

    private static JSONObject copyTags() {
        synchronized (sTags) {
            return new JSONObject(sTags);
        }
    }

    /**
     * A push arrives (payload: "title", "body", "launchURL", "additionalData", each optional). As the
     * SDK does, the service extension named in the manifest's meta-data runs first; when it completes
     * the notification, the foreground handler gets it if an activity is started, then it is shown.
     * Runs on the calling thread; needs initWithContext first.
     */
    public static void receiveNotification(JSONObject payload) {
        OSNotification notification = new OSNotification(payload);
        try {
            Bundle metaData = sApplication.getPackageManager()
                    .getApplicationInfo(sApplication.getPackageName(), PackageManager.GET_META_DATA).metaData;
            String extension = metaData != null ? metaData.getString(EXTENSION_META_DATA) : null;
            if (extension != null) {
                ((OSRemoteNotificationReceivedHandler) Class.forName(extension).getDeclaredConstructor().newInstance())
                        .remoteNotificationReceived(sApplication, new OSNotificationReceivedEvent(notification, true));
                return;
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Cannot run " + EXTENSION_META_DATA, e);
        }
        notificationCompleted(notification, true);
    }

    /**
     * The user opened a notification (same payload as receiveNotification). Only the opened handler
     * acts: the manifest turns off the SDK's own opening of the launcher and of launch URLs.
     */
    public static void openNotification(JSONObject payload) {
        if (sOpenedHandler != null) {
            sOpenedHandler.notificationOpened(new OSNotificationOpenedResult(new OSNotification(payload)));
        }
    }

    static void notificationCompleted(OSNotification notification, boolean fromExtension) {
        if (notification == null) {
            return;
        }
        if (fromExtension && sForegroundHandler != null && sStartedActivities > 0) {
            sForegroundHandler.notificationWillShowInForeground(new OSNotificationReceivedEvent(notification, false));
            return;
        }
        NotificationManager manager = (NotificationManager) sApplication.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        manager.notify(++sShownNotifications, new NotificationCompat.Builder(sApplication, CHANNEL_ID)
                .setSmallIcon(sApplication.getApplicationInfo().icon)
                .setContentTitle(notification.mTitle)
                .setContentText(notification.mBody)
                .setAutoCancel(true)
                .build());
    }
}
