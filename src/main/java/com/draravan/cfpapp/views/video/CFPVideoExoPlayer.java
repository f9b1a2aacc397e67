package com.draravan.cfpapp.views.video;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.draravan.cfpapp.DraraVan;
import com.draravan.cfpapp.R;
import com.draravan.cfpapp.utils.CFPStringUtils;
import com.draravan.cfpapp.utils.Utils;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.lang.ref.WeakReference;

/**
 * Plays videos with ExoPlayer inside a video player view group and manages its overlays.
 */

public class CFPVideoExoPlayer implements CFPVideoPlayer {
    private String TAG = "CFPVideoExoPlayer";
    private static final long MS_IN_SECONDS = 1000;
    /**
     * Delay between autoplay starting and the play overlay being hidden.
     */
    private static final int AUTOPLAY_BUTTON_OVERLAY_VIZ_IN_MS = 500;

    // Single instance of ExoPlayer used by this class to play the video
    private SimpleExoPlayer mPlayer;

    // ExoPlayer view for the video to play.
    private final PlayerView mSimpleExoPlayerView;

    /**
     * Held weakly so this player does not keep the Context alive; once it is collected, loadVideo
     * does nothing.
     */
    private WeakReference<Context> mContextWeakRef;

    private boolean mInitialPlayClicked;
    private String mVideoUrl;

    // Tracks whether video is currently muted.
    private boolean mVideoIsMuted = false;

    // Remember pre-mute volume so it can be restored upon un-mute.
    private float mPreMuteVolume = 0;

    private boolean mVideoIsAutoplaying = false;
    private boolean mVideoHasBeenPlayedThisSession;

    private View mVideoPlayOverlayGroup;
    private View mAutoPlayOverlay;

    public CFPVideoExoPlayer(Context ctx, ViewGroup videoPlayerViewGroup) {
        mContextWeakRef = new WeakReference<>(ctx);
        mSimpleExoPlayerView = videoPlayerViewGroup.findViewById(R.id.videoPlayerView);

        // Create an instance of mPlayer.
        mPlayer = ExoPlayerFactory.newSimpleInstance(ctx, getTrackSelector());

        // Bind the mPlayer to the view.
        mSimpleExoPlayerView.setPlayer(mPlayer);

        // Keeps playback controls hidden until the user touches the view, so they do not cover the
        // play and autoplay overlays.
        mSimpleExoPlayerView.setControllerAutoShow(false);
        mSimpleExoPlayerView.hideController();

        initViews(videoPlayerViewGroup);
    }

    /**
     * Initializes UI controls and sets up necessary callbacks/listeners.
     *
     * @param videoPlayerViewGroup Video player Viewgroup
     */
    private void initViews(ViewGroup videoPlayerViewGroup) {
        this.mVideoPlayOverlayGroup = videoPlayerViewGroup.findViewById(R.id.videoPlayOverlayGroup);

        View playOverlay = videoPlayerViewGroup.findViewById(R.id.videoPlayOverlay);
        playOverlay.setOnClickListener(view -> {
            // Set once and never cleared in this class, so later network checks never bring the
            // play overlay back.
            mInitialPlayClicked = true;
            play();
            mVideoPlayOverlayGroup.setVisibility(View.GONE);
        });

        mAutoPlayOverlay = videoPlayerViewGroup.findViewById(R.id.autoPlayOverlay);
        mAutoPlayOverlay.setOnClickListener(view -> stopAutoPlay());

        View networkRetry = videoPlayerViewGroup.findViewById(R.id.networkConnectivityRetryButton);
        networkRetry.setOnClickListener(view -> {
            // Overlays are refreshed before reloading, so a still-offline device shows the network
            // overlay again.
            updateNetworkOverlayVisibility(videoPlayerViewGroup);

            // Nothing is reloaded when no video has been loaded yet.
            if (!CFPStringUtils.isEmpty(mVideoUrl)) {
                loadVideo(mVideoUrl);
            }
        });

        updateNetworkOverlayVisibility(videoPlayerViewGroup);
    }

    /**
     * Shows or hides the no-network overlay and the play video overlay depending on network availability.
     *
     * @param videoPlayerViewGroup Video player Viewgroup
     */
    private void updateNetworkOverlayVisibility(ViewGroup videoPlayerViewGroup) {
        View videoNetworkOverlay = videoPlayerViewGroup.findViewById(R.id.networkOverlayGroup);

        if (Utils.isNetworkAvailable(DraraVan.getAppContext())) {

            // Only show the play overlay if the user has never tapped to play.
            if (!mInitialPlayClicked) {
                mVideoPlayOverlayGroup.setVisibility(View.VISIBLE);
            }

            videoNetworkOverlay.setVisibility(View.INVISIBLE);
            mSimpleExoPlayerView.setUseController(true);
        } else {
            // While offline, both the play overlay and the controller are disabled, so the network
            // overlay and its retry button are the only way to proceed.
            mVideoPlayOverlayGroup.setVisibility(View.GONE);
            videoNetworkOverlay.setVisibility(View.VISIBLE);
            mSimpleExoPlayerView.setUseController(false);
        }
    }

    @Override
    public void loadVideo(String videoUrl) {
        Context context = mContextWeakRef.get();
        // Returns silently when the Context has been collected or the URL is empty, leaving any
        // previously prepared source in place.
        if (context == null || CFPStringUtils.isEmpty(videoUrl)) { return; }

        // Stored only after the checks pass, so the retry button always reloads the last URL that
        // was accepted.
        mVideoUrl = videoUrl;

        // Produces DataSource instances through which media data is loaded.
        MediaSource videoSource = buildMediaSource(context, Uri.parse(videoUrl), null);

        // Prepare the player with the source.
        mPlayer.prepare(videoSource);
    }

