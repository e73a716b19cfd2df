package com.bbpos.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * The phone-to-reader half of the audio link: plays link frames on the headset output. Bits go
 * out at AudioConfig.rateHz in the coding that SignalDecoder reads: a run of half-bit pulses as
 * preamble, one full pulse as header, then per bit one full pulse when the bit differs from the
 * one before (starting from 1) or two half pulses when it repeats, a few half pulses to close,
 * and silence.
 */
final class PlaybackController {

    static final int SAMPLE_RATE = 44100;
    private static final int PREAMBLE_PULSES = 64;
    private static final int TRAILER_PULSES = 8;
    private static final short AMPLITUDE = 24000;

    /** Resends of the command now queued; sendCommand clears it. */
    int retryCount;
    volatile boolean active;
    private final EmvSwipeController owner;
    private AudioTrack track;

    PlaybackController(EmvSwipeController owner) {
        this.owner = owner;
    }

    synchronized void start() {
        open();
        active = true;
    }

    private void open() {
        if (track != null) {
            return;
        }
        int minSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, 8192), AudioTrack.MODE_STREAM);
        track.play();
    }

    synchronized void stop() {
        active = false;
        if (track != null) {
            track.stop();
            track.release();
            track = null;
        }
    }

    /** Applies changed settings to a running output. */
    synchronized void refresh() {
        if (active) {
            stop();
            start();
        }
    }

    /** A burst of preamble with no header: it wakes the reader and carries no frame. */
    synchronized void sendTone() {
        if (active) {
            write(modulate(null));
        }
    }

    /** Plays one frame, opening the output for it when it is stopped. */
    synchronized boolean send(byte[] frame) {
        open();
        write(modulate(frame));
        return true;
    }

    private void write(short[] samples) {
        byte[] pcm = new byte[samples.length * 2];
        for (int i = 0; i < samples.length; i++) {
            pcm[2 * i] = (byte) samples[i];
            pcm[2 * i + 1] = (byte) (samples[i] >> 8);
        }
        track.write(pcm, 0, pcm.length);
    }

    /** Pulse widths in bits: 0.5 or 1. A null frame gives the preamble alone. */
    static short[] modulate(byte[] frame, double bitsPerSecond, boolean inverted) {
        java.util.ArrayList<Double> widths = new java.util.ArrayList<Double>();
        for (int i = 0; i < PREAMBLE_PULSES; i++) {
            widths.add(0.5);
        }
        if (frame != null) {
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
            for (int i = 0; i < TRAILER_PULSES; i++) {
                widths.add(0.5);
            }
        }
        double samplesPerBit = SAMPLE_RATE / bitsPerSecond;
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

    private short[] modulate(byte[] frame) {
        return modulate(frame, AudioConfig.rateHz, AudioConfig.invertedMode);
    }
}
