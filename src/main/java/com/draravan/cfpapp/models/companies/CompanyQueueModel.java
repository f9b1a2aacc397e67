/*
 * Pairs a cursor-backed company with a flag for whether occlusion should be checked; the company
 * can be swapped later, the flag cannot.
 */
package com.draravan.cfpapp.models.companies;

import com.draravan.cfpapp.provider.CFPCursorModel;

public class CompanyQueueModel {
    private CFPCursorModel mCompany;
    private Boolean mCheckOcclusion;

    public CompanyQueueModel(CFPCursorModel company, Boolean checkOcclusion) {
        mCompany = company;
        mCheckOcclusion = checkOcclusion;
    }

    public CFPCursorModel getCompany() {
        return mCompany;
    }

    public void setCompany(CFPCursorModel company) {
        mCompany = company;
    }

    /**
     * Returns the boxed flag as given, so it is null if null was passed in.
     */
    public Boolean shouldCheckOcclusion() {
        return mCheckOcclusion;
    }
}
