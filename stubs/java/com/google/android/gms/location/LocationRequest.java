// Stand-in for Google Play services location (com.google.android.gms:play-services-location):
// the parameters of a location request, read by FusedLocationProviderClient.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long mInterval = 60000;

    public LocationRequest() { }

    /** The client asks GPS first and falls back to the network provider, so every priority is served the same. */
    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setInterval(long millis) {
        mInterval = millis;
        return this;
    }

    /** LocationManager takes one minimum interval (setInterval), so the fastest bound adds nothing. */
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }
}
