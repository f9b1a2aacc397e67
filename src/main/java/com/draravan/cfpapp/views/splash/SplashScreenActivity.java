package com.draravan.cfpapp.views.splash;

import android.animation.Animator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;

import com.draravan.cfpapp.BuildConfig;
import com.draravan.cfpapp.DraraVan;
import com.draravan.cfpapp.R;
import com.draravan.cfpapp.analytics.core.CFPAnalytics;
import com.draravan.cfpapp.analytics.core.CFPAnalyticsAccessor;
import com.draravan.cfpapp.analytics.core.CFPAnalyticsScreen;
import com.draravan.cfpapp.custom.CFPDynamicLinkUtils;
import com.draravan.cfpapp.eventbusevents.NavigateToAnnouncementsEvent;
import com.draravan.cfpapp.models.splash.SplashScreenInteractor;
import com.draravan.cfpapp.models.splash.SplashScreenInteractorImpl;
import com.draravan.cfpapp.provider.ActiveFairAccessor;
import com.draravan.cfpapp.provider.CFPCursorModel;
import com.draravan.cfpapp.provider.RoleAccessor;
import com.draravan.cfpapp.provider.Server;
import com.draravan.cfpapp.provider.ServerContentProvider;
import com.draravan.cfpapp.provider.ServerPathGen;
import com.draravan.cfpapp.utils.DeviceUtils;
import com.draravan.cfpapp.views.MainNavigationActivity;
import com.draravan.cfpapp.views.applist.AppListActivity;
import com.draravan.cfpapp.views.companies.FeaturedEmployerInteractorImpl;
import com.draravan.cfpapp.views.fairlist.FairListActivity;
import com.draravan.cfpapp.views.roleSelection.Role;
import com.draravan.cfpapp.views.roleSelection.RoleSelectionActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Shows a splash layout chosen from the build type and any saved overrides. After the configured
 * delay it routes to role selection, the dashboard, the app list or the fair list.
 */
public class SplashScreenActivity extends FragmentActivity implements SplashScreenView {

    /** Constants */
    public static final float SPLASH_SCREEN_ALPHA = 1;

    private static final String TAG = "SPLASH_SCREEN_ACTIVITY-";

    /** Variables */

    // The app start runnable and handler control the visible app start.
    private Runnable mAppStartRunnable;
    private Handler mAppStartHandler;
    /**
     * True only while the app start runnable is posted and not yet run or removed.
     */
    private boolean mAppStartHandlerActive = false;
    private long mSplashScreenDurationInMS = 0;
    private final int TIME_1S_IN_MS = 1000;

    private SplashScreenInteractor mSplashScreenInteractor;

    // Analytics
    private CFPAnalytics cfpAnalytics = CFPAnalyticsAccessor.getInstance();

    // Dynamic Link Parameters
    private boolean mDynamicLinkNeedsHandling = false;
    /**
     * navigateToNextScreen reads these when the timer fires, so the link's short name is passed on
     * only if the lookup finished before then.
     */
    private String mDynamicLinkShortNameToHandle = null;

    // End Dynamic Link Parameters

    /** Lifecycle */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ServerContentProvider.getData(false, null);

        // Setup Analytics
        cfpAnalytics = CFPAnalyticsAccessor.getInstance();

        // Setup splash screen duration. The runnable could be triggered immediately if this is not setup correctly.
        mSplashScreenDurationInMS = getResources().getInteger(R.integer.splash_delay_s) * TIME_1S_IN_MS;
        
        // Setup Model
        mSplashScreenInteractor = new SplashScreenInteractorImpl(this);

        // Check for intent with dynamic link
        Intent intent = getIntent();
        mDynamicLinkNeedsHandling = false;
        mDynamicLinkShortNameToHandle = null;

