/*
 * Stand-in for the YouTube Player API's com.google.android.youtube.player.YouTubePlayerSupportFragment,
 * which no registry serves. It plays nothing: its view lists the cued video ids (a tap toggles
 * "fullscreen", which the player's fullscreen listener hears), and initialize() hands a player
 * that works on that list to the listener once the fragment is created.
 */
package com.google.android.youtube.player;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    private final List<String> cued = new ArrayList<>();
    private YouTubePlayer.OnFullscreenListener fullscreenListener;
    private boolean fullscreen;
    private TextView view;
    private YouTubePlayer.OnInitializedListener pendingListener;
    private boolean initialized;

    private final YouTubePlayer player = new YouTubePlayer() {
        @Override
        public void cueVideos(List<String> videoIds) {
            cued.clear();
            if (videoIds != null) {
                cued.addAll(videoIds);
            }
            showCued();
        }

        @Override
        public void setOnFullscreenListener(OnFullscreenListener listener) {
            fullscreenListener = listener;
        }

        @Override
        public void setFullscreen(boolean value) {
            fullscreen = value;
            if (fullscreenListener != null) {
                fullscreenListener.onFullscreen(value);
            }
        }
    };

    /** Hands a player to listener (the key is not checked: there is no service to check it). */
    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        if (isAdded()) {
            listener.onInitializationSuccess(this, player, initialized);
            initialized = true;
        } else {
            pendingListener = listener;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (pendingListener != null) {
            YouTubePlayer.OnInitializedListener listener = pendingListener;
            pendingListener = null;
            listener.onInitializationSuccess(this, player, initialized);
            initialized = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = new TextView(inflater.getContext());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.setFullscreen(!fullscreen);
            }
        });
        showCued();
        return view;
    }

    @Override
    public void onDestroyView() {
        view = null;
        super.onDestroyView();
    }

    private void showCued() {
        if (view != null) {
            view.setText(cued.isEmpty() ? "" : "YouTube: " + TextUtils.join(", ", cued));
        }
    }
}
