/*
 * Shows the app list as a dialog fragment with its own toolbar, and offers the same support, role
 * and update buttons and the same tinting as the full-screen list. On first creation it adds an
 * AppListSuggestedFragment as a child, tagged with its class name, and later finds it by that tag
 * to pass search text. When the child reports that setup is complete, a search item backed by a
 * CFPSearchView is added to the toolbar, and back first collapses that search before closing the
 * dialog. Choosing an app collapses the search, dismisses the dialog and posts an
 * UpdateFairListEvent on the EventBus.
 */
package com.draravan.cfpapp.views.applist;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.draravan.cfpapp.BuildConfig;
import com.draravan.cfpapp.R;
import com.draravan.cfpapp.analytics.core.CFPAnalytics;
import com.draravan.cfpapp.analytics.core.CFPAnalyticsAccessor;
import com.draravan.cfpapp.analytics.core.CFPAnalyticsScreen;
import com.draravan.cfpapp.custom.CFPEmailIntentBuilder;
import com.draravan.cfpapp.custom.CFPSearchView;
import com.draravan.cfpapp.provider.ActiveFairAccessor;
import com.draravan.cfpapp.provider.RoleAccessor;
import com.draravan.cfpapp.provider.ServerContentProvider;
import com.draravan.cfpapp.views.fairlist.UpdateFairListEvent;
import com.draravan.cfpapp.views.roleSelection.RoleSelectionActivity;

import org.greenrobot.eventbus.EventBus;

