package com.draravan.cfpapp.views.companies;

import android.database.Cursor;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;

import com.draravan.cfpapp.R;
import com.draravan.cfpapp.SampleData;
import com.draravan.cfpapp.views.MainNavigationActivity;
import com.draravan.cfpapp.views.NavTabs;
import com.draravan.cfpapp.views.roleSelection.Role;
import com.google.android.material.tabs.TabLayout;

import java.util.Arrays;

/** Test helper: the employers tab of the app started on the sample's current fair. */
final class Employers {

    static final int ALL = 0;
    static final int FILTERED = 1;
    static final int FAVORITES = 2;
    static final int NOTES = 3;

    final MainNavigationActivity activity;

    private Employers(MainNavigationActivity activity) {
        this.activity = activity;
    }

    /** Starts the app as a student and taps the employers tab. */
    static Employers open() throws Exception {
        MainNavigationActivity activity = NavTabs.start(Role.STUDENT, SampleData.CURRENT_FAIR);
        NavTabs.tap(activity, 1);
        return new Employers(activity);
    }

    CompanyDashFragment dash() {
        return (CompanyDashFragment) NavTabs.tab(activity, CompanyParentFragment.BACKSTACK_NAME)
                .getChildFragmentManager().findFragmentByTag(CompanyDashFragment.class.getName());
    }

    /** Taps the list tab (All, Filtered, Favorites, Notes) at this position. */
    ListView page(int position) {
        ((TabLayout) activity.findViewById(R.id.company_tabs)).getTabAt(position).view.performClick();
        SampleData.settle();
        return list(position);
    }

    ListView list(int position) {
        return ((ListFragment) dash().mCompanyListPagerAdapter.getFragment(position)).getListView();
    }

    /** The count header's text. */
    static String header(ListView list) {
        return ((TextView) list.getChildAt(0)).getText().toString();
    }

    /** The names of the listed companies, top first. */
    static String names(ListView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 1; i < list.getCount(); i++) {
            Cursor company = (Cursor) list.getItemAtPosition(i);
            names.append(i > 1 ? "," : "").append(company.getString(company.getColumnIndex("name")));
        }
        return names.toString();
    }

    /** The row of this company, scrolled into view. */
    static View row(ListView list, String name) {
        // Position 0 is the count header.
        int position = Arrays.asList(("," + names(list)).split(",")).indexOf(name);
        if (position < 1) {
            throw new AssertionError(name + " is not listed");
        }
        list.setSelection(position);
        SampleData.settle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Types into the toolbar's search box. */
    void search(String text) {
        Toolbar toolbar = activity.findViewById(R.id.companyListToolBar);
        toolbar.getMenu().getItem(1).expandActionView();
        ((SearchView) toolbar.getMenu().getItem(1).getActionView()).setQuery(text, false);
        SampleData.settle();
    }

    /** Taps a company's row and returns its details screen. */
    CompanyDetailsFragment details(ListView list, String name) {
        View row = row(list, name);
        int position = list.indexOfChild(row) + list.getFirstVisiblePosition();
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        SampleData.settle();
        return (CompanyDetailsFragment) NavTabs.tab(activity, CompanyParentFragment.BACKSTACK_NAME)
                .getChildFragmentManager().findFragmentByTag(CompanyDetailsFragment.class.getName());
    }

    /** Taps the toolbar's Filters item and returns the filters dialog. */
    FiltersDialogFragment filters() {
        Toolbar toolbar = activity.findViewById(R.id.companyListToolBar);
        toolbar.getMenu().getItem(0).getActionView().performClick();
        SampleData.settle();
        return (FiltersDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(FiltersDialogFragment.class.getName());
    }

    /** The value list of the filters dialog's segment with this title. */
    static ListView segment(FiltersDialogFragment filters, String title) {
        for (Fragment page : filters.getChildFragmentManager().getFragments()) {
            if (title.equals(page.getArguments().getString("FILTER_SEGMENT_TITLE_ARG"))) {
                return ((ListFragment) page).getListView();
            }
        }
        throw new AssertionError("no segment " + title);
    }

    /** The filter value's row in a segment's list. */
    static CheckedTextView value(ListView segment, String value) {
        for (int i = 0; i < segment.getChildCount(); i++) {
            CheckedTextView row = (CheckedTextView) segment.getChildAt(i);
            if (value.contentEquals(row.getText())) {
                return row;
            }
        }
        throw new AssertionError("no filter value " + value);
    }

    static void tap(ListView segment, String value) {
        CheckedTextView row = value(segment, value);
        int position = segment.indexOfChild(row);
        segment.performItemClick(row, position, segment.getItemIdAtPosition(position));
        SampleData.settle();
    }
}
