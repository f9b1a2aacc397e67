package com.draravan.cfpapp.views.maps;

import android.os.Bundle;
import android.util.SparseArray;

import com.draravan.cfpapp.provider.CFPCursorModel;

import java.lang.ref.WeakReference;

/**
 * Keeps the company selected on each map plus the current map and day. The view is held weakly, so
 * every entry point first checks that it still exists and does nothing to it when it is gone.
 */
public class MapDashPresenter {

    private static final String MAPS_TO_COMPANIES = "MAPS_TO_COMPANIES";
    private static final String CURRENT_MAP = "CURRENT_MAP";
    private static final String CURRENT_DAY = "CURRENT_DAY";

    public static final String TAG = "MAP_DASH_PRESENTER";

    private String mCurrentDay;
    private int mCurrentMapId;

    private WeakReference<MapDashView> mMapDashViewWeakReference;

    /**
     * Keyed by map ID, with at most one company per map. An entry is removed on dismiss, and all
     * entries are cleared when the day changes.
     */
    private SparseArray<CFPCursorModel> mMapIdToCompanyMap;


    public MapDashPresenter(MapDashView mapDashView, int currentMapId, String day) {
        mMapDashViewWeakReference = new WeakReference<>(mapDashView);
        mMapIdToCompanyMap = new SparseArray<>();
        mCurrentMapId = currentMapId;
        mCurrentDay = day;
    }

    /**
     * The methods where all logic is performed when a company is received from either scanning
     * a QR code or tapping a NFC tag
     * @param mapId the ID of the map on which to show the company
     * @param cfpCursorModel the CFPCursorModel of the company to show
     */
    public void onCompanyReceived(int mapId, CFPCursorModel cfpCursorModel) {
        MapDashView mapDashView = mMapDashViewWeakReference.get();

        if (mapDashView == null || cfpCursorModel == null) {
            return;
        }

        if (mapDashView.companyCanBeDisplayed(cfpCursorModel)) {
            CFPCursorModel companyOnMap = mMapIdToCompanyMap.get(mapId);
            // The map and panel are reset only when the map changes or a different company
            // arrives. Receiving the company already shown on the current map goes straight to
            // showReceivedCompany.
            if (mapId != mCurrentMapId || !cfpCursorModel.equals(companyOnMap)) {
                mCurrentMapId = mapId;
                // Removing the entry means a following onCompanySelected for this company is not
                // ignored as a repeat of the stored one.
                mMapIdToCompanyMap.remove(mapId);
                mapDashView.changeToMap(mapId, false);

                String companyDayAttendingString = cfpCursorModel.getString(
                        "day_attending", "");

                // The day switches only when the company does not attend the current day. A
                // company at both the current day and another day keeps the current day.
                if (shouldDayChangeForReceivedCompany(companyDayAttendingString)) {
                    String companyDay = getDayFromCompanyDayAttending(companyDayAttendingString);
                    mapDashView.changeToDay(companyDay, false);
                }

                // Clears any panel from the previous map or company, without animation, before the
                // received company is shown.
                mapDashView.dismissCompany(false, true);
            }

            mapDashView.showReceivedCompany();
        } else {
            mapDashView.showInvalidCompany();
        }
    }

    /**
     * Method to extract the company day string that's to be shown on the MapFragment
     * @param companyDayAttendingString A string containing the day(s) that the company is attending.
     *                                  If it is one day, it is the name of the day. If the
     *                                  company is attending multiple days, it is a
     *                                  comma-separated list of the days that the company is attending.
     */
    private String getDayFromCompanyDayAttending(String companyDayAttendingString) {
        // For example, "Monday, Tuesday" gives "Monday". A single-day string is returned as is,
        // without trimming.
        if (companyDayAttendingString.contains(",")) {
            String[] companyDaysArray = companyDayAttendingString.split(",");
            return companyDaysArray[0].trim();
        } else {
            return companyDayAttendingString;
        }
    }

    /**
     * Method to determine if the day on which the received company is attending should be
     * changed to or not
     * @param companyDayAttendingString A string containing the day(s) that the company is attending.
     *                                  If it is one day, it is the name of the day. If the
     *                                  company is attending multiple days, it is a
     *                                  comma-separated list of the days that the company is attending.
     * @return True if the received company is not attending the current day, false otherwise
     */
    private boolean shouldDayChangeForReceivedCompany(String companyDayAttendingString) {
        // For example, with current day "Tuesday", "Monday, Tuesday" gives false. A single-day
        // value must match exactly, since it is not trimmed. mCurrentDay must not be null here.
        boolean shouldDayChange = true;
        if (companyDayAttendingString.contains(",")) {
            String[] companyDaysArray = companyDayAttendingString.split(",");
            for (String day : companyDaysArray) {
                if (mCurrentDay.equals(day.trim())) {
                    shouldDayChange = false;
                    break;
                }
            }
        } else {
            shouldDayChange = !mCurrentDay.equals(companyDayAttendingString);
        }
        return shouldDayChange;
    }

