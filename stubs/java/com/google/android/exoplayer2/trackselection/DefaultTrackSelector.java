// Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2.trackselection): the default selector;
// android.media.MediaPlayer chooses the tracks itself (adapting HLS quality to the bandwidth).
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends TrackSelector {
    public DefaultTrackSelector(AdaptiveTrackSelection.Factory trackSelectionFactory) {
    }
}