        // Start Dynamic Link Retrieval
        if (intentMayContainDynamicLink(intent)) {
            // The layout is set only when this lookup completes. The app start timer from onResume
            // runs independently of it. Listeners are tied to this activity's lifecycle.
            FirebaseDynamicLinks.getInstance()
                    .getDynamicLink(intent)
                    .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                        @Override
                        public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                            if (pendingDynamicLinkData != null) {
                                Uri dynamicLink = pendingDynamicLinkData.getLink();
                                mDynamicLinkNeedsHandling = true;
                                mDynamicLinkShortNameToHandle = CFPDynamicLinkUtils.shortNameFromDynamicLinkUri(dynamicLink);

                                // When the link's app is not the one selected, the default layout
                                // is shown instead of any saved override.
                                if (dynamicLink != null) {
                                    if (CFPDynamicLinkUtils
                                            .getDynamicLinkedAppIsSelected(mDynamicLinkShortNameToHandle)) {
                                        displaySplashScreen();
                                    } else {
                                        displayDefaultSplashScreen();
                                    }
                                } else {
                                    displaySplashScreen();
                                }
                            } else {
                                displaySplashScreen();
                            }
                        }
                    })
                    .addOnFailureListener(this, new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.d(TAG, "getDynamicLink:onFailure", e);
                            FirebaseCrashlytics.getInstance().recordException(e);
                            displaySplashScreen();
                        }
                    });
        } else {
            displaySplashScreen();
        }
        // End Dynamic Link Retrieval
    }

    @Override
    protected void onPause() {
        super.onPause();
        cancelAppStart();
        // The first resume waits the configured delay. After a pause, the pending start is removed
        // and the delay drops to 0, so returning to this screen navigates on straight away.
        mSplashScreenDurationInMS = 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // kickoffAppStart returns early while a start is pending, so repeated resumes never post
        // the runnable twice.
        kickoffAppStart(mSplashScreenDurationInMS);
    }

    /**
     * Helper method to determine whether the intent may contain a dynamic link
     *
     * @param intent Intent to check for a dynamic link
     * @return Whether the intent contains a dynamic link or not
     */
    private boolean intentMayContainDynamicLink(Intent intent) {
        // Any data URI counts. The dynamic link lookup decides whether it really is one.
        return intent.getData() != null;
    }

    /**
     * Helper method to layout the sponsor company in the splash screen. This method only needs
     * to be called once.
     *
     * @param sponsorContainerLayout The relative layout to layout.
     */
    private void layoutSponsorCompany(RelativeLayout sponsorContainerLayout) {
        float screenHeight = DeviceUtils.getDisplayMetrics().heightPixels;
        // Margin and container height are fractions of the screen height
        int companySplashMarginHeight = (int) (screenHeight * 0.08F);
        int companySplashContainerHeight = (int) (screenHeight * 0.23F);

        RelativeLayout.LayoutParams sponsorContainerLayoutParams = (RelativeLayout.LayoutParams)sponsorContainerLayout.getLayoutParams();
        sponsorContainerLayoutParams.height = companySplashContainerHeight;
        sponsorContainerLayoutParams.setMargins(0, 0, 0, companySplashMarginHeight);
        sponsorContainerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        sponsorContainerLayout.setLayoutParams(sponsorContainerLayoutParams);

        ViewCompat.setElevation(sponsorContainerLayout, getResources()
                .getDimensionPixelSize(R.dimen.sponsor_splash_logo_elevation));

        // The banner starts pushed below its resting spot by its own height plus margin. On a 2000
        // px screen that is 460 + 160 = 620 px. animateSponsorBannerIntoView later slides it back
        // to 0.
        float runningTranslationY = companySplashContainerHeight + companySplashMarginHeight;

        sponsorContainerLayout.setTranslationY(runningTranslationY);
        sponsorContainerLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Helper method to decide what type of splash screen to display
     * based on its build type
     */
    private void displaySplashScreen() {
        // Container builds can use a mobile app override. Other builds use only the fair override.
        if (BuildConfig.CONTAINER_APP) {
            displayContainerAppSplashScreen();
        } else if (!BuildConfig.CONTAINER_APP) {
            displayBrandedAppSplashScreen();
        } else {
            Log.e(TAG, "onCreate: Invalid App Type. Displaying branded app");
            displayBrandedAppSplashScreen();
        }
    }

    /** View */

    /**
     * Animate the splash screen and sponsor logo in at the configured
     * animation speed. The sponsor banner animation is started upon completion of the
     * splash screen fade in animation
     */
    private void animateSplashScreen() {
        // Retrieve a sponsor from the cached logos. If no logo exists or the logos are
        // turned off, only the splash screen is animated in.
        CFPCursorModel randomFeaturedEmployer =
                new FeaturedEmployerInteractorImpl(this)
                        .getRandomFeaturedEmployerWithCachedLogo(Integer.valueOf(
                                getSharedPreferences(DraraVan.getSP(), MODE_PRIVATE)
                                        .getInt("selectedFairID", 0)));

        // If there are fair logos to show, then setup the sponsors company logo container
        boolean areLogosVisible = ActiveFairAccessor.getInstance().showLogosOnSplashScreen();
        // The sponsor banner needs logos enabled for the fair, a featured employer with a cached
        // logo, and a matching mobile app. Otherwise only the fade-in runs.
        if (areLogosVisible && randomFeaturedEmployer != null && selectedMobileAppIdMatchesActiveFairMobileAppId()) {
            final RelativeLayout sponsorContainerLayout =
                    (RelativeLayout)findViewById(R.id.splashScreenSponsorContainerLayout);
            SimpleDraweeView sponsorCompanySplashImageView =
                    (SimpleDraweeView)findViewById(R.id.splashScreenSponsorLogo);

            Uri uri = Uri.parse(randomFeaturedEmployer.getString("logo_path", ""));
            sponsorCompanySplashImageView.setImageURI(uri);
            String employerName = randomFeaturedEmployer.getString("name", "N/A");
            cfpAnalytics.logSplashScreenSponsorViewed(employerName);

            // Layout the sponsor company before animating it in
            layoutSponsorCompany(sponsorContainerLayout);

            // Both branches look up views in whichever layout was set just before, so every caller
            // must set the content view first.
            final View splashScreenRelativeLayout = findViewById(R.id.splashScreenRelativeLayout);
            // Post the animation so it runs after the view has been laid out.
            splashScreenRelativeLayout.post(new Runnable() {
                @Override
                public void run() {
                    // Animate the splash screen into view. Once the animation
                    // completes, animate the logo into view.
                    animateSplashScreenIntoView(splashScreenRelativeLayout)
                            .setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // Animate the logo into view
                                    animateSponsorBannerIntoView(sponsorContainerLayout).start();
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            })
                    .start();
                }
            });
        } else {
            // NO Logos to show, so animate the splash screen only
            final View splashScreenRelativeLayout = findViewById(R.id.splashScreenRelativeLayout);
            // Post the animation so it runs after the view has been laid out.
            splashScreenRelativeLayout.post(new Runnable() {
                @Override
                public void run() {
                    // Animate the splash screen into view.
                    animateSplashScreenIntoView(splashScreenRelativeLayout)
                    .start();
                }
            });
        }
    }

    /**
     * Helper to display the splash screen for a brand override
     * @param splashScreenPath The splash screen path of the brand override
     */
    @Override
    public void displaySplashScreenOverride(String splashScreenPath) {
        setContentView(R.layout.activity_splash_screen_override);
        SimpleDraweeView splashScreenBackgroundImageView =
                (SimpleDraweeView)findViewById(R.id.splashScreenBackground);

        Uri uri = Uri.parse(splashScreenPath);
        splashScreenBackgroundImageView.setImageURI(uri);
    }

    public void displayEmployerAppSplashScreen() {
        setContentView(R.layout.activity_splash_screen_container_app_default);
    }

    /**
     * Helper to display the container app splash screen
     */
    @Override
    public void displayContainerAppSplashScreen() {
        SharedPreferences preferences = getSharedPreferences(DraraVan.getSP(), MODE_PRIVATE);
        boolean isFairSelected = preferences.getBoolean("fairSelected", false);
        boolean isAppSelected = preferences.getBoolean("appSelected", false);
        String splashScreenPath = null;

        if (isFairSelected) {
            splashScreenPath = mSplashScreenInteractor.getFairSplashScreenOverride();
        }

        // Container order of precedence: the fair override first, then the mobile app override,
        // then the default layout.
        if (TextUtils.isEmpty(splashScreenPath) && isAppSelected) {
            splashScreenPath = mSplashScreenInteractor.getMobileAppSplashScreenOverride();
        }

        if (TextUtils.isEmpty(splashScreenPath)) {
            setContentView(R.layout.activity_splash_screen_container_app_default);
        }
        else {
            displaySplashScreenOverride(splashScreenPath);
        }

        // This runs after setContentView because it finds views in the chosen layout.
        animateSplashScreen();
    }

    /**
     * Helper to display the branded app splash screen
     */
    @Override
    public void displayBrandedAppSplashScreen() {
        SharedPreferences preferences = getSharedPreferences(DraraVan.getSP(), MODE_PRIVATE);
        boolean isFairSelected = preferences.getBoolean("fairSelected", false);
        String splashScreenPath = null;

        if (isFairSelected) {
            splashScreenPath = mSplashScreenInteractor.getFairSplashScreenOverride();
        }

        if (TextUtils.isEmpty(splashScreenPath)) {
            setContentView(R.layout.activity_splash_screen_container_app_default);
        } else {
            displaySplashScreenOverride(splashScreenPath);
        }

        animateSplashScreen();
    }

    /**
     * Helper to display the default splash screen
     */
    @Override
    public void displayDefaultSplashScreen() {
        setContentView(R.layout.activity_splash_screen_container_app_default);
        animateSplashScreen();
    }

    /** Control */

    /**
     * Kick off the app start
     */
    private void kickoffAppStart(long delay) {
        // If we're already active then don't do anything.
        if (mAppStartHandlerActive) { return; }

        if (mAppStartRunnable == null) {
            createAppStartRunnable();
        }

        if (mAppStartHandler == null) {
            mAppStartHandler = new Handler();
        }

        mAppStartHandler.postDelayed(mAppStartRunnable, delay);
        mAppStartHandlerActive = true;
    }

    /**
     * Setup the app start runnable.
     */
    private void createAppStartRunnable() {
        mAppStartRunnable = new Runnable() {
            @Override
            public void run() {
                // A user with no role is asked to pick one in multi-role builds. Single-role
                // builds default to STUDENT.
                if (RoleAccessor.getInstance().isCurrentRole(Role.NONE)) {
                    if (BuildConfig.MULTI_ROLE_APP) {
                        presentRoleSelection();
                    } else {
                        RoleAccessor.getInstance().setCurrentRole(Role.STUDENT);
                        navigateToNextScreen();
                    }
                } else {
                    navigateToNextScreen();
                }
            }
        };
    }

    private void presentRoleSelection() {
        Intent roleSelectionIntent = RoleSelectionActivity.createIntent(this, false,
                ActiveFairAccessor.getInstance().isEmployerLocked(),
                ActiveFairAccessor.getInstance().getEmployerLockCode());
        // The request code must match the check in onActivityResult.
        startActivityForResult(roleSelectionIntent, RoleSelectionActivity.REQUEST_SELECTED_ROLE);
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Navigation continues whatever the result code, including when role selection is backed
        // out of.
        if (requestCode == RoleSelectionActivity.REQUEST_SELECTED_ROLE) {
            navigateToNextScreen();
        }
    }

    private void navigateToNextScreen() {
        SharedPreferences preferences = getSharedPreferences(DraraVan.getSP(), MODE_PRIVATE);
        boolean isFairSelected = preferences.getBoolean("fairSelected", false);
        boolean isAppSelected = preferences.getBoolean("appSelected", false);
        boolean selectedMobileAppIdMatchesActive = selectedMobileAppIdMatchesActiveFairMobileAppId();

        // if fair is selected, mobile app matches selected mobile app, and the fair is not over.
        Intent nextActivityIntent;
        if (isFairSelected &&
                selectedMobileAppIdMatchesActive &&
                shouldShowDashboardForActiveFair()) {
            // - YES -> DASHBOARD
            nextActivityIntent = new Intent( SplashScreenActivity.this, MainNavigationActivity.class);
            // Clears any existing activities above the dashboard in the task.
            nextActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else if (BuildConfig.CONTAINER_APP && !isAppSelected) {
            // - NO -> IS THIS THE CONTAINER APP AND NO APP SELECTED TO BE USED
            // YES -> APP LIST
            nextActivityIntent = new Intent(SplashScreenActivity.this, AppListActivity.class);
            // The pending announcements navigation is dropped on every route except the dashboard.
            EventBus.getDefault().removeStickyEvent(NavigateToAnnouncementsEvent.class);
        } else {
            // IF IS BRANDED APP OR COMPANY APP THEN GO TO FAIR LIST
            // NO -> FAIR_LIST
            nextActivityIntent = new Intent(SplashScreenActivity.this, FairListActivity.class);

            // Set the Analytics Crashlytics keys
            FirebaseCrashlytics.getInstance().setCustomKey("MOBILE APP SHORT NAME",
                    ServerPathGen.getShortName());
            FirebaseCrashlytics.getInstance().setCustomKey("FAIR APP ID",
                    "No Fair");

            EventBus.getDefault().removeStickyEvent(NavigateToAnnouncementsEvent.class);
        }

        // If there is a dynamic link needed to handle, pass it into the next intent
        if (mDynamicLinkNeedsHandling) {
            nextActivityIntent.putExtra("DL_DYNAMIC_LINK_SHORT_NAME_INTENT_KEY",
                    mDynamicLinkShortNameToHandle);
        }

        // Set user properties
        cfpAnalytics.setUserProperties(ServerPathGen.getShortName(),
                ActiveFairAccessor.getInstance().getAppId(),
                RoleAccessor.getInstance().getCurrentRole());

        // Tag Screen
        cfpAnalytics.tagScreen(this, CFPAnalyticsScreen.SPLASH_SCREEN);

        // Log Events
        cfpAnalytics.logScreenViewedEventForScreenName(CFPAnalyticsScreen.SPLASH_SCREEN);

        // The flag is cleared before leaving, so a later resume could post the start again if this
        // activity were still alive.
        mAppStartHandlerActive = false;
        startActivity(nextActivityIntent);
        // Finishing keeps back navigation from returning to the splash.
        finish();
        overridePendingTransition(0, R.anim.fade_out);
    }

    private boolean selectedMobileAppIdMatchesActiveFairMobileAppId() {
        SharedPreferences preferences = getSharedPreferences(DraraVan.getSP(), MODE_PRIVATE);
        // == binds tighter than ||, so branded builds always count as matching. Container builds
        // match only when the active fair's mobile app ID equals the stored selectedAppID (default
        // 0).
        return ActiveFairAccessor.getInstance().getMobileAppId() ==
                preferences.getInt("selectedAppID", 0) ||
                !BuildConfig.CONTAINER_APP;
    }
    private boolean shouldShowDashboardForActiveFair() {
        boolean showDashboard = false;

        try {
            long currentTimeMillis = System.currentTimeMillis();
            long endTimeMilliseconds =
                    ActiveFairAccessor.getInstance().getEndDateAsLong();

            // 6 hours
            long dashboardRangeBuffer = 21600000L;
            // 48 hours
            long dashboardExtendedRange = 172800000L;
            long millisecondsAfterEvent = currentTimeMillis - endTimeMilliseconds;

            // Any time before the fair's end date gives a negative value, and up to 6 hours
            // (21,600,000 ms) after it, the dashboard always shows. Example: a fair that ended 10
            // hours ago gives 36,000,000 ms, which falls into the next branch.
            if (millisecondsAfterEvent < 0 || millisecondsAfterEvent < dashboardRangeBuffer) {
                // we are in the range of the buffer time that dictates when the dashboard should
                // fully occur
                showDashboard = true;
            } else if (millisecondsAfterEvent < dashboardExtendedRange) {
                // if there's another active fair, then we don't need to show the dashboard
                showDashboard = !hasActiveFairsInRange(currentTimeMillis,
                        endTimeMilliseconds + dashboardExtendedRange);
            }

        } catch (NumberFormatException nfe) {
            Log.e(TAG, "Number Format Exception Thrown:", nfe);
        }
        return showDashboard;
    }

    private boolean hasActiveFairsInRange(long startDate, long endDate) {
        String startDateString = String.valueOf(startDate);
        String endDateString = String.valueOf(endDate);

        Uri activeFairUri = Server.Fairs.CONTENT_URI;

        String[] columnsToRetrieve = new String[] {"_id"};

        ArrayList<String> selectionArgumentTemp = new ArrayList<>();
        selectionArgumentTemp.add("true");
        selectionArgumentTemp.add(endDateString);
        selectionArgumentTemp.add(startDateString);

        // Matches active fairs that start before endDate and end at or after startDate, which
        // means they overlap the window. The argument list order ("true", end, start) must match
        // the placeholder order.
        String selection = "is_active = ? AND start_date < ? AND end_date >= ?";

        // if Container App, add in mobile app ID to search
        if (BuildConfig.CONTAINER_APP) {
            SharedPreferences preferences = getSharedPreferences(DraraVan.getSP(), MODE_PRIVATE);
            int appID = preferences.getInt("selectedAppID", 0);

            // The app ID clause is appended last, so its argument is also added last to keep the
            // placeholders aligned.
            selection = selection + " AND mobile_app_id = ?";
            selectionArgumentTemp.add(String.valueOf(appID));
        }

        String[] selectionArgs = new String[ selectionArgumentTemp.size() ];
        selectionArgumentTemp.toArray(selectionArgs);

        boolean hasActiveFairs = false;

        Cursor activeFairCursor =
                getContentResolver().query(activeFairUri, columnsToRetrieve, selection, selectionArgs, null);

        if (activeFairCursor != null) {
            hasActiveFairs = activeFairCursor.getCount() > 0;

            activeFairCursor.close();
        }

        return hasActiveFairs;
    }

    /**
     * Cancel the app start
     */
    private void cancelAppStart() {
        if (mAppStartRunnable != null &&
                mAppStartHandler != null &&
                mAppStartHandlerActive) {
            mAppStartHandler.removeCallbacks(mAppStartRunnable);
            mAppStartHandlerActive = false;
        }
    }


    /** Animators */

    /**
     * @param sponsorBannerLayout The company splash container layout.
     * @return The company logo animator to start when ready.
     */
    private ViewPropertyAnimator animateSponsorBannerIntoView(
            final ViewGroup sponsorBannerLayout) {
        // Reverses the offset set in layoutSponsorCompany, with delay and duration taken from the
        // interactor.
        return sponsorBannerLayout.animate()
                .translationY(0)
                .setStartDelay(mSplashScreenInteractor.getSponsorCompanyAnimationDelay())
                .setDuration(mSplashScreenInteractor.getSponsorCompanyAnimationDuration())
                .setInterpolator(new LinearInterpolator());
    }

    /**
     * @param splashScreenBackgroundImageView The splash screen view to fade in
     * @return The splash screen alpha animator. ViewPropertyAnimator.startDelay should not be
     * used in conjunction with this method.
     */
    private ViewPropertyAnimator animateSplashScreenIntoView(
            final View splashScreenBackgroundImageView) {

        // Fades to full opacity. The sponsor reveal is chained in the listener, not by start
        // delay.
        return splashScreenBackgroundImageView.animate()
                .alpha(SPLASH_SCREEN_ALPHA)
                // the sponsor reveal should occur inside of the listener
                .setDuration(mSplashScreenInteractor.getSplashAnimationDuration())
                .setInterpolator(new LinearInterpolator());
    }
}
