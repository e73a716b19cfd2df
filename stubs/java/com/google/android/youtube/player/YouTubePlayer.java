/*
 * Stand-in for the YouTube Player API's com.google.android.youtube.player.YouTubePlayer, which no
 * registry serves (video playing is a service that can't be had here). Only the members the app
 * calls: the listeners it implements, cueing a playlist and the fullscreen listener.
 */
package com.google.android.youtube.player;

import java.util.List;

public interface YouTubePlayer {

    /** Who gives out players (the fragment). */
    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult errorReason);
    }

    interface OnFullscreenListener {
        void onFullscreen(boolean isFullscreen);
    }

    /** Cues the videos (ids) as a playlist, without playing. */
    void cueVideos(List<String> videoIds);

    void setOnFullscreenListener(OnFullscreenListener listener);

    /** Enters or leaves fullscreen; the fullscreen listener hears of it. */
    void setFullscreen(boolean fullscreen);
}
