/*
 * Builds one pager page per MapInfo entry, in list order. Each page is a MapFragment for that
 * entry's map ID, using the day and multi-day flag shared by every page, and is titled with the
 * entry's map name.
 */
package com.draravan.cfpapp.views.maps;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.draravan.cfpapp.custom.SmartFragmentStatePagerAdapter;

import java.util.ArrayList;

public class MapFragmentPagerAdapter extends SmartFragmentStatePagerAdapter<MapFragment> {

    /**
     * The list is kept by reference, so getCount and getPageTitle follow any later change to it.
     */
    private ArrayList<MapInfo> mMapInfoArrayList;
    private String mDay;
    private boolean mIsMultiDay;

    public MapFragmentPagerAdapter(FragmentManager fragmentManager, ArrayList<MapInfo> mapInfoArrayList,
                                   String day, boolean isMultiDay) {
        super(fragmentManager);
        mMapInfoArrayList = mapInfoArrayList;
        mDay = day;
        mIsMultiDay = isMultiDay;
    }

    @Override
    public Fragment getItem(int position) {
        MapInfo mapInfo = mMapInfoArrayList.get(position);
        int mapId = mapInfo.getMapID();

        // A new fragment is built on every call, and every page gets the same true argument, day
        // and multi-day flag.
        MapFragment mapFragment = MapFragment.newInstance(mapId, true, mDay, mIsMultiDay);
        return mapFragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mMapInfoArrayList.get(position).getMapName();
    }

    @Override
    public int getCount() {
        return mMapInfoArrayList.size();
    }
}
