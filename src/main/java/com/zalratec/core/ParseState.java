package com.zalratec.core;

import java.util.Map;

/**
 * Mutable progress of a multi-frame parse; finished and cancelled both start false.
 */
public final class ParseState {
    public int frameIndex;
    public int frameCount;
    public int frameLength;
    public Map<String, byte[]> tagsA;
    public Map<String, byte[]> tagsB;
    public Map<String, byte[]> tagsC;
    public DeviceState deviceInfo;
    /** The transaction's result code. */
    public int resultCode;
    /** Bits 0 and 1 of the reply's status byte. */
    public boolean statusBit0;
    public boolean statusBit1;
    public int statusLow;
    public int statusHigh;
    /** Bits 0 and 1 of the data's encoding type byte. */
    public int encodingBit0;
    public int encodingBit1;
    public boolean finished = false;
    public boolean cancelled = false;
}
