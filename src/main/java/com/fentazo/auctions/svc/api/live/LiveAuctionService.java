package com.fentazo.auctions.svc.api.live;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.fentazo.auctions.svc.err.RTServerException;
import com.fentazo.auctions.svc.err.ServerException;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.CustomerDetailRecord;
import com.fentazo.auctions.svc.node.ErrorMessage;
import com.fentazo.auctions.svc.node.JoinRoomResponse;
import com.fentazo.auctions.svc.node.LiveBidResponse;
import com.fentazo.auctions.svc.node.RTBid;
import com.fentazo.auctions.svc.node.RTCurrentAbsenteeBid;
import com.fentazo.auctions.svc.node.RTLotMessage;
import com.fentazo.auctions.svc.node.RTOffIncrementBidding;
import com.fentazo.auctions.svc.node.RTPendingBid;
import com.fentazo.auctions.svc.node.RTRegister;
import com.fentazo.auctions.svc.node.RTState;
import com.fentazo.auctions.svc.node.VideoMetaData;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The live-sale service that LiveSalesActivity starts with the joined room and its auction. Each
 * ARG_ name is the same extra as its EXTRA_ twin, so that the screens that put one read the other:
 * the auction (summary) under one key, the joined room under another.
 * <p>
 * It opens the room's socket on the auction's realtime server (RealtimeServerConnection), sends
 * RTRegister once it is open, and turns each text frame - one JSON message
 * {@code {"type": "...", "data": {...}}} - into a LiveSales event on the application's live-sales
 * EventBus. The screen's requests come back on that bus: BidEvent (placed through the realtime
 * server's REST endpoint, LiveAuctionClient), RequestWebSocketConnectionEvent (reconnect) and
 * LeaveRoomEvent (close and stop).
 */
public class LiveAuctionService extends Service {

    private static final String TAG = "LiveAuctionService";

    public static final String EXTRA_AUCTION = "LiveAuctionService.auction";
    public static final String EXTRA_AUCTION_SUMMARY = EXTRA_AUCTION;
    public static final String ARG_AUCTION = EXTRA_AUCTION;
    public static final String ARG_AUCTION_SUMMARY = EXTRA_AUCTION;

    public static final String EXTRA_JOIN_ROOM_RESPONSE = "LiveAuctionService.joinRoomResponse";
    public static final String ARG_JOIN_ROOM_RESPONSE = EXTRA_JOIN_ROOM_RESPONSE;
    public static final String ARG_ROOM = EXTRA_JOIN_ROOM_RESPONSE;

    // message types of the room's socket
    public static final String TYPE_REGISTER = "register";
    public static final String TYPE_REGISTERED = "registered";
    public static final String TYPE_LOT = "lot";
    public static final String TYPE_BID = "bid";
    public static final String TYPE_BID_CANCELLED = "bid_cancelled";
    public static final String TYPE_BID_REJECTED = "bid_rejected";
    public static final String TYPE_ASKING_PRICE_CHANGED = "asking_price_changed";
    public static final String TYPE_FAIR_WARNING = "fair_warning";
    public static final String TYPE_LAST_CALL = "last_call";
    public static final String TYPE_LOT_PAUSED = "lot_paused";
    public static final String TYPE_LOT_RESUMED = "lot_resumed";
    /** data is the lot's RTState, status "closed" (hammer down) or "passed" (unsold) */
    public static final String TYPE_LOT_CLOSED = "lot_closed";
    public static final String TYPE_MESSAGE = "message";
    public static final String TYPE_HIGHEST_BIDDER = "highest_bidder";
    public static final String TYPE_PENDING_BIDS = "pending_bids";
    public static final String TYPE_CURRENT_ABSENTEE_BID = "current_absentee_bid";
    public static final String TYPE_OFF_INCREMENT_BIDDING = "off_increment_bidding";
    /** data is an ErrorMessage, its errorClass one of RTServerException's */
    public static final String TYPE_ERROR = "error";

    private final Gson gson = new Gson();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private OkHttpClient socketClient;
    private WebSocket webSocket;
    private EventBus liveBus;
    private JoinRoomResponse joinRoomResponse;
    private AuctionSummaryEntry auction;
    private RealtimeServerConnection connection;
    private volatile long serverTimeOffset;
    private boolean stopped;

