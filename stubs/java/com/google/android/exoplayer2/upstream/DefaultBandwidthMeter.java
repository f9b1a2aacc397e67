// Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2.upstream): the default bandwidth meter;
// android.media.MediaPlayer measures its own.
package com.google.android.exoplayer2.upstream;

public class DefaultBandwidthMeter implements BandwidthMeter {
}
