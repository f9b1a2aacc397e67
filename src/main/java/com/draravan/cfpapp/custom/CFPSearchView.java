/*
 * A SearchView that setupSearchView configures to fill a toolbar's action item, restyling
 * framework child views found by their android:id names. The expand/collapse listener it registers
 * fades the toolbar and search field between the action bar background color and white, hides or
 * shows menu group 0, and opens or hides the soft keyboard. isSearchViewExpanded is shared between
 * the two callbacks so the fade back runs only after an expand, and the color fields are read when
 * each callback runs, so the setters change later animations.
 */
package com.draravan.cfpapp.custom;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.ActionBar;
import android.content.Context;
import android.graphics.Color;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;

import com.draravan.cfpapp.R;

public class CFPSearchView extends SearchView {
    private int mActionBarTextColor;
    private int mActionBarBackgroundColor;
    private boolean isSearchViewExpanded;
    private static final int SEARCHVIEW_ANIMATION_DURATION_MS = 200;


    public CFPSearchView(Context context) {
        super(context);
    }

    @Override
    public void onActionViewCollapsed() {
        // Clearing the query before the default collapse means a reopened search starts empty.
        setQuery("", false);
        super.onActionViewCollapsed();
    }

    public void setupSearchView(final Menu menu, final MenuItem searchItem, final Toolbar toolbar, String hint, final int actionBarTextColor, final int actionBarBackgroundColor) {
        setIconifiedByDefault(true);
        setQueryHint(hint);
        changeSearchIcon(R.drawable.ic_search_24dp);
        removeSearchHintIcon();
        removeMicrophoneFromKeyboard();
        // Matching the parent and removing the width cap lets the view span the whole toolbar
        // instead of stopping at SearchView's default maximum width.
        setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        setMaxWidth(Integer.MAX_VALUE);
        setIconifiedByDefault(false);
        mActionBarTextColor = actionBarTextColor;
        mActionBarBackgroundColor = actionBarBackgroundColor;
        // Both callbacks return true so the menu item is allowed to expand and collapse.
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Animates from the stored background color rather than the setup argument, so a
                // later setActionBarBackgroundColor call takes effect.
                fadeToSearchViewAnimation(toolbar, mActionBarBackgroundColor, Color.WHITE);
                setFocusableInTouchMode(true);
                requestFocus();
                menu.setGroupVisible(0, false);
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
                isSearchViewExpanded = true;
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {

                // With no toolbar the callback returns before clearing the query, restoring the
                // menu group or hiding the keyboard.
                if(toolbar == null){
                    return true;
                }

                toolbar.setTitleTextColor(mActionBarTextColor);

                // Fades back only when an expand was seen, so a collapse without a prior expand
                // leaves the toolbar color as is.
                if (isSearchViewExpanded) {
                    fadeToToolbarAnimation(toolbar, Color.WHITE, mActionBarBackgroundColor);
                }

                setQuery("", false);
                menu.setGroupVisible(0, true);
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                isSearchViewExpanded = false;
                return true;
            }
        });
    }

    private void changeSearchIcon(int drawableResourceID) {
        // Looks up the platform's internal search button id by name; that view must exist because
        // the result is used without a null check.
        int searchIconId = getResources().getIdentifier("android:id/search_button", null, null);
        ImageView searchButton = (ImageView) this.findViewById(searchIconId);
        searchButton.setImageResource(drawableResourceID);
    }

    private void removeSearchHintIcon() {
        int searchHintIconId = getResources().getIdentifier("android:id/search_mag_icon", null, null);

        if (this.findViewById(searchHintIconId) != null) {
            ImageView searchHintIcon = (ImageView) this.findViewById(searchHintIconId);
            searchHintIcon.setImageDrawable(null);
            searchHintIcon.setPadding(0, 0, 0, 0);
            // Zero margins and a wrap-content size with no drawable collapse the icon so it takes
            // no space next to the query text.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, 0);
            searchHintIcon.setLayoutParams(params);
        }
    }

    private void setTextPlateColor(int color) {
        int searchTextBackgroundId = getResources().getIdentifier("android:id/search_plate", null, null);
        View searchTextBackground = findViewById(searchTextBackgroundId);

        if (searchTextBackground != null) {
            searchTextBackground.setBackgroundColor(color);
        }

    }

    private void setSearchTextBackground(int color) {
        int searchSrcTextId = getResources().getIdentifier("android:id/search_src_text", null, null);
        View searchSrcTextView = findViewById(searchSrcTextId);
        searchSrcTextView.setBackgroundColor(color);
    }

    private void removeMicrophoneFromKeyboard() {
        int searchSrcTextId = getResources().getIdentifier("android:id/search_src_text", null, null);
        AutoCompleteTextView searchSrcTextView = (AutoCompleteTextView) findViewById(searchSrcTextId);
        searchSrcTextView.setPrivateImeOptions("nm");
    }

    private void fadeToSearchViewAnimation(final Toolbar toolbar, int colorFrom, int colorTo) {
        // ArgbEvaluator blends each ARGB channel, so halfway from 0xFF000000 to 0xFFFFFFFF the
        // animated value is about 0xFF7F7F7F; each frame applies it to the query field, the
        // toolbar if present, and the text plate.
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                setSearchTextBackground((int) animator.getAnimatedValue());
                if (toolbar != null) {
                    toolbar.setBackgroundColor((int) animator.getAnimatedValue());
                }
                setTextPlateColor((int) animator.getAnimatedValue());
            }
        });
        colorAnimation.setDuration(SEARCHVIEW_ANIMATION_DURATION_MS);
        colorAnimation.setStartDelay(0);
        colorAnimation.start();
    }

    /**
     * Fades only the toolbar back; toolbar must be non-null, which the collapse callback checks
     * before calling.
     */
    private void fadeToToolbarAnimation(final Toolbar toolbar, int colorFrom, int colorTo) {
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                toolbar.setBackgroundColor((int) animator.getAnimatedValue());
            }
        });
        colorAnimation.setDuration(SEARCHVIEW_ANIMATION_DURATION_MS);
        colorAnimation.setStartDelay(0);
        colorAnimation.start();
    }

    /**
     * Takes effect at the next collapse, since onMenuItemActionCollapse reads the field rather
     * than a captured value.
     */
    public void setActionBarTextColor(int mActionBarTextColor) {
        this.mActionBarTextColor = mActionBarTextColor;
    }

    public void setActionBarBackgroundColor(int mActionBarBackgroundColor) {
        this.mActionBarBackgroundColor = mActionBarBackgroundColor;
    }

}
