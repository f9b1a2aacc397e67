package com.draravan.cfpapp.views.video;

/**
 * Interface defining the behavior of components used by the app to play videos.
 */

public interface CFPVideoPlayer {
    /**
     * Loads a video into the player.
     *
     * @param videoUrl Fully-qualified video url.
     */
    void loadVideo(String videoUrl);

    /**
     * Plays the currently loaded video from the beginning if it was previously played to completion.
     */
    void play();

    /**
     * Initiates playback of the currently loaded video without requiring any user interaction.
     */
    void startAutoPlay();

    /**
     * Stops the autoplay of the currently loaded video.
     */
    void stopAutoPlay();

    /** Pauses the currently playing video. */
    void pause();

    /** Mutes the currently playing video. */
    void mute();

    /** Unmutes the currently playing video. */
    void unMute();

    /** @return True if the video player is currently muted. */
    boolean videoIsMuted();

    /** Releases the video player resources. */
    void release();

    /** @return True if the video component has been played at least once during this user session, false otherwise.*/
    boolean videoHasBeenPlayedDuringSession();

    /** Ends a user session and resets any state back to how it was upon the initial loading of the
     * video player. */
    void endUserSession();

    /** @return The length of the currently loaded video, in seconds. */
    int getVideoDuration();

    /** @return The current playback time of the video, in seconds. */
    int getCurrentVideoPosition();
}
