/*
 * Hosts the tips tab as a NavTabFragment: it inflates the tips layout, titles its toolbar
 * according to the current role, supplies the tab's icon, name and back stack name, and logs a
 * screen view only when shown in the more section. The nested list fragment behaves like the
 * standalone tips list, except that it adds a fixed video tip at the top. Titles and URLs from the
 * provider are appended after that entry. A click on the first row opens TipsVideoActivity with a
 * title and URL taken from TitleOverrides, and a click on any other row opens TipsCustomActivity
 * with the row's title and tagged URL.
 */
package com.draravan.cfpapp.views.tips;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.ListFragment;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.draravan.cfpapp.DraraVan;
import com.draravan.cfpapp.R;
import com.draravan.cfpapp.analytics.core.CFPAnalytics;
import com.draravan.cfpapp.analytics.core.CFPAnalyticsAccessor;
import com.draravan.cfpapp.analytics.core.CFPAnalyticsScreen;
import com.draravan.cfpapp.provider.RoleAccessor;
import com.draravan.cfpapp.provider.Server;
import com.draravan.cfpapp.provider.TitleOverrides;
import com.draravan.cfpapp.views.NavTabFragment;
import com.draravan.cfpapp.views.roleSelection.Role;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Container for the tips screens in the more section.
 * Shows a list of the various tips which then spawn intents to view each tip individually
 */
public class TipsParentFragment extends NavTabFragment {
    public static final String BACKSTACK_NAME = "com.draravan.cfpapp.views.tips.TipsParentFragment";
    private static final String DEFAULT_TAB_NAME = "HELP";
    private static final String TAG = "TIPS_PARENT_FRAGMENT";
    private CFPAnalytics cfpAnalytics = CFPAnalyticsAccessor.getInstance();

    public TipsParentFragment() { }

    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fetched again here, so logging uses the accessor's instance as of activity creation, not
        // only the one captured at construction.
        cfpAnalytics = CFPAnalyticsAccessor.getInstance();
        // The screen view is logged only when the tab sits in the more section; elsewhere nothing
        // is logged here.
        if (getIsInMoreSection()) {
            logAnalyticEvents();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_main_tips, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TitleOverrides to = TitleOverrides.getInstance();
        // Recruiters get the recruiter title string and all other roles get the general one, each
        // passed through TitleOverrides so it can be replaced.
        String title = (RoleAccessor.getInstance().isCurrentRole(Role.RECRUITER)) ?
                to.getTitle(R.string.tips_list_recruiter_activity_name) : to.getTitle(R.string.tips_list_activity_name);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.tipsToolbar);
        setupToolBar(toolbar, title);
    }

    @Override
    public Drawable getIcon() {
        // Below Lollipop the vector icon is built through VectorDrawableCompat; from Lollipop on,
        // the resources load it directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return VectorDrawableCompat.create(getResources(), R.drawable.ic_info_white_48dp, null);
        }
        return getResources().getDrawable(R.drawable.ic_info_white_48dp);
    }

    @Override
    public String getBackstackName() {
        return BACKSTACK_NAME;
    }

    @Override
    public void logAnalyticEvents() {
        cfpAnalytics.tagScreen(getActivity(), CFPAnalyticsScreen.CAREER_FAIR_TIPS);
        cfpAnalytics.logScreenViewedEventForScreenName(CFPAnalyticsScreen.CAREER_FAIR_TIPS);
    }

    @Override
    public String getTabName() {
        return DEFAULT_TAB_NAME;
    }

    @Override
    public void updateTitleTextViews() {

    }

    @Override
    public void updateDrawablesColors() {

    }

    @Override
    public void handleSelection() {

    }

    public static class StandardTipsListFragment extends ListFragment {

        private Cursor mCursor;
        private String[] mProjection = {"_id", "title", "sort_order", "content_url"};
        private Uri contentUri;
        private final String TAG = "CUSTOM_TIPS_LIST_ACTIVITY";
        TitleOverrides titleOverrides = TitleOverrides.getInstance();

        /**
         * Seeded with the video tip title, so server tips start at index 1.
         */
        ArrayList<String> values = new ArrayList<String>(Arrays.asList(titleOverrides.getTitle(R.string.tips_list_video_tip_title))); // This is the array that will be used to populate the list

        // The first entry is the video tip, whose url is resolved on click
        ArrayList<String> urlList = new ArrayList<String>(Arrays.asList(""));

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // The role picks which visibility column must be true, so recruiters and students see
            // different tips.
            String roleKey = (RoleAccessor.getInstance().isCurrentRole(Role.RECRUITER)) ?
                    "employer_visible" : "student_visible";
            // If no fair has been saved the ID defaults to 0, and the query then matches only rows
            // whose fair_id is 0.
            Integer selectedFairID = getActivity().getSharedPreferences(DraraVan.getSP(), 0).getInt("selectedFairID", 0);

            // Only return active if it's active for the role and if it's associated with the selected fair
            String sel = "is_active = ? " +
                    " AND fair_id = ? " +
                    " AND " + roleKey + " = ?";

            // Filled in placeholder order, so for fair 12 the arguments are "true", "12", "true".
            String[] selArgs = {"true", selectedFairID.toString(),"true"};

            contentUri = Server.Tips.CONTENT_URI;
            mCursor = getActivity().getContentResolver().query(contentUri, mProjection, sel, selArgs, "sort_order");
            int nameColumnIndex = mCursor.getColumnIndex("title");
            int urlColumnIndex = mCursor.getColumnIndex("content_url");

            // Rows are appended after the video entry in sort order; with three matching tips,
            // each list ends up with four entries.
            mCursor.moveToFirst();
            while(!mCursor.isAfterLast()) {
                values.add(mCursor.getString(nameColumnIndex));
                urlList.add(mCursor.getString(urlColumnIndex));
                mCursor.moveToNext();
            }
            mCursor.close();

            TipsListArrayAdapter adapter = new TipsListArrayAdapter(getActivity(), values);
            adapter.setUrlList(urlList);
            setListAdapter(adapter);
        }

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            super.onListItemClick(l, v, position, id);

            // Only position 0, the video entry, takes this branch, and every server tip goes to
            // the custom tip screen.
            if (position < 1) {
                Intent intent = new Intent(getActivity(), TipsVideoActivity.class);
                TextView tv = (TextView) v.findViewById(R.id.listText);
                intent.putExtra("title", titleOverrides.getTitle(R.string.tips_list_video_tip_title));
                // The video URL comes from a string resource through TitleOverrides, because the
                // row's tag for this entry is the empty placeholder.
                intent.putExtra("url", titleOverrides.getTitle(R.string.tips_list_video_tip_url));
                getActivity().startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), TipsCustomActivity.class);

                TextView textView = (TextView) v.findViewById(R.id.listText);
                String title = textView.getText().toString();

                intent.putExtra("title", title);

                // The adapter stored this tip's content URL as the row tag in getView.
                String url = (String) v.getTag();
                intent.putExtra("url", url);

                getActivity().startActivity(intent);
            }
        }
    }
}
