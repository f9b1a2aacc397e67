/*
 * Drives a company details screen by reading a company row (CFPCursorModel) and telling a weakly
 * held view what to show, hide, navigate to and log. presentCompany must run first: it stores the
 * row that every other method reads and sets the banner-ad, skip-the-line and note flags, and
 * until it runs every handler returns without doing anything. updateCurrentCompany later swaps in
 * a fresh row to refresh only the favorite, visited and note state. processMap reads the
 * skip-the-line flag that presentCompany sets. Click handlers update the view, post changes
 * through CompanyInteractor, and record analytics calls through the view.
 */
package com.draravan.cfpapp.views.companies;

import com.draravan.cfpapp.models.CompanyInteractor;
import com.draravan.cfpapp.provider.ActiveFairAccessor;
import com.draravan.cfpapp.provider.CFPCursorModel;
import com.draravan.cfpapp.provider.FieldsAccessor;
import com.draravan.cfpapp.provider.RoleAccessor;
import com.draravan.cfpapp.utils.CFPStringUtils;
import com.draravan.cfpapp.views.roleSelection.Role;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CompanyDetailsPresenter {

    /**
     * Held weakly so the presenter does not keep the view alive; each method calls get() and skips
     * its work once the view has been cleared.
     */
    private WeakReference<CompanyDetailsViewInterface> mCompanyDetailsViewWeakReference;
    /**
     * Passed as the first argument to isCompanyBoothValid in processMap.
     */
    private String TAG = "COMPANY_DETAILS_PRESENTER";
    private CompanyInteractor mCompanyInteractor;
    /**
     * Null until presentCompany or updateCurrentCompany stores a row; companyDetailViewHasCompany
     * checks it before any handler reads it.
     */
    private CFPCursorModel mCurrentCompany;
    /**
     * Set by presentBannerAd; onScreenViewed and onCompanyDetailsViewed read it to repeat or
     * report the banner impression.
     */
    private boolean mCompanyHasBannerAd = false;
    /**
     * Set by presentStlButton; processMap reads it to decide how the booth and action buttons are
     * laid out.
     */
    private boolean mCompanyHasStl = false;
    private boolean mCompanyHasResumeDrop = false;
    /**
     * Reflects whether the stored row has non-empty notes; read by onNoteFocusChangeWithNewNote.
     */
    private boolean mCurrentCompanyHasNote = false;

    public CompanyDetailsPresenter(CompanyDetailsViewInterface companyDetailsView, CompanyInteractor companyInteractor) {
        mCompanyDetailsViewWeakReference = new WeakReference<>(companyDetailsView);
        mCompanyInteractor = companyInteractor;
    }

    public void presentCompany(CFPCursorModel company) {
        CompanyDetailsViewInterface companyDetailsViewInterface = mCompanyDetailsViewWeakReference.get();
        if ((companyDetailsViewInterface == null) || (company == null)) {
            return;
        }
        // Must be stored before the present* helpers run, because each helper reads this field
        // rather than taking the row as a parameter.
        mCurrentCompany = company;

        // Missing columns fall back to defaults: the name becomes "N/A" and the logo, days and
        // booth become empty strings.
        companyDetailsViewInterface.updateCompanyHeader(mCurrentCompany.getString("name", "N/A"),
                mCurrentCompany.getString("logo_path", ""),
                mCurrentCompany.getString("day_attending", ""),
                mCurrentCompany.getString("booth_number", ""));
        companyDetailsViewInterface.setFavorited(mCurrentCompany.getBoolean("is_favorite", false));
        companyDetailsViewInterface.setVisited(mCurrentCompany.getBoolean("is_visited", false));
        presentCompanyVideo();
        presentBannerAd();
        presentCompanyWebsite();
        presentStlButton();
        // A missing app_id is passed as 0.
        presentResumeDropButton(mCurrentCompany.getInteger("app_id", 0));

        String mCurrentCompanyNote = mCurrentCompany.getString("notes", "");
        // showCompanyNote is called in both branches, so the note shown for a previous company is
        // replaced with an empty string when this row has none.
        if (!CFPStringUtils.isEmpty(mCurrentCompanyNote)) {
            companyDetailsViewInterface.showCompanyNote(mCurrentCompany.getInteger("_id", 0), mCurrentCompanyNote);
            mCurrentCompanyHasNote = true;
        } else {
            companyDetailsViewInterface.showCompanyNote(mCurrentCompany.getInteger("_id", 0), "");
            mCurrentCompanyHasNote = false;
        }

        // The whole row is handed over last, after the header, buttons and note are set.
        companyDetailsViewInterface.populateCompanyFields(mCurrentCompany);
    }

    /**
     * Refreshes only favorite, visited and the note flag; the header, ads, video, website and
     * buttons are not presented again, and showCompanyNote is not called.
     */
    public void updateCurrentCompany(CFPCursorModel company) {
        CompanyDetailsViewInterface companyDetailsViewInterface = mCompanyDetailsViewWeakReference.get();
        if ((companyDetailsViewInterface == null) || (company == null)) {
            return;
        }
        mCurrentCompany = company;

        companyDetailsViewInterface.setFavorited(company.getBoolean("is_favorite", false));
        companyDetailsViewInterface.setVisited(mCurrentCompany.getBoolean("is_visited", false));

        String mCurrentCompanyNote = mCurrentCompany.getString("notes", "");
        if (!CFPStringUtils.isEmpty(mCurrentCompanyNote)) {
            mCurrentCompanyHasNote = true;
        } else {
            mCurrentCompanyHasNote = false;
        }
    }

    private void presentCompanyWebsite() {
        CompanyDetailsViewInterface companyDetailsViewInterface = mCompanyDetailsViewWeakReference.get();
        if (companyDetailViewHasCompany(companyDetailsViewInterface)) {
            // The website column defaults to null and the interactor decides whether it is valid;
            // the label shown is the field's display name for "website", not the URL itself.
            if (mCompanyInteractor.isCompanyWebsiteValid(mCurrentCompany.getString("website", null))) {
                companyDetailsViewInterface.showWebsite(FieldsAccessor.getInstance().getFieldDisplayName("website"));
            } else {
                companyDetailsViewInterface.hideWebsite();
            }
        }
    }

    private void presentBannerAd() {
        CompanyDetailsViewInterface companyDetailsViewInterface = mCompanyDetailsViewWeakReference.get();
        if (companyDetailViewHasCompany(companyDetailsViewInterface)) {
            // The flag is stored as text; Boolean.parseBoolean yields true only for "true" in any
            // letter case, so values such as "1" or "yes" count as false.
            boolean showBannerAd = Boolean.parseBoolean(mCurrentCompany.getString("show_banner_ad", "false"));
            String bannerAdImageURL = mCurrentCompany.getString("banner_ad_image_url", "");

            if (mCompanyInteractor.shouldShowBannerAd(showBannerAd, bannerAdImageURL)) {
                companyDetailsViewInterface.showBannerAd(bannerAdImageURL,
                        mCurrentCompany.getString("banner_ad_background_color", ""));
                // An impression is logged each time the ad is presented here, and again on every
                // onScreenViewed while the flag stays set.
                Integer currentCompanyAppId = mCurrentCompany.getInteger("app_id", 0);
                companyDetailsViewInterface.logBannerAdImpression(mCurrentCompany.getString("name", "N/A"),
                        currentCompanyAppId);
                mCompanyHasBannerAd = true;
            } else {
                companyDetailsViewInterface.hideBannerAd();
                mCompanyHasBannerAd = false;
            }
        }
    }

    private void presentCompanyVideo() {
        CompanyDetailsViewInterface companyDetailsViewInterface = mCompanyDetailsViewWeakReference.get();
        if (companyDetailViewHasCompany(companyDetailsViewInterface)) {
            boolean isVideoEnabled = mCurrentCompany.getBoolean("show_video", false);
            String companyVideoUrl = mCurrentCompany.getString("video_url", "");
            // Both conditions are required; for example, show_video true with an empty video_url
            // still hides the video.
            if (isVideoEnabled && !CFPStringUtils.isEmpty(companyVideoUrl)) {
                companyDetailsViewInterface.showCompanyVideo(companyVideoUrl);
            } else {
                companyDetailsViewInterface.hideCompanyVideo();
            }
        }
    }

    private void presentStlButton() {
        CompanyDetailsViewInterface companyDetailsViewInterface = mCompanyDetailsViewWeakReference.get();
        if (companyDetailViewHasCompany(companyDetailsViewInterface)) {
            String currentCompanySkipTheLineStatus = mCurrentCompany.getString("skip_the_line", "");

            // The false branch only clears the flag and makes no view call.
            if (CompanyInteractor.shouldShowSkipTheLine(currentCompanySkipTheLineStatus)) {
                companyDetailsViewInterface.showStlButton();
                mCompanyHasStl = true;
            } else {
                mCompanyHasStl = false;
            }
        }
    }

    private void presentResumeDropButton(int companyAppId) {
        CompanyDetailsViewInterface companyDetailsViewInterface = mCompanyDetailsViewWeakReference.get();
        if (companyDetailViewHasCompany(companyDetailsViewInterface)) {
            // The second argument is the same skip-the-line decision used by presentStlButton, so
            // the resume-drop button is passed true for deemphasizeButton exactly when the STL
            // button is shown.
            if (CompanyInteractor.shouldShowResumeDrop()) {
                String currentCompanySkipTheLineStatus = mCurrentCompany.getString("skip_the_line", "");
                companyDetailsViewInterface.showResumeDropButton(companyAppId, CompanyInteractor.shouldShowSkipTheLine(currentCompanySkipTheLineStatus));
                mCompanyHasResumeDrop = true;
            } else {
                mCompanyHasResumeDrop = false;
            }
        }
    }

    public void onFavoritesClicked() {
        CompanyDetailsViewInterface companyDetailsViewInterface = mCompanyDetailsViewWeakReference.get();
        if (companyDetailViewHasCompany(companyDetailsViewInterface)) {
            // The integer _id widens to long; a missing _id is posted as 0.
            long companyId = mCurrentCompany.getInteger("_id", 0);
            // The new value is the inverse of the stored row's flag. mCurrentCompany is not
            // changed here, so it keeps the old value until updateCurrentCompany supplies a new
            // row.
            boolean newValue = !(mCurrentCompany.getBoolean("is_favorite", false));
            companyDetailsViewInterface.setFavorited(newValue);
            mCompanyInteractor.postUpdateToFavorites(companyId, newValue);
            String currentCompanyName = mCurrentCompany.getString("name", "N/A");
            Integer currentCompanyAppId = mCurrentCompany.getInteger("app_id", 0);
            // A favorite is logged with the app_id, while an unfavorite is logged with the name
            // only.
            if (newValue) {
                companyDetailsViewInterface.logCompanyFavorited(currentCompanyName, currentCompanyAppId);
            } else {
                companyDetailsViewInterface.logCompanyUnfavorited(currentCompanyName);
            }
        }
    }

    public void onVisitClicked() {
        CompanyDetailsViewInterface companyDetailsViewInterface = mCompanyDetailsViewWeakReference.get();
        if (companyDetailViewHasCompany(companyDetailsViewInterface)) {
            long companyId = mCurrentCompany.getInteger("_id", 0);
            boolean newValue = !(mCurrentCompany.getBoolean("is_visited", false));
            companyDetailsViewInterface.setVisited(newValue);
            mCompanyInteractor.postUpdateToVisited(companyId, newValue);
            String currentCompanyName = mCurrentCompany.getString("name", "N/A");
            if (newValue) {
                companyDetailsViewInterface.logCompanyVisited(currentCompanyName);
            } else {
                companyDetailsViewInterface.logCompanyUnvisited(currentCompanyName);
            }
        }
    }

    public void onBannerAdClicked() {
        CompanyDetailsViewInterface companyDetailsViewInterface = mCompanyDetailsViewWeakReference.get();
        if (companyDetailViewHasCompany(companyDetailsViewInterface)) {
            String currentCompanyWebsite = mCurrentCompany.getString("website", null);
            if (mCompanyInteractor.isCompanyWebsiteValid(currentCompanyWebsite)) {
                companyDetailsViewInterface.launchWebUrl(currentCompanyWebsite);
            }
            // The tap is logged even when the website is invalid and nothing is launched.
            companyDetailsViewInterface.logBannerAdTap(mCurrentCompany.getString("name", "N/A"));
        }
    }

    public void onWebsiteClicked(String placement, String navigationTabTitle) {
        CompanyDetailsViewInterface companyDetailsViewInterface = mCompanyDetailsViewWeakReference.get();
        if (companyDetailViewHasCompany(companyDetailsViewInterface)) {
            String currentCompanyWebsite = mCurrentCompany.getString("website", null);
            // If the website is invalid, nothing happens, not even the analytics log.
            if (mCompanyInteractor.isCompanyWebsiteValid(currentCompanyWebsite)) {
                companyDetailsViewInterface.logWebsiteClicked(mCurrentCompany.getString("name", "N/A"),
                        placement, navigationTabTitle, mCurrentCompany.getInteger("app_id", 0));
                companyDetailsViewInterface.launchWebUrl(mCurrentCompany.getString("website", ""));
            }
        }
    }

    public void onBoothClicked() {
        CompanyDetailsViewInterface companyDetailsViewInterface = mCompanyDetailsViewWeakReference.get();
        if (companyDetailViewHasCompany(companyDetailsViewInterface)) {
            companyDetailsViewInterface.navigateToMapForCompany(mCurrentCompany);
            companyDetailsViewInterface.logBoothTapped(mCurrentCompany.getString("name", "N/A"));
        }
    }

    public void onStlClicked() {
        CompanyDetailsViewInterface companyDetailsViewInterface = mCompanyDetailsViewWeakReference.get();
        if (companyDetailViewHasCompany(companyDetailsViewInterface)) {
            // The tap is logged before navigating, whereas onBoothClicked navigates first and logs
            // afterwards.
            companyDetailsViewInterface.logStlTapped(mCurrentCompany.getString("name", "N/A"));
            companyDetailsViewInterface.navigateToSTLForCompany(mCurrentCompany);
        }
    }

    public void onScreenViewed() {
        CompanyDetailsViewInterface companyDetailsViewInterface = mCompanyDetailsViewWeakReference.get();
        if (companyDetailViewHasCompany(companyDetailsViewInterface)) {
            companyDetailsViewInterface.logScreenViewed();
            // Repeats the banner impression only when the last presentBannerAd call showed the ad.
            if (mCompanyHasBannerAd) {
                companyDetailsViewInterface.logBannerAdImpression(mCurrentCompany.getString("name", "N/A"),
                        mCurrentCompany.getInteger("app_id", 0));
            }
        }
    }

    public void onCompanyDetailsViewed(String placement, String navigationTabTitle, Boolean isFmMode,
                                       Boolean isStlEnabled) {
        CompanyDetailsViewInterface companyDetailsViewInterface = mCompanyDetailsViewWeakReference.get();
        if (companyDetailViewHasCompany(companyDetailsViewInterface)) {
            companyDetailsViewInterface.logCompanyDetailsViewed(mCurrentCompany.getString("name", "N/A"),
                    mCurrentCompany.getBoolean("is_sponsor", false),
                    mCompanyHasBannerAd, navigationTabTitle,
                    isFmMode, isStlEnabled, placement,
                    mCurrentCompany.getInteger("app_id", 0));
        }
    }

    /**
     * True only when the view is still alive and a company row has been stored.
     */
    private boolean companyDetailViewHasCompany(CompanyDetailsViewInterface companyDetailsViewInterface) {
        return ((companyDetailsViewInterface != null) && (mCurrentCompany != null));
    }

    /**
     * Decides whether the booth button and the primary action container are shown, using the maps
     * of the active fair.
     */
    public void processMap(ArrayList<CFPCursorModel> mapsForFair) {
        CompanyDetailsViewInterface companyDetailsViewInterface = mCompanyDetailsViewWeakReference.get();
        if (companyDetailViewHasCompany(companyDetailsViewInterface)) {
            // The -1 default differs from the 0 default used for a map's app_id. A company without
            // map_app_id therefore never matches a map that lacks app_id.
            int currentCompanyMapAppId = mCurrentCompany.getInteger("map_app_id", -1);
            boolean currentCompanyHasValidBooth = false;

            // Stops at the first map whose app_id equals the company's map_app_id; an empty list
            // leaves the result false. For example, map_app_id 7 against maps with ids 3 and 7
            // matches on the second map.
            for (CFPCursorModel map : mapsForFair) {
                currentCompanyHasValidBooth = currentCompanyMapAppId == map.getInteger("app_id", 0);
                if (currentCompanyHasValidBooth) {
                    break;
                }
            }
            String companyX = mCurrentCompany.getString("x1", "");
            String companyY = mCurrentCompany.getString("y1", "");
            // A matching map alone is not enough: the interactor must also accept the booth
            // coordinates x1 and y1.
            boolean hasMap = currentCompanyHasValidBooth && mCompanyInteractor.isCompanyBoothValid(TAG, companyX, companyY);
            // Resume drop is decided here from the active fair's setting and the student role, not
            // from CompanyInteractor.shouldShowResumeDrop.
            boolean shouldShowResumeDrop = ActiveFairAccessor.getInstance().resumeDropEnabled() && RoleAccessor.getInstance().isCurrentRole(Role.STUDENT);
            // With nothing to offer, the whole container is hidden. With a map only, the booth is
            // shown at full emphasis. With a map plus STL or resume drop, the booth is shown and
            // deemphasized. Without a map, only the booth is hidden.
            if (mCompanyHasStl || hasMap || shouldShowResumeDrop) {
                if (hasMap) {
                    companyDetailsViewInterface.showBooth();
                    if (mCompanyHasStl || shouldShowResumeDrop) {
                        companyDetailsViewInterface.deemphasizeBooth();
                    }
                } else {
                    companyDetailsViewInterface.hideBooth();
                }
            } else {
                companyDetailsViewInterface.hidePrimaryActionButtonContainer();
            }
        }
    }

    public void onNoteFocusChangeWithNewNote() {
        CompanyDetailsViewInterface companyDetailsViewInterface = mCompanyDetailsViewWeakReference.get();
        // The flag reflects the stored row from presentCompany or updateCurrentCompany, not text
        // the user has just typed. The name defaults to empty here rather than "N/A".
        if (companyDetailViewHasCompany(companyDetailsViewInterface) && mCurrentCompanyHasNote) {
            companyDetailsViewInterface.logNoteAdded(mCurrentCompany.getString("name", ""));
        }
    }

    public void leavingAfterVideoPlayed() {
        CompanyDetailsViewInterface companyDetailsViewInterface = mCompanyDetailsViewWeakReference.get();
        if (companyDetailViewHasCompany(companyDetailsViewInterface)) {
            // Logged with the row's video_title, which defaults to "N/A".
            companyDetailsViewInterface.logVideoViewed(mCurrentCompany.getInteger("app_id", 0),
                    mCurrentCompany.getString("name", "N/A"),
                    mCurrentCompany.getString("video_title", "N/A"));
        }
    }


}
