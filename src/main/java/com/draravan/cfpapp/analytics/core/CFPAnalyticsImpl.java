/*
 * Fans out every CFPAnalytics call to a list of providers, so callers log once and each registered
 * provider receives the same arguments. The private constructor builds the list with a single
 * CFPGoogleAnalyticsProvider, and nothing changes it afterwards. The one instance is created
 * eagerly when the class is initialized and is returned by getInstance. Each method loops over the
 * list in insertion order and passes its arguments on unchanged, without filtering, converting or
 * checking them, so null handling rests entirely with the providers.
 */
package com.draravan.cfpapp.analytics.core;

import android.app.Activity;
import android.app.Application;

import com.draravan.cfpapp.views.roleSelection.Role;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public class CFPAnalyticsImpl implements CFPAnalytics {

    /**
     * Only the constructor writes to this list. Adding a second provider there is enough to send
     * every call to it too, because each method iterates this list.
     */
    private final List<CFPAnalyticsProvider> analyticsProviders;
    /**
     * This is an eager singleton built during class initialization. The provider's constructor
     * therefore runs the first time CFPAnalyticsImpl is used, and JVM class-initialization locking
     * creates it once even if several threads arrive first at the same time.
     */
    private static final CFPAnalytics sInstance = new CFPAnalyticsImpl();

    /**
     * The constructor is private, so sInstance is the only instance. Insertion order here is the
     * order in which providers are called.
     */
    private CFPAnalyticsImpl() {
        analyticsProviders = new ArrayList<>();
        analyticsProviders.add(new CFPGoogleAnalyticsProvider());
    }

    /**
     * Returns the same object on every call. CFPAnalyticsAccessor delegates to this method.
     */
    public static CFPAnalytics getInstance(){
        return sInstance;
    }

    @Override
    public void initializeAnalytics(Application mobileApplication, Map<String, String> additionalTrackingMap) {
        // If a provider throws, the exception propagates out of the loop and any provider later in
        // the list misses the call. With one provider registered, this only ends the current call.
        // The same holds for every loop below.
        for (CFPAnalyticsProvider analyticsProvider: analyticsProviders) {
            analyticsProvider.initializeAnalytics(mobileApplication, additionalTrackingMap);
        }
    }

    @Override
    public void logAppInitialization(boolean isContainerApp, String appUniqueName) {
        for (CFPAnalyticsProvider analyticsProvider: analyticsProviders) {
            analyticsProvider.logAppInitialization(isContainerApp, appUniqueName);
        }
    }

    @Override
    public void tagScreen(Activity appActivity, CFPAnalyticsScreen cfpScreen) {
        for (CFPAnalyticsProvider analyticsProvider: analyticsProviders) {
            analyticsProvider.tagScreen(appActivity, cfpScreen);
        }
    }

    /**
     * This is the same fan-out for a free-form screen name. The loop starts on the declaration
     * line but behaves like the others.
     */
    @Override
    public void tagScreen(Activity appActivity, String screenName) { for (CFPAnalyticsProvider analyticsProvider: analyticsProviders) {
        analyticsProvider.tagScreen(appActivity, screenName);
    }}

    @Override
    public void logScreenViewedEventForScreenName(CFPAnalyticsScreen cfpScreen) {
        for (CFPAnalyticsProvider analyticsProvider: analyticsProviders) {
            analyticsProvider.logScreenViewedEventForScreenName(cfpScreen);
        }
    }

    @Override
    public void setUserProperties(@Nullable String cfpOrgShortName, @Nullable String cfpAppId, @Nullable Role userRole) {
        for (CFPAnalyticsProvider analyticsProvider: analyticsProviders) {
            analyticsProvider.setUserProperties(cfpOrgShortName, cfpAppId, userRole);
        }
    }

    @Override
    public void logEvent(String firebaseEventName, Map<String, Object> firebaseParams) {
        for (CFPAnalyticsProvider analyticsProvider: analyticsProviders) {
            analyticsProvider.logEvent(firebaseEventName, firebaseParams);
        }
    }

    @Override
    public void logStlTabTappedEvent(Role userRole) {
        for (CFPAnalyticsProvider analyticsProvider: analyticsProviders) {
            analyticsProvider.logStlTabTappedEvent(userRole);
        }
    }

    @Override
    public void logCompanyListSponsor(String companyName) {
        for (CFPAnalyticsProvider analyticsProvider: analyticsProviders) {
            analyticsProvider.logCompanyListSponsor(companyName);
        }
    }

    @Override
    public void logCompanyListSearch(String searchText) {
        for (CFPAnalyticsProvider analyticsProvider: analyticsProviders) {
            analyticsProvider.logCompanyListSearch(searchText);
        }
    }

    /**
     * The boxed flags and id are forwarded without unboxing, so a null reaches the provider
     * untouched. Several Boolean arguments sit next to each other, so swapping two of them in this
     * call would still compile.
     */
    @Override
    public void logCompanyDetailsViewedEvent(String companyName, Boolean shownAsSponsor, Boolean shownBanner,
                                             String selectedTab, Boolean shownAsFeatured, Boolean stlShown, String location, Integer companyAppId) {
        for (CFPAnalyticsProvider analyticsProvider: analyticsProviders) {
            analyticsProvider.logCompanyDetailsViewedEvent(companyName, shownAsSponsor, shownBanner, selectedTab, shownAsFeatured,
                    stlShown, location, companyAppId);
        }
    }

    @Override
    public void logCompanyFavoritedEvent(String companyName, String location, String headerState, Integer companyAppId) {
        for (CFPAnalyticsProvider analyticsProvider: analyticsProviders) {
            analyticsProvider.logCompanyFavoritedEvent(companyName, location, headerState, companyAppId);
        }
    }

    @Override
    public void logCompanyUnfavoritedEvent(String companyName, String location, String headerState) {
        for (CFPAnalyticsProvider analyticsProvider: analyticsProviders) {
            analyticsProvider.logCompanyUnfavoritedEvent(companyName, location, headerState);
        }
    }

    @Override
    public void logCompanyVisitedEvent(String companyName, String location, String headerState) {
        for (CFPAnalyticsProvider analyticsProvider: analyticsProviders) {
            analyticsProvider.logCompanyVisitedEvent(companyName, location, headerState);
        }
    }

    @Override
    public void logCompanyUnvisitedEvent(String companyName, String location, String headerState) {
        for (CFPAnalyticsProvider analyticsProvider: analyticsProviders) {
            analyticsProvider.logCompanyUnvisitedEvent(companyName, location, headerState);
        }
    }

    @Override
    public void logCompanyWebsiteClickEvent(String companyName, String location, String tappedFrom, Integer companyAppId) {
        for (CFPAnalyticsProvider analyticsProvider: analyticsProviders) {
            analyticsProvider.logCompanyWebsiteClickEvent(companyName, location, tappedFrom, companyAppId);
        }
    }

    @Override
    public void logBottomSheetStateChange(String currentState, String previousState) {
        for (CFPAnalyticsProvider analyticsProvider: analyticsProviders) {
            analyticsProvider.logBottomSheetStateChange(currentState, previousState);
        }
    }

    @Override
    public void logCompanyHeaderTapInBottomSheet(String attachedPhase) {
        for (CFPAnalyticsProvider analyticsProvider: analyticsProviders) {
            analyticsProvider.logCompanyHeaderTapInBottomSheet(attachedPhase);
        }
    }

    @Override
    public void logBottomSheetDismissButtonClick(String attachedPhase) {
        for (CFPAnalyticsProvider analyticsProvider: analyticsProviders) {
            analyticsProvider.logBottomSheetDismissButtonClick(attachedPhase);
        }

    }

    @Override
    public void logStlEmployerSchedulesViewedEvent(String companyName, Role userRole) {
        for (CFPAnalyticsProvider analyticsProvider: analyticsProviders) {
            analyticsProvider.logStlEmployerSchedulesViewedEvent(companyName, userRole);
        }

    }

    @Override
    public void logCompanyVideoViewedEvent(Integer companyAppID, String companyName, Integer duration,
                                           String title, Integer position) {
        for (CFPAnalyticsProvider analyticsProvider: analyticsProviders) {
            analyticsProvider.logCompanyVideoViewedEvent(companyAppID, companyName, duration, title, position);
        }

    }

    @Override
    public void logBannerAdImpression(String location, String bannerName, Integer companyAppID) {
        for (CFPAnalyticsProvider analyticsProvider: analyticsProviders) {
            analyticsProvider.logBannerAdImpression(location, bannerName, companyAppID);
        }
    }

    @Override
    public void logNoteAddedToCompany(String companyName) {
        for (CFPAnalyticsProvider analyticsProvider: analyticsProviders) {
            analyticsProvider.logNoteAddedToCompany(companyName);
        }
    }

    @Override
    public void logBannerAdTap(String location, String bannerName) {
        for (CFPAnalyticsProvider analyticsProvider: analyticsProviders) {
            analyticsProvider.logBannerAdTap(location, bannerName);
        }
    }

    @Override
    public void logCompanyBoothTapped(String currentCompanyName) {
        for (CFPAnalyticsProvider analyticsProvider: analyticsProviders) {
            analyticsProvider.logCompanyBoothTapped(currentCompanyName);
        }
    }

    @Override
    public void logMobileAppSelected(Integer elapsedTime, Boolean hasSearched, Boolean isInSuggestedSection, Integer appPositionInList, Integer numberOfSuggestedApps) {
        for (CFPAnalyticsProvider analyticsProvider: analyticsProviders) {
            analyticsProvider.logMobileAppSelected(elapsedTime, hasSearched, isInSuggestedSection, appPositionInList, numberOfSuggestedApps);
        }
    }

    @Override
    public void logMobileAppListViewed(String locationPermissionStatus, String recommendationStatus, Integer
            numberOfTimesAppicViewsListView) {
        for (CFPAnalyticsProvider analyticsProvider: analyticsProviders) {
            analyticsProvider.logMobileAppListViewed(locationPermissionStatus, recommendationStatus,
                    numberOfTimesAppicViewsListView);
        }
    }

    @Override
    public void logLocationServicesStateChangedToStatus(String newLocationServicesStatus, String newRecommendationStatus) {
        for (CFPAnalyticsProvider analyticsProvider: analyticsProviders) {
            analyticsProvider.logLocationServicesStateChangedToStatus(newLocationServicesStatus, newRecommendationStatus);
        }
    }

    @Override
    public void logNewRoleSelected(Role originalUserRole, Role newUserRole) {
        for (CFPAnalyticsProvider analyticsProvider: analyticsProviders) {
            analyticsProvider.logNewRoleSelected(originalUserRole, newUserRole);
        }
    }

    @Override
    public void logChangeRoleButtonTapped(String location, Role appCurrentRole) {
        for (CFPAnalyticsProvider analyticsProvider: analyticsProviders) {
            analyticsProvider.logChangeRoleButtonTapped(location, appCurrentRole);
        }
    }

    @Override
    public void logSplashScreenSponsorViewed(String sponsorName) {
        for (CFPAnalyticsProvider analyticsProvider: analyticsProviders) {
            analyticsProvider.logSplashScreenSponsorViewed(sponsorName);
        }
    }

    @Override
    public void logAddToCalendarEvent() {
        for (CFPAnalyticsProvider analyticsProvider: analyticsProviders) {
            analyticsProvider.logAddToCalendarEvent();
        }
    }

    @Override
    public void logGetDirectionsEvent() {
        for (CFPAnalyticsProvider analyticsProvider: analyticsProviders) {
            analyticsProvider.logGetDirectionsEvent();
        }
    }

    @Override
    public void logContactOrganizerEvent() {
        for (CFPAnalyticsProvider analyticsProvider: analyticsProviders) {
            analyticsProvider.logContactOrganizerEvent();
        }
    }

    @Override
    public void logSelectSurveyEvent() {
        for (CFPAnalyticsProvider analyticsProvider: analyticsProviders) {
            analyticsProvider.logSelectSurveyEvent();
        }
    }

    @Override
    public void logMoreMenuViewed() {
        for (CFPAnalyticsProvider analyticsProvider: analyticsProviders) {
            analyticsProvider.logMoreMenuViewed();
        }
    }

    @Override
    public void logMoreSubMenuClicked() {
        for (CFPAnalyticsProvider analyticsProvider: analyticsProviders) {
            analyticsProvider.logMoreSubMenuClicked();
        }
    }

    @Override
    public void logEventAddTapped(String eventName) {
        for (CFPAnalyticsProvider analyticsProvider: analyticsProviders) {
            analyticsProvider.logEventAddTapped(eventName);
        }
    }

    @Override
    public void logEventLocationTapped(String eventName) {
        for (CFPAnalyticsProvider analyticsProvider: analyticsProviders) {
            analyticsProvider.logEventLocationTapped(eventName);
        }
    }

    @Override
    public void logEventAdded(String eventName) {
        for (CFPAnalyticsProvider analyticsProvider: analyticsProviders) {
            analyticsProvider.logEventAdded(eventName);
        }
    }

    @Override
    public void logEventScreenViewed(String eventNameNotApplicable) {
        for (CFPAnalyticsProvider analyticsProvider: analyticsProviders) {
            analyticsProvider.logEventScreenViewed(eventNameNotApplicable);
        }
    }

    @Override
    public void logTipsScreenViewed(CFPAnalyticsScreen cfpScreen, String tipTitle) {
        for (CFPAnalyticsProvider analyticsProvider: analyticsProviders) {
            analyticsProvider.logTipsScreenViewed(cfpScreen, tipTitle);
        }
    }

    @Override
    public void logFilterSelected(String filterType, String titleName) {
        for (CFPAnalyticsProvider analyticsProvider: analyticsProviders) {
            analyticsProvider.logFilterSelected(filterType, titleName);
        }
    }

}
