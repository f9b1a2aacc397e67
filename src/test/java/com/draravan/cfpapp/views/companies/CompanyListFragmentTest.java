/*
 * Robolectric tests of the employers tab, driven through the Employers helper: the lists' headers
 * and rows, search, the filters dialog and favourites. Some tests serve an edited copy of the
 * current fair's JSON before opening the tab, so the edited copy is the one loaded. After each
 * test NavTabs is stopped and served copies are cleared. clickIn reaches a filter page's buttons
 * through the parent of its list.
 */
package com.draravan.cfpapp.views.companies;

import com.draravan.cfpapp.SampleData;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.draravan.cfpapp.DraraVan;
import com.draravan.cfpapp.R;
import com.draravan.cfpapp.provider.Server;
import com.draravan.cfpapp.views.NavTabs;
import com.draravan.cfpapp.views.Screens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The employers tab: its lists, search, filters and favourites. */
@RunWith(RobolectricTestRunner.class)
public class CompanyListFragmentTest {

    /**
     * The current fair's feed. Tests edit it with string replacements, so the edits depend on the
     * exact spacing of the sample file.
     */
    private static final String FAIR_JSON = "s3/DraraVan/json_api/v12/northfield/fairs/101.json";

    @After
    public void tearDown() throws Exception {
        NavTabs.stop();
        SampleData.clearServed();
    }

    @Test
    public void allListCountsTheEmployersUnderTheFeaturedSponsorAndItsBanner() throws Exception {
        ListView all = Employers.open().list(Employers.ALL);

        // The header reads "shown of total": six of six while no search is active.
        assertEquals("Showing 6 of 6 employers", Employers.header(all));
        assertEquals("Acme Robotics,Bluebird Bank,Cedar Health,Delta Logistics,Evergreen Energy,Fjord Software", Employers.names(all));
        View sponsor = Employers.row(all, "Acme Robotics");
        // The sponsor row shows the featured layout and header, and it tags itself with the string
        // "TRUE" once its banner is shown.
        assertEquals(View.VISIBLE, sponsor.findViewById(R.id.featuredSponsorLayout).getVisibility());
        assertEquals("Featured employer", ((TextView) sponsor.findViewById(R.id.list_header_title)).getText().toString());
        assertEquals("TRUE", sponsor.getTag(R.id.BANNER_SHOWN_TAG));
    }

    @Test
    public void unreadableBannerColourStillShowsTheBannerInTheListAndDetails() throws Exception {
        // replaceFirst swaps the first white background for a value that is not a valid hex
        // colour, and the banner is still expected in both the row and the details.
        SampleData.serve(FAIR_JSON, Screens.sample(FAIR_JSON).replaceFirst("\"banner_ad_background_color\": \"#FFFFFF\"", "\"banner_ad_background_color\": \"#GGG\""));
        Employers employers = Employers.open();
        ListView all = employers.list(Employers.ALL);

        assertEquals("TRUE", Employers.row(all, "Acme Robotics").getTag(R.id.BANNER_SHOWN_TAG));
        View details = employers.details(all, "Acme Robotics").getView();
        assertEquals(View.VISIBLE, details.findViewById(R.id.companyBannerContainer).getVisibility());
    }

    @Test
    public void filteredTabOfAFairWithoutFiltersSaysSoAfterAReload() throws Exception {
        // Turns filtering off for the fair. The empty-view text is checked after a search has
        // refreshed the lists.
        SampleData.serve(FAIR_JSON, Screens.sample(FAIR_JSON).replace("\"is_filterable\": true", "\"is_filterable\": false"));
        Employers employers = Employers.open();
        ListView filtered = employers.page(Employers.FILTERED);

        employers.search("blue");

        assertEquals(employers.activity.getString(R.string.filters_disabled_empty_list), ((TextView) filtered.getEmptyView()).getText().toString());
    }

    @Test
    public void searchFindsByNameOrSearchableFieldAndAnEmptyResultShowsTheEmptyView() throws Exception {
        Employers employers = Employers.open();
        ListView all = employers.list(Employers.ALL);

        employers.search("blue");
        assertEquals("Bluebird Bank", Employers.names(all));
        // The header counts matches against the total: one of six.
        assertEquals("Showing 1 of 6 employers", Employers.header(all));
        // A major listed by one company only
        employers.search("nursing");
        assertEquals("Cedar Health", Employers.names(all));
        employers.search("zzz");
        assertEquals(View.VISIBLE, all.getEmptyView().getVisibility());
        // With no match, the list's empty view shows the "No results" title.
        assertEquals("No results", ((TextView) all.getEmptyView().findViewById(R.id.emptyViewTitleTextView)).getText().toString());
    }

