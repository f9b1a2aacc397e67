/*
 * Converts distances between miles, kilometers and meters, decides from the device locale whether
 * to use miles, and formats a distance in miles as a localized "away" string. getDistanceText
 * checks the locale on every call, then converts to kilometers or keeps miles before rounding up.
 */
package com.draravan.cfpapp.utils;

import android.content.Context;
import android.location.Location;
import android.os.Build;

import com.draravan.cfpapp.R;

import java.util.Locale;

public class LocationUtils {

	private final static double MILES_IN_ONE_KILOMETER = 0.621371;
	private final static double KILOMETERS_IN_ONE_MILE = 1.609344;

    /**
     * On Android N and later, the first locale in the configured list decides. Only the
     * three-letter countries USA and GBR count as imperial; every other country is metric.
     */
    public static boolean usesImperialUnits(Context context) {

        // Assume metric system
        boolean usesImperial = false;
        Locale locale;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                locale= context.getResources().getConfiguration().getLocales().get(0);
            } else{
                //noinspection deprecation
                locale= context.getResources().getConfiguration().locale;
            }

        // Check to see if the user uses imperial units
        if (locale.getISO3Country().equalsIgnoreCase("USA")
                || locale.getISO3Country().equalsIgnoreCase("GBR")) {

            usesImperial = true;

        }

        return usesImperial;

    }

    /**
     * For example, 1609 m × 0.621371 / 1000 ≈ 1.0 mile.
     */
    public static double meterToMile(Double meter) {

        return meter*MILES_IN_ONE_KILOMETER/1000.0f;

    }

    /**
     * For example, 1 mile gives 1.609344 × 1000 = 1609.344 m.
     */
    public static double mileToMeter(Double mile) {

        return mile*KILOMETERS_IN_ONE_MILE*1000.0f;

    }

    public static double mileToKiloMeter(Double mile) {

        return mile*KILOMETERS_IN_ONE_MILE;

    }



    /**
     * distance must be in miles. On the metric path, 0.5 mi becomes ≈0.80 km and gets the "less
     * than one kilometer" text, while 3 mi becomes ≈4.83 km and shows as 5. On the imperial path,
     * 2.2 mi shows as 3.
     */
    public static String getDistanceText(Context context, double distance) {

		String distanceText;

        if (!usesImperialUnits(context)) {

            // Find out how many kilometers that is
            double kilometers = mileToKiloMeter(distance);

            if (kilometers <= 1) {

                // Display "less than one kilometer away"
                distanceText = context.getString(R.string.less_than_one_kilometer_away);

            } else {

                distanceText =
                        String.format(context.getString(R.string.kilometers_away),
                                // Ceil to prevent returning 0km away when the company is technically away
                                (int) Math.ceil(kilometers));

            }

        } else {

            if (distance <= 1) {

                distanceText =  context.getString(R.string.less_than_one_mile_away);

            } else {

                distanceText = String.format(context.getString(R.string.miles_away), (int) Math.ceil(distance) /* Ceil to prevent returning 0mi away when the company is technically away */);

            }

        }

        return distanceText;

    }

    /**
     * Location.distanceBetween writes the distance in meters to results[0]. The other two slots
     * hold bearings, which are ignored here.
     */
    public static double getDistanceBetweenCoordinates(double startLat, double startLng, double endLat, double endLng) {

        float[] results = new float[3];
        Location.distanceBetween(startLat, startLng, endLat, endLng, results);
        return results[0];

    }

}
