package com.bbpos.audio;

/**
 * Mask of the second part of the config key (AudioConfig.loadConfig).
 */
final class XorKeys {

    protected static final byte[] mask = {
            (byte) 0x49, (byte) 0xff, (byte) 0xb8, (byte) 0xcf, (byte) 0x4c, (byte) 0x1d, (byte) 0xe0, (byte) 0x1c };

    private XorKeys() {
    }
}
