// Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2): makes the stand-in SimpleExoPlayer,
// which plays through android.media.MediaPlayer (that picks its own tracks).
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class ExoPlayerFactory {
    private ExoPlayerFactory() { }

    public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector) {
        return new SimpleExoPlayer(context);
    }
}
