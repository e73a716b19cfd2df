/*
 * Mutable holder with public fields for a reader's reply and session data: byte buffers,
 * string-keyed tag maps, device identity strings, transport and header enums, and counters. It has
 * no behaviour of its own, and callers read and write the fields directly.
 */
package com.zalratec.core;

import java.util.Map;

public final class DeviceState {
    public byte[] responseData;
    public Map<String, byte[]> tagsMapA;
    public Map<String, byte[]> tagsMapB;
    public Map<String, byte[]> tagsMapC;
    public EncryptType transport;
    public byte flags;
    public boolean ready;
    public byte[] payload;
    public byte[] nonce;
    public byte[] challenge;
    public byte[] cipherText;
    public String serialNumber;
    public String modelName;
    public String firmwareVersion;
    public byte[] signature;
    public byte[] hashValue;
    public int sequenceNumber;
    public int errorCode;
    public int retryCount;
    public boolean online;
    public CtlsApplication responseHeader;
    public EncodeType requestHeader;
    public byte[] keyData;
    public byte commandCode;
    public EventType protocolVersion;
    public int statusCode;
    public int blockLength;
    public byte[] rawReply;
    public int blockOffset;
    public byte[] sessionKey;
    public int emvResult;
    /** Version byte of an extended reply, the length and bytes of its message block, and the signature length. */
    public byte version;
    public int length;
    public byte[] buffer;
    public int offset;
    /**
     * The retry counter starts at zero, and lastError stays null until a caller sets it.
     */
    public int attempts = 0;
    public String lastError = null;
}
