package com.lantafen.bluetooth;

import android.content.Context;

import com.zalratec.core.CardReaderUtil;
import com.lantafen.protocol.Logger2;
import com.zalratec.core.CaptureTypes;
import com.zalratec.core.CardReader;
import com.zalratec.core.DecodeBuffer;

/**
 * <p>
 * Controller for a reader device connected over Bluetooth Low Energy (BTLE).
 * </p>
 */
public final class BtleHandler {
    public BleReaderController controller = null;
    public final ConnectionListener2 listener;
    public CardReader.ConnectionManager config;
    public volatile boolean ready;
    private Context context;

    /**
     * Class-Controller over Bluetooth Smart Reader
     */
    public BtleHandler(ConnectionListener2 connectionListener, Context context, CardReader.ConnectionManager connectionManager) {
        listener = connectionListener;
        this.context = context;
        ready = false;
        config = connectionManager;

        int m = CardReader.getDeviceModel().ordinal();

        controller = new BleReaderController(context, listener, new Guard());
    }

    /**
     * Unregisters the broadcast receiver and closes the GATT connection.
     */
    public final void close() {
        // Guarded by keepAlive, which is cleared at the end, so repeated calls unregister the
        // receiver only once.
        if (controller.keepAlive) {
            Logger2.info("BTLE_Controller", "A Broadcast receiver unregistered.");
            controller.context.unregisterReceiver(controller.receiver);
            if (BleReaderController.connected) {
                if (controller.gatt != null) {
                    // NEO2 readers are disconnected first and given a short pause before closing
                    if (CardReaderUtil.getDeviceType() == CaptureTypes.DeviceType.DEVICE_NEO2_BT) {
                        controller.disconnect();
                        try {
                            // An interrupt only cuts this pause short; the GATT close still runs.
                            Thread.sleep(60L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    controller.gatt.close();
                    controller.gatt = null;
                    BleReaderController.connected = false;
                }
                // Cleared, with the device dropped, even when no GATT object was held.
                BleReaderController.connected = false;
                BleReaderController.pendingDevice = null;
            }
            System.gc();
            controller.keepAlive = false;
        }
    }

    /**
     * @param command - the command to be sent to the devices
     * @param timeout - timeout of a single attempt
     * @return {@code byte[]}
     */
    public final byte[] sendCommand(String command, int timeout) {
        // Returns null without sending while not ready; callers cannot tell this from a null
        // reply.
        if (!ready)
            return null;
        controller.disableSwipe();

        byte[] commandText = CardReaderUtil.buildFramedHex(command);
        Logger2.info("**sendCommand**", CardReaderUtil.bytesToHex(commandText) + " timeout: " + timeout);
        byte[] messageResult = null;
        int retries = CardReader.defaultRetries;
        // A zero or negative retry setting still sends the command once.
        if (retries <= 0)
            retries = 1;

        int counter = 0;
        boolean retry = true;
        // resend while the response carries 4 at index 11 and retries are left
        while (retry) {
            counter++;
            Logger2.info("sendCommand", "counter: " + counter);
            messageResult = controller.sendCommand(commandText, timeout);
            // Example: with defaultRetries 3, a reply of 12 or more bytes whose byte 11 is 4 is
            // resent until three sends are made; null or a shorter reply stops at once, and the
            // last reply is returned.
            retry = messageResult != null && messageResult.length > 11 && messageResult[11] == 4 && counter < retries;
        }

        return messageResult;
    }

    /**
     * @param requested - number of bytes to read
     * @param timeout - timeout ms
     * @param capture - buffer that receives the data
     * @return false if the handler is not ready, otherwise the controller's result
     */
    public final boolean readMessage(int requested, long timeout, DecodeBuffer capture, boolean isInformed) {
        Logger2.info("SDK::BTLE", "To read message...");
        // Until ready is set, returns false without reaching the controller.
        if (!ready)
            return false;

        return controller.awaitResponse(requested, timeout, capture, isInformed);
    }

    /**
     * Token handed to the Bluetooth Low Energy controller.
     */
    private final class Guard implements ReaderToken {
    }
}
