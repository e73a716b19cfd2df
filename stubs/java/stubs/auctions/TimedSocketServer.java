/*
 * Stand-in for the timed-auction socket of the auction house's servers: a minimal WebSocket server
 * on a loopback port that sends every connected client the JSON messages the REST stand-in posts
 * ({"type": ..., "data": ...}, the protocol TimedAuctionService reads). What clients send is read
 * and dropped; a close frame or a broken connection ends a client.
 */
package stubs.auctions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TimedSocketServer {

    private static final String GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

    private final ServerSocket serverSocket;
    private final List<OutputStream> clients = new CopyOnWriteArrayList<>();

    public TimedSocketServer() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::acceptLoop, "timed-socket-accept");
        accept.setDaemon(true);
        accept.start();
    }

    public String url() {
        return "ws://127.0.0.1:" + serverSocket.getLocalPort() + "/timed";
    }

    public int clientCount() {
        return clients.size();
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    /** Sends one text message to every connected client. */
    public void broadcast(String text) {
        byte[] payload = text.getBytes(StandardCharsets.UTF_8);
        for (OutputStream out : clients) {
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
            } catch (IOException e) {
                clients.remove(out);
            }
        }
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Thread client = new Thread(() -> serve(socket), "timed-socket-client");
                client.setDaemon(true);
                client.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        OutputStream out = null;
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            String key = null;
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                if (line.toLowerCase().startsWith("sec-websocket-key:")) {
                    key = line.substring(line.indexOf(':') + 1).trim();
                }
            }
            out = s.getOutputStream();
            out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Accept: " + accept(key) + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.flush();
            clients.add(out);
            // Reads the client's frames until it closes.
            while (true) {
                int b0 = in.read();
                int b1 = in.read();
                if (b0 < 0 || b1 < 0 || (b0 & 0x0f) == 0x8) {
                    break;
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
                in.skipNBytes(((b1 & 0x80) != 0 ? 4 : 0) + length);
            }
        } catch (IOException | NoSuchAlgorithmException e) {
            // the client is gone
        } finally {
            if (out != null) {
                clients.remove(out);
            }
        }
    }

    private static String accept(String key) throws NoSuchAlgorithmException {
        byte[] sha1 = MessageDigest.getInstance("SHA-1").digest((key + GUID).getBytes(StandardCharsets.US_ASCII));
        return Base64.getEncoder().encodeToString(sha1);
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }
}
