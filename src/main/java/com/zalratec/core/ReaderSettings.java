/*
 * Holds reader settings, with defaults set in the constructor, plus one decoder slot per device
 * type looked up by ordinal. copy builds a new instance field by field and clone returns that
 * copy; the copy takes the effective timeout as its timeout, so a speedMode of 1 fixes it at 600
 * there.
 */
package com.zalratec.core;

/**
 * Reader configuration settings.
 */
public final class ReaderSettings implements Cloneable {
    public int sampleRate;
    public int channel;
    public int gain;
    public short mode;
    public int outputRate;
    public short level;
    private String label;
    public int baudRate;
    public byte frameFormat;
    private String tag;
    private CardReader.Decoder[] decoders;
    private short state;
    public short timeout;
    public short speedMode;
    public short retryCount;
    public short version;

    public ReaderSettings() {
        this.sampleRate = 48000;
        this.channel = 0;
        this.gain = 0;
        this.mode = 0;
        this.outputRate = 48000;
        this.level = 0;
        this.label = null;
        this.baudRate = 9600;
        this.frameFormat = 0x30;
        this.tag = "";
        // Sized to the number of DeviceType values so any non-null type's ordinal is a valid
        // index; every slot starts null.
        this.decoders = new CardReader.Decoder[CaptureTypes.DeviceType.values().length];
        this.state = 0;
        this.timeout = 200;
        this.speedMode = 0;
        this.retryCount = 0;
        this.version = 0;
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        // Delegates to copy rather than Object.clone, so the result follows copy's rules,
        // including the timeout change.
        return copy();
    }

    /** The decoder that turns this device type's audio answer into frames, or null. */
    public final CardReader.Decoder decoderFor(CaptureTypes.DeviceType type) {
        return type == null ? null : decoders[type.ordinal()];
    }

    /** Returns 600 when speedMode is 1, otherwise timeout. */
    public final short effectiveTimeout() {
        return speedMode == 1 ? 600 : timeout;
    }

    /** Creates a copy of these settings; the copy's timeout is the effective timeout. */
    public final ReaderSettings copy() {
        ReaderSettings c = new ReaderSettings();
        c.sampleRate = this.sampleRate;
        c.channel = this.channel;
        c.gain = this.gain;
        c.mode = this.mode;
        c.outputRate = this.outputRate;
        c.level = this.level;
        c.label = this.label;
        c.baudRate = this.baudRate;
        c.frameFormat = this.frameFormat;
        c.tag = this.tag;
        // Gives the copy its own array holding the same Decoder references; changing a slot in one
        // leaves the other alone.
        c.decoders = this.decoders.clone().clone();
        c.state = this.state;
        // Example: speedMode 1 with timeout 200 gives the copy timeout 600; with speedMode 0 the
        // 200 is kept.
        c.timeout = effectiveTimeout();
        c.speedMode = this.speedMode;
        c.retryCount = this.retryCount;
        c.version = this.version;
        return c;
    }
}
