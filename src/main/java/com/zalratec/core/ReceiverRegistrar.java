/*
 * Runs as a task that picks one transport of the reader, registers that transport's broadcast
 * receivers where it has any, probes for the device and reports it. The branches are tried in a
 * fixed order and only the first that applies runs: USB Bluetooth stick, USB channel, serial
 * channel, Bluetooth handler, then BLE handler. On a successful probe the channel is flagged
 * connected or ready, its device type is recorded through the channel's callback or config, and
 * most branches then notify their listener. The reader is made active at the end in every case,
 * even when no branch ran or the probe failed.
 */
package com.zalratec.core;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.lantafen.bluetooth.BleReaderController;
import com.lantafen.bluetooth.BluetoothEventReceiver;
import com.lantafen.bluetooth.AudioUtil;
import com.lantafen.bluetooth.BtHandler;
import com.lantafen.bluetooth.BtleHandler;
import com.lantafen.protocol.CommManager;
import com.lantafen.protocol.Logger2;
import com.lantafen.serial.Rs232Reader;
import com.d.a.usb.UsbController;
import com.d.a.usb.UsbReader;

/**
 * Registers the broadcast receivers of the active transport and reports a
 * connected reader.
 */
final class ReceiverRegistrar implements Runnable {

    /**
     * The reader whose transport fields choose the branch; the same reader is passed to setActive
     * at the end.
     */
    private final CardReader reader;

    ReceiverRegistrar(CardReader reader) {
        this.reader = reader;
    }

