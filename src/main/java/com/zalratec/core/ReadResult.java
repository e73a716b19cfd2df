/*
 * Plain result of one read: the bytes plus flags for validity and completeness.
 */
package com.zalratec.core;

public final class ReadResult {
    public byte[] data;
    public boolean valid;
    public boolean complete;
}
