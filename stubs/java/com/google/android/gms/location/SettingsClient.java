// Stand-in for Google Play services location (com.google.android.gms:play-services-location):
// the settings check answers from whether LocationManager has a location provider enabled.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SettingsClient {
    private final Context mContext;

    SettingsClient(Context context) {
        mContext = context.getApplicationContext();
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        boolean hasProvider = false;
        for (String provider : LocationServices.PROVIDERS) {
            if (locationManager.isProviderEnabled(provider)) {
                // Any one enabled provider passes here, whatever the added requests ask for; the
                // Play services check can still fail, for example when a high-accuracy request
                // needs GPS that is off.
                return Tasks.forResult(new LocationSettingsResponse());
            }
            hasProvider |= locationManager.getAllProviders().contains(provider);
        }
        if (!hasProvider) {
            return Tasks.forException(new ApiException(new Status(
                    LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE, "No location provider")));
        }
        // The resolution opens the system's location settings, where the user can turn location on.
        PendingIntent settings = PendingIntent.getActivity(mContext, 0,
                new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
        return Tasks.forException(new ResolvableApiException(new Status(
                LocationSettingsStatusCodes.RESOLUTION_REQUIRED, "Location is off", settings)));
    }
}
