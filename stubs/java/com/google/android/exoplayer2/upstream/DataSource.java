// Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2.upstream): where media data is read
// from; android.media.MediaPlayer reads it, with the factory's HTTP request headers.
package com.google.android.exoplayer2.upstream;

import java.util.Map;

public interface DataSource {
    interface Factory {
        Map<String, String> getRequestHeaders();
    }
}
