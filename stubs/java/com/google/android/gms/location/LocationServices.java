// Stand-in for Google Play services location (com.google.android.gms:play-services-location):
// hands out clients that do their work through Android's own LocationManager.
package com.google.android.gms.location;

import android.app.Activity;
import android.location.LocationManager;

public final class LocationServices {
    /** Providers asked, best first. */
    static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private LocationServices() { }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }

    public static SettingsClient getSettingsClient(Activity activity) {
        return new SettingsClient(activity);
    }
}
