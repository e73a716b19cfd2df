/*
 * Stand-in for the live-sale realtime server of the auction house (the app's own server, which
 * can't be had here): one loopback port, the base of an auction's realtime_server_url, serving the
 * protocol the app's live code speaks (LiveAuctionClient, LiveAuctionService):
 *   GET  /v1/timestamp                    -> {"timestamp": "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"}
 *   POST /v1/auctions/{id}/users          -> JoinRoomResponse {auction, user_details, can_bid_off_increment}
 *   POST /v1/auctions/{id}/bids           BidRequest {user_id, amount, timestamp, is_proxy_bid}
 *                                         -> {"response": {"manual_bidding_allowed": false}} or {"error": ...}
 *   GET  /v1/auctions/{id}/socket         WebSocket; the client sends {"type":"register","data":RTRegister},
 *                                         then gets {"type": ..., "data": ...} messages: registered (with the
 *                                         sale's "video" session, when it has one), lot,
 *                                         bid, asking_price_changed, fair_warning, last_call, lot_closed.
 * A small auctioneer runs each room: it opens the sale's lots in order, takes bids at or above the
 * asking price (raised by the auction's increment after each), and without a new bid gives fair
 * warning, last call, and closes the lot (sold to the high bidder, else passed) one step apart.
 * The data (users, auctions, lots, paddles) comes from the REST stand-in through the Sales hook,
 * which keeps the room's bids, hammers and the sale's end.
 */
