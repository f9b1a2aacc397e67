// Stand-in for Google Play services location (com.google.android.gms:play-services-location):
// hands location work on to Android's LocationManager (GPS provider first, then network).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    /** Process-wide, like the service: a callback can be removed through any client. */
    private static final Map<LocationCallback, LocationListener> sListeners = new HashMap<>();

    private final LocationManager mLocationManager;

    FusedLocationProviderClient(Context context) {
        mLocationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest last known location of the enabled providers, or null when none has one. */
    public Task<Location> getLastLocation() {
        Location best = null;
        for (String provider : LocationServices.PROVIDERS) {
            Location location = mLocationManager.isProviderEnabled(provider)
                    ? mLocationManager.getLastKnownLocation(provider) : null;
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return Tasks.forResult(best);
    }

    /**
     * Delivers each location of the best enabled provider to the callback on the given looper
     * (null: the calling thread's looper). With no provider enabled no update comes.
     */
    public void requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        for (String provider : LocationServices.PROVIDERS) {
            if (mLocationManager.isProviderEnabled(provider)) {
                LocationListener listener = location ->
                        callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
                sListeners.put(callback, listener);
                mLocationManager.requestLocationUpdates(provider, request.mInterval, 0f, listener, looper);
                return;
            }
        }
    }

    public void removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = sListeners.remove(callback);
        if (listener != null) {
            mLocationManager.removeUpdates(listener);
        }
    }
}