    @Override
    public void onCreate() {
        super.onCreate();
        socketClient = BaseApplication.get(this).getClient().newBuilder()
                .readTimeout(0, TimeUnit.MILLISECONDS)
                .pingInterval(30, TimeUnit.SECONDS)
                .build();
        liveBus = BaseApplication.get(this).getLiveSalesEventBus();
        liveBus.register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            JoinRoomResponse room = intent.getParcelableExtra(EXTRA_JOIN_ROOM_RESPONSE);
            AuctionSummaryEntry summary = intent.getParcelableExtra(EXTRA_AUCTION);
            boolean sameRoom = webSocket != null && auction != null && summary != null
                    && auction.getId().equals(summary.getId());
            if (room != null) {
                joinRoomResponse = room;
            }
            if (summary != null) {
                auction = summary;
            }
            if (!sameRoom && auction != null && auction.getRealtimeServerUrl() != null) {
                connection = new RealtimeServerConnection(auction.getRealtimeServerUrl());
                connect();
            }
        }
        return START_NOT_STICKY;
    }

    private void connect() {
        if (webSocket != null) {
            webSocket.close(1000, null);
            webSocket = null;
        }
        stopped = false;
        Request.Builder request = new Request.Builder().url(connection.getSocketUrl(auction.getId()));
        String token = AuthController.getInstance().getAuthToken();
        if (token != null) {
            request.header("Authorization", "Bearer " + token);
        }
        LogUtil.LOGD(TAG, "connecting to " + connection.getSocketUrl(auction.getId()));
        webSocket = socketClient.newWebSocket(request.build(), new Listener());
        final LiveAuctionClient client = new LiveAuctionClient(BaseApplication.get(this).getClient(), connection);
        new Thread(new Runnable() {
            @Override
            public void run() {
                long offset = client.getServerTimeOffset();
                serverTimeOffset = offset == -1 ? 0 : offset;
            }
        }, "LiveAuctionTimeOffset").start();
    }

    private void register(WebSocket socket) {
        JsonObject message = new JsonObject();
        message.addProperty("type", TYPE_REGISTER);
        message.add("data", gson.toJsonTree(new RTRegister()));
        socket.send(message.toString());
    }

    /** Parses one socket message and posts it on the live-sales bus; unknown types are dropped. */
    void onMessage(String text) {
        JsonObject message;
        try {
            message = new JsonParser().parse(text).getAsJsonObject();
        } catch (RuntimeException e) {
            LogUtil.LOGE(TAG, e, "unreadable message: " + text);
            return;
        }
        String type = message.has("type") ? message.get("type").getAsString() : "";
        JsonElement data = message.get("data");
        Object event;
        switch (type) {
            case TYPE_REGISTERED: {
                VideoMetaData video = null;
                if (data != null && data.isJsonObject() && data.getAsJsonObject().has("video")) {
                    video = gson.fromJson(data.getAsJsonObject().get("video"), VideoMetaData.class);
                }
                liveBus.post(new LiveSales.ConnectedEvent());
                event = new LiveSales.JoinedRoomEvent(
                        joinRoomResponse != null ? joinRoomResponse.getUserDetails() : null, video);
                break;
            }
            case TYPE_LOT:
                event = new LiveSales.LotMessageEvent(gson.fromJson(data, RTLotMessage.class));
                break;
            case TYPE_BID:
                event = new LiveSales.NewBidEvent(gson.fromJson(data, RTBid.class));
                break;
            case TYPE_BID_CANCELLED:
                event = new LiveSales.CancelledBidEvent(gson.fromJson(data, RTBid.class));
                break;
            case TYPE_BID_REJECTED:
                event = new LiveSales.RejectedBidEvent();
                break;
            case TYPE_ASKING_PRICE_CHANGED:
                event = new LiveSales.AskingPriceChangedEvent(state(data));
                break;
            case TYPE_FAIR_WARNING:
                event = new LiveSales.FairWarningEvent(state(data));
                break;
            case TYPE_LAST_CALL:
                event = new LiveSales.LastCallEvent(state(data));
                break;
            case TYPE_LOT_PAUSED:
                event = new LiveSales.LotPausedEvent(state(data));
                break;
            case TYPE_LOT_RESUMED:
                event = new LiveSales.LotResumedEvent(state(data));
                break;
            case TYPE_LOT_CLOSED: {
                RTState state = state(data);
                if (state.isPassed()) {
                    event = new LiveSales.LotPassedEvent(state);
                } else if (isCurrentUser(state.getHighBid())) {
                    event = new LiveSales.WonLotEvent(state);
                } else {
                    event = new LiveSales.LotClosedEvent(state);
                }
                break;
            }
            case TYPE_MESSAGE:
                event = new LiveSales.PlainMessageEvent(state(data));
                break;
            case TYPE_HIGHEST_BIDDER:
                event = new LiveSales.HighestBidderEvent(state(data));
                break;
            case TYPE_PENDING_BIDS:
                event = gson.fromJson(data, RTPendingBid.class);
                break;
            case TYPE_CURRENT_ABSENTEE_BID:
                event = gson.fromJson(data, RTCurrentAbsenteeBid.class);
                break;
            case TYPE_OFF_INCREMENT_BIDDING:
                event = gson.fromJson(data, RTOffIncrementBidding.class);
                break;
            case TYPE_ERROR:
                event = new LiveSales.BidErrorEvent(
                        RTServerException.createInstance(gson.fromJson(data, ErrorMessage.class)));
                break;
            default:
                LogUtil.LOGD(TAG, "ignored message type: " + type);
                return;
        }
        if (event != null) {
            liveBus.post(event);
        }
    }

    private RTState state(JsonElement data) {
        RTState state = data != null ? gson.fromJson(data, RTState.class) : null;
        return state != null ? state : new RTState();
    }

    private boolean isCurrentUser(RTBid bid) {
        CustomerDetailRecord user = joinRoomResponse != null ? joinRoomResponse.getUserDetails() : null;
        return bid != null && user != null && user.getId() != null && user.getId().equals(bid.getUserId());
    }

    /** The screen's bid, sent off the main thread through the realtime server's REST endpoint. */
    public void onEventBackgroundThread(LiveSales.BidEvent event) {
        CustomerDetailRecord user = joinRoomResponse != null ? joinRoomResponse.getUserDetails() : null;
        if (user == null || auction == null || connection == null) {
            liveBus.post(new LiveSales.BidErrorEvent(new ServerException("Not registered in this room")));
            return;
        }
        try {
            LiveAuctionClient client = new LiveAuctionClient(BaseApplication.get(this).getClient(), connection);
            LiveBidResponse response = client.placeBid(user.getId(), auction.getId(), event.amount,
                    serverTimeOffset, false);
            if (response == null) {
                liveBus.post(new LiveSales.BidErrorEvent(new ServerException("No answer to the bid")));
            } else {
                liveBus.post(new LiveSales.BidSentEvent(response));
            }
        } catch (Exception e) {
            LogUtil.LOGE(TAG, e, "bid failed");
            liveBus.post(new LiveSales.BidErrorEvent(e));
        }
    }

    public void onEventMainThread(LiveSales.RequestWebSocketConnectionEvent event) {
        if (connection != null && auction != null) {
            connect();
        }
    }

    public void onEventMainThread(LiveSales.LeaveRoomEvent event) {
        stopSelf();
    }

    @Override
    public void onDestroy() {
        stopped = true;
        handler.removeCallbacksAndMessages(null);
        if (liveBus != null) {
            liveBus.unregister(this);
        }
        if (webSocket != null) {
            webSocket.close(1000, null);
            webSocket = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private final class Listener extends WebSocketListener {

        @Override
        public void onOpen(WebSocket socket, Response response) {
            register(socket);
        }

        @Override
        public void onMessage(final WebSocket socket, final String text) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!stopped && socket == webSocket) {
                        LiveAuctionService.this.onMessage(text);
                    }
                }
            });
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            // The server's close is answered, so the close completes and onClosed follows.
            socket.close(1000, null);
        }

        @Override
        public void onClosed(final WebSocket socket, int code, final String reason) {
            failed(socket, new RuntimeException("Connection closed: " + code + " " + reason));
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            LogUtil.LOGE(TAG, t, "socket failure");
            failed(socket, t instanceof Exception ? (Exception) t : new RuntimeException(t));
        }

        private void failed(final WebSocket socket, final Exception error) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!stopped && socket == webSocket) {
                        webSocket = null;
                        liveBus.post(new LiveSales.ConnectionErrorEvent(error));
                    }
                }
            });
        }
    }
}
