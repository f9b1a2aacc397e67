/*
 * Base class for tab fragments that supplies defaults for several interfaces. A flag set through
 * setIsInMoreSection decides in setupToolBar whether the toolbar shows a themed back button and
 * title or is hidden. Subclasses supply the tab's selection action, name, icon and back-stack
 * name.
 */
package com.draravan.cfpapp.views;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.draravan.cfpapp.R;
import com.draravan.cfpapp.analytics.core.NavTabScreenAnalytics;
import com.draravan.cfpapp.provider.AppColors;

public abstract class NavTabFragment extends Fragment implements OverrideListenerInterface,
        NavTabScreenAnalytics, BackPressedInterface, KeyUpInterface, ActivityResultInterface {

    /**
     * Defaults to true; NavTabFactory sets it to false for the fragments it creates.
     */
    private boolean mIsInMoreSection = true;

    public void setIsInMoreSection(boolean isInMoreSection) {
        mIsInMoreSection = isInMoreSection;
    }

    public boolean getIsInMoreSection() {
        return mIsInMoreSection;
    }

    public void setupToolBar(Toolbar toolbar, String toolbarTitle) {
        if (mIsInMoreSection) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The host must be a MainNavigationActivity, or the cast throws
                    // ClassCastException; analytics resume after the back press is dispatched.
                    getActivity().onBackPressed();
                    ((MainNavigationActivity)getActivity()).resumeAnalytics();
                }
            });

            updateToolBarColors(toolbar);

            // Set toolbar title
            toolbar.setTitle(toolbarTitle);
        }
        else {
            toolbar.setVisibility(View.GONE);
        }
    }

    public void updateToolBarColors(Toolbar toolbar) {
        // Get color values
        AppColors appColors = AppColors.getInstance();
        // Colours are looked up through the AppColors singleton by resource id.
        int toolbarBackgroundColor = appColors.getColor(R.color.actionbar_background_color);
        int toolbarTextColor = appColors.getColor(R.color.actionbar_text_color);

        // Apply color values to views
        toolbar.setBackgroundColor(toolbarBackgroundColor);
        toolbar.setTitleTextColor(toolbarTextColor);
        // The icon must be set before the next line reads it back to tint it with MULTIPLY by the
        // text colour.
        toolbar.setNavigationIcon(R.drawable.ic_back_white_24dp);
        toolbar.getNavigationIcon().setColorFilter(toolbarTextColor, PorterDuff.Mode.MULTIPLY);
    }

    // Action for when tab selected
    public abstract void handleSelection();

    // Name of the tab
    public abstract String getTabName();

    // Icon of the tab
    public abstract Drawable getIcon();

    // Tag name for when added to backstack
    public abstract String getBackstackName();

    /**
     * Reports back as handled, so a subclass that does not override this consumes the back press.
     */
    @Override
    public boolean handleOnBackPressed() { return true; }

    /**
     * Key releases are left unhandled by default.
     */
    @Override
    public boolean handleOnKeyUp(int keyCode, KeyEvent event) { return false; }

    /**
     * Every activity result is reported as handled by default.
     */
    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) { return true; }
}
