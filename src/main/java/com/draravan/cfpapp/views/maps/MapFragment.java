/*
 * Shows one career-fair floor-plan image in a pan-and-zoom view and draws overlays on it: a star
 * or visited icon at each company's x1/y1 point, and a pin for the selected company. onCreate
 * reads the arguments and builds a MapPresenter, and onViewCreated starts BitmapWorkerTask to
 * decode the map image off the main thread. When that task finishes it sets the image and calls
 * initialLoad, which installs the tap gestures and starts the company CursorLoader. onLoadFinished
 * hands the rows to the presenter and redraws the overlays. The selected company is shared through
 * an activity-scoped MapCompanyViewModel, and events go to the parent fragment through
 * MapViewEventCallback.
 */
package com.draravan.cfpapp.views.maps;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.VectorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.draravan.cfpapp.DraraVan;
import com.draravan.cfpapp.R;
import com.draravan.cfpapp.custom.ImageOverlay;
import com.draravan.cfpapp.custom.MapCompanyViewModel;
import com.draravan.cfpapp.custom.PanZoomImageView;
import com.draravan.cfpapp.models.MappedCompaniesInteractor;
import com.draravan.cfpapp.provider.ActiveFairAccessor;
import com.draravan.cfpapp.provider.CFPCursorModel;
import com.draravan.cfpapp.provider.Server;
import com.draravan.cfpapp.provider.SpDataStore;
import com.draravan.cfpapp.provider.TitleOverrides;
import com.draravan.cfpapp.utils.MapUtils;
import com.draravan.cfpapp.views.MainNavigationActivity;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/** Shown within a class that only needs to display the Career Fair map.
 */
