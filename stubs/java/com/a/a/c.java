/*
 * Stand-in for the encryptor of a card-data encryption kit that no registry serves (com.a.a):
 * only the members that the project calls. It encrypts with the payment service's RSA public key
 * (RSA/ECB/PKCS1Padding, in blocks the key can take) and returns the key id, '|', and the
 * Base64 of the blocks.
 */
package com.a.a;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;

import javax.crypto.Cipher;

public final class c {

    /** The public key. */
    public RSAPublicKey a_4;

    /** The key's id. */
    public String b;

    public String a(String data) {
        if (a_4 == null) {
            throw new IllegalStateException("No public key");
        }
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, a_4);
            byte[] plain = data.getBytes(StandardCharsets.UTF_8);
            int block = (a_4.getModulus().bitLength() + 7) / 8 - 11;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < plain.length; i += block) {
                byte[] sealed = cipher.doFinal(plain, i, Math.min(block, plain.length - i));
                out.write(sealed, 0, sealed.length);
            }
            return b + '|' + Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
