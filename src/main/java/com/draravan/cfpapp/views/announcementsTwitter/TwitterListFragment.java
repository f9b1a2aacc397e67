/*
 * Shows a Twitter search timeline for the selected fair in a list. It uses the Twitter SDK's
 * SearchTimeline as the data source and TweetTimelineListAdapter as the adapter. When the view is
 * created, getTwitterVars reads the fair's twitter_enabled flag and search string from the Fairs
 * provider, using the fair id stored in shared preferences. The timeline, the empty view and the
 * adapter are attached only when the flag is true.
 */
package com.draravan.cfpapp.views.announcementsTwitter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.ListFragment;

import com.draravan.cfpapp.DraraVan;
import com.draravan.cfpapp.R;
import com.draravan.cfpapp.custom.CFPEmptyView;
import com.draravan.cfpapp.provider.Server;
import com.twitter.sdk.android.tweetui.SearchTimeline;
import com.twitter.sdk.android.tweetui.TweetTimelineListAdapter;

public class TwitterListFragment extends ListFragment {

    @Override
    public void onCreate(Bundle onSavedInstanceState) {
        super.onCreate(onSavedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.twitter_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TwitterVars twitterVars = getTwitterVars();

        // When Twitter is disabled, no timeline, adapter or empty view is attached.
        if (twitterVars.twitterEnabled) {
	        final SearchTimeline searchTimeline = new SearchTimeline.Builder()
                .query(twitterVars.twitterGenericSearchString)
                .build();

	        final TweetTimelineListAdapter adapter = new TweetTimelineListAdapter.Builder(getActivity())
			        .setTimeline(searchTimeline)
			        .build();

            // The empty view is added to the list's parent so it can sit beside the list, and
            // setEmptyView shows it whenever the adapter has no rows.
            CFPEmptyView emptyView = getNoTweetsFoundEmptyViewBuilder().build();
            ((ViewGroup)getListView().getParent()).addView(emptyView);
            getListView().setEmptyView(emptyView);

	        setListAdapter(adapter);
        }
    }

    public CFPEmptyView.EmptyViewBuilder getNoTweetsFoundEmptyViewBuilder() {
        return new CFPEmptyView.EmptyViewBuilder(getContext())
                .setTitle(getString(R.string.no_tweets_title_text))
                .setDescription(getString(R.string.no_tweets_description_text))
                .setDrawableResource(R.drawable.ic_twitter_logo);
    }

    /**
     * Holds the two values read together from one fair row.
     */
    private final class TwitterVars {
        Boolean twitterEnabled;
        String  twitterGenericSearchString;
    }

    private TwitterVars getTwitterVars() {
        TwitterVars twitterVars = new TwitterVars();

        // The value falls back to 0 when no fair has been stored under "selectedFairID".
        Integer selectedFairIDPref = getActivity().getSharedPreferences(DraraVan.getSP(), Context.MODE_PRIVATE).getInt("selectedFairID", 0);
        Uri fairsUri = Server.Fairs.CONTENT_URI;
        String[] projection = new String[]{ "_id",
                "server_id",
                "app_id",
                "twitter_enabled",
                "twitter_generic_search_string"};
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

        // A null cursor or no matching row falls through to the defaults: disabled with an empty
        // search string.
        if (c != null && c.moveToFirst()) {
            // Boolean.parseBoolean treats null or any text other than "true" as false.
            twitterVars.twitterEnabled = Boolean.parseBoolean(c.getString(c.getColumnIndex("twitter_enabled")));
            twitterVars.twitterGenericSearchString = c.getString(c.getColumnIndex("twitter_generic_search_string"));
            // The cursor is closed on both paths before the values are returned.
            c.close();
        } else {
            if (c != null) {
                c.close();
            }
            twitterVars.twitterEnabled = false;
            twitterVars.twitterGenericSearchString = "";
        }

        return twitterVars;
    }
}
