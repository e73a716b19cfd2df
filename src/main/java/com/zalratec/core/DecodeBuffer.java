package com.zalratec.core;

/**
 * Public mutable fields; nothing here keeps length, start and end consistent with data.
 */
public final class DecodeBuffer {
    public byte[] data;
    public int length;
    public int[] indices;
    public int start;
    public int end;
    public byte flag;
}
