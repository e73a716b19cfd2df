package com.lantafen.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalratec.core.CardReader;

/**
 * Maps system ACL broadcasts to the controller's connect and disconnect callbacks.
 */
public final class BluetoothEventReceiver
        extends BroadcastReceiver {
    final BleReaderController controller;
    final AudioUtil classic;

    public BluetoothEventReceiver(BleReaderController caller) {
        this.controller = caller;
        this.classic = null;
    }

    /** For a classic Bluetooth reader: ACL events go to its controller's listener. */
    public BluetoothEventReceiver(AudioUtil caller) {
        this.controller = null;
        this.classic = caller;
    }

    @Override
    public final void onReceive(Context paramContext, Intent paramIntent) {
        String str = paramIntent.getAction();
        if (this.classic != null) {
            if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(str)) {
                // The link to a paired reader came up: open its serial channel, which reports
                // the connect. Only the chosen reader counts when the application named one.
                final BluetoothDevice device = paramIntent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null && (CardReader.bluetoothDevice == null
                        || CardReader.bluetoothDevice.getAddress().equals(device.getAddress()))) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            classic.connect(device);
                        }
                    }, "BT-connect").start();
                }
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(str)) {
                AudioUtil.connected = false;
                if (this.classic.listener != null) {
                    this.classic.listener.onDisconnect();
                }
            }
            return;
        }
        if (BluetoothDevice.ACTION_FOUND.equals(str)) {

        } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(str)) {
            // Holds onConnect back until markConnected sets gattReady. This loop has no time
            // limit.
            while (!this.controller.gattReady) {
                try {
                    Thread.sleep(50L);
                } catch (InterruptedException ie) {
                }
            }

            BleReaderController.readerCallback.onConnect();
        } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(str)) {
            // Clears connected and gattReady before reporting, so connect() and the wait above
            // start over.
            BleReaderController.resetConnectionState();
            this.controller.gattReady = false;
            BleReaderController.readerCallback.onDisconnect();
        }
    }
}
