/*
 * Builds the More menu screen. Each row is wired to an action: opening a sub-screen through the
 * host activity, requesting a data refresh, showing the fair list dialog, composing a support
 * email, starting role selection or opening the privacy policy page. Icon tints and titles come
 * from AppColors and TitleOverrides. An unread-announcements badge is fed by a CursorLoader that
 * counts matching rows for the selected fair. The loader starts on resume and restarts whenever
 * the event bus, registered only between onStart and onStop, delivers a notification or a finished
 * fair-data download.
 */
package com.draravan.cfpapp.views.more;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.draravan.cfpapp.BuildConfig;
import com.draravan.cfpapp.DraraVan;
import com.draravan.cfpapp.R;
import com.draravan.cfpapp.analytics.core.CFPAnalytics;
import com.draravan.cfpapp.analytics.core.CFPAnalyticsAccessor;
import com.draravan.cfpapp.analytics.core.NavTabScreenAnalytics;
import com.draravan.cfpapp.custom.CFPBadgeView;
import com.draravan.cfpapp.custom.CFPEmailIntentBuilder;
import com.draravan.cfpapp.eventbusevents.FairDataDownloadFinishedEvent;
import com.draravan.cfpapp.eventbusevents.NotificationReceivedEvent;
import com.draravan.cfpapp.provider.ActiveFairAccessor;
import com.draravan.cfpapp.provider.AppColors;
import com.draravan.cfpapp.provider.RoleAccessor;
import com.draravan.cfpapp.provider.Server;
import com.draravan.cfpapp.provider.ServerContentProvider;
import com.draravan.cfpapp.provider.TitleOverrides;
import com.draravan.cfpapp.utils.CFPStringUtils;
import com.draravan.cfpapp.views.NavTabFragment;
import com.draravan.cfpapp.views.OverrideListenerInterface;
import com.draravan.cfpapp.views.announcementsTwitter.AnnouncementsParentFragment;
import com.draravan.cfpapp.views.events.EventParentFragment;
import com.draravan.cfpapp.views.fairlist.FairListParentDialog;
import com.draravan.cfpapp.views.roleSelection.Role;
import com.draravan.cfpapp.views.roleSelection.RoleSelectionActivity;
import com.draravan.cfpapp.views.tips.TipsParentFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The loader callbacks drive the announcements badge. The override hooks updateDrawablesColors and
 * updateTitleTextViews can be called again after the view exists to reapply colours and titles.
 */
public class MoreDashFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, OverrideListenerInterface, NavTabScreenAnalytics {
    public static final String BACKSTACK_NAME = MoreDashFragment.class.getName();
    private static final String TAG = "MORE_DASH_FRAGMENT";
    /**
     * The single loader id shared by initLoader and restartLoader, so this fragment keeps at most
     * one announcements query.
     */
    private final int ANNOUNCEMENTS_LOADER_ID = 1;
    /**
     * Set in onAttach and cleared in onDetach. The row handlers call it without a null check, so
     * they assume the fragment is attached when a click arrives.
     */
    private OnMoreResourceSelectedListener mMoreResourceSelectedCallback;
    private CFPAnalytics cfpAnalytics = CFPAnalyticsAccessor.getInstance();

    @Override
    public void logAnalyticEvents() {
        cfpAnalytics.logMoreMenuViewed();
    }

