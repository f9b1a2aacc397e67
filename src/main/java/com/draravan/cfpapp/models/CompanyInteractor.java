package com.draravan.cfpapp.models;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.draravan.cfpapp.provider.ActiveFairAccessor;
import com.draravan.cfpapp.provider.FieldsAccessor;
import com.draravan.cfpapp.provider.RoleAccessor;
import com.draravan.cfpapp.provider.Server;
import com.draravan.cfpapp.utils.CFPStringUtils;
import com.draravan.cfpapp.utils.UrlUtils;
import com.draravan.cfpapp.views.roleSelection.Role;

import java.lang.ref.WeakReference;

public class CompanyInteractor {
    /**
     * Held weakly so the interactor does not keep the context alive; updates are dropped once it
     * is gone.
     */
    private WeakReference<Context> mContextWeakReference;

    public CompanyInteractor(Context context) {
        mContextWeakReference = new WeakReference<>(context);
    }

    /**
     * Checks to see if company's website is valid. The criteria is
     * - The fair's "website" field is active, AND,
     * - The company's website is a valid URL string
     * Returns true if the above criteria is met.
     *
     * @param companyWebsite The company's website String
     * @return boolean
     */
    public boolean isCompanyWebsiteValid(String companyWebsite) {
        return FieldsAccessor.getInstance().fieldIsActive("website")
                && UrlUtils.validateUrl(companyWebsite);
    }

    /**
     * Determines if skip the line button is visible
     * - The fair's "skip the line" field is active, AND,
     * - The fair has skip the line enabled, AND,
     * - The company field of skip the line is equal to yes
     * Returns true if the above criteria is met.
     *
     * @param hasSkipTheLine
     * @return boolean
     */
    public static boolean shouldShowSkipTheLine(final String hasSkipTheLine) {
        // Only a case-insensitive "yes" passes, so "Yes" and "YES" do too; null is false.
        return FieldsAccessor.getInstance().fieldIsActive("skip_the_line")
                && ActiveFairAccessor.getInstance().skipTheLineEnabled()
                && hasSkipTheLine != null && hasSkipTheLine.toLowerCase().equals("yes");
    }

    public static boolean shouldShowResumeDrop() {
        // Shown only when the fair enables resume drop and the current role is student.
        return  ActiveFairAccessor.getInstance().resumeDropEnabled()
                && RoleAccessor.getInstance().isCurrentRole(Role.STUDENT);
    }

    /**
     * Updates local db favorite field
     *
     * @param id
     * @param isFavorite
     */
    public void postUpdateToFavorites(long id, boolean isFavorite) {
        ContentValues contentValues = new ContentValues();

        // Stored as the text "true" or "false", not as an integer flag.
        contentValues.put("is_favorite", String.valueOf(isFavorite));
        postUpdate(id, contentValues);
    }

    /**
     * Updates local db visited field
     *
     * @param id
     * @param isVisited
     */
    public void postUpdateToVisited(long id, boolean isVisited) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("is_visited", String.valueOf(isVisited));
        postUpdate(id, contentValues);
    }

    /**
     * Posts favorite/visited changes to the companies content provider
     *
     * @param id
     * @param contentValues
     */
    private void postUpdate(long id, ContentValues contentValues) {
        // If the context is gone, the update is skipped silently.
        Context context = mContextWeakReference.get();
        if (context != null) {
            final String selection = "_id = ?";
            final String[] selectionArgs = new String[]{
                    String.valueOf(id)
            };
            context.getContentResolver().update(
                    Server.Companies.CONTENT_URI,
                    contentValues,
                    selection,
                    selectionArgs
            );
        }
    }

    /**
     * Checks to see if the banner ad should be shown
     * Returns true if you should show the banner ad
     *
     * @param showBannerAd
     * @param bannerAdUrl
     *
     * @return boolean
     */
    public boolean shouldShowBannerAd(boolean showBannerAd, final String bannerAdUrl) {
        // The null check must come before validateUrl.
        return ActiveFairAccessor.getInstance().showBannerAdsInList()
                && showBannerAd
                && bannerAdUrl != null && UrlUtils.validateUrl(bannerAdUrl);
    }

    /**
     * Checks to see if company's booth is valid. The criteria is
     * - Booth X1 is valid number and is not null
     * - Booth Y1 is valid number and is not null
     * Returns true if the above criteria is met.
     *
     * @param boothX1 The booth X1.
     * @param boothY1 The booth Y1.
     * @return boolean
     */
    public boolean isCompanyBoothValid(final String TAG, String boothX1, String boothY1) {
        // TAG is used only for the error log line.
        boolean isCompanyBoothValid = true;
        // Both coordinates must pass isNumber; otherwise both values are logged and false is
        // returned.
        if (!CFPStringUtils.isNumber(boothX1) || !CFPStringUtils.isNumber(boothY1)) {
            isCompanyBoothValid = false;

            Log.e(TAG, "isCompanyBoothValid: " + "BoothX1: " + boothX1 + " BoothY1:" + boothY1);
        }

        return isCompanyBoothValid;
    }
}
