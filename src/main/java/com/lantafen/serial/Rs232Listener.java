package com.lantafen.serial;

import com.zalratec.core.DeviceState;

/**
 * Serial reader events. Rs232Reader calls onOpened after findDevice succeeds.
 */
public interface Rs232Listener {
    void onOpened();
    void onCardData(DeviceState state);
    void onRawData(byte[] rawData);
    void onClosed();
}
