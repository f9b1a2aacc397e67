package com.draravan.cfpapp;

import android.app.Application;
import android.content.Context;

import com.draravan.cfpapp.analytics.core.CFPAnalyticsAccessor;
import com.draravan.cfpapp.custom.OneSignalNotificationOpenedHandler;
import com.draravan.cfpapp.custom.OneSignalNotificationWillShowInForegroundHandler;
import com.draravan.cfpapp.views.reactNative.CFPReactPackage;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.onesignal.OneSignal;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The application: holds the app context for code outside activities, the name of the one
 * SharedPreferences file, and per-process flags for dialogs already shown in this run. It starts
 * Fresco, analytics, OneSignal and the React Native host that the rest of the app relies on.
 */
public class DraraVan extends Application implements ReactApplication {

    private static final String SHARED_PREFERENCES_NAME = "DraraVanPrefs";

    private static Context sAppContext;
    private static boolean sAppNeedsUpdateDisplayed = false;
    private static boolean sFairIsStaleDisplayed = false;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Set here, not in onCreate: Android creates the content provider (which reads the
        // context and preferences) between attachBaseContext and onCreate.
        sAppContext = this;
    }

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            return Collections.<ReactPackage>singletonList(new CFPReactPackage());
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        // Images load without Fresco's native code, which the JVM host running the app lacks.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .experiment().setNativeCodeDisabled(true)
                .build());

        CFPAnalyticsAccessor.getInstance().initializeAnalytics(this, new HashMap<String, String>());
        CFPAnalyticsAccessor.getInstance().logAppInitialization(BuildConfig.CONTAINER_APP, getString(R.string.school_app_string));

        OneSignal.initWithContext(this);
        OneSignal.setAppId(getString(R.string.onesignal_app_id));
        OneSignal.setNotificationOpenedHandler(new OneSignalNotificationOpenedHandler());
        OneSignal.setNotificationWillShowInForegroundHandler(new OneSignalNotificationWillShowInForegroundHandler());
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    /**
     * Name of the SharedPreferences file that holds every preference key of the app.
     */
    public static String getSP() {
        return SHARED_PREFERENCES_NAME;
    }

    public static boolean getAppNeedsUpdateDisplayed() {
        return sAppNeedsUpdateDisplayed;
    }

    public static void setAppNeedsUpdateDisplayed(boolean displayed) {
        sAppNeedsUpdateDisplayed = displayed;
    }

    public static boolean getFairIsStaleDisplayed() {
        return sFairIsStaleDisplayed;
    }

    public static void setFairIsStaleDisplayed(boolean displayed) {
        sFairIsStaleDisplayed = displayed;
    }
}
