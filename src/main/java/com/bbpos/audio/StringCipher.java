package com.bbpos.audio;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The cipher of config strings: a config is hex text of Triple DES (CBC, zero IV, no padding of
 * its own) under the 24-byte key that AudioConfig.loadConfig puts together. Its plain text is
 * an 8-byte random block, the comma-separated fields, then 1 to 8 bytes each holding their count.
 */
final class StringCipher {

    /** First part of the config key, masked by AudioConfig.xorKeyA. */
    protected static final byte[] keyPart = {
            (byte) 0x44, (byte) 0x22, (byte) 0x3a, (byte) 0x61, (byte) 0x77, (byte) 0x8d, (byte) 0x4b, (byte) 0x96 };

    private StringCipher() {
    }

    /** Returns the plain text as hex; a malformed input or key throws. */
    static String decrypt(String hexData, String hexKey) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(ByteCodec.fromHex(hexKey), "DESede"),
                new IvParameterSpec(new byte[8]));
        return ByteCodec.toHex(cipher.doFinal(ByteCodec.fromHex(hexData)));
    }
}
