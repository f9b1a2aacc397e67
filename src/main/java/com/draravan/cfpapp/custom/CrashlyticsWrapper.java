/*
 * Passes any Throwable to the shared Firebase Crashlytics instance, which records it as a
 * non-fatal exception.
 */
package com.draravan.cfpapp.custom;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CrashlyticsWrapper {

    public CrashlyticsWrapper() { }

    public void logException(Throwable throwable) {
        FirebaseCrashlytics.getInstance().recordException(throwable);
    }

}
