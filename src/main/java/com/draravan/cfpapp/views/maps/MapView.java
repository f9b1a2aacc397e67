/*
 * Lists what a map screen offers its presenter: panning and zooming to a company, holding a
 * company to display, animation timings and zoom scale, and marker checks. MapPresenter marks the
 * fair's first zoom as done only when handlePanZoom returns true.
 */
package com.draravan.cfpapp.views.maps;

import com.draravan.cfpapp.provider.CFPCursorModel;

public interface MapView {

    boolean handlePanZoom(CFPCursorModel company, MapPresenter.ZoomSpeed zoomSpeed,
                          MapPresenter.AnimationDelay animationDelayDuration,
                          boolean isFirstZoomDone);

    void setCompanyToDisplay(CFPCursorModel company);

    boolean isCompanyToDisplayValid();

    CFPCursorModel getCompanyToDisplay();

    int getAnimationDelayDuration(
            MapPresenter.AnimationDelay animationDelayDurationInput);

    boolean isMarkerInView();

    int getDoubleTapZoomAnimationDuration();

    int getZoomDuration(MapPresenter.ZoomSpeed zoomSpeed);

    int getMapZoomScaleFactor();

    boolean willOcclude(int yCoord);

    void moveMarkerIntoView(int yCoord);

    void displayEmployerTitleNotFoundToast();

    void removeMarker();


}
