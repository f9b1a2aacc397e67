/*
 * Finds splash screen background images for the active fair and the selected mobile app through
 * the content provider, and reads splash animation timings from integer resources. Both lookups
 * take the selected app id from shared preferences, query for a row with a stored local path, and
 * return that path only when the row's flag is on and the image already sits in Fresco's small
 * image file cache. Otherwise they may start a download through FetchAndDownloadImages and return
 * null for this call. The context is held weakly, so the lookups return null and the timing
 * getters return 0 once it is gone.
 */
package com.draravan.cfpapp.models.splash;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import com.draravan.cfpapp.DraraVan;
import com.draravan.cfpapp.R;
import com.draravan.cfpapp.provider.ActiveFairAccessor;
import com.draravan.cfpapp.provider.Server;
import com.draravan.cfpapp.utils.FetchAndDownloadImages;
import com.draravan.cfpapp.utils.Utils;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.lang.ref.WeakReference;

public class SplashScreenInteractorImpl implements SplashScreenInteractor {
    private static final String TAG = "SplashScreenInteractorImpl-";
    /**
     * Weak so this object does not keep the context alive; each method re-reads it and bails out
     * if it has been collected.
     */
    private WeakReference<Context> mContextWeakReference;

    public SplashScreenInteractorImpl(Context context) {
        mContextWeakReference = new WeakReference<>(context);
    }

    @Override
    public String getFairSplashScreenOverride() {
        Context context = mContextWeakReference.get();
        if(context == null) {
            return null;
        }

        String selection = null;
        String[] projection = new String[] {
                "splash_screen_override",
                "local_splash_screen_background_path"
        };
        SharedPreferences prefs = context.getSharedPreferences(
                DraraVan.getSP(), Context.MODE_PRIVATE);

        Integer activeFairID;
        // If the active fair's app id cannot be read or parsed, the failure goes to Crashlytics
        // and 0 is used as the fair id in the query.
        try {
            activeFairID = Integer.valueOf(ActiveFairAccessor.getInstance().getAppId());
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(new Exception("Failed attempt to get app id from a non-existent active fair.", e.getCause()));
            activeFairID = 0;
        }
        // Falls back to 0 when no app has been selected.
        Integer teamBranchAppID = prefs.getInt("selectedAppID", 0);
        // Ids are joined straight into the clause; for fair 12 and app 5 it reads app_id = 12 AND
        // mobile_app_id = 5 AND local_splash_screen_background_path IS NOT NULL.
        selection = "app_id = " + activeFairID +
                " AND mobile_app_id = " + String.valueOf(teamBranchAppID) +
                " AND local_splash_screen_background_path IS NOT NULL";
        Cursor cursor = context.getContentResolver().query(Server.Fairs.CONTENT_URI, projection, selection, null, null);
        String fairSplashScreenBackgroundPath = null;
        if(cursor != null) {
            if(cursor.moveToFirst()) {
                if(cursor.getCount() > 0) {
                    // The flag is stored as text, so only a case-insensitive "true" turns it on;
                    // null or any other text leaves it off.
                    boolean splash_screen_override = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("splash_screen_override")));
                    String localSplashScreenBackgroundPath = cursor.getString(cursor.getColumnIndex("local_splash_screen_background_path"));
                    // The path is returned only if the image is already in Fresco's small image
                    // file cache. Otherwise, when the override is on, it is passed to
                    // FetchAndDownloadImages and null is returned this time.
                    if (splash_screen_override && Utils.isUriInFrescoCache(Uri.parse(localSplashScreenBackgroundPath),
                            ImagePipelineFactory.getInstance().getSmallImageFileCache())) {
                        fairSplashScreenBackgroundPath = localSplashScreenBackgroundPath;
                    } else if (splash_screen_override) {
                        FetchAndDownloadImages.queryAndDownloadImagePaths(this,
                                "SPLASH_SCREEN",
                                localSplashScreenBackgroundPath,
                                ImageRequest.CacheChoice.SMALL);
                    }
                }
            }
            // Closed whether or not a row matched, since the cursor is only read inside the checks
            // above.
            cursor.close();
        }

        return fairSplashScreenBackgroundPath;
    }

    @Override
    public String getMobileAppSplashScreenOverride() {
        Context context = mContextWeakReference.get();
        if(context == null) {
            return null;
        }

        String selection = null;
        String[] projection = new String[] {
                "local_splash_screen_background_path",
                "use_branded_splash_screen"
        };

        SharedPreferences prefs = context.getSharedPreferences(
                DraraVan.getSP(), Context.MODE_PRIVATE);

        Integer teamBranchAppID = prefs.getInt("selectedAppID", 0);
        // Only the mobile app id filters here; for app 5 the clause is app_id = 5 AND
        // local_splash_screen_background_path IS NOT NULL.
        selection = "app_id = " + String.valueOf(teamBranchAppID) +
                " AND local_splash_screen_background_path IS NOT NULL";
        Cursor cursor = context.getContentResolver().query(Server.Mobile_Apps.CONTENT_URI, projection, selection, null, null);
        String splashScreenBackgroundPath = null;
        if(cursor != null) {
            if(cursor.moveToFirst()) {
                if(cursor.getCount() > 0) {
                    // Parsed like the fair flag: anything but "true" in any case counts as off.
                    boolean useBrandedSplashScreen = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("use_branded_splash_screen")));
                    String localSplashScreenBackgroundPath = cursor.getString(cursor.getColumnIndex("local_splash_screen_background_path"));
                    if (useBrandedSplashScreen && Utils.isUriInFrescoCache(Uri.parse(localSplashScreenBackgroundPath),
                            ImagePipelineFactory.getInstance().getSmallImageFileCache())) {
                        splashScreenBackgroundPath = localSplashScreenBackgroundPath;
                    } else {
                        // Unlike the fair lookup, the download starts whenever the path is not
                        // returned, including when use_branded_splash_screen is off.
                        FetchAndDownloadImages.queryAndDownloadImagePaths(this,
                                "SPLASH_SCREEN",
                                localSplashScreenBackgroundPath,
                                ImageRequest.CacheChoice.SMALL);
                    }
                }
            }
            cursor.close();
        }

        return splashScreenBackgroundPath;
    }


    @Override
    public long getSponsorCompanyAnimationDuration() {
        Context context = mContextWeakReference.get();
        // The int resource is widened to long; 0 comes back once the context is gone, and the two
        // getters below work the same way.
        return context != null ? context.getResources().getInteger(R.integer.splash_sponsor_company_animation_duration) : 0;
    }

    @Override
    public long getSponsorCompanyAnimationDelay() {
        Context context = mContextWeakReference.get();
        return context != null ? context.getResources().getInteger(R.integer.splash_sponsor_company_animation_delay) : 0;
    }

    @Override
    public long getSplashAnimationDuration() {
        Context context = mContextWeakReference.get();
        return context != null ? context.getResources().getInteger(R.integer.splash_screen_animation_duration) : 0;
    }
}
