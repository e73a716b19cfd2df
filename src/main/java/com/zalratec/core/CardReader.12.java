/*
 * Holds process-wide reader settings and flags in static fields and routes connection attempts and
 * USB reader events to an EvtHandler callback. ConnectionManager decides from the device type
 * whether to start an audio-path connection through TaskManager, or only to report whether a USB,
 * serial or Bluetooth link is already up. SerialCallback handles USB events. On connect it runs
 * per-model setup: a status query that sets firmwareUpdate and blocked, then enabling listening or
 * swipe. On card data it either forwards the data, sends a follow-up command, or starts
 * processPaymentAmount. The static flags are shared across all these paths: transacting is set
 * around each sendCommand and resetState pair, and the flags set at connect time steer how later
 * card data is handled.
 */
package com.zalratec.core;

import android.content.Context;
import com.lantafen.bluetooth.AudioUtil;
import com.lantafen.bluetooth.BleReaderController;
import com.lantafen.bluetooth.BtHandler;
import com.lantafen.bluetooth.BtleHandler;
import com.lantafen.protocol.CommManager;
import com.lantafen.protocol.Logger2;
import com.zalratec.core.protocol.channel.Channel;
import com.lantafen.protocol.flow.ConnectTask;
import com.lantafen.protocol.flow.TaskManager;
import com.lantafen.serial.Rs232Reader;
import com.d.a.usb.UsbController;
import com.d.a.usb.UsbListener;
import com.d.a.usb.UsbReader;

/**
 * Most state is static, so every instance and both inner classes read and write the same flags and
 * the same USB reader.
 */
public final class CardReader {
    public static boolean enabled = true;
    public static byte[] rawData;
    public static double amountFactor = 1.0;
    public static int counter;
    public static int timeoutSeconds = 30;
    public static byte[] configBytes;
    public static boolean autoConfigure = true;
    /**
     * Guards processPaymentAmount in onStatus so that repeated status events start it only once.
     * Connect setup clears it, and so does a device-info read that returns 0 but is not valid.
     */
    public static boolean busy;
    public static boolean debugEnabled;
    static UsbReader cardReader;
    public static Context context;
    public static int retryCount = 1;
    static boolean ready = true;
    static boolean audioVolumeSet;
    static int errorCount;
    /**
     * Both this flag and blocked are set from the hex of the status query at connect time.
     * onStatus takes its auto-configure branch only when blocked is true and this flag is false.
     */
    public static boolean firmwareUpdate;
    public static boolean blocked;
    public static boolean dataAvailable;
    public static boolean augustaMode;
    /**
     * Set true only around the commands this class sends itself. While it is true, onStatus skips
     * the auto-configure step.
     */
    public static boolean transacting;
    public static boolean beepOnSwipe;
    public static boolean inUse;
    public static devices.DeviceType deviceType = devices.DeviceType.DEVICE_UNIMAG;
    private DeviceState cardData;
    Rs232Reader serialReader = null;
    BtHandler btHandler = null;
    BtleHandler btleHandler = null;
    /**
     * When true, tryStartConnect maps deviceModel to a reader type before queuing a connect task.
     */
    boolean connected = false;
    devices.DeviceType deviceModel = devices.DeviceType.DEVICE_UNKNOWN;
    /**
     * Set when a NEO2 USB reader reports VP3310 or VP3320 in its data. Cleared on disconnect.
     */
    private boolean alternateMode = false;
    ConnectionManager listener;
    final CommManager codec;
    final TaskManager taskManager;
    EvtHandler callback;

    public final class ConnectionManager {
        /**
         * Gates updateDeviceType. Every tryStartConnect call sets it to false, so after the first
         * connect attempt the device type can no longer be changed through this manager.
         */
        boolean enabled = true;

        private ConnectionManager() {
        }

        /**
         * The byte argument is never read. This constructor only gives callers outside the class a
         * way to reach the private one.
         */
        ConnectionManager(byte ignored) {
            this();
        }

        /**
         * Writes the type both to the static field and to CardReaderUtil, so that both stay in
         * step. It does nothing once enabled has been cleared.
         */
        public final void updateDeviceType(devices.DeviceType deviceType) {
            if (enabled) {
                CardReader.deviceType = deviceType;
                CardReaderUtil.setDeviceType(deviceType);
            }
        }

