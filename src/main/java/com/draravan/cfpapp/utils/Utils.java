/*
 * Static helpers for Android screens: network state, dp-to-pixel conversion, intent reset, colour
 * darkening, Fresco disk-cache lookup, URL prefixing and guarded fragment commits. None of them
 * keeps state between calls.
 */
package com.draravan.cfpapp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.draravan.cfpapp.DraraVan;
import com.facebook.cache.common.CacheKey;
import com.facebook.cache.disk.FileCache;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class Utils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    // Converts the given dp value based on the device dpi
    // This ensures that the dimens in dp values are displayed with the equivalent physical dimensions on the device
    public static int dpToPx(Context context, int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Scales by the screen's physical horizontal dpi over the 160 dpi baseline, so 16 dp at
        // 320 xdpi becomes 32 px.
        int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

    public static void clearIntent(Intent intent) {
        // Resets each part so later reads of this same intent see no extras, an empty action, no
        // data and no flags.
        intent.replaceExtras(new Bundle());
        intent.setAction("");
        intent.setData(null);
        intent.setFlags(0);
    }

    // Adjusts the value of the color's brightness by the given percentage
    public static int getAlphaOfColor(int color, float percentage) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Multiplies the HSV value channel, so 0.5 on a value of 0.8 gives 0.4; HSVToColor returns
        // an opaque colour, dropping any input alpha.
        hsv[2] *= percentage;
        color = Color.HSVToColor(hsv);

        return color;
    }

    public static boolean isUriInFrescoCache(Uri uri, FileCache cache) {
        if (uri == null) return false;

        ImageRequest imageRequest = ImageRequest.fromUri(uri);
        // Builds the encoded key the way Fresco's default factory does, with the app context as
        // caller context, and checks only the given disk cache.
        CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imageRequest, DraraVan.getAppContext());
        return cache.hasKey(cacheKey);
    }

    // Gets fixed WWW url, e.g. http://www.cnn.com
    public static String fixWWWUrlString(String string) {
        if (string.startsWith("www.")) string = "http://" + string;
        return string;
    }

    public static void commitChangesToFragmentManager(Activity activity, FragmentManager fragmentManager, FragmentTransaction fragmentTransaction) {
        try {
            // Skips the commit once the activity is finishing or, on API 17 and up, destroyed;
            // commitAllowingStateLoss permits committing after state is saved, and
            // executePendingTransactions applies it at once.
            if (!activity.isFinishing()) {
                // isDestroyed() is only available from API 17
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && !activity.isDestroyed())) {
                    fragmentTransaction.commitAllowingStateLoss();
                    fragmentManager.executePendingTransactions();
                }
            }
        } catch (IllegalStateException e) {
            // An IllegalStateException is reported to Crashlytics instead of propagating.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
