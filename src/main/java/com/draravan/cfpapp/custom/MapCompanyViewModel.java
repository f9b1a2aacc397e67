/*
 * Holds the selected company and its validation flag as LiveData, so observers of this ViewModel
 * share one state across configuration changes. The setters use setValue and so must run on the
 * main thread.
 */
package com.draravan.cfpapp.custom;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.draravan.cfpapp.provider.CFPCursorModel;

public class MapCompanyViewModel extends ViewModel {

    private MutableLiveData<Boolean> mCompanyIsValidated = new MutableLiveData<>();
    private MutableLiveData<CFPCursorModel> mCompany = new MutableLiveData<>();

    public void setValid(boolean isValid) {
        mCompanyIsValidated.setValue(isValid);
    }

    public LiveData<Boolean> isCompanyValid() {
        // A flag that was never set is reported as false instead of null on its first read.
        if (mCompanyIsValidated.getValue() == null) {
            mCompanyIsValidated.setValue(false);
        }
        return mCompanyIsValidated;
    }

    public void setCompany(CFPCursorModel company) {
        mCompany.setValue(company);
    }

    public LiveData<CFPCursorModel> getCompany() {
        return mCompany;
    }

}
