/*
 * Shows the fair list full screen: FairListFragment sits inside a toolbar and a bottom bar with
 * support, update and org buttons. Colors come from AppColors and are applied again when an
 * UpdateFairListEvent arrives on EventBus, or when a color-overrides local broadcast matches the
 * stored selectedAppID. Both subscriptions are live only between onStart and onStop. onViewCreated
 * builds the UI once, and onResume resizes the window and sets the toolbar title again. Closing
 * through the toolbar, or through back with no expanded action view, first calls resetSelectedOrg.
 * A deep-link short name found in the activity intent is handled in onStart and then removed from
 * that intent.
 */
package com.draravan.cfpapp.views.fairlist;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draravan.cfpapp.BuildConfig;
import com.draravan.cfpapp.DraraVan;
import com.draravan.cfpapp.R;
import com.draravan.cfpapp.analytics.core.CFPAnalytics;
import com.draravan.cfpapp.analytics.core.CFPAnalyticsAccessor;
import com.draravan.cfpapp.analytics.core.CFPAnalyticsScreen;
import com.draravan.cfpapp.custom.CFPEmailIntentBuilder;
import com.draravan.cfpapp.provider.ActiveFairAccessor;
import com.draravan.cfpapp.provider.AppColors;
import com.draravan.cfpapp.provider.RoleAccessor;
import com.draravan.cfpapp.provider.Server;
import com.draravan.cfpapp.provider.ServerContentProvider;
import com.draravan.cfpapp.provider.ServerPathGen;
import com.draravan.cfpapp.utils.CFPOneSignalTagManager;
import com.draravan.cfpapp.utils.CFPOrgNotFoundAlertDialog;
import com.draravan.cfpapp.views.MainNavigationActivity;
import com.draravan.cfpapp.views.applist.AppListParentDialog;
import com.draravan.cfpapp.views.applist.AppUpdateDialogFragment;
import com.draravan.cfpapp.views.roleSelection.Role;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FairListParentDialog extends DialogFragment {
    
    private final String TAG = "FAIR_LIST_DIALOG";
    /**
     * Set here at construction and again in onCreate; all analytics calls in this dialog go
     * through this field.
     */
    private CFPAnalytics cfpAnalytics = CFPAnalyticsAccessor.getInstance();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance, and with it the cfpAnalytics and receiver fields, when the
        // activity is re-created, instead of building a new one.
        setRetainInstance(true);
        
        cfpAnalytics = CFPAnalyticsAccessor.getInstance();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fairs_list_dialog, container, false);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // Preferences file named by DraraVan.getSP(); "appNeedsUpgrade" reads as false when it was
        // never written.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(DraraVan.getSP(), Context.MODE_PRIVATE);
        
        // Initialize Toolbar
        setupToolbar(view);
        
        // Display the "Update Application Now" dialog if user is running the old version of the application.
        if (sharedPreferences.getBoolean("appNeedsUpgrade", false) && !DraraVan.getAppNeedsUpdateDisplayed()) {
            // Shown only when the upgrade flag is true and DraraVan reports the prompt not yet
            // displayed; made non-cancelable so back or an outside touch cannot close it.
            AppUpdateDialogFragment appUpdateDialogFragment = new AppUpdateDialogFragment();
            appUpdateDialogFragment.setCancelable(false);
            appUpdateDialogFragment.show(getActivity().getSupportFragmentManager(), "APPUPDATE_FAIRLIST");
        }

        // Setup button handlers for bottom bar
        setupButtonHandlers();

        // Setup bottom bar version text views
        setupBottomBarTextViews();
        
        // Colorize bottom bar buttons
        colorizeDrawables();

        // Hide Org button outside the container app
        if (!BuildConfig.CONTAINER_APP) {
            // Only the view is hidden; setupButtonHandlers still attaches its click listener.
            view.findViewById(R.id.fairListOrgButton).setVisibility(View.GONE);
        }
        
        // Add the fair list fragment on first creation
        if (savedInstanceState == null) {
            // On restore the child FragmentManager re-creates FairListFragment by itself, so
            // adding it again here would stack a second copy.
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            FairListFragment fairListFragment = new FairListFragment();

            // The class name is the tag that colorizeDrawables and
            // presentFairListForMobileAppWithShortName look up.
            fragmentTransaction.add(R.id.fairListFrameLayout, fairListFragment, fairListFragment.getClass().getName());
            fragmentTransaction.commit();
            // Runs the add at once, so the fragment can be found by tag right away, for example by
            // the deep-link lookup that onStart can trigger.
            fragmentManager.executePendingTransactions();
        }
    }

    /**
     * Called from onViewCreated (directly and through colorizeDrawables) and on each refresh, so
     * running it repeatedly just replaces the title, colors, icon and listener.
     */
    private void setupToolbar(View view) {
        AppColors instance = AppColors.getInstance();
        final int appbarColor = instance.getColor(R.color.actionbar_background_color);
        final int appbarTextColor = instance.getColor(R.color.actionbar_text_color);
        final Toolbar toolbar = (Toolbar) view.findViewById(R.id.fairListToolBar);
        toolbar.setTitle(getToolBarTitle());
        // The colors are set in a Runnable posted to the toolbar, so they take effect when the UI
        // thread handles that message, not during this call.
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                toolbar.setBackgroundColor(appbarColor);
                toolbar.setTitleTextColor(appbarTextColor);
            }
        });
        toolbar.setNavigationIcon(R.drawable.ic_clear_white_24dp);
        // mutate gives this icon its own drawable state, so the MULTIPLY tint does not reach other
        // uses of the same resource.
        toolbar.getNavigationIcon().mutate().setColorFilter(appbarTextColor, PorterDuff.Mode.MULTIPLY);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The org selection is restored before dismissing; the host must be a
                // MainNavigationActivity or the cast on the next line throws.
                resetSelectedOrg();
                dismiss();
                ((MainNavigationActivity) getActivity()).resumeAnalytics();
            }
        });
        toolbar.invalidate();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // The dialog window is stretched to MATCH_PARENT in both directions on every resume.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
        
        Toolbar toolbar = (Toolbar) getView().findViewById(R.id.fairListToolBar);
        // The title is rebuilt because resetSelectedOrg may have rewritten selectedAppFullName
        // since the view was created.
        toolbar.setTitle(getToolBarTitle());


        // Runs on every resume, so each return to this dialog logs another screen view.
        trackScreenAnalytics();
    }
    
    @Override
    public void onStart() {
        super.onStart();
        
        // Paired with unregister in onStop; the dialog gets UpdateFairListEvent only while
        // started.
        EventBus.getDefault().register(this);
        // Reacts only to broadcasts sent through LocalBroadcastManager with this exact action
        // string; the filtering by app id happens in the receiver. Unregistered in onStop.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mOverridesUpdateReceiver,
                new IntentFilter("OVERRIDES_INTENT_FILTER"));

        // A deep-link short name left in the activity intent; the handler removes it, so the same
        // link is not handled again on the next start.
        String shortName = getActivity().getIntent().getStringExtra("DL_DYNAMIC_LINK_SHORT_NAME_INTENT_KEY");
        if (shortName != null) {
            presentFairListForMobileAppWithShortName(shortName);
        }

    }
    
    @Override
    public void onStop() {
        // Both subscriptions are dropped before super.onStop, matching the order they were added
        // in onStart.
        EventBus.getDefault().unregister(this);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mOverridesUpdateReceiver);

        super.onStop();
    }

    /**
     * Delivered on the main thread because the handler touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateFairListEvent(UpdateFairListEvent event) {
        // The view can be gone while this retained instance is still registered; then the event is
        // ignored.
        if(getView() != null) {

            setupToolbar(getView());
            colorizeDrawables();
            setupBottomBarTextViews();

        }
    }

    /**
     * Example: with the container build and "selectedAppFullName" stored as "Metro College", the
     * title is the custom_fair_list_text string followed by " (Metro College)"; if no name is
     * stored, it ends in " (N/A)".
     */
    private String getToolBarTitle() {
        String title = getString(R.string.custom_fair_list_text);

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(DraraVan.getSP(), Context.MODE_PRIVATE);
        if(BuildConfig.CONTAINER_APP){
            title += " (" + sharedPreferences.getString("selectedAppFullName", "N/A") + ")";
        }

        return title;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getView inside this Dialog subclass is the fragment's getView, because Dialog declares
        // no such method.
        Dialog dialog = new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                if(getView() == null){
                    resetSelectedOrg();
                    super.onBackPressed();
                }else {
                    Toolbar toolbar = (Toolbar) getView().findViewById(R.id.fairListToolBar);
                    // If the toolbar menu item with id 0 has its action view expanded, back only
                    // collapses it and the dialog stays open; otherwise the selection is reset and
                    // normal back handling dismisses.
                    if (toolbar.getMenu().findItem(0).isActionViewExpanded()) {
                        toolbar.collapseActionView();
                    } else {
                        resetSelectedOrg();
                        super.onBackPressed();
                    }
                }
            }
        };
        // Must be requested before the dialog gets its content view, which DialogFragment sets
        // later.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(dialog.getWindow() != null) {
            // The soft keyboard covers the window without resizing or panning it.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
        return dialog;
    }


    // MARK: - Setup UI elements

    private void resetSelectedOrg() {
        // In the container build, copies the active fair's mobile app back into the stored
        // selection when the two differ. Example: with selectedAppID 7 stored and active mobile
        // app id 3, the method queries Mobile_Apps for app_id 3. If that row's is_active is the
        // text "true", it writes the row's name, short name, logo and id and then updates the
        // server path, OneSignal tag, analytics and colors; otherwise it shows the org-not-found
        // alert. With no matching row nothing changes. With equal ids, or outside the container
        // build, no query runs.
        SharedPreferences sharedPreferences = DraraVan.getAppContext().getSharedPreferences(DraraVan.getSP(), Context.MODE_PRIVATE);
        // Reads 0 when no app was ever selected, so any non-zero active id counts as a difference.
        int selectedMobileAppId = sharedPreferences.getInt("selectedAppID", 0);
        ActiveFairAccessor activeFairAccessor = ActiveFairAccessor.getInstance();

        if (BuildConfig.CONTAINER_APP && selectedMobileAppId != activeFairAccessor.getMobileAppId()) {
            String[] projection = {"_id", "name",
                    "short_name", "is_active", "has_active_fairs",
                    "app_id", "fair_list_screen_title", "logo_url"};

            String selectionClause = "app_id = ?";
            String selectionArgs[] = {String.valueOf(activeFairAccessor.getMobileAppId())};
            Cursor cursor = DraraVan.getAppContext().getContentResolver().query(Server.Mobile_Apps.CONTENT_URI, projection, selectionClause, selectionArgs, null);

            if (cursor != null && cursor.moveToFirst()) {
                // is_active is compared as the string "true", not read as a number or boolean.
                if (cursor.getString(cursor.getColumnIndex("is_active")).equals("true")) {
                    String shortName = cursor.getString(cursor.getColumnIndex("short_name"));
                    int mobileAppID = cursor.getInt(cursor.getColumnIndex("app_id"));
                    String fullName = cursor.getString(cursor.getColumnIndex("name"));
                    String logoURLString = cursor.getString(cursor.getColumnIndex("logo_url"));

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("appSelected", true);
                    editor.putString("selectedAppShortName", shortName);
                    editor.putString("selectedAppFullName", fullName);
                    editor.putString("selectedAppLogoURL", logoURLString);
                    ServerPathGen.setSchoolSubPath(shortName);
                    editor.putInt("selectedAppID", mobileAppID);
                    // commit writes the file synchronously and returns only after the write, so
                    // later readers of this preferences file see the new app.
                    editor.commit();

                    // Notify OneSignal of tag changes
                    String oneSignal_appID = activeFairAccessor.getAppId();
                    Role currentRole = RoleAccessor.getInstance().getCurrentRole();
                    // Roles other than STUDENT and RECRUITER leave the OneSignal tags as they are.
                    switch (currentRole) {
                        case STUDENT:
                            CFPOneSignalTagManager.getInstance().deleteRecruiterTag();
                            break;
                        case RECRUITER:
                            CFPOneSignalTagManager.getInstance().sendRecruiterTag();
                            break;
                    }

                    // Update analytics user properties for org / appID
                    cfpAnalytics.setUserProperties(ServerPathGen.getShortName(), oneSignal_appID, currentRole);


                    // Notify color listeners of the mobile app change
                    AppColors.getInstance().notifyMobileAppIdChange(mobileAppID);
                } else {
                    // App is deactivated and User needs to be notified.
                    CFPOrgNotFoundAlertDialog.show(getContext());
                }
            }
            // The cursor is closed whether or not a row was found.
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    private void colorizeDrawables() {
        // Returns without doing anything when the view or the dialog does not exist yet or any
        // more.
        View view = getView();
        Dialog dialog = getDialog();
        if (view == null || dialog == null) {
            return;
        }

        AppColors instance = AppColors.getInstance();
        final int dashboardIconColor = instance.getColor(R.color.dashboard_icon_color);
        final int appbarTextColor = instance.getColor(R.color.actionbar_text_color);
        final int appbarColor = instance.getColor(R.color.actionbar_background_color);

        // Reapplies the toolbar too, so a single color refresh covers the toolbar, the child
        // fragment's search view colors, the bottom bar and the status bar.
        setupToolbar(view);
        FairListFragment orgFragment = (FairListFragment)getChildFragmentManager().findFragmentByTag(FairListFragment.class.getName());
        if(orgFragment != null){
            orgFragment.updateSearchViewColors();
        }

        // Bottom Bar Buttons Colorization
        Drawable background = getResources().getDrawable(R.drawable.dashboard_bottom_button_dot);
        // One mutated drawable is shared by the support, update and, in the container build, org
        // dot images, so the single color filter tints all of them.
        background.mutate();
        background.setColorFilter(dashboardIconColor, PorterDuff.Mode.MULTIPLY);
        
        ((ImageView) getView().findViewById(R.id.fairListSupportButtonImageView)).setImageDrawable(background);
        ((ImageView) getView().findViewById(R.id.fairListUpdateButtonImageView)).setImageDrawable(background);
        
        // Bottom Layout Custom Background
        Drawable background_drawable = getActivity().getResources().getDrawable(R.drawable.custom_title_background);
        background_drawable.mutate();
        // The bottom bar background is tinted with the app bar color, so it matches the toolbar.
        background_drawable.setColorFilter(appbarColor, PorterDuff.Mode.MULTIPLY);
        LinearLayout bottomLayout = (LinearLayout) getView().findViewById(R.id.fairListBottomBar);

        bottomLayout.setBackgroundDrawable(background_drawable);


        // Org logo colorization
        Drawable orgLogo_background = getActivity().getResources().getDrawable(R.drawable.white_logo);
        orgLogo_background.mutate();
        orgLogo_background.setColorFilter(appbarTextColor, PorterDuff.Mode.MULTIPLY);
        ImageView companyLogoImageView = (ImageView) getView().findViewById(R.id.companyLogoImageView);
        companyLogoImageView.setImageDrawable(orgLogo_background);
        
        // MARK: Conditionals for containerized app logic

        // Hide or Show buttons on Bottom Bar
        LinearLayout bottomBarLinearLayout = (LinearLayout) getView().findViewById(R.id.fairListBottomLinearLayout);

        // The org dot reuses the same tinted drawable as the other two bottom-bar buttons.
        if (BuildConfig.CONTAINER_APP) {

            // Change color of the Org button
            ImageView orgsDotImageView = (ImageView) getView().findViewById(R.id.fairListOrgsButtonImageView);
            orgsDotImageView.setImageDrawable(background);
            bottomBarLinearLayout.invalidate();
        }
        
        // setStatusBarColor exists only from API 21, which is why this branch is guarded by the
        // SDK version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if(dialog.getWindow() != null) {
                dialog.getWindow().setStatusBarColor(appbarColor);
            }
        }
    }

    /**
     * The version comes from this app's own PackageInfo; for example, versionName "2.1" is shown
     * as " (2.1)". Any exception is caught and logged, including a missing package or a missing
     * view, and leaves the text views as they were.
     */
    private void setupBottomBarTextViews() {
        AppColors instance = AppColors.getInstance();
        int appbarTextColor = instance.getColor(R.color.actionbar_text_color);
        try {
            String packageName = getActivity().getPackageName();
            PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(packageName, 0);
            String versionName = packageInfo.versionName;
            
            TextView mTextViewPowered = (TextView) getView().findViewById(R.id.poweredByTextView);
            mTextViewPowered.setTextColor(appbarTextColor);
            TextView mTextViewVersion = (TextView) getView().findViewById(R.id.mainVersionTextView);
            mTextViewVersion.setText(" (" + versionName + ")");
            mTextViewVersion.setTextColor(appbarTextColor);
            
            return;
        } catch (Exception e) {
            Log.e(TAG, "-setupBottomBarTextViews() - No package name found");
        }
        
    }
    
    /**
     * A tap asks for a normal update; a long press asks for a full one.
     */
    private void setupButtonHandlers() {
        getView().findViewById(R.id.fairListButtonSupport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                didSelectSupportButton();
            }
        });
        getView().findViewById(R.id.fairListOrgButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                didSelectOrgListButton();
            }
        });
        View fairListButtonUpdates = getView().findViewById(R.id.fairListButtonUpdates);
        fairListButtonUpdates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                didSelectGetUpdatesButton(false);
            }
        });
        fairListButtonUpdates.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                didSelectGetUpdatesButton(true);
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                return true;
            }
        });
    }


    // MARK: - Button Actions


    private void didSelectGetUpdatesButton(boolean full) {
        // The first toast confirms the request right away; a second one appears only when getData
        // returns false, with the matching in-progress message.
        Log.d(TAG, "didSelectGetUpdatesButton()");

        String toastMessage = full ? getString(R.string.performing_update) : getString(R.string.checking_for_updates);
        Toast toast = Toast.makeText(getContext(), toastMessage, Toast.LENGTH_SHORT);
        toast.show();

        if (!ServerContentProvider.getData(full, null)) {
            String updateMsg = full ? getString(R.string.full_update_in_progress) : getString(R.string.updates_in_progress);
            Toast.makeText(getContext(), updateMsg, Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Any existing AppListParentDialog is removed first, so showing the new one under the same tag
     * leaves only one instance under that tag.
     */
    private void didSelectOrgListButton() {
        Log.d(TAG, "didSelectOrgListButton()");
        // Display OrgListDialog
        AppListParentDialog orgListParentDialog = new AppListParentDialog();
        // The style must be set before show, because it is applied when the dialog is created.
        orgListParentDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.full_screen_dialog);
        dismissAppListDialog();
        String tag = AppListParentDialog.class.getName();
        orgListParentDialog.show(getActivity().getSupportFragmentManager(), tag);
    }

    private void dismissAppListDialog(){
        String tag = AppListParentDialog.class.getName();
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        if (fragmentManager.findFragmentByTag(tag) != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            fragmentTransaction.remove(fragmentManager.findFragmentByTag(tag));

            // commitNow finishes the removal synchronously, before the caller goes on to show a
            // replacement or refresh the UI.
            fragmentTransaction.commitNow();
        }
    }
    
    private void didSelectSupportButton() {
        Log.d(TAG, "didSelectSupportButton()");
        // Stays "Unknown" in the support email if the package lookup fails.
        String version_name = "Unknown";
        try {
            String packageName = getActivity().getPackageName();
            PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(packageName, 0);
            String versionName = packageInfo.versionName;
            version_name = versionName;
        } catch (Exception e) {
            Log.d(TAG, "didSelectSupportButton() - No package name found");
        }
        Intent intent = new CFPEmailIntentBuilder()
                .setRecipients(new String[]{"support@helpdesk.example"})
                .setEmailSubject(getEmailSubject())
                .setTechnicalSupportEmailBody(getString(R.string.app_label), version_name, getSchoolName(), null, RoleAccessor.getInstance().getCurrentRoleDisplayName())
                .build();
        try {
            // Opens a chooser among the email apps; with none installed, the
            // ActivityNotFoundException becomes a toast.
            startActivity(Intent.createChooser(intent, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    private String getSchoolName(){
        // Container builds report the stored selected app name (default "N/A"); other builds
        // report the school_name string.
        String schoolName = BuildConfig.CONTAINER_APP ? getActivity().getSharedPreferences(DraraVan.getSP(), Context.MODE_PRIVATE).getString("selectedAppFullName", "N/A") : getString(R.string.school_name);

        return schoolName;
    }
    
    private String getEmailSubject(){
        return "Support for Android " + getString(R.string.app_label) + " App";
    }
    
    private void trackScreenAnalytics(){
        cfpAnalytics.tagScreen(getActivity(), CFPAnalyticsScreen.FAIR_LIST);
        cfpAnalytics.logScreenViewedEventForScreenName(CFPAnalyticsScreen.FAIR_LIST);
    }

    /**
     * Refreshes only for a color-overrides broadcast aimed at the selected app. Example: with
     * selectedAppID 5 stored, an intent carrying COLOR_OVERRIDES_INTENT and selectedAppID 5
     * triggers a refresh; one carrying 6, or missing either extra, is ignored.
     */
    private BroadcastReceiver mOverridesUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SharedPreferences sharedPreferences = DraraVan.getAppContext().getSharedPreferences(DraraVan.getSP(), Context.MODE_PRIVATE);
            int selectedMobileAppID = sharedPreferences.getInt("selectedAppID", 0);
            if (intent.hasExtra("COLOR_OVERRIDES_INTENT") && intent.hasExtra("selectedAppID") && intent.getIntExtra("selectedAppID", 0) == selectedMobileAppID) {
                setupBottomBarTextViews();
                colorizeDrawables();
            }

        }

    };

    // MARK: - Deep linking handler

    public void presentFairListForMobileAppWithShortName(String appShortname){
        // Tells the child fragment, if it exists, to switch to the given app, removes any open app
        // list dialog and refreshes the bottom-bar text and colors. A null short name does
        // nothing.
        if(appShortname != null) {

            String tag = FairListFragment.class.getName();
            FairListFragment fairListFragment = (FairListFragment) getChildFragmentManager().findFragmentByTag(tag);
            if (fairListFragment != null) {
                fairListFragment.updateMobileAppAndRefreshFairList(appShortname);
            }
            dismissAppListDialog();
            setupBottomBarTextViews();
            colorizeDrawables();
            // Removing the extra stops onStart from handling this link again on later starts.
            getActivity().getIntent().removeExtra("DL_DYNAMIC_LINK_SHORT_NAME_INTENT_KEY");
        }
    }


}
