/*
 * Wraps a UsbController chosen by device model and turns its connection events into listener calls
 * and device-type updates. The constructor gives the controller a private UsbEvents instance.
 * Through it, controller callbacks set connected, report the USB device type to the
 * ConnectionManager, forward data to UsbListener.onReceive, and call startMonitoring again after
 * readiness or disconnection. enableSwipe and enableListening start reader threads owned by the
 * controller, and only while connected. disconnect unregisters receivers and clears connected.
 * start and stop manage a background wakeup thread that shares the wakeupRunning flag, and stop
 * blocks until that thread has exited.
 */
package com.d.a.usb;

import android.content.Context;

import com.zalratec.core.CardReaderUtil;
import com.lantafen.protocol.Logger2;
import com.zalratec.core.CaptureTypes.DeviceType;
import com.zalratec.core.CardReader;
import com.zalratec.core.DecodeBuffer;
import com.zalratec.core.ParserCallback;

public final class UsbReader {
    private Context context;
    /**
     * Volatile because the UsbEvents callbacks write it, while enableSwipe, enableListening and
     * disconnect read or reset it.
     */
    public volatile boolean connected;
    public CardReader.ConnectionManager deviceCallback;
    public final UsbListener listener;
    public UsbController controller = null;
    /**
     * Shared with UsbWakeupThread: clearing it is the only signal the thread checks to end its
     * loop.
     */
    volatile boolean wakeupRunning = false;
    UsbWakeupThread wakeupThread = null;
    private boolean ready = true;
    private ParserCallback config;

    /**
     * Every branch builds exactly one UsbController, so controller is never null after
     * construction. Each controller gets a new UsbEvents, which routes its callbacks back into
     * this reader, plus the same listener and ParserCallback. Only the integer argument varies,
     * chosen from the model reported by CardReader.getDeviceModel() and, for some models, from
     * static CardReader flags.
     */
    public UsbReader(UsbListener l, Context c, CardReader.ConnectionManager cb, ParserCallback pc) {
        config = pc;
        listener = l;
        context = c;
        connected = false;
        deviceCallback = cb;
        DeviceType dType = CardReader.getDeviceModel();
        if (dType == DeviceType.DEVICE_MINISMART_II)
            this.controller = new UsbController(c, l, new UsbEvents(), 13328, config);
        else if (dType == DeviceType.DEVICE_VP3300_AJ_USB) {
            controller = new UsbController(c, l, new UsbEvents(), 13600, config);
        } else if (dType == DeviceType.DEVICE_BTPAY_USB) {
            controller = new UsbController(c, l, new UsbEvents(), 10512, config);
        } else if (dType == DeviceType.DEVICE_AUGUSTA) {
            // The flags are tested in order, so kioskMode takes precedence over emvEnabled, and
            // emvEnabled over needsDriverSwitch. When none is set, the last value is used.
            if (CardReader.kioskMode) {
                controller = new UsbController(c, l, new UsbEvents(), 14624, config);
            } else if (CardReader.emvEnabled) {
                controller = new UsbController(c, l, new UsbEvents(), 14384, config);
            } else if (CardReader.needsDriverSwitch)
                controller = new UsbController(c, l, new UsbEvents(), 17424, config);
            else
                controller = new UsbController(c, l, new UsbEvents(), 14368, config);
        } else if (dType == DeviceType.DEVICE_UNIPAY_I_V_USB) {
            if (CardReader.emvEnabled) {
                controller = new UsbController(c, l, new UsbEvents(), 12608, config);
            } else {
                controller = new UsbController(c, l, new UsbEvents(), 12592, config);
            }
        } else if (dType == DeviceType.DEVICE_KIOSK_III) {
            if (CardReader.kioskMode) {
                controller = new UsbController(c, l, new UsbEvents(), 10288, config);
            } else {
                controller = new UsbController(c, l, new UsbEvents(), 14096, config);
            }
        } else if (dType == DeviceType.DEVICE_VENDI) {
            controller = new UsbController(c, l, new UsbEvents(), 13584, config);
        } else if (dType == DeviceType.DEVICE_VP3300_USB) {
            controller = new UsbController(c, l, new UsbEvents(), 13616, config);
        } else if (dType == DeviceType.DEVICE_VP3300_BT_USB) {
            controller = new UsbController(c, l, new UsbEvents(), 13632, config);
        } else if (dType == DeviceType.DEVICE_VP2000) {
            controller = new UsbController(c, l, new UsbEvents(), 17460, config);
        } else if (dType == DeviceType.DEVICE_NEO2_USB) {
            controller = new UsbController(c, l, new UsbEvents(), 0, config);
        } else if (dType == DeviceType.DEVICE_VP8800) {
            controller = new UsbController(c, l, new UsbEvents(), 16912, config);
        } else if (dType == DeviceType.DEVICE_SECUREMAG) {
            controller = new UsbController(c, l, new UsbEvents(), 8208, config);
        } else if (dType == DeviceType.DEVICE_SECUREMAG_KB) {
            controller = new UsbController(c, l, new UsbEvents(), 8240, config);
        } else {
            controller = new UsbController(c, l, new UsbEvents(), 12560, config);
        }
    }

