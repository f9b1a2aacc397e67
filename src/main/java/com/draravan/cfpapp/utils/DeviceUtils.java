/*
 * Static device helpers that hide the soft keyboard, read display metrics through the application
 * context's WindowManager, pick a splash-screen string resource by aspect ratio, and check
 * location providers and airplane mode. To choose a splash screen, getRealDisplayMetrics feeds
 * calculateAspectRatioForDevice, and the ratio is compared against the ASPECT_RATIOS thresholds
 * from largest to smallest.
 */
package com.draravan.cfpapp.utils;

import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.draravan.cfpapp.DraraVan;
import com.draravan.cfpapp.R;

public class DeviceUtils {


    /**
     * Does nothing when the input method service is unavailable. The flag 0 adds no extra
     * conditions to the hide request.
     */
    public static void hideSoftKeyboard(Context context, IBinder windowToken) {

        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm != null) {

            imm.hideSoftInputFromWindow(windowToken, 0);

        }

    }



    /**
     * Uses the application context, so the caller needs no Context. If the WindowManager is null,
     * the metrics come back with zero sizes. getMetrics reports the app's usable area, which can
     * be smaller than the physical screen.
     */
    public static DisplayMetrics getDisplayMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) DraraVan.getAppContext().getSystemService(Context.WINDOW_SERVICE);

        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(metrics);
        }

        return metrics;
    }

    /**
     * getRealMetrics reports the full display size, including system bars. That is why the splash
     * choice uses this method.
     */
    public static DisplayMetrics getRealDisplayMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) DraraVan.getAppContext().getSystemService(Context.WINDOW_SERVICE);

        if (windowManager != null) {
            windowManager.getDefaultDisplay().getRealMetrics(metrics);
        }

        return metrics;
    }

    /**
     * Divides the long side by the short side, so orientation does not matter. For example,
     * 1080x2160 and 2160x1080 both give 2.0, and 1200x1920 gives 1.6. Zero sizes give 0/0, which
     * is NaN in float arithmetic and fails every threshold comparison.
     */
    public static float calculateAspectRatioForDevice(DisplayMetrics metrics) {
        float deviceWidth;
        float deviceHeight;

        if (metrics.widthPixels > metrics.heightPixels) {
            deviceHeight = metrics.widthPixels;
            deviceWidth = metrics.heightPixels;
        } else {
            deviceHeight = metrics.heightPixels;
            deviceWidth = metrics.widthPixels;
        }

        return deviceHeight / deviceWidth;
    }

    /**
     * TAG is only used for the warning log. The first threshold reached wins. A 16:9 screen at
     * 1920/1080 ≈ 1.78 is below 2.0 but at least 1.6, so it gets the 16:10 resource. A 4:3 screen
     * at 1.33 gets the 4:3 resource.
     */
    public static String getSplashScreenFileNameForDevice(final String TAG) {
        String splashScreenFileName;
        DisplayMetrics metrics = DeviceUtils.getRealDisplayMetrics();
        float aspectRatio = calculateAspectRatioForDevice(metrics);

        // Determine the resource file to use based on the aspect ratio of the device being used
        if (aspectRatio >= ASPECT_RATIOS.EIGHTEEN_BY_NINE) {

            splashScreenFileName = DraraVan.getAppContext().getResources().getString(R.string.splash_18_9);

        } else if (aspectRatio >= ASPECT_RATIOS.SIXTEEN_BY_TEN) {

            splashScreenFileName = DraraVan.getAppContext().getResources().getString(R.string.splash_16_10);

        } else if (aspectRatio >= ASPECT_RATIOS.FOUR_BY_THREE) {

            splashScreenFileName = DraraVan.getAppContext().getResources().getString(R.string.splash_4_3);

        } else {

            // Ratios below 1.3, and NaN, reuse the 4:3 image, so the method always returns a
            // resource string.
            splashScreenFileName = DraraVan.getAppContext().getResources().getString(R.string.splash_4_3);

            // Unknown aspect ratio
            Log.w(TAG, "downloadImageFiles: Unsupported aspect ratio: " + aspectRatio);

        }

        return splashScreenFileName;
    }

    /**
     * Returns true if either the GPS or the network provider is on. Each check has its own try, so
     * a failure in one does not hide the other. A null LocationManager makes both calls throw
     * NullPointerException, which is swallowed, and the result is false.
     */
    public static boolean isLocationServiceEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;

        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {}

        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {}

        return (gps_enabled || network_enabled);
    }

    /**
     * A missing setting defaults to 0, which counts as off. Any nonzero value means on.
     */
    public static boolean isAirplaneModeOn(Context context) {

       return Build.VERSION.SDK_INT >= 17

                // If the version is higher than 17, use global settings
               ? Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0

                // Otherwise, use system settings
               : Settings.System.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;


    }

    /**
     * Lower bounds on height/width for each splash image. 1.3 sits just under 4:3 (≈1.333), while
     * 1.6 and 2.0 are exactly 16:10 and 18:9.
     */
    public interface ASPECT_RATIOS {

        public static final float FOUR_BY_THREE = 1.3f;
        public static final float SIXTEEN_BY_TEN = 1.6f;
        public static final float EIGHTEEN_BY_NINE = 2.0f;

    }



}
