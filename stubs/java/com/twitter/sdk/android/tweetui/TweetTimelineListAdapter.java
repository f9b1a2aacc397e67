// Stand-in for Twitter Kit tweet-ui (com.twitter.sdk.android.tweetui.TweetTimelineListAdapter): a
// list adapter that loads its timeline once and shows each tweet as two lines, user and text.
package com.twitter.sdk.android.tweetui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the timeline once when built and draws each tweet as a bold user line over its text;
 * Twitter Kit's adapter instead pages in more tweets while scrolling and draws full tweet views.
 */
public class TweetTimelineListAdapter extends BaseAdapter {
    private static final String TAG = "TweetTimelineListAdapter";

    private final Context mContext;
    private List<SearchTimeline.Tweet> mTweets = new ArrayList<>();

    private TweetTimelineListAdapter(Context context, SearchTimeline timeline) {
        mContext = context;
        timeline.load(new SearchTimeline.Callback() {
            @Override
            public void success(List<SearchTimeline.Tweet> tweets) {
                mTweets = tweets;
                notifyDataSetChanged();
            }

            @Override
            public void failure(Exception e) {
                Log.e(TAG, "Could not load the timeline", e);
            }
        });
    }

    @Override
    public int getCount() {
        return mTweets.size();
    }

    @Override
    public SearchTimeline.Tweet getItem(int position) {
        return mTweets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            int padding = Math.round(16 * mContext.getResources().getDisplayMetrics().density);
            row = new LinearLayout(mContext);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(padding, padding / 2, padding, padding / 2);
            TextView userView = new TextView(mContext);
            userView.setTypeface(Typeface.DEFAULT_BOLD);
            row.addView(userView);
            row.addView(new TextView(mContext));
        }
        SearchTimeline.Tweet tweet = getItem(position);
        ((TextView) row.getChildAt(0)).setText(tweet.user);
        ((TextView) row.getChildAt(1)).setText(tweet.text);
        return row;
    }

    public static class Builder {
        private final Context mContext;
        private SearchTimeline mTimeline;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTimeline(SearchTimeline timeline) {
            mTimeline = timeline;
            return this;
        }

        public TweetTimelineListAdapter build() {
            return new TweetTimelineListAdapter(mContext, mTimeline);
        }
    }
}