    /**
     * connected is cleared in every case, but the controller is torn down only when it reports
     * being attached.
     */
    public final void disconnect() {
        if (controller.isAttached()) {
            // While CardReader is still connecting, only the attached flag is cleared; the
            // receivers stay registered and the controller is not disconnected.
            if (CardReader.isConnecting()) {
                controller.attached = false;
            } else {
                Logger2.info("SDK::USB Controller", "A Broadcast receiver unregistered.");
                // Both receivers are unregistered before controller.disconnect(), so neither
                // receiver fires during teardown.
                controller.context.unregisterReceiver(controller.detachReceiver);
                controller.context.unregisterReceiver(controller.permissionReceiver);
                controller.disconnect();
                controller.intentFilter = null;
                controller.attached = false;
            }
        }
        connected = false;
    }

    /**
     * Sends zero-length bulk transfers on the output endpoint and retries until one returns 0, ten
     * attempts have been made, or the controller's stopRequested is set. Nothing happens if the
     * controller has no connection. Example: results -1, -1, 0 end the loop after three attempts
     * with ret = 0, while ten failures leave ret at the tenth result. writeBuffer is not used by
     * the transfer.
     */
    public final void writeNothing() {
        UsbController usbController = this.controller;
        // Polling is stopped first so the controller's reader does not use the connection while
        // these writes go out.
        usbController.stopPolling();
        byte[] writeBuffer = new byte[]{0};
        int ret = 0;
        int count = 0;
        if (usbController.connection != null) {
            while (true) {
                count = count + 1;
                if (usbController.stopRequested) {
                    break;
                }
                // reading is true only for the duration of the transfer call, which lets other
                // controller code see a transfer in progress.
                usbController.reading = true;
                int result;
                // While connecting, the transfer is skipped and treated as a success, so the loop
                // ends on its first pass.
                if (CardReader.isConnecting())
                    result = 0;
                else
                    result = usbController.connection.bulkTransfer(usbController.outEndpoint, null, 0, 2300);
                usbController.reading = false;
                Logger2.info("**USB bulkTransfer**",
                        "write res=" + result);
                if (result == 0 || count >= 10) {
                    ret = result;
                    break;
                }
            }
        }
        Logger2.info("**writeNothing:", " ret = " + ret);

    }

    /**
     * Calling start while a wakeup thread is running first stops and joins it, so at most one
     * wakeup thread is started through this method at a time.
     */
    public final void start() {
        if (wakeupRunning) {
            stop();
        }
        wakeupRunning = true;
        wakeupThread = new UsbWakeupThread();
        wakeupThread.start();
    }

    /**
     * Returns at once when nothing is running. Otherwise it clears the flag, waits 200 ms so the
     * thread can see it, then joins.
     */
    public final void stop() {
        if (!wakeupRunning) {
            return;
        }
        wakeupRunning = false;

        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (wakeupThread != null) {
            // join is retried after an interrupt, so stop returns only once the thread is dead;
            // the interrupt itself is discarded.
            while (wakeupThread.isAlive()) {
                try {
                    wakeupThread.join();
                } catch (InterruptedException e) {
                }
            }
            wakeupThread = null;
        }
    }

    /**
     * Delegates to the controller, passing ack through unchanged.
     */
    public final boolean waitResponse(int responseCode, long timeout, DecodeBuffer buffer, boolean ack) {
        return controller.receiveResponse(responseCode, timeout, buffer, ack);
    }

