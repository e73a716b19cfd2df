package com.lantafen.bluetooth;

import android.content.Context;

import com.lantafen.protocol.Logger2;
import com.zalratec.core.CardReader;
import com.zalratec.core.DecodeBuffer;

import java.io.IOException;

/**
 * <p>
 * Controller for a reader device connected over Bluetooth.
 * </p>
 */
public final class BtHandler {
    
    public BtHandler(final ConnectionListener2 connectionListener,
                     Context context, CardReader.ConnectionManager connectionManager) {
        listener = connectionListener;
        this.context = context;
        ready = false;
        config = connectionManager;
        int m = CardReader.getDeviceModel().ordinal();
        
        controller = new AudioUtil(context, listener, new Guard());
    }
    
    public AudioUtil controller = null;
    public CardReader.ConnectionManager config;
    /**
     * Volatile so a value set on one thread is seen by readMessage running on another.
     */
    public volatile boolean ready;
    private final ConnectionListener2 listener;
    private Context context;
    
    /**
     * Unregisters the broadcast receiver and closes the Bluetooth connection.
     */
    public final void close() {
        
        // Everything is skipped unless registered is set, and it is cleared at the end, so a
        // second close does nothing and unregisterReceiver is never called twice.
        if (controller.registered) {
            
            Logger2.info("SDK::BT Controller", "A Broadcast receiver unregistered.");
            controller.context.unregisterReceiver(controller.receiver);
            if (AudioUtil.connected) {
                try {
                    if (controller.socket != null)
                        controller.socket.close();
                } catch (IOException e) {
                    // ignored, the socket is dropped anyway
                }
                // The references are dropped even when close threw, so the link always counts as
                // gone afterwards.
                controller.socket = null;
                controller.inputStream = null;
                controller.outputStream = null;
                AudioUtil.connected = false;
                AudioUtil.connected = false;
            }
            System.gc();
            controller.listener = null;
            controller.registered = false;
        }
    }
    
/**
 * Read a message from the reader.
 *
 * @param count timeout in seconds, counted from timeout
 * @param timeout start time (ms)
 * @param capture buffer that receives the data
 * @return false if the handler is not ready, otherwise the controller's result
 */
public final boolean readMessage(int count, long timeout, DecodeBuffer capture) {
    Logger2.info("SDK::BT", "To read message...");
    // ready starts false in the constructor; until it is set, reads return false without reaching
    // the controller.
    if (!ready)
        return false;
    
    return controller.readMessage(count, timeout, capture);
}

/**
 * Token handed to the Bluetooth controller.
 */
private final class Guard implements ReaderToken {
    private Guard() {
    }
}

}
