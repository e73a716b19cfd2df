package com.lantafen.serial;

/**
 * Implemented inside Rs232Reader. The controller reports connection and readiness through it.
 */
public interface Rs232Monitor {
    void onConnected();
    void onReaderReady();
}