        // Starts a connection over the audio path, or reports whether a USB, serial or Bluetooth link is already up.
        public final boolean tryStartConnect() {
            CardReader owner = CardReader.this;
            CardReaderUtil.MsrReaderType type = null;
            Enum<?> result = null;
            if (owner.connected) {
                devices.DeviceType model = owner.deviceModel;
                // These steps run before any branching. They stop further device-type changes and
                // point the task manager at the codec, so that the connect below drives the audio
                // codec.
                owner.listener.enabled = false;
                owner.taskManager.reader = owner.codec;
                if (CardReader.isNotUsbOrBtDevice()) {
                    // A failed volume adjustment is only reported to the callback; the connection
                    // attempt still goes ahead.
                    if (!owner.adjustAudioVolume()) {
                        owner.callback.msgAudioVolumeAjustFailed();
                    }
                    CardReaderUtil.MsrReaderType msrReaderType = CardReaderUtil.MsrReaderType.MSR1xx;
                    // The mapping is UNIMAG_PRO to MSR1xx, UNIMAG to MSR3xx, and UNIPAY,
                    // UNIPAY_I_V and VP3300_AJ to UniPay. Any other model leaves result null.
                    if (model == devices.DeviceType.DEVICE_UNIMAG_PRO) {
                        type = CardReaderUtil.MsrReaderType.MSR1xx;
                        result = type;
                    } else if (model == devices.DeviceType.DEVICE_UNIMAG) {
                        type = CardReaderUtil.MsrReaderType.MSR3xx;
                        result = type;
                    } else if (model == devices.DeviceType.DEVICE_UNIPAY) {
                        type = CardReaderUtil.MsrReaderType.UniPay;
                        result = type;
                    } else if (model == devices.DeviceType.DEVICE_UNIPAY_I_V) {
                        type = CardReaderUtil.MsrReaderType.UniPay;
                        result = type;
                    } else if (model == devices.DeviceType.DEVICE_VP3300_AJ) {
                        type = CardReaderUtil.MsrReaderType.UniPay;
                        result = type;
                    }
                    TaskManager manager = owner.taskManager;
                    // An unmapped model falls back to a plain connect, the same as the
                    // not-connected path below.
                    if (result == null) {
                        result = manager.connect();
                    } else {
                        // Any result other than SUCCESS is kept as the result, so the method
                        // returns false and no task is queued.
                        TaskManager.Result check = manager.checkState(TaskManager.Result.NO_READER,
                                TaskManager.Result.SDK_BUSY, TaskManager.Result.NO_CONFIG);
                        if (check != TaskManager.Result.SUCCESS) {
                            result = check;
                        } else {
                            Channel channel = manager.reader.getChannel();
                            // Work still running on the reader is cancelled first, so that the
                            // connect task does not overlap it.
                            if (manager.reader.isBusy()) {
                                manager.reader.cancelCurrent();
                            }
                            // The channel is reset and restarted only if it is not already
                            // running; an active channel is left alone.
                            if (channel != null && !channel.started) {
                                channel.reset();
                                channel.start();
                                Logger2.info("SDK::TaskManager", "TaskManager -> task_start_connect");
                            }
                            // Setup is marked pending for every model except UNIMAG_PRO, which
                            // clears it straight away.
                            manager.pendingSetup = true;
                            if (CardReader.getDeviceModel() == devices.DeviceType.DEVICE_UNIMAG_PRO) {
                                manager.pendingSetup = false;
                            }
                            manager.callback.msgToConnectDevice();
                            // The queued ConnectTask carries the mapped reader type. After
                            // queuing, the method reports SUCCESS without waiting for the task to
                            // finish.
                            manager.addTask(new ConnectTask(manager, manager.reader, type),
                                    TaskManager.TaskType.TASK_CONNECT);
                            result = TaskManager.Result.SUCCESS;
                        }
                    }
                } else {
                    // For USB, serial and Bluetooth device types no connection is started. The
                    // method returns true only if one of these links is already up; otherwise
                    // result stays null and the return is false.
                    if (CardReader.cardReader != null && CardReader.cardReader.connected) {
                        return true;
                    }
                    if (owner.serialReader != null && owner.serialReader.connected) {
                        return true;
                    }
                    if (owner.btHandler != null && AudioUtil.isConnected()) {
                        return true;
                    }
                    if (owner.btleHandler != null && BleReaderController.isConnected()) {
                        return true;
                    }
                }
                // Only a TaskManager SUCCESS gives true. A null result, or any other result, gives
                // false.
                return TaskManager.Result.SUCCESS == result;
            }
            // When not yet connected, the audio path skips the model mapping and always calls
            // manager.connect().
            owner.listener.enabled = false;
            owner.taskManager.reader = owner.codec;
            if (CardReader.isNotUsbOrBtDevice()) {
                if (!owner.adjustAudioVolume()) {
                    owner.callback.msgAudioVolumeAjustFailed();
                }
                result = owner.taskManager.connect();
            } else {
                if (CardReader.cardReader != null && CardReader.cardReader.connected) {
                    return true;
                }
                if (owner.serialReader != null && owner.serialReader.connected) {
                    return true;
                }
                if (owner.btHandler != null && AudioUtil.isConnected()) {
                    return true;
                }
                if (owner.btleHandler != null && BleReaderController.isConnected()) {
                    return true;
                }
            }
            return TaskManager.Result.SUCCESS == result;
        }
    }

