/*
 * Runs the fair list screen, which shows a toolbar, a fair list fragment and a bottom bar with
 * support, updates and (in container builds) organisation buttons, all recoloured from AppColors.
 * The title and colours are reapplied on create, start and resume. They are also reapplied when an
 * UpdateFairListEvent, a local "OVERRIDES_INTENT_FILTER" broadcast carrying colour overrides, or
 * an intent with a dynamic-link short name arrives. EventBus and the broadcast receiver are
 * registered in onStart and released in onStop, so those refreshes only reach the activity while
 * it is started. The update buttons call ServerContentProvider, the support button opens an email
 * chooser, and the organisation button opens one full-screen AppListParentDialog found again by
 * its class-name tag.
 */
package com.draravan.cfpapp.views.fairlist;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draravan.cfpapp.BuildConfig;
import com.draravan.cfpapp.DraraVan;
import com.draravan.cfpapp.R;
import com.draravan.cfpapp.analytics.core.CFPAnalytics;
import com.draravan.cfpapp.analytics.core.CFPAnalyticsAccessor;
import com.draravan.cfpapp.analytics.core.CFPAnalyticsScreen;
import com.draravan.cfpapp.custom.CFPEmailIntentBuilder;
import com.draravan.cfpapp.custom.NavigationBarHelper;
import com.draravan.cfpapp.eventbusevents.UpdateApplicationEvent;
import com.draravan.cfpapp.provider.AppColors;
import com.draravan.cfpapp.provider.RoleAccessor;
import com.draravan.cfpapp.provider.ServerContentProvider;
import com.draravan.cfpapp.views.applist.AppListParentDialog;
import com.draravan.cfpapp.views.applist.AppListSuggestedFragment;
import com.draravan.cfpapp.views.applist.AppUpdateDialogFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FairListActivity
        extends AppCompatActivity
{
    private final String TAG = "FAIR_LIST_ACTIVITY";

    /**
     * Used by trackScreenAnalytics on every resume to tag the screen and log a view event.
     */
    private CFPAnalytics cfpAnalytics = CFPAnalyticsAccessor.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        cfpAnalytics = CFPAnalyticsAccessor.getInstance();

        setContentView(R.layout.activity_fair_list);

        // This preferences file, named by DraraVan.getSP() and opened in private mode (0), holds
        // the appNeedsUpgrade flag and the selectedAppFullName and selectedAppID values read
        // across this activity.
        SharedPreferences modSettings = getSharedPreferences(DraraVan.getSP(), 0);

        setupButtonHandlers();

        //  setup the toolbar top bar
        NavigationBarHelper.setupToolBarForActivity(this, (Toolbar)findViewById(R.id.fairListToolBar), getToolBarTitle(), false);
        // The bottom bar and colours are set here and again in onStart and onResume, so they are
        // redrawn every time the activity comes back to the foreground.
        setupBottomBarTextViews();

        //  Set icon colors
        colorizeDrawables();

        // In non-container builds the organisation button is hidden, so the click handler wired
        // above can never be reached.
        if ( ! BuildConfig.CONTAINER_APP) {
            findViewById(R.id.fairListOrgButton).setVisibility(View.GONE);
        }

        // The upgrade dialog appears only when the stored flag is true and DraraVan reports it has
        // not yet been displayed. Making it non-cancelable stops back or an outside tap from
        // dismissing it.
        if (modSettings.getBoolean("appNeedsUpgrade", false) &&
                !DraraVan.getAppNeedsUpdateDisplayed()) {
            AppUpdateDialogFragment dialog = new AppUpdateDialogFragment();
            dialog.setCancelable(false);
            dialog.show(getSupportFragmentManager(), "APPUPDATE_FAIRLIST");
        }
    }

    /**
     * Reads the package version name and tints the "powered by" and version labels with the action
     * bar text colour. If getPackageInfo throws, the error is logged and both labels keep their
     * current text and colour. Example: versionName "2.1" is shown as " (2.1)".
     */
    private void setupBottomBarTextViews() {

        AppColors ac = AppColors.getInstance();
        int colorInt = ac.getColor(R.color.actionbar_text_color);

        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            String version = info.versionName;

            TextView tv = (TextView) findViewById(R.id.poweredByTextView);
            tv.setTextColor(colorInt);


            tv = (TextView) findViewById(R.id.mainVersionTextView);
            tv.setText(" (" + version + ")");
            tv.setTextColor(colorInt);

        } catch (Exception e) {
            Log.e(TAG, "-setupBottomBarTextViews() - No package name found");
        }
    }

    /**
     * Wires the bottom bar buttons. A tap on Updates asks for an incremental update, and a long
     * press asks for a full sync.
     */
    private void setupButtonHandlers()
    {
        //  Setup support button
        findViewById(R.id.fairListButtonSupport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                didSelectSupportButton();
            }
        });

        //  Setup Org button
        findViewById(R.id.fairListOrgButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                didSelectOrgListButton();
            }
        });

        //  Setup Updates button - click
        View fairListButtonUpdates = findViewById(R.id.fairListButtonUpdates);
        fairListButtonUpdates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                didSelectGetUpdatesButton(false);
            }
        });

        //  Add long-click listener for Updates button - this performs a full-sync
        fairListButtonUpdates.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                didSelectGetUpdatesButton(true);
                // Returning true consumes the long press, so the plain click handler does not also
                // fire for the same gesture.
                return true;
            }
        });
    }

    /**
     * Starts from the activity title and, in container builds, appends the stored selected app
     * name in parentheses, or "N/A" when none is stored. Example: title "Fairs" and app "Example
     * School" give "Fairs (Example School)".
     */
    private String getToolBarTitle() {
        String title = getTitle().toString();

        SharedPreferences settings = getSharedPreferences(DraraVan.getSP(), 0);
        if ( BuildConfig.CONTAINER_APP ) {
            title = title + " ("+settings.getString("selectedAppFullName", "N/A")+")";
        }

        return title;
    }

    /*
     * didSelectOrgListButton
     *
     * Show the App List Dialog as a full screen dialog fragment.
     */
    private void didSelectOrgListButton() {
        Log.d(TAG, "didSelectOrgListButton()");

        AppListParentDialog appListFragment = new AppListParentDialog();
        // The full-screen style has to be set before show() for the dialog to pick it up.
        appListFragment.setStyle(DialogFragment.STYLE_NORMAL,  R.style.full_screen_dialog);

        //  Remove any previous instance of the dialog (we only want one)
        dismissAppListDialog();

        // The class name is the tag, which is how dismissAppListDialog and onActivityResult find
        // this dialog later.
        String tag = appListFragment.getClass().getName();
        appListFragment.show(getSupportFragmentManager(), tag);
    }

    /**
     * Does nothing when no fragment carries the tag. commitNow removes the fragment synchronously,
     * so a show() right after it does not overlap the old instance.
     */
    private void dismissAppListDialog() {
        String tag = AppListParentDialog.class.getName();
        if (getSupportFragmentManager().findFragmentByTag(tag) != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.remove(getSupportFragmentManager().findFragmentByTag(tag));
            ft.commitNow();
        }
    }

    /*
     * didSelectSupportButton
     *
     * Send an email to the support list.
     */
    private void didSelectSupportButton() {
        Log.d(TAG, "didSelectSupportButton()");

        // Stays "Unknown" in the email body if the package lookup fails.
        String versionName = "Unknown";
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            versionName = info.versionName;
        } catch (Exception e) {
            Log.d(TAG, "didSelectSupportButton() - No package name found");
        }

        // The body is built from the app label, version, school name, a null fourth argument and
        // the current role's display name from RoleAccessor.
        Intent supportEmailIntent = new CFPEmailIntentBuilder()
                .setRecipients(new String[] {"support@mail.example"})
                .setEmailSubject(getEmailSubject())
                .setTechnicalSupportEmailBody(getString(R.string.app_label), versionName, getSchoolName(), null, RoleAccessor.getInstance().getCurrentRoleDisplayName())
                .build();

        // If no installed activity can handle the chooser, ActivityNotFoundException is caught and
        // a toast is shown instead of crashing.
        try {
            startActivity(Intent.createChooser(supportEmailIntent, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(FairListActivity.this,
                    "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Container builds use the same stored selectedAppFullName as the toolbar title, with "N/A" as
     * the default, and other builds use the school_name string resource.
     */
    private String getSchoolName() {
        if (BuildConfig.CONTAINER_APP) {
            SharedPreferences settings = getSharedPreferences(DraraVan.getSP(), 0);
            return settings.getString("selectedAppFullName", "N/A");
        } else {
            return getString(R.string.school_name);
        }
    }
    private String getEmailSubject() {
        String versionSubject = "Support for Android " + getString(R.string.app_label)+" App";
        return versionSubject;
    }

    /*
     * didSelectGetUpdatesButton
     *
     * Ask the server content provider for updated data.
     */
    private void didSelectGetUpdatesButton(boolean fullSync) {
        // fullSync chooses between the full-update and incremental message strings for both
        // toasts.
        Log.d(TAG, "didSelectGetUpdatesButton()");

        Toast.makeText(this, fullSync ?
                getString(R.string.performing_update) :
                getString(R.string.checking_for_updates), Toast.LENGTH_SHORT).
                show();

        //  Let the user know if an update is already running
        if ( ! ServerContentProvider.getData(fullSync, null) ) {
            Toast.makeText(this, fullSync ?
                    getString(R.string.full_update_in_progress) :
                    getString(R.string.updates_in_progress), Toast.LENGTH_SHORT).
                    show();
        }
    }

    /**
     * Resets the title because the selected app can change while the activity is paused, logs the
     * screen view and reapplies colours.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        //  Set the main title of the screen
        Toolbar toolbar = (Toolbar) findViewById(R.id.fairListToolBar);
        toolbar.setTitle(getToolBarTitle());

        // Runs on every resume, so each return to this screen is logged as a new view.
        trackScreenAnalytics();

        setupBottomBarTextViews();
        colorizeDrawables();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /*
     * onOptionsItemSelected
     *
     * add the click listener for the menu items
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The home (up) arrow navigates to the parent activity through NavUtils, and every other
        // item falls through to the default handling.
        switch (item.getItemId())
        {
            //  Navigate up to the parent activity
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
            //  To allow the default method to execute
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop. EventBus throws if the same subscriber
        // registers twice, so these two calls must stay paired.
        EventBus.getDefault().register(this);

        //
        //  Setup/register mOverridesUpdateReceiver (unregistered in onStop)
        //
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mOverridesUpdateReceiver, new IntentFilter("OVERRIDES_INTENT_FILTER"));

        setupBottomBarTextViews();
        colorizeDrawables();

        // The extra is removed once handled, so a later onStart with the same launch intent does
        // not present the same app again.
        processDynamicLinkFromIntent(getIntent());
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mOverridesUpdateReceiver);
        // Both unregistrations run before super.onStop, mirroring the registration order in
        // onStart.
        super.onStop();
    }


    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        // Intents delivered to an already running instance arrive here. This code does not call
        // setIntent, so getIntent() in onStart still returns the original intent.
        processDynamicLinkFromIntent(newIntent);
    }

    /*
     * onUpdateFairListEvent
     *
     * Refreshes the toolbar and colors when an UpdateFairListEvent is posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateFairListEvent(UpdateFairListEvent event) {

        // ThreadMode.MAIN delivers this event on the UI thread whichever thread posted it, so the
        // view calls below run there.
        Toolbar toolbar = (Toolbar) findViewById(R.id.fairListToolBar);
        toolbar.setTitle(getToolBarTitle());

        int appId = DraraVan.getAppContext().getSharedPreferences(DraraVan.getSP(), 0).getInt("selectedAppID", 0);

        AppColors appColors = AppColors.getInstance();
        // Rebuilds the toolbar through NavigationBarHelper with the freshly computed title, as
        // onCreate does.
        NavigationBarHelper.setupToolBarForActivity(this, (Toolbar) findViewById(R.id.fairListToolBar), getToolBarTitle(), false);

        setupBottomBarTextViews();  //  refresh 'Powered By' text colors
        colorizeDrawables();
    }

    /**
     * onUpdateApplicationEvent
     *
     * Performs a full update when an UpdateApplicationEvent is posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateApplicationEvent(UpdateApplicationEvent event) {
        // Behaves like a long press on Updates, with the same toasts and a full sync request.
        didSelectGetUpdatesButton(true);
    }


    @Override
    public void onBackPressed() {
        //  If the user taps the back button the SearchView is still
        //  not hidden even though it's focus has been taken away.

        //  For fix we hide the view.
        Toolbar toolbar = (Toolbar) findViewById(R.id.fairListToolBar);
        // If the action view of the menu item with id Menu.NONE is expanded, back only collapses
        // it. Otherwise the normal back behaviour runs.
        if (toolbar != null && toolbar.getMenu().findItem(Menu.NONE).isActionViewExpanded()) {
            toolbar.collapseActionView();
        } else {
            super.onBackPressed();
        }

    }
    //
    //      Override Colors
    //
    private void colorizeDrawables() {
        // Pulls three colours from AppColors and applies them to the toolbar, search view, bottom
        // bar, logo, button dots and status bar.
        AppColors appColors = AppColors.getInstance();

        final int dashboardIconColor = appColors.getColor(R.color.dashboard_icon_color);
        final int actionbarTextColor = appColors.getColor(R.color.actionbar_text_color);
        final int actionbarBackgroundColor = appColors.getColor(R.color.actionbar_background_color);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.fairListToolBar);
        // The toolbar colours are posted to the toolbar's queue, so they run after work already
        // queued there instead of immediately.
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                toolbar.setBackgroundColor(actionbarBackgroundColor);
                toolbar.setTitleTextColor(actionbarTextColor);
            }
        });

        // The list fragment recolours its own search view. It is null when no fragment with this
        // id is attached.
        final FairListFragment fairListFragment = (FairListFragment)getSupportFragmentManager().findFragmentById(R.id.fairListFragment);
        if (fairListFragment != null) {
            fairListFragment.updateSearchViewColors();
        }

        //  Bottom bar button dots
        Drawable d = getResources().getDrawable(R.drawable.dashboard_bottom_button_dot);
        // mutate gives this drawable its own state, so the colour filter does not tint other users
        // of the same drawable resource.
        d.mutate();
        // MULTIPLY scales each channel by the colour, so white pixels become exactly
        // dashboardIconColor. Example: 255 × 128 / 255 = 128 in a channel.
        d.setColorFilter(dashboardIconColor, PorterDuff.Mode.MULTIPLY);
        ImageView imageView = ((ImageView)findViewById(R.id.fairListSupportButtonImageView));
        imageView.setImageDrawable(d);

        imageView = ((ImageView)findViewById(R.id.fairListUpdateButtonImageView));
        // The support and update image views, and the org image view below, share this single
        // tinted drawable instance.
        imageView.setImageDrawable(d);

        Drawable titleBackground = getResources().getDrawable(R.drawable.custom_title_background);
        titleBackground.mutate();
        titleBackground.setColorFilter(actionbarBackgroundColor, PorterDuff.Mode.MULTIPLY);
        LinearLayout layout = (LinearLayout)findViewById(R.id.fairListBottomBar);
        layout.setBackgroundDrawable(titleBackground);

        Drawable logo = getResources().getDrawable(R.drawable.white_logo);
        logo.mutate();
        logo.setColorFilter(actionbarTextColor, PorterDuff.Mode.MULTIPLY);
        imageView = ((ImageView)findViewById(R.id.companyLogoImageView));
        imageView.setImageDrawable(logo);


        // The org button dot is tinted only in container builds, the only builds where that button
        // is visible.
        if(BuildConfig.CONTAINER_APP) {
            View view = (View) findViewById(R.id.fairListOrgButton);
            imageView = ((ImageView) view.findViewById(R.id.fairListOrgsButtonImageView));
            imageView.setImageDrawable(d);
            view.invalidate();
        }


        // Window.setStatusBarColor exists only from API 21 (Lollipop), so older devices keep their
        // default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //  Provide background color for status bar
            Window window = this.getWindow();
            window.setStatusBarColor(actionbarBackgroundColor);
        }
    }

    //
    //      Analytics
    //
    private void trackScreenAnalytics() {
        cfpAnalytics.tagScreen(this, CFPAnalyticsScreen.FAIR_LIST);
        cfpAnalytics.logScreenViewedEventForScreenName(CFPAnalyticsScreen.FAIR_LIST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //  Pass this along to the suggested child fragment.
        if(requestCode == AppListSuggestedFragment.REQUEST_CHECK_LOCATION_SETTINGS) {
            Fragment f = getSupportFragmentManager().findFragmentByTag(AppListParentDialog.class.getName());
            if (f != null) {
                AppListSuggestedFragment suggestedListFragment = (AppListSuggestedFragment) f.getChildFragmentManager().findFragmentByTag(AppListSuggestedFragment.class.getName());
                if (suggestedListFragment != null) {
                    suggestedListFragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    //
    //      Dynamic Links
    //
    /**
     * Extract the mobile app from the link if present. If present then we present the FairListFragement
     * with the associated search results.
     *
     * This allows us to deep link into the app by using a link compared to a QR code.
     *
     * We check both the getIntent and the onNewIntent lifecycle methods both run
     * based on how the Activity is run and if the activity is currently in memory.
     *
     * @param currentIntent the intent that may carry the mobile app short name
     */
    private void processDynamicLinkFromIntent(Intent currentIntent) {
        // The extra holds the mobile app short name taken from a dynamic link.
        String mobileAppShortName = currentIntent.getStringExtra("DL_DYNAMIC_LINK_SHORT_NAME_INTENT_KEY");
        if(mobileAppShortName != null) {
            presentFairListForMobileAppWithShortName(mobileAppShortName);
            // Removing the extra makes each intent trigger a presentation only once, even though
            // onStart checks the same intent every time it runs.
            currentIntent.removeExtra("DL_DYNAMIC_LINK_SHORT_NAME_INTENT_KEY");
        }
    }
    /**
     * Ignores null. Otherwise it refreshes the list fragment, if attached, for the named app,
     * closes any app list dialog, and redraws the bottom bar and colours that depend on the
     * selected app.
     */
    public void presentFairListForMobileAppWithShortName(String mobileAppShortName) {
        if (mobileAppShortName != null) {
            FairListFragment fairListFragment = (FairListFragment)getSupportFragmentManager().findFragmentById(R.id.fairListFragment);
            if(fairListFragment != null) {
                fairListFragment.updateMobileAppAndRefreshFairList(mobileAppShortName);
            }
            //  Remove & dismiss the AppListDialog if it's showing.
            dismissAppListDialog();

            //  These just re-update based on new mobile app selected
            setupBottomBarTextViews();  //  refresh 'Powered By' text colors
            colorizeDrawables();        //  refresh the colors
        }
    }

    //
    //      Override Update Broadcast Receiver
    //
    private BroadcastReceiver mOverridesUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Refreshes only when the intent carries both the COLOR_OVERRIDES_INTENT and
            // selectedAppID extras. Their values are not read, since the colours come from
            // AppColors.
            if ((intent.hasExtra("COLOR_OVERRIDES_INTENT"))) {
                //  Only handle intents that carry the selected app ID
                if (intent.hasExtra("selectedAppID")) {
                    setupBottomBarTextViews();  //  refresh 'Powered By' text colors
                    colorizeDrawables();        //  refresh the colors
                }
            }
        }
    };
}
