/*
 * Stand-in for the device maker's key-management add-on (com.bbpos.audio.KeyManager, served by
 * no registry): only the listener type that the controller hands key results to.
 */
package com.bbpos.audio;

import java.util.Hashtable;

public final class KeyManager {

    private KeyManager() {
    }

    public interface KeyListener {

        void injectMasterKeyResult(boolean success, Hashtable<String, String> data);

        void keyExchangeResult(boolean success, Hashtable<String, String> data);

        void integrityCheckResult(boolean valid);
    }
}