    /**
     * Returns true only when a new card-read thread was started. It returns false when the reader
     * is disconnected, has no usable connection, or a command is already pending.
     */
    public final boolean enableSwipe() {
        Logger2.info("SDK::USB", "To enable Swipe...");
        if (!connected) {
            // A failed enable while disconnected also clears the global transacting flag.
            CardReader.transacting = false;
            return false;
        }
        // SecureMag models need a live connection and send an enable command before polling
        // starts. Unlike the other branch, this branch never sets commandPending.
        if (CardReaderUtil.getDeviceType() == DeviceType.DEVICE_SECUREMAG || CardReaderUtil.getDeviceType() == DeviceType.DEVICE_SECUREMAG_KB) {
            if (this.controller.connection == null) {
                return false;
            } else {
                if (this.controller.commandPending) {
                    return false;
                } else {
                    Logger2.info("SDK::USB Controller",
                            "Set Auto Mode...");
                    byte[] enableCommand = new byte[]{2, 'S', 0x1A, 1, '1', 3, 'x'};
                    // The command bytes are sent as-is through transceive with 21 as the second
                    // argument, before any read thread is replaced.
                    this.controller.transceive(enableCommand, 21);
                    Logger2.info("SDK::USB Controller",
                            "SDK starts polling card data from reader.");
                    // The old thread is only flagged done, not joined, so for a short time it may
                    // still be running alongside the new one.
                    if (controller.cardReadThread != null)
                        controller.cardReadThread.done = true;
                    controller.cardReadThread = controller.new CardReadThread();
                    controller.cardReadThread.start();
                    return true;
                }
            }
        } else {
            // Other models accept a null connection while CardReader is connecting, so polling can
            // be armed before the connection exists.
            if (this.controller.connection == null && !CardReader.isConnecting()) {
                return false;
            }

            if (this.controller.commandPending) {
                return false;
            }

            Logger2.info("SDK::USB Controller",
                    "SDK starts polling card data from reader.");
            if (controller.cardReadThread != null)
                controller.cardReadThread.done = true;
            controller.cardReadThread = controller.new CardReadThread();
            // commandPending and retryCount are set before start(), so the new thread sees them
            // from its first step. A later enableSwipe returns false while commandPending stays
            // set.
            controller.commandPending = true;
            controller.retryCount = 0;
            controller.cardReadThread.start();

            return true;
        }
    }

    /**
     * Starts the listen thread at most once. Later calls return true without starting another
     * thread, even if the existing one has finished.
     */
    public final boolean enableListening() {
        Logger2.info("SDK::USB", "To enable Listen...");
        if (!connected) {
            return false;
        }

        if (this.controller.connection == null && !CardReader.isConnecting()) {
            return false;
        }

        Logger2.info("SDK::USB Controller",
                "SDK starts listening card data from reader.");

        if (controller.listenThread == null) {
            controller.listenThread = controller.new ListenThread();
            // running is set before start(); thread start ordering guarantees the new thread sees
            // it as true when it begins.
            controller.listenThread.running = true;
            controller.listenThread.start();
        }


        return true;
    }

