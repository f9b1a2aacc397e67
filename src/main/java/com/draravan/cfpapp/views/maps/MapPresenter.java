package com.draravan.cfpapp.views.maps;

import com.draravan.cfpapp.models.MappedCompaniesInteractor;
import com.draravan.cfpapp.provider.CFPCursorModel;
import com.draravan.cfpapp.provider.SpDataStore;
import com.draravan.cfpapp.utils.Predicate;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Chooses which company the map zooms to and matches taps to company markers. Receives the
 * interactor's query results through QueryCallback.
 */
public class MapPresenter implements MappedCompaniesInteractor.QueryCallback {

    public static final String TAG = "MAP_PRESENTER";

    public static final String ALL_FILTER_TYPE = "ALL_TYPE";
    public static final String FAVORITE_FILTER_TYPE = "FAVORITE_FILTER_TYPE";
    public static final String SPONSOR_FILTER_TYPE = "SPONSOR_FILTER_TYPE";

    private MapView mMapView;
    /**
     * Tap search radius in pixels. A marker exactly this far away still matches.
     */
    private final double MAX_SEARCH_RANGE_IN_PX = 200;

    private ArrayList<CFPCursorModel> mCompanyList;
    private MappedCompaniesInteractor mMappedCompaniesInteractor;
    private SpDataStore mSpDataStore;
    private CFPCursorModel mCompanyToDisplay;
    private String mFairId;

    /** Enum indicating the zoom speeds **/
    public enum ZoomSpeed {
        ZOOM_FAST, ZOOM_NORMAL
    }

    /** Enum indicating if a delay is to be applied to the MapView's zoom animation **/
    public enum AnimationDelay {
        LONG_DELAY, NO_DELAY
    }


    public void onAttach(MapView mapView) {
        mMapView = mapView;
    }

    public void onDetach() {
        // The interactor must already be set. Cancelling stops a pending retrieval from calling
        // back after detach, and a null view makes later callbacks skip the zoom.
        mMappedCompaniesInteractor.cancelRetrievalTask();
        mMapView = null;
    }

    /**
     * Inject the MappedCompaniesInteractor dependency
     */
    public void setMappedCompaniesInteractor(MappedCompaniesInteractor mappedCompaniesInteractor) {
        // Only the first interactor is kept, so the callback is registered once and later calls
        // are ignored.
        if (mMappedCompaniesInteractor == null) {
            mMappedCompaniesInteractor = mappedCompaniesInteractor;
            mMappedCompaniesInteractor.setQueryCallback(this);
        }
    }


    /**
     * Inject the SPDataStore dependency
     */
    public void setSpDataStore(SpDataStore spDataStore) {
        mSpDataStore = spDataStore;
    }

    /**
     * Simple getter for the mCompanyList
     * @return mCompanyList - the ArrayList<CFPCursorModel> of companies that are located on the
     * currently displayed map
     */
    public ArrayList<CFPCursorModel> getCompanyList() {
        return mCompanyList;
    }

    /**
     * Simple setter for the mCompanyList
     * @param companyList an ArrayList<CFPCursorModel> of companies which are present on the
     * initial display of the map
     */
    public void setCompanyList(ArrayList<CFPCursorModel> companyList) {
        mCompanyList = companyList;
    }

    /**
     * Simple setter for the mCompanyToDisplay member field
     * @param company the CFPCursorModel of the Company to zoom into
     */
    public void setCompanyToDisplay(CFPCursorModel company) {
        mCompanyToDisplay = company;
    }

    /**
     * Simple setter for the mFairId member field
     * @param fairId the Fair ID for the Fair
     */
    public void setFairId(String fairId) {
        mFairId = fairId;
    }

