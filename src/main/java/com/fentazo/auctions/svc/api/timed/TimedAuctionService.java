package com.fentazo.auctions.svc.api.timed;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.fentazo.auctions.svc.node.RTAuctionEnd;
import com.fentazo.auctions.svc.node.RTAuctionLotEnd;
import com.fentazo.auctions.svc.node.RTAuctionLotGroupExtendedEndTime;
import com.fentazo.auctions.svc.node.RTOutbid;
import com.fentazo.auctions.svc.node.RTTimedBid;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.LogUtil;
import com.fentazo.auctions.util.TimedResponseCache;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Follows the timed-auction socket whose URL BaseApplication hands over in
 * {@link #EXTRA_SOCKET_URL}. Each text frame is one JSON message
 * {@code {"type": "...", "data": {...}}}, where type is one of {@link #TYPE_BID},
 * {@link #TYPE_OUTBID}, {@link #TYPE_LOT_END}, {@link #TYPE_AUCTION_END} and
 * {@link #TYPE_GROUP_END_TIME_EXTENDED} and data is the matching RT record. Each message is kept in
 * TimedResponseCache and posted as a {@link TimedAuctionEvent} on the timed-auction EventBus. A
 * dropped connection is opened again after {@link #RECONNECT_DELAY_MS} while the service runs.
 */
public class TimedAuctionService extends Service {

    private static final String TAG = "TimedAuctionService";

    public static final String EXTRA_SOCKET_URL = "TimedAuctionService.socketUrl";

    public static final String TYPE_BID = "bid";
    public static final String TYPE_OUTBID = "outbid";
    public static final String TYPE_LOT_END = "lot_end";
    public static final String TYPE_AUCTION_END = "auction_end";
    public static final String TYPE_GROUP_END_TIME_EXTENDED = "group_end_time_extended";

    private static final long RECONNECT_DELAY_MS = 5000;

    private final Gson mGson = new Gson();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private OkHttpClient mClient;
    private WebSocket mWebSocket;
    private String mSocketUrl;
    private boolean mStopped;

    @Override
    public void onCreate() {
        super.onCreate();
        mClient = new OkHttpClient.Builder()
                .readTimeout(0, TimeUnit.MILLISECONDS)
                .pingInterval(30, TimeUnit.SECONDS)
                .build();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String url = intent != null ? intent.getStringExtra(EXTRA_SOCKET_URL) : null;
        if (!TextUtils.isEmpty(url) && (mWebSocket == null || !url.equals(mSocketUrl))) {
            mSocketUrl = url;
            connect();
        }
        return START_NOT_STICKY;
    }

    private void connect() {
        if (mWebSocket != null) {
            mWebSocket.close(1000, null);
        }
        LogUtil.LOGD(TAG, "connecting to " + mSocketUrl);
        mWebSocket = mClient.newWebSocket(new Request.Builder().url(mSocketUrl).build(), new Listener(mSocketUrl));
    }

    /** Parses one socket message and hands it on; unknown types are logged and dropped. */
    void onMessage(String text) {
        final JsonObject message;
        try {
            message = new JsonParser().parse(text).getAsJsonObject();
        } catch (RuntimeException e) {
            LogUtil.LOGE(TAG, e, "unreadable message: " + text);
            return;
        }
        String type = message.has("type") ? message.get("type").getAsString() : "";
        JsonElement data = message.get("data");
        TimedResponseCache cache = TimedResponseCache.getInstance();
        final Object event;
        switch (type) {
            case TYPE_BID: {
                RTTimedBid record = mGson.fromJson(data, RTTimedBid.class);
                cache.getRTTimedBidList().add(record);
                event = new TimedAuctionEvent.Bid(record);
                break;
            }
            case TYPE_OUTBID: {
                RTOutbid record = mGson.fromJson(data, RTOutbid.class);
                cache.getRTOutbidList().add(record);
                event = new TimedAuctionEvent.Outbid(record);
                break;
            }
            case TYPE_LOT_END: {
                RTAuctionLotEnd record = mGson.fromJson(data, RTAuctionLotEnd.class);
                cache.getRTAuctionLotEndList().add(record);
                event = new TimedAuctionEvent.AuctionLotEnd(record);
                break;
            }
            case TYPE_AUCTION_END: {
                RTAuctionEnd record = mGson.fromJson(data, RTAuctionEnd.class);
                cache.getRTAuctionEndList().add(record);
                cache.setRTAuctionEnd(record);
                event = new TimedAuctionEvent.AuctionEnd(record);
                break;
            }
            case TYPE_GROUP_END_TIME_EXTENDED: {
                RTAuctionLotGroupExtendedEndTime record = mGson.fromJson(data, RTAuctionLotGroupExtendedEndTime.class);
                cache.getRTAuctionLotGroupExtendedEndTimeList().add(record);
                event = new TimedAuctionEvent.AuctionLotGroupExtendedEndTime(record);
                break;
            }
            default:
                LogUtil.LOGD(TAG, "ignored message type: " + type);
                return;
        }
        BaseApplication.getAppInstance().getTimedAuctionSocketEventBus().post(event);
    }

    @Override
    public void onDestroy() {
        mStopped = true;
        mHandler.removeCallbacksAndMessages(null);
        if (mWebSocket != null) {
            mWebSocket.close(1000, null);
            mWebSocket = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private final class Listener extends WebSocketListener {
        private final String url;

        Listener(String url) {
            this.url = url;
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            mHandler.post(() -> {
                if (!mStopped && webSocket == mWebSocket) {
                    TimedAuctionService.this.onMessage(text);
                }
            });
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            LogUtil.LOGD(TAG, "closed " + url + ": " + code + " " + reason);
            reconnectLater(webSocket);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            LogUtil.LOGE(TAG, t, "socket failure on " + url);
            reconnectLater(webSocket);
        }

        private void reconnectLater(WebSocket webSocket) {
            mHandler.postDelayed(() -> {
                if (!mStopped && webSocket == mWebSocket && url.equals(mSocketUrl)) {
                    connect();
                }
            }, RECONNECT_DELAY_MS);
        }
    }
}
