/*
 * Stand-in for the YouTube Player API's com.google.android.youtube.player.YouTubeInitializationResult,
 * which no registry serves: why a player could not be initialized.
 */
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS,
    SERVICE_MISSING,
    INTERNAL_ERROR
}
