// Stand-in for the YouTube Android Player API's YouTubePlayer.
package com.google.android.youtube.player;

/**
 * Four methods only; the real player adds play() and pause().
 */
public interface YouTubePlayer {

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    void release();

    void cueVideo(String videoId);

    void loadVideo(String videoId);

    boolean isPlaying();
}
