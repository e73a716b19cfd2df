/*
 * Stand-in for the auction house's XMPP server (the live-sale chat server of the app's XmppService,
 * which can't be had here): a small XMPP server on a loopback port, enough for a Smack 3.2.1 client
 * to connect and sign in (no TLS; SASL PLAIN checked against the auction house's accounts; resource
 * binding, session, an empty roster), to ask the auction's user-info query
 * (http://xmpp.quickable.com/auctionv1/user-info: the account's name), to hear who joins and leaves
 * the room (room-info events from "bank"), and to send messages to the room ("bank"), which every
 * other signed-in client of the room receives, extensions and all.
 */
package stubs.auctions;

import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class XmppServer {

    /** The accounts that may sign in, and the name each shows. */
    public interface Accounts {
        /** The account's display name when the password is right, else null. */
        String signIn(String username, String password);
    }

    private static final String USER_INFO = "http://xmpp.quickable.com/auctionv1/user-info";
    private static final String ROOM_INFO = "http://xmpp.quickable.com/auctionv1/room-info";

    private final Accounts accounts;
    private final ServerSocket serverSocket;
    private final String domain = "127.0.0.1";
    private final List<Session> sessions = new CopyOnWriteArrayList<>();

    /** port: Smack 3.2.1 reaches a service name's host on 5222 (0: any free port). */
    public XmppServer(int port, Accounts accounts) throws IOException {
        this.accounts = accounts;
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::acceptLoop, "xmpp-accept");
        accept.setDaemon(true);
        accept.start();
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    /** The host name the app's XMPP setting names. */
    public String host() {
        return domain;
    }

    public void stop() throws IOException {
        serverSocket.close();
        for (Session s : sessions) {
            s.close();
        }
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Thread client = new Thread(() -> new Session(socket).run(), "xmpp-client");
                client.setDaemon(true);
                client.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One element of the stream, read whole. */
    private static final class Element {
        String name;
        String namespace;
        final Map<String, String> attributes = new LinkedHashMap<>();
        final List<Element> children = new ArrayList<>();
        final StringBuilder text = new StringBuilder();
        String xml;

        Element child(String childName) {
            for (Element c : children) {
                if (c.name.equals(childName)) {
                    return c;
                }
            }
            return null;
        }
    }

    private final class Session {
        final Socket socket;
        OutputStream out;
        String username;
        String name;
        String jid;

        Session(Socket socket) {
            this.socket = socket;
        }

        void run() {
            try {
                out = socket.getOutputStream();
                XmlPullParser parser = new MXParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
                parser.setInput(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event == XmlPullParser.START_TAG && "stream".equals(parser.getName())) {
                        openStream();
                    } else if (event == XmlPullParser.START_TAG) {
                        handle(read(parser));
                    } else if (event == XmlPullParser.END_TAG && "stream".equals(parser.getName())) {
                        break;
                    }
                }
            } catch (IOException | XmlPullParserException | RuntimeException e) {
                // the client is gone or sent what this stand-in doesn't read
            } finally {
                close();
            }
        }

        /** A new stream: before sign-in it offers PLAIN, after it resource binding and a session. */
        void openStream() throws IOException {
            String features = username == null
                    ? "<mechanisms xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><mechanism>PLAIN</mechanism></mechanisms>"
                    : "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/><session xmlns='urn:ietf:params:xml:ns:xmpp-session'/>";
            send("<?xml version='1.0'?><stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'"
                    + " from='" + domain + "' id='s" + System.nanoTime() + "' version='1.0'>"
                    + "<stream:features>" + features + "</stream:features>");
        }

        void handle(Element e) throws IOException {
            switch (e.name) {
                case "auth": {
                    String[] plain = new String(Base64.getDecoder().decode(e.text.toString().trim()), StandardCharsets.UTF_8).split("\0", -1);
                    String user = plain.length == 3 ? plain[1] : "";
                    String shown = plain.length == 3 ? accounts.signIn(user, plain[2]) : null;
                    if (shown == null) {
                        send("<failure xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><not-authorized/></failure>");
                    } else {
                        username = user;
                        name = shown;
                        send("<success xmlns='urn:ietf:params:xml:ns:xmpp-sasl'/>");
                    }
                    break;
                }
                case "iq":
                    iq(e);
                    break;
                case "message":
                    // a message to the room reaches every other client in it
                    if (jid != null) {
                        String message = e.xml.replaceFirst("<message", "<message from='" + escape(jid) + "'");
                        for (Session s : sessions) {
                            if (s != this) {
                                s.tell(message);
                            }
                        }
                    }
                    break;
                default:
                    // presence and the rest: nothing to answer
                    break;
            }
        }

        void iq(Element e) throws IOException {
            String id = escape(e.attributes.getOrDefault("id", ""));
            Element bind = e.child("bind");
            Element session = e.child("session");
            Element query = e.child("query");
            if (username == null) {
                send("<iq type='error' id='" + id + "'><error type='auth'><not-authorized xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
            } else if (bind != null) {
                Element resource = bind.child("resource");
                jid = username + "@" + domain + "/" + (resource != null ? resource.text.toString().trim() : "auction");
                send("<iq type='result' id='" + id + "'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><jid>"
                        + escape(jid) + "</jid></bind></iq>");
                // the room tells the others who joined, and the newcomer who is there
                StringBuilder present = new StringBuilder();
                for (Session s : sessions) {
                    s.tell(s.roomEvent("joined", jid));
                    present.append("<joined>").append(escape(s.jid)).append("</joined>");
                }
                sessions.add(this);
                if (present.length() > 0) {
                    send(roomEvent(present.toString()));
                }
            } else if (session != null) {
                send("<iq type='result' id='" + id + "'/>");
            } else if (query != null && "jabber:iq:roster".equals(query.namespace)) {
                send("<iq type='result' id='" + id + "' to='" + escape(jid) + "'><query xmlns='jabber:iq:roster'/></iq>");
            } else if (query != null && USER_INFO.equals(query.namespace)) {
                String asked = query.attributes.getOrDefault("jid", jid);
                Session of = null;
                for (Session s : sessions) {
                    if (asked.equals(s.jid)) {
                        of = s;
                    }
                }
                if (of == null) {
                    send("<iq type='error' id='" + id + "'><error type='cancel'><item-not-found xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
                } else {
                    send("<iq type='result' id='" + id + "' to='" + escape(jid) + "'><query xmlns='" + USER_INFO
                            + "' jid='" + escape(asked) + "'><name>" + escape(of.name) + "</name></query></iq>");
                }
            } else if ("get".equals(e.attributes.get("type")) || "set".equals(e.attributes.get("type"))) {
                send("<iq type='error' id='" + id + "'><error type='cancel'><feature-not-implemented xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
            }
        }

        String roomEvent(String change, String who) {
            return roomEvent("<" + change + ">" + escape(who) + "</" + change + ">");
        }

        /** A message of the room (room-info events: joined and left JIDs) to this client. */
        String roomEvent(String events) {
            return "<message from='bank@" + domain + "' to='" + escape(jid) + "'><events xmlns='" + ROOM_INFO + "'>"
                    + events + "</events></message>";
        }

        /** Sends to this client; one that is gone is left to its own thread to close. */
        void tell(String xml) {
            try {
                send(xml);
            } catch (IOException e) {
                // the client is gone
            }
        }

        synchronized void send(String xml) throws IOException {
            out.write(xml.getBytes(StandardCharsets.UTF_8));
            out.flush();
        }

        void close() {
            if (sessions.remove(this)) {
                for (Session s : sessions) {
                    s.tell(s.roomEvent("left", jid));
                }
            }
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    /** Reads the element the parser is on, with its children, and its XML as the client sent it. */
    private static Element read(XmlPullParser parser) throws IOException, XmlPullParserException {
        Element e = new Element();
        e.name = parser.getName();
        e.namespace = parser.getNamespace();
        StringBuilder xml = new StringBuilder("<").append(e.name);
        if (parser.getDepth() > 0 && !"jabber:client".equals(e.namespace) && !e.namespace.isEmpty()) {
            xml.append(" xmlns='").append(escape(e.namespace)).append('\'');
        }
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            if (!"from".equals(parser.getAttributeName(i))) {
                e.attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                xml.append(' ').append(parser.getAttributeName(i)).append("='").append(escape(parser.getAttributeValue(i))).append('\'');
            }
        }
        xml.append('>');
        for (int event = parser.next(); event != XmlPullParser.END_TAG; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                Element child = read(parser);
                e.children.add(child);
                xml.append(child.xml);
            } else if (event == XmlPullParser.TEXT) {
                e.text.append(parser.getText());
                xml.append(escape(parser.getText()));
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new IOException("stream ended inside " + e.name);
            }
        }
        e.xml = xml.append("</").append(e.name).append('>').toString();
        return e;
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
    }
}