public class MapFragment extends Fragment implements MapView,
        LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Passed to calculateScaleFactor once the image is set, and the result becomes the view's
     * maximum scale.
     */
    public static final int MAP_MAX_SCALE = 5;
    /**
     * Number of equal double-tap steps between the view's minimum and maximum scale.
     */
    public static final int MAP_DOUBLE_TAP_COUNT = 4;
    private static final String TAG = "MAP_FRAGMENT";
    /**
     * Extra pixels of height given to each overlay bitmap for its drop shadow; the same value is
     * passed to every ImageOverlay.
     */
    private static final int OVERLAY_SHADOW_HEIGHT_BUFFER_IN_PX = 10;
    private static final int OVERLAY_SHADOW_DY_IN_PX = 5;
    /**
     * Compared against screen width in whole inches (widthPixels / densityDpi, integer division)
     * to choose phone or tablet icon sizes.
     */
    private static final int DEVICE_THREE_INCH = 3;
    /**
     * Bundle and argument keys; MAP_STATE and COMPANY_STATE are written in onSaveInstanceState and
     * read back on recreation.
     */
    private static final String STARTING_DAY = "STARTING_DAY";
    private static final String MULTI_MAP_FAIR = "MULTI_MAP_FAIR";
    private static final String MAP_MARKER_OVERLAY = "MAP_MARKER_OVERLAY";
    private static final String MAP_STAR_OVERLAY = "MAP_STAR_OVERLAY";
    public static final String MAP_STATE = "MAP_STATE";
    public static final String COMPANY_STATE = "COMPANY_STATE";

    private PanZoomImageView mPanZoomImageView;
    /**
     * Most recent pin overlay added for the selected company; removeMarker, willOcclude,
     * isMarkerInView and moveMarkerIntoView all work on it, and each returns early when it is
     * null.
     */
    private ImageOverlay mLastAnchorIcon;

    /**
     * Divisors applied to a pixel size: the marker ones to the marker dimensions or densityDpi,
     * the star ones to densityDpi.
     */
    private int PHONE_MAP_MARKER_SCALE_FACTOR = 4;
    private int PHONE_STAR_SCALE_FACTOR = 8;
    private int TABLET_MAP_MARKER_SCALE_FACTOR = 6;
    private int TABLET_STAR_SCALE_FACTOR = 7;

    /**
     * Overlay bitmaps are built lazily on first draw and reused for the fragment's lifetime, so
     * their size is fixed by the first computation.
     */
    private Bitmap mVisitedBitmap;
    private Bitmap mFavoriteBitmap;
    private Bitmap mMapMarkerBitmap;

    /**
     * Company whose pin is drawn; null means no pin. It is saved in the instance state and
     * refreshed after each load.
     */
    private CFPCursorModel mCurrentCompany;
    private int mCurrentMapID;
    /**
     * Read from shared preferences under "selectedFairID", with 0 when the key is absent; it
     * filters the company query.
     */
    private Integer mCurrentFairID;
    private MapPresenter mMapPresenter;
    private boolean mIsMultiDay = false;
    /**
     * Used only when the fair is multi-day; it is matched as a substring of day_attending in the
     * loader query.
     */
    private String mDay = "Day 1";
    private boolean mIsMultiMap = false;
    private MapViewEventCallback mOnMapViewEventCallback;
    /**
     * Kept so onDestroy can cancel a decode that is still running.
     */
    private BitmapWorkerTask mMapLoadTask;
    /**
     * Set to false by BitmapWorkerTask when it falls back to the placeholder image; it then
     * suppresses star and visited icons, the company loader and the not-found toast.
     */
    private boolean mIsMapValid = true;
    /**
     * Set by each finished load and cleared by checkForRefresh, so a redraw happens once per load.
     */
    private boolean mShouldRedrawMap = false;

    /** Required empty public constructor */
    public MapFragment() {
    }

    /**
     * Create a new instance of MapFragment.
     *
     * @param appId   The app ID of the map.
     * @param isMultiMap Whether the event has multiple maps.
     * @param startingDay  If multi-day, which day is the fragment starting on.
     * @param isMultiDay   Boolean to indicate if this is a multi-day fair.
     *
     * @return A new instance of fragment MapFragment.
     */
    public static MapFragment newInstance(int appId, Boolean isMultiMap, String startingDay, boolean isMultiDay) {
        MapFragment fragment = new MapFragment();
        Bundle args = new Bundle();
        // The key strings here must match the ones onCreate reads back.
        args.putInt("map_app_id", appId);
        args.putBoolean(MULTI_MAP_FAIR, isMultiMap);
        args.putString(STARTING_DAY, startingDay);
        args.putBoolean("selectedFairIsMultiDay", isMultiDay);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Get fair info from the fragment's arguments.
     *
     * @param savedInstanceState  The last instance of MapFragment when it was active, if any.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires an attached activity, since getActivity() is dereferenced directly.
        mCurrentFairID = getActivity().getSharedPreferences(DraraVan.getSP(),
                Context.MODE_PRIVATE).getInt("selectedFairID", 0);

        mIsMultiDay = getArguments().getBoolean("selectedFairIsMultiDay", false);
        mCurrentMapID = getArguments().getInt("map_app_id");
        mIsMultiMap = getArguments().getBoolean(MULTI_MAP_FAIR);
        // On single-day fairs mDay keeps "Day 1", and the day filter is skipped in onCreateLoader
        // anyway.
        if(mIsMultiDay){
            mDay = getArguments().getString(STARTING_DAY);
        }

        // Must run after the argument fields are set, because the interactor is built from their
        // current values.
        setupMapPresenter();

        // The callback is optional; every use checks it for null, so a parent that does not
        // implement MapViewEventCallback just receives no events.
        Fragment parentFragment = getParentFragment();
        if(parentFragment instanceof MapViewEventCallback){
            mOnMapViewEventCallback = (MapViewEventCallback) getParentFragment();
        }
    }

    // Attach the map presenter and give it its data sources
    private void setupMapPresenter() {
        mMapPresenter = new MapPresenter();
        mMapPresenter.onAttach(this); // binds to the view for associated UI methods
        // The interactor takes every flag and id as a string, so booleans become "true"/"false"
        // and ids become their decimal text.
        MappedCompaniesInteractor mappedCompaniesInteractor = new MappedCompaniesInteractor(getContext(), String.valueOf(mIsMultiMap),
                mDay, mIsMultiDay, String.valueOf(mCurrentMapID), String.valueOf(mCurrentFairID));
        mMapPresenter.setMappedCompaniesInteractor(mappedCompaniesInteractor);
        SpDataStore spDataStore = SpDataStore.getInstance(getContext());
        mMapPresenter.setSpDataStore(spDataStore);
        // The presenter's fair id comes from ActiveFairAccessor's app id, which is a separate
        // source from the "selectedFairID" preference used for queries here.
        mMapPresenter.setFairId(String.valueOf(ActiveFairAccessor.getInstance().getAppId()));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Overlays are rebuilt only once the image is ready, because drawing needs the decoded
        // map; before that, the load path draws them.
        if(mPanZoomImageView.isReady()){
            mPanZoomImageView.clearOverlays();
            drawFavoriteAndVisitOverlays();
            drawCompanyMarkerOverlay();
        }
    }

    @Override
    public void onDestroy() {
        // Detaches the presenter and cancels the image decode so neither calls back into a
        // destroyed fragment. Nulling the view makes later delayed runnables and gesture handlers
        // return early.
        mMapPresenter.onDetach(); // Detach the view from the presenter
        if (mMapLoadTask != null) {
            mMapLoadTask.cancel(true);
        }
        mPanZoomImageView = null;
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_floor_plan, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The restored company and day must be in place before the image loads and initialLoad
        // queries companies with mDay.
        if (savedInstanceState != null) {
            loadSavedInstance(savedInstanceState);
        }

        setupPanZoomImageView(view, savedInstanceState);
        loadBitmap(mCurrentMapID, mPanZoomImageView);
        // The observer is scoped to the view lifecycle. It acts only when this fragment's map id
        // equals the pager's current map id, so off-screen pages in a multi-map pager ignore the
        // change.
        ViewModelProviders.of(getActivity()).get(MapCompanyViewModel.class).isCompanyValid().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean isValidCompany) {
                if (mCurrentMapID == MapViewPager.getMapId()) {
                    if (isValidCompany != null && isValidCompany) {
                        // The company is read from the shared view model, not from the observed
                        // Boolean, so the Boolean only says whether that value can be shown.
                        CFPCursorModel companyToDisplay = getCompanyToDisplay();
                        mMapPresenter.setCompanyToDisplay(companyToDisplay);
                        if(companyToDisplay != null){
                            onCompanyReceived(companyToDisplay);
                        }
                    } else {
                        // Without a usable company, the toast appears only when the image is
                        // ready, the map screen is the current fragment, and the map is not the
                        // placeholder.
                        if (mPanZoomImageView.isReady()) {
                            if (MainNavigationActivity.getCurrentFragmentName().equals(MapParentFragment.BACKSTACK_NAME) && mIsMapValid) {
                                displayEmployerTitleNotFoundToast();
                            }
                        }
                    }
                }
            }
        });
    }

    private void setupPanZoomImageView(View view, final Bundle savedInstanceState) {
        mPanZoomImageView = (PanZoomImageView) view.findViewById(R.id.panZoomImageView);
        // Double-tap zoom centres on the tap, and panning is limited so the image centre stays
        // inside the view.
        mPanZoomImageView.setDoubleTapZoomStyle(SubsamplingScaleImageView.ZOOM_FOCUS_CENTER);
        mPanZoomImageView.setPanLimit(SubsamplingScaleImageView.PAN_LIMIT_CENTER);
        int navigationPadding = getResources().getDimensionPixelSize(R.dimen.navigation_bar_height);
        // The bottom padding keeps content clear of the navigation bar; isMarkerInView subtracts
        // the same dimension.
        mPanZoomImageView.setPadding(0, 0, 0, navigationPadding);

        // Disable quick scale, since we use a custom double tap detector
        mPanZoomImageView.setQuickScaleEnabled(false);

        // Only onReady does anything here. Once the image can be drawn, the visible page pushes
        // any pending company to the presenter and asks it to run its animation.
        mPanZoomImageView.setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
            @Override
            public void onReady() {
                if (mCurrentMapID == MapViewPager.getMapId()) {
                    if (getCompanyToDisplay() != null) {
                        mMapPresenter.setCompanyToDisplay(getCompanyToDisplay());
                    }
                    mMapPresenter.onHandleAnimation();
                }
            }

            @Override
            public void onImageLoaded() {
            }

            @Override
            public void onPreviewLoadError(Exception e) {
            }

            @Override
            public void onImageLoadError(Exception e) {
            }

            @Override
            public void onTileLoadError(Exception e) {
            }

            @Override
            public void onPreviewReleased() {
            }
        });


        // The saved pan/zoom state is parked on the view; BitmapWorkerTask.onPostExecute reads it
        // back when it sets the image, so position survives rotation.
        if(savedInstanceState != null && savedInstanceState.containsKey(MAP_STATE)){
            mPanZoomImageView.setSavedImageViewState((ImageViewState) savedInstanceState.getSerializable(MAP_STATE));
        }
    }

    public void onCompanyReceived(CFPCursorModel company) {
        // Ignored on a multi-map page that is not current, or before the image is ready, so
        // mCurrentCompany is left unchanged in those cases.
        if (mIsMultiMap && (MapViewPager.getMapId() != mCurrentMapID)) return;
        if(mPanZoomImageView == null || !mPanZoomImageView.isReady()) return;
        this.mCurrentCompany = company;

        mPanZoomImageView.clearOverlays();
        // Restarting loader 1 re-runs the company query, so favorite and visited flags are fresh;
        // onLoadFinished then redraws again with the new rows.
        LoaderManager.getInstance(this).restartLoader(1, null, this);
        drawFavoriteAndVisitOverlays();
        drawCompanyMarkerOverlay();
        mMapPresenter.onHandleAnimation();
    }

    /** Initial loading of fragment.
     *  Restores the selected day, installs the tap gestures and starts loading the mapped companies.
     */
    public void initialLoad() {
        // Applies the pager's day before the loader is started below, so the first query already
        // uses the right day.
        handlePersistence();
        final GestureDetector gestureDetector = new GestureDetector(getContext(),
                new GestureDetector.SimpleOnGestureListener() {

            // A single tap is converted from view pixels to image source pixels and rounded, e.g.
            // a view point mapping to (120.6, 88.2) becomes (121, 88).
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mPanZoomImageView == null || !mPanZoomImageView.isReady()) {
                    return true;
                }
                PointF sCoord = mPanZoomImageView.viewToSourceCoord(e.getX(), e.getY());
                onHandleTap(Math.round(sCoord.x), Math.round(sCoord.y));

                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (mPanZoomImageView == null || !mPanZoomImageView.isReady()) {
                    return super.onDoubleTap(e);
                }

                // Each double tap adds one step of the scale range. With min 1 and max 5 the step
                // is 1, so from scale 4.5 the target is min(5.5, 5) = 5.
                float step = (mPanZoomImageView.getMaxScale() - mPanZoomImageView.getMinScale()) / MAP_DOUBLE_TAP_COUNT;

                float targetScale = Math.min(mPanZoomImageView.getScale() + step, mPanZoomImageView.getMaxScale());
                PointF sCoord = mPanZoomImageView.viewToSourceCoord(e.getX(), e.getY());
                mPanZoomImageView.animateScaleAndCenter(targetScale, sCoord)
                        .withDuration(getDoubleTapZoomAnimationDuration())
                        .withEasing(SubsamplingScaleImageView.EASE_IN_OUT_QUAD)
                        .withInterruptible(false)
                        .start();
                return super.onDoubleTap(e);
            }
        });

        // The detector receives every touch; its return value decides whether the event counts as
        // consumed by this listener.
        mPanZoomImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return gestureDetector.onTouchEvent(motionEvent);
            }
        });

        // For a placeholder map no company query is started, so no icons are ever drawn on it. If
        // changeDay already restarted loader 1, initLoader just reuses that loader.
        if (mIsMapValid) {
            LoaderManager.getInstance(this).initLoader(
                    1,  //static ID for loading all entries
                    null,
                    this
            );
        }
    }

    private void loadSavedInstance(Bundle savedInstanceState) {
        mCurrentCompany = savedInstanceState.getParcelable(COMPANY_STATE);
        // The day is restored after onCreate built the interactor from the argument day, so it
        // affects only the loader query and later changeDay comparisons.
        mDay = savedInstanceState.getString("day_attending");
    }

    private void handlePersistence() {
        String day = MapViewPager.getCurrentDay();

        // The day toolbar is looked up in the activity, and the parent is cast to MapDashFragment,
        // so this assumes that layout and that parent.
        Toolbar dayToolbar = (Toolbar) getActivity().findViewById(R.id.dayToolbar);
        if(dayToolbar.getVisibility() == View.VISIBLE) {
            MapDashFragment dashFragment = (MapDashFragment) this.getParentFragment();
            // Only switch to the pager's day if it is valid for this map
            if (dashFragment.isDayValid(day)) {
                changeDay(day);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        View view = getView();
        if(view != null){
            // The view is found again from getView() instead of the field, because the field can
            // already be null after onDestroy.
            PanZoomImageView panZoomImageView = (PanZoomImageView) view.findViewById(R.id.panZoomImageView);
            ImageViewState imageViewState = panZoomImageView.getState();
            if(imageViewState != null){
                bundle.putSerializable(MAP_STATE, imageViewState);
            }
        }
        if (mCurrentCompany != null) {
            bundle.putParcelable(COMPANY_STATE, mCurrentCompany);
        }
        // The day is always saved, even for single-day fairs where it stays "Day 1".
        bundle.putString("day_attending", mDay);
    }

    // Handles tap event from Pan and Zoom Image View
    public void onHandleTap(int x, int y) {
        // The presenter picks the company nearest the source-pixel point. When it returns null,
        // the selection and overlays are left exactly as they were.
        CFPCursorModel company = mMapPresenter.findClosestCompanyToPoint(x, y);
        if (company != null) {
            mCurrentCompany = company;
            mPanZoomImageView.clearOverlays();
            // Star and visited icons are added before the pin, so the pin is the last overlay
            // added.
            drawFavoriteAndVisitOverlays();
            drawCompanyMarkerOverlay();
            if (mOnMapViewEventCallback != null && mCurrentCompany != null) {
                mOnMapViewEventCallback.onCompanySelected(mCurrentMapID, mCurrentCompany);
            }
        }
    }

    /** Change the map day.
     * The old day cursor is destroyed and the loader reset to take into acct the new day,
     * EXCEPT if the new day is the same as the old.
     */
    public void changeDay(String day) {
        // Reselecting the current day returns early, so the existing cursor and overlays are kept.
        if (day.equals(mDay)) {
            return;
        }
        mDay = day;
        if(mPanZoomImageView != null) {
            mPanZoomImageView.clearOverlays();
        }
        // The old selection may not attend the new day, so the pin is dropped. The restarted
        // loader re-runs onCreateLoader with the new mDay, and onLoadFinished redraws.
        mCurrentCompany = null;
        LoaderManager.getInstance(this).restartLoader(1, null, this);
    }

    /**
     * Clearing first and then adding star/visited icons and the pin rebuilds the overlays without
     * duplicates.
     */
    private void redrawMap() {
        if(mPanZoomImageView != null) {
            mPanZoomImageView.clearOverlays();
            drawFavoriteAndVisitOverlays();
            drawCompanyMarkerOverlay();
        }
    }

    /**
     * Only redraws when a load has finished since the last refresh, so repeated calls after a
     * single load cost nothing.
     */
    public void checkForRefresh() {
        if(mShouldRedrawMap) {
            redrawMap();
            mShouldRedrawMap = false;
        }
    }

    private void drawCompanyMarkerOverlay() {
        // With no selection there is no pin; mLastAnchorIcon keeps whatever it held before.
        if (mCurrentCompany == null)
            return;

        //Only create if it isn't already here
        if (mMapMarkerBitmap == null) {
            mMapMarkerBitmap = buildMapMarker();
        }

        try {
            // Missing coordinates default to "-1" and fail the non-negative check. Non-numeric
            // text throws and is logged, so either way no pin is drawn.
            double x = Double.valueOf(mCurrentCompany.getString("x1", "-1"));
            double y = Double.valueOf(mCurrentCompany.getString("y1", "-1"));

            if (x >= 0 && y >= 0) {
                // The pin is anchored at its bottom centre, so its point sits on the company
                // location. The double coordinates are truncated, e.g. 120.9 becomes 120.
                ImageOverlay imageOverlay = new ImageOverlay(mMapMarkerBitmap, (int) x, (int) y, false, ImageOverlay.OverlayAnchor.ANCHOR_BOTTOM_CENTER, OVERLAY_SHADOW_HEIGHT_BUFFER_IN_PX);
                mPanZoomImageView.addOverlay(imageOverlay);
                mLastAnchorIcon = imageOverlay;
            }
        } catch (NumberFormatException e) {
            Log.d(TAG, "No x/y company coords to parse.");
        }
    }

    /**
     * Both sizes are divided by PHONE_MAP_MARKER_SCALE_FACTOR; for example, a 96-pixel width
     * dimension gives a 24-pixel-wide marker.
     */
    private Bitmap buildMapMarker() {
        int phoneMarkerSize = getResources().getDimensionPixelSize(R.dimen.marker_width)/PHONE_MAP_MARKER_SCALE_FACTOR;
        int tabletMarkerSize = getResources().getDimensionPixelSize(R.dimen.marker_height)/PHONE_MAP_MARKER_SCALE_FACTOR;
        Bitmap markerBitmap;
        // On API 21 and above the platform VectorDrawable is used; older releases inflate the
        // support-library VectorDrawableCompat with the activity theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            VectorDrawable drawable = (VectorDrawable) getResources().getDrawable(R.drawable.ic_google_marker);
            markerBitmap = getOverlayBitmap(drawable, phoneMarkerSize, tabletMarkerSize);

        } else {
            VectorDrawableCompat drawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_google_marker, getActivity().getTheme());
            markerBitmap = getOverlayBitmap(drawable, phoneMarkerSize, tabletMarkerSize);
        }

        // MapUtils.addShadow is given a height OVERLAY_SHADOW_HEIGHT_BUFFER_IN_PX larger than the
        // marker, the same width, dark gray, and a 5-pixel vertical offset.
        return MapUtils.addShadow(markerBitmap, markerBitmap.getHeight() + OVERLAY_SHADOW_HEIGHT_BUFFER_IN_PX, markerBitmap.getWidth(),
                Color.DKGRAY, OVERLAY_SHADOW_DY_IN_PX, 0.0f, 10.0f);
    }

    private Bitmap getOverlayBitmap(VectorDrawableCompat drawable, int width, int height) {
        // The drawable is stretched to fill the whole ARGB_8888 bitmap, so the width and height
        // passed in set the icon's drawn size.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    private Bitmap getOverlayBitmap(VectorDrawable drawable, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    private void drawFavoriteAndVisitOverlays() {
        if(!mIsMapValid){
            return;
        }
        // A null company list means no load has finished yet; only a log line is written then.
        if (mMapPresenter.getCompanyList() != null){
            ArrayList<CFPCursorModel> models = mMapPresenter.getCompanyList();
            // The star size is recomputed on every call, but it only takes effect the first time,
            // because both bitmaps are cached once built.
            int favoritesStarSize = calculateMarkerScalingFactor(MAP_STAR_OVERLAY);
            createFavoritedBitmap(favoritesStarSize);
            createVisitedBitmap(favoritesStarSize);

            for (CFPCursorModel model : models) {
                String xString = model.getString("x1", null);
                String yString = model.getString("y1", null);
                if (xString == null || yString == null){
                    continue;
                }

                try {
                    // Coordinates must be whole-number text here. A value such as "120.5" throws,
                    // so that company gets no icon, while the pin parser accepts decimals.
                    int x = Integer.parseInt(xString);
                    int y = Integer.parseInt(yString);

                    boolean isFavorite = model.getBoolean("is_favorite", false);
                    boolean isCompanyVisited = model.getBoolean("is_visited", false);

                    // Visited takes precedence, so a company that is both visited and favorited
                    // shows only the visited icon. Companies that are neither get no icon.
                    if (isCompanyVisited) {
                        ImageOverlay visitedImageOverlay = new ImageOverlay(mVisitedBitmap,
                                x, y, false,
                                ImageOverlay.OverlayAnchor.ANCHOR_CENTER, OVERLAY_SHADOW_HEIGHT_BUFFER_IN_PX);
                        mPanZoomImageView.addOverlay(visitedImageOverlay);
                    } else if (isFavorite) {
                        ImageOverlay favoriteImageOverlay = new ImageOverlay(mFavoriteBitmap,
                                x, y, false,
                                ImageOverlay.OverlayAnchor.ANCHOR_CENTER, OVERLAY_SHADOW_HEIGHT_BUFFER_IN_PX);
                        mPanZoomImageView.addOverlay(favoriteImageOverlay);
                    }
                } catch (NumberFormatException e) {
                    Log.d(TAG, "Favorites location not defined.");
                }
            }
        } else {
            Log.d(TAG, "No favorites to display.");
        }
    }

    private void createFavoritedBitmap(int markerSize) {
        // Built only once; the size given on later calls is ignored.
        if(mFavoriteBitmap == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                VectorDrawable drawable = (VectorDrawable) getResources().getDrawable(R.drawable.ic_map_star);
                mFavoriteBitmap = getOverlayBitmap(drawable, markerSize, markerSize);
            } else {
                VectorDrawableCompat drawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_map_star, getActivity().getTheme());
                mFavoriteBitmap = getOverlayBitmap(drawable, markerSize, markerSize);
            }
            mFavoriteBitmap = MapUtils.addShadow(mFavoriteBitmap, mFavoriteBitmap.getHeight() + OVERLAY_SHADOW_HEIGHT_BUFFER_IN_PX, mFavoriteBitmap.getWidth(),
                    Color.DKGRAY, OVERLAY_SHADOW_DY_IN_PX, 0.0f, 10.0f);
        }
    }

    private void createVisitedBitmap(int markerSize){
        if (mVisitedBitmap == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                VectorDrawable visitDrawable = (VectorDrawable) getResources().getDrawable(R.drawable.ic_map_visited);
                mVisitedBitmap = getOverlayBitmap(visitDrawable, markerSize, markerSize);
            } else {
                VectorDrawableCompat visitDrawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_map_visited, getActivity().getTheme());
                mVisitedBitmap = getOverlayBitmap(visitDrawable, markerSize, markerSize);
            }
            mVisitedBitmap = MapUtils.addShadow(mVisitedBitmap, mVisitedBitmap.getHeight() + OVERLAY_SHADOW_HEIGHT_BUFFER_IN_PX, mVisitedBitmap.getWidth(),
                    Color.DKGRAY, OVERLAY_SHADOW_DY_IN_PX, 0.0f, 10.0f);
        }
    }

    /**
     * Starts from densityDpi and divides by the phone or tablet factor. At 1080 px wide and 420
     * dpi, 1080/420 = 2 inches is under 3, so a star is 420/8 = 52 pixels.
     */
    private int calculateMarkerScalingFactor(String markerType) {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int markerSize = metrics.densityDpi;

        switch(markerType) {
            case MAP_MARKER_OVERLAY:{
                if (metrics.widthPixels/metrics.densityDpi < DEVICE_THREE_INCH) {
                    markerSize = markerSize/PHONE_MAP_MARKER_SCALE_FACTOR;
                } else {
                    markerSize = markerSize/TABLET_MAP_MARKER_SCALE_FACTOR;
                }
            }
            break;
            case MAP_STAR_OVERLAY:{
                if (metrics.widthPixels/metrics.densityDpi < DEVICE_THREE_INCH) {
                    markerSize = markerSize/PHONE_STAR_SCALE_FACTOR;
                } else {
                    markerSize = markerSize/TABLET_STAR_SCALE_FACTOR;
                }
            }
            break;
        }
        return markerSize;
    }

    /**
     * The thread-pool executor lets this decode run alongside other AsyncTasks, instead of queuing
     * behind them on the default serial executor.
     */
    public void loadBitmap(int mapAppId, PanZoomImageView imageView) {
        mMapLoadTask = new BitmapWorkerTask(imageView, getActivity().getApplicationContext(),
                MapFragment.this);
        mMapLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Integer.toString(mapAppId));
    }

    /**
     * Called by BitmapWorkerTask from its background method when the map file cannot be decoded.
     */
    public void setIsMapValid(boolean isValid){
        mIsMapValid = isValid;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String[] projection = {
                "_id",
                "name",
                "is_favorite",
                "is_visited",
                "x1",
                "y1",
                "is_sponsor"
        };

        // The "x1 != ?" tests compare against the literal text "null" bound below, so rows whose
        // coordinates are stored as that string are excluded along with real NULLs.
        String qWhere = "is_active = ?"
                + " AND x1 IS NOT NULL"
                + " AND x1 != ? "
                + " AND y1 IS NOT NULL"
                + " AND y1 != ?"
                + " AND fair_id = ?";

        // Arguments are added in the same order as the placeholders they fill: active flag, the
        // two "null" texts, the fair id, then the optional day and the map id or ids.
        ArrayList<String> mapArgs = new ArrayList<>();
        mapArgs.add("true");
        mapArgs.add("null");
        mapArgs.add("null");
        mapArgs.add(String.valueOf(mCurrentFairID));

        if(mIsMultiDay){
            qWhere += " AND day_attending LIKE ?";
            // The day match is a substring test, so "Day 1" matches a day_attending value of "Day
            // 1, Day 2".
            mapArgs.add("%" + mDay + "%");
        }

        if (mIsMultiMap) {
            qWhere += " AND map_app_id = ?";
            mapArgs.add(String.valueOf(mCurrentMapID));
        } else {
            qWhere += " AND (map_app_id = ?"
                    + " OR map_app_id = ?"
                    + " OR map_app_id IS NULL )";

            mapArgs.add(String.valueOf(mCurrentMapID));
            mapArgs.add("0");
        }
        String[] whereArgs = new String[mapArgs.size()];
        mapArgs.toArray(whereArgs);

        // Rows arrive sorted by x1 and then y1, and the presenter receives them in that order.
        String sortOrder = "x1 ASC,y1 ASC";

        return new CursorLoader(
                getContext(),
                Server.Companies.CONTENT_URI,
                projection,
                qWhere,
                whereArgs,
                sortOrder
        );
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The flag is set before checkForRefresh so that this call always redraws with the new
        // rows.
        mShouldRedrawMap = true;
        ArrayList<CFPCursorModel> companyModels = CFPCursorModel.getCursorModels(data);
        mMapPresenter.setCompanyList(companyModels);
        checkForRefresh();
        if(mOnMapViewEventCallback != null && mCurrentCompany != null) {
            // The selection is re-fetched by _id (0 if missing) so the parent receives current
            // details after the data changed, e.g. after a favorite toggle.
            mCurrentCompany = mMapPresenter.getFullCompanyDetails(mCurrentCompany.getInteger("_id", 0));
            mOnMapViewEventCallback.onCompanyUpdated(mCurrentMapID, mCurrentCompany);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Nothing to do here
    }

    @Override
    public void removeMarker(){
        // Removing the pin also clears the selection, so a later redraw does not bring it back.
        if(mLastAnchorIcon != null &&
                mPanZoomImageView != null) {
            mPanZoomImageView.removeOverlay(mLastAnchorIcon);
            mLastAnchorIcon = null;
            mCurrentCompany = null;
        }
    }

    @Override
    public boolean willOcclude(int linearTotal) {
        boolean markerOccluded = false;
        if(mPanZoomImageView != null && mLastAnchorIcon != null) {
            // The bottom linearTotal pixels are treated as covered. With a 2000-pixel view and 600
            // covered, the boundary is view y 1400, converted to source y; a pin at or below it
            // counts as occluded.
            int topOfOcclusionScreenY = mPanZoomImageView.getHeight() - linearTotal;
            PointF viewLocatedPoint = mPanZoomImageView.viewToSourceCoord(0, topOfOcclusionScreenY);
            markerOccluded = viewLocatedPoint.y <= mLastAnchorIcon.getY();
        }
        return markerOccluded;
    }

    @Override
    public boolean isMarkerInView(){
        if(mPanZoomImageView != null && mLastAnchorIcon != null) {
            int navigationPadding = getContext().getResources().getDimensionPixelOffset(R.dimen.navigation_bar_height);

            // Three corners are enough for an axis-aligned box. The bottom edge excludes the
            // navigation-bar padding, so a pin hidden behind it counts as out of view.
            PointF topLeft = mPanZoomImageView.viewToSourceCoord(0, 0);
            PointF topRight = mPanZoomImageView.viewToSourceCoord(mPanZoomImageView.getWidth(), 0);
            PointF bottomRight = mPanZoomImageView.viewToSourceCoord(mPanZoomImageView.getWidth(),
                    mPanZoomImageView.getHeight() - navigationPadding);

            return (mLastAnchorIcon.getX() >= topLeft.x && mLastAnchorIcon.getX() <= topRight.x &&
                    mLastAnchorIcon.getY() >= topLeft.y && mLastAnchorIcon.getY() <= bottomRight.y);
        }
        return false;
    }

    @Override
    public void moveMarkerIntoView(int linearTotal){
        if(mPanZoomImageView != null && mLastAnchorIcon != null) {
            PointF pinPoint = mPanZoomImageView.sourceToViewCoord(mLastAnchorIcon.getX(), mLastAnchorIcon.getY());
            // The x offset moves the pin to the horizontal centre. With the pin at view (800,
            // 1700), width 1080, height 2000, 600 covered and a 100 sheet margin, the offsets are
            // 260 and 1700 - 1400 + 100 = 400.
            int xOffset = (int) pinPoint.x - mPanZoomImageView.getWidth()/2;
            int openMapHeight = mPanZoomImageView.getHeight() - linearTotal;

            int sheetTopOffset = getContext().getResources().getDimensionPixelOffset(R.dimen.bottom_sheet_top_margin);
            int yOffset = (int) pinPoint.y - openMapHeight + sheetTopOffset;
            // All three outcomes (completed, interrupted by the user, or replaced by another
            // animation) report the pan as finished, so the parent always gets its callback.
            mPanZoomImageView.animatePanOfCenterBy(xOffset, yOffset,
                    true, getZoomDuration(MapPresenter.ZoomSpeed.ZOOM_FAST),
                    new SubsamplingScaleImageView.OnAnimationEventListener() {
                        @Override
                        public void onComplete() {
                            if(mOnMapViewEventCallback != null){
                                mOnMapViewEventCallback.onMarkerPannedIntoView(mCurrentMapID);
                            }
                        }

                        @Override
                        public void onInterruptedByUser() {
                            if(mOnMapViewEventCallback != null){
                                mOnMapViewEventCallback.onMarkerPannedIntoView(mCurrentMapID);
                            }
                        }

                        @Override
                        public void onInterruptedByNewAnim() {
                            if(mOnMapViewEventCallback != null){
                                mOnMapViewEventCallback.onMarkerPannedIntoView(mCurrentMapID);
                            }
                        }
                    });
        }
    }

    @Override
    public boolean handlePanZoom(final CFPCursorModel company, MapPresenter.ZoomSpeed speed,
                                 MapPresenter.AnimationDelay delay, boolean shouldPan) {
        // Animates only when attached, the image is ready and the map screen is on top. Returning
        // false tells the presenter nothing was scheduled.
        if(getContext() != null && mPanZoomImageView != null
               && mPanZoomImageView.isReady()
               && MainNavigationActivity.getCurrentFragmentName().equals(MapParentFragment.BACKSTACK_NAME)) {

            Log.d(TAG, "handlePanZoom: animatingCompany");
            final int zoomAnimationDuration = getZoomDuration(speed);
            final int animationDelayDuration = getAnimationDelayDuration(delay);
            this.mCurrentCompany = company;
            // The pin is redrawn for the new company right away, before the delayed camera move
            // starts.
            this.redrawMap();
            SubsamplingScaleImageView.OnAnimationEventListener animationEventListener = createAnimationListenerForMapZoom(company);

            if (shouldPan) {
                mPanZoomImageView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The delay can outlast the fragment, so the context and view are checked
                        // again when the runnable fires.
                        if(getContext() != null && mPanZoomImageView != null) {
                            mPanZoomImageView.animateCenter(
                                    new PointF(Float.valueOf(company.getString("x1", null)),
                                            Float.valueOf(company.getString("y1", null))))
                                    .withDuration(zoomAnimationDuration)
                                    .withInterruptible(true)
                                    .withOnAnimationEventListener(animationEventListener)
                                    .start();
                        }
                    }
                }, animationDelayDuration);

            } else {
                mPanZoomImageView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(getContext() != null && mPanZoomImageView != null){
                            float scaleToMakeImageBigger = mPanZoomImageView.calculateScaleFactor(getMapZoomScaleFactor());
                            // The bounce amount is stored as a string resource and parsed as a
                            // float.
                            float zoomAmount = Float.parseFloat(getResources().getString(R.string.map_zoom_bounce));
                            mPanZoomImageView.animateZoomAndCenterWithBounce(
                                    new PointF(Float.valueOf(company.getString("x1", null)),
                                            Float.valueOf(company.getString("y1", null))),
                                    scaleToMakeImageBigger, zoomAmount, zoomAnimationDuration, true, animationEventListener);
                        }
                    }
                }, animationDelayDuration);

            }
            return true;
        } else {
            Log.d(TAG, "handlePanZoom: Not ready");
            return false;
        }
    }

    /**
     * Every outcome of the zoom reports onCompanyPanZoom with the company captured here, not the
     * current mCurrentCompany.
     */
    private SubsamplingScaleImageView.OnAnimationEventListener createAnimationListenerForMapZoom(final CFPCursorModel company) {
        return new SubsamplingScaleImageView.OnAnimationEventListener() {
            @Override
            public void onComplete() {
                if(mOnMapViewEventCallback != null){
                    mOnMapViewEventCallback.onCompanyPanZoom(mCurrentMapID, company);
                }
            }

            @Override
            public void onInterruptedByUser() {
                if(mOnMapViewEventCallback != null){
                    mOnMapViewEventCallback.onCompanyPanZoom(mCurrentMapID, company);
                }
            }

            @Override
            public void onInterruptedByNewAnim() {
                if(mOnMapViewEventCallback != null){
                    mOnMapViewEventCallback.onCompanyPanZoom(mCurrentMapID, company);
                }
            }
        };
    }

    @Override
    public int getAnimationDelayDuration(MapPresenter.AnimationDelay delay) {
        // Returns 0 when detached. An unrecognised delay is logged and falls back to the no-delay
        // resource.
        int delayDuration = 0;
        Context context = getContext();
        if(context != null) {
            if (delay == MapPresenter.AnimationDelay.LONG_DELAY) {
                delayDuration = context.getResources().getInteger(R.integer.map_animation_long_delay);
            } else if (delay == MapPresenter.AnimationDelay.NO_DELAY) {
                delayDuration = context.getResources().getInteger(R.integer.map_animation_no_delay);
            } else {
                Log.e(TAG, "getAnimationDelayDuration: Invalid animationDelay:" + delay);
                delayDuration = context.getResources().getInteger(R.integer.map_animation_no_delay);
            }
        } else {
            Log.e(TAG, "getAnimationDelayDuration: Context is null");
        }
        return delayDuration;
    }

    @Override
    public int getZoomDuration(MapPresenter.ZoomSpeed speed) {
        Context context = getContext();
        // 1000 ms is used only when detached; an unrecognised speed falls back to the normal-speed
        // resource.
        int zoomDuration = 1000;
        if(context != null) {
            if (speed == MapPresenter.ZoomSpeed.ZOOM_FAST) {
                zoomDuration = context.getResources().getInteger(R.integer.map_zoom_fast_speed);
            } else if (speed == MapPresenter.ZoomSpeed.ZOOM_NORMAL) {
                zoomDuration = context.getResources().getInteger(R.integer.map_zoom_normal_speed);
            } else {
                Log.e(TAG, "getZoomDuration: Invalid zoomSpeed: " + speed);
                zoomDuration = context.getResources().getInteger(R.integer.map_zoom_normal_speed);
            }
        } else {
            Log.e(TAG, "getZoomDuration: Context is null");
        }
        return zoomDuration;
    }

    @Override
    public int getDoubleTapZoomAnimationDuration() {
        Context context = getContext();
        // 200 ms is used only when detached.
        int doubleTapDuration = 200;
        if(context != null) {
            doubleTapDuration = context.getResources().getInteger(R.integer.double_tap_zoom_duration);
        } else {
            Log.e(TAG, "getDoubleTapZoomAnimationDuration: Context is null");
        }
        return doubleTapDuration;
    }

    @Override
    public int getMapZoomScaleFactor() {
        Context context = getContext();
        // A factor of 3 is used only when detached; otherwise the integer resource is used.
        int scaleFactor = 3;
        if(context != null) {
            scaleFactor = context.getResources().getInteger(R.integer.map_zoom_animation_scaling_factor);
        } else {
            Log.e(TAG, "getMapZoomScaleFactor: Context is null");
        }
        return scaleFactor;
    }

    /** Start the presenter's animation if the panzoomimageview is ready.
     */
    public void animateToRandomCompany() {
        // Does nothing until the presenter exists and the image is ready, since animation needs
        // source coordinates.
        if(mMapPresenter != null && mPanZoomImageView != null && mPanZoomImageView.isReady()){
            mMapPresenter.onHandleAnimation();
        }
    }

    @Override
    public CFPCursorModel getCompanyToDisplay() {
        // The view model is scoped to the activity, so every map page and its parent share one
        // selected company. The value is null until something sets it.
        return ViewModelProviders.of(getActivity()).get(MapCompanyViewModel.class).getCompany().getValue();
    }

    @Override
    public void setCompanyToDisplay(CFPCursorModel company) {
        ViewModelProviders.of(getActivity()).get(MapCompanyViewModel.class).setCompany(company);
    }

    @Override
    public boolean isCompanyToDisplayValid() {
        MapCompanyViewModel companyViewModel = ViewModelProviders.of(getActivity()).get(MapCompanyViewModel.class);
        // A LiveData value that has never been set counts as invalid.
        return companyViewModel.isCompanyValid().getValue() != null ? companyViewModel.isCompanyValid().getValue() : false;
    }

    @Override
    public void displayEmployerTitleNotFoundToast() {
        // The displayed company label comes from TitleOverrides, with " location not found."
        // appended.
        String companyNotFound = TitleOverrides.getInstance().getTitle(R.string.company_list_activity_name) + " location not found.";

        Toast toast = Toast.makeText(getActivity(), companyNotFound, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Holds only weak references to the view, context and fragment, so a running decode does not
     * keep a destroyed fragment in memory; each is checked again before use.
     */
    private static class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
        private final WeakReference<PanZoomImageView> mPanZoomImageViewWeakReference;
        private final WeakReference<Context> mWeakContext;
        private final WeakReference<MapFragment> mMapFragmentWeakReference;

        public BitmapWorkerTask(PanZoomImageView imageView, Context context, MapFragment mapFragment){
            this.mPanZoomImageViewWeakReference = new WeakReference<>(imageView);
            this.mWeakContext = new WeakReference<>(context);
            this.mMapFragmentWeakReference = new WeakReference<>(mapFragment);
        }

        // Decode image in background.
        @Override
        protected Bitmap doInBackground(String... params) {
            String mapAppId = params[0];

            FileInputStream fis;
            Bitmap map = null;
            // When the context has already been collected nothing is queried and null is returned.
            if (mWeakContext.get() != null) {
                // The placeholders are filled in order: active flag "true", the map app id, and
                // the selected fair id from preferences (0 if absent).
                String[] whereParams = new String[]{
                        "true",
                        mapAppId,
                        Integer.valueOf(mWeakContext.get().getSharedPreferences(DraraVan.getSP(), Context.MODE_PRIVATE).getInt("selectedFairID", 0)).toString()};
                Cursor mapRecord = mWeakContext.get().getContentResolver().query(
                        Server.Maps.CONTENT_URI,
                        null,
                        "is_active = ? "
                                + " AND app_id = ? "
                                + " AND fair_id = ?",
                        whereParams,
                        null
                );

                // Only the first matching map row is used; its server_logo_path names a file in
                // the app's private file storage.
                if (mapRecord != null && mapRecord.moveToFirst()) {
                    String filename = mapRecord.getString(mapRecord.getColumnIndex("server_logo_path"));
                    if (filename != null && filename.length() > 0) {
                        File file = mWeakContext.get().getFileStreamPath(filename);
                        boolean exists = file.exists();
                        if (exists) {
                            try {
                                Log.d(TAG, "File exists.  Getting map from " + filename);
                                fis = mWeakContext.get().openFileInput(filename);
                                map = BitmapFactory.decodeStream(fis);
                                fis.close();
                            } catch (IOException e) {
                                Log.e(TAG, "ERROR - Map file does not exist - FILE NOT FOUND");
                            }
                        } else
                            Log.e(TAG, "ERROR - Map file does not exist.");
                    }
                } else {
                    Log.e(TAG, "Error loading bitmap");
                }
                // Any failure (no row, empty path, missing file, IO error or undecodable data)
                // falls back to the bundled placeholder image and marks the map invalid.
                if (map == null) {
                    Log.d(TAG, "Couldn't load Floorplan file...should use default here.");
                    map = BitmapFactory.decodeResource(
                            mWeakContext.get().getResources(),
                            R.drawable.floorplan_coming_soon);

                    if(mMapFragmentWeakReference != null){
                        MapFragment mapFragment = mMapFragmentWeakReference.get();
                        if(mapFragment != null){
                            mapFragment.setIsMapValid(false);
                        }
                    }
                }
                // The cursor is closed on every path that opened it, including the fallback path.
                if (mapRecord != null) {
                    mapRecord.close();
                }
            }
            return map;
        }
        // Once complete, see if PanZoomImageView is available and set image.
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (mPanZoomImageViewWeakReference != null && bitmap != null) {
                final PanZoomImageView mPanZoomImageView = mPanZoomImageViewWeakReference.get();
                if (mPanZoomImageView != null) {
                    Context context = mWeakContext.get();
                    // Restoring the saved state puts back the pan and zoom from before recreation.
                    // Tiling is off for both paths because the image is an in-memory bitmap.
                    ImageViewState savedImageState = mPanZoomImageView.getSavedImageViewState();
                    if(savedImageState != null){
                        ImageSource bitmapSource = ImageSource.bitmap(bitmap).tiling(false);
                        mPanZoomImageView.setImage(bitmapSource, savedImageState);
                    } else {
                        ImageSource bitmapSource = ImageSource.bitmap(bitmap).tiling(false);
                        mPanZoomImageView.setImage(bitmapSource);
                    }
                    if(context != null) {
                        // The maximum scale is set only after setImage, from MAP_MAX_SCALE through
                        // calculateScaleFactor.
                        mPanZoomImageView.setMaxScale(mPanZoomImageView.calculateScaleFactor(MAP_MAX_SCALE));
                    }
                }
            }
            // initialLoad runs after every decode, even when no bitmap was produced, so gestures
            // and the company loader start only once the image step has finished.
            if(mMapFragmentWeakReference != null){
                MapFragment mapFragment = mMapFragmentWeakReference.get();
                if(mapFragment != null){
                    mapFragment.initialLoad();
                }
            }
        }
    }

}
