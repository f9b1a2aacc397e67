/*
 * Hosts a tabbed screen with a toolbar and a ViewPager whose first page is the announcements list
 * and whose second page, a tweet search list, exists only when the selected fair has Twitter
 * enabled. During view creation it looks up the selected fair's twitter_enabled flag in the Fairs
 * provider, takes page titles from TitleOverrides and colours the tab strip with the app's action
 * bar colours. When the fragment pauses, or is hidden while it has a view, it writes
 * has_been_viewed = "true" on the announcements now visible to the current role for the selected
 * fair. The list adapter reads that flag to decide between bold and normal text. Screen analytics
 * are logged only when getIsInMoreSection() is true.
 */
package com.draravan.cfpapp.views.announcementsTwitter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;
import androidx.viewpager.widget.ViewPager;

import com.draravan.cfpapp.DraraVan;
import com.draravan.cfpapp.R;
import com.draravan.cfpapp.analytics.core.CFPAnalytics;
import com.draravan.cfpapp.analytics.core.CFPAnalyticsAccessor;
import com.draravan.cfpapp.analytics.core.CFPAnalyticsScreen;
import com.draravan.cfpapp.provider.AppColors;
import com.draravan.cfpapp.provider.RoleAccessor;
import com.draravan.cfpapp.provider.Server;
import com.draravan.cfpapp.provider.TitleOverrides;
import com.draravan.cfpapp.views.NavTabFragment;
import com.draravan.cfpapp.views.roleSelection.Role;
import com.google.android.material.tabs.TabLayout;

