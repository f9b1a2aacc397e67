// Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2.upstream): measures bandwidth;
// android.media.MediaPlayer measures its own.
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}
