package com.draravan.cfpapp.views.applist;

import androidx.annotation.IntDef;

import com.draravan.cfpapp.provider.DataStoreInterface;

/**
 * Holds the location permission prompt state and writes every change to the data store under
 * LOCATION_STATE_KEY, so the state survives restarts.
 */
public class LocationPermissionStateMachine {
    public static final String LOCATION_STATE_KEY = "LOCATION_STATE_KEY";

    private DataStoreInterface mSpDataStore;

    @IntDef({STATE_INITIAL_REQUEST, STATE_DISMISSED, STATE_DISMISSED_FOREVER, STATE_GRANTED})
    public @interface State {}
    /**
     * State of app before we have ever requested for permission.
     */
    public final static int STATE_INITIAL_REQUEST = 1;

    /**
     * State that occurs when user deny location permission for one time.
     * This is a temporary state of app.
     * (User will still see the view and can re-request for permission.)
     */
    public final static int STATE_DISMISSED = 2;

    /**
     * State that occurs when user deny location permission for all times.
     * (User will never see the view in recommended page.)
     */
    public final static int STATE_DISMISSED_FOREVER = 3;

    /**
     * State that occurs when the app has location permission granted. User will see further recommendations.
     */
    public final static int STATE_GRANTED = 4;

    public interface LocationPermissionStateMachineCallback {
        void onStateChanged();
    }

    private int mCurrentState;
    private LocationPermissionStateMachineCallback mLocationPermissionStateMachineCallback;

    private LocationPermissionStateMachine() {
        // Make the default constructor unavailable
    }


    public LocationPermissionStateMachine(DataStoreInterface spCache) {
        mSpDataStore = spCache;
        // With no saved value the state starts at STATE_INITIAL_REQUEST. The stored int is not
        // checked, so an unknown value reports as "Error" in the analytics metadata.
        mCurrentState = mSpDataStore.getInt(LOCATION_STATE_KEY, STATE_INITIAL_REQUEST);
    }

    public void onDestroy() {
        mLocationPermissionStateMachineCallback = null;
        // No state-changing method may be called after this, because they all write to the store
        // that is cleared here.
        mSpDataStore = null;
    }

    public @State int getCurrentState() {
        return mCurrentState;
    }

    /**
     * Resets the state to STATE_INITIAL_REQUEST if the permission was previously granted.
     * @return Returns current state
     */
    public @State int appDoesNotHavePermission() {
        // Only a granted state is reset, so a revoked permission brings the initial prompt back
        // while dismissals are kept.
        if (mCurrentState == STATE_GRANTED) {
            updateState(STATE_INITIAL_REQUEST);
        }

        return mCurrentState;
    }

    private void updateState(@State int newState) {
        mCurrentState = newState;
        mSpDataStore.putInt(LOCATION_STATE_KEY, mCurrentState);
        // The callback fires only on a real change, because the public transitions skip
        // updateState when the state would not change.
        if (mLocationPermissionStateMachineCallback != null) {
            mLocationPermissionStateMachineCallback.onStateChanged();
        }
    }

    /**
     * @return Returns current state after updating the state to STATE_GRANTED if previous state was not STATE_GRANTED.
     */
    public @State int appHasPermission() {
        if (mCurrentState != STATE_GRANTED) {
            updateState(STATE_GRANTED);
        }
        // If current state is already STATE_GRANTED, we do not need to update it.
        return mCurrentState;
    }

    /**
     * This makes the same transition as appHasPermission.
     */
    public @State int userGrantsPermission() {
        if (mCurrentState != STATE_GRANTED) {
            updateState(STATE_GRANTED);
        }
        // If current state is already STATE_GRANTED, we do not need to update it.
        return mCurrentState;
    }

    /**
     * Updating the state directly instead of calling updateState(),
     * so mLocationPermissionStateMachineCallback.onStateChanged() is not called.
     * @return Returns current state after updating the state to STATE_DISMISSED.
     */
    public @State int userDeniesPermissionTemporarily() {
        // Unlike the other transitions, this has no same-state check, so every call rewrites the
        // store.
        mCurrentState = STATE_DISMISSED;
        mSpDataStore.putInt(LOCATION_STATE_KEY, mCurrentState);
        return mCurrentState;
    }

    public @State int userDeniesPermissionPermanently() {
        if (mCurrentState != STATE_DISMISSED_FOREVER) {
            updateState(STATE_DISMISSED_FOREVER);
        }

        // If current state is already STATE_DISMISSED_FOREVER, we do not need to update it.
        return mCurrentState;
    }

    public void setLocationPermissionStateMachineCallback(LocationPermissionStateMachineCallback callback) {
        mLocationPermissionStateMachineCallback = callback;
    }

    public String getLocationPermissionAnalyticMetadata() {
        @State int locationPermissionState = this.getCurrentState();

        switch (locationPermissionState) {
            // A temporary dismissal reports the same as never having asked.
            case STATE_DISMISSED:
            case STATE_INITIAL_REQUEST:
                return "Not Determined";
            case STATE_DISMISSED_FOREVER:
                return "Denied";
            case STATE_GRANTED:
                return "Granted";
            default:
                return "Error";
        }
    }
}