    // Forwards USB reader events to the registered callback.
    private final class SerialCallback implements UsbListener {
        private SerialCallback() {
        }

        /**
         * The byte argument is not read; it only exposes the private constructor.
         */
        SerialCallback(byte ignored) {
            this();
        }

        @Override
        public final void onConnect() {
            // While a connect is in progress, the event is ignored unless debugEnabled is set.
            // That flag is used up here, so only one such event gets through.
            if (CardReader.isConnecting()) {
                if (!CardReader.debugEnabled) {
                    return;
                }
                CardReader.debugEnabled = false;
            }
            Logger2.info("IDT_Device::USB callback", "Connected");
            // If the codec is already listening, the audio path owns the reader and the USB setup
            // is skipped.
            if (codec.listening) {
                return;
            }
            // Runs shutdown before reporting the connection, and resets retryCount to 1 for the
            // next attempt.
            CardReader.this.shutdown();
            CardReader.retryCount = 1;
            CardReader.this.callback.deviceConnected();
            CardReader.this.afterConnected();
            // There are three routes. Augusta and MiniSmart II get the command-based start in the
            // else branch. The listed kiosk, VP3300 and NEO2 USB models get the status query.
            // SecureMag models only get swipe enabled, and any other model gets no further setup.
            if (CardReader.getDeviceModel() != devices.DeviceType.DEVICE_AUGUSTA &&
                    CardReader.getDeviceModel() != devices.DeviceType.DEVICE_MINISMART_II) {
                if (CardReader.getDeviceModel() == devices.DeviceType.DEVICE_KIOSK_III ||
                        CardReader.getDeviceModel() == devices.DeviceType.DEVICE_VENDI ||
                        CardReader.getDeviceModel() == devices.DeviceType.DEVICE_VP3300_AJ_USB ||
                        CardReader.getDeviceModel() == devices.DeviceType.DEVICE_VP3300_USB ||
                        CardReader.getDeviceModel() == devices.DeviceType.DEVICE_VP3300_BT_USB ||
                        CardReader.getDeviceModel() == devices.DeviceType.DEVICE_NEO2_USB) {
                    if (!CardReaderUtil.isFeatureEnabled()) {
                        // Only when clearTamper returns 60939 is a frame built with the bytes 5
                        // and 1 and sent. Its payload is the single byte 1 for NEO2 USB and empty
                        // for the other models.
                        if (CardReader.this.clearTamper() == 60939) {
                            DecodeBuffer resultBuf = new DecodeBuffer();
                            byte[] config = CardReaderUtil.buildVivoFrame((byte) 5, (byte) 1, CardReader.getDeviceModel() == devices.DeviceType.DEVICE_NEO2_USB ? new byte[]{1} : new byte[0]);
                            String hexStr = CardReaderUtil.encodeHex(config);
                            CardReader.this.sendCommand(hexStr, resultBuf);
                        }
                        if (CardReader.getDeviceModel() == devices.DeviceType.DEVICE_NEO2_USB) {
                            StringBuilder sb = new StringBuilder();
                            // alternateMode is set only when readData returns 0 and the text names
                            // one of the two models.
                            int result = CardReader.this.readData(sb);
                            if (result == 0 && (sb.toString().contains("VP3310") || sb.toString().contains("VP3320"))) {
                                CardReader.this.alternateMode = true;
                            }
                        }
                        DecodeBuffer queryBuf = new DecodeBuffer();
                        // If the first query fails or returns no data, models other than NEO2
                        // write record "0409" and the query is retried. When the retry also fails,
                        // firmwareUpdate and blocked keep whatever values they already had.
                        if (CardReader.this.queryStatus(queryBuf) != 0 || queryBuf.data == null || queryBuf.data.length <= 0) {
                            if (CardReader.getDeviceModel() != devices.DeviceType.DEVICE_NEO2_USB) {
                                CardReader.this.writeRecord("0409", true, "", queryBuf);
                            }
                            if (CardReader.this.queryStatus(queryBuf) == 0 && queryBuf.data != null && queryBuf.data.length > 0) {
                                String hexStr = CardReaderUtil.bytesToHex(queryBuf.data);
                                // Each flag is set when the hex contains either of its two markers
                                // and cleared otherwise. This parse is repeated below for a first
                                // query that succeeds.
                                if (hexStr.contains("DFEE7E0101") || hexStr.contains("FFF70101")) {
                                    CardReader.firmwareUpdate = true;
                                } else {
                                    CardReader.firmwareUpdate = false;
                                }
                                if (hexStr.contains("DFED180100") || hexStr.contains("DF891B0100")) {
                                    CardReader.blocked = true;
                                } else {
                                    CardReader.blocked = false;
                                }
                            }
                        } else {
                            String hexStr = CardReaderUtil.bytesToHex(queryBuf.data);
                            if (hexStr.contains("DFEE7E0101") || hexStr.contains("FFF70101")) {
                                CardReader.firmwareUpdate = true;
                            } else {
                                CardReader.firmwareUpdate = false;
                            }
                            if (hexStr.contains("DFED180100") || hexStr.contains("DF891B0100")) {
                                CardReader.blocked = true;
                            } else {
                                CardReader.blocked = false;
                            }
                        }
                    }
                    // This reset and enableListening run for these models even when the feature
                    // check skipped the setup.
                    CardReader.busy = false;
                    CardReader.transacting = false;
                    CardReader.cardReader.enableListening();
                } else if (CardReader.getDeviceModel() == devices.DeviceType.DEVICE_SECUREMAG ||
                        CardReader.getDeviceModel() == devices.DeviceType.DEVICE_SECUREMAG_KB) {
                    CardReader.cardReader.enableSwipe();
                }
            } else {
                // transacting brackets the resetState and command pair, so onStatus skips
                // auto-configure while the start command is in flight.
                CardReader.transacting = true;
                CardReaderUtil.detectPartnerDevice();
                CardReader.resetState();
                DecodeBuffer output = new DecodeBuffer();
                CardReader.this.sendCommand("7253012F0142", output);
                CardReader.this.activateAugusta();
                CardReader.augustaMode = true;
                CardReader.transacting = false;
                // Of the two models on this path, only MiniSmart II gets listening enabled.
                if (CardReader.getDeviceModel() == devices.DeviceType.DEVICE_MINISMART_II) {
                    CardReader.cardReader.enableListening();
                }
            }
        }

