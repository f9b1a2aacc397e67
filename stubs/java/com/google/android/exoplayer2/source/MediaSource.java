// Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2.source): a media Uri and the request
// headers of its data source, as handed to android.media.MediaPlayer.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

import java.util.Map;

public class MediaSource {
    private final Uri mUri;
    private final DataSource.Factory mDataSourceFactory;

    protected MediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        mUri = uri;
        mDataSourceFactory = dataSourceFactory;
    }

    public Uri getUri() {
        return mUri;
    }

    public Map<String, String> getRequestHeaders() {
        return mDataSourceFactory.getRequestHeaders();
    }
}
