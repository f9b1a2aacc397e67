/*
 * Tests the map tab's dashboard through the MapScreen helper: tabs for several maps, none for a
 * single map, a placeholder when there is none, progress while data downloads, remembered day and
 * map choices, and companies sent to the map. Each test loads the sample fair, changes provider
 * rows where needed, then opens the map; tearDown closes the screen held in mScreen. Map loading
 * runs asynchronously, so waitFor polls a condition and frames advances the UI before assertions.
 * Companies reach the map either from the details screen's booth card or through
 * onMapBoothSelected with a model built by company.
 */
package com.draravan.cfpapp.views.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.draravan.cfpapp.DraraVan;
import com.draravan.cfpapp.R;
import com.draravan.cfpapp.provider.CFPCursorModel;
import com.draravan.cfpapp.provider.FieldsAccessor;
import com.draravan.cfpapp.provider.Server;
import com.draravan.cfpapp.provider.ServerContentProvider;
import com.draravan.cfpapp.views.ProgressFragment;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The map tab's dashboard: its maps, the download progress, the day picker and companies sent to it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapDashFragmentTest {

    /**
     * Set by each test and closed in tearDown; the remembered-choices test closes the first screen
     * and stores a reopened one here.
     */
    private MapScreen mScreen;

    @After
    public void tearDown() {
        // Closes whichever screen the test left in mScreen.
        mScreen.close();
    }

    /**
     * Stores the string "false" in is_active for matching map rows; a null selection updates every
     * map.
     */
    private void deactivateMaps(String selection) {
        ContentValues inactive = new ContentValues();
        inactive.put("is_active", "false");
        DraraVan.getAppContext().getContentResolver().update(Server.Maps.CONTENT_URI, inactive, selection, null);
    }

    @Test
    public void severalMapsShowInTabs() throws Exception {
        MapScreen.sampleFair(true);
        mScreen = MapScreen.openMap();

        TabLayout mapTabs = mScreen.activity.findViewById(R.id.mapTabs);
        assertEquals(View.VISIBLE, mapTabs.getVisibility());
        assertEquals("Main Hall", mapTabs.getTabAt(0).getText().toString());
        assertEquals("East Wing", mapTabs.getTabAt(1).getText().toString());
        // A width of 800 identifies the first map, while the second is 600 wide, as the
        // remembered-choices test shows.
        assertTrue(mScreen.waitFor(() -> mScreen.map().isReady()));
        assertEquals(800, mScreen.map().getSWidth());
    }

    @Test
    public void oneMapShowsWithoutTabs() throws Exception {
        MapScreen.sampleFair(true);
        // With the map whose app_id is 202 made inactive, one active map remains, so no tab strip
        // is shown.
        deactivateMaps("app_id = 202");
        mScreen = MapScreen.openMap();

        assertEquals(View.GONE, mScreen.activity.findViewById(R.id.mapTabs).getVisibility());
        assertTrue(mScreen.waitFor(() -> mScreen.map().isReady()));
        assertEquals(800, mScreen.map().getSWidth());
    }

    @Test
    public void noMapShowsThePlaceholder() throws Exception {
        MapScreen.sampleFair(true);
        // With every map inactive, the default image shows, the day toolbar is hidden and there is
        // no map view.
        deactivateMaps(null);
        mScreen = MapScreen.openMap();

        assertEquals(View.VISIBLE, mScreen.activity.findViewById(R.id.fairPlanDefaultImageView).getVisibility());
        assertEquals(View.GONE, mScreen.activity.findViewById(R.id.dayToolbar).getVisibility());
        assertNull(mScreen.map());
    }

    @Test
    public void progressShowsWhileMapsDownloadThenTheMaps() throws Exception {
        MapScreen.sampleFair(true);
        mScreen = MapScreen.openMap();
        // The map tab's child fragment manager is watched, and every resumed fragment is recorded
        // in order.
        FragmentManager mapTab = mScreen.activity.getSupportFragmentManager()
                .findFragmentByTag(MapParentFragment.BACKSTACK_NAME).getChildFragmentManager();
        final List<Fragment> shown = new ArrayList<>();
        mapTab.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentResumed(FragmentManager fm, Fragment fragment) {
                shown.add(fragment);
            }
        }, false);

        // A fresh server download starts here; after five frames the progress fragment has shown
        // and been replaced by the dashboard, which is then the only child left.
        ServerContentProvider.getData(true, null);
        mScreen.frames(5);

        assertEquals(ProgressFragment.class, shown.get(0).getClass());
        assertEquals(MapDashFragment.class, shown.get(1).getClass());
        assertEquals(1, mapTab.getFragments().size());
        assertEquals(shown.get(1), mapTab.getFragments().get(0));
        assertTrue(mScreen.waitFor(() -> mScreen.map() != null && mScreen.map().isReady()));
    }

    @Test
    public void dayAndMapPickedAreRemembered() throws Exception {
        MapScreen.sampleFair(true);
        mScreen = MapScreen.openMap();

        ((Spinner) mScreen.activity.findViewById(R.id.daySpinner)).setSelection(1);
        ((TabLayout) mScreen.activity.findViewById(R.id.mapTabs)).getTabAt(1).select();
        // Day 2 and the second map are picked, and the test waits for the 600-wide map before
        // closing and reopening, so the reopened screen must come back to both choices.
        mScreen.frames(5);
        assertTrue(mScreen.waitFor(() -> mScreen.map().getSWidth() == 600));
        mScreen.close();
        mScreen = MapScreen.openMap();

        assertEquals("Day 2", ((Spinner) mScreen.activity.findViewById(R.id.daySpinner)).getSelectedItem());
        assertEquals(1, ((MapViewPager) mScreen.activity.findViewById(R.id.mapViewPager)).getCurrentItem());
        assertTrue(mScreen.waitFor(() -> mScreen.map().isReady() && mScreen.map().getSWidth() == 600));
    }

    @Test
    public void companySentFromDetailsIsCentredAndOpened() throws Exception {
        MapScreen.sampleFair(true);
        // The full app is started rather than just the map, because the company is reached through
        // the employers list.
        mScreen = MapScreen.start();

        mScreen.selectTab(R.string.company_list_activity_name);
        ListView list = mScreen.onScreen(ListView.class, View.NO_ID);
        // Position 3 is scrolled into view first, since only visible rows exist as child views;
        // its child index is the position minus the first visible one.
        list.setSelection(3);
        mScreen.frames(1);
        View cedarHealth = list.getChildAt(3 - list.getFirstVisiblePosition());
        assertEquals("Cedar Health", ((TextView) cedarHealth.findViewById(R.id.companyListCompanyNameData)).getText().toString());
        list.performItemClick(cedarHealth, 3, list.getItemIdAtPosition(3));
        mScreen.frames(5);
        // The details screen's booth card sends the company to the map, which switches to its day
        // and opens the company sheet.
        mScreen.onScreen(View.class, R.id.companyDetailsBoothCardView).performClick();

        assertEquals("Day 2", ((Spinner) mScreen.activity.findViewById(R.id.daySpinner)).getSelectedItem());
        assertTrue(mScreen.waitFor(() -> mScreen.sheetState() == 5));
        assertEquals("Cedar Health", mScreen.sheetCompany());
        // The map centres within one pixel of x 480, and the colour is sampled at y 100 − 20 /
        // scale, so the sampled point follows the map's current scale.
        assertEquals(480, mScreen.map().getCenter().x, 1);
        assertEquals(0xFFE53935, mScreen.colourAt(480, 100 - 20 / mScreen.map().getScale()));
    }

    /** A company's row as the details screen sends it, with one value as the server might give it. */
    private CFPCursorModel company(String name, String column, String value) {
        // Writes one column for the named company, then reads its row back; passing "name" with
        // the same name leaves the row as it was and just fetches it.
        ContentValues change = new ContentValues();
        change.put(column, value);
        DraraVan.getAppContext().getContentResolver().update(Server.Companies.CONTENT_URI, change, "name = ?", new String[]{name});
        try (Cursor row = DraraVan.getAppContext().getContentResolver().query(Server.Companies.CONTENT_URI, null, "name = ?", new String[]{name}, null)) {
            row.moveToFirst();
            return new CFPCursorModel(row);
        }
    }

    @Test
    public void dayFieldWithoutDisplayNameStillPlacesACompanyOnItsDay() throws Exception {
        MapScreen.sampleFair(true);
        // The day_attending field's display name is set to empty and fields are reloaded before
        // opening, so the day spinner lists the day as "2" rather than "Day 2".
        ContentValues noName = new ContentValues();
        noName.put("display_name", "");
        DraraVan.getAppContext().getContentResolver().update(Server.Fields.CONTENT_URI, noName, "field_name = 'day_attending'", null);
        FieldsAccessor.getInstance().loadFields();
        mScreen = MapScreen.openMap();
        assertTrue(mScreen.waitFor(() -> mScreen.map().isReady()));

        // The company is sent directly, as the details screen would, and must still land on its
        // day with the sheet open.
        mScreen.activity.onMapBoothSelected(company("Cedar Health", "name", "Cedar Health"));
        mScreen.frames(5);

        assertEquals("2", ((Spinner) mScreen.activity.findViewById(R.id.daySpinner)).getSelectedItem());
        assertTrue(mScreen.waitFor(() -> mScreen.sheetState() == 5));
        assertEquals("Cedar Health", mScreen.sheetCompany());
    }

    @Test
    public void companyThatCannotBeShownGivesLocationNotFound() throws Exception {
        MapScreen.sampleFair(true);
        mScreen = MapScreen.openMap();
        assertTrue(mScreen.waitFor(() -> mScreen.map().isReady()));
        // Four companies are each altered once: made inactive, given a non-numeric x1, given
        // map_app_id 999, and given day_attending 3.
        CFPCursorModel[] cannotBeShown = {company("Acme Robotics", "is_active", "false"),
                company("Bluebird Bank", "x1", "n/a"), company("Delta Logistics", "map_app_id", "999"),
                company("Cedar Health", "day_attending", "3")};

        for (CFPCursorModel company : cannotBeShown) {
            // The toast count is taken before each company, so each one must add exactly one toast
            // with the not-found text.
            int toasts = ShadowToast.shownToastCount();
            mScreen.activity.onMapBoothSelected(company);
            mScreen.frames(5);

            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            assertEquals("Employers location not found.", ShadowToast.getTextOfLatestToast());
            assertEquals(6, mScreen.sheetState());
        }
    }
}
