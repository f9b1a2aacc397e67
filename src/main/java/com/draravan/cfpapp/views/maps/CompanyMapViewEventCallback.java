package com.draravan.cfpapp.views.maps;

/**
 * Handles the events received from the CompanyMapView
 */
public interface CompanyMapViewEventCallback {


    /**
     * Check if the SlidingPanel that is made up of the Containing LinearLayout and
     * CompanyMapView is in the correct position to appear.
     * @param offset the offset at which the SlidingPanel is to appear
     * @param shouldAnimate the flag to determine if the SlidingPanel is told to animate into view
     * @return false if the SlidingPanel should not be moved into view, true if cleared to move into view
     */
    boolean shouldAppear(int offset, boolean shouldAnimate);

    /**
     * Called when the Company Map View has appeared
     * @param mapOffset the position of the Company Map View relative to the top of the screen
     * @param showNotesEntrypoint true if the notes entry point should be shown, false otherwise
     */
    void appearedAtHeight(int mapOffset, boolean showNotesEntrypoint);

    /**
     * The method that is called when the CompanyMapView X button is tapped
     */
    void onCompanyDismissTapped();
}
