/*
 * Drives the map tab through MapScreen, which starts the app on the sample fair and draws frames
 * so the map's animations advance, then checks zooming and panning, marker colours read back from
 * drawn pixels, the one-time first zoom and which booth a tap selects. Every test calls
 * MapScreen.sampleFair before opening the map, because that sets up the fair and the first-zoom
 * flag the map reads when it opens. Companies are flagged through the content resolver before the
 * map opens. Every test assigns mScreen, because tearDown closes it.
 */
package com.draravan.cfpapp.views.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Spinner;

import com.draravan.cfpapp.DraraVan;
import com.draravan.cfpapp.R;
import com.draravan.cfpapp.provider.ActiveFairAccessor;
import com.draravan.cfpapp.provider.Server;
import com.draravan.cfpapp.provider.SpDataStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A map page: pan and zoom, the markers over the booths, the first zoom and the booth a tap finds. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapFragmentTest {

    /**
     * Colours, as ARGB ints from Bitmap.getPixel, that the favourite and the visited marker are
     * expected to draw over their booths.
     */
    private static final int STAR = 0xFFFFC107;
    private static final int VISITED = 0xFF43A047;

    /**
     * The screen each test opens; tearDown closes it so that its activity is paused, stopped and
     * destroyed before the next test starts.
     */
    private MapScreen mScreen;

    @After
    public void tearDown() {
        mScreen.close();
    }

    /**
     * Sets one flag column of the named company to the string "true" through the content provider;
     * every caller does this before opening the map.
     */
    private static void mark(String company, String column) {
        ContentValues marked = new ContentValues();
        marked.put(column, "true");
        DraraVan.getAppContext().getContentResolver().update(Server.Companies.CONTENT_URI, marked, "name = ?", new String[]{company});
    }

    /**
     * Opens the map tab and draws frames until the map reports ready, failing the test if that
     * takes longer than waitFor allows.
     */
    private MapScreen openReadyMap() throws Exception {
        MapScreen screen = MapScreen.openMap();
        assertTrue(screen.waitFor(() -> screen.map().isReady()));
        return screen;
    }

    @Test
    public void doubleTapZoomsAStepAndADragPans() throws Exception {
        MapScreen.sampleFair(true);
        mScreen = openReadyMap();
        float minScale = mScreen.map().getMinScale();
        // One double tap should add an equal share of the zoom range: with a minimum of 1, a
        // maximum of 4 and a count of 3, the step is 1, so the first double tap should land at
        // scale 2.
        float step = (mScreen.map().getMaxScale() - minScale) / MapFragment.MAP_DOUBLE_TAP_COUNT;

        // Two taps at the same view point, one frame apart, make up the double tap.
        mScreen.touch(160, 120);
        mScreen.frames(1);
        mScreen.touch(160, 120);
        // The zoom animates, so frames are drawn until the scale is within 0.001 of one step above
        // the minimum; the extra frames then let the animation settle before the centre is read.
        assertTrue(mScreen.waitFor(() -> Math.abs(mScreen.map().getScale() - (minScale + step)) < 0.001));
        mScreen.frames(10);

        float centreY = mScreen.map().getCenter().y;
        long time = SystemClock.uptimeMillis();
        // The drag goes from view y 200 to 100 in 10-pixel moves, 100 ms apart.
        mScreen.map().dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 160, 200, 0));
        for (int y = 190; y >= 100; y -= 10) {
            mScreen.map().dispatchTouchEvent(MotionEvent.obtain(time, time += 100, MotionEvent.ACTION_MOVE, 160, y, 0));
        }
        mScreen.map().dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 160, 100, 0));
        mScreen.frames(2);
        // Moving the finger up moves the centre down by 100 view pixels divided by the scale; at
        // scale 2 that is 50 image pixels, within 1.
        assertEquals(centreY + 100 / mScreen.map().getScale(), mScreen.map().getCenter().y, 1);
    }

    @Test
    public void favouriteAndVisitedMarkersAreDrawnOverTheirBooths() throws Exception {
        MapScreen.sampleFair(true);
        // One company is marked visited in the data; the favourite is set through the sheet's
        // button after a tap on its booth opens the sheet.
        mark("Acme Robotics", "is_visited");
        mScreen = openReadyMap();
        mScreen.tap(300, 100);
        assertTrue(mScreen.waitFor(() -> mScreen.sheetState() == 5));
        mScreen.sheet().findViewById(R.id.favoriteButtonCard).performClick();
        // The sheet is closed and frames are drawn, so the sheet does not cover the markers when
        // their pixels are read.
        mScreen.sheet().findViewById(R.id.bottomSheetCollapsedCompanyView).findViewById(R.id.closeDialogButton).performClick();
        mScreen.frames(5);

        assertEquals(STAR, mScreen.colourAt(300, 100));
        assertEquals(VISITED, mScreen.colourAt(120, 100));
        // The pixel at (400,100) must match the one at (400,300), so nothing is drawn over it.
        assertEquals(mScreen.colourAt(400, 300), mScreen.colourAt(400, 100));
    }

    @Test
    public void firstOpeningOfAFairZoomsToAFavouriteOnce() throws Exception {
        // Passing false leaves the first zoom to run when the map opens; with one favourite
        // flagged, that zoom should select the favourite's booth.
        MapScreen.sampleFair(false);
        mark("Bluebird Bank", "is_favorite");
        // openMap is used rather than openReadyMap, because the test waits for the sheet state
        // instead.
        mScreen = MapScreen.openMap();

        assertTrue(mScreen.waitFor(() -> mScreen.sheetState() == 5));
        assertEquals("Bluebird Bank", mScreen.sheetCompany());
        // The map is expected to centre on the booth's x, zoom to calculateScaleFactor(3) and
        // record that the first zoom is done for this fair.
        assertEquals(300, mScreen.map().getCenter().x, 1);
        assertEquals(mScreen.map().calculateScaleFactor(3), mScreen.map().getScale(), 0.001);
        assertTrue(SpDataStore.getInstance(DraraVan.getAppContext()).isFirstZoomDone(ActiveFairAccessor.getInstance().getAppId()));

        // On reopening, the map must not zoom again: the scale stays at the minimum and the sheet
        // reports 6, the state these tests expect when no booth is chosen.
        mScreen.close();
        mScreen = openReadyMap();
        mScreen.frames(20);
        assertEquals(mScreen.map().getMinScale(), mScreen.map().getScale(), 0.001);
        assertEquals(6, mScreen.sheetState());
    }

    @Test
    public void aTapFindsTheClosestBoothWithinReach() throws Exception {
        MapScreen.sampleFair(true);
        mScreen = openReadyMap();

        // A tap at (300,301) is expected to select nothing, while a tap at (300,300) selects a
        // booth; the third tap checks which booth a tap between two of them picks.
        mScreen.tap(300, 301);
        mScreen.frames(5);
        assertEquals(6, mScreen.sheetState());

        mScreen.tap(300, 300);
        assertTrue(mScreen.waitFor(() -> mScreen.sheetState() == 5));
        assertEquals("Bluebird Bank", mScreen.sheetCompany());

        mScreen.tap(205, 100);
        assertTrue(mScreen.waitFor(() -> "Acme Robotics".equals(mScreen.sheetCompany())));
    }

    @Test
    public void aTapSkipsABoothWithoutNumericCoordinates() throws Exception {
        MapScreen.sampleFair(true);
        // Setting x1 to an empty string leaves that booth without a numeric coordinate; a later
        // tap must still find the other booth.
        ContentValues noPlace = new ContentValues();
        noPlace.put("x1", "");
        DraraVan.getAppContext().getContentResolver().update(Server.Companies.CONTENT_URI, noPlace, "name = 'Acme Robotics'", null);
        mScreen = openReadyMap();

        mScreen.tap(300, 300);
        assertTrue(mScreen.waitFor(() -> mScreen.sheetState() == 5));
        assertEquals("Bluebird Bank", mScreen.sheetCompany());
    }

    @Test
    public void onlyTheChosenDaysBoothsAreMarkedAndFound() throws Exception {
        MapScreen.sampleFair(true);
        // On the first day, the favourite's spot at (650,420) must look like empty map, and a tap
        // there must find nothing.
        mark("Fjord Software", "is_favorite");
        mScreen = openReadyMap();

        assertEquals(mScreen.colourAt(400, 300), mScreen.colourAt(650, 420));
        mScreen.tap(650, 420);
        mScreen.frames(5);
        assertEquals(6, mScreen.sheetState());

        ((Spinner) mScreen.activity.findViewById(R.id.daySpinner)).setSelection(1);
        // After the second day is chosen in the spinner, frames let the map redraw; the star then
        // shows at that spot and a tap finds the booth.
        mScreen.frames(5);
        assertEquals(STAR, mScreen.colourAt(650, 420));
        mScreen.tap(650, 420);
        assertTrue(mScreen.waitFor(() -> mScreen.sheetState() == 5));
        assertEquals("Fjord Software", mScreen.sheetCompany());
    }
}