    /**
     * Return a CFPCursorModel from a subset of the origCompanyList that matches the criteria in the
     * filterType. If the filterType is FAVORITE_FILTER_TYPE, a random company will be selected from
     * the subset of companies that are marked as favorites. If the filterType is SPONSOR_FILTER_TYPE,
     * a random company will be selected from the subset of companies that are marked as sponsors.
     * Otherwise, a random company will be selected from all companies
     * in the origCompanyList passed in
     * @param origCompanyList an ArrayList<CFPCursorModel> of companies to filter from
     * @param filterType a String value defining the filtering type
     * @return a CFPCursorModel of a company on the map to display, or null if none matches
     */
    public CFPCursorModel getRandomFilteredCompany(ArrayList<CFPCursorModel> origCompanyList, final String filterType) {
        ArrayList<CFPCursorModel> filteredCompanyList =
                (ArrayList<CFPCursorModel>) Predicate.filter(origCompanyList,
                        new Predicate.IPredicate<CFPCursorModel>() {
                            @Override
                            public boolean apply(CFPCursorModel companyCursorModel) {
                                if (filterType.equals(FAVORITE_FILTER_TYPE)) {
                                    return companyCursorModel.getBoolean("is_favorite", false);
                                } else if (filterType.equals(SPONSOR_FILTER_TYPE)) {
                                    return companyCursorModel.getBoolean("is_sponsor", false);
                                } else if (filterType.equals(ALL_FILTER_TYPE)) {
                                    return true;
                                }
                                // Unknown filter types match every company, the same as
                                // ALL_FILTER_TYPE.
                                return true;
                            }
                        });

        // Shuffles the list returned by Predicate.filter in place; taking index 0 then gives a
        // random pick.
        Collections.shuffle(filteredCompanyList); // randomise the order of the ArrayList
        if (!filteredCompanyList.isEmpty()) { // the shuffled list is not empty
            return filteredCompanyList.get(0);
        } else {
            return null;
        }
    }

    /**
     * Given a X- and Y-coordinate, find the closest company marker on the map.
     * @return the full CFPCursorModel of the closest company if one is found within a 200px radius
     * of the point, otherwise null
     */
    public CFPCursorModel findClosestCompanyToPoint(int xCoord, int yCoord) {
        if (getCompanyList() == null) { // if no companies currently set to be displayed
            return null;
        }
        double shortestDistance = Double.MAX_VALUE;
        CFPCursorModel closestCompanyCursorModel = null;

        for (int index = 0; index < getCompanyList().size(); index++) {
            CFPCursorModel companyCursorModel = getCompanyList().get(index);

            // Coordinates are stored as strings, parsed as doubles and truncated toward zero; for
            // example, "12.9" becomes 12. A missing value becomes 0, and a company whose
            // coordinates are not numeric is skipped.
            double distance;
            try {
                distance = findDistance(xCoord, yCoord,
                        (int) Double.valueOf(companyCursorModel.getString("x1", "0")).doubleValue(),
                        (int) Double.valueOf(companyCursorModel.getString("y1", "0")).doubleValue());
            } catch (NumberFormatException e) {
                continue;
            }

            if (distance <= MAX_SEARCH_RANGE_IN_PX) {
                // Strictly less, so on a tie the earlier company in the list wins.
                if (distance < shortestDistance) {
                    shortestDistance = distance;
                    closestCompanyCursorModel = companyCursorModel;
                }
            }
        }

        if (closestCompanyCursorModel != null) { // if we found a company close by
            // List entries are only used for the hit test; the returned model is reloaded in full
            // by "_id", which defaults to 0 when absent.
            long companyID = closestCompanyCursorModel.getInteger("_id", 0);
            closestCompanyCursorModel = mMappedCompaniesInteractor.getFullCompanyDetails(companyID);
        }

        return closestCompanyCursorModel;
    }


    /**
     * Return the Euclidean distance between point 1 (x1, y1) and point 2 (x2, y2)
     * @param x1 X-coordinate of the first point
     * @param y1 Y-coordinate of the first point
     * @param x2 X-coordinate of the second point
     * @param y2 Y-coordinate of the second point
     * @return the distance between the two points, as a double
     */
    private double findDistance(int x1, int y1, int x2, int y2) {
        // For example, (0,0) and (3,4) give 5.0. The squares are computed in int, so each axis
        // difference must stay below 32768 for the sum not to overflow.
        return Math.sqrt(((x1-x2)*(x1-x2)) + ((y1-y2)*(y1-y2)));
    }

