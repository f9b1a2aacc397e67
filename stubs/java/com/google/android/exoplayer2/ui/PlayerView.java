// Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2.ui): a FrameLayout with a SurfaceView
// that the player's android.media.MediaPlayer draws on, and Android's MediaController as the
// playback controls, shown on touch while controls are in use.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.MediaController;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

public class PlayerView extends FrameLayout {
    private final SurfaceView mSurfaceView;
    private SimpleExoPlayer mPlayer;
    /** The surface's holder while its surface exists, else null. */
    private SurfaceHolder mSurfaceHolder;
    private MediaController mController;
    private boolean mUseController = true;
    private boolean mControllerAutoShow = true;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mSurfaceView = new SurfaceView(context);
        addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mSurfaceHolder = holder;
                if (mPlayer != null) {
                    mPlayer.setVideoSurfaceHolder(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) { }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                mSurfaceHolder = null;
                if (mPlayer != null) {
                    mPlayer.setVideoSurfaceHolder(null);
                }
            }
        });
    }

    /**
     * With controllerAutoShow on, this stub shows the controls once here, and only if the view is
     * already attached to a window; PlayerView also shows them again by itself when playback
     * starts, pauses, ends or fails.
     */
    public void setPlayer(SimpleExoPlayer player) {
        if (mPlayer != null) {
            mPlayer.setVideoSurfaceHolder(null);
        }
        mPlayer = player;
        if (player != null && mSurfaceHolder != null) {
            player.setVideoSurfaceHolder(mSurfaceHolder);
        }
        if (player != null && mControllerAutoShow) {
            showController();
        }
    }

    public void setControllerAutoShow(boolean controllerAutoShow) {
        mControllerAutoShow = controllerAutoShow;
    }

    public void setUseController(boolean useController) {
        mUseController = useController;
        if (!useController) {
            hideController();
        }
    }

    public void hideController() {
        if (mController != null) {
            mController.hide();
        }
    }

    private void showController() {
        if (!mUseController || mPlayer == null || getWindowToken() == null) {
            return;
        }
        if (mController == null) {
            mController = new MediaController(getContext());
            mController.setMediaPlayer(new PlayerControl());
            mController.setAnchorView(this);
        }
        mController.show();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mUseController || mPlayer == null || event.getActionMasked() != MotionEvent.ACTION_UP) {
            return mUseController && mPlayer != null;
        }
        if (mController != null && mController.isShowing()) {
            hideController();
        } else {
            showController();
        }
        return true;
    }

    /** Lets MediaController drive the player. */
    private class PlayerControl implements MediaController.MediaPlayerControl {
        @Override
        public void start() {
            if (mPlayer.getPlaybackState() == Player.STATE_ENDED) {
                mPlayer.seekTo(0);
            }
            mPlayer.setPlayWhenReady(true);
        }

        @Override
        public void pause() {
            mPlayer.setPlayWhenReady(false);
        }

        @Override
        public int getDuration() {
            return (int) Math.max(0, mPlayer.getDuration());
        }

        @Override
        public int getCurrentPosition() {
            return (int) mPlayer.getCurrentPosition();
        }

        @Override
        public void seekTo(int pos) {
            mPlayer.seekTo(pos);
        }

        @Override
        public boolean isPlaying() {
            return mPlayer.getPlayWhenReady() && mPlayer.getPlaybackState() == Player.STATE_READY;
        }

        @Override
        public int getBufferPercentage() {
            return mPlayer.getBufferedPercentage();
        }

        @Override
        public boolean canPause() {
            return true;
        }

        @Override
        public boolean canSeekBackward() {
            return true;
        }

        @Override
        public boolean canSeekForward() {
            return true;
        }

        @Override
        public int getAudioSessionId() {
            return 0;
        }
    }
}
