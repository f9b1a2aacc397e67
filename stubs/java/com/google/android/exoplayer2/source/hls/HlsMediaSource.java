// Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2.source.hls): an HLS playlist, played by
// android.media.MediaPlayer (which streams HLS itself).
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public class HlsMediaSource extends MediaSource {
    private HlsMediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        super(uri, dataSourceFactory);
    }

    public static class Factory {
        private final DataSource.Factory mDataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            mDataSourceFactory = dataSourceFactory;
        }

        /**
         * Only keeps the Uri and factory; ExoPlayer's source loads playlist and segments itself.
         */
        public HlsMediaSource createMediaSource(Uri uri) {
            return new HlsMediaSource(uri, mDataSourceFactory);
        }
    }
}