    /**
     * The method that's to be triggered when a company has been tapped on the map
     * @param mapId the ID of the map on which to show the company
     * @param cfpCursorModel the CFPCursorModel of the company that was selected
     */
    public void onCompanySelected(int mapId, CFPCursorModel cfpCursorModel) {
        MapDashView mapDashView = mMapDashViewWeakReference.get();

        if (mapDashView == null) {
            return;
        }

        CFPCursorModel currentCompanyOnMap = mMapIdToCompanyMap.get(mapId);
        // cfpCursorModel must not be null, since equals is called on it. Selecting the company
        // already stored for this map does nothing.
        if (cfpCursorModel.equals(currentCompanyOnMap)) {
            return;
        }

        mMapIdToCompanyMap.put(mapId, cfpCursorModel);

        // A company selected on a map that is not showing is still stored, and onMapChange shows
        // it later.
        if (mCurrentMapId == mapId) {
            mapDashView.showCompany(cfpCursorModel, true);
        }
    }

    /**
     * The method that is to be triggered when an already displayed company's details are to be updated
     * @param mapId the ID of the map on which to show the company
     * @param cfpCursorModel the CFPCursorModel of the company that was selected
     */
    public void onCompanyUpdated(int mapId, CFPCursorModel cfpCursorModel) {
        MapDashView mapDashView = mMapDashViewWeakReference.get();
        // Only replaces an existing entry, so an update cannot bring back a dismissed company. The
        // view is not redrawn here.
        if (mapDashView == null || mMapIdToCompanyMap.get(mapId) == null) {
            return;
        }
        mMapIdToCompanyMap.put(mapId, cfpCursorModel);
    }

    /**
     * The method that is to be triggered when the map is changed.
     * @param mapId the new map being shown
     */
    public void onMapChange(int mapId) {
        if (mCurrentMapId == mapId) {
            return;
        }

        // The current map is updated even when the view is gone.
        mCurrentMapId = mapId;
        MapDashView mapDashView = mMapDashViewWeakReference.get();

        if (mapDashView != null) {
            CFPCursorModel companyOnMap = mMapIdToCompanyMap.get(mCurrentMapId);
            if (companyOnMap != null) {
                mapDashView.showCompany(companyOnMap, false);
            } else {
                mapDashView.dismissCompany(true, true);
            }
        }
    }

    /**
     * The method that is to be triggered when the day that the maps are being shown on is changed
     * @param day the new day being shown
     */
    public void onDayChange(String day) {
        // A null current day always counts as a change.
        if (mCurrentDay != null && mCurrentDay.equals(day)) {
            return;
        }

        mCurrentDay = day;
        // Selections belong to the old day, so every map's company is dropped.
        clearAllCompanies();

        MapDashView mapDashView = mMapDashViewWeakReference.get();
        if (mapDashView != null) {
            mapDashView.dismissCompany(true, true);
        }
    }

    /**
     * Clear all the information regarding displayed companies on each map
     */
    private void clearAllCompanies() {
        mMapIdToCompanyMap.clear();
    }


    /**
     * The method that is to be triggered when the CompanyMapView begins to be dismissed
     */
    public void onCompanyDismiss() {
        MapDashView mapDashView = mMapDashViewWeakReference.get();
        if (mapDashView == null) {
            return;
        }
        // Used when a dismissal is already under way, so only the state and marker are cleared.
        // onCompanyDismissTapped also asks the view to dismiss.
        mMapIdToCompanyMap.remove(mCurrentMapId);
        mapDashView.removeMarker();
    }

    /**
     * The method that is to be triggered when the CompanyMapView X is tapped
     */
    public void onCompanyDismissTapped() {
        MapDashView mapDashView = mMapDashViewWeakReference.get();
        if (mapDashView == null) {
            return;
        }

        mMapIdToCompanyMap.remove(mCurrentMapId);
        mapDashView.removeMarker();
        mapDashView.dismissCompany(true, false);
    }

    /**
     * Save the instance state
     * @return a bundle containing all information needed to restore the state of the MapDashFragment
     */
    public Bundle saveStateIntoBundle() {
        Bundle saveStateBundle = new Bundle();
        saveStateBundle.putSparseParcelableArray(MAPS_TO_COMPANIES, mMapIdToCompanyMap);
        saveStateBundle.putInt(CURRENT_MAP, mCurrentMapId);
        saveStateBundle.putString(CURRENT_DAY, mCurrentDay);
        return saveStateBundle;
    }

    /**
     * Load up a bundle to restore the state of the MapDashFragment
     * @param bundle the bundle to load in from
     */
    public void loadBundle(Bundle bundle) {
        // Replaces the whole map. If the key is missing this is null and the get below throws. Day
        // and map fall back to their current values when absent.
        mMapIdToCompanyMap = bundle.getSparseParcelableArray(MAPS_TO_COMPANIES);
        mCurrentDay = bundle.getString(CURRENT_DAY, mCurrentDay);
        mCurrentMapId = bundle.getInt(CURRENT_MAP, mCurrentMapId);

        MapDashView mapDashView = mMapDashViewWeakReference.get();

        CFPCursorModel currentCompany = mMapIdToCompanyMap.get(mCurrentMapId);
        if (mapDashView != null && currentCompany != null) {
            mapDashView.loadCompanyFromBundle(currentCompany, false);
        }
    }
}
