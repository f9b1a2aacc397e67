// Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2.trackselection): chooses the tracks to
// play; with android.media.MediaPlayer doing playback, the MediaPlayer chooses them.
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
