package com.draravan.cfpapp.views;

/**
 * NavTabFragment's default reports every back press as handled.
 */
public interface BackPressedInterface {
    // Called when back is pressed
    // return true if handled by this fragment
    boolean handleOnBackPressed();
}
