package com.bbpos.audio;

/**
 * The check byte of a link frame: the XOR of its bytes.
 */
final class FrameChecksum {

    private FrameChecksum() {
    }

    static byte compute(byte[] data) {
        byte sum = 0;
        for (byte b : data) {
            sum ^= b;
        }
        return sum;
    }
}
