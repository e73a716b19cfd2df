/*
 * Serial-port counterpart of the USB reader. It wraps an Rs232Controller built with the given
 * device name and ID, and turns its events into Rs232Listener calls. The private Rs232Events marks
 * the reader connected, reports DEVICE_VP3300_COM when that is the model, and starts a
 * DeviceScanner when the reader becomes ready, unless CardReader is connecting. Despite their
 * names, the public onConnected and onReaderReady tear down the controller and stop polling. start
 * and stop run a wakeup thread through the shared wakeupRunning flag.
 */
package com.lantafen.serial;

import android.content.Context;

import com.lantafen.protocol.Logger2;
import com.zalratec.core.CaptureTypes.DeviceType;
import com.zalratec.core.CardReader;
import com.zalratec.core.DecodeBuffer;

public final class Rs232Reader {
    private Context context;
    public volatile boolean connected;
    public CardReader.ConnectionManager deviceCallback;
    public final Rs232Listener listener;
    public Rs232Controller controller = null;

    volatile boolean wakeupRunning = false;
    Rs232WakeupThread wakeupThread = null;

    private boolean ready = true;

    /**
     * Both branches build the same Rs232Controller from the given name and ID, so the model does
     * not affect construction.
     */
    public Rs232Reader(Rs232Listener l, Context c, CardReader.ConnectionManager cb, String deviceName, String deviceID) {
        listener = l;
        context = c;
        connected = false;
        deviceCallback = cb;
        DeviceType dType = CardReader.getDeviceModel();
        if (dType == DeviceType.DEVICE_VP3300_COM)
            this.controller = new Rs232Controller(c, l, new Rs232Events(), deviceName, deviceID);
        else
            this.controller = new Rs232Controller(c, l, new Rs232Events(), deviceName, deviceID);
    }

    private final class Rs232Events implements Rs232Monitor {
        @Override
        public final void onConnected() {
            // Only a device found by findDevice() makes the reader connected. No other model gets
            // a device-type update here.
            if (controller.findDevice()) {
                connected = true;
                if (CardReader.getDeviceModel() == DeviceType.DEVICE_VP3300_COM) {
                    deviceCallback.updateDeviceType(DeviceType.DEVICE_VP3300_COM);
                }
                listener.onOpened();
            }
        }

        @Override
        public final void onReaderReady() {
            // Each call replaces controller.scanner with a new, started DeviceScanner. The
            // previous scanner is not stopped here.
            if (controller != null) {
                if (!CardReader.isConnecting()) {
                    Logger2.info("SDK::RS232 Controller", "SDK starts monitoring if reader is connected.");
                    controller.scanner = controller.new DeviceScanner();
                    controller.scanner.start();
                }
            }
        }
    }

    /**
     * Tears the controller down when it is connected: while connecting it only clears ready,
     * otherwise it closes the controller and drops its filter.
     */
    public final void onConnected() {
        if (controller.isConnected()) {
            if (CardReader.isConnecting()) {
                controller.ready = false;
            } else {
                Logger2.info("SDK::RS232 Controller", "A Broadcast receiver unregistered.");
                controller.close();
                controller.deviceFilter = null;
                controller.ready = false;
            }
        }
        // connected is cleared whether or not the controller was connected.
        connected = false;
    }

    /**
     * Delegates to the controller; unlike the USB reader there is no ack argument.
     */
    public final boolean waitResponse(int responseCode, long timeout, DecodeBuffer buffer) {
        return controller.waitForResponse(responseCode, timeout, buffer);
    }

    /**
     * Stops polling and flushes pending output instead of writing anything. The logged result is
     * always 0.
     */
    public final void onReaderReady() {
        controller.stopPolling();
        controller.flushOutput();
        Logger2.info("**writeNothing:", " ret = 0");
    }

    /**
     * A running wakeup thread is stopped and joined before a new one is started.
     */
    public final void start() {
        if (wakeupRunning) {
            stop();
        }
        wakeupRunning = true;
        wakeupThread = new Rs232WakeupThread();
        wakeupThread.start();
    }

    /**
     * Clears the flag, waits 200 ms, then joins until the thread is dead, discarding interrupts.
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
            while (wakeupThread.isAlive()) {
                try {
                    wakeupThread.join();
                } catch (InterruptedException e) {
                }
            }
            wakeupThread = null;
        }
    }

    // Sends a zero packet to the reader every 4 seconds while running.
    final class Rs232WakeupThread extends Thread {
        @Override
        public final void run() {
            setName("Wakeup PAT-110 Thread Background");
            try {
                try {
                    long start = System.currentTimeMillis();
                    while (wakeupRunning) {
                        do {
                            if (!wakeupRunning) {
                                return;
                            }
                            try {
                                long duration = System.currentTimeMillis() - start;
                                // Sends a zero packet once more than 4000 ms have passed, checking
                                // every 300 ms, with polling stopped before each send.
                                if (duration > 4000) {
                                    start = System.currentTimeMillis();
                                    controller.stopPolling();
                                    controller.sendCommand(new byte[]{0});
                                    Logger2.info("**Wakeup: Zero Packet **" + duration, " Zero Packet  ");
                                } else {
                                    Thread.sleep(300);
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
                // Clearing the flag here lets start() skip stopping a thread that has already
                // ended.
                wakeupRunning = false;
            }
        }
    }
}
