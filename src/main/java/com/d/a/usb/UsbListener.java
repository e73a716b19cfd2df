/*
 * Callback interface for USB reader events. UsbReader calls onConnect, onReceive and onDisconnect
 * on it and also passes it to UsbController.
 */
package com.d.a.usb;

import com.zalratec.core.DeviceState;

public interface UsbListener {
    void onConnect();
    void onError();
    void onReceive(byte[] data);
    void onData(byte[] data);
    void onResponse(byte[] data);
    void onDisconnect();
    void onStatus(DeviceState state);
    void onStatus(int status);
}