package stubs.auctions;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class LiveSaleServer {

    /** What the live server needs of the auction house's data. */
    public interface Sales {
        /** The customer (CustomerDetailRecord JSON) signed in with this bearer token, or null. */
        JsonObject user(String bearerToken);

        /** The auction (AuctionSummaryEntry JSON), or null. */
        JsonObject auction(String auctionId);

        /** The sale's lots in order (AuctionLotDetailEntry JSON, each with its "auction"). */
        List<JsonObject> lots(String auctionId);

        /** The user's paddle number in the sale, or null when not registered to bid. */
        String paddle(String userId, String auctionId);

        /** The room took the user's bid on the lot, under the room's bid id. */
        void bid(String auctionId, String lotId, String userId, String bidId, BigDecimal amount);

        /** The hammer fell: the lot is sold to the user for the amount. */
        void sold(String auctionId, String lotId, String userId, BigDecimal amount);

        /** The room closed the sale's last lot: the sale is past. */
        void past(String auctionId);

        /** The lot's status on the block (bidding_open, expired), kept where the REST answer reads it. */
        void status(String lotId, String status);
    }

    private static final String GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

    private final Sales sales;
    private final long stepMillis;
    private final ServerSocket serverSocket;
    private final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "live-sale-auctioneer");
        t.setDaemon(true);
        return t;
    });
    private final Map<String, Room> rooms = new HashMap<>();
    private final AtomicInteger ids = new AtomicInteger(9000);

    /** stepMillis: the auctioneer's pace (fair warning, last call, close, next lot). */
    public LiveSaleServer(Sales sales, long stepMillis) throws IOException {
        this.sales = sales;
        this.stepMillis = stepMillis;
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::acceptLoop, "live-sale-accept");
        accept.setDaemon(true);
        accept.start();
    }

    /** The base URL to give auctions as realtime_server_url. */
    public String url() {
        return "http://127.0.0.1:" + serverSocket.getLocalPort();
    }

    public void stop() throws IOException {
        clock.shutdownNow();
        serverSocket.close();
    }

    // --- the auctioneer ---

    private final class Room {
        final String auctionId;
        final List<OutputStream> clients = new CopyOnWriteArrayList<>();
        int index = -1;
        JsonObject state;
        JsonObject highBid;
        final List<JsonObject> bids = new ArrayList<>();
        ScheduledFuture<?> next;

        Room(String auctionId) {
            this.auctionId = auctionId;
        }

        /** The lot on the block as the store holds it now: the room and the REST answer show one state. */
        JsonObject lot() {
            List<JsonObject> lots = sales.lots(auctionId);
            return index >= 0 && index < lots.size() ? lots.get(index) : null;
        }

        BigDecimal increment() {
            JsonObject auction = sales.auction(auctionId);
            return auction != null && auction.has("increment") ? new BigDecimal(auction.get("increment").getAsString()) : BigDecimal.ONE;
        }

        /** Opens the next lot, or ends the sale after the last. */
        void openNext() {
            index++;
            bids.clear();
            highBid = null;
            JsonObject lot = lot();
            if (lot == null) {
                state = null;
                return;
            }
            sales.status(lot.get("row_id").getAsString(), "bidding_open");
            BigDecimal start = lot.has("starting_price") ? new BigDecimal(lot.get("starting_price").getAsString()) : BigDecimal.ONE;
            state = new JsonObject();
            state.addProperty("status", "open");
            state.addProperty("is_opening_bid", true);
            state.addProperty("starting_price", start);
            state.addProperty("asking_price", start);
            // The sale bids in amounts, not percentages: its percentages are zero.
            state.addProperty("starting_percentage", 0);
            state.addProperty("asking_percentage", 0);
            state.addProperty("increment", increment().toPlainString());
            state.addProperty("timer", stepMillis);
            // The state always carries a high bid: one of zero until the first bid.
            JsonObject none = new JsonObject();
            none.addProperty("bid", 0);
            none.addProperty("is_active", false);
            state.add("high_bid", none);
            broadcast("lot", lotMessage());
            schedule(this::fairWarning);
        }

        JsonObject lotMessage() {
            JsonObject message = new JsonObject();
            message.add("item", lot());
            message.add("state", state);
            com.google.gson.JsonArray list = new com.google.gson.JsonArray();
            for (JsonObject bid : bids) {
                list.add(bid);
            }
            message.add("bids", list);
            return message;
        }

        void fairWarning() {
            broadcast("fair_warning", state);
            schedule(this::lastCall);
        }

        void lastCall() {
            broadcast("last_call", state);
            schedule(this::close);
        }

        void close() {
            JsonObject lot = lot();
            if (highBid != null) {
                state.addProperty("status", "closed");
                state.addProperty("ending_price", highBid.get("bid").getAsBigDecimal().intValue());
                sales.sold(auctionId, lot.get("row_id").getAsString(), highBid.get("user_id").getAsString(),
                        highBid.get("bid").getAsBigDecimal());
            } else {
                state.addProperty("status", "passed");
                sales.status(lot.get("row_id").getAsString(), "expired");
            }
            if (index == sales.lots(auctionId).size() - 1) {
                sales.past(auctionId);
            }
            broadcast("lot_closed", state);
            schedule(this::openNext);
        }

        void schedule(Runnable step) {
            if (next != null) {
                next.cancel(false);
            }
            next = clock.schedule(() -> {
                synchronized (LiveSaleServer.this) {
                    step.run();
                }
            }, stepMillis, TimeUnit.MILLISECONDS);
        }

        /** A bid of the user on the open lot: taken, or the error class that refuses it. */
        String bid(JsonObject user, BigDecimal amount) {
            if (state == null || !"open".equals(state.get("status").getAsString())) {
                return "BID_ERROR";
            }
            String userId = user.get("row_id").getAsString();
            String paddle = sales.paddle(userId, auctionId);
            if (paddle == null) {
                return "BID_ERROR";
            }
            if (highBid != null && userId.equals(highBid.get("user_id").getAsString())) {
                return "BID_AGAINST_SELF";
            }
            if (amount.compareTo(state.get("asking_price").getAsBigDecimal()) < 0) {
                return "BID_LOW";
            }
            highBid = new JsonObject();
            highBid.addProperty("row_id", String.valueOf(ids.incrementAndGet()));
            highBid.addProperty("user_id", userId);
            highBid.addProperty("paddle_number", paddle);
            highBid.addProperty("bid", amount);
            highBid.addProperty("is_active", true);
            highBid.addProperty("timestamp", now());
            bids.add(highBid);
            sales.bid(auctionId, lot().get("row_id").getAsString(), userId, highBid.get("row_id").getAsString(), amount);
            state.addProperty("is_opening_bid", false);
            state.addProperty("asking_price", amount.add(increment()));
            state.add("high_bid", highBid);
            JsonObject bid = highBid.deepCopy();
            bid.add("state", state.deepCopy());
            broadcast("bid", bid);
            broadcast("asking_price_changed", state);
            schedule(this::fairWarning);
            return null;
        }

        void broadcast(String type, JsonObject data) {
            String text = message(type, data);
            for (OutputStream out : clients) {
                if (!send(out, text)) {
                    clients.remove(out);
                }
            }
        }
    }

    private synchronized Room room(String auctionId) {
        Room room = rooms.get(auctionId);
        if (room == null) {
            room = new Room(auctionId);
            rooms.put(auctionId, room);
        }
        return room;
    }

    // --- HTTP and the socket ---

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Thread client = new Thread(() -> serve(socket), "live-sale-client");
                client.setDaemon(true);
                client.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            String[] requestLine = readLine(in).split(" ");
            if (requestLine.length < 2) {
                return;
            }
            Map<String, String> headers = new HashMap<>();
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
                }
            }
            String path = requestLine[1];
            int query = path.indexOf('?');
            if (query >= 0) {
                path = path.substring(0, query);
            }
            String[] parts = path.split("/");
            if (headers.containsKey("sec-websocket-key") && parts.length == 5 && "socket".equals(parts[4])) {
                socket(room(parts[3]), headers.get("sec-websocket-key"), in, out);
                return;
            }
            int length = headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0;
            byte[] body = in.readNBytes(length);
            String auth = headers.get("authorization");
            String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
            JsonObject answer;
            int status = 200;
            synchronized (this) {
                if ("/v1/timestamp".equals(path)) {
                    answer = new JsonObject();
                    answer.addProperty("timestamp", now());
                } else if (parts.length == 5 && "users".equals(parts[4])) {
                    JsonObject auction = sales.auction(parts[3]);
                    if (auction == null) {
                        status = 404;
                        answer = error("resource-not-found", "No such auction");
                    } else {
                        answer = new JsonObject();
                        answer.add("auction", auction);
                        JsonObject user = token != null ? sales.user(token) : null;
                        if (user != null) {
                            answer.add("user_details", user);
                        }
                        answer.addProperty("can_bid_off_increment", false);
                    }
                } else if (parts.length == 5 && "bids".equals(parts[4])) {
                    JsonObject user = token != null ? sales.user(token) : null;
                    JsonObject request = new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                    String refused = user == null ? "BID_ERROR"
                            : room(parts[3]).bid(user, request.get("amount").getAsBigDecimal());
                    if (refused != null) {
                        status = 422;
                        answer = error(refused, "BID_LOW".equals(refused) ? "Another bid reached the asking price first"
                                : "BID_AGAINST_SELF".equals(refused) ? "You hold the highest bid"
                                : "The bid could not be taken");
                    } else {
                        JsonObject response = new JsonObject();
                        response.addProperty("manual_bidding_allowed", false);
                        answer = new JsonObject();
                        answer.add("response", response);
                    }
                } else {
                    status = 404;
                    answer = error("resource-not-found", "No such resource");
                }
            }
            byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
            out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Type: application/json; charset=utf-8\r\n"
                    + "Content-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(bytes);
            out.flush();
        } catch (IOException | RuntimeException e) {
            // the client is gone or sent something unreadable
        }
    }

    /** Upgrades to a WebSocket; a client's "register" gets "registered" and the lot on the block. */
    private void socket(Room room, String key, InputStream in, OutputStream out) throws IOException {
        try {
            out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Accept: " + accept(key) + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.flush();
            for (String text = readFrame(in); text != null; text = readFrame(in)) {
                JsonElement message = new JsonParser().parse(text);
                if (message.isJsonObject() && message.getAsJsonObject().has("type")
                        && "register".equals(message.getAsJsonObject().get("type").getAsString())) {
                    synchronized (this) {
                        // The sale's video session (VideoMetaData), when the auction has one.
                        JsonObject registered = new JsonObject();
                        JsonObject auction = sales.auction(room.auctionId);
                        if (auction != null && auction.has("video")) {
                            registered.add("video", auction.get("video"));
                        }
                        send(out, message("registered", registered));
                        if (room.index < 0) {
                            room.clients.add(out);
                            room.openNext();
                        } else {
                            if (room.lot() != null) {
                                send(out, message("lot", room.lotMessage()));
                            }
                            room.clients.add(out);
                        }
                    }
                }
            }
        } catch (NoSuchAlgorithmException | RuntimeException e) {
            // unreadable handshake or message: the client is dropped
        } finally {
            room.clients.remove(out);
        }
    }

    /** The next text frame's payload, or null at a close frame or the end. */
    static String readFrame(InputStream in) throws IOException {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        while (true) {
            int b0 = in.read();
            int b1 = in.read();
            if (b0 < 0 || b1 < 0 || (b0 & 0x0f) == 0x8) {
                return null;
            }
            long length = b1 & 0x7f;
            if (length == 126) {
                length = (in.read() << 8) | in.read();
            } else if (length == 127) {
                length = 0;
                for (int i = 0; i < 8; i++) {
                    length = (length << 8) | in.read();
                }
            }
            byte[] mask = (b1 & 0x80) != 0 ? in.readNBytes(4) : null;
            byte[] data = in.readNBytes((int) length);
            if (mask != null) {
                for (int i = 0; i < data.length; i++) {
                    data[i] ^= mask[i % 4];
                }
            }
            int opcode = b0 & 0x0f;
            if (opcode == 0x1 || opcode == 0x0) {
                payload.write(data);
                if ((b0 & 0x80) != 0) {
                    return payload.toString(StandardCharsets.UTF_8);
                }
            }
            // ping and pong frames are skipped
        }
    }

    static boolean send(OutputStream out, String text) {
        byte[] payload = text.getBytes(StandardCharsets.UTF_8);
        try {
            synchronized (out) {
                out.write(0x81);
                if (payload.length < 126) {
                    out.write(payload.length);
                } else if (payload.length < 65536) {
                    out.write(126);
                    out.write(payload.length >> 8);
                    out.write(payload.length & 0xff);
                } else {
                    out.write(127);
                    for (int i = 7; i >= 0; i--) {
                        out.write(i > 3 ? 0 : (payload.length >> (8 * i)) & 0xff);
                    }
                }
                out.write(payload);
                out.flush();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static String message(String type, JsonObject data) {
        JsonObject message = new JsonObject();
        message.addProperty("type", type);
        message.add("data", data);
        return message.toString();
    }

    private static JsonObject error(String errorClass, String text) {
        JsonObject error = new JsonObject();
        error.addProperty("message", text);
        error.addProperty("class", errorClass);
        JsonObject answer = new JsonObject();
        answer.add("error", error);
        return answer;
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    static String accept(String key) throws NoSuchAlgorithmException {
        byte[] sha1 = MessageDigest.getInstance("SHA-1").digest((key + GUID).getBytes(StandardCharsets.US_ASCII));
        return Base64.getEncoder().encodeToString(sha1);
    }

    static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }
}