    @Test
    public void filtersDialogTogglesClearsAndAppliesToTheFilteredList() throws Exception {
        Employers employers = Employers.open();
        FiltersDialogFragment filters = employers.filters();
        ListView industry = Employers.segment(filters, "Industry");
        ListView major = Employers.segment(filters, "Major");

        // Tapping a value twice turns it on and off again.
        Employers.tap(industry, "Engineering");
        assertTrue(Employers.value(industry, "Engineering").isChecked());
        Employers.tap(industry, "Engineering");
        assertFalse(Employers.value(industry, "Engineering").isChecked());
        Employers.tap(industry, "Finance");
        Employers.tap(major, "Business");
        // Clear selections clears only its own segment, so Finance is cleared while Business
        // stays. Clear all then clears every segment.
        clickIn(industry, R.id.companyFilterFragmentClearSelections);
        assertFalse(Employers.value(industry, "Finance").isChecked());
        assertTrue(Employers.value(major, "Business").isChecked());
        clickIn(major, R.id.companyFilterFragmentClearAll);
        assertFalse(Employers.value(major, "Business").isChecked());
        Employers.tap(industry, "Finance");
        // Apply closes the dialog, moves the pager to the filtered page and shows only the
        // employers that match.
        clickIn(industry, R.id.companyFilterFragmentApply);

        assertFalse(filters.isAdded());
        assertEquals(Employers.FILTERED, employers.dash().mViewPager.getCurrentItem());
        assertEquals("Bluebird Bank", Employers.names(employers.list(Employers.FILTERED)));
    }

    @Test
    public void filterValuesOfOneFieldWidenAndFieldsNarrow() throws Exception {
        Employers employers = Employers.open();
        FiltersDialogFragment filters = employers.filters();
        Employers.tap(Employers.segment(filters, "Industry"), "Engineering");
        Employers.tap(Employers.segment(filters, "Industry"), "Finance");
        clickIn(Employers.segment(filters, "Industry"), R.id.companyFilterFragmentApply);
        ListView filtered = employers.list(Employers.FILTERED);
        // Two values of one field widen the list: either industry matches, which gives three
        // employers.
        assertEquals("Acme Robotics,Bluebird Bank,Evergreen Energy", Employers.names(filtered));

        filters = employers.filters();
        Employers.tap(Employers.segment(filters, "Major"), "Computer Science");
        clickIn(Employers.segment(filters, "Major"), R.id.companyFilterFragmentApply);

        // A second field narrows the list: the employer must also match the major, which leaves
        // one.
        assertEquals("Acme Robotics", Employers.names(filtered));
    }

    @Test
    public void favouriteFromTheListAndUnfavouriteClearsVisited() throws Exception {
        Employers employers = Employers.open();
        ListView all = employers.list(Employers.ALL);

        Employers.row(all, "Cedar Health").findViewById(R.id.companyListFavoriteLayout).performClick();
        SampleData.settle();
        // Favouriting from the list row updates its label and adds the company to the favourites
        // page.
        assertEquals("Favorited", ((TextView) Employers.row(all, "Cedar Health").findViewById(R.id.companyListFavoriteText)).getText().toString());
        assertEquals("Cedar Health", Employers.names(employers.page(Employers.FAVORITES)));

        employers.details(employers.list(Employers.FAVORITES), "Cedar Health");
        employers.activity.findViewById(R.id.companyDetailsVisitCardView).performClick();
        employers.activity.onBackPressed();
        SampleData.settle();
        // Unfavouriting from the favourites list removes the row, and it also stores is_visited as
        // false, which had been set from the details.
        Employers.row(employers.list(Employers.FAVORITES), "Cedar Health").findViewById(R.id.companyListFavoriteLayout).performClick();
        SampleData.settle();

        assertEquals("", Employers.names(employers.list(Employers.FAVORITES)));
        try (Cursor cedar = DraraVan.getAppContext().getContentResolver().query(Server.Companies.CONTENT_URI,
                new String[]{"is_favorite", "is_visited"}, "name = 'Cedar Health'", null, null)) {
            cedar.moveToFirst();
            assertEquals("false", cedar.getString(0));
            assertEquals("false", cedar.getString(1));
        }
    }

    /** Clicks a button of the filter page that holds this list. */
    private static void clickIn(ListView segment, int button) {
        ((View) segment.getParent()).findViewById(button).performClick();
        SampleData.settle();
    }
}