    /**
     * If a company to display is set, pans and zooms to it. Otherwise, if the first zoom for
     * the fair has not been done yet, retrieves the active mapped companies so that one can be
     * picked to zoom to. The company to display is cleared afterwards.
     */
    public void onHandleAnimation() {

        // Nothing happens until the interactor, data store and view are all present.
        if ((mMappedCompaniesInteractor != null) && (mSpDataStore != null) && (mMapView != null)) {
            if (mCompanyToDisplay != null) { // if there is a Company to display (a single company)
                if (mMapView.handlePanZoom(mCompanyToDisplay, ZoomSpeed.ZOOM_FAST, AnimationDelay.LONG_DELAY, mSpDataStore.isFirstZoomDone(mFairId))) {
                    // The first-zoom flag is stored per fair and set only when the view reports
                    // the pan/zoom as done.
                    mSpDataStore.setFirstZoomDone(true, mFairId);
                }
            } else {
                if (!mSpDataStore.isFirstZoomDone(mFairId)) { // if the zoom animation hasn't been performed yet
                    // The result arrives asynchronously in onCompaniesRetrieved.
                    mMappedCompaniesInteractor.getActiveMappedCompanies();
                }
            }
            // Cleared whether or not the zoom succeeded.
            mCompanyToDisplay = null;
            mMapView.setCompanyToDisplay(null);
        }
    }


    /**
     * The callback that is called by MappedCompaniesInteractor to deliver
     * the result of the query after it has finished retrieving all Mapped Companies
     * @param mappedCompanies the ArrayList of all <b>CFPCursorModel</b>s of all Mapped Companies
     * in the Fair
     */
    @Override
    public void onCompaniesRetrieved(ArrayList<CFPCursorModel> mappedCompanies) {
        // Check to make sure that the mappedCompanies ArrayList is valid
        if (mappedCompanies != null && !mappedCompanies.isEmpty()) {
            // check mCompanyToDisplay. If it isn't null, then we can display that
            // company. Otherwise, we should pick out a random favorite company to zoom to,
            // a random sponsor if no favorites are present, or a random company if neither is present
            CFPCursorModel companyToDisplay = mCompanyToDisplay;
            // Falls back from favorites to sponsors to any company. The list is non-empty, so the
            // last step always yields one.
            if (companyToDisplay == null) {
                companyToDisplay = getRandomFilteredCompany(
                        mappedCompanies, FAVORITE_FILTER_TYPE);
            }
            if (companyToDisplay == null) {
                companyToDisplay = getRandomFilteredCompany(
                        mappedCompanies, SPONSOR_FILTER_TYPE);
            }
            if (companyToDisplay == null) {
                companyToDisplay = getRandomFilteredCompany(
                        mappedCompanies, ALL_FILTER_TYPE);
            }

            if ((companyToDisplay != null) && (mMapView != null)) {
                CFPCursorModel fullCompanyDetails = mMappedCompaniesInteractor.getFullCompanyDetails(
                        companyToDisplay.getInteger("_id", 0));
                // mSpDataStore is not null-checked here; the query is only started from
                // onHandleAnimation after that check.
                if (mMapView.handlePanZoom(fullCompanyDetails, ZoomSpeed.ZOOM_NORMAL, AnimationDelay.NO_DELAY, mSpDataStore.isFirstZoomDone(mFairId))) {
                    mSpDataStore.setFirstZoomDone(true, mFairId);
                    // The pending company is cleared only when the zoom succeeds.
                    if (mCompanyToDisplay != null) {
                        mCompanyToDisplay = null;
                        mMapView.setCompanyToDisplay(null);
                    }
                }
            }
        }
    }

    public CFPCursorModel getFullCompanyDetails(long empId) {
        return mMappedCompaniesInteractor.getFullCompanyDetails(empId);
    }
}
