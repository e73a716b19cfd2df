package com.zalratec.core;

/**
 * Receives the reader's events: connection changes, card data, timeouts and the bytes that go
 * out to and come back from the device.
 */
public interface ReaderListener {
    /** The reader is connected and ready for commands. */
    void deviceConnected();

    /** The reader went away. */
    void deviceDisconnected();

    /** A connect has started; the reader should be plugged in or switched on. */
    void msgToConnectDevice();

    /** A wait ended without an answer; the code tells which (e.g. 23: connect timed out). */
    void timeout(int errorCode);

    /** A swipe or tap was read; the card data is parsed into the state. */
    void swipeMSRData(DeviceState cardData);

    /** Every frame sent (incoming false) and every reply received (incoming true). */
    void dataInOutMonitor(byte[] data, boolean incoming);
}