    /**
     * Receives the controller's events and updates the enclosing reader's state and listener.
     */
    private final class UsbEvents implements UsbMonitor {
        @Override
        public final void onConnected() {
            // Nothing is reported unless ensureDevicePresent() succeeds. Base models with a USB
            // variant are reported as that variant, for example DEVICE_UNIPAY becomes
            // DEVICE_UNIPAY_USB, and the other listed models are reported unchanged.
            if (controller.ensureDevicePresent()) {
                connected = true;
                if (CardReader.getDeviceModel() == DeviceType.DEVICE_UNIPAY) {
                    deviceCallback.updateDeviceType(DeviceType.DEVICE_UNIPAY_USB);
                } else if (CardReader.getDeviceModel() == DeviceType.DEVICE_VP3300_AJ) {
                    deviceCallback.updateDeviceType(DeviceType.DEVICE_VP3300_AJ_USB);
                } else if (CardReader.getDeviceModel() == DeviceType.DEVICE_UNIPAY_I_V) {
                    deviceCallback.updateDeviceType(DeviceType.DEVICE_UNIPAY_I_V_USB);
                } else if (CardReader.getDeviceModel() == DeviceType.DEVICE_BTPAY) {
                    deviceCallback.updateDeviceType(DeviceType.DEVICE_BTPAY_USB);
                } else if (CardReader.getDeviceModel() == DeviceType.DEVICE_MINISMART_II) {
                    deviceCallback.updateDeviceType(DeviceType.DEVICE_MINISMART_II);
                } else if (CardReader.getDeviceModel() == DeviceType.DEVICE_AUGUSTA) {
                    deviceCallback.updateDeviceType(DeviceType.DEVICE_AUGUSTA);
                } else if (CardReader.getDeviceModel() == DeviceType.DEVICE_KIOSK_III) {
                    deviceCallback.updateDeviceType(DeviceType.DEVICE_KIOSK_III);
                } else if (CardReader.getDeviceModel() == DeviceType.DEVICE_VP2000) {
                    deviceCallback.updateDeviceType(DeviceType.DEVICE_VP2000);
                } else if (CardReader.getDeviceModel() == DeviceType.DEVICE_VENDI) {
                    deviceCallback.updateDeviceType(DeviceType.DEVICE_VENDI);
                } else if (CardReader.getDeviceModel() == DeviceType.DEVICE_VP3300_USB) {
                    deviceCallback.updateDeviceType(DeviceType.DEVICE_VP3300_USB);
                } else if (CardReader.getDeviceModel() == DeviceType.DEVICE_VP3300_BT_USB) {
                    deviceCallback.updateDeviceType(DeviceType.DEVICE_VP3300_BT_USB);
                } else if (CardReader.getDeviceModel() == DeviceType.DEVICE_NEO2_USB) {
                    deviceCallback.updateDeviceType(DeviceType.DEVICE_NEO2_USB);
                } else if (CardReader.getDeviceModel() == DeviceType.DEVICE_VP8800) {
                    deviceCallback.updateDeviceType(DeviceType.DEVICE_VP8800);
                } else if (CardReader.getDeviceModel() == DeviceType.DEVICE_SECUREMAG) {
                    deviceCallback.updateDeviceType(DeviceType.DEVICE_SECUREMAG);
                } else if (CardReader.getDeviceModel() == DeviceType.DEVICE_SECUREMAG_KB) {
                    deviceCallback.updateDeviceType(DeviceType.DEVICE_SECUREMAG_KB);
                }
                // onConnect is called after the device type update, and for any model, including
                // ones not listed above.
                listener.onConnect();
            }
        }

        @Override
        public final void onReaderReady() {
            if (controller != null) {
                controller.startMonitoring();
            }
        }

        @Override
        public final void onData(byte[] data) {
            Logger2.info("SDK::USB", "Data: " + CardReaderUtil.encodeHex(data));
            // Controller data reaches the listener through onReceive, not through onData, after
            // being logged as hex.
            listener.onReceive(data);
        }

        @Override
        public final void onDisconnected() {
            // connected is cleared before the listener is told, so calls made from onDisconnect
            // see the reader as disconnected. Monitoring then restarts, as it does in
            // onReaderReady.
            connected = false;
            listener.onDisconnect();
            if (controller != null) {
                controller.startMonitoring();
            }
        }
    }

    // Sends a zero packet to the reader every 4 seconds while running.
    final class UsbWakeupThread extends Thread {
        @Override
        public final void run() {
            setName("Wakeup PAT-110 Thread Background");
            try {
                try {
                    // Timing starts when the thread starts, so the first zero packet goes out only
                    // after more than 4000 ms.
                    long start = System.currentTimeMillis();
                    while (wakeupRunning) {
                        // Both loops test wakeupRunning; this inner loop does the work, and the
                        // return exits the thread once the flag is cleared.
                        do {
                            if (!wakeupRunning) {
                                return;
                            }
                            try {
                                long duration = System.currentTimeMillis() - start;
                                if (duration > 4000) {
                                    start = System.currentTimeMillis();
                                    // Polling is stopped before each packet so the controller's
                                    // reader and this write do not overlap.
                                    controller.stopPolling();
                                    controller.sendCommand(new byte[]{0});
                                    Logger2.info("**Wakeup: Zero Packet **" + duration, " Zero Packet  ");
                                } else {
                                    // Between packets the thread checks every 300 ms, so gaps run
                                    // from just over 4000 ms to about 4300 ms, plus the time to
                                    // send.
                                    sleep(300);
                                }
                            } catch (InterruptedException ignored) {
                                return;
                            }
                        } while (wakeupRunning);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } finally {
                // The flag is cleared however the thread ends, so a later start() does not try to
                // stop a thread that is already dead.
                wakeupRunning = false;
            }
        }
    }
}
