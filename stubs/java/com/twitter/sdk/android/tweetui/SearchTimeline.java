// Stand-in for Twitter Kit tweet-ui (com.twitter.sdk.android.tweetui.SearchTimeline): fetches the
// tweets for a search query over HTTPS from the stand-in server's search endpoint (a JSON list of
// {"user": ..., "text": ...}) on a background thread, keeps those that match the query and hands
// them over on the main thread.
package com.twitter.sdk.android.tweetui;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchTimeline {
    private static final String SEARCH_URL = "https://cdn.cfp-server.example/twitter/search.json?q=";

    private final String mQuery;

    private SearchTimeline(String query) {
        mQuery = query == null ? "" : query;
    }

    /** Loads the matching tweets; the callback runs on the main thread. */
    void load(Callback callback) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                List<Tweet> tweets = fetch();
                mainHandler.post(() -> callback.success(tweets));
            } catch (Exception e) {
                mainHandler.post(() -> callback.failure(e));
            }
        }, "SearchTimeline").start();
    }

    private List<Tweet> fetch() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(SEARCH_URL + URLEncoder.encode(mQuery, "UTF-8")).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + connection.getResponseCode() + " for " + connection.getURL());
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
            }
            JSONArray array = new JSONArray(body.toString("UTF-8"));
            List<Tweet> tweets = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                Tweet tweet = new Tweet(item.optString("user"), item.optString("text"));
                if (matches(tweet)) {
                    tweets.add(tweet);
                }
            }
            return tweets;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Search rules: "a OR b" matches either side; all words of a side must appear (any case) in
     * the text or in "@user".
     */
    private boolean matches(Tweet tweet) {
        String haystack = ("@" + tweet.user + " " + tweet.text).toLowerCase(Locale.ROOT);
        for (String alternative : mQuery.toLowerCase(Locale.ROOT).split("\\s+or\\s+")) {
            boolean all = true;
            for (String word : alternative.trim().split("\\s+")) {
                all &= haystack.contains(word);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    interface Callback {
        void success(List<Tweet> tweets);

        void failure(Exception e);
    }

    static final class Tweet {
        final String user;
        final String text;

        Tweet(String user, String text) {
            this.user = user;
            this.text = text;
        }
    }

    public static class Builder {
        private String mQuery;

        public Builder query(String query) {
            mQuery = query;
            return this;
        }

        public SearchTimeline build() {
            return new SearchTimeline(mQuery);
        }
    }
}
