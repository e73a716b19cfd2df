package com.lantafen.protocol.sdk.comm;

/**
 * Holds the tone the channel plays between commands; null is silence. Tasks save it, silence it
 * while they run, and set the handshake tone when they need it.
 */
public final class ToneControl {
    private volatile Tone tone;

    public Tone getTone() {
        return tone;
    }

    public void setTone(Tone tone) {
        this.tone = tone;
    }
}
