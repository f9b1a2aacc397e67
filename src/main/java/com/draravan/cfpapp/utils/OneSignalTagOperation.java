/*
 * A single queued tag change made of an operation type and a JSON object of tag keys and values.
 * It is filled through addTag and read by the processor, which treats DELETE_RECRUITER as a
 * deletion and every other type as an addition.
 */
package com.draravan.cfpapp.utils;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.json.JSONObject;

public class OneSignalTagOperation {

    private static final String TAG = "OS_TAG_OPP";

    private OperationType operationType;
    private JSONObject tags;

    public OneSignalTagOperation(OperationType operationType) {

        this.operationType = operationType;
        tags = new JSONObject();

    }

    public OperationType getOperationType() {
        return operationType;
    }

    public boolean isRemovalOperation() {
        return operationType == OneSignalTagOperation.OperationType.DELETE_RECRUITER;
    }

    /**
     * A null key is logged and dropped. Reusing a key overwrites its value, and org.json treats a
     * null value as removing the key. JSON errors are logged and sent to Crashlytics instead of
     * being thrown.
     */
    public void addTag(String key, String value) {

        try {

            if (key != null) {

                tags.put(key, value);

            } else {

                Log.e(TAG, "ERROR: Attempt to add a tag with a null key.");

            }

        } catch (Exception exception) {

            Log.e(TAG, "Exception when adding a tag: " + exception.getLocalizedMessage());

            FirebaseCrashlytics.getInstance().recordException(exception);

        }

    }

    /**
     * Returns the live object, not a copy, so callers that edit it change this operation.
     */
    public JSONObject getTags() {
        return tags;
    }

    public enum OperationType {
        ADD_RECRUITER,
        ADD_FAIR,
        ADD_FILTER,
        DELETE_RECRUITER
    }
}
