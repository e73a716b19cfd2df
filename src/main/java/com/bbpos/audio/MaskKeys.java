package com.bbpos.audio;

/**
 * Third part of the config key (AudioConfig.loadConfig), before its mask in PadKeys.
 */
final class MaskKeys {

    protected static final byte[] keyPart = {
            (byte) 0x0a, (byte) 0xbf, (byte) 0x4d, (byte) 0x12, (byte) 0xc9, (byte) 0x4f, (byte) 0xb6, (byte) 0x59 };

    private MaskKeys() {
    }
}
