/*
 * Contract that CompanyDetailsPresenter drives. The show, hide and set methods render a company
 * row, the navigate methods receive the whole row, and the log methods record analytics events
 * using the company name and, in some cases, the app_id.
 */
package com.draravan.cfpapp.views.companies;

import com.draravan.cfpapp.provider.CFPCursorModel;

public interface CompanyDetailsViewInterface {

    void setFavorited(boolean isFavorited);

    void setVisited(boolean isVisited);

    void updateCompanyHeader(String companyName, String logoPath, String formattedDaysAttending, String boothNumber);

    void populateCompanyFields(CFPCursorModel currentCompany);

    void showBooth();

    void hideBooth();

    void deemphasizeBooth();

    void showStlButton();

    void hideStlButton();

    void hidePrimaryActionButtonContainer();

    /**
     * The presenter passes the skip-the-line decision as deemphasizeButton.
     */
    void showResumeDropButton(int appId, boolean deemphasizeButton);

    /**
     * The presenter ignores the returned boolean.
     */
    boolean launchWebUrl(String companyWebsite);

    /**
     * The presenter passes the row's _id as app_id, and an empty string when the row has no note.
     */
    void showCompanyNote(long app_id, String companyNote);

    void showBannerAd(String imageUrl, String bgColor);

    void hideBannerAd();

    void showWebsite(String website);

    void hideWebsite();

    void showCompanyVideo(String videoUrl);

    void hideCompanyVideo();

    void navigateToSTLForCompany(CFPCursorModel currentCompany);

    void navigateToMapForCompany(CFPCursorModel currentCompany);

    /**
     * id receives the row's app_id, or 0 when it is missing.
     */
    void logCompanyFavorited(String companyName, Integer id);

    void logCompanyUnfavorited(String companyName);

    void logCompanyVisited(String companyName);

    void logCompanyUnvisited(String companyName);

    void logBoothTapped(String companyName);

    void logStlTapped(String companyName);

    void logWebsiteClicked(String companyName, String placement, String navigationTabTitle, Integer id);

    void logScreenViewed();

    /**
     * hasBannerAd is the presenter's banner flag, and the other flags and the placement come from
     * its caller.
     */
    void logCompanyDetailsViewed(String companyName, Boolean isSponsor, Boolean hasBannerAd,
                                 String navigationTabTitle, Boolean isFmMode, Boolean isStlEnabled,
                                 String placement, Integer id);

    void logBannerAdTap(String companyName);

    void logBannerAdImpression(String companyName, Integer id);

    void logNoteAdded(String companyName);

    void logVideoViewed(Integer id, String companyName, String title);
}
