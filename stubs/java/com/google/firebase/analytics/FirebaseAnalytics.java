// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics): logs what it is given
// and keeps the current screen, the user properties and the latest events in memory.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static final int MAX_EVENTS = 100;
    private static FirebaseAnalytics sInstance;

    private String mCurrentScreen;
    private final Map<String, String> mUserProperties = new HashMap<>();
    private final List<Pair<String, Bundle>> mEvents = new ArrayList<>();

    private FirebaseAnalytics() { }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    public synchronized void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        mCurrentScreen = screenName;
        Log.d(TAG, "Screen " + screenName + " (" + screenClassOverride + ") in " + activity);
    }

    public synchronized void setUserProperty(String name, String value) {
        mUserProperties.put(name, value);
        Log.d(TAG, "User property " + name + "=" + value);
    }

    /**
     * Names and params are kept as given here, whereas Firebase Analytics checks them against its
     * naming and length limits and drops an event that breaks them.
     */
    public synchronized void logEvent(String name, Bundle params) {
        if (mEvents.size() == MAX_EVENTS) {
            mEvents.remove(0);
        }
        mEvents.add(new Pair<>(name, params));
        Log.d(TAG, "Event " + name + " " + params);
    }

    public synchronized String getCurrentScreen() {
        return mCurrentScreen;
    }

    public synchronized Map<String, String> getUserProperties() {
        return new HashMap<>(mUserProperties);
    }

    /** The latest events (at most 100), oldest first, as (name, params). */
    public synchronized List<Pair<String, Bundle>> getEvents() {
        return new ArrayList<>(mEvents);
    }
}
