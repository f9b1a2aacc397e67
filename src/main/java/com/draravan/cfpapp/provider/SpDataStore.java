package com.draravan.cfpapp.provider;

import android.content.Context;
import android.content.SharedPreferences;

import com.draravan.cfpapp.DraraVan;

/**
 * Singleton key-value store over the app's SharedPreferences file (DraraVan.getSP()).
 */
public class SpDataStore implements DataStoreInterface {

    private static final String FIRST_ZOOM_DONE_KEY = "firstZoomDone";

    private static SpDataStore sInstance;

    private SpDataStore() {
    }

    /**
     * Returns null when there is no context to open the preferences with.
     */
    public static synchronized SpDataStore getInstance(Context context) {
        if (sInstance == null && context != null) {
            sInstance = new SpDataStore();
        }
        return sInstance;
    }

    @Override
    public void putString(String key, String data) {
        prefs().edit().putString(key, data).apply();
    }

    @Override
    public String getString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    @Override
    public void putInt(String key, int data) {
        prefs().edit().putInt(key, data).apply();
    }

    @Override
    public int getInt(String key, int defaultValue) {
        return prefs().getInt(key, defaultValue);
    }

    /**
     * Whether the map's first pan/zoom has been done for this fair. Example key: "firstZoomDone12".
     */
    public boolean isFirstZoomDone(String fairId) {
        return prefs().getBoolean(FIRST_ZOOM_DONE_KEY + fairId, false);
    }

    public void setFirstZoomDone(boolean done, String fairId) {
        prefs().edit().putBoolean(FIRST_ZOOM_DONE_KEY + fairId, done).apply();
    }

    private SharedPreferences prefs() {
        return DraraVan.getAppContext().getSharedPreferences(DraraVan.getSP(), Context.MODE_PRIVATE);
    }
}
