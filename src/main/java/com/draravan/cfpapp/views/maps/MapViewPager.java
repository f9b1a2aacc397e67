/*
 * A ViewPager that also holds three process-wide values (a favorites flag, a map id and a current
 * day string), read and written through static accessors, so every instance and every caller share
 * one copy.
 */
package com.draravan.cfpapp.views.maps;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class MapViewPager extends ViewPager {
    /**
     * Static fields default to false, 0 and null until the matching setter runs, and keep their
     * values regardless of which pager instance exists.
     */
    private static boolean mShowFavorites;
    private static int mMapId;
    private static String mCurrentDay;

    public MapViewPager(Context context) {
        super(context);
    }

    public MapViewPager(Context context, AttributeSet attrs){
        super(context,attrs);
    }

    public static String getCurrentDay() {
        return mCurrentDay;
    }

    public static void setCurrentDay(String mCurrentDay) {
        MapViewPager.mCurrentDay = mCurrentDay;
    }

    public static boolean isShowFavorites() {
        return mShowFavorites;
    }

    public static void setShowFavorites(boolean mShowFavorites) {
        MapViewPager.mShowFavorites = mShowFavorites;
    }

    public static int getMapId() {
        return mMapId;
    }

    public static void setMapId(int mMapId) {
        MapViewPager.mMapId = mMapId;
    }


}
