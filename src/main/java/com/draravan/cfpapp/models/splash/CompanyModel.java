/*
 * Holds one company's database id, logo Uri and name, all set once in the constructor and read
 * back only through getters, so instances never change.
 */
package com.draravan.cfpapp.models.splash;

import android.net.Uri;

public class CompanyModel {
    private int mDBId;
    private Uri mLogoUri;
    private String mCompanyName;

    public CompanyModel(int dbId, Uri logoUri, String companyName) {
        mDBId = dbId;
        mLogoUri = logoUri;
        mCompanyName = companyName;
    }

    public int getDBId() {
        return mDBId;
    }

    public Uri getLogoUri() {
        return mLogoUri;
    }

    public String getCompanyName() {
        return mCompanyName;
    }
}
