package com.bbpos.audio;

/**
 * Hex text to bytes and back. Hex output is upper case, two digits a byte.
 */
final class ByteCodec {

    /** The controller that was built last. */
    static EmvSwipeController owner;

    private ByteCodec() {
    }

    /**
     * Packs each pair of digits into one byte, so a string of decimal digits comes out as packed
     * BCD. A non-hex digit or an odd length throws.
     */
    static byte[] hexToBytes(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("odd hex length");
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("not hex: " + hex);
            }
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }

    static byte[] fromHex(String hex) {
        return hexToBytes(hex);
    }

    static String toHexString(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16)));
            sb.append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
        }
        return sb.toString();
    }

    static String toHex(byte[] data) {
        return toHexString(data);
    }
}
