/*
 * Plays a list of YouTube videos through the YouTube player fragment. The list is read from the
 * arguments, and the extracted video ids are cued once the player initializes. Fullscreen changes
 * are posted on the default EventBus and handled back on the main thread by the fragment, which
 * returns orientation control to the sensor when fullscreen ends. The fragment instance is
 * retained across configuration changes.
 */
package com.fentazo.auctions;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.svc.node.YoutubeVideoEntry;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Entry fragment to hold youtube videos
 */
public class YoutubeFragment extends YouTubePlayerSupportFragment {
  /**
   * Prefixed with the class name to keep it apart from other argument keys.
   */
  private static final String VIDEOS_ARG_KEY = YoutubeFragment.class.getName() + "vids";

  public static YoutubeFragment newInstance(ArrayList<YoutubeVideoEntry> videos) {
    final YoutubeFragment fragment = new YoutubeFragment();
    final Bundle args = new Bundle();
    args.putParcelableArrayList(VIDEOS_ARG_KEY, videos);
    fragment.setArguments(args);
    // The fragment object survives configuration changes instead of being recreated.
    fragment.setRetainInstance(true);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    final ArrayList<YoutubeVideoEntry> videos = getArguments().getParcelableArrayList(VIDEOS_ARG_KEY);
    // The API key comes from a string resource; the static listener gets the video list directly
    // because it holds no reference to the fragment.
    initialize(getString(R.string.google_api_key), new YoutubeInitializedListener(videos));
  }

  private static final class YoutubeInitializedListener implements YouTubePlayer.OnInitializedListener {
    private final ArrayList<YoutubeVideoEntry> videoEntries;

    private YoutubeInitializedListener(ArrayList<YoutubeVideoEntry> videoEntries) {
      this.videoEntries = videoEntries;
    }

    @Override
    public final void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean restored) {
      // A restored player already carries its earlier state, so the list is cued only on a fresh
      // initialization.
      if (!restored) {
        ArrayList<String> youtubeKeys = new ArrayList<>();

        for (YoutubeVideoEntry youtubeVideoEntry : videoEntries) {
          youtubeKeys.add(youtubeVideoEntry.getVideoId());
        }

        final ArrayList<String> trimmedKeys = new ArrayList<>();
        for (String videoId : youtubeKeys) {
          // Accepts full watch links as well as bare ids: "watch?v=abc123&t=30" keeps the text
          // after the first "v=" up to the first "&", giving "abc123", while a bare "abc123" is
          // kept as is.
          if (videoId.contains("v=")){
            videoId = videoId.substring(videoId.indexOf("v=") + 2).split("&")[0];
          }
          trimmedKeys.add(videoId);
        }

        player.setOnFullscreenListener(fullscreenListener);
        // Loads the playlist without starting playback.
        player.cueVideos(trimmedKeys);
      }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult initializationResult) {
      //empty
    }

    private final YouTubePlayer.OnFullscreenListener fullscreenListener = new YouTubePlayer.OnFullscreenListener() {
      @Override
      public void onFullscreen(boolean inFullscreen) {
        final FullscreenStateChangedMessage message = new FullscreenStateChangedMessage(inFullscreen);
        EventBus.getDefault().post(message);
      }
    };
  }

  @Override
  public void onStart() {
    super.onStart();
    EventBus.getDefault().register(this);
  }

  @Override
  public void onStop() {
    super.onStop();
    EventBus.getDefault().unregister(this);
  }

  public void onEventMainThread(FullscreenStateChangedMessage message) {
    // Entering fullscreen changes nothing here; leaving it lets the sensor decide the orientation
    // again.
    if (!message.isFullscreen) {
      getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }
  }

  private static final class FullscreenStateChangedMessage {
    private final boolean isFullscreen;

    private FullscreenStateChangedMessage(boolean isFullscreen) {
      this.isFullscreen = isFullscreen;
    }

    @Override
    public String toString() {
      return "FullscreenStateChangedMessage{" +
          "isFullscreen=" + isFullscreen +
          '}';
    }
  }
}
