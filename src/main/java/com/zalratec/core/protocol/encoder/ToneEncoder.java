package com.zalratec.core.protocol.encoder;

import android.media.AudioTrack;

import com.zalratec.core.ReaderSettings;

/**
 * Turns a command into the audio the reader listens for, after the channel's settings (rate,
 * polarity, lead-in, baud rate).
 */
public abstract class ToneEncoder {

    public ReaderSettings settings;

    /** Returns a loaded static AudioTrack that plays the command, or null for no command. */
    public abstract AudioTrack encode(byte[] buffer);
}
