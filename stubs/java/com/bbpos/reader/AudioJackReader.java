/*
 * Stand-in for the audio-jack EMV card reader, a device that can't be had here. It hears the
 * phone's headset output (onPhoneAudio: 16-bit little-endian PCM, 44.1 kHz, mono), answers the
 * commands it finds there, and produces the signal of the phone's microphone line (read). A card
 * is presented with swipe or insertCard. It holds no keys and runs no EMV kernel: its device info
 * and KSNs are fixed records, and an inserted card goes through the first EMV requests only.
 *
 * Link: a data frame is command, 0x01, flag, 2-byte big-endian length, payload, XOR check byte;
 * a status frame is command, 0x00, status, XOR check byte. Bits are sent as a run of half-bit
 * pulses, one full pulse, then per bit one full pulse when it differs from the bit before
 * (starting from 1) or two half pulses when it repeats. The first payload byte of the phone's
 * commands says which rate (2000, 4000 or 7350 bit/s) and polarity the answers take.
 */
package com.bbpos.reader;

import java.io.ByteArrayOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public class AudioJackReader {

    private static final int SAMPLE_RATE = 44100;
    private static final short AMPLITUDE = 20000;
    private static final long LATENCY_MS = 40;

    /** Reply frames waiting for the microphone line, with the time each becomes audible. */
    private final ArrayDeque<short[]> output = new ArrayDeque<short[]>();
    private final ArrayDeque<Long> readyAt = new ArrayDeque<Long>();
    private short[] current;
    private int currentPos;

    private int mode = 0x02;
    private boolean checkCardPending;
    private String insertedPan;
    private final List<String> commandLog = new ArrayList<String>();

    /** Command bytes heard so far, as two hex digits each, in order. */
    public synchronized List<String> commands() {
        return new ArrayList<String>(commandLog);
    }

    // ---- phone to reader ----

    public void onPhoneAudio(byte[] pcm) {
        short[] samples = new short[pcm.length / 2];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (short) ((pcm[2 * i] & 0xFF) | (pcm[2 * i + 1] << 8));
        }
        byte[] frame = demodulate(samples);
        if (frame != null) {
            handle(frame);
        }
    }

    /** Run lengths of the signal's levels, ignoring silence; the frame they carry, or null. */
    static byte[] demodulate(short[] samples) {
        List<Integer> runs = new ArrayList<Integer>();
        int run = 0;
        int level = 0;
        for (short s : samples) {
            int l = s > 0 ? 1 : s < 0 ? -1 : 0;
            if (l == 0) {
                continue;
            }
            if (l == level) {
                run++;
            } else {
                if (run > 0) {
                    runs.add(run);
                }
                level = l;
                run = 1;
            }
        }
        if (runs.size() < 20) {
            return null;
        }
        double half = 0;
        for (int i = 2; i < 18; i++) {
            half += runs.get(i);
        }
        half /= 16;
        int i = 0;
        while (i < runs.size() && runs.get(i) < 1.5 * half) {
            i++;
        }
        i++;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int bit = 1;
        int value = 0;
        int count = 0;
        while (i < runs.size()) {
            if (runs.get(i) >= 1.5 * half) {
                bit = 1 - bit;
                i++;
            } else {
                i += 2;
            }
            value = (value << 1) | bit;
            if (++count == 8) {
                bytes.write(value);
                value = 0;
                count = 0;
            }
        }
        byte[] data = bytes.toByteArray();
        if (data.length < 4) {
            return null;
        }
        int size = data[1] == 0x01 && data.length >= 6 ? ((data[3] & 0xFF) << 8 | data[4] & 0xFF) + 6 : 4;
        if (data.length < size) {
            return null;
        }
        byte check = 0;
        for (int k = 0; k < size - 1; k++) {
            check ^= data[k];
        }
        if (check != data[size - 1]) {
            return null;
        }
        byte[] frame = new byte[size];
        System.arraycopy(data, 0, frame, 0, size);
        return frame;
    }

    private synchronized void handle(byte[] frame) {
        byte command = frame[0];
        commandLog.add(String.format("%02X", command & 0xFF));
        if (frame[1] == 0x00) {
            return; // the phone's acknowledgement of a status frame
        }
        byte[] payload = new byte[frame.length - 6];
        System.arraycopy(frame, 5, payload, 0, payload.length);
        // Commands that carry no mode byte: 12, 28, 4 and 0x80 (terminal time).
        if (command != 12 && command != 28 && command != 4 && command != (byte) 0x80 && payload.length > 0) {
            mode = payload[0] & 0xFF;
        }
        switch (command) {
            case 80: // handshake: device info
                sendData(80, tlv("D7", "070A00") + tlv("D3", hexText("AJR-1")) + tlv("D4", "02")
                        + tlv("DF3A", "00F0"));
                break;
            case 42: // KSNs
                sendData(42, tlv("C0", "FFFF9876543210E00001") + tlv("C1", "FFFF9876543210E00002")
                        + tlv("C2", "FFFF9876543210E00003"));
                break;
            case 122: // check card: wait for a card
                sendStatus(122, 0);
                checkCardPending = true;
                break;
            case 126: // cancel check card
                checkCardPending = false;
                sendStatus(126, 0);
                break;
            case 8: // start EMV on the inserted card
                if (insertedPan == null) {
                    sendData(8, "07" + "05"); // transaction result: NOT_ICC
                } else {
                    sendData(8, "01" + "0D"); // display: PLEASE_WAIT
                    sendData(8, "02"); // request terminal time
                }
                break;
            case (byte) 0x80: // terminal time (one byte per two-digit field), then the online request
                sendStatus(0x80, 0);
                if (insertedPan != null) {
                    sendData(8, "03" + tlv("5A", insertedPan) + tlv("9A", String.format("%02d%02d%02d", payload[0], payload[1], payload[2]))
                            + tlv("9F27", "80") + tlv("9F26", "1A2B3C4D5E6F7081"));
                }
                break;
            case 118: // APDU exchange: every APDU succeeds
                sendData(118, String.format("%02X", payload.length > 1 ? payload[1] & 0xFF : 0) + "9000");
                break;
            case 12: // server connectivity
                sendStatus(12, 0);
                break;
            default:
                sendStatus(command, -15); // not available on this reader
        }
    }

    // ---- cards ----

    /** Swipes a card (3-digit service code) while the phone waits for one; false when it does not. */
    public synchronized boolean swipe(String pan, String cardholderName, String expiryYymm, String serviceCode) {
        if (!checkCardPending) {
            return false;
        }
        checkCardPending = false;
        sendData(122, tlv("C3", "04") + tlv("5A", maskPan(pan)) + tlv("5F20", hexText(cardholderName))
                + tlv("5F24", expiryYymm) + tlv("5F30", "0" + serviceCode));
        return true;
    }

    /** Inserts a chip card while the phone waits for one; false when it does not. */
    public synchronized boolean insertCard(String pan) {
        if (!checkCardPending) {
            return false;
        }
        checkCardPending = false;
        insertedPan = pan;
        sendData(122, tlv("C3", "01"));
        return true;
    }

    private static String maskPan(String pan) {
        StringBuilder masked = new StringBuilder(pan);
        for (int i = 6; i < pan.length() - 4; i++) {
            masked.setCharAt(i, 'F');
        }
        if (masked.length() % 2 != 0) {
            masked.append('F');
        }
        return masked.toString();
    }

    // ---- reader to phone ----

    /** Fills the microphone buffer: reply signal once it is due, else silence. */
    public int read(short[] buffer, int offset, int length) {
        synchronized (this) {
            if (current == null && !output.isEmpty() && readyAt.peek() <= System.currentTimeMillis()) {
                readyAt.poll();
                current = output.poll();
                currentPos = 0;
            }
            if (current != null) {
                int n = Math.min(length, current.length - currentPos);
                System.arraycopy(current, currentPos, buffer, offset, n);
                currentPos += n;
                if (currentPos >= current.length) {
                    current = null;
                }
                return n;
            }
        }
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        for (int i = 0; i < length; i++) {
            buffer[offset + i] = 0;
        }
        return length;
    }

    private void sendStatus(int command, int status) {
        byte[] frame = { (byte) command, 0x00, (byte) status, 0 };
        frame[3] = (byte) (frame[0] ^ frame[1] ^ frame[2]);
        queue(frame);
    }

    private void sendData(int command, String payloadHex) {
        byte[] payload = fromHex(payloadHex);
        byte[] frame = new byte[payload.length + 6];
        frame[0] = (byte) command;
        frame[1] = 0x01;
        frame[3] = (byte) (payload.length >> 8);
        frame[4] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 5, payload.length);
        for (int i = 0; i < frame.length - 1; i++) {
            frame[frame.length - 1] ^= frame[i];
        }
        queue(frame);
    }

    private void queue(byte[] frame) {
        int bitsPerSecond = (mode & 0xFE) == 0x02 ? 2000 : (mode & 0xFE) == 0x00 ? 4000 : 7350;
        output.add(modulate(frame, bitsPerSecond, (mode & 1) == 1));
        long last = readyAt.isEmpty() ? System.currentTimeMillis() : readyAt.peekLast();
        readyAt.add(Math.max(last, System.currentTimeMillis() + LATENCY_MS));
    }

    static short[] modulate(byte[] frame, int bitsPerSecond, boolean inverted) {
        List<Double> widths = new ArrayList<Double>();
        for (int i = 0; i < 64; i++) {
            widths.add(0.5);
        }
        widths.add(1.0);
        int level = 1;
        for (byte b : frame) {
            for (int bit = 7; bit >= 0; bit--) {
                int value = (b >> bit) & 1;
                if (value == level) {
                    widths.add(0.5);
                    widths.add(0.5);
                } else {
                    widths.add(1.0);
                    level = value;
                }
            }
        }
        for (int i = 0; i < 8; i++) {
            widths.add(0.5);
        }
        double samplesPerBit = (double) SAMPLE_RATE / bitsPerSecond;
        double total = 0;
        for (double w : widths) {
            total += w;
        }
        int silence = (int) (samplesPerBit * 10) + 1;
        short[] out = new short[(int) Math.ceil(total * samplesPerBit) + 2 * silence];
        double position = silence;
        short high = inverted ? (short) -AMPLITUDE : AMPLITUDE;
        boolean up = true;
        for (double w : widths) {
            int from = (int) Math.round(position);
            position += w * samplesPerBit;
            int to = (int) Math.round(position);
            for (int i = from; i < to; i++) {
                out[i] = up ? high : (short) -high;
            }
            up = !up;
        }
        return out;
    }

    // ---- hex and TLV ----

    private static String tlv(String tag, String valueHex) {
        return tag + String.format("%02X", valueHex.length() / 2) + valueHex;
    }

    private static String hexText(String text) {
        return toHex(text.getBytes(java.nio.charset.StandardCharsets.US_ASCII));
    }

    private static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    private static byte[] fromHex(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }
}
