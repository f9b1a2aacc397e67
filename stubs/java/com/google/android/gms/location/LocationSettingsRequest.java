// Stand-in for Google Play services location (com.google.android.gms:play-services-location):
// the settings to check. SettingsClient checks that location is on as a whole, which every request needs.
package com.google.android.gms.location;

public final class LocationSettingsRequest {

    private LocationSettingsRequest() { }

    public static final class Builder {
        public Builder() { }

        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
