// Stand-in for Google Play services location (com.google.android.gms:play-services-location):
// the result of a settings check that passed.
package com.google.android.gms.location;

public class LocationSettingsResponse {
    LocationSettingsResponse() { }
}