public class AppListParentDialog extends DialogFragment implements AppListSuggestedFragment.AppListSuggestedFragmentCallback,
    android.widget.SearchView.OnQueryTextListener, android.widget.SearchView.OnCloseListener
{

    /**
     * Log tag for this dialog.
     */
    private final String TAG = "APP_LIST_DIALOG";

    /**
     * Created in setupToolbarMenuForSearch and null until the child fragment reports setup
     * complete; the query callbacks that use it are registered only at that point.
     */
    private CFPSearchView mSearchView;
    /**
     * Set at the same time as mSearchView; onAppSelected relies on it already being set.
     */
    private MenuItem mSearchMenuItem;

    private CFPAnalytics cfpAnalytics = CFPAnalyticsAccessor.getInstance();

    // Lifecycle Methods

    public AppListParentDialog()
    {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The fragment instance survives configuration changes, so its fields are kept while its
        // view is rebuilt.
        setRetainInstance(true);
        cfpAnalytics = CFPAnalyticsAccessor.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Passing false for attachToRoot leaves attaching the view to the fragment framework.
        View dialogSectionView =  inflater.inflate(R.layout.app_list_dialog, container, false);
        return dialogSectionView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar dialogToolBar = (Toolbar) view.findViewById(R.id.appListToolBar);
        dialogToolBar.setTitle(getString(R.string.custom_app_list_text));
        // The navigation icon acts as a close button that dismisses the dialog.
        dialogToolBar.setNavigationIcon(R.drawable.ic_clear_white_24dp);
        dialogToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // These helpers call getView(), which returns the view only after onCreateView has
        // returned, so they must run here and not earlier.
        setupVersionTextView();
        setupButtonHandlers();
        colorizeDrawables();

        // On recreation the child fragment manager restores the existing child, so adding it only
        // when there is no saved state avoids a second copy.
        if (savedInstanceState == null) {

            FragmentManager childFragmentManager = getChildFragmentManager();
            FragmentTransaction childFragmentTransaction = childFragmentManager.beginTransaction();

            // Create and add the app list fragment
            AppListSuggestedFragment appListSuggestedFragment = new AppListSuggestedFragment();
            // The class-name tag is the same key that onQueryTextChange uses with
            // findFragmentByTag.
            String tag = appListSuggestedFragment.getClass().getName();
            childFragmentTransaction.add(R.id.appListFrameLayout, appListSuggestedFragment, tag);

            childFragmentTransaction.commit();
            // Runs the add at once, so the child is attached before this method returns.
            childFragmentManager.executePendingTransactions();
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // The host activity supplies the context for tagging, because a fragment is not itself a
        // context.
        cfpAnalytics.tagScreen(getActivity(), CFPAnalyticsScreen.APP_LIST);

        // Build and send an Event.
        cfpAnalytics.logScreenViewedEventForScreenName(CFPAnalyticsScreen.APP_LIST);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getTheme keeps this dialog fragment's theme, and the anonymous subclass changes only
        // back handling; getView inside it resolves to the fragment's view, because Dialog has no
        // such method.
        final Dialog dialog = new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                if (getView() == null) {
                    super.onBackPressed();
                } else {

                    // Collapse the search view first if it is expanded
                    Toolbar dialogToolBar = (Toolbar) getView().findViewById(R.id.appListToolBar);
                    // The search item was added with menu.add(title), which gives it the id
                    // Menu.NONE, so this lookup finds it.
                    MenuItem searchMenuItem = dialogToolBar.getMenu().findItem(Menu.NONE);
                    // The first back press collapses an expanded search, and the next one closes
                    // the dialog.
                    if (searchMenuItem.isActionViewExpanded()) {
                        dialogToolBar.collapseActionView();
                    } else {
                        super.onBackPressed();
                    }
                }
            }
        };
        // The toolbar supplies the title, so the window's own title bar is removed; this must
        // happen before content is set on the dialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            // ADJUST_NOTHING keeps the dialog layout from resizing or panning when the keyboard
            // opens for search.
            dialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
        return dialog;
    }

    // Button Setup Methods

    private void setupVersionTextView() {
        // Setup version text
        try {
            String packageName = getActivity().getPackageName();
            PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(packageName, 0);
            String version = packageInfo.versionName;
            // Reads from the fragment's view; any failure is caught and only logged.
            TextView versionTextView = (TextView) getView().findViewById(R.id.mainVersionTextView);
            versionTextView.setText(" (" + version + ")");
        } catch (Exception e) {
            Log.e(TAG, "-setupVersionTextView() - No package name found");
        }
    }

    private void setupButtonHandlers() {
        // Setup support button handler
        View supportButton = getView().findViewById(R.id.appListButtonSupport);
        supportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                didSelectSupportButton();
            }
        });

        // Setup role button button handler, for multi role app
        View roleButton = getView().findViewById(R.id.roleButton);
        // Single-role builds hide the role button instead of wiring it.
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
        View getUpdatesButton = getView().findViewById(R.id.appListButtonUpdates);
        getUpdatesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                didSelectGetUpdatesButton(false);
            }
        });
        // A long press asks for a full update and returns true, so the tap handler does not also
        // run.
        getUpdatesButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                didSelectGetUpdatesButton(true);
                return true;
            }
        });
    }


    private void didSelectSupportButton() {
        Log.d(TAG, "didSelectSupportButton()");

        // Falls back to "Unknown" so the support email is still sent when the package lookup
        // fails.
        String version;
        try {
            String packageName = getActivity().getPackageName();
            PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(packageName, 0);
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
        // With no app able to handle the chooser, startActivity throws and a toast is shown
        // instead.
        try
        {
            // start email intent
            startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    private void didSelectRoleButton() {
        cfpAnalytics.logChangeRoleButtonTapped("App List", RoleAccessor.getInstance().getCurrentRole());
        Intent roleChangeIntent = RoleSelectionActivity.createIntent(getActivity(), true, ActiveFairAccessor.getInstance().isEmployerLocked(), ActiveFairAccessor.getInstance().getEmployerLockCode());
        // Started from the host activity, so the result is delivered to the activity's
        // onActivityResult rather than to this fragment.
        getActivity().startActivityForResult(roleChangeIntent, RoleSelectionActivity.REQUEST_SELECTED_ROLE);
    }

    private String getEmailSubject()
    {
        // For an app_label of "Fairs" this gives "Support for Android Fairs App".
        return "Support for Android " + getString(R.string.app_label) + " App";
    }

    /**
     * Shows a starting toast, then a second, in-progress toast when getData returns false; true
     * asks for a full update, and false only checks for updates.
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
        Toast.makeText(getContext(), updateMessage, Toast.LENGTH_SHORT).show();

        // Start update operation
        if (!ServerContentProvider.getData(performFullUpdate, null)) {
            String updateInProgressMessage;
            if (performFullUpdate) {
                updateInProgressMessage = getString(R.string.full_update_in_progress);
            } else {
                updateInProgressMessage = getString(R.string.updates_in_progress);
            }
            Toast.makeText(getContext(), updateInProgressMessage, Toast.LENGTH_SHORT).show();
        }
    }

    // Colorization stuff

    private void colorizeDrawables()
    {
        int primaryColor = ContextCompat.getColor(getContext(), R.color.primary_color);

        Drawable drawable;

        drawable = getResources().getDrawable(R.drawable.dashboard_bottom_button_dot);
        // mutate keeps the color filter off other users of the same drawable resource.
        drawable.mutate();
        drawable.setColorFilter(primaryColor, PorterDuff.Mode.MULTIPLY);
        ((ImageView)getView().findViewById(R.id.appListSupportButtonImageView)).setImageDrawable(drawable);
        ((ImageView)getView().findViewById(R.id.roleButtonImageView)).setImageDrawable(drawable);
        ((ImageView)getView().findViewById(R.id.appListUpdateButtonImageView)).setImageDrawable(drawable);

        drawable = getResources().getDrawable(R.drawable.custom_title_background);
        drawable.mutate();
        drawable.setColorFilter(primaryColor, PorterDuff.Mode.MULTIPLY);
        ((LinearLayout)getView().findViewById(R.id.appListBottomBar)).setBackgroundDrawable(drawable);

        Dialog dialog = getDialog();
        // Status bar coloring needs API 21 and a window on the dialog made in onCreateDialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && dialog.getWindow() != null)
        {
            dialog.getWindow().setStatusBarColor(primaryColor);
        }
    }

    // AppList Callbacks

    @Override
    public void onAppListSetupCompleted() {
        // The toolbar search is built only after the child list is ready.
        setupToolbarMenuForSearch();
    }

    @Override
    public void onAppSelected() {
        // Depends on setupToolbarMenuForSearch having run; collapsing before dismissing leaves the
        // search closed.
        mSearchMenuItem.collapseActionView();
        dismiss();

        // Post notification to update the fairList
        EventBus.getDefault().post(new UpdateFairListEvent());
    }

    public void setupToolbarMenuForSearch() {

        // Returns early when the fragment has no view, for example when the callback arrives after
        // the view is gone.
        if (getView() == null) {
            return;
        }
        Toolbar dialogToolBar = (Toolbar) getView().findViewById(R.id.appListToolBar);
        dialogToolBar.inflateMenu(R.menu.app_list_menu);
        Menu menu = dialogToolBar.getMenu();

        int actionbarTextColor = ContextCompat.getColor(getContext(), R.color.actionbar_text_color);

        // Add the search menu item with a tinted icon
        mSearchMenuItem = menu.add("Search");
        // Before API 21 vector resources are loaded through VectorDrawableCompat; later versions
        // load them directly.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            VectorDrawableCompat bookmarkVectorDrawableCompat =
                    VectorDrawableCompat.create(getResources(), R.drawable.ic_search_24dp, null);
            bookmarkVectorDrawableCompat.setColorFilter(actionbarTextColor, PorterDuff.Mode.MULTIPLY);
            mSearchMenuItem.setIcon(bookmarkVectorDrawableCompat);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.ic_search_24dp);
            drawable.setColorFilter(actionbarTextColor, PorterDuff.Mode.MULTIPLY);
            mSearchMenuItem.setIcon(drawable);
        }
        // IF_ROOM shows the icon in the toolbar when there is space, and COLLAPSE_ACTION_VIEW
        // makes a tap expand it into the search view, which back and onAppSelected collapse again.
        mSearchMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM |
                MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        mSearchView = new CFPSearchView(getActivity());
        mSearchView.setOnQueryTextListener(this);
        mSearchMenuItem.setActionView(mSearchView);

        int searchIconColor = ContextCompat.getColor(getContext(), R.color.primary_color);
        // The search view gets the menu, item and toolbar along with the hint and colors it uses
        // to style itself.
        mSearchView.setupSearchView(menu, mSearchMenuItem, dialogToolBar, getString(R.string.search_organizations), actionbarTextColor, searchIconColor);
    }

    @Override
    public boolean onQueryTextSubmit(String query)
    {
        // Submitting only drops focus from the field, because filtering already happens on each
        // text change; returning true marks the event as handled.
        mSearchView.clearFocus();
        return true;
    }

    @Override
    public boolean onQueryTextChange(final String query)
    {

        FragmentManager childFragmentManager = getChildFragmentManager();
        // Looked up by the class-name tag used when the child was added, and null if it is absent.
        AppListSuggestedFragment appListSuggestedFragment = (AppListSuggestedFragment)childFragmentManager.findFragmentByTag(AppListSuggestedFragment.class.getName());

        if (appListSuggestedFragment != null) {
            appListSuggestedFragment.setSearchQuery(query);
        }

        return true;
    }

    @Override
    public boolean onClose()
    {
        // Clears the text only when it is not empty; returning true tells the search view that the
        // listener has handled the close.
        if(!TextUtils.isEmpty(mSearchView.getQuery()))
        {
            mSearchView.setQuery(null, true);
        }
        return true;
    }
}
