// Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2): hands playback on to Android's
// android.media.MediaPlayer, prepared with the media source's Uri and request headers and shown on
// the surface of the PlayerView. Load errors end in STATE_IDLE and are logged, not thrown.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.source.MediaSource;

public class SimpleExoPlayer implements Player {
    private static final String TAG = "SimpleExoPlayer";

    private final Context mContext;
    private MediaPlayer mMediaPlayer;
    private SurfaceHolder mSurfaceHolder;
    private int mPlaybackState = STATE_IDLE;
    private boolean mPrepared;
    private boolean mPlayWhenReady;
    private float mVolume = 1f;
    private int mBufferedPercentage;

    SimpleExoPlayer(Context context) {
        mContext = context.getApplicationContext();
    }

    public void prepare(MediaSource mediaSource) {
        releaseMediaPlayer();
        MediaPlayer mediaPlayer = new MediaPlayer();
        mMediaPlayer = mediaPlayer;
        mediaPlayer.setOnPreparedListener(mp -> {
            mPrepared = true;
            mPlaybackState = STATE_READY;
            if (mPlayWhenReady) {
                mp.start();
            }
        });
        mediaPlayer.setOnCompletionListener(mp -> mPlaybackState = STATE_ENDED);
        mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> mBufferedPercentage = percent);
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            Log.e(TAG, "Playback error " + what + "/" + extra + " for " + mediaSource.getUri());
            releaseMediaPlayer();
            return true;
        });
        try {
            mediaPlayer.setDataSource(mContext, mediaSource.getUri(), mediaSource.getRequestHeaders());
            mediaPlayer.setVolume(mVolume, mVolume);
            if (mSurfaceHolder != null) {
                mediaPlayer.setDisplay(mSurfaceHolder);
            }
            mediaPlayer.prepareAsync();
            mPlaybackState = STATE_BUFFERING;
        } catch (Exception e) {
            Log.e(TAG, "Cannot load " + mediaSource.getUri(), e);
            releaseMediaPlayer();
        }
    }

    /** Called by PlayerView when its surface comes and goes. */
    public void setVideoSurfaceHolder(SurfaceHolder surfaceHolder) {
        mSurfaceHolder = surfaceHolder;
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(surfaceHolder);
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        mPlayWhenReady = playWhenReady;
        if (!mPrepared) {
            return;
        }
        if (playWhenReady && mPlaybackState == STATE_READY) {
            mMediaPlayer.start();
        } else if (!playWhenReady && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    public boolean getPlayWhenReady() {
        return mPlayWhenReady;
    }

    public int getPlaybackState() {
        return mPlaybackState;
    }

    /**
     * Before the MediaPlayer is prepared, this stub drops the seek and getCurrentPosition stays 0,
     * while ExoPlayer keeps a seek made before or during preparation and starts playback from it.
     */
    public void seekTo(long positionMs) {
        if (!mPrepared) {
            return;
        }
        mMediaPlayer.seekTo((int) positionMs);
        // From the ended state this stub jumps straight back to STATE_READY, whereas ExoPlayer
        // passes through STATE_BUFFERING first.
        if (mPlaybackState == STATE_ENDED) {
            mPlaybackState = STATE_READY;
            if (mPlayWhenReady) {
                mMediaPlayer.start();
            }
        }
    }

    public float getVolume() {
        return mVolume;
    }

    public void setVolume(float volume) {
        mVolume = volume;
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(volume, volume);
        }
    }

    public long getDuration() {
        return mPrepared ? mMediaPlayer.getDuration() : C.TIME_UNSET;
    }

    public long getCurrentPosition() {
        return mPrepared ? mMediaPlayer.getCurrentPosition() : 0;
    }

    public int getBufferedPercentage() {
        return mBufferedPercentage;
    }

    public void release() {
        releaseMediaPlayer();
        mSurfaceHolder = null;
    }

    private void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mPrepared = false;
        mBufferedPercentage = 0;
        mPlaybackState = STATE_IDLE;
    }
}
