// Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2.trackselection): bandwidth-adaptive
// track choice, which android.media.MediaPlayer does itself for HLS.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

public class AdaptiveTrackSelection {
    private AdaptiveTrackSelection() { }

    public static class Factory {
        public Factory(BandwidthMeter bandwidthMeter) {
        }
    }
}
