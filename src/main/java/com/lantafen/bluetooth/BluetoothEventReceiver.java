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
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (this.classic != null) {
            if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                // The link to a paired reader came up: open its serial channel, which reports
                // the connect. Only the chosen reader counts when the application named one.
                final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null && (CardReader.bluetoothDevice == null
                        || CardReader.bluetoothDevice.getAddress().equals(device.getAddress()))) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            classic.connect(device);
                        }
                    }, "BT-connect").start();
                }
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action) && isReader(intent)) {
                AudioUtil.connected = false;
                if (this.classic.listener != null) {
                    this.classic.listener.onDisconnect();
                }
            }
            return;
        }
        if (BluetoothDevice.ACTION_FOUND.equals(action)) {

        } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action) && isReader(intent)) {
            // Holds onConnect back until markConnected sets gattReady, on a worker thread so the
            // main thread is not blocked. This loop has no time limit.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (!controller.gattReady) {
                        try {
                            Thread.sleep(50L);
                        } catch (InterruptedException ie) {
                            Thread.currentThread().interrupt();
                            return;
                        }
                    }

                    BleReaderController.readerCallback.onConnect();
                }
            }, "BLE-connect").start();
        } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action) && isReader(intent)) {
            // Clears connected and gattReady before reporting, so connect() and the wait above
            // start over.
            BleReaderController.resetConnectionState();
            this.controller.gattReady = false;
            BleReaderController.readerCallback.onDisconnect();
        }
    }

    /** True when the event's device is the reader this receiver serves; any device while none is known. */
    private boolean isReader(Intent intent) {
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        BluetoothDevice reader = this.classic != null
                ? (this.classic.socket != null ? this.classic.socket.getRemoteDevice() : CardReader.bluetoothDevice)
                : (BleReaderController.pendingDevice != null ? BleReaderController.pendingDevice : CardReader.bluetoothDevice);
        return device != null && (reader == null || reader.getAddress().equals(device.getAddress()));
    }
}