    @Override
    public final void run() {
        if (CardReader.isUsbBtStick()) {
            CommManager controller = reader.codec;

            // The ready flag keeps the headset receiver from being registered twice when this task
            // runs again; it is set only after registration and enabling media buttons have both
            // run.
            if (!controller.ready) {
                // Headset plug, media button and becoming-noisy broadcasts all go to the one
                // headset receiver.
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(AudioManager.ACTION_HEADSET_PLUG);
                intentFilter.addAction(android.content.Intent.ACTION_MEDIA_BUTTON);
                intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

                controller.context.registerReceiver(controller.headsetReceiver, intentFilter);
                controller.setMediaButtonReceiverEnabled(true);
                controller.ready = true;
                Logger2.info("SDK::" + "CommManager", "registered broadcast listener");
            }
        } else if (reader.connecting2 && CardReader.cardReader != null) {
            // This branch needs both connecting2 and a non-null static USB reader, and reaches the
            // USB controller through that static.
            UsbReader usbChannel = CardReader.cardReader;

            if (!usbChannel.controller.isAttached()) {
                UsbController usbController = usbChannel.controller;
                // When skipUsbReceiverRegistration is set, no receivers are registered and
                // attached is left as it was, but the device probe below still runs.
                if (!CardReader.skipUsbReceiverRegistration) {
                    Logger2.info("SDK::USB Controller",
                            "Register a Broadcast receiver to get UsbManager.ACTION_USB_DEVICE_DETACHED.");
                    // The detach filter is built once and reused on later registrations.
                    if (usbController.intentFilter == null) {
                        usbController.intentFilter = new IntentFilter();
                        usbController.intentFilter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
                    }
                    usbController.context.registerReceiver(usbController.detachReceiver, usbController.intentFilter);
                    // The pending intent broadcasts the same action that permissionReceiver is
                    // registered for, so a reply to a permission request made with it reaches that
                    // receiver.
                    usbController.permissionIntent = PendingIntent.getBroadcast(usbController.context, 0,
                            new Intent("com.idtechproducts.usbhid.USB_PERMISSION"), 0);
                    usbController.context.registerReceiver(usbController.permissionReceiver,
                            new IntentFilter("com.idtechproducts.usbhid.USB_PERMISSION"));
                    usbController.attached = true;
                }
            }

            // The probe runs whether or not receivers were registered just now; its result alone
            // decides whether the channel is reported connected.
            boolean attached = usbChannel.controller.ensureDevicePresent();

            if (attached) {
                usbChannel.connected = true;
                // Each listed USB device type is passed on unchanged; any other type, for example
                // DEVICE_VP3300_COM, falls through to the else and is reported as
                // DEVICE_UNIPAY_USB.
                if (CardReaderUtil.getDeviceType() == CaptureTypes.DeviceType.DEVICE_VP3300_AJ_USB) {
                    usbChannel.deviceCallback.updateDeviceType(CaptureTypes.DeviceType.DEVICE_VP3300_AJ_USB);
                } else if (CardReaderUtil.getDeviceType() == CaptureTypes.DeviceType.DEVICE_BTPAY_USB) {
                    usbChannel.deviceCallback.updateDeviceType(CaptureTypes.DeviceType.DEVICE_BTPAY_USB);
                } else if (CardReaderUtil.getDeviceType() == CaptureTypes.DeviceType.DEVICE_MINISMART_II) {
                    usbChannel.deviceCallback.updateDeviceType(CaptureTypes.DeviceType.DEVICE_MINISMART_II);
                } else if (CardReaderUtil.getDeviceType() == CaptureTypes.DeviceType.DEVICE_AUGUSTA) {
                    usbChannel.deviceCallback.updateDeviceType(CaptureTypes.DeviceType.DEVICE_AUGUSTA);
                } else if (CardReaderUtil.getDeviceType() == CaptureTypes.DeviceType.DEVICE_UNIPAY_I_V_USB) {
                    usbChannel.deviceCallback.updateDeviceType(CaptureTypes.DeviceType.DEVICE_UNIPAY_I_V_USB);
                } else if (CardReaderUtil.getDeviceType() == CaptureTypes.DeviceType.DEVICE_VENDI) {
                    usbChannel.deviceCallback.updateDeviceType(CaptureTypes.DeviceType.DEVICE_VENDI);
                } else if (CardReaderUtil.getDeviceType() == CaptureTypes.DeviceType.DEVICE_KIOSK_III) {
                    usbChannel.deviceCallback.updateDeviceType(CaptureTypes.DeviceType.DEVICE_KIOSK_III);
                } else if (CardReaderUtil.getDeviceType() == CaptureTypes.DeviceType.DEVICE_VP2000) {
                    usbChannel.deviceCallback.updateDeviceType(CaptureTypes.DeviceType.DEVICE_VP2000);
                } else if (CardReaderUtil.getDeviceType() == CaptureTypes.DeviceType.DEVICE_VP3300_USB) {
                    usbChannel.deviceCallback.updateDeviceType(CaptureTypes.DeviceType.DEVICE_VP3300_USB);
                } else if (CardReaderUtil.getDeviceType() == CaptureTypes.DeviceType.DEVICE_VP3300_BT_USB) {
                    usbChannel.deviceCallback.updateDeviceType(CaptureTypes.DeviceType.DEVICE_VP3300_BT_USB);
                } else if (CardReaderUtil.getDeviceType() == CaptureTypes.DeviceType.DEVICE_NEO2_USB) {
                    usbChannel.deviceCallback.updateDeviceType(CaptureTypes.DeviceType.DEVICE_NEO2_USB);
                } else if (CardReaderUtil.getDeviceType() == CaptureTypes.DeviceType.DEVICE_VP8800) {
                    usbChannel.deviceCallback.updateDeviceType(CaptureTypes.DeviceType.DEVICE_VP8800);
                } else if (CardReaderUtil.getDeviceType() == CaptureTypes.DeviceType.DEVICE_SECUREMAG) {
                    usbChannel.deviceCallback.updateDeviceType(CaptureTypes.DeviceType.DEVICE_SECUREMAG);
                } else if (CardReaderUtil.getDeviceType() == CaptureTypes.DeviceType.DEVICE_SECUREMAG_KB) {
                    usbChannel.deviceCallback.updateDeviceType(CaptureTypes.DeviceType.DEVICE_SECUREMAG_KB);
                } else {
                    usbChannel.deviceCallback.updateDeviceType(CaptureTypes.DeviceType.DEVICE_UNIPAY_USB);
                }

                // onConnect is called only after connected is set and the type is updated, so both
                // are in place when the listener runs.
                usbChannel.listener.onConnect();
            }
        } else if (reader.comChannel != null) {
            Rs232Reader serialChannel = reader.comChannel;

            // If the serial controller reports not connected, its ready flag is forced on before
            // findDevice runs; nothing is registered on this path.
            boolean ready = serialChannel.controller.isConnected();
            if (!ready) {
                serialChannel.controller.ready = true;
            }

            // Only a found device marks the channel connected and calls onOpened; otherwise the
            // branch ends with no callback.
            boolean connected = serialChannel.controller.findDevice();

            if (connected) {
                serialChannel.connected = true;

                // The serial transport only supports one device type.
                CardReaderUtil.getDeviceType();
                serialChannel.deviceCallback.updateDeviceType(CaptureTypes.DeviceType.DEVICE_VP3300_COM);

                serialChannel.listener.onOpened();
            }
        } else if (reader.audioTask != null) {
            BtHandler mBtp = reader.audioTask;

            // The registered flag guards the Bluetooth receiver setup, so a repeat run skips it.
            if (!mBtp.controller.registered) {
                AudioUtil btController = mBtp.controller;
                Logger2.info("SDK::BT Controller", "Register a Broadcast receiver to get BluetoothDevice.ACTION_FOUND.");
                // One new receiver is created and registered under three filters: device found,
                // ACL connected and ACL disconnected.
                btController.receiver = new BluetoothEventReceiver(btController);
                IntentFilter foundFilter = new IntentFilter("android.bluetooth.device.action.FOUND");
                btController.context.registerReceiver(btController.receiver, foundFilter);
                IntentFilter connectedFilter = new IntentFilter("android.bluetooth.device.action.ACL_CONNECTED");
                IntentFilter disconnectedFilter = new IntentFilter("android.bluetooth.device.action.ACL_DISCONNECTED");
                btController.context.registerReceiver(btController.receiver, connectedFilter);
                btController.context.registerReceiver(btController.receiver, disconnectedFilter);
                btController.registered = true;
            }

            // Discovery counts as enabled either from the static discoveryEnabled flag, which
            // skips the adapter lookup, or from a default adapter that exists and is switched on;
            // a null adapter leaves it false and the branch ends here.
            boolean isBTDiscoveryEnabled = false;
            if (AudioUtil.discoveryEnabled) {
                isBTDiscoveryEnabled = true;
            } else {
                mBtp.controller.adapter = BluetoothAdapter.getDefaultAdapter();
                if (mBtp.controller.adapter != null && mBtp.controller.adapter.isEnabled()) {
                    isBTDiscoveryEnabled = true;
                }
            }
            if (isBTDiscoveryEnabled) {
                mBtp.ready = true;

                // Only DEVICE_BTPAY and DEVICE_BTMAG are recorded; for any other type ready is
                // still set but config is not updated, and no listener is called in this branch.
                if (CardReaderUtil.getDeviceType() == CaptureTypes.DeviceType.DEVICE_BTPAY) {
                    mBtp.config.updateDeviceType(CaptureTypes.DeviceType.DEVICE_BTPAY);
                } else if (CardReaderUtil.getDeviceType() == CaptureTypes.DeviceType.DEVICE_BTMAG) {
                    mBtp.config.updateDeviceType(CaptureTypes.DeviceType.DEVICE_BTMAG);
                }
            }
        } else if (reader.audioReader != null) {
            BtleHandler mVp3300 = reader.audioReader;

            // The keepAlive flag guards the BLE receiver; only the device-found action is
            // registered here, unlike the three filters of the Bluetooth branch.
            if (!mVp3300.controller.keepAlive) {
                BleReaderController bleController = mVp3300.controller;
                Logger2.info("BTLE_Controller", "Register a Broadcast receiver to get BluetoothDevice.ACTION_FOUND.");
                bleController.receiver = new BluetoothEventReceiver(bleController);
                IntentFilter foundFilter = new IntentFilter("android.bluetooth.device.action.FOUND");
                bleController.context.registerReceiver(bleController.receiver, foundFilter);
                bleController.keepAlive = true;
            }

            // The result of connect alone decides whether ready is set, the type recorded and
            // onConnect called.
            boolean scanConnected = mVp3300.controller.connect();

            if (scanConnected) {
                mVp3300.ready = true;

                // Types other than these three leave config unchanged, but onConnect is still
                // called.
                if (CardReaderUtil.getDeviceType() == CaptureTypes.DeviceType.DEVICE_VP3300_BT) {
                    mVp3300.config.updateDeviceType(CaptureTypes.DeviceType.DEVICE_VP3300_BT);
                } else if (CardReaderUtil.getDeviceType() == CaptureTypes.DeviceType.DEVICE_NEO2_BT) {
                    mVp3300.config.updateDeviceType(CaptureTypes.DeviceType.DEVICE_NEO2_BT);
                } else if (CardReaderUtil.getDeviceType() == CaptureTypes.DeviceType.DEVICE_VP8800_BT) {
                    mVp3300.config.updateDeviceType(CaptureTypes.DeviceType.DEVICE_VP8800_BT);
                }

                mVp3300.listener.onConnect();
            }
        }

        // Runs after every branch and also when none matched, so the reader becomes active even if
        // no device was found.
        CardReader.setActive(reader);
    }
}
