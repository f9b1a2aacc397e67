/*
 * Reads the current fair's fields from IFairInfoInteractor, formats its address through
 * IAddressInteractor, and pushes the results to a FairInfoView. loadView fills every field and
 * shows the directions, contact and survey rows only when their data is non-empty. The click
 * handlers repeat those checks before calling the view's action and then its matching log method.
 * The view is held weakly and re-read on every call, so once it is collected each method does
 * nothing.
 */
package com.draravan.cfpapp.views.eventInfo;

import com.draravan.cfpapp.models.IAddressInteractor;
import com.draravan.cfpapp.utils.CFPStringUtils;

import java.lang.ref.WeakReference;

public class FairInfoPresenter {

    private WeakReference<FairInfoView> mFairInfoViewWeakReference;
    private IFairInfoInteractor mFairInfoInteractor;
    private IAddressInteractor mAddressInteractor;

    public FairInfoPresenter(FairInfoView fairInfoView, IFairInfoInteractor fairInfoInteractor, IAddressInteractor addressInteractor) {
        mFairInfoViewWeakReference = new WeakReference<>(fairInfoView);
        mFairInfoInteractor = fairInfoInteractor;
        mAddressInteractor = addressInteractor;
    }

    public void loadView() {
        FairInfoView fairInfoView = mFairInfoViewWeakReference.get();
        if (fairInfoView != null) {
            fairInfoView.setFairInfoTitleText(mFairInfoInteractor.getName());
            fairInfoView.setFairInfoDescriptionText(mFairInfoInteractor.getDescription());

            // Fetched once and used both as the shown date and as the second value in the
            // adjusted-date comparison.
            String fairFormattedTime = mFairInfoInteractor.getFormattedTime();
            fairInfoView.setFairInfoDateText(fairFormattedTime);
            fairInfoView.setFairInfoAdjustedDateText(mFairInfoInteractor.getServerFormattedTime(), fairFormattedTime);

            // The shown address combines address and location, and the directions row follows this
            // string, while the click handler uses getMapAddress instead.
            String addressString = mAddressInteractor.getLocationAndStreetAddress(mFairInfoInteractor.getAddress(), mFairInfoInteractor.getLocation());
            fairInfoView.setFairAddressText(addressString);

            fairInfoView.setDirectionsButtonVisibility(!CFPStringUtils.isEmpty(addressString));
            fairInfoView.setContactButtonVisibility(!CFPStringUtils.isEmpty(mFairInfoInteractor.getContact()));
            fairInfoView.setSurveyButtonVisibility(!CFPStringUtils.isEmpty(mFairInfoInteractor.getSurveyLink()));
        }
    }

    public void onGetDirectionsClicked() {
        // The map address is computed before the view check; an empty one makes the tap a no-op.
        String mapAddress = mAddressInteractor.getMapAddress(mFairInfoInteractor.getAddress(), mFairInfoInteractor.getLocation());
        FairInfoView fairInfoView = mFairInfoViewWeakReference.get();
        if (fairInfoView != null && !CFPStringUtils.isEmpty(mapAddress)) {
            fairInfoView.getDirections(mapAddress);
            fairInfoView.logGetDirectionsEvent();
        }
    }

    public void onAddToCalendarClicked() {
        FairInfoView fairInfoView = mFairInfoViewWeakReference.get();
        if (fairInfoView != null) {
            String mapAddress = mAddressInteractor.getMapAddress(mFairInfoInteractor.getAddress(), mFairInfoInteractor.getLocation());
            // Unlike the other handlers, there is no emptiness check here, and the Long dates are
            // unboxed into addToCalendar's long parameters.
            fairInfoView.addToCalendar(mFairInfoInteractor.getName(), mFairInfoInteractor.getDescription(), mFairInfoInteractor.getContact(), mFairInfoInteractor.getStartDate(), mFairInfoInteractor.getEndDate(), mapAddress);
            fairInfoView.logAddToCalendarEvent();
        }
    }

    public void onContactOrganizer() {
        String contact = mFairInfoInteractor.getContact();
        FairInfoView fairInfoView = mFairInfoViewWeakReference.get();
        if (fairInfoView != null && !CFPStringUtils.isEmpty(contact)) {
            fairInfoView.contactOrganizer(contact);
            fairInfoView.logContactOrganizerEvent();
        }
    }

    public void onSurveyClicked() {
        String surveyLink = mFairInfoInteractor.getSurveyLink();
        FairInfoView fairInfoView = mFairInfoViewWeakReference.get();
        if (fairInfoView != null && !CFPStringUtils.isEmpty(surveyLink)) {
            fairInfoView.getSurvey(surveyLink);
            fairInfoView.logSelectSurveyEvent();
        }
    }
}
