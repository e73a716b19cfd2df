/*
 * Plays a live OpenTok video stream described by a VideoMetaData passed in the arguments.
 * onCreateView installs a custom audio device, then creates and connects a Session with this
 * fragment as its listener. When a stream arrives, the fragment subscribes to it. Once the
 * subscriber connects, its view is placed in the container after a half-second delay. Three flags
 * track connection state: resume reconnects only when needed, and connect calls never overlap.
 * Stop and destroy both disconnect, and the progress bar, video container and error panel are
 * toggled together.
 */
package com.fentazo.auctions;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.svc.node.VideoMetaData;
import com.fentazo.auctions.util.BaseFragment;
import com.fentazo.auctions.util.CustomAudioDevice;
import com.fentazo.auctions.util.LogUtil;
import com.opentok.android.AudioDeviceManager;
import com.opentok.android.OpentokError;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import com.opentok.android.Subscriber;
import com.opentok.android.SubscriberKit;

public class VideoFragment extends BaseFragment implements View.OnClickListener,
        Session.SessionListener, SubscriberKit.SubscriberListener {
    private static final String TAG = VideoFragment.class.getName();

    /**
     * The argument key is prefixed with the class name to keep it distinct.
     */
    public static final String ARG_VIDEO_META_DATA = TAG + ".videoMetaData";

    private VideoMetaData mVideoMetaData;
    private ProgressBar mProgressBar;
    private RelativeLayout mVideoContainer;
    private LinearLayout mErrorContainer;
    private Button mReconnectButton;

    /**
     * Connected is set in onConnected. Connecting is set by connectSession and cleared by the
     * session callbacks and by Reconnect. Disconnecting is set by disconnectSession and cleared
     * only in onDisconnected.
     */
    private boolean mIsSessionConnected = false;
    private boolean mIsSessionConnecting = false;
    private boolean mIsSessionDisconnecting = false;
    private Handler mHandler;
    private Session mSession;
    private Subscriber mSubscriber;

    /**
     * Don't use this constructor
     */
    @Deprecated
    public VideoFragment() {
    }

    /**
     * This is the intended factory. onCreateView throws when no arguments bundle is present.
     */
    public static VideoFragment newInstance(VideoMetaData videoMetaData) {
        VideoFragment fragment = new VideoFragment();

        Bundle args = new Bundle();
        args.putParcelable(ARG_VIDEO_META_DATA, videoMetaData);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_video, container, false);

        Bundle args = getArguments();
        if (args != null) {
            mVideoMetaData = args.getParcelable(ARG_VIDEO_META_DATA);
        } else {
            throw new RuntimeException("You cannot create VideoFragment without Video meta data");
        }

        mVideoContainer = (RelativeLayout) view.findViewById(R.id.videoContainer);
        mErrorContainer = (LinearLayout) view.findViewById(R.id.errorContainer);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        mReconnectButton = (Button) view.findViewById(R.id.btnReconnect);
        mReconnectButton.setOnClickListener(this);

        mHandler = new Handler();

        try {
            // A LinkageError from the audio device setup is logged, and the screen carries on to
            // create the session.
            AudioDeviceManager.setAudioDevice(new CustomAudioDevice(getContext()));
        } catch (LinkageError e) {
            LogUtil.LOGE(TAG, e, "No live audio device");
        }
        createSession();
        // When session creation failed, passing false leaves the error view that createSession
        // already showed.
        showProgressBar(mSession != null);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // When creation failed there is nothing to resume; recovery goes through the Reconnect
        // button.
        if (mSession == null) {
            return;
        }
        mSession.onResume();
        // Reconnects when not connected or while a disconnect is pending. For example, onStop sets
        // the disconnecting flag, so a later onResume calls connectSession even before
        // onDisconnected arrives.
        if (!mIsSessionConnected || mIsSessionDisconnecting) {
            connectSession();
        }
        // Re-attaches the current subscriber's view after the delay. With no subscriber, the
        // progress bar stays up.
        reloadInterface();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mSession != null) {
            mSession.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The session is dropped whenever the fragment stops, so onResume is where it reconnects.
        disconnectSession();
    }

    @Override
    public void onDestroy() {
        // disconnectSession returns at once when no session exists.
        disconnectSession();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnReconnect) {
            showErrorView(false);
            if (mSession != null) {
                // The previous session stops calling back and is disconnected before it is replaced.
                mSession.setSessionListener(null);
                mSession.disconnect();
            }
            // Resetting both flags keeps a stale connecting flag from making connectSession,
            // called inside createSession, return without connecting.
            mIsSessionConnected = false;
            mIsSessionConnecting = false;
            createSession();
        }
    }

    @Override
    public void onConnected(Session session) {
        LogUtil.LOGD(TAG, "Connected to session" + session.getSessionId());
        mIsSessionConnected = true;
        mIsSessionConnecting = false;
    }

    @Override
    public void onDisconnected(Session session) {
        LogUtil.LOGD(TAG, "Disconnected from session" + session.getSessionId());
        mIsSessionConnected = false;
        mIsSessionConnecting = false;
        mIsSessionDisconnecting = false;
    }

    @Override
    public void onStreamReceived(Session session, Stream stream) {
        // Each received stream builds a new Subscriber into mSubscriber, so the field refers to
        // the most recent stream. Its listener triggers onConnected, which attaches the view.
        mSubscriber = new Subscriber.Builder(getContext(), stream).build();
        mSession.subscribe(mSubscriber);
        mSubscriber.setSubscriberListener(this);
        LogUtil.LOGD(TAG, "Stream received " + stream.getName());
    }

    @Override
    public void onStreamDropped(Session session, Stream stream) {
        // Only the stored subscriber is unsubscribed. The progress bar then shows until another
        // stream connects.
        if (mSubscriber != null) {
            mSession.unsubscribe(mSubscriber);
            mSubscriber = null;
        }
        showProgressBar(true);
        LogUtil.LOGD(TAG, "Stream dropped from session" + session.getSessionId());
    }

    @Override
    public void onError(Session session, OpentokError opentokError) {
        LogUtil.LOGD(TAG, opentokError.getMessage());
        // Clearing the flag lets the next onResume or Reconnect attempt connect again.
        mIsSessionConnecting = false;
        showErrorView(true);
    }

    @Override
    public void onConnected(SubscriberKit subscriberKit) {
        // Shows the stream once the subscriber connects, through the delayed attach in
        // reloadInterface.
        reloadInterface();
        LogUtil.LOGD(TAG, "OnConnected to stream " + subscriberKit.getSession().getSessionId());
    }

    @Override
    public void onDisconnected(SubscriberKit subscriberKit) {
        LogUtil.LOGD(TAG, "Disconnected from stream");
        showProgressBar(true);
    }

    @Override
    public void onError(SubscriberKit subscriberKit, OpentokError opentokError) {
        LogUtil.LOGD(TAG, opentokError.getMessage());
        showErrorView(true);
    }

    @Override
    protected String getAnalyticsScreenName() {
        return null;
    }

    /**
     * Init OpenTok session
     */
    private void createSession() {
        try {
            mSession = new Session.Builder(getContext(), mVideoMetaData.api_key, mVideoMetaData.session_id)
                    .connectionEventsSuppressed(true)
                    .build();
        } catch (LinkageError e) {
            // Stand-in path: OpenTok's native session is not part of the served SDK, so the video
            // area shows its plain error view (with Reconnect) instead of a stream.
            LogUtil.LOGE(TAG, e, "Live video unavailable");
            mSession = null;
            showErrorView(true);
            return;
        }
        // Without the listener, the connect, stream and error callbacks would not reach this
        // fragment.
        mSession.setSessionListener(this);

        connectSession();
    }

    /**
     * Connect to the session.
     */
    private void connectSession() {
        // Prevents overlapping connect calls. The flag is cleared in onConnected, onDisconnected
        // and onError.
        if (mIsSessionConnecting) {
            return;
        }

        showProgressBar(true);
        mIsSessionConnecting = true;
        // Connects using the token from the metadata. The outcome arrives in onConnected or
        // onError.
        mSession.connect(mVideoMetaData.token);
    }

    private void disconnectSession() {
        if (mSession == null) {
            return;
        }
        // This flag stays true until onDisconnected, which is what makes onResume reconnect.
        mIsSessionDisconnecting = true;
        mSession.disconnect();
    }

    /**
     * Reload Subscriber view
     */
    private void reloadInterface() {
        // Attach the subscriber view after a short delay
        showProgressBar(true);
        // mSubscriber is checked when the Runnable runs, 500 ms later, not when it is posted. If
        // it is still null then, the progress bar keeps showing.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mSubscriber != null) {
                    attachSubscriberView();
                }
            }
        }, 500);
    }

    /**
     * Attach subscriber view
     */
    private void attachSubscriberView() {
        // Clearing the container first keeps an earlier subscriber view from stacking under the
        // new one.
        mVideoContainer.removeAllViews();
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
        mVideoContainer.addView(mSubscriber.getView(), layoutParams);
        showProgressBar(false);
    }

    /**
     * Show or hide progress view
     */
    private void showProgressBar(boolean show) {
        // The progress bar and video container are always opposite: one visible, the other gone.
        mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        mVideoContainer.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * Show or hide error view
     */
    private void showErrorView(boolean show) {
        // Showing the error hides the progress bar and leaves the video container visible. Hiding
        // it shows the progress bar instead, which is the state Reconnect starts from.
        showProgressBar(!show);
        mErrorContainer.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
