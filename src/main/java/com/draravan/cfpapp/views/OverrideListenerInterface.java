package com.draravan.cfpapp.views;

/**
 * NavTabFragment leaves both methods abstract, so every concrete tab must implement them.
 */
public interface OverrideListenerInterface {

    // Updates drawables colors
    void updateDrawablesColors();

    // Updates title text views
    void updateTitleTextViews();
}