        @Override
        public final void onDisconnect() {
            // Listening is stopped by clearing the listen task's running flag, which is skipped
            // when no task exists. The shared flags are then reset before deviceDisconnected is
            // called, so a handler that reconnects starts from a clean state.
            Logger2.info("IDT_Device::USB callback", "Disconnected");
            UsbReader usbReader = CardReader.cardReader;
            Logger2.info("SDK::USB", "To disable Listen...");
            UsbController controller = usbReader.controller;
            Logger2.info("SDK::USB Controller", "SDK stops listening card data from reader.");
            if (controller.listenTask != null) {
                controller.listenTask.running = false;
            }
            CardReader.transacting = false;
            CardReader.enabled = true;
            CardReader.this.alternateMode = false;
            CardReader.this.callback.deviceDisconnected();
        }

        @Override
        public final void onStatus(DeviceState state) {
            Logger2.info("IDT_Device::USB callback", "Card Data Received");
            // BTPAY USB data is copied into a new DeviceState kept in cardData, parsed as EMV and
            // reported. A follow-up command is then sent with transacting set. state.challenge
            // must be non-null here, because its length is read.
            if (CardReader.getDeviceModel() == devices.DeviceType.DEVICE_BTPAY_USB) {
                cardData = new DeviceState();
                cardData.challenge = new byte[state.challenge.length];
                System.arraycopy(state.challenge, 0, cardData.challenge, 0, state.challenge.length);
                CardReaderUtil.parseEmvData(state.challenge, cardData);
                CardReader.this.callback.swipeMSRData(cardData);
                DecodeBuffer output = new DecodeBuffer();
                CardReader.transacting = true;
                CardReader.resetState();
                CardReader.this.sendCommand("7346E131", output);
                CardReader.transacting = false;
            } else if (CardReader.getDeviceModel() == devices.DeviceType.DEVICE_AUGUSTA) {
                // Augusta data is forwarded unchanged, then its own follow-up command is sent.
                CardReader.this.callback.swipeMSRData(state);
                DecodeBuffer output = new DecodeBuffer();
                CardReader.transacting = true;
                CardReader.resetState();
                CardReader.this.sendCommand("7353011A0130", output);
                CardReader.transacting = false;
            } else {
                // A challenge starting 02 01 6B 4C has its attempts set to 58880. That value
                // matches none of the three checked below, so the data is forwarded through
                // swipeMSRData.
                if (state.challenge != null && state.challenge.length > 3 &&
                        state.challenge[0] == 0x02 && state.challenge[1] == 0x01 &&
                        state.challenge[2] == 0x6B && state.challenge[3] == 0x4C) {
                    state.attempts = 58880;
                } else {
                    // When blocked is set and firmwareUpdate is not, the method always returns
                    // here without the final enabled reset. For models outside the list it does
                    // nothing else.
                    if (!CardReader.firmwareUpdate && CardReader.blocked) {
                        if (CardReader.getDeviceModel() == devices.DeviceType.DEVICE_VP3300_AJ_USB ||
                                CardReader.getDeviceModel() == devices.DeviceType.DEVICE_UNIPAY_I_V_USB ||
                                CardReader.getDeviceModel() == devices.DeviceType.DEVICE_VP3300_USB ||
                                CardReader.getDeviceModel() == devices.DeviceType.DEVICE_VP3300_BT_USB ||
                                CardReader.getDeviceModel() == devices.DeviceType.DEVICE_NEO2_USB) {

                            // Of the VP3300 USB variants, data is forwarded only when
                            // dataAvailable is set and attempts is 0.
                            if ((CardReader.getDeviceModel() == devices.DeviceType.DEVICE_VP3300_AJ_USB ||
                                    CardReader.getDeviceModel() == devices.DeviceType.DEVICE_VP3300_USB ||
                                    CardReader.getDeviceModel() == devices.DeviceType.DEVICE_VP3300_BT_USB) &&
                                    CardReader.dataAvailable && state.attempts == 0) {
                                CardReader.this.callback.swipeMSRData(state);
                            }

                            // Auto-configure runs only while no command of this class is in
                            // flight, and only if autoConfigure is on.
                            if (!CardReader.transacting && CardReader.autoConfigure) {

                                CardReader.enabled = true;

                                ReadResult status = new ReadResult();
                                int result = CardReader.this.readDeviceInfo(status);

                                // When the read returns 0 and the info is valid, payment starts at
                                // most once and busy stays true. When it returns 0 but the info is
                                // not valid, busy is cleared. Any other result leaves busy
                                // unchanged.
                                if (result == 0) {
                                    if (status.valid) {
                                        if (!CardReader.busy) {
                                            CardReader.busy = true;
                                            CardReader.this.processPaymentAmount(CardReader.amountFactor, CardReader.counter, CardReader.timeoutSeconds, CardReader.configBytes);
                                        }
                                        CardReader.busy = true;
                                        return;
                                    }
                                    CardReader.busy = false;
                                }
                            }
                        }
                        return;
                    }
                    // A challenge of more than two bytes starting 03 A3 (A3 is -93 as a signed
                    // byte) starts a payment with the stored amount, counter, timeout and config
                    // bytes, after clearing beepOnSwipe.
                    if (state.challenge != null && state.challenge.length > 2 &&
                            state.challenge[0] == 0x03 && state.challenge[1] == -93) {
                        CardReader.enabled = true;
                        CardReader.beepOnSwipe = false;
                        CardReader.this.processPaymentAmount(CardReader.amountFactor, CardReader.counter, CardReader.timeoutSeconds, CardReader.configBytes);
                        return;
                    }
                }
                // Data with attempts 61092 is dropped without a callback. Values 61088 and 61168
                // are reported through timeout and return early. Any other value, 0 for example,
                // is passed to swipeMSRData.
                if (state.attempts != 61092) {
                    if (state.attempts == 61088) {
                        CardReader.this.callback.timeout(61088);
                        return;
                    }
                    if (state.attempts == 61168) {
                        CardReader.this.callback.timeout(61168);
                        return;
                    }
                    CardReader.this.callback.swipeMSRData(state);
                }
            }
            // Reached after the BTPAY and Augusta paths and after data has been forwarded or
            // dropped, so that the next read is allowed.
            CardReader.enabled = true;
        }

