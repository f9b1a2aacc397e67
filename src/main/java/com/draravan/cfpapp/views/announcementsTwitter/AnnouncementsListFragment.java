package com.draravan.cfpapp.views.announcementsTwitter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.draravan.cfpapp.DraraVan;
import com.draravan.cfpapp.R;
import com.draravan.cfpapp.custom.CFPEmptyView;
import com.draravan.cfpapp.eventbusevents.FairDataDownloadFinishedEvent;
import com.draravan.cfpapp.eventbusevents.NotificationReceivedEvent;
import com.draravan.cfpapp.provider.RoleAccessor;
import com.draravan.cfpapp.provider.Server;
import com.draravan.cfpapp.views.roleSelection.Role;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * ListFragment that displays announcements for the corresponding user
 */
public final class AnnouncementsListFragment
		extends
		ListFragment
		implements
		LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Loader ID for the announcements query; init and both restartLoader calls must use the same
	 * value to reach the same loader.
	 */
	private final int ANNOUNCEMENTS_LOADER_ID = 1;
	private Uri contentUri;

	/**
	 * The cursor adapter for this ListFragment.
	 */
	private CustomAnnouncementsListAdapter mCursorAdapter;

    /**
     * Fields from the database you want returned from the query.
     */
    private String[] projection = {"_id", "message", "visible_date_string", "has_been_viewed"};

    /**
     * Columns to bind.
     */
    private String[] columns = {
			"message",
			"visible_date_string"
    };

	/**
	 * Views into which the data from {@code columns} is added
	 */
	int[] mAnnouncementsListItems = {
            R.id.message,
            R.id.visibleDate
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Must be set before initLoader, because onCreateLoader reads contentUri when it builds
		// the CursorLoader.
		contentUri = Server.Announcements.CONTENT_URI;

		// Prepare the loader.  Either re-connect with an existing one, or start a new one.
		LoaderManager.getInstance(this).initLoader(ANNOUNCEMENTS_LOADER_ID, null, this);

		// Starts with no cursor; onLoadFinished supplies one once the query completes.
		mCursorAdapter = new CustomAnnouncementsListAdapter(
				getActivity(),
				R.layout.announcements_list_item,
				null,
				columns,
				mAnnouncementsListItems,
				0);

		// Added to the list's parent so it sits in the same layout; the ListView shows it whenever
		// the adapter is empty.
		CFPEmptyView emptyView = getNoAnnouncementsFoundEmptyViewBuilder().build();
		((ViewGroup)getListView().getParent()).addView(emptyView);
		getListView().setEmptyView(emptyView);

		setListAdapter(mCursorAdapter);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Events are only received between onStart and onStop, so restartLoader is called only
		// while the fragment is started.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);

		super.onStop();
	}

	/**
	 * restartLoader rather than initLoader, so the query runs again with the current time, fair
	 * and role.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onNotificationReceivedEvent(NotificationReceivedEvent message) {
		// Attempt to reload the loader for displaying new announcements
		LoaderManager.getInstance(this).restartLoader(ANNOUNCEMENTS_LOADER_ID, null, this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onFairDataDownloadFinishedEvent(FairDataDownloadFinishedEvent fairDataDownloadFinishedEvent) {
		// Attempt to reload the loader for displaying new announcements after the fair data download finishes
		LoaderManager.getInstance(this).restartLoader(ANNOUNCEMENTS_LOADER_ID, null, this);
	}

	public CFPEmptyView.EmptyViewBuilder getNoAnnouncementsFoundEmptyViewBuilder() {
		return new CFPEmptyView.EmptyViewBuilder(getContext())
				.setTitle(getString(R.string.no_announcements_title_text))
				.setDescription(getString(R.string.no_announcements_description_text))
				.setDrawableResource(R.drawable.ic_announcement_white_128dp);
	}

	// Loader methods

	@Override
	public Loader<Cursor> onCreateLoader(int loaderID, Bundle args) {
		// Rebuilt on every load, so a role change picks the employer or student visibility column
		// on the next restart. The visible_date check hides announcements scheduled for later than
		// now.
		final String SELECTION =
				"is_active = ? "
						+ " AND fair_id = ?"
						+ " AND "
						+ (RoleAccessor.getInstance().isCurrentRole(Role.RECRUITER) ? "employer_visible" : "student_visible")
						+ " = ?"
						+ " AND visible_date <= ?";


		// 0 when no fair has been selected yet.
		Integer selectedFairIDPref = getActivity().getSharedPreferences(DraraVan.getSP(), Context.MODE_PRIVATE).getInt("selectedFairID", 0);
		// Order must match the placeholders: is_active, fair_id, visibility column, visible_date.
		// Flags are compared as the text "true".
		String[] selectionArgs = {
				"true",
				selectedFairIDPref.toString(),
				"true",
				String.valueOf(System.currentTimeMillis())
		};

		return
				new CursorLoader(
						getActivity(),      // Parent activity context
						contentUri,        // Table to query
						projection,     // Projection to return
						SELECTION,            // Selection clause
						selectionArgs,            // Selection arguments
						null            // Default sort order
				);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// The loader owns the cursor and closes it, so the old cursor returned here is not closed.
		mCursorAdapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the cursor reference before the loader closes it.
		mCursorAdapter.swapCursor(null);
	}
}
