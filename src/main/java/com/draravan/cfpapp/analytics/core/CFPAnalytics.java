/*
 * Declares every analytics call the app can make: one setup call, screen tagging, user properties,
 * a generic named event with a parameter map, and many typed events for companies, the bottom
 * sheet, banners, the app list, roles and event info. CFPAnalyticsImpl implements it by passing
 * each call on to its provider list. CFPAnalyticsProvider also implements it, so every provider
 * has to supply each method declared here. Callers can reach the shared instance through
 * CFPAnalyticsAccessor.getInstance(), which returns it typed as this interface.
 */
package com.draravan.cfpapp.analytics.core;

import android.app.Activity;
import android.app.Application;

import com.draravan.cfpapp.views.roleSelection.Role;

import java.util.Map;

import javax.annotation.Nullable;

public interface CFPAnalytics {

    /**
     * Receives the application plus a string map. The fan-out hands both to each provider
     * unchanged, and what the map means is left to each provider.
     */
    void initializeAnalytics(Application mobileApplication, Map<String, String> additionalTrackingMap);

    void logAppInitialization(boolean isContainerApp, String appUniqueName);

    /**
     * Takes an enum screen, whose label is available from getAnalyticValue(). The overload below
     * takes a free-form name, so a screen outside CFPAnalyticsScreen can still be tagged.
     */
    void tagScreen(Activity appActivity, CFPAnalyticsScreen cfpScreen);

    void tagScreen(Activity appActivity, String screenName);

    void logScreenViewedEventForScreenName(CFPAnalyticsScreen cfpScreen);

    /**
     * All three arguments are marked nullable, so implementations must accept null for any of
     * them. CFPAnalyticsProvider.getRoleAsString throws on a null Role, so a null role needs its
     * own branch before it reaches that helper.
     */
    void setUserProperties(@Nullable String cfpOrgShortName, @Nullable String cfpAppId, @Nullable Role userRole);

    /**
     * A generic event: a name plus a map whose values are untyped Objects, usable for events that
     * have no dedicated method in this interface.
     */
    void logEvent(String firebaseEventName, Map<String, Object> firebaseParams);

    void logStlTabTappedEvent(Role userRole);

    void logCompanyListSponsor(String companyName);

    void logCompanyListSearch(String searchText);

    void logFilterSelected(String filterType, String titleName);

    /**
     * The flags and the app id are boxed types, so null is a legal argument here.
     * logAppInitialization, by contrast, takes a primitive boolean that cannot be null.
     */
    void logCompanyDetailsViewedEvent(String companyName, Boolean shownAsSponsor, Boolean shownBanner,
                                      String selectedTab, Boolean shownAsFeatured, Boolean stlShown, String location, Integer companyAppId);

    /**
     * Only this favorite call takes a company app id. The unfavorite, visited and unvisited calls
     * take name, location and header state only.
     */
    void logCompanyFavoritedEvent(String companyName, String location, String headerState, Integer companyAppId);

    void logCompanyUnfavoritedEvent(String companyName, String location, String headerState);

    void logCompanyVisitedEvent(String companyName, String location, String headerState);

    void logCompanyUnvisitedEvent(String companyName, String location, String headerState);

    void logCompanyWebsiteClickEvent(String companyName, String location, String tappedFrom, Integer CompanyAppId);

    void logBottomSheetStateChange(String currentState, String previousState);

    void logCompanyHeaderTapInBottomSheet(String attachedPhase);

    void logBottomSheetDismissButtonClick(String attachedPhase);

    void logStlEmployerSchedulesViewedEvent(String companyName, Role userRole);

    void logCompanyVideoViewedEvent(Integer companyAppID, String companyName, Integer duration,
                                    String title, Integer position);

    void logBannerAdImpression(String location, String bannerName, Integer companyAppID);

    void logBannerAdTap(String location, String bannerName);

    void logCompanyBoothTapped(String currentCompanyName);

    void logMobileAppSelected(Integer elapsedTime, Boolean hasSearched,
                              Boolean isInSuggestedSection, Integer appPositionInList, Integer numberOfSuggestedApps);

    void logMobileAppListViewed(String locationPermission, String
            appRecommendationStatus, Integer numberOfVisits);

    void logLocationServicesStateChangedToStatus(String newLocationServicesStatus, String newRecommendationStatus);

    void logNewRoleSelected(Role originalUserRole, Role newUserRole);

    void logChangeRoleButtonTapped(String location, Role appCurrentRole);

    void logSplashScreenSponsorViewed(String sponsorName);

    /**
     * The four event-info calls below take no arguments at all.
     */
    void logAddToCalendarEvent();

    void logGetDirectionsEvent();

    void logContactOrganizerEvent();

    void logSelectSurveyEvent();

    void logMoreMenuViewed();

    void logMoreSubMenuClicked();

    void logNoteAddedToCompany(String companyName);

    void logEventAddTapped(String eventName);

    void logEventLocationTapped(String eventName);

    void logEventAdded(String eventName);

    void logEventScreenViewed(String eventNameNotApplicable);

    void logTipsScreenViewed(CFPAnalyticsScreen cfpScreen, String tipTitle);
}
