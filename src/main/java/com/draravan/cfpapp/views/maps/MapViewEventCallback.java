/*
 * Events a map reports, each carrying that map's ID: company updated, selected, pan-zoomed, or a
 * marker panned into view.
 */
package com.draravan.cfpapp.views.maps;

import com.draravan.cfpapp.provider.CFPCursorModel;

public interface MapViewEventCallback {

    void onCompanyUpdated(int mapId, CFPCursorModel companyCursorModel);

    void onCompanySelected(int mapId, CFPCursorModel companyToDisplay);

    void onCompanyPanZoom(int mapId, CFPCursorModel companyToDisplay);

    void onMarkerPannedIntoView(int mapId);
}
