/*
 * Creates a new tab fragment for one of the NAV_ key strings, one key per fragment class. Every
 * fragment it returns is marked as outside the More section, so NavTabFragment.setupToolBar hides
 * its toolbar. An unknown key is logged and yields null.
 */
package com.draravan.cfpapp.views;

import android.util.Log;

import com.draravan.cfpapp.views.announcementsTwitter.AnnouncementsParentFragment;
import com.draravan.cfpapp.views.companies.CompanyParentFragment;
import com.draravan.cfpapp.views.eventInfo.FairInfoParentFragment;
import com.draravan.cfpapp.views.events.EventParentFragment;
import com.draravan.cfpapp.views.maps.MapParentFragment;
import com.draravan.cfpapp.views.more.MoreParentFragment;
import com.draravan.cfpapp.views.reactNative.SkipTheLineParentFragment;
import com.draravan.cfpapp.views.tips.TipsParentFragment;

public class NavTabFactory {
    private static final String TAG = "NavTabFactory -";

    /**
     * These values are the only keys getFragment accepts; any other string gives null.
     */
    public static final String NAV_CAREER_FAIRS_101 = "NAV_CAREER_FAIRS_101";
    public static final String NAV_EVENTS = "NAV_EVENTS";
    public static final String NAV_FAIR_INFO = "NAV_FAIR_INFO";
    public static final String NAV_ANNOUNCEMENTS = "NAV_ANNOUNCEMENTS";
    public static final String NAV_SKIP_THE_LINE = "NAV_SKIP_THE_LINE";
    public static final String NAV_MAPS = "NAV_MAPS";
    public static final String NAV_EMPLOYERS = "NAV_EMPLOYERS";
    public static final String NAV_MORE = "NAV_MORE";

    public NavTabFactory() {}

    /**
     * Each call returns a fresh instance; a null fragmentType throws NullPointerException, as
     * switching on a null String does.
     */
    public NavTabFragment getFragment(String fragmentType) {
        NavTabFragment fragment;

        switch (fragmentType) {
            case NAV_CAREER_FAIRS_101:
                fragment = new TipsParentFragment();
                break;
            case NAV_EVENTS:
                fragment = new EventParentFragment();
                break;
            case NAV_FAIR_INFO:
                fragment = new FairInfoParentFragment();
                break;
            case NAV_ANNOUNCEMENTS:
                fragment = new AnnouncementsParentFragment();
                break;
            case NAV_SKIP_THE_LINE:
                fragment = new SkipTheLineParentFragment();
                break;
            case NAV_MAPS:
                fragment = new MapParentFragment();
                break;
            case NAV_EMPLOYERS:
                fragment = new CompanyParentFragment();
                break;
            case NAV_MORE:
                fragment = new MoreParentFragment();
                break;
            default:
                Log.e(TAG, "Invalid NavTabFragment type: " + fragmentType);
                return null;
        }

        // Overrides NavTabFragment's default of true; fragments not created here keep true unless
        // set otherwise.
        fragment.setIsInMoreSection(false);

        return fragment;
    }
}
