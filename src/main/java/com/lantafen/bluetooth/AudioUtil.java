package com.lantafen.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;

import com.lantafen.protocol.Logger2;
import com.zalratec.core.CardReader;
import com.zalratec.core.CardReaderUtil;
import com.zalratec.core.DecodeBuffer;
import com.zalratec.core.DeviceState;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Controller of a classic Bluetooth (RFCOMM serial) reader: opens the socket to the paired reader,
 * writes framed commands, reads the replies, and polls for swipes while enabled.
 */
public final class AudioUtil {

    /** The serial port profile the readers speak. */
    static final UUID SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /** True while the socket to the reader is open. */
    public static volatile boolean connected;
    /** Set when discovery is not needed: the reader is paired and the adapter is on. */
    public static boolean discoveryEnabled;

    public final Context context;
    public ConnectionListener2 listener;
    public BluetoothAdapter adapter;
    public BluetoothSocket socket;
    public InputStream inputStream;
    public OutputStream outputStream;
    /** The link events receiver, registered while the handler is set up. */
    public BroadcastReceiver receiver;
    public boolean registered;
    public volatile boolean polling;
    public int pollCount;
    public PollThread pollThread;
    /** True while a poll thread runs; stopRequested asks it to end. */
    public volatile boolean running;
    public volatile boolean stopRequested;
    private volatile boolean awaitingReply;

    public AudioUtil(Context context, ConnectionListener2 listener, ReaderToken token) {
        this.context = context;
        this.listener = listener;
    }

    /** True while a reader link is up. */
    public static boolean isAvailable() {
        return connected;
    }

    public static boolean isConnected() {
        return connected;
    }

    /** Opens the RFCOMM socket to the reader and reports the connect to the listener. */
    public final boolean connect(BluetoothDevice device) {
        if (connected) {
            return true;
        }
        if (device == null) {
            return false;
        }
        try {
            socket = device.createRfcommSocketToServiceRecord(SPP);
            socket.connect();
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
            connected = true;
        } catch (IOException e) {
            Logger2.warn("SDK::BT Controller", "connect failed: " + e);
            socket = null;
            if (listener != null) {
                listener.onError();
            }
            return false;
        }
        if (listener != null) {
            listener.onConnect();
        }
        return true;
    }

    /** Ends the swipe polling so the next read belongs to a command. */
    public final void setDisconnected() {
        polling = false;
        if (pollThread != null) {
            pollThread.cancelled = true;
            pollThread = null;
        }
    }

    /** Writes a framed command without waiting for its reply. */
    public final boolean sendCommand(byte[] frame) {
        if (!connected || outputStream == null || frame == null) {
            return false;
        }
        try {
            outputStream.write(frame);
            outputStream.flush();
            return true;
        } catch (IOException e) {
            Logger2.warn("SDK::BT Controller", "write failed: " + e);
            return false;
        }
    }

    /**
     * Writes a framed command and returns the reader's reply, or null after timeout seconds. It
     * holds this controller's lock, so it waits for a poll read under way to end first.
     */
    public final synchronized byte[] readResponse(byte[] frame, int timeout) {
        if (!sendCommand(frame)) {
            return null;
        }
        awaitingReply = true;
        try {
            return readFrame(System.currentTimeMillis() + Math.max(1, timeout) * 1000L);
        } finally {
            awaitingReply = false;
        }
    }

    /**
     * Reads one whole reply into capture within timeoutSeconds counted from startTime, as
     * CardReader passes them; false when nothing arrived.
     */
    public final boolean readMessage(int timeoutSeconds, long startTime, DecodeBuffer capture) {
        byte[] data = readFrame(startTime + timeoutSeconds * 1000L);
        if (data == null) {
            return false;
        }
        capture.data = data;
        capture.length = data.length;
        return true;
    }

    /**
     * Collects the bytes of one reply: everything that arrives until the line stays quiet for
     * 100 ms after the first byte, or the deadline passes. A read that throws means the link
     * dropped: it is marked down, which also ends a poll.
     */
    private byte[] readFrame(long deadline) {
        if (inputStream == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        long quietSince = 0;
        try {
            while (System.currentTimeMillis() < deadline) {
                int available = inputStream.available();
                if (available > 0) {
                    int n = inputStream.read(buf, 0, Math.min(buf.length, available));
                    if (n > 0) {
                        out.write(buf, 0, n);
                        quietSince = System.currentTimeMillis();
                    }
                } else if (out.size() > 0 && System.currentTimeMillis() - quietSince >= 100) {
                    break;
                } else {
                    Thread.sleep(10);
                }
            }
        } catch (IOException e) {
            Logger2.warn("SDK::BT Controller", "read failed: " + e);
            connected = false;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return out.size() > 0 ? out.toByteArray() : null;
    }

    /** Polls the link for swipes and hands each one, parsed, to the listener. */
    public final class PollThread extends Thread {
        public volatile boolean cancelled;

        @Override
        public void run() {
            running = true;
            stopRequested = false;
            while (!cancelled && !stopRequested && connected && polling) {
                if (awaitingReply) {
                    pause();
                    continue;
                }
                byte[] data;
                // Under the lock that readResponse holds from its write to the reply, so a poll
                // read never takes a command's reply; a poll cancelled meanwhile reads nothing.
                synchronized (AudioUtil.this) {
                    data = cancelled ? null : readFrame(System.currentTimeMillis() + 200);
                }
                pollCount++;
                if (data == null || cancelled) {
                    continue;
                }
                if (listener != null) {
                    listener.onData(data);
                    DeviceState state = new DeviceState();
                    CardReaderUtil.parseTrackFrame(data, state);
                    listener.onStatus(state);
                }
            }
            polling = false;
            running = false;
        }

        private void pause() {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                cancelled = true;
            }
        }
    }
}
