// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics): records locally,
// keeping the recorded throwables and custom keys in memory and logging them.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics sInstance = new FirebaseCrashlytics();

    private final List<Throwable> mRecordedExceptions = new ArrayList<>();
    private final Map<String, String> mCustomKeys = new HashMap<>();

    private FirebaseCrashlytics() { }

    public static FirebaseCrashlytics getInstance() {
        return sInstance;
    }

    /** Records a non-fatal report together with the custom keys set so far. */
    public synchronized void recordException(Throwable throwable) {
        mRecordedExceptions.add(throwable);
        Log.w(TAG, "Non-fatal recorded, keys " + mCustomKeys, throwable);
    }

    public synchronized void setCustomKey(String key, String value) {
        mCustomKeys.put(key, value);
    }

    public synchronized List<Throwable> getRecordedExceptions() {
        return new ArrayList<>(mRecordedExceptions);
    }

    public synchronized Map<String, String> getCustomKeys() {
        return new HashMap<>(mCustomKeys);
    }
}
