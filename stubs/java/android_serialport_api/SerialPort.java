/*
 * Stand-in for android_serialport_api.SerialPort, which no registry serves. Instead of opening a
 * tty it joins the SDK to a plain simulated RS-232 card reader: field a is what the reader sends,
 * field b what the SDK writes to it. The reader takes the SDK's length-prefixed ViVOtech2 frames
 * and answers each with a ViVOtech2 reply (same command byte, status, length, data, CRC) cut into
 * 64-byte packets of a report byte and 63 data bytes, as the SDK's serial code reads them. A card
 * swiped at it (swipe) is what the next read-MSR command (0x29) answers with.
 */
package android_serialport_api;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.Deque;

public class SerialPort {

    private static final byte[] SIGNATURE = {'V', 'i', 'V', 'O', 't', 'e', 'c', 'h', '2', 0};
    private static final Deque<byte[]> swipes = new ArrayDeque<byte[]>();

    /** What the reader sends to the SDK. */
    public final InputStream a;
    /** What the SDK sends to the reader. */
    public final OutputStream b;

    private final ReaderOutput toHost = new ReaderOutput();
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    public SerialPort(File device) throws SecurityException, IOException {
        this.a = toHost;
        this.b = new OutputStream() {
            @Override
            public void write(int value) throws IOException {
                write(new byte[]{(byte) value}, 0, 1);
            }

            @Override
            public void write(byte[] data, int off, int len) throws IOException {
                received(data, off, len);
            }
        };
    }

    /** A card is swiped at the reader: its track bytes answer the next read-MSR command. */
    public static void swipe(byte[] tracks) {
        synchronized (swipes) {
            swipes.add(tracks.clone());
        }
    }

    public void close() {
        toHost.closed = true;
    }

    private synchronized void received(byte[] data, int off, int len) {
        pending.write(data, off, len);
        byte[] buf = pending.toByteArray();
        int start = indexOf(buf, SIGNATURE);
        if (start < 0 || buf.length < start + 16) {
            return;
        }
        int dataLen = ((buf[start + 12] & 0xFF) << 8) | (buf[start + 13] & 0xFF);
        int end = start + 14 + dataLen + 2;
        if (buf.length < end) {
            return;
        }
        pending.reset();
        pending.write(buf, end, buf.length - end);
        byte command = buf[start + 10];
        byte[] payload = new byte[0];
        byte status = 0x00;
        if (command == 0x29) {
            synchronized (swipes) {
                byte[] card = swipes.poll();
                if (card == null) {
                    status = 0x0A;
                } else {
                    payload = card;
                }
            }
        }
        toHost.send(packets(reply(command, status, payload)));
    }

    private static byte[] reply(byte command, byte status, byte[] payload) {
        byte[] frame = new byte[14 + payload.length + 2];
        System.arraycopy(SIGNATURE, 0, frame, 0, SIGNATURE.length);
        frame[10] = command;
        frame[11] = status;
        frame[12] = (byte) (payload.length >> 8);
        frame[13] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 14, payload.length);
        int crc = crc16(frame, 14 + payload.length);
        frame[frame.length - 2] = (byte) crc;
        frame[frame.length - 1] = (byte) (crc >> 8);
        return frame;
    }

    /** CRC-16/CCITT (0x1021, start 0xFFFF) over the first len bytes, low byte sent first. */
    private static int crc16(byte[] data, int len) {
        int crc = 0xFFFF;
        for (int i = 0; i < len; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }

    private static byte[] packets(byte[] frame) {
        int count = (frame.length + 62) / 63;
        byte[] out = new byte[count * 64];
        for (int i = 0; i < count; i++) {
            out[i * 64] = 0x01;
            System.arraycopy(frame, i * 63, out, i * 64 + 1, Math.min(63, frame.length - i * 63));
        }
        return out;
    }

    private static int indexOf(byte[] data, byte[] pattern) {
        outer:
        for (int i = 0; i + pattern.length <= data.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** The reader's side of the line: bytes it sent wait here until the SDK reads them. */
    private static final class ReaderOutput extends InputStream {
        private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        private byte[] data = new byte[0];
        private int pos;
        volatile boolean closed;

        synchronized void send(byte[] bytes) {
            buffer.reset();
            buffer.write(data, pos, data.length - pos);
            buffer.write(bytes, 0, bytes.length);
            data = buffer.toByteArray();
            pos = 0;
            notifyAll();
        }

        @Override
        public synchronized int available() {
            return data.length - pos;
        }

        @Override
        public synchronized int read() throws IOException {
            while (pos >= data.length) {
                if (closed) {
                    return -1;
                }
                try {
                    wait(100);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
            return data[pos++] & 0xFF;
        }

        @Override
        public synchronized int read(byte[] out, int off, int len) throws IOException {
            if (len == 0) {
                return 0;
            }
            int first = read();
            if (first < 0) {
                return -1;
            }
            out[off] = (byte) first;
            int n = Math.min(len - 1, data.length - pos);
            System.arraycopy(data, pos, out, off + 1, n);
            pos += n;
            return n + 1;
        }
    }
}
