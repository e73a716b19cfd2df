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
    /** The result code the command that filled this buffer ended with. */
    public int code;
    /** The timeout (seconds) the exchange was given. */
    public int timeout;
}
