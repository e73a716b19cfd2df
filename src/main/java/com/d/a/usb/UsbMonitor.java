/*
 * Events that UsbReader's private UsbEvents receives: data, connection, readiness and
 * disconnection.
 */
package com.d.a.usb;

public interface UsbMonitor {
    void onData(byte[] data);
    void onConnected();
    void onReaderReady();
    void onDisconnected();
}
