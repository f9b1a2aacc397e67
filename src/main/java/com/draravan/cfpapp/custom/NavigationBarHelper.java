package com.draravan.cfpapp.custom;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.draravan.cfpapp.DraraVan;
import com.draravan.cfpapp.R;
import com.draravan.cfpapp.provider.AppColors;
import com.draravan.cfpapp.views.MainNavigationActivity;

public class NavigationBarHelper {

    /**
     * actionBar must be non-null. Background, title, title colour and tinted up icon all come from
     * AppColors.
     */
    public static void setupActionBar(Context context, ActionBar actionBar, String title) {
        actionBar.setDisplayShowHomeEnabled(true);

        // Load colors used by the action bar
        AppColors appColors = AppColors.getInstance();
        int actionBarBackgroundColor = appColors.getColor(R.color.actionbar_background_color);
        int actionBarTextColor = appColors.getColor(R.color.actionbar_text_color);

        // set color and text of the app bar
        actionBar.setElevation(0);
        actionBar.setBackgroundDrawable(new ColorDrawable(actionBarBackgroundColor));
        actionBar.setTitle(title);
        // Must follow setTitle, because it restyles whatever title is currently set.
        setActionBarTextColor(actionBar, actionBarTextColor);

        // Create a drawable of the desired color and add it to the up carrot
        Drawable upCarrot = context.getResources().getDrawable(R.drawable.ic_back_white_24dp);
        // MULTIPLY on the white icon yields exactly actionBarTextColor.
        upCarrot.setColorFilter(actionBarTextColor, PorterDuff.Mode.MULTIPLY);

        actionBar.setHomeAsUpIndicator(upCarrot);
    }

    /**
     * Receives an action that contains a color for the text
     * in the centre of the action bar
     *
     * @param actionBar action bar to manipulate
     * @param color     color for the actionBar text
     */
    public static void setActionBarTextColor(ActionBar actionBar, int color) {
        // The title must already be set; a null title throws here.
        final String actionBarText = actionBar.getTitle().toString();
        Spannable text = new SpannableString(actionBarText);
        // The span covers the whole title, from 0 to its length.
        text.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(text);
    }

    public static void setupToolBar(AppCompatActivity activity, Toolbar toolbar, String title, boolean setUpEnabled) {
        // Load colors used by the action bar
        AppColors appColors = AppColors.getInstance();
        int actionBarBackgroundColor = appColors.getColor(R.color.actionbar_background_color);
        int actionBarTextColor = appColors.getColor(R.color.actionbar_text_color);

        // Must come before the getSupportActionBar calls below, which would otherwise return the
        // previous action bar or null.
        activity.setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(actionBarBackgroundColor);
        toolbar.setTitleTextColor(actionBarTextColor);

        if (setUpEnabled) {
            // Create a drawable of the desired color and add it to the up carrot
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                VectorDrawableCompat upLolipop = VectorDrawableCompat.create(activity.getResources(), R.drawable.ic_back_white_24dp, null);
                upLolipop.setColorFilter(actionBarTextColor, PorterDuff.Mode.MULTIPLY);
                activity.getSupportActionBar().setHomeAsUpIndicator(upLolipop);
            } else {
                Drawable upPostLolipop = activity.getResources().getDrawable(R.drawable.ic_back_white_24dp);
                upPostLolipop.setColorFilter(actionBarTextColor, PorterDuff.Mode.MULTIPLY);
                activity.getSupportActionBar().setHomeAsUpIndicator(upPostLolipop);
            }
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Set last so the activity title that setSupportActionBar applies does not replace it.
        toolbar.setTitle(title);
    }

    /**
    * Sets up the toolbar at the top of the window for an Activity.
    *
    * @param activity
    * @param toolbar
    * @param title
    * @param shouldShowUpArrow
    */
    public static void setupToolBarForActivity(final AppCompatActivity activity, Toolbar toolbar, String title, boolean shouldShowUpArrow) {
        DraraVan.getAppContext()
                .getSharedPreferences(DraraVan.getSP(), Context.MODE_PRIVATE)
                .getInt("selectedAppID", 0);

        AppColors appColors = AppColors.getInstance();
        int actionBarBackgroundColor = appColors.getColor(R.color.actionbar_background_color);
        int actionBarTextColor = appColors.getColor(R.color.actionbar_text_color);

        toolbar.setBackgroundColor(actionBarBackgroundColor);
        toolbar.setTitle(title);
        toolbar.setTitleTextColor(actionBarTextColor);
        if (shouldShowUpArrow) {
            // Must come before getNavigationIcon, which returns null until an icon is set.
            toolbar.setNavigationIcon(R.drawable.ic_back_white_24dp);
            toolbar.getNavigationIcon().setColorFilter(actionBarTextColor, PorterDuff.Mode.MULTIPLY);

            toolbar.setNavigationOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // user should be taken back to caller of activity
                            NavUtils.navigateUpFromSameTask(activity);
                        }
                    });
        }
    }

    /**
     * Sets up the toolbar at the top of the window for a Fragment.
     *
     * @param mainNavigationActivity
     * @param toolbar
     * @param title
     * @param shouldShowUpArrow
     */
    public static void setupToolBarForFragment(final MainNavigationActivity mainNavigationActivity, Toolbar toolbar, String title, boolean shouldShowUpArrow) {
        AppColors appColors = AppColors.getInstance();
        int actionBarBackgroundColor = appColors.getColor(R.color.actionbar_background_color);
        int actionBarTextColor = appColors.getColor(R.color.actionbar_text_color);

        toolbar.setBackgroundColor(actionBarBackgroundColor);
        toolbar.setTitle(title);
        toolbar.setTitleTextColor(actionBarTextColor);

        if (shouldShowUpArrow) {
            toolbar.setNavigationIcon(R.drawable.ic_back_white_24dp);
            toolbar.getNavigationIcon().setColorFilter(actionBarTextColor, PorterDuff.Mode.MULTIPLY);

            toolbar.setNavigationOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Back navigation runs first, then analytics resumes on the screen it
                            // returns to.
                            mainNavigationActivity.onBackPressed();
                            mainNavigationActivity.resumeAnalytics();
                        }
                    });
        }
    }
}