        @Override
        public final void onError() {
            Logger2.info("IDT_Device::USB callback", "Swipe timeout");
            // Reports a timeout with code 0x18, then sends the same follow-up commands as after
            // card data for BTPAY USB and Augusta.
            CardReader.this.callback.timeout(0x18);
            if (CardReader.getDeviceModel() == devices.DeviceType.DEVICE_BTPAY_USB) {
                DecodeBuffer buffer = new DecodeBuffer();
                CardReader.transacting = true;
                CardReader.resetState();
                CardReader.this.sendCommand("7346E131", buffer);
                CardReader.transacting = false;
            } else if (CardReader.getDeviceModel() == devices.DeviceType.DEVICE_AUGUSTA) {
                DecodeBuffer buffer = new DecodeBuffer();
                CardReader.transacting = true;
                CardReader.resetState();
                CardReader.this.sendCommand("7353011A0130", buffer);
                CardReader.transacting = false;
            }
        }

        @Override
        public final void onData(byte[] packet) {
            // Every raw packet is passed to the monitor with the flag true.
            CardReader.this.callback.dataInOutMonitor(packet, true);
        }

        @Override
        public final void onResponse(byte[] payload) {
            // Detect ICC card seated/removed notifications
            String info = "";
            // Only a 4-byte payload of 4E 20 00 00 or 4E 20 00 01 gets a label. Every payload is
            // passed on, and any other payload gets an empty label.
            if (payload.length == 4) {
                if (payload[0] == 0x4E && payload[1] == 0x20 && payload[2] == 0x00 && payload[3] == 0x00) {
                    info = "ICC card removed";
                } else if (payload[0] == 0x4E && payload[1] == 0x20 && payload[2] == 0x00 && payload[3] == 0x01) {
                    info = "ICC card seated";
                }
            }
            CardReader.this.callback.ICCNotifyInfo(payload, info);
        }

        @Override
        public final void onStatus(int status) {
            // The integer status is passed on unchanged as a timeout code.
            CardReader.this.callback.timeout(status);
        }

        @Override
        public final void onReceive(byte[] data) {
            // Null data skips the callback, but the transacting and enabled flags are still reset.
            if (data != null) {
                cardData = new DeviceState();
                cardData.challenge = new byte[data.length];
                System.arraycopy(data, 0, cardData.challenge, 0, data.length);
                CardReader.this.callback.swipeMSRData(cardData);
            }
            CardReader.transacting = false;
            CardReader.enabled = true;
        }
    }

}