    // Container Activity must implement this interface
    public interface OnMoreResourceSelectedListener {
        /**
         * Receives a newly constructed fragment for the chosen submenu row. Each tap creates a
         * fresh instance rather than reusing one.
         */
        void onMoreSubmenuResourceSelected(NavTabFragment fragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cfpAnalytics = CFPAnalyticsAccessor.getInstance();

    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so the @Subscribe methods only run while the
        // fragment is started. EventBus rejects registering the same subscriber twice.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
    
    
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast is the contract check. A host that does not implement the listener fails
            // here at attach time, not on the first row tap.
            mMoreResourceSelectedCallback = (OnMoreResourceSelectedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnMoreSelectedListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference so the fragment does not hold on to an activity it has left.
        mMoreResourceSelectedCallback = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager inserts the returned view into the
        // container itself.
        return inflater.inflate(R.layout.fragment_more_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run in onViewCreated or later, since it looks up rows through getView(), which is
        // only set once onCreateView has returned.
        this.setupButtonListeners();
        AppColors appColors = AppColors.getInstance();

        Toolbar moreToolbar = view.findViewById(R.id.moreToolbar);
        moreToolbar.setBackgroundColor(appColors.getColor(R.color.actionbar_background_color));
        moreToolbar.setTitle(R.string.more_activity_name);
        moreToolbar.setTitleTextColor(appColors.getColor(R.color.actionbar_text_color));

        // Both hooks are reused by the override listener later. Here they apply the current
        // colours and titles to the freshly created view.
        updateDrawablesColors();
        updateTitleTextViews();

        SharedPreferences sp = getActivity().getSharedPreferences(DraraVan.getSP(), Context.MODE_PRIVATE);
        // A stored role must match a Role constant exactly, because Role.valueOf throws
        // IllegalArgumentException for any other non-empty string. An empty or missing value falls
        // back to STUDENT.
        String userRole = sp.getString("userRole", "");
        if(!CFPStringUtils.isEmpty(userRole)) {
            updateCurrentRoleText(Role.valueOf(userRole));
        } else {
            updateCurrentRoleText(Role.STUDENT);
        }

        setupVersionTextView();


    }

    @Override
    public void onResume() {
        super.onResume();
        // initLoader reuses an existing loader with this id and redelivers its last cursor, so
        // returning to the screen does not requery. onCreateLoader runs only when no loader exists
        // yet.
        LoaderManager.getInstance(this).initLoader(ANNOUNCEMENTS_LOADER_ID, null, this);
    }

    /**
     * MAIN delivery puts the handler on the UI thread, where LoaderManager calls must be made.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotificationReceivedEvent(NotificationReceivedEvent event) {
        // restartLoader discards the old query and builds a new one through onCreateLoader, so the
        // badge count is recomputed after a notification arrives.
        LoaderManager.getInstance(this).restartLoader(ANNOUNCEMENTS_LOADER_ID, null, this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFairDataDownloadFinishedEvent(FairDataDownloadFinishedEvent event) {
        // Rebuilds the query the same way once fair data has finished downloading, so the count is
        // taken again against the downloaded data.
        LoaderManager.getInstance(this).restartLoader(ANNOUNCEMENTS_LOADER_ID, null, this);
    }

    private void setupButtonListeners() {


        LinearLayout tipsButtonContainer = getView().findViewById(R.id.moreEventsLinearLayout);
        // Every row handler logs the submenu click before acting. This one opens the events
        // screen.
        tipsButtonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cfpAnalytics.logMoreSubMenuClicked();
                didSelectEvents();
            }
        });

        RelativeLayout announcementsButtonContainer = getView().findViewById(R.id.moreAnnouncementsLinearLayout);
        announcementsButtonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cfpAnalytics.logMoreSubMenuClicked();
                didSelectAnnouncements();
            }
        });

        LinearLayout careerFair101ButtonContainer = getView().findViewById(R.id.moreCareerFair101LinearLayout);
        careerFair101ButtonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cfpAnalytics.logMoreSubMenuClicked();
                didSelectCareerFair101();
            }
        });

        LinearLayout getUpdatesButtonContainer = getView().findViewById(R.id.checkForUpdatesLinearLayout);
        // A plain tap passes false (check for updates). The long press below passes true.
        getUpdatesButtonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cfpAnalytics.logMoreSubMenuClicked();
                didSelectGetUpdatesButton(false);
            }
        });
        // Returning true consumes the long press, so the click listener above does not also fire
        // and only the full update is requested.
        getUpdatesButtonContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                cfpAnalytics.logMoreSubMenuClicked();
                didSelectGetUpdatesButton(true);
                return true;
            }
        });

        LinearLayout changeFairsButtonContainer = getView().findViewById(R.id.moreChangeFairsListLinearLayout);
        changeFairsButtonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cfpAnalytics.logMoreSubMenuClicked();
                didSelectChangeFairs();
            }
        });

        LinearLayout contactSupportButtonContainer = getView().findViewById(R.id.moreAskUsAQuestionLinearLayout);
        contactSupportButtonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cfpAnalytics.logMoreSubMenuClicked();
                didSelectContactTechnicalSupport();
            }
        });

        TextView userAndAccountHeaderTextView = getView().findViewById(R.id.userAndAccountTextView);
        ViewGroup changeRolesButtonContainer = getView().findViewById(R.id.moreChangeRolesConstraintLayout);

        // MULTI_ROLE_APP is a build-time flag. Single-role builds hide both the account header and
        // the change-role row instead of wiring a listener.
        if (BuildConfig.MULTI_ROLE_APP) {
            changeRolesButtonContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cfpAnalytics.logMoreSubMenuClicked();
                    didSelectChangeRole();
                }
            });
        } else {
            userAndAccountHeaderTextView.setVisibility(View.GONE);
            changeRolesButtonContainer.setVisibility(View.GONE);
        }

        View privacyPolicyButtonContainer = getView().findViewById(R.id.morePrivacyPolicyLinearLayout);
        privacyPolicyButtonContainer.setOnClickListener((View v) -> {
            cfpAnalytics.logMoreSubMenuClicked();
            didSelectPrivacyPolicy();
        });
    }

    @Override
    public void updateDrawablesColors() {
        // The override listener may call this before the view exists or after it is gone.
        // Returning early avoids dereferencing a null view.
        if (getView() == null) {
            return;
        }

        AppColors appColors = AppColors.getInstance();

        int actionbarBackgroundColor = appColors.getColor(R.color.actionbar_background_color);
        int actionbarTextColor = appColors.getColor(R.color.actionbar_text_color);
        int iconColor = appColors.getColor(R.color.dashboard_icon_color);

        Toolbar readMoreToolbar = getView().findViewById(R.id.moreToolbar);
        readMoreToolbar.setBackgroundColor(actionbarBackgroundColor);
        readMoreToolbar.setTitleTextColor(actionbarTextColor);


        // Walks the button container's child ViewGroups as rows. Inside each row, ImageViews are
        // tinted directly, and FrameLayouts are searched one level deeper for ImageViews, with any
        // CFPBadgeView skipped so badge views stay untinted.
        ViewGroup vg_MoreButtonContainer = getView().findViewById(R.id.moreButtonContainer);
        for (int i = 0; i < vg_MoreButtonContainer.getChildCount(); i++) {
            if (vg_MoreButtonContainer.getChildAt(i) instanceof ViewGroup) {
                ViewGroup moreButton = (ViewGroup) vg_MoreButtonContainer.getChildAt(i);
                for (int j = 0; j < moreButton.getChildCount(); j++) {
                    if (moreButton.getChildAt(j) instanceof FrameLayout) {
                        FrameLayout frameLayout = (FrameLayout) moreButton.getChildAt(j);
                        for (int k = 0; k < frameLayout.getChildCount(); k++) {
                            if (!(frameLayout.getChildAt(k) instanceof CFPBadgeView)) {
                                if (frameLayout.getChildAt(k) instanceof ImageView) {
                                    ImageView image = (ImageView) frameLayout.getChildAt(k);
                                    // MULTIPLY scales each pixel by iconColor. White icon pixels
                                    // become iconColor and fully transparent pixels stay
                                    // transparent.
                                    image.setColorFilter(iconColor, PorterDuff.Mode.MULTIPLY);
                                }
                            }
                        }
                    }
                    if (moreButton.getChildAt(j) instanceof ImageView) {
                        ImageView image = (ImageView) moreButton.getChildAt(j);
                        image.setColorFilter(iconColor, PorterDuff.Mode.MULTIPLY);
                    }
                }
            }
        }
    }

    private void updateCurrentRoleText(Role role) {
        TextView changeRoleText = getView().findViewById(R.id.moreChangeRoleSubTextView);
        // The subtitle format string receives the role's display text as its argument.
        changeRoleText.setText(getString(R.string.more_change_roles_subText, role.getRoleString(getContext())));
    }

    private void setupVersionTextView() {
        final String packageName = getActivity().getPackageName();
        try {
            // The version comes from the installed package info. On NameNotFoundException only a
            // log entry is written and the text view keeps its layout default.
            String versionName = getActivity().getPackageManager().getPackageInfo(packageName, 0).versionName;
            TextView tvmainVersionTextView = getView().findViewById(R.id.mainVersionTextView);
            tvmainVersionTextView.setText(getText(R.string.version_title) + " " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.toString());
        }
    }



    @Override
    public void updateTitleTextViews() {
        // Same guard as in updateDrawablesColors, because this hook can also run without a view.
        if (getView() == null) {
            return;
        }

        TitleOverrides titleOverrides = TitleOverrides.getInstance();

        TextView tv_OtherResources = getView().findViewById(R.id.moreOtherResourcesTextView);
        // Each label is looked up through TitleOverrides by resource id rather than set from the
        // resource directly.
        tv_OtherResources.setText(titleOverrides.getTitle(R.string.more_other_resources));

        TextView tv_Actions = getView().findViewById(R.id.moreActionsTextView);
        tv_Actions.setText(titleOverrides.getTitle(R.string.more_actions));

        TextView tv_Events = getView().findViewById(R.id.moreEventsTextView);
        tv_Events.setText(titleOverrides.getTitle(R.string.dashboard_events_button_text));

        TextView tv_Announcements = getView().findViewById(R.id.moreAnnouncementsTextView);
        tv_Announcements.setText(titleOverrides.getTitle(R.string.dashboard_announcements_button_text));

        TextView tv_CareerFair101 = getView().findViewById(R.id.moreCareerFair101TextView);
        // The recruiter role gets its own tips label. Every other role gets the default one.
        if (RoleAccessor.getInstance().isCurrentRole(Role.RECRUITER)){
            tv_CareerFair101.setText(titleOverrides.getTitle(R.string.dashboard_tips_button_text_recruiter));
        } else {
            tv_CareerFair101.setText(titleOverrides.getTitle(R.string.dashboard_tips_button_text));
        }

        TextView tv_Refresh = getView().findViewById(R.id.moreRefreshButtonTextView);
        tv_Refresh.setText(titleOverrides.getTitle(R.string.more_refresh_title));

        TextView tv_ChangeFairs = getView().findViewById(R.id.moreChangeFairsTextView);
        tv_ChangeFairs.setText(titleOverrides.getTitle(R.string.more_change_fairs_title));

        TextView tv_SupportEmail = getView().findViewById(R.id.moreSupportEmailTextView);
        tv_SupportEmail.setText(titleOverrides.getTitle(R.string.more_support_email_button_title));
    }


    private void didSelectEvents() {
        EventParentFragment eventParentFragment = new EventParentFragment();
        mMoreResourceSelectedCallback.onMoreSubmenuResourceSelected(eventParentFragment);
    }

    public void didSelectAnnouncements() {
        AnnouncementsParentFragment announcementsParentFragment = new AnnouncementsParentFragment();
        mMoreResourceSelectedCallback.onMoreSubmenuResourceSelected(announcementsParentFragment);

    }

    private void didSelectCareerFair101() {
        TipsParentFragment tipsParentFragment = new TipsParentFragment();
        mMoreResourceSelectedCallback.onMoreSubmenuResourceSelected(tipsParentFragment);
    }

    /**
     * bPerformUpdate is true only from the long press. It selects both the first toast text and
     * which in-progress text a second toast uses.
     */
    private void didSelectGetUpdatesButton(boolean bPerformUpdate) {
        Log.d(TAG, "didSelectGetUpdatesButton()");

        String updateString;

        if (bPerformUpdate) {
            updateString = this.getString(R.string.performing_update);
        } else {
            updateString = this.getString(R.string.checking_for_updates);
        }
        Toast toast = Toast.makeText(this.getContext(), updateString, Toast.LENGTH_SHORT);
        toast.show();

        // The result of getData is passed straight from the button press. When it returns false a
        // second toast is shown; when it returns true only the first toast appears.
        boolean bUpdatesAreCurrent = ServerContentProvider.getData(bPerformUpdate, null);

        String alreadyUpdatingMsg = "";
        if (!bUpdatesAreCurrent) {
            if (bPerformUpdate) {
                alreadyUpdatingMsg = this.getString(R.string.full_update_in_progress);
            } else {
                alreadyUpdatingMsg = this.getString(R.string.updates_in_progress);
            }
            toast = Toast.makeText(this.getContext(), alreadyUpdatingMsg, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    private void didSelectChangeFairs() {
        FragmentManager fragmentManager;
        FairListParentDialog fairListDialog = new FairListParentDialog();
        String tag = fairListDialog.getClass().getName();
        // The style must be set before the dialog is created, or DialogFragment ignores it.
        fairListDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.full_screen_dialog);
        fragmentManager = getActivity().getSupportFragmentManager();
        // The dialog is shown only when no fragment with this tag is registered, so a tap while
        // the fair list is already showing does not open a second one.
        if (fragmentManager.findFragmentByTag(FairListParentDialog.class.getName()) == null) {
            fairListDialog.show(getActivity().getSupportFragmentManager(), FairListParentDialog.class.getName());
        }

    }

    private void didSelectContactTechnicalSupport() {
        Log.d(TAG, "didSelectSupportButton()");

        // Falls back to "Unknown" when the package lookup throws. Any exception is caught, since
        // the email can be composed without a version.
        String versionName = "Unknown";
        try {
            final String packageName = getActivity().getPackageName();
            versionName = getActivity().getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (Exception ex) {
            Log.d(TAG, "didSelectSupportButton() - No package name found");
        }

        SharedPreferences sp = getActivity().getSharedPreferences(DraraVan.getSP(), Context.MODE_PRIVATE);
        // Uses "Not Available" when no fair name has been stored.
        String selectedFairName = sp.getString("selectedFairName", "Not Available");


        String[] addressList = {"support@vendor.example"};
        String subject = getEmailSubject();

        CFPEmailIntentBuilder emailBuilder = new CFPEmailIntentBuilder();
        // The body gathers the app label, version, school name, selected fair and current role
        // display name for the support request.
        emailBuilder.setRecipients(addressList)
                .setEmailSubject(subject)
                .setTechnicalSupportEmailBody(getString(R.string.app_label), versionName, getSchoolName(), selectedFairName,
                        RoleAccessor.getInstance().getCurrentRoleDisplayName());

        Intent emailIntent = emailBuilder.build();

        try {
            // The chooser lets the user pick a mail app. If no activity can handle it,
            // ActivityNotFoundException is caught and a toast is shown instead.
            getActivity().startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    private void didSelectChangeRole() {
        cfpAnalytics.logChangeRoleButtonTapped("More Menu", RoleAccessor.getInstance().getCurrentRole());
        // The active fair's employer lock flag and code are passed to the role screen. The result
        // is delivered to the host activity, not this fragment, because startActivityForResult is
        // called on getActivity().
        Intent changeRoleIntent = RoleSelectionActivity.createIntent(getActivity(), true, ActiveFairAccessor.getInstance().isEmployerLocked(), ActiveFairAccessor.getInstance().getEmployerLockCode());
        getActivity().startActivityForResult(changeRoleIntent, RoleSelectionActivity.REQUEST_SELECTED_ROLE);
    }

    private void didSelectPrivacyPolicy() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://cdn.vendor.example/PrivacyPolicy.html"));
        try {
            // resolveActivity returns null when no app can open the URL, in which case nothing
            // happens. Any launch exception is only logged.
            if ( intent.resolveActivity(getContext().getPackageManager()) != null) {
                getContext().startActivity(intent);
            }
        } catch (Exception ex) {
            Log.e(TAG, "Website launch failure:" + ex.getMessage());
        }


    }

    private String getSchoolName() {
        String school = "";
        // Container builds read the chosen app's full name from preferences ("Not Available" if
        // unset). Other builds use the school_name string resource.
        if (BuildConfig.CONTAINER_APP) {
            SharedPreferences sp = getActivity().getSharedPreferences(DraraVan.getSP(), Context.MODE_PRIVATE);
            school = sp.getString("selectedAppFullName", "Not Available");
        } else {
            school = getString(R.string.school_name);
        }

        return school;
    }

    private String getEmailSubject() {
        // For an app_label of X the subject reads "Support for Android X App".
        String subject = "Support for Android " + getString(R.string.app_label) + " App";
        return subject;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri contentUri = Server.Announcements.CONTENT_URI;

        String customVisiblePermission = "student_visible";

        // The role picks which visibility column must be true: employer_visible for recruiters,
        // student_visible for everyone else.
        if (RoleAccessor.getInstance().isCurrentRole(Role.RECRUITER)) {
            customVisiblePermission = "employer_visible";
        }

        // Only _id is projected, because onLoadFinished uses just the row count.
        String[] projectionFields = new String[]{"_id"};
        // Five placeholders are bound in order to selectionArguments. Only the column name is
        // concatenated, and it is always one of the two literals above.
        String queryFilter = "has_been_viewed = ? AND is_active = ? AND " + customVisiblePermission
                + " = ? AND fair_id = ? AND visible_date <= ?";

        SharedPreferences sp = getActivity().getSharedPreferences(DraraVan.getSP(), Context.MODE_PRIVATE);
        // Yields 0 when no fair has been selected, so the query then matches fair_id 0.
        Integer selectedFairId = sp.getInt("selectedFairID", 0);

        // Binds has_been_viewed=false, is_active=true, role column=true, fair_id=selected fair and
        // visible_date<=now. The current time is fixed when the loader is built, so an
        // announcement that becomes visible later is only counted once the loader restarts.
        String[] selectionArguments = {"false", "true", "true", selectedFairId.toString(), String.valueOf(System.currentTimeMillis())};

        // No sort order is given, since the cursor is only counted.
        return new CursorLoader(getContext(), contentUri, projectionFields, queryFilter, selectionArguments, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        View unreadBadge = getView().findViewById(R.id.moreAnnouncementsBadgeView);
        // If the badge view is not found, nothing is updated.
        if(unreadBadge == null) {
            return;
        }
        int count = 0;
        CFPBadgeView badgeView = (CFPBadgeView) unreadBadge;
        // A null cursor counts as zero, which hides the badge.
        if (cursor !=null) {
            count = cursor.getCount();
        }

        badgeView.setBadgeBackground(getResources().getDrawable(R.drawable.circle));

        // For example, 3 matching rows set the text to "3" and reveal the badge with a circular
        // animation, while 0 rows hide it.
        if (count > 0) {
            badgeView.setText(Integer.toString(count));
            badgeView.showWithCircularReveal();
        } else {
            badgeView.hide();
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }


}
