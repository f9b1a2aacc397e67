// Stand-in for Google Play services location (com.google.android.gms:play-services-location):
// receives the locations that FusedLocationProviderClient gets from LocationManager.
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult locationResult) { }
}
