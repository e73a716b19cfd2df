package com.zalratec.core;

import java.util.Map;

/**
 * Mutable per-reader state held in public fields. attempts starts at 0 and lastError at null.
 * Every other field keeps the Java default until something assigns it.
 */
public final class DeviceState {
    public byte[] responseData;
    public Map<String, byte[]> tagsMapA;
    public Map<String, byte[]> tagsMapB;
    public Map<String, byte[]> tagsMapC;
    public ReaderConstants.ConnectionType transport;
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
    public ReaderConstants.ProtocolType responseHeader;
    public ReaderConstants.ReaderType requestHeader;
    public byte[] keyData;
    public byte commandCode;
    public ReaderConstants.DeviceInfo protocolVersion;
    public byte statusCode;
    public int blockLength;
    public byte[] rawReply;
    public int blockOffset;
    public byte[] sessionKey;
    public int attempts = 0;
    public String lastError = null;
}
