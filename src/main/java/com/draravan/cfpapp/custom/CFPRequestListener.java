package com.draravan.cfpapp.custom;

import android.util.Log;

import com.facebook.imagepipeline.listener.BaseRequestListener;
import com.facebook.imagepipeline.request.ImageRequest;

/**
 * Fresco request listener that logs failed image requests with their image type (e.g.
 * "COMPANY_LOGO", "BANNER_AD") and, when set, the company the image belongs to.
 */
public class CFPRequestListener extends BaseRequestListener {

    private static final String TAG = "CFPRequestListener";

    private final String mImageType;
    private String mCompanyName;

    public CFPRequestListener(String imageType) {
        mImageType = imageType;
    }

    public void setCompanyName(String companyName) {
        mCompanyName = companyName;
    }

    @Override
    public void onRequestFailure(ImageRequest request, String requestId, Throwable throwable, boolean isPrefetch) {
        Log.e(TAG, mImageType + " image failed to load"
                + (mCompanyName != null ? " for " + mCompanyName : "")
                + ": " + request.getSourceUri(), throwable);
    }
}
