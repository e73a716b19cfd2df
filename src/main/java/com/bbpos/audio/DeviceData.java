package com.bbpos.audio;

/**
 * A CA public key record for updateCapk: RID (identifier, 10 hex), key index (version, 2 hex),
 * hash algorithm (type, 2 hex), modulus (data), exponent (code, 2 or 6 hex), expiry date, SHA-1
 * hash (40 hex) and checksum (4 hex).
 */
public class DeviceData {
    public String hash;
    public String type;
    public String identifier;
    public String version;
    public String data;
    public String code;
    public String checksum;
    public String expiry;

    @Override
    public String toString() {
        return "DeviceData[rid=" + identifier + ", index=" + version + "]";
    }
}