    @Override
    public void play() {
        if (mPlayer != null) {
            mVideoHasBeenPlayedThisSession = true;
            // A player in STATE_ENDED does not restart on setPlayWhenReady alone, so it is rewound
            // to 0 first.
            if (mPlayer.getPlaybackState() == Player.STATE_ENDED) {
                mPlayer.seekTo(0);
            }
            mPlayer.setPlayWhenReady(true);
        }
    }

    @Override
    public void startAutoPlay() {
        // The autoplaying flag makes repeated calls no-ops until stopAutoPlay() clears it, so the
        // overlay and mute state are set once per autoplay run.
        if (mPlayer == null
                || mVideoIsAutoplaying
                || !Utils.isNetworkAvailable(DraraVan.getAppContext())) { return; }

        mAutoPlayOverlay.setVisibility(View.VISIBLE);

        if (mPlayer.getPlaybackState() == Player.STATE_ENDED) {
            mPlayer.seekTo(0);
        }

        // Autoplay always starts muted.
        mute();
        mPlayer.setPlayWhenReady(true);
        mVideoIsAutoplaying = true;

        // Hide the play overlay shortly after autoplay starts.
        mVideoPlayOverlayGroup.postDelayed(new Runnable() {
            @Override
            public void run() {
                mVideoPlayOverlayGroup.setVisibility(View.GONE);
            }
        }, AUTOPLAY_BUTTON_OVERLAY_VIZ_IN_MS);
    }

    @Override
    public void stopAutoPlay() {
        if (mPlayer != null && mVideoIsAutoplaying) {
            mAutoPlayOverlay.setVisibility(View.GONE);
            mVideoHasBeenPlayedThisSession = true;
            unMute();
            mVideoIsAutoplaying = false;

            // Reset state on previously finished videos and play from beginning.
            if (mPlayer.getPlaybackState() == Player.STATE_ENDED) {
                mPlayer.seekTo(0);
                mPlayer.setPlayWhenReady(true);
            }
        }
    }

    @Override
    public void pause() {
        if (mPlayer != null) {
            mPlayer.setPlayWhenReady(false);
        }
    }

    @Override
    public void mute() {
        // The muted-flag guard keeps a second mute() from overwriting the saved volume with 0,
        // which would make unMute() restore silence.
        if (mPlayer != null && !mVideoIsMuted) {
            mPreMuteVolume = mPlayer.getVolume();
            mPlayer.setVolume(0);
            mVideoIsMuted = true;
        }
    }

    @Override
    public void unMute() {
        if (mPlayer != null && mVideoIsMuted) {
            mPlayer.setVolume(mPreMuteVolume);
            mVideoIsMuted = false;
        }
    }

    @Override
    public boolean videoIsMuted() { return mVideoIsMuted; }

    @Override
    public void release() {
        // Clean up the mPlayer when the mPlayer is no longer
        // active, in other words, when mPlayer is being destroyed.
        if (mPlayer != null) {
            // mPlayer keeps its reference after release(), so the null checks elsewhere still
            // pass.
            mPlayer.release();
        }
    }

    @Override
    public boolean videoHasBeenPlayedDuringSession() {
        return mVideoHasBeenPlayedThisSession;
    }

    @Override
    public void endUserSession() {
        mVideoHasBeenPlayedThisSession = false;
        // Only the session flag is cleared; mInitialPlayClicked keeps its value.
        mVideoPlayOverlayGroup.setVisibility(View.VISIBLE);
    }

    @Override
    public int getVideoDuration() {
        // Rounds to the nearest whole second, so 90499 ms reports 90 and 90500 ms reports 91.
        return Math.round(mPlayer.getDuration() / (float) MS_IN_SECONDS);
    }

    @Override
    public int getCurrentVideoPosition() {
        return Math.round(mPlayer.getCurrentPosition() / (float) MS_IN_SECONDS);
    }

    /**
     * Creates a selector that indicates which tracks should be selected for playback.
     *
     * @return Track selector for the player
     */
    private TrackSelector getTrackSelector() {
        // We need to create a default track selector for
        // our mPlayer which determines how the tracks
        // are selected for our video.

        // 1. Create a default bandwidth meter.
        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

        // 2. Create a track factory.
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);

        // 3. Pass the track factory to the selector.
        return new DefaultTrackSelector(videoTrackSelectionFactory);
    }

    /**
     * Builds the MediaSource to load and play for the given uri, based on its content type.
     *
     * @param context Context used to build the data source
     * @param uri Video uri
     * @param overrideExtension Extension used instead of the uri's to infer the type, or null
     * @return Media source for the uri
     */
    private MediaSource buildMediaSource(Context context, Uri uri, String overrideExtension) {
        // Constructs DataSources from URIs
        DataSource.Factory manifestDataSourceFactory =
                new DefaultDataSourceFactory(context,
                        Util.getUserAgent(context, context.getApplicationInfo().name));

        int type = Util.inferContentType(uri, overrideExtension);
        switch (type) {

            // HLS media sources provide multiple quality streams within one manifest
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(manifestDataSourceFactory)
                        .createMediaSource(uri);

            case C.TYPE_OTHER:
                return new ExtractorMediaSource.Factory(manifestDataSourceFactory)
                        .createMediaSource(uri);
        }

        // Only HLS and TYPE_OTHER are built, and any other inferred type throws here. loadVideo
        // does not catch it, so such a URL propagates this exception to its caller.
        throw new IllegalStateException("Unsupported type: " + type);
    }

}