public class AnnouncementsParentFragment
		extends
		NavTabFragment {

	private static final String DEFAULT_TAB_NAME = "ANNOUNCEMENTS";

	private static final String TAG = "ANNOUNCEMENTS_PARENT_FRAGMENT";

	public static final String BACKSTACK_NAME = AnnouncementsParentFragment.class.getName();

	/**
	 * Used by logAnalyticEvents; it is set here at construction and again in onActivityCreated.
	 */
	private CFPAnalytics cfpAnalytics = CFPAnalyticsAccessor.getInstance();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		cfpAnalytics = CFPAnalyticsAccessor.getInstance();

		// Analytics are logged here only when the fragment is shown in the "more" section;
		// otherwise this method does no logging.
		if (getIsInMoreSection() ) {
			logAnalyticEvents();
		}
	}

	AnnouncementTweetPagerAdapter mAnnouncementTweetPagerAdapter;
	ViewPager mViewPager;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View returnView = inflater.inflate(R.layout.fragment_main_announcements, container, false);

		return returnView;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		String announcementsPagerTitle;
		String twitterPagerTitle;
		TitleOverrides titleOverrides = TitleOverrides.getInstance();
		announcementsPagerTitle = titleOverrides.getTitle(R.string.announcements_activity_name);
		twitterPagerTitle = titleOverrides.getTitle(R.string.announcements_twitter_default_text);
		// The order must match the pager positions, because getPageTitle indexes this array
		// directly: 0 is announcements and 1 is Twitter.
		String [] titles = { announcementsPagerTitle, twitterPagerTitle };
		// This runs a provider query each time the view is created, and the result fixes both the
		// page count and whether the tab strip is set up.
		Boolean twitterEnabled = getTwitterEnabled();

		// Create an adapter that when requested, will return a fragment representing an object in
		// the collection
        mAnnouncementTweetPagerAdapter =
                new AnnouncementTweetPagerAdapter(getChildFragmentManager(), twitterEnabled, titles);

		mViewPager = view.findViewById(R.id.announcements_pager);
		mViewPager.setAdapter(mAnnouncementTweetPagerAdapter);

		// Get colors
		AppColors appColors = AppColors.getInstance();
		int actionbarBackgroundColor = appColors.getColor(R.color.actionbar_background_color);
		int actionbarTextColor = appColors.getColor(R.color.actionbar_text_color);

		//toolbar
		Toolbar toolbar = view.findViewById(R.id.announcementsToolbar);

		setupToolBar(toolbar, announcementsPagerTitle);

		TabLayout tabLayout;
		// When Twitter is off, the tab layout is left as the layout file defines it and only one
		// page exists.
		if (twitterEnabled) {
			tabLayout = view.findViewById(R.id.announcements_tabs);
			tabLayout.setupWithViewPager(mViewPager);
			tabLayout.setBackgroundColor(actionbarBackgroundColor);
			tabLayout.setTabTextColors(actionbarTextColor, actionbarTextColor);
			tabLayout.setSelectedTabIndicatorColor(actionbarTextColor);
			tabLayout.setVisibility(View.VISIBLE);
			tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
		}
	}

	/**
	 * Position 0 always yields a new AnnouncementsListFragment and any other position yields a
	 * TwitterListFragment. Because getCount returns 1 when Twitter is off, the Twitter page is
	 * never requested in that case.
	 */
	public static class AnnouncementTweetPagerAdapter extends FragmentPagerAdapter {
		private Boolean mTwitterEnabled = false;
		private String [] mTitles = null;
		public AnnouncementTweetPagerAdapter(FragmentManager fragmentManager, Boolean twitterEnabled, String [] titles) {
			super(fragmentManager);
			mTwitterEnabled = twitterEnabled;
			mTitles = titles;
		}

		@Override
		public Fragment getItem(int i) {
			switch (i) {
				case 0:  return new AnnouncementsListFragment();
				default: return new TwitterListFragment();
			}
		}

		@Override
		public int getCount() {
			// For example, twitterEnabled true gives 2 pages (announcements, Twitter), and false
			// gives 1.
			return mTwitterEnabled ? 2 : 1;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The titles array needs at least getCount() entries; the parent always passes two.
			return mTitles[position];
		}
	}

	public void setAnnouncementsAsViewed() {
		// This uses the same fair, date and role filter as the announcements loader, except that
		// is_active is not checked, so inactive announcements that match are flagged as well.
		String selection =
				"fair_id = ?" +
						" AND " +
						"visible_date <= ?" +
						" AND " +
						(RoleAccessor.getInstance().isCurrentRole(Role.RECRUITER) ? "employer_visible" : "student_visible") +
						" = ?";

		// The value falls back to 0 when no fair has been stored under "selectedFairID".
		Integer selectedFairIDPref = getActivity().getSharedPreferences(DraraVan.getSP(), Context.MODE_PRIVATE).getInt("selectedFairID", 0);
		String[] selectionArgs = {
				selectedFairIDPref.toString(),
				String.valueOf(System.currentTimeMillis()),
				"true"};

		ContentValues values = new ContentValues();
		// The flag is stored as the string "true", which is what the adapter's Boolean.valueOf
		// check recognises.
		values.put("has_been_viewed", "true");
		getActivity().getContentResolver().update(
				Server.Announcements.CONTENT_URI,
				values,
				selection,
				selectionArgs
		);
	}

	///////////////////////////////////////////////////////////////////////////
	// Overrides Lifecycle and Analytics - for screen tracking
	///////////////////////////////////////////////////////////////////////////

	private Boolean getTwitterEnabled() {
		// The result stays false when no fair row matches the stored id.
		Boolean returnValue = false;

		Integer selectedFairIDPref = getActivity().getSharedPreferences(DraraVan.getSP(), Context.MODE_PRIVATE).getInt("selectedFairID", 0);
		Uri fairsUri = Server.Fairs.CONTENT_URI;
		String[] projection = new String[]{ "twitter_enabled" };
		String SELECTION = "_id = ?";
		String[] selectionArgs = {
				String.valueOf(selectedFairIDPref)
		};

		Cursor c = getActivity().getContentResolver().query(
				fairsUri,
				projection,
				SELECTION,
				selectionArgs,
				null
		);

		if (c.moveToFirst()) {
			// Boolean.parseBoolean returns true only for "true" in any letter case, so a null or
			// any other value means Twitter is disabled.
			returnValue = Boolean.parseBoolean(c.getString(c.getColumnIndex("twitter_enabled")));
		}

		c.close();
		return returnValue;
	}

	@Override
	public void handleSelection() {
		//no-op
	}

	@Override
	public Drawable getIcon() {

		// Before Lollipop, the vector icon is loaded through VectorDrawableCompat; later versions
		// load it as a platform drawable.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return VectorDrawableCompat.create(
					getResources(),
					R.drawable.ic_announcement_white_24dp,
					null
			);
		} else {
			return getResources().getDrawable(R.drawable.ic_announcement_white_24dp);
		}
	}

	@Override
	public String getTabName() {
		return DEFAULT_TAB_NAME;
	}

	@Override
	public String getBackstackName() {
		return BACKSTACK_NAME;
	}

	@Override
	public void logAnalyticEvents() {
		cfpAnalytics.tagScreen(getActivity(), CFPAnalyticsScreen.ANNOUNCEMENTS_LIST);
		cfpAnalytics.logScreenViewedEventForScreenName(CFPAnalyticsScreen.ANNOUNCEMENTS_LIST);
	}

	@Override
	public void updateDrawablesColors() {
		//no-op
	}

	@Override
	public void updateTitleTextViews() {
		//no-op
	}


	@Override
	public void onPause() {
		super.onPause();
		// Marking announcements on pause means that unread rows seen during this visit show in
		// normal type the next time the list is loaded.
		setAnnouncementsAsViewed();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		View currentView = this.getView();
		// Switching tabs by hiding the fragment does not pause it, so this covers that path; the
		// view check avoids marking announcements before a view exists.
		if(hidden && currentView != null) {
			setAnnouncementsAsViewed();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
			case android.R.id.home: {
				// The home/up button pops the back stack immediately and consumes the event.
				getFragmentManager().popBackStackImmediate();
				return true;
			}
		}

		return super.onOptionsItemSelected(item);
	}

	///////////////////////////////////////////////////////////////////////////
	// End Overrides Lifecycle and Analytics - for screen tracking
	///////////////////////////////////////////////////////////////////////////
}
