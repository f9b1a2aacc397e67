/*
 * Stores a point given as two primitive floats, each autoboxed into a final Float field and
 * returned unchanged by its getter.
 */
package com.draravan.cfpapp.models;

/**
 * An immutable latitude/longitude pair, in degrees.
 */
public class CFPLocation {

    private final Float mLatitude;
    private final Float mLongitude;

    public CFPLocation(float latitude, float longitude) {
        mLatitude = latitude;
        mLongitude = longitude;
    }

    /**
     * Never returns null, because the constructor accepts only primitive floats.
     */
    public Float getLatitude() {
        return mLatitude;
    }

    public Float getLongitude() {
        return mLongitude;
    }
}
