/*
 * Hosts the full-screen app list: it shows the app version, wires the support, role and update
 * buttons, tints the bottom bar and status bar with the primary color, and passes user actions to
 * the AppListSuggestedFragment found in its layout. The fragment calls back through
 * onAppListSetupCompleted, and only then is the floating search view hooked up so that each query
 * change is pushed into the fragment. Picking an app opens FairListActivity. Between onStart and
 * onStop the activity is subscribed to the EventBus, where an UpdateApplicationEvent starts a full
 * update. A dynamic-link extra in the launch intent or in a new intent is handed to the fragment
 * once and then removed.
 */
package com.draravan.cfpapp.views.applist;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.draravan.cfpapp.BuildConfig;
import com.draravan.cfpapp.R;
import com.draravan.cfpapp.analytics.core.CFPAnalytics;
import com.draravan.cfpapp.analytics.core.CFPAnalyticsAccessor;
import com.draravan.cfpapp.analytics.core.CFPAnalyticsScreen;
import com.draravan.cfpapp.custom.CFPEmailIntentBuilder;
import com.draravan.cfpapp.eventbusevents.UpdateApplicationEvent;
import com.draravan.cfpapp.provider.ActiveFairAccessor;
import com.draravan.cfpapp.provider.RoleAccessor;
import com.draravan.cfpapp.provider.ServerContentProvider;
import com.draravan.cfpapp.views.fairlist.FairListActivity;
import com.draravan.cfpapp.views.roleSelection.RoleSelectionActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AppListActivity extends AppCompatActivity implements AppListSuggestedFragment.AppListSuggestedFragmentCallback
        ,FloatingSearchView.OnQueryChangeListener {

    /**
     * Log tag used by every log call in this class.
     */
    private final String TAG = "APP_LIST_ACTIVITY";

    /**
     * Analytics instance used for screen tagging and the role-button event; onCreate fetches it
     * again from the same accessor.
     */
    private CFPAnalytics cfpAnalytics = CFPAnalyticsAccessor.getInstance();

    /**
     * Set to true when the role selection screen returns RESULT_OK; a cancelled result leaves the
     * previous value in place.
     */
    private boolean roleHasChanged;

    // Lifecycle Methods

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        cfpAnalytics = CFPAnalyticsAccessor.getInstance();

        setContentView(R.layout.activity_app_list);

        // These setup steps find views by id, so they depend on setContentView having run just
        // above.
        setupVersionTextView();
        setupButtonHandlers();
        colorizeDrawables();
    }

    private void setupVersionTextView() {
        // Setup version text
        try {
            String packageName = getPackageName();
            // Flags 0 asks for basic package info only; any failure here, such as a
            // NameNotFoundException or a missing view, is caught and logged, and the label keeps
            // its layout text.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(packageName, 0);
            String version = packageInfo.versionName;
            TextView versionTextView = (TextView)findViewById(R.id.mainVersionTextView);
            // A versionName of 2.3 is shown as " (2.3)", with the leading space separating it from
            // the text beside it.
            versionTextView.setText(" (" + version + ")");
        } catch (Exception e) {
            Log.e(TAG, "-setupVersionTextView() - No package name found");
        }
    }

    @Override
    protected void onResume(){
        super.onResume();


        // Tagging and the viewed event run on every resume, so returning from another screen
        // counts as a new view.
        cfpAnalytics.tagScreen(this, CFPAnalyticsScreen.APP_LIST);

        // Build and send an Event.
        cfpAnalytics.logScreenViewedEventForScreenName(CFPAnalyticsScreen.APP_LIST);
    }

    @Override
    protected void onPause(){
        super.onPause();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up goes to the parent activity declared for this one, and returning true keeps the
            // superclass from handling the press again.
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Paired with the unregister in onStop, so UpdateApplicationEvent is delivered only while
        // the activity is started.
        EventBus.getDefault().register(this);

        Intent intent = getIntent();
        // getIntent keeps returning the launch intent, so removing the extra after handling stops
        // the same link from being processed again on a later onStart.
        processDynamicLinkFromIntent(intent);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onNewIntent (Intent intent)
    {
        super.onNewIntent(intent);
        // The new intent is processed directly and is not stored with setIntent, so onStart keeps
        // seeing the original launch intent.
        processDynamicLinkFromIntent(intent);
    }

    /**
     * MAIN thread mode lets the handler show toasts whichever thread posted the event; the event
     * always asks for a full update, the same as a long press on the updates button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateApplicationEvent(UpdateApplicationEvent event) {
        didSelectGetUpdatesButton(true);
    }

    private void processDynamicLinkFromIntent(Intent intent) {
        // No extra means a normal launch, and nothing happens.
        String dynamicLinkShortName = intent.getStringExtra("DL_DYNAMIC_LINK_SHORT_NAME_INTENT_KEY");
        if (dynamicLinkShortName != null)
        {
            AppListSuggestedFragment appListSuggestedFragment = getAppListSuggestedFragment();
            // When the fragment is not present, the extra is kept, so the link is tried again on
            // the next onStart if it came with the launch intent.
            if (appListSuggestedFragment != null) {
                appListSuggestedFragment.presentFairListForMobileAppWithShortName(dynamicLinkShortName);
                intent.removeExtra("DL_DYNAMIC_LINK_SHORT_NAME_INTENT_KEY");
            }
        }
    }

    private void setupButtonHandlers() {
        // Setup support button handler
        View supportButton = findViewById(R.id.appListButtonSupport);
        supportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                didSelectSupportButton();
            }
        });

        // Setup role button button handler, for multi role app
        View roleButton = findViewById(R.id.roleButton);
        // Single-role builds hide the role button and never give it a click handler.
        if (BuildConfig.MULTI_ROLE_APP) {
            roleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    didSelectRoleButton();
                }
            });
        } else {
            roleButton.setVisibility(View.GONE);
        }

        // Setup get updates button handler
        View getUpdatesButton = findViewById(R.id.appListButtonUpdates);
        getUpdatesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap only checks for updates; the long press below asks for a full update.
                didSelectGetUpdatesButton(false);
            }
        });
        getUpdatesButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                didSelectGetUpdatesButton(true);
                // Returning true consumes the long press so the click listener does not also fire.
                return true;
            }
        });
    }

    private void didSelectSupportButton() {
        Log.d(TAG, "didSelectSupportButton()");

        // Falls back to "Unknown" so the support email can still be built when the package info
        // lookup fails.
        String version;
        try {
            String packageName = getPackageName();
            PackageInfo packageInfo = getPackageManager().getPackageInfo(packageName, 0);
            version = packageInfo.versionName;
        } catch (Exception e) {
            Log.d(TAG, "didSelectSupportButton() - No package name found");
            version = "Unknown";
        }

        // Build email intent
        Intent emailIntent = new CFPEmailIntentBuilder()
                .setRecipients(new String[]{"support@vendor.example"})
                .setEmailSubject(getEmailSubject())
                .setTechnicalSupportEmailBody(getString(R.string.app_label), version, null, null, RoleAccessor.getInstance().getCurrentRoleDisplayName())
                .build();
        // createChooser lets the user pick a mail client; when nothing can handle the intent,
        // startActivity throws and a toast reports it instead.
        try
        {
            // start email intent
            startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    private void didSelectRoleButton() {

        cfpAnalytics.logChangeRoleButtonTapped("App List", RoleAccessor.getInstance().getCurrentRole());
        // The intent carries the active fair's employer lock flag and code; the result comes back
        // in onActivityResult under REQUEST_SELECTED_ROLE.
        Intent roleChangeIntent = RoleSelectionActivity.createIntent(this, true, ActiveFairAccessor.getInstance().isEmployerLocked(), ActiveFairAccessor.getInstance().getEmployerLockCode());
        startActivityForResult(roleChangeIntent, RoleSelectionActivity.REQUEST_SELECTED_ROLE);
    }

    private String getEmailSubject()
    {
        // For an app_label of "Fairs" this gives "Support for Android Fairs App".
        return "Support for Android " + getString(R.string.app_label) + " App";
    }

    /**
     * Always shows a starting toast first, and a second toast follows when getData returns false.
     * For example, a long press passes true, which shows performing_update and then, on false,
     * full_update_in_progress; a tap uses checking_for_updates and updates_in_progress.
     */
    private void didSelectGetUpdatesButton(boolean performFullUpdate) {
        Log.d(TAG, "didSelectGetUpdatesButton()");

        // Show update message
        String updateMessage;
        if (performFullUpdate) {
            updateMessage = getString(R.string.performing_update);
        } else {
            updateMessage = getString(R.string.checking_for_updates);
        }
        Toast.makeText(this, updateMessage, Toast.LENGTH_SHORT).show();

        // Start update operation
        if (!ServerContentProvider.getData(performFullUpdate, null)) {
            String updateInProgressMessage;
            if (performFullUpdate) {
                updateInProgressMessage = getString(R.string.full_update_in_progress);
            } else {
                updateInProgressMessage = getString(R.string.updates_in_progress);
            }
            Toast.makeText(this, updateInProgressMessage, Toast.LENGTH_SHORT).show();
        }
    }

    // Colorization stuff
    private void colorizeDrawables()
    {
        int primaryColor = ContextCompat.getColor(this, R.color.primary_color);

        Drawable drawable;

        drawable = getResources().getDrawable(R.drawable.dashboard_bottom_button_dot);
        // mutate gives this drawable its own state, so the color filter does not tint other users
        // of the same resource; the single tinted instance is then shared by the three image
        // views.
        drawable.mutate();
        // MULTIPLY scales the drawable's own colors by the primary color.
        drawable.setColorFilter(primaryColor, PorterDuff.Mode.MULTIPLY);
        ((ImageView)findViewById(R.id.appListSupportButtonImageView)).setImageDrawable(drawable);
        ((ImageView)findViewById(R.id.roleButtonImageView)).setImageDrawable(drawable);
        ((ImageView)findViewById(R.id.appListUpdateButtonImageView)).setImageDrawable(drawable);

        drawable = getResources().getDrawable(R.drawable.custom_title_background);
        drawable.mutate();
        drawable.setColorFilter(primaryColor, PorterDuff.Mode.MULTIPLY);
        ((LinearLayout)findViewById(R.id.appListBottomBar)).setBackgroundDrawable(drawable);

        // setStatusBarColor exists only from API 21, so older devices keep the theme's status bar
        // color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            getWindow().setStatusBarColor(primaryColor);
        }
    }

    // AppListSuggestedFragment Callbacks

    private AppListSuggestedFragment getAppListSuggestedFragment() {
        // Returns null when no fragment with this id is attached; every caller checks for null
        // before using it.
        return (AppListSuggestedFragment)(getSupportFragmentManager().findFragmentById(R.id.appsListSuggestedFragment));
    }

    @Override
    public void onAppListSetupCompleted() {
        // The search view is wired only after the fragment reports that its list is ready, so
        // query changes never reach a list that is still being built.
        setupPersistentSearchView();
    }

    @Override
    public void onAppSelected() {

        // Start the fair list activity and tell it to do an update
        Intent fairListABVIntent = new Intent(this, FairListActivity.class);
        fairListABVIntent.putExtra("update", true);
        startActivity(fairListABVIntent);
    }

    public void setupPersistentSearchView() {

        FloatingSearchView floatingSearchView = (FloatingSearchView)findViewById(R.id.floating_search_view);
        floatingSearchView.setOnQueryChangeListener(this);

        // Setup top padding on the fair list
        AppListSuggestedFragment appListSuggestedFragment = getAppListSuggestedFragment();
        if (appListSuggestedFragment != null) {
            // The navigation_bar_height dimension is converted to pixels for the current screen
            // density before being passed on.
            appListSuggestedFragment.setupListViewTopPadding(getResources().getDimensionPixelSize(R.dimen.navigation_bar_height));
        }
    }


    // FloatingSearchView.OnQueryChangeListener

    @Override
    public void onSearchTextChanged(String oldQuery, String newQuery) {

        AppListSuggestedFragment appListSuggestedFragment = getAppListSuggestedFragment();
        if (appListSuggestedFragment != null) {
            // Only the new query is passed on; the old one is ignored.
            appListSuggestedFragment.setSearchQuery(newQuery);
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes not listed here are handled only by the superclass call above.
        switch(requestCode) {
            case RoleSelectionActivity.REQUEST_SELECTED_ROLE:
                if (resultCode == RESULT_OK)
                {
                    roleHasChanged = true;
                }
                break;
            case AppListSuggestedFragment.REQUEST_CHECK_LOCATION_SETTINGS:
                // Forward onActivityResult
                AppListSuggestedFragment appListSuggestedFragment = getAppListSuggestedFragment();
                if (appListSuggestedFragment != null) {
                    // The location settings result is passed unchanged to the fragment, which
                    // defines that request code.
                    appListSuggestedFragment.onActivityResult(requestCode, resultCode, data);
                }
                break;
        }
    }
}
