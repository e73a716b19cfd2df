package com.lantafen.bluetooth;

import com.zalratec.core.DeviceState;

/**
 * <p>Listener for reader connection events and received data.</p>
 */
public interface ConnectionListener2 {
    /**
     * Notify that the device is connected.
     */
    void onConnect();
    
    /**
     * Notify of a change in the status of the reader.
     *
     * @param status reader status
     */
    void onStatus(DeviceState status);
    
    /**
     * Notify that the device has received data.
     *
     * @param data received data (raw)
     */
    void onData(byte[] data);
    
    /**
     * Notify that a device has disconnected.
     */
    void onDisconnect();
    
    /**
     * Notify that a command response was received.
     *
     * @param cmdResult the command result
     */
    void onResponse(byte[] cmdResult);
    
    /**
     * Notify that the connection has failed.
     */
    void onError();
}
