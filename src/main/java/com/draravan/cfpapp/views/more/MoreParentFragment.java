/*
 * Hosts the More tab as a NavTabFragment. It is retained across configuration changes and places a
 * MoreDashFragment into its child container when attached. Hidden-state changes are forwarded to
 * an announcements child if one has been added. It supplies the tab's icon, overridable title and
 * back-stack name, and its selection and refresh hooks do nothing.
 */
package com.draravan.cfpapp.views.more;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.draravan.cfpapp.R;
import com.draravan.cfpapp.provider.TitleOverrides;
import com.draravan.cfpapp.views.NavTabFragment;
import com.draravan.cfpapp.views.announcementsTwitter.AnnouncementsParentFragment;

public class MoreParentFragment extends NavTabFragment {
    public static final String BACKSTACK_NAME = MoreParentFragment.class.getName();
    private static final String TAG = "MORE_PARENT_FRAGMENT";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining keeps this object across configuration changes. onAttach still runs each time
        // it is attached to a new activity.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_more, container, false);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FragmentManager fragManager = getChildFragmentManager();
        FragmentTransaction fragTransaction = fragManager.beginTransaction();

        MoreDashFragment moreDash;

        moreDash = new MoreDashFragment();

        String fragmentName = moreDash.getClass().getName();

        // Tagged and back-stacked under the dashboard's class name inside the child manager, with
        // moreFragmentContainer as the target view.
        fragTransaction.add(R.id.moreFragmentContainer, moreDash, fragmentName);
        fragTransaction.addToBackStack(fragmentName);

        fragTransaction.commit();
        // Runs the commit synchronously instead of on the next main-loop pass, so the dashboard is
        // registered in the child manager at once.
        fragManager.executePendingTransactions();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentManager fragManager = getChildFragmentManager();

        // The lookup returns null when no announcements child with that tag has been added, and
        // then the call is skipped.
        Fragment announcementsTab = fragManager.findFragmentByTag(AnnouncementsParentFragment.BACKSTACK_NAME);

        if (null != announcementsTab) {
            announcementsTab.onHiddenChanged(hidden);
        }
    }

    @Override
    public Drawable getIcon() {
        Drawable icon;
        // Below Lollipop the vector resource needs VectorDrawableCompat. From Lollipop on,
        // getDrawable can inflate it natively.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            icon = VectorDrawableCompat.create(getResources(), R.drawable.ic_add_white_24dp, null);
        } else {
            icon = getResources().getDrawable(R.drawable.ic_add_white_24dp);
        }
        return icon;
    }

    @Override
    public String getTabName() {
        // The tab label goes through TitleOverrides, so it can differ from the string resource.
        return TitleOverrides.getInstance().getTitle(R.string.dashboard_more_button_text);
    }

    @Override
    public String getBackstackName() {
        return MoreParentFragment.BACKSTACK_NAME;
    }

    @Override
    public void logAnalyticEvents() {
        Log.d(TAG, "MORE_HANDLE_SELECTION");
    }

    @Override
    public void handleSelection() {
    }

    @Override
    public void updateTitleTextViews() {
    }

    @Override
    public void updateDrawablesColors() {
    }
}
