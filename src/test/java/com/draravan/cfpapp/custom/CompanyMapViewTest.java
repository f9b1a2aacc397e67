/*
 * Each test starts from the sample fair's map with one booth tapped and the company sheet in state
 * 5, driven through MapScreen, which opens the activity, taps, waits for conditions and reads
 * colours from the drawn screen. The tests check where the sheet sits in each state, how far the
 * navigation bar is moved, and that a pixel just above the tapped booth takes a set colour while
 * the sheet is up and matches an empty spot once it is dismissed.
 */
package com.draravan.cfpapp.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.draravan.cfpapp.R;
import com.draravan.cfpapp.views.maps.MapScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The company sheet over the map: a tapped booth's company, peek, expand, collapse and dismiss. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompanyMapViewTest {

    private MapScreen mScreen;

    @Before
    public void tapBluebirdsBooth() throws Exception {
        MapScreen.sampleFair(true);
        mScreen = MapScreen.openMap();
        // waitFor gives false when its condition never holds, so a map or sheet that does not
        // settle fails here rather than in a later assertion.
        assertTrue(mScreen.waitFor(() -> mScreen.map().isReady()));
        mScreen.tap(310, 110);
        assertTrue(mScreen.waitFor(() -> mScreen.sheetState() == 5));
    }

    @After
    public void tearDown() {
        // Closes the map after every test, so no activity carries into the next one.
        mScreen.close();
    }

    private float navigationBarOffset() {
        // The bar's vertical translation: 0 while in place, its full height once pushed down.
        return mScreen.activity.findViewById(R.id.navigationBarContainer).getTranslationY();
    }

    @Test
    public void tappedBoothsCompanyPeeksInTheSheet() {
        View sheet = mScreen.sheet();
        // Peek height is the toolbar's height plus the bar's; with a 1000 px parent, 120 px
        // toolbar and 56 px bar the sheet's top sits at 824.
        int peek = sheet.findViewById(R.id.companyDetailsToolbar).getHeight()
                + mScreen.activity.getResources().getDimensionPixelSize(R.dimen.navigation_bar_height);

        assertEquals("Bluebird Bank", mScreen.sheetCompany());
        assertEquals(((View) sheet.getParent()).getHeight() - peek, sheet.getTop());
        // The sampled point is 20 / scale units above y = 100, so the offset shrinks as the map's
        // scale grows.
        assertEquals(0xFFE53935, mScreen.colourAt(300, 100 - 20 / mScreen.map().getScale()));
    }

    @Test
    public void sheetExpandsCollapsesAndIsDismissed() {
        int navigationBarHeight = mScreen.activity.getResources().getDimensionPixelSize(R.dimen.navigation_bar_height);
        // Sampled before the sheet moves, as the reference colour for the check after dismissal.
        float blank = mScreen.colourAt(400, 300);

        mScreen.sheet().findViewById(R.id.expandCompanyDetailsClickable).performClick();
        assertTrue(mScreen.waitFor(() -> mScreen.sheetState() == 4));
        assertEquals(0, mScreen.sheet().getTop());
        // Expanding the sheet pushes the bar down by exactly its height.
        assertEquals(navigationBarHeight, navigationBarOffset(), 0);

        // Back collapses the sheet to state 5 rather than leaving the screen, and the bar returns
        // to 0.
        mScreen.activity.onBackPressed();
        assertTrue(mScreen.waitFor(() -> mScreen.sheetState() == 5));
        assertEquals(0, navigationBarOffset(), 0);

        // The close button is the one inside the collapsed company view; dismissing leaves the
        // sheet's top at its parent's full height.
        mScreen.sheet().findViewById(R.id.bottomSheetCollapsedCompanyView).findViewById(R.id.closeDialogButton).performClick();
        assertTrue(mScreen.waitFor(() -> mScreen.sheetState() == 6));
        assertEquals(((View) mScreen.sheet().getParent()).getHeight(), mScreen.sheet().getTop());
        assertEquals(blank, mScreen.colourAt(300, 100 - 20 / mScreen.map().getScale()), 0);
    }
}
