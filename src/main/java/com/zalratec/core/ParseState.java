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
    public boolean finished = false;
    public boolean cancelled = false;
}
