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
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TimedSocketServer {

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

    /** Sends one text message to every connected client (frames as the live room's server writes them). */
    public void broadcast(String text) {
        for (OutputStream out : clients) {
            if (!LiveSaleServer.send(out, text)) {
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
            for (String line = LiveSaleServer.readLine(in); !line.isEmpty(); line = LiveSaleServer.readLine(in)) {
                if (line.toLowerCase().startsWith("sec-websocket-key:")) {
                    key = line.substring(line.indexOf(':') + 1).trim();
                }
            }
            out = s.getOutputStream();
            out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Accept: " + LiveSaleServer.accept(key) + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.flush();
            clients.add(out);
            // Reads the client's frames, and drops them, until it closes.
            while (LiveSaleServer.readFrame(in) != null) {
            }
        } catch (IOException | NoSuchAlgorithmException e) {
            // the client is gone
        } finally {
            if (out != null) {
                clients.remove(out);
            }
        }
    }
}
