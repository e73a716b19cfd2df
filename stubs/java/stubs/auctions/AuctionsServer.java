/*
 * Stand-in for the auction house's REST API (the app's own server, which can't be had here): a
 * small working replacement of the API that AuctionsRetrofitApi describes, on a loopback port.
 * It keeps tenants, branding, auctions, lots, users, sessions, bids, groups, registrations, watch
 * lists, saved searches, comments, consignments and pickups in memory, seeded from seed.json beside
 * this class, and every request does its real work on them. Bodies are the JSON of the app's
 * svc.node classes; failures answer {"error": {"message", "class", "superclasses"}}.
 */
package stubs.auctions;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public final class AuctionsServer {

    /** A failed request: its HTTP status and the server's error class. */
    static final class ApiError extends Exception {
        final int status;
        final String errorClass;

        ApiError(int status, String errorClass, String message) {
            super(message);
            this.status = status;
            this.errorClass = errorClass;
        }
    }

    private static final Gson GSON = new Gson();

    private final HttpServer server;
    private final TimedSocketServer timedSocket;
    private final LiveSaleServer liveSale;
    private final JsonObject data;
    private final Map<String, JsonObject> sessions = new HashMap<>();
    private final AtomicInteger ids = new AtomicInteger(5000);

    private AuctionsServer(int port, JsonObject data) throws IOException {
        this.data = data;
        timedSocket = new TimedSocketServer();
        // The live-sale room server, its auctioneer's pace from auctions.live.step.millis.
        liveSale = new LiveSaleServer(new LiveSales(), Long.getLong("auctions.live.step.millis", 5000));
        for (JsonElement e : data.getAsJsonArray("auctions")) {
            JsonObject a = e.getAsJsonObject();
            // A live auction that has started and is not over is on the live server now.
            if (str(a, "auction_type").equals("live") && !str(a, "status").equals("past")
                    && a.get("start_in_days").getAsInt() * 1440 + (a.has("start_in_minutes") ? a.get("start_in_minutes").getAsInt() : 0) <= 0) {
                a.addProperty("realtime_server_url", liveSale.url());
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", this::handle);
        server.createContext("/stripe/", this::handle);
        server.start();
    }

    /** Starts a server seeded from seed.json on the given port (0: any free one). */
    public static AuctionsServer start(int port) throws IOException {
        try (InputStream in = AuctionsServer.class.getResourceAsStream("seed.json")) {
            JsonObject seed = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            // Auctions start some days from now; one whose days are over is past.
            for (JsonElement e : seed.getAsJsonArray("auctions")) {
                JsonObject a = e.getAsJsonObject();
                int days = a.get("start_in_days").getAsInt();
                long minutes = a.has("start_in_minutes") ? a.get("start_in_minutes").getAsInt() : 0;
                a.addProperty("start_time", format(new Date(System.currentTimeMillis() + days * 86400000L + minutes * 60000L)));
                int length = Integer.parseInt(str(a, "duration").replaceAll("\\D", ""));
                a.addProperty("status", days + length < 0 ? "past" : "upcoming");
            }
            return new AuctionsServer(port, seed);
        }
    }

    /** The REST server URL for the app's setting (RESTServerPrefs). */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    /** A copy of what the store holds under a name (e.g. "consignments", "pickups"), for checks. */
    public synchronized JsonArray stored(String collection) {
        return data.has(collection) ? data.getAsJsonArray(collection).deepCopy() : new JsonArray();
    }

    /** Sets a stored value, its path dot-separated (e.g. "tenant.is_branding_automation_enabled"). */
    public synchronized void set(String path, JsonElement value) {
        String[] keys = path.split("\\.");
        JsonObject o = data;
        for (int i = 0; i < keys.length - 1; i++) {
            o = o.getAsJsonObject(keys[i]);
        }
        o.add(keys[keys.length - 1], value);
    }

    /** The timed-auction socket's URL, for the app's "timedSocket" setting. */
    public String timedSocketUrl() {
        return timedSocket.url();
    }

    public void stop() throws IOException {
        server.stop(0);
        timedSocket.stop();
        liveSale.stop();
    }

    /** This store's accounts for the XMPP stand-in: the right password gives the account's name. */
    public XmppServer.Accounts xmppAccounts() {
        return (username, password) -> {
            synchronized (AuctionsServer.this) {
                JsonObject u = findUser(username);
                JsonObject r = u == null ? null : u.getAsJsonObject("record");
                return r != null && str(u, "password").equals(password) ? str(r, "given_name") + " " + str(r, "family_name") : null;
            }
        };
    }

    /** What the live-sale room server reads of this store and its sessions, and the hammer it writes. */
    private final class LiveSales implements LiveSaleServer.Sales {
        @Override
        public JsonObject user(String bearerToken) {
            synchronized (AuctionsServer.this) {
                JsonObject u = sessions.get(bearerToken);
                return u == null ? null : u.getAsJsonObject("record").deepCopy();
            }
        }

        @Override
        public JsonObject auction(String auctionId) {
            synchronized (AuctionsServer.this) {
                JsonObject a = byIdOrNull(data.getAsJsonArray("auctions"), auctionId);
                return a == null ? null : AuctionsServer.this.auction(a, true);
            }
        }

        @Override
        public java.util.List<JsonObject> lots(String auctionId) {
            synchronized (AuctionsServer.this) {
                java.util.List<JsonObject> list = new java.util.ArrayList<>();
                for (JsonElement e : data.getAsJsonArray("lots")) {
                    if (str(e.getAsJsonObject(), "auction_id").equals(auctionId)) {
                        list.add(lot(e.getAsJsonObject(), null, true));
                    }
                }
                return list;
            }
        }

        @Override
        public String paddle(String userId, String auctionId) {
            synchronized (AuctionsServer.this) {
                JsonObject r = registration(customer(userId), auctionId);
                return r != null && r.has("approved_at") ? str(r, "paddle") : null;
            }
        }

        @Override
        public void bid(String auctionId, String lotId, String userId, String bidId, BigDecimal amount) {
            synchronized (AuctionsServer.this) {
                // Kept in the registration's live bids: one record a lot, the user's latest room bid.
                JsonObject r = registration(customer(userId), auctionId);
                JsonObject bid = bidOn(r, "live_bids", lotId);
                if (bid == null) {
                    bid = obj("lot_id", lotId, "auction_lot_id", lotId, "type", "absentee",
                            "currency_code", str(byIdOrNull(data.getAsJsonArray("auctions"), auctionId), "currency_code"));
                    if (!r.has("live_bids")) {
                        r.add("live_bids", new JsonArray());
                    }
                    r.getAsJsonArray("live_bids").add(bid);
                }
                bid.addProperty("row_id", bidId);
                bid.addProperty("max_bid", amount.toPlainString());
                bid.addProperty("amount", amount.toPlainString());
            }
        }

        @Override
        public void sold(String auctionId, String lotId, String userId, BigDecimal amount) {
            synchronized (AuctionsServer.this) {
                JsonObject l = byIdOrNull(data.getAsJsonArray("lots"), lotId);
                if (l != null) {
                    JsonObject u = customer(userId);
                    l.addProperty("status", "sold");
                    l.addProperty("sold_price", amount.toPlainString());
                    l.add("timed_auction_bid", highBid(userBid(u, lotId), registration(u, auctionId), u));
                }
            }
        }

        @Override
        public void past(String auctionId) {
            synchronized (AuctionsServer.this) {
                byIdOrNull(data.getAsJsonArray("auctions"), auctionId).addProperty("status", "past");
            }
        }

        /** The user with this row id. */
        private JsonObject customer(String userId) {
            for (JsonElement e : data.getAsJsonArray("users")) {
                if (str(e.getAsJsonObject().getAsJsonObject("record"), "row_id").equals(userId)) {
                    return e.getAsJsonObject();
                }
            }
            return null;
        }

        @Override
        public void status(String lotId, String status) {
            synchronized (AuctionsServer.this) {
                JsonObject l = byIdOrNull(data.getAsJsonArray("lots"), lotId);
                if (l != null) {
                    l.addProperty("status", status);
                }
            }
        }
    }

    public static void main(String[] args) throws IOException {
        AuctionsServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("auctions REST stand-in at " + s.url() + ", timed socket at " + s.timedSocketUrl());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        if (exchange.getRequestURI().getPath().startsWith("/api/images/")) {
            // A lot's pictures (images and 360 frames): each is the same small placeholder PNG.
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, placeholderPng().length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(placeholderPng());
            }
            return;
        }
        int status = 200;
        JsonElement answer;
        try {
            String path = exchange.getRequestURI().getRawPath().substring(1);
            path = path.substring(path.indexOf('/') + 1);
            if (exchange.getRequestURI().getPath().startsWith("/stripe/")) {
                path = "stripe/" + path;
            }
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            JsonObject json = new JsonObject();
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                for (Map.Entry<String, String> e : parseQuery(new String(body, StandardCharsets.UTF_8)).entrySet()) {
                    json.addProperty(e.getKey(), e.getValue());
                }
            } else if (body.length > 0 && (type == null || !type.startsWith("multipart"))) {
                json = new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            } else if (type != null && type.startsWith("multipart")) {
                // An upload: what is kept of it is its size.
                json.addProperty("bytes", body.length);
            }
            answer = route(exchange.getRequestMethod(), path.split("/"), query, json,
                    exchange.getRequestHeaders().getFirst("Authorization"));
        } catch (ApiError e) {
            status = e.status;
            answer = error(e.errorClass, e.getMessage());
        } catch (RuntimeException e) {
            status = 400;
            answer = error("INPUT-ERROR", String.valueOf(e.getMessage()));
        }
        byte[] out = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // No kept-alive connections: a client never holds one to a stand-in that was restarted.
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonElement route(String method, String[] p, Map<String, String> q, JsonObject body, String auth)
            throws ApiError {
        String head = p[0];
        switch (head) {
            case "time":
                // The server's clock, to the millisecond (the app's DateUtils reads it so).
                SimpleDateFormat millis = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                millis.setTimeZone(TimeZone.getTimeZone("UTC"));
                return wrap(obj("date_time", millis.format(new Date())));
            case "tenant":
                return data.get("tenant");
            case "branding":
                return branding(q.get("brand"));
            case "currencies":
                return obj("results", data.get("currencies"));
            case "auth":
                return p[1].equals("login") ? login(str(body, "username"), str(body, "password"))
                        : loginBySessionKey(str(body, "session_key"));
            case "users":
                return users(method, p, body, auth);
            case "auctions":
                return auctions(method, p, q, body, auth);
            case "lots":
                return lots(method, p, q, body, auth);
            case "artists":
                if (p.length == 3 && p[2].equals("watch")) {
                    return watch(method, user(auth), "watched_artists", p[1]);
                }
                return artists(q, optionalUser(auth));
            case "categories": {
                // With an auction, only the categories its lots are in.
                JsonArray categories = new JsonArray();
                for (JsonElement c : data.getAsJsonArray("categories")) {
                    boolean used = !q.containsKey("auction_id");
                    for (JsonElement l : data.getAsJsonArray("lots")) {
                        used |= str(l.getAsJsonObject(), "auction_id").equals(q.get("auction_id"))
                                && l.getAsJsonObject().getAsJsonArray("category_ids").contains(c.getAsJsonObject().get("row_id"));
                    }
                    if (used) {
                        categories.add(c);
                    }
                }
                return obj("result_page", categories, "query_info", queryInfo(categories.size(), 0, null));
            }
            case "documents":
                return wrap(obj("url", q.get("url")));
            case "consignments":
                return consign(p, body, user(auth));
            case "stripe":
                return cardToken(body);
            case "pickups":
                user(auth);
                require(body, "address");
                data.getAsJsonArray("pickups").add(body);
                return new JsonObject();
            default:
                throw new ApiError(404, "RESOURCE-NOT-FOUND", "No such resource: " + String.join("/", p));
        }
    }

    // ---- users and sessions

    private JsonObject login(String username, String password) throws ApiError {
        JsonObject u = findUser(username);
        if (u == null || !str(u, "password").equals(password)) {
            throw new ApiError(400, "INVALID-CREDENTIALS", "The email address or password is incorrect.");
        }
        return session(u);
    }

    /** A sign-in service's session key stands for the user whose email address it carries. */
    private JsonObject loginBySessionKey(String key) throws ApiError {
        JsonObject u = key == null ? null : findUser(key);
        if (u == null) {
            throw new ApiError(400, "INVALID-CREDENTIALS", "The session key is not valid.");
        }
        return session(u);
    }

    private JsonObject session(JsonObject u) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, u);
        return obj("access_token", token, "expires_in", "86400");
    }

    private JsonObject findUser(String email) {
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (str(u.getAsJsonObject("record"), "email_address").equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    private JsonObject optionalUser(String auth) {
        return auth == null ? null : sessions.get(auth.replace("Bearer ", ""));
    }

    private JsonObject user(String auth) throws ApiError {
        if (auth == null) {
            throw new ApiError(401, "ACCESS-TOKEN-REQUIRED", "Please sign in.");
        }
        JsonObject u = optionalUser(auth);
        if (u == null) {
            throw new ApiError(401, "INVALID-ACCESS-TOKEN", "Your session has ended. Please sign in again.");
        }
        return u;
    }

    private JsonElement users(String method, String[] p, JsonObject body, String auth) throws ApiError {
        if (p.length == 1) {
            for (String field : new String[] {"email_address", "password", "given_name", "family_name"}) {
                require(body, field);
            }
            if (findUser(str(body, "email_address")) != null) {
                throw new ApiError(400, "INPUT-ERROR", "An account with this email address exists already.");
            }
            JsonObject record = body.deepCopy();
            String password = str(record, "password");
            record.remove("password");
            JsonElement card = record.remove("credit_card");
            record.addProperty("row_id", nextId());
            record.add("credit_cards", new JsonArray());
            if (card != null) {
                creditCard("POST", null, card.getAsJsonObject(), record.getAsJsonArray("credit_cards"));
            }
            record.add("registrations", new JsonArray());
            JsonObject u = obj("password", password, "record", record);
            for (String list : new String[] {"watched_lots", "watched_artists", "saved_searches", "devices"}) {
                u.add(list, new JsonArray());
            }
            data.getAsJsonArray("users").add(u);
            return session(u);
        }
        if (p[1].equals("password-reset")) {
            if (findUser(str(body, "email")) == null) {
                throw new ApiError(404, "RESOURCE-NOT-FOUND", "No account has this email address.");
            }
            return new JsonObject();
        }
        JsonObject u = user(auth);
        JsonObject record = u.getAsJsonObject("record");
        if (p.length == 2) {
            if (method.equals("PUT")) {
                for (Map.Entry<String, JsonElement> e : body.entrySet()) {
                    record.add(e.getKey(), e.getValue());
                }
            }
            return wrap(record);
        }
        switch (p[2]) {
            case "password":
                if (!str(u, "password").equals(str(body, "old_password"))) {
                    throw new ApiError(400, "INPUT-ERROR", "The current password is incorrect.");
                }
                u.addProperty("password", require(body, "new_password"));
                return new JsonObject();
            case "addresses":
                require(body, "address_line1");
                body.addProperty("row_id", p.length > 3 ? p[3] : nextId());
                record.add("shipping_address", body);
                return body;
            case "credit-cards":
                return creditCard(method, p.length > 3 ? p[3] : null, body, record.getAsJsonArray("credit_cards"));
            case "devices":
                if (method.equals("POST")) {
                    u.getAsJsonArray("devices").add(require(body, "token"));
                }
                return new JsonObject();
            case "saved-searches":
                if (method.equals("GET")) {
                    return obj("results", u.getAsJsonArray("saved_searches"));
                }
                require(body, "name");
                body.addProperty("row_id", p.length > 3 ? p[3] : nextId());
                replaceById(u.getAsJsonArray("saved_searches"), body);
                return body;
            default:
                throw new ApiError(404, "RESOURCE-NOT-FOUND", "No such resource.");
        }
    }

    private JsonElement creditCard(String method, String id, JsonObject body, JsonArray cards) throws ApiError {
        if (method.equals("POST")) {
            require(body, "token");
            JsonObject card = body.deepCopy();
            card.remove("token");
            card.remove("payment_service");
            card.addProperty("row_id", nextId());
            cards.add(card);
            return card;
        }
        JsonObject card = byId(cards, id);
        if (method.equals("DELETE")) {
            cards.remove(card);
            return new JsonObject();
        }
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            card.add(e.getKey(), e.getValue());
        }
        return card;
    }

    // ---- auctions, lots, bids, groups, registrations

    private JsonElement auctions(String method, String[] p, Map<String, String> q, JsonObject body, String auth)
            throws ApiError {
        JsonArray auctions = data.getAsJsonArray("auctions");
        if (p.length == 1 || p[1].equals("calendar")) {
            JsonObject u = optionalUser(auth);
            JsonArray list = new JsonArray();
            for (JsonElement e : auctions) {
                JsonObject a = e.getAsJsonObject();
                boolean past = str(a, "status").equals("past");
                // The calendar (auctions/calendar) holds the sales to come.
                if (q.containsKey("status") && past != q.get("status").equals("past") || p.length > 1 && past) {
                    continue;
                }
                if ("always".equals(q.get("registered")) && (u == null || registration(u, str(a, "row_id")) == null)) {
                    continue;
                }
                list.add(auction(a, false));
            }
            if (p.length > 1) {
                // by date, as the calendar's year headers expect
                sortLots(list, "start_time", false);
            }
            return page(list, q, "results", "auctions");
        }
        JsonObject a = byId(auctions, p[1]);
        if (p.length == 2) {
            return wrap(auction(a, true));
        }
        String auctionId = str(a, "row_id");
        switch (p[2]) {
            case "lots":
                if (p.length == 3) {
                    q.put("auction_id", auctionId);
                    return lots("GET", new String[] {"lots"}, q, body, auth);
                }
                return bids(method, a, byId(data.getAsJsonArray("lots"), p[3]), p.length > 5 ? p[5] : null, body, user(auth));
            case "registrations":
                return register(a, body, user(auth));
            case "registration": {
                JsonObject r = registration(user(auth), auctionId);
                if (r == null) {
                    throw new ApiError(400, "INPUT-ERROR", "You are not registered for this auction.");
                }
                if (body.has("shipping_method")) {
                    r.add("shipping_method", body.get("shipping_method"));
                }
                return new JsonObject();
            }
            case "groups":
                return groups(method, auctionId, p.length > 3 ? URLDecoder.decode(p[3], StandardCharsets.UTF_8) : null,
                        body, user(auth));
            default:
                throw new ApiError(404, "RESOURCE-NOT-FOUND", "No such resource.");
        }
    }

    private JsonObject auction(JsonObject a, boolean detail) {
        JsonObject out = a.deepCopy();
        String id = str(a, "row_id");
        out.addProperty("detail_url", url() + "auctions/" + id);
        out.addProperty("lot_url", url() + "auctions/" + id + "/lots");
        int count = 0;
        for (JsonElement l : data.getAsJsonArray("lots")) {
            count += str(l.getAsJsonObject(), "auction_id").equals(id) ? 1 : 0;
        }
        out.addProperty("lot_count", count);
        if (!detail) {
            out.remove("description");
            out.remove("images");
        }
        return out;
    }

    private JsonElement register(JsonObject a, JsonObject body, JsonObject u) throws ApiError {
        String auctionId = str(a, "row_id");
        JsonObject record = u.getAsJsonObject("record");
        if (str(a, "requires_card").equals("true") && record.getAsJsonArray("credit_cards").size() == 0
                && !body.has("credit_card_id")) {
            throw new ApiError(400, "INPUT-ERROR", "A credit card is required to register for this auction.");
        }
        JsonObject r = registration(u, auctionId);
        if (r == null) {
            r = obj("auction_id", auctionId, "paddle", String.valueOf(100 + ids.incrementAndGet() % 900));
            if (a.has("auto_approve") && a.get("auto_approve").getAsBoolean()) {
                r.addProperty("approved_at", now());
            }
            r.add("bids", new JsonArray());
            record.getAsJsonArray("registrations").add(r);
        }
        if (body.has("shipping_address")) {
            record.add("shipping_address", body.get("shipping_address"));
        }
        return wrap(r);
    }

    private JsonObject registration(JsonObject u, String auctionId) {
        for (JsonElement e : u.getAsJsonObject("record").getAsJsonArray("registrations")) {
            if (str(e.getAsJsonObject(), "auction_id").equals(auctionId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject approvedRegistration(JsonObject u, String auctionId) throws ApiError {
        JsonObject r = registration(u, auctionId);
        if (r == null || !r.has("approved_at")) {
            throw new ApiError(400, "AUCTION-REGISTRATION-APPROVAL-REQUIRED",
                    "Your registration for this auction must be approved before you can bid.");
        }
        return r;
    }

    private JsonElement bids(String method, JsonObject a, JsonObject lot, String bidId, JsonObject body, JsonObject u)
            throws ApiError {
        JsonObject r = approvedRegistration(u, str(a, "row_id"));
        JsonArray bids = r.getAsJsonArray("bids");
        String lotId = str(lot, "row_id");
        if (method.equals("DELETE")) {
            bids.remove(byId(bids, bidId));
            // A deleted bid no longer counts: the lot's high bid that names it goes too.
            if (lot.has("timed_auction_bid") && str(lot.getAsJsonObject("timed_auction_bid"), "row_id").equals(bidId)) {
                lot.remove("timed_auction_bid");
            }
            return new JsonObject();
        }
        BigDecimal amount = new BigDecimal(body.has("max_bid") ? str(body, "max_bid") : require(body, "amount"));
        BigDecimal minimum = minimumBid(a, lot);
        if (amount.compareTo(minimum) < 0) {
            throw new ApiError(400, "INPUT-ERROR", "The bid must be at least " + minimum.toPlainString() + ".");
        }
        JsonObject bid = body.deepCopy();
        for (JsonElement e : bids) {
            if (str(e.getAsJsonObject(), "lot_id").equals(lotId)) {
                bid.addProperty("row_id", str(e.getAsJsonObject(), "row_id"));
                bids.remove(e);
                break;
            }
        }
        if (!bid.has("row_id")) {
            bid.addProperty("row_id", nextId());
        }
        bid.addProperty("lot_id", lotId);
        bid.addProperty("auction_lot_id", lotId);
        bid.addProperty("amount", amount.toPlainString());
        bid.addProperty("currency_code", str(a, "currency_code"));
        bid.addProperty("type", str(a, "auction_type").startsWith("timed") ? "timed" : "absentee");
        bids.add(bid);
        JsonObject high = highBid(bid, r, u);
        if (bid.get("type").getAsString().equals("timed")) {
            // A timed bid is the lot's timed-auction bid (a live sale's absentee bid stays in the
            // registration's bids, where the app reads it); the timed socket tells every follower
            // of the sale about the new high bid.
            lot.add("timed_auction_bid", high);
            timedSocket.broadcast(GSON.toJson(obj("type", "bid", "data", obj("auction_lot", lot(lot, null, false), "bid", high))));
        }
        return wrap(bid);
    }

    /** The lot's high bid for the user's bid, naming its bidder the way the app reads it: registration.customer.row_id. */
    private static JsonObject highBid(JsonObject bid, JsonObject r, JsonObject u) {
        return obj("row_id", str(bid, "row_id"), "amount", str(bid, "amount"), "currency_code", str(bid, "currency_code"),
                "type", str(bid, "type"), "registration", obj("auction_id", str(r, "auction_id"), "paddle", str(r, "paddle"),
                        "customer", obj("row_id", str(u.getAsJsonObject("record"), "row_id"))));
    }

    /**
     * The lowest acceptable bid: the starting price, or the high bid (the lot's timed bid or the
     * highest bid a user holds on it) plus the auction's increment.
     */
    private BigDecimal minimumBid(JsonObject a, JsonObject lot) {
        BigDecimal start = new BigDecimal(lot.has("starting_price") ? str(lot, "starting_price") : "0");
        BigDecimal high = lot.has("timed_auction_bid") ? new BigDecimal(str(lot.getAsJsonObject("timed_auction_bid"), "amount")) : null;
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject bid = userBid(e.getAsJsonObject(), str(lot, "row_id"));
            if (bid != null && (high == null || new BigDecimal(str(bid, "amount")).compareTo(high) > 0)) {
                high = new BigDecimal(str(bid, "amount"));
            }
        }
        if (high == null) {
            return start;
        }
        return high.add(new BigDecimal(a.has("increment") ? str(a, "increment") : "1")).max(start);
    }

    private JsonElement groups(String method, String auctionId, String name, JsonObject body, JsonObject u)
            throws ApiError {
        JsonObject r = approvedRegistration(u, auctionId);
        JsonObject eitherOr = r.has("either_or") ? r.getAsJsonObject("either_or") : obj("groups", new JsonArray());
        r.add("either_or", eitherOr);
        JsonArray groups = eitherOr.getAsJsonArray("groups");
        if (method.equals("DELETE") || "cancel".equals(name)) {
            JsonArray cancelled = body.has("bid_ids") ? body.getAsJsonArray("bid_ids") : new JsonArray();
            for (JsonElement e : r.getAsJsonArray("bids")) {
                if (cancelled.contains(e.getAsJsonObject().get("row_id"))) {
                    // Cancelling a group's bids cancels the group they are in.
                    name = str(e.getAsJsonObject(), "group_id");
                }
            }
            for (int i = groups.size() - 1; i >= 0; i--) {
                JsonObject g = groups.get(i).getAsJsonObject();
                if (str(g, "name").equals(name)) {
                    groups.remove(i);
                }
            }
            for (JsonElement e : r.getAsJsonArray("bids")) {
                JsonObject bid = e.getAsJsonObject();
                if (str(bid, "group_id").equals(name) || cancelled.contains(bid.get("row_id"))) {
                    bid.remove("group_id");
                }
            }
            return new JsonObject();
        }
        for (JsonElement e : body.getAsJsonArray("groups")) {
            JsonObject g = e.getAsJsonObject();
            require(g, "name");
            for (int i = groups.size() - 1; i >= 0; i--) {
                if (str(groups.get(i).getAsJsonObject(), "name").equals(str(g, "name"))) {
                    groups.remove(i);
                }
            }
            groups.add(g);
        }
        return new JsonObject();
    }

    private JsonElement lots(String method, String[] p, Map<String, String> q, JsonObject body, String auth)
            throws ApiError {
        JsonArray lots = data.getAsJsonArray("lots");
        if (p.length == 1) {
            JsonObject u = optionalUser(auth);
            JsonArray list = new JsonArray();
            for (JsonElement e : lots) {
                JsonObject l = e.getAsJsonObject();
                if (matches(l, q, u)) {
                    list.add(lot(l, u, false));
                }
            }
            sortLots(list, q.get("order_by"), "desc".equals(q.get("order")));
            if (q.containsKey("lot_number")) {
                // Jump to a lot: the page that holds it, none if the auction has no such lot.
                int size = pageSize(q);
                int index = list.size();
                while (--index >= 0 && !str(list.get(index).getAsJsonObject(), "lot_number").equals(q.get("lot_number"))) {
                }
                if (index < 0) {
                    list = new JsonArray();
                }
                q.put("offset", String.valueOf(Math.max(0, index) / size * size));
            }
            return page(list, q, "results", "lots");
        }
        JsonObject l = byId(lots, p[1]);
        if (p.length == 2) {
            return wrap(lot(l, optionalUser(auth), true));
        }
        // Anyone may read a lot's comments; everything else needs a signed-in user.
        JsonObject u = p[2].equals("comments") && method.equals("GET") ? optionalUser(auth) : user(auth);
        switch (p[2]) {
            case "watch":
                return watch(method, u, "watched_lots", p[1]);
            case "comments":
                return comments(method, l, p.length > 3 ? p[3] : null, q, body, u);
            case "nda":
                // Kept with the user who confirmed: another user is still asked.
                if (!u.has("confirmed_ndas")) {
                    u.add("confirmed_ndas", new JsonArray());
                }
                u.getAsJsonArray("confirmed_ndas").add(p[1]);
                return new JsonObject();
            case "condition-report":
                require(body, "email");
                data.getAsJsonArray("condition_report_requests").add(obj("lot_id", p[1], "request", body));
                return new JsonObject();
            default:
                throw new ApiError(404, "RESOURCE-NOT-FOUND", "No such resource.");
        }
    }

    private boolean matches(JsonObject l, Map<String, String> q, JsonObject u) {
        JsonObject a = byIdOrNull(data.getAsJsonArray("auctions"), str(l, "auction_id"));
        String status = q.get("status");
        if (status != null && a != null && str(a, "status").equals("past") != status.equals("past")) {
            return false;
        }
        if (q.containsKey("auction_id") && !str(l, "auction_id").equals(q.get("auction_id"))) {
            return false;
        }
        String term = q.get("q");
        if (term != null && !(str(l, "title") + " " + str(l, "description")).toLowerCase(Locale.US)
                .contains(term.toLowerCase(Locale.US))) {
            return false;
        }
        if (q.containsKey("categories")) {
            boolean any = false;
            for (String c : q.get("categories").split(",")) {
                any |= l.getAsJsonArray("category_ids").contains(new com.google.gson.JsonPrimitive(c));
            }
            if (!any) {
                return false;
            }
        }
        if (q.containsKey("artist_id") && !l.toString().contains("\"row_id\":\"" + q.get("artist_id") + "\"")) {
            return false;
        }
        if ("true".equals(q.get("watched"))
                && (u == null || !u.getAsJsonArray("watched_lots").contains(l.get("row_id")))) {
            return false;
        }
        if (q.containsKey("absentee_bids") || "true".equals(q.get("won")) || "true".equals(q.get("lost"))) {
            JsonObject bid = u == null ? null : userBid(u, str(l, "row_id"));
            if (bid == null || q.containsKey("bid_group") && !str(bid, "group_id").equals(q.get("bid_group"))) {
                return false;
            }
            boolean winning = l.has("timed_auction_bid")
                    && str(l.getAsJsonObject("timed_auction_bid"), "row_id").equals(str(bid, "row_id"));
            boolean closed = a != null && str(a, "status").equals("past");
            if ("true".equals(q.get("won")) && !(closed && winning) || "true".equals(q.get("lost")) && !(closed && !winning)) {
                return false;
            }
        }
        return true;
    }

    /** The user's bid on the lot: a live room bid first, else a bid taken here. */
    private JsonObject userBid(JsonObject u, String lotId) {
        for (String list : new String[] {"live_bids", "bids"}) {
            for (JsonElement r : u.getAsJsonObject("record").getAsJsonArray("registrations")) {
                JsonObject bid = bidOn(r.getAsJsonObject(), list, lotId);
                if (bid != null) {
                    return bid;
                }
            }
        }
        return null;
    }

    private static JsonObject bidOn(JsonObject r, String list, String lotId) {
        for (JsonElement b : r.has(list) ? r.getAsJsonArray(list) : new JsonArray()) {
            if (str(b.getAsJsonObject(), "lot_id").equals(lotId)) {
                return b.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject lot(JsonObject l, JsonObject u, boolean detail) {
        JsonObject out = l.deepCopy();
        String id = str(l, "row_id");
        out.addProperty("detail_url", url() + "lots/" + id);
        out.addProperty("watch_url", url() + "lots/" + id + "/watch");
        out.addProperty("is_watched", u != null && u.getAsJsonArray("watched_lots").contains(l.get("row_id")));
        for (JsonElement e : out.has("artist_records") ? out.getAsJsonArray("artist_records") : new JsonArray()) {
            JsonObject artist = e.getAsJsonObject();
            artist.addProperty("watch_url", url() + "artists/" + str(artist, "row_id") + "/watch");
            artist.addProperty("is_watched", u != null && u.getAsJsonArray("watched_artists").contains(artist.get("row_id")));
        }
        JsonObject a = byIdOrNull(data.getAsJsonArray("auctions"), str(l, "auction_id"));
        if (a != null) {
            out.add("auction", auction(a, false));
            // The amounts the bid screen offers (its auction's bid table): the lowest bid this
            // server takes now, then the auction's increment up from it.
            JsonArray table = new JsonArray();
            BigDecimal step = new BigDecimal(a.has("increment") ? str(a, "increment") : "1");
            for (BigDecimal v = minimumBid(a, l); table.size() < 20; v = v.add(step)) {
                table.add(obj("value", v.toPlainString()));
            }
            out.getAsJsonObject("auction").add("bid_table", table);
        }
        if (!detail) {
            for (String field : new String[] {"images", "images_360", "details", "provenance", "literature"}) {
                out.remove(field);
            }
        } else {
            // Picture and document addresses in the seed are relative to this server.
            for (JsonElement e : out.has("images") ? out.getAsJsonArray("images") : new JsonArray()) {
                absolute(e.getAsJsonObject(), "detail_url");
            }
            for (JsonElement e : out.has("document_repository") ? out.getAsJsonArray("document_repository") : new JsonArray()) {
                absolute(e.getAsJsonObject(), "url");
            }
            for (JsonElement e : out.has("images_360") ? out.getAsJsonArray("images_360") : new JsonArray()) {
                JsonArray frames = e.getAsJsonObject().getAsJsonArray("frames");
                for (int i = 0; i < frames.size(); i++) {
                    String frame = frames.get(i).getAsString();
                    frames.set(i, new com.google.gson.JsonPrimitive(frame.startsWith("http") ? frame : url() + frame));
                }
            }
        }
        return out;
    }

    /** The brand's branding, its image addresses made absolute. */
    private JsonObject branding(String brand) throws ApiError {
        JsonObject b = data.getAsJsonObject("branding");
        if (!str(b, "brand").equals(brand)) {
            throw new ApiError(404, "RESOURCE-NOT-FOUND", "No branding for this brand.");
        }
        JsonObject out = b.deepCopy();
        if (out.has("graphics")) {
            for (String field : out.getAsJsonObject("graphics").keySet()) {
                absolute(out.getAsJsonObject("graphics"), field);
            }
        }
        return out;
    }

    private void absolute(JsonObject o, String field) {
        if (o.has(field) && !str(o, field).startsWith("http")) {
            o.addProperty(field, url() + str(o, field));
        }
    }

    private static byte[] png;

    /** A 96x64 solid slate-blue PNG, made once. */
    private static synchronized byte[] placeholderPng() throws IOException {
        if (png == null) {
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(96, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 64; y++) {
                for (int x = 0; x < 96; x++) {
                    image.setRGB(x, y, 0x4A6A8A);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(image, "png", out);
            png = out.toByteArray();
        }
        return png;
    }

    private JsonElement comments(String method, JsonObject l, String commentId, Map<String, String> q,
            JsonObject body, JsonObject u) throws ApiError {
        JsonArray comments = l.has("comments") ? l.getAsJsonArray("comments") : new JsonArray();
        l.add("comments", comments);
        String userId = u == null ? "" : str(u.getAsJsonObject("record"), "row_id");
        if (method.equals("GET")) {
            JsonArray list = new JsonArray();
            for (JsonElement e : comments) {
                list.add(editable(e.getAsJsonObject(), userId));
            }
            return page(list, q, "results", "lots/" + str(l, "row_id") + "/comments");
        }
        String text = str(body, "text").trim();
        if (text.isEmpty()) {
            throw new ApiError(400, "INPUT-ERROR", "A comment can't be empty.");
        }
        JsonObject comment;
        if (commentId == null) {
            JsonObject record = u.getAsJsonObject("record");
            comment = obj("row_id", nextId(), "author_id", userId, "created_at", nowMillis(),
                    "author", str(record, "given_name") + " " + str(record, "family_name"));
            comments.add(comment);
        } else {
            comment = byId(comments, commentId);
            if (!str(comment, "author_id").equals(userId)) {
                throw new ApiError(403, "CLIENT-AUTHORIZATION-ERROR", "Only its author can edit a comment.");
            }
            comment.addProperty("edited_at", nowMillis());
        }
        comment.addProperty("text", text);
        return wrap(editable(comment, userId));
    }

    private static JsonObject editable(JsonObject comment, String userId) {
        JsonObject out = comment.deepCopy();
        out.addProperty("editable", str(comment, "author_id").equals(userId));
        return out;
    }

    private JsonElement artists(Map<String, String> q, JsonObject u) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("artists")) {
            JsonObject artist = e.getAsJsonObject().deepCopy();
            String id = str(artist, "row_id");
            boolean watched = u != null && u.getAsJsonArray("watched_artists").contains(artist.get("row_id"));
            // the watched-artists screen asks with watched_artist (AuctionsApiUrlParamBuilder.setWatchedArtist)
            if (("true".equals(q.get("watched")) || "true".equals(q.get("watched_artist"))) && !watched
                    || q.containsKey("q") && !str(artist, "name").toLowerCase(Locale.US).contains(q.get("q").toLowerCase(Locale.US))) {
                continue;
            }
            artist.addProperty("is_watched", watched);
            artist.addProperty("watch_url", url() + "artists/" + id + "/watch");
            artist.addProperty("detail_url", url() + "artists/" + id);
            list.add(artist);
        }
        return page(list, q, "result_page", "artists");
    }

    private JsonElement watch(String method, JsonObject u, String list, String id) {
        JsonArray watched = u.getAsJsonArray(list);
        JsonElement value = new com.google.gson.JsonPrimitive(id);
        watched.remove(value);
        if (method.equals("POST")) {
            watched.add(value);
        }
        return new JsonObject();
    }

    private JsonElement consign(String[] p, JsonObject body, JsonObject u) throws ApiError {
        if (!data.has("consignment_images")) {
            data.add("consignment_images", new JsonArray());
        }
        JsonArray images = data.getAsJsonArray("consignment_images");
        if (p.length > 1 && p[1].equals("images")) {
            if (!body.has("bytes")) {
                throw new ApiError(400, "INPUT-ERROR", "No image was sent.");
            }
            JsonObject image = obj("row_id", nextId(), "customer_id", str(u.getAsJsonObject("record"), "row_id"));
            image.add("bytes", body.get("bytes"));
            images.add(image);
            return wrap(obj("id", str(image, "row_id")));
        }
        require(body, "description");
        // Each image named must be one this customer uploaded.
        for (JsonElement id : body.has("image_ids") ? body.getAsJsonArray("image_ids") : new JsonArray()) {
            JsonObject image = byIdOrNull(images, id.getAsString());
            if (image == null || !str(image, "customer_id").equals(str(u.getAsJsonObject("record"), "row_id"))) {
                throw new ApiError(400, "INPUT-ERROR", "No such image: " + id.getAsString());
            }
        }
        JsonObject record = body.deepCopy();
        record.addProperty("row_id", nextId());
        record.addProperty("customer_id", str(u.getAsJsonObject("record"), "row_id"));
        data.getAsJsonArray("consignments").add(record);
        return wrap(record);
    }

    /**
     * The payment service's token call (POST /stripe/v1/tokens, form fields card[...]): a card
     * whose number passes the Luhn check and whose expiry is not past gets a token.
     */
    private JsonElement cardToken(JsonObject form) throws ApiError {
        String number = require(form, "card[number]").replaceAll("\\s", "");
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
        }
        int month = Integer.parseInt(require(form, "card[exp_month]"));
        int year = Integer.parseInt(require(form, "card[exp_year]"));
        java.util.Calendar now = java.util.Calendar.getInstance();
        if (sum % 10 != 0 || number.length() < 12 || year < 100 && year + 2000 < now.get(java.util.Calendar.YEAR)
                || year >= 100 && year * 12 + month < now.get(java.util.Calendar.YEAR) * 12 + now.get(java.util.Calendar.MONTH) + 1) {
            throw new ApiError(402, "card_error", "Your card was declined.");
        }
        String brand = number.startsWith("4") ? "Visa" : number.startsWith("5") ? "MasterCard"
                : number.startsWith("3") ? "American Express" : "Unknown";
        JsonObject card = obj("object", "card", "last4", number.substring(number.length() - 4), "brand", brand,
                "type", brand, "name", str(form, "card[name]"), "country", "US");
        card.addProperty("exp_month", month);
        card.addProperty("exp_year", year);
        card.addProperty("id", "card_" + nextId());
        JsonObject token = obj("id", "tok_" + UUID.randomUUID().toString().replace("-", ""), "object", "token",
                "type", "card", "card", card);
        token.addProperty("livemode", false);
        token.addProperty("used", false);
        token.addProperty("created", System.currentTimeMillis() / 1000);
        return token;
    }

    // ---- helpers

    /** Lots (or auctions) in the order a query asks (order_by, order); numbers compare as numbers. */
    private static void sortLots(JsonArray list, String orderBy, boolean descending) {
        if (orderBy == null) {
            return;
        }
        List<JsonElement> sorted = new ArrayList<>();
        list.forEach(sorted::add);
        Comparator<JsonElement> order = Comparator.comparing(e -> sortKey(e.getAsJsonObject(), orderBy), (a, b) -> {
            try {
                return new BigDecimal(a).compareTo(new BigDecimal(b));
            } catch (NumberFormatException e) {
                return a.compareTo(b);
            }
        });
        sorted.sort(descending ? order.reversed() : order);
        for (int i = 0; i < sorted.size(); i++) {
            list.set(i, sorted.get(i));
        }
    }

    private static String sortKey(JsonObject lot, String orderBy) {
        switch (orderBy) {
            case "artist_name":
                JsonArray artists = lot.getAsJsonArray("artist_records");
                return artists == null || artists.size() == 0 ? "" : str(artists.get(0).getAsJsonObject(), "name");
            case "current_bid":
                return lot.has("timed_auction_bid") ? str(lot.getAsJsonObject("timed_auction_bid"), "amount") : "0";
            case "created":
                return str(lot, "row_id");
            case "lot_number":
            case "start_time":
            case "estimate_low":
            case "estimate_high":
                return str(lot, orderBy);
            default:
                return "";
        }
    }

    /** Results a page holds: the query's page_size, else the server's default of 20. */
    private static int pageSize(Map<String, String> q) {
        return q.containsKey("page_size") ? Integer.parseInt(q.get("page_size")) : 20;
    }

    /** One page of a list: offset and page_size from the query, the next page's url in query_info. */
    private JsonObject page(JsonArray all, Map<String, String> q, String key, String path) {
        int offset = q.containsKey("offset") ? Integer.parseInt(q.get("offset")) : 0;
        int size = pageSize(q);
        JsonArray page = new JsonArray();
        for (int i = offset; i < Math.min(all.size(), offset + size); i++) {
            page.add(all.get(i));
        }
        String next = null;
        if (offset + size < all.size()) {
            Map<String, String> nq = new HashMap<>(q);
            nq.put("offset", String.valueOf(offset + size));
            StringBuilder sb = new StringBuilder(url()).append(path).append('?');
            for (Map.Entry<String, String> e : nq.entrySet()) {
                sb.append(e.getKey()).append('=').append(java.net.URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8)).append('&');
            }
            next = sb.substring(0, sb.length() - 1);
        }
        return obj(key, page, "query_info", queryInfo(all.size(), offset, next));
    }

    private static JsonObject queryInfo(int total, int offset, String next) {
        JsonObject info = obj("next_page_url", next);
        info.addProperty("total_num_results", total);
        info.addProperty("page_start_offset", offset);
        return info;
    }

    private static JsonObject byId(JsonArray list, String id) throws ApiError {
        JsonObject o = byIdOrNull(list, id);
        if (o == null) {
            throw new ApiError(404, "RESOURCE-NOT-FOUND", "Not found: " + id);
        }
        return o;
    }

    private static JsonObject byIdOrNull(JsonArray list, String id) {
        for (JsonElement e : list) {
            if (str(e.getAsJsonObject(), "row_id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static void replaceById(JsonArray list, JsonObject item) {
        for (int i = 0; i < list.size(); i++) {
            if (str(list.get(i).getAsJsonObject(), "row_id").equals(str(item, "row_id"))) {
                list.set(i, item);
                return;
            }
        }
        list.add(item);
    }

    private static String require(JsonObject o, String field) throws ApiError {
        String value = str(o, field);
        if (value.trim().isEmpty()) {
            throw new ApiError(400, "INPUT-ERROR", "Missing field: " + field);
        }
        return value;
    }

    private static String str(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            Object v = keyValues[i + 1];
            if (v instanceof JsonElement) {
                o.add((String) keyValues[i], (JsonElement) v);
            } else if (v != null) {
                o.addProperty((String) keyValues[i], String.valueOf(v));
            }
        }
        return o;
    }

    private static JsonObject wrap(JsonElement response) {
        return obj("response", response);
    }

    private static JsonObject error(String errorClass, String message) {
        JsonArray superclasses = new JsonArray();
        superclasses.add("ERROR");
        return obj("error", obj("message", message, "class", errorClass, "superclasses", superclasses));
    }

    private String nextId() {
        return String.valueOf(ids.incrementAndGet());
    }

    /** Now as the app reads comment times: to the millisecond. */
    private static String nowMillis() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private static String now() {
        return format(new Date());
    }

    private static String format(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
