package com.lantafen.protocol.sdk.comm;

/**
 * A steady tone the channel plays on the audio output: the reader takes power and its wake-up
 * signal from it (2400 Hz while a connect waits for the reader's answer).
 */
public enum Tone {
    T_2000Hz(2000),
    T_2400Hz(2400);

    public final int frequency;

    Tone(int frequency) {
        this.frequency = frequency;
    }
}
