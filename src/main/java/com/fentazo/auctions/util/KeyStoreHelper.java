package com.fentazo.auctions.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the saved credentials (AES-GCM, a random IV in front of each value, Base64) with a key
 * made once per install and kept in the app's private "keystore" preferences.
 */
public final class KeyStoreHelper {

    private static final String TAG = "KeyStoreHelper";
    private static final String PREFS = "keystore";
    private static final String PREFS_KEY = "key";
    private static final int IV_LENGTH = 12;

    private static KeyStoreHelper instance;

    private final SecretKey key;
    private final SecureRandom random = new SecureRandom();

    public static synchronized KeyStoreHelper getInstance(Context context) {
        if (instance == null) {
            instance = new KeyStoreHelper(context.getApplicationContext());
        }
        return instance;
    }

    private KeyStoreHelper(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String stored = prefs.getString(PREFS_KEY, null);
        if (stored != null) {
            key = new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
        } else {
            try {
                KeyGenerator generator = KeyGenerator.getInstance("AES");
                generator.init(256);
                key = generator.generateKey();
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
            prefs.edit().putString(PREFS_KEY, Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP)).apply();
        }
    }

    /** Returns the encrypted text, or null for null. */
    public String encrypt(String plain) {
        if (plain == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(ByteBuffer.allocate(IV_LENGTH + sealed.length).put(iv).put(sealed).array(),
                    Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Returns the plain text, or null for null or a value this install's key did not encrypt. */
    public String decrypt(String encrypted) {
        if (encrypted == null) {
            return null;
        }
        try {
            byte[] data = Base64.decode(encrypted, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, data, 0, IV_LENGTH));
            return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            LogUtil.LOGE(TAG, e, "Could not decrypt a saved value");
            return null;
        }
    }
}
