package com.draravan.cfpapp.views.maps;

import com.draravan.cfpapp.provider.CFPCursorModel;

/**
 * The MapDashView interface is to be called when these events happen:
 * A company has been received and is to be displayed.
 * A displayed company is to be updated.
 * A company has been selected for further details.
 * The displayed map has changed as a result of user input.
 * The displayed day on the maps has changed as a result of user input.
 * A displayed company is to be removed when the CompanyMapView X (dismiss) button is tapped.
 */

public interface MapDashView {


    /**
     * Convenience callback that is to be triggered when the company passed into it has been
     * received and being shown on the map.
     */
    void showReceivedCompany();

    /**
     * Convenience callback that is to be triggered when the company received by MapDashFragment is considered
     * invalid for being shown by the user.
     */
    void showInvalidCompany();

    /**
     * Convenience callback to check if a company can be displayed or not
     * @param cfpCursorModel the company to check
     */
    boolean companyCanBeDisplayed(CFPCursorModel cfpCursorModel);

    /**
     * Convenience callback to display the received Company's details on the CompanyMapView
     * @param cfpCursorModel The CFPCursorModel to show the details of
     * @param shouldAnimate The flag indicating if the CompanyMapView is to animate into view
     */
    void showCompany(CFPCursorModel cfpCursorModel, boolean shouldAnimate);

    /**
     * Convenience callback to change the map being displayed in the ViewPager
     * @param mapId The ID of the map to change to
     * @param in Flag
     */
    void changeToMap(int mapId, boolean in);

    /**
     * Convenience callback to change the day being displayed
     * @param day The day to change to
     * @param shouldAnimate Flag
     */
    void changeToDay(String day, boolean shouldAnimate);

    /**
     * Load up a stored CFPCursorModel in a Bundle, extracted by the MapDashPresenter
     * and restore the CompanyMapView
     * @param currentCompany the CFPCursorModel to load
     * @param shouldAnimate Flag
     */
    void loadCompanyFromBundle(CFPCursorModel currentCompany, boolean shouldAnimate);

    /**
     * Tell the SlidingPanelLayout to dismiss the company
     * @param shouldAnimate flag
     * @param shouldDestroyCompanyMapView flag
     */
    void dismissCompany(boolean shouldAnimate, boolean shouldDestroyCompanyMapView);

    /**
     * Remove the marker of the dismissed company from the map
     */
    void removeMarker();
}
