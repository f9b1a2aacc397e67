/*
 * Picks a random active sponsor company of one fair by querying the companies content provider
 * with a random sort order. It returns the chosen row wrapped in a CFPCursorModel, or null. One
 * method walks the shuffled rows until it meets one whose logo is already in Fresco's main disk
 * cache; the other takes the only row of a single-row query. Both return null once the held
 * context has been collected.
 */
package com.draravan.cfpapp.views.companies;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.draravan.cfpapp.provider.CFPCursorModel;
import com.draravan.cfpapp.provider.Server;
import com.draravan.cfpapp.utils.Utils;
import com.facebook.cache.disk.FileCache;
import com.facebook.imagepipeline.core.ImagePipelineFactory;

import java.lang.ref.WeakReference;

public class FeaturedEmployerInteractorImpl implements FeaturedEmployerInteractor {

    private static final String TAG = "FEATURED_EMPLOYER_INTR";
    /**
     * Held weakly so that this object does not keep the context alive.
     */
    private WeakReference<Context> mContextWeakReference;

    public FeaturedEmployerInteractorImpl(Context context){
        mContextWeakReference = new WeakReference<Context>(context);
    }

    @Override
    public CFPCursorModel getRandomFeaturedEmployerWithCachedLogo(int fairID) {
        Context context = mContextWeakReference.get();
        if (context == null){
            return null;
        }

        CFPCursorModel randomFeaturedEmployer = null;

        String[] projection = new String[]{"_id", "name", "logo_path"};
        // The flags are matched as text, so is_active and is_sponsor are compared against the
        // string "true".
        String selection = "fair_id = ? AND is_active = ? AND is_sponsor = ?";
        String[] selectionArgs = new String[] {String.valueOf(fairID), "true", "true"};
        ContentResolver contentResolver = context.getContentResolver();
        Cursor companiesCursor = contentResolver.query(Server.Companies.CONTENT_URI, projection, selection, selectionArgs, "RANDOM()");

        if (companiesCursor != null) {
            if (companiesCursor.moveToFirst()) {
                // Rows arrive in random order, so the first row with a non-null, cached logo path
                // is a random pick among sponsors with cached logos. If no row qualifies, the
                // result stays null, and the cursor is closed whether or not a row matched.
                while (!companiesCursor.isAfterLast()) {
                    FileCache fileCache = ImagePipelineFactory.getInstance().getMainFileCache();
                    String logoPath = companiesCursor.getString(companiesCursor.getColumnIndex("logo_path"));
                    if (logoPath != null && Utils.isUriInFrescoCache(Uri.parse(logoPath), fileCache)) {
                        randomFeaturedEmployer = new CFPCursorModel(companiesCursor);
                        break;
                    }
                    companiesCursor.moveToNext();
                }
            }
            companiesCursor.close();

        }

        return randomFeaturedEmployer;
    }

    @Override
    public CFPCursorModel getRandomFeaturedEmployer(int fairID) {
        Context context = mContextWeakReference.get();
        if (context == null){
            return null;
        }

        CFPCursorModel randomSponsor = null;
        String[] randomSponsorProjection = new String[]{"_id", "name"};
        String randomSponsorSelection = "fair_id = ? AND is_active = ? AND is_sponsor = ?";
        String[] randomSponsorSelectionArgs = new String[] {String.valueOf(fairID), "true", "true"};
        ContentResolver contentResolver = context.getContentResolver();
        // LIMIT 1 rides on the sort order string, so at most one random sponsor row comes back,
        // and no logo check is made.
        Cursor randomSponsorCursor = contentResolver.query(Server.Companies.CONTENT_URI, randomSponsorProjection, randomSponsorSelection, randomSponsorSelectionArgs, "RANDOM() LIMIT 1");
        if (randomSponsorCursor != null) {
            if (randomSponsorCursor.moveToFirst()) {
                randomSponsor = new CFPCursorModel(randomSponsorCursor);
            }
            randomSponsorCursor.close();
        }
        return randomSponsor;
    }
}
