package com.draravan.cfpapp.views;

public class ActivityRequestCodeConstants {

    /**
     * Must stay distinct from any other request code checked by the same receiver.
     */
    public static final int ADD_EVENT_REQUEST_CODE = 100;

    private ActivityRequestCodeConstants() {
        // private constructor prevents instantiation of this class
    }
}
