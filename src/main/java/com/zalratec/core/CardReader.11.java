/*
 * Drives a card reader over several transports. Static device-type predicates send each swipe
 * request down an audio, task-manager, classic Bluetooth, Bluetooth LE or serial path, and two
 * inner listener classes react to connect and card-data events from the serial and Bluetooth
 * layers. Most state lives in public static flags such as transacting, enabled, busy, blocked and
 * firmwareUpdate, so every CardReader instance and both listeners read and write the same values.
 * On connect the listeners probe device status, set firmwareUpdate and blocked from the reply, and
 * start a listen thread. Card-data callbacks then use those flags to decide whether to forward
 * data, start a payment or report a timeout code through the ReaderListener.
 */
package com.zalratec.core;

import android.content.Context;
import android.os.Handler;
import com.lantafen.ReaderTypes.DeviceType;
import com.lantafen.audio.AudioReader;
import com.lantafen.bluetooth.BleReaderController;
import com.lantafen.bluetooth.BtController;
import com.lantafen.bluetooth.BtHandler;
import com.lantafen.bluetooth.BtReadListener;
import com.lantafen.bluetooth.BtleHandler;
import com.lantafen.protocol.CommManager;
import com.lantafen.protocol.Logger2;
import com.lantafen.protocol.flow.AudioSwipeTask;
import com.lantafen.protocol.flow.SwipeTask;
import com.lantafen.protocol.flow.TaskManager;
import com.lantafen.serial.Rs232Controller;
import com.lantafen.serial.Rs232Listener;
import com.lantafen.serial.Rs232Reader;

/**
 * Per-instance fields hold the transport handlers and task manager. The static fields are shared
 * process-wide, so a second instance sees and changes the same flags.
 */
public final class CardReader
{
    public static Context context;
    /**
     * Receives every outcome: connects, disconnects, card data, EMV results and timeout codes. It
     * must be set before any listener or timeoutTask runs, because they call it without a null
     * check.
     */
    ReaderListener callback;
    /**
     * Used by enableSwipe on the task path; its channel and listener are passed into each new
     * swipe task.
     */
    final TaskManager taskManager;
    /**
     * Its listening flag gates both connect handlers: while it is set, all setup and the
     * deviceConnected report are skipped (onConnect still honours connectRequested first).
     */
    final CommManager codec;
    public static byte[] cachedData;
    static int errorCount;
    public static boolean fullTagList;
    public static boolean furyMode;
    public static boolean blocked;
    public static boolean beepOnSwipe;
    static boolean augustaMode;
    public static boolean firmwareUpdate;
    /**
     * Set on a DEVICE_NEO2_BT connect when the text read back contains either of two model
     * strings; cleared on Bluetooth disconnect.
     */
    private boolean alternateMode = false;

    /**
     * Rebuilt on each DEVICE_BTPAY status event from a copy of the incoming challenge, so the
     * object given to the callback is not the one the transport passed in.
     */
    private DeviceState emvData;

    /**
     * Selects the branch in every static predicate below. The default audio type is not in
     * isUsbBtStick's exclusion list, so by default enableSwipe takes the task-manager path.
     */
    public static DeviceType deviceType = DeviceType.DEVICE_UNIMAG;

    static boolean ready = true;
    public static boolean busy;
    public static boolean audioVolumeSet;
    /**
     * Set by listen before each swipe request.
     */
    private static boolean ajPending;
    public static boolean dataReady;
    public static boolean deviceReady;
    public static boolean dataPending;
    /**
     * Together with timeoutSeconds, counter, amountFactor and configBytes, this supplies the
     * automatic processPaymentAmount call that the card-data handlers make while the reader is
     * blocked and busy was clear.
     */
    public static boolean autoConfigure = true;
    public static int timeoutSeconds = 30;
    public static int counter;
    public static double amountFactor = 1.0;
    public static byte[] configBytes;

    /**
     * Cleared on most failure paths and on disconnect. The DEVICE_BTPAY paths set it only around
     * the device reset and raw command.
     */
    public static boolean transacting;
    /**
     * Set back to true after card-data events and on disconnect; timeoutTask leaves it unchanged
     * for two specific codes.
     */
    public static boolean enabled = true;
    /**
     * When set, the next Bluetooth connect only reports deviceConnected and clears this flag,
     * skipping the status probe and listen-thread start.
     */
    public static boolean connectRequested;
    /**
     * Checked together with attempts == 0 before card data is forwarded while the reader is
     * blocked.
     */
    public static boolean dataAvailable;
    /**
     * Set to 1 on a serial connect and to 2 on every reported Bluetooth connect.
     */
    public static int retryCount = 1;
    /**
     * Fallback used by enableSwipe when no other transport predicate matches.
     */
    static AudioReader audioController;
    /**
     * Written by listen just before timeoutTask is posted, and read by that task; 0 means nothing
     * was recorded.
     */
    private int lastErrorCode = 0;
    /**
     * Created with the no-argument constructor, so it binds to the Looper of the thread that
     * builds the reader, and timeoutTask runs there.
     */
    private Handler handler = new Handler();

    /**
     * comChannel, audioTask and audioReader hold the serial, classic Bluetooth and Bluetooth LE
     * handlers. Each starts null, and enableSwipe and the listeners dereference whichever one
     * deviceType selects.
     */
    Rs232Reader comChannel = null;
    BtHandler audioTask = null;
    BtleHandler audioReader = null;

    /**
     * Cleared by listen after every swipe request.
     */
    private boolean retryPending = false;
    boolean stopRequested = false;
    /**
     * Set once a Bluetooth LE connect has finished its setup, so a repeated connect on the same
     * link skips the probe and listen start. Cleared on disconnect and when a failed probe forces
     * a disconnect.
     */
    private boolean cancelInProgress = false;

    /**
     * Posted to handler by listen when the swipe request returns 0xEE60; it reports lastErrorCode
     * to the callback.
     */
    private Runnable timeoutTask = new Runnable()
    {
        public void run()
        {
            // For 0xEEA0 and 0xEEF0, enabled is left as it is; any other code re-enables the
            // reader before the callback runs.
            if (lastErrorCode == 0xEEA0 || lastErrorCode == 0xEEF0)
            {

            }
            else
            {
                enabled = true;
            }
            callback.timeout(lastErrorCode);
        }
    };

    /**
     * Monitor that waitBriefly waits on; a notify on it ends the wait early.
     */
    private final Object lock = new Object();

    /**
     * Waits up to one second on lock and returns true only if less than 1000 ms passed. For
     * example, a notify after 300 ms gives 300 < 1000 and true, while a full timeout gives false.
     */
    private boolean waitBriefly()
    {
        long startTime = System.currentTimeMillis();
        try
        {
            synchronized(lock)
            {
                lock.wait(1000);
            }
        }
        catch(InterruptedException ex)
        {
        }
        return System.currentTimeMillis() - startTime < 1000;
    }

    // True when the reader is none of the listed USB, Bluetooth or serial models
    static boolean isUsbBtStick()
    {
        // Every type not listed here, including the default audio type and DEVICE_UNIPAY, makes
        // this true. Because enableSwipe tests this first, those types always use the task
        // manager.
        return (deviceType != DeviceType.DEVICE_UNIPAY_USB &&
            deviceType != DeviceType.DEVICE_MINISMART_II &&
            deviceType != DeviceType.DEVICE_VP3300_AJ_USB &&
            deviceType != DeviceType.DEVICE_VP3300_BT &&
            deviceType != DeviceType.DEVICE_UNIPAY_I_V_USB &&
            deviceType != DeviceType.DEVICE_BTPAY &&
            deviceType != DeviceType.DEVICE_BTPAY_USB &&
            deviceType != DeviceType.DEVICE_BTMAG &&
            deviceType != DeviceType.DEVICE_KIOSK_III &&
            deviceType != DeviceType.DEVICE_VP2000 &&
            deviceType != DeviceType.DEVICE_VENDI &&
            deviceType != DeviceType.DEVICE_AUGUSTA &&
            deviceType != DeviceType.DEVICE_VP3300_USB &&
            deviceType != DeviceType.DEVICE_VP3300_BT_USB &&
            deviceType != DeviceType.DEVICE_VP3300_COM &&
                deviceType != DeviceType.DEVICE_NEO2_USB &&
                deviceType != DeviceType.DEVICE_NEO2_BT &&
                deviceType != DeviceType.DEVICE_VP8800 &&
                deviceType != DeviceType.DEVICE_VP8800_BT &&
                deviceType != DeviceType.DEVICE_SECUREMAG &&
            deviceType != DeviceType.DEVICE_SECUREMAG_KB);
    }

    /**
     * Types that enableSwipe sends to classic Bluetooth polling. Both are excluded from
     * isUsbBtStick, so this test is reached for them.
     */
    private static boolean isBtPay()
    {
        return (deviceType == DeviceType.DEVICE_BTPAY ||
            deviceType == DeviceType.DEVICE_BTMAG);
    }

    /**
     * Bluetooth LE types; for these, enableSwipe only reports readiness and starts no thread.
     */
    private static boolean isBluetooth2()
    {
        return  (deviceType == DeviceType.DEVICE_VP3300_BT ||
            deviceType == DeviceType.DEVICE_NEO2_BT ||
            deviceType == DeviceType.DEVICE_VP8800_BT);
    }

    /**
     * The single serial type, whose swipe enable starts a poll thread on the RS-232 controller.
     */
    private static boolean isRs232()
    {
        return (deviceType == DeviceType.DEVICE_VP3300_COM);
    }

    /**
     * Broad family test. Unlike isUsbBtStick's list, it includes DEVICE_UNIPAY and
     * DEVICE_VP3300_AJ, and it leaves out the BTMAG, kiosk, VP2000, vending and secure-mag types.
     */
    private static boolean isVivopayAnywhere()
    {
        return (deviceType == DeviceType.DEVICE_UNIPAY || deviceType == DeviceType.DEVICE_UNIPAY_USB
                || deviceType == DeviceType.DEVICE_MINISMART_II
                || deviceType == DeviceType.DEVICE_VP3300_AJ
                || deviceType == DeviceType.DEVICE_VP3300_AJ_USB
                || deviceType == DeviceType.DEVICE_VP3300_BT
                || deviceType == DeviceType.DEVICE_UNIPAY_I_V
                || deviceType == DeviceType.DEVICE_UNIPAY_I_V_USB
                || deviceType == DeviceType.DEVICE_BTPAY
                || deviceType == DeviceType.DEVICE_BTPAY_USB
                || deviceType == DeviceType.DEVICE_AUGUSTA
                || deviceType == DeviceType.DEVICE_VP3300_USB
                || deviceType == DeviceType.DEVICE_VP3300_BT_USB
                || deviceType == DeviceType.DEVICE_VP3300_COM
                || deviceType == DeviceType.DEVICE_NEO2_BT
                || deviceType == DeviceType.DEVICE_NEO2_USB
                || deviceType == DeviceType.DEVICE_VP8800
                || deviceType == DeviceType.DEVICE_VP8800_BT);
    }

    /**
     * Each call starts another thread running a ReaderWorker for the given reader; the thread is
     * not kept or joined.
     */
    static void startWorker(CardReader reader)
    {
        new Thread(new ReaderWorker(reader)).start();
    }

    /**
     * Starts card capture on the transport chosen by deviceType, testing the predicates in order:
     * task manager, classic Bluetooth, Bluetooth LE, serial, then audio. Returns true when capture
     * started or, for Bluetooth LE, when the link is up and not polling. A down Bluetooth, LE or
     * serial link also clears transacting.
     */
    static boolean enableSwipe(CardReader reader)
    {
        if (isUsbBtStick())
        {
            TaskManager manager = reader.taskManager;
            // checkStatus is given the four failure codes to test; any result other than SUCCESS
            // means no task is started and false is returned.
            TaskManager.ResultCode status = manager.checkStatus(TaskManager.ResultCode.NO_READER, TaskManager.ResultCode.SDK_BUSY,
                    TaskManager.ResultCode.NO_CONFIG, TaskManager.ResultCode.NOT_CONNECTED);
            if (status == TaskManager.ResultCode.SUCCESS)
            {
                // The two audio types get an AudioSwipeTask and every other type on this path gets
                // a SwipeTask; both are registered as the MSR task.
                if (deviceType != DeviceType.DEVICE_UNIMAG && deviceType != DeviceType.DEVICE_UNIMAG_PRO)
                {
                    manager.startTask(new SwipeTask(manager, manager.channel, manager.listener), TaskManager.TaskType.TASK_MSR);
                }
                else
                {
                    manager.startTask(new AudioSwipeTask(manager, manager.channel, manager.listener), TaskManager.TaskType.TASK_MSR);
                }
                status = TaskManager.ResultCode.SUCCESS;
            }
            return TaskManager.ResultCode.SUCCESS == status;
        }
        if (isBtPay())
        {
            BtHandler bt = reader.audioTask;
            Logger2.info("SDK::BT", "To enable Swipe...");
            // A down link clears transacting, so no transaction stays marked as running.
            if (!bt.connected)
            {
                transacting = false;
                return false;
            }
            BtController controller = bt.controller;
            // Polling starts only when the static link flag is up and no poll is running. A poll
            // already running gives false rather than a second thread.
            if (BtController.connected && !controller.polling)
            {
                Logger2.info("SDK::BT Controller", "SDK starts polling card data from reader.");
                // The previous poll thread is flagged cancelled before a fresh one replaces it,
                // and pollCount restarts at 0.
                if (controller.pollThread != null)
                {
                    controller.pollThread.cancelled = true;
                }
                controller.pollThread = controller.new PollThread();
                controller.polling = true;
                controller.pollCount = 0;
                controller.pollThread.start();
                return true;
            }
            return false;
        }
        if (isBluetooth2())
        {
            BtleHandler btle = reader.audioReader;
            Logger2.info("SDK::BTLE", "To enable Swipe...");
            if (!btle.connected)
            {
                transacting = false;
                return false;
            }
            BleReaderController controller = btle.controller;
            // No thread is started here; the result only says the LE link is connected and idle.
            return BleReaderController.connected && !controller.polling;
        }
        if (isRs232())
        {
            Rs232Reader serial = reader.comChannel;
            Logger2.info("SDK::RS232", "To enable Swipe...");
            if (!serial.connected)
            {
                transacting = false;
                return false;
            }
            Rs232Controller controller = serial.controller;
            // Mirrors the classic Bluetooth path, but requires an open port instead of the static
            // connected flag.
            if (controller.port != null && !controller.polling)
            {
                Logger2.info("SDK::RS232 Controller", "SDK starts polling card data from reader.");
                if (controller.pollThread != null)
                {
                    controller.pollThread.cancelled = true;
                }
                controller.pollThread = controller.new PollThread();
                controller.polling = true;
                controller.pollCount = 0;
                controller.pollThread.start();
                return true;
            }
            return false;
        }
        // The audio controller's own result is returned directly.
        return audioController.startSwipe();
    }

    /**
     * Sends the start command built from prefix, data, suffix and an optional tag list, then reads
     * the reply. A failure-shaped reply reports 0x5025, one specific header reports 8, and
     * anything else goes to continueTransaction with the same timeout. Every path except the
     * continueTransaction one ends the EMV stage and clears transacting.
     */
    static void startTransaction(CardReader reader, String prefix, byte[] data, String suffix, int timeout)
    {
        DecodeBuffer response = new DecodeBuffer();
        EmvResult result = new EmvResult();
        reader.setEmvStage(CardReaderUtil.EmvStage.EMV_BEFORE_TRANSACTION);
        // With fullTagList off, the command carries no tag list; with it on, a fixed list of tag
        // IDs is appended.
        String tags = !fullTagList ? ""
                : "DFEE1A485F2857DF4ADF4C849F395F349F279F029F039F349F359F1E9F539F099F41DF4D9F269F10829F369F37959A9C9F339F15DF4FDF4F9F075F255F24DF4BDFEE23DFEE25DFEE265ADF34";
        TaskManager.ResultCode status = reader.sendCommand("72460501" + prefix + CardReaderUtil.dataToHex(data)
                + CardReaderUtil.dataToHex(data) + suffix + tags, timeout, response);
        // A null or empty reply falls through to the 0x5025 result at the end, the same as an
        // explicit failure.
        if (response.data != null && response.data.length != 0)
        {
            byte[] reply = response.data;
            // Failure when the reply is 9 bytes with 21 at index 3, 3 bytes starting with 21, or
            // exactly 2 bytes, or when status is not SUCCESS. A 3-byte reply {21, 0x81, 0} is
            // caught here, so the next check only sees other lengths, such as 4 bytes starting 21,
            // 0x81, 0.
            if ((reply.length == 9 && reply[3] == 21)
                    || (reply.length == 3 && reply[0] == 21)
                    || reply.length == 2
                    || status != TaskManager.ResultCode.SUCCESS)
            {
                result.resultCode = 0x5025;
                reader.callback.emvTransactionData(buildEmvResult(result));
                reader.setEmvStage(CardReaderUtil.EmvStage.EMV_AFTER_TRANSACTION);
                transacting = false;
                return;
            }
            // The & 0xFF compares the byte as unsigned, because 0x81 stored in a byte is -127.
            if (reply[0] == 21 && (reply[1] & 0xFF) == 0x81 && reply[2] == 0)
            {
                result.resultCode = 8;
                reader.callback.emvTransactionData(buildEmvResult(result));
                reader.setEmvStage(CardReaderUtil.EmvStage.EMV_AFTER_TRANSACTION);
                transacting = false;
                return;
            }
            // Any other reply counts as accepted; on this path this method neither ends the EMV
            // stage nor clears transacting.
            reader.continueTransaction(timeout, 1, null);
            return;
        }
        result.resultCode = 0x5025;
        reader.callback.emvTransactionData(buildEmvResult(result));
        reader.setEmvStage(CardReaderUtil.EmvStage.EMV_AFTER_TRANSACTION);
        transacting = false;
    }

    /**
     * Returns 1 without a request when not connected, after clearing transacting; otherwise it
     * returns 0 whatever requestSwipe reports. Only 0xEE60 is surfaced, and only later through
     * timeoutTask.
     */
    static int listen(CardReader reader)
    {
        if (!reader.isConnected())
        {
            transacting = false;
            return 1;
        }
        ajPending = true;
        int result = reader.requestSwipe();
        reader.retryPending = false;
        if (result == 0xEE60)
        {
            // The code must be stored before posting, because timeoutTask reads lastErrorCode when
            // it runs on the handler's thread.
            reader.lastErrorCode = result;
            reader.handler.post(reader.timeoutTask);
        }
        return 0;
    }

    /**
     * Serial event handler: on open it probes status and starts the listen thread, and card data
     * is filtered through the firmwareUpdate and blocked flags that the probe sets.
     */
    private final class ConnectionListener2 implements Rs232Listener
    {
        private ConnectionListener2()
        {
        }

        @Override
        public void onOpened()
        {
            Logger2.info("Reader_Device::RS232 callback", "Connected");
            if (!codec.listening)
            {
                shutdown();
                retryCount = 1;
                callback.deviceConnected();
                postConnect(CardReader.this);
                // The probe and listen thread apply only to the serial type; other types just get
                // deviceConnected and postConnect.
                if (getDeviceModel() == DeviceType.DEVICE_VP3300_COM)
                {
                    // When the feature check passes, neither flag is refreshed, but busy and
                    // transacting are still cleared and the listen thread is still started.
                    if (!CardReaderUtil.isFeatureEnabled())
                    {
                        // Only the 0xEE0B result sends the follow-up frame built from bytes 0x05
                        // and 0x01 with an empty body; its reply is ignored.
                        if (clearTamper() == 0xEE0B)
                        {
                            DecodeBuffer response = new DecodeBuffer();
                            String safeCmd = CardReaderUtil.encodeHex(CardReaderUtil.buildVivoFrame((byte)0x05, (byte)0x01, new byte[0]));
                            sendRawCommand(CardReader.this, safeCmd, response);
                        }

                        DecodeBuffer responseBuffer = new DecodeBuffer();

                        // The status query is repeated only when the first call fails or returns
                        // no data. If both fail, firmwareUpdate and blocked keep their earlier
                        // values.
                        if (queryStatus(responseBuffer) == 0 && responseBuffer.data != null && responseBuffer.data.length > 0)
                        {
                            String state = CardReaderUtil.bytesToHex(responseBuffer.data);
                            // firmwareUpdate is set from two tag strings in the hex dump and
                            // blocked from two others. The flags are set independently, so both
                            // can be true.
                            if (state.contains("DFEE7E0101") || state.contains("FFF70101"))
                            {
                                firmwareUpdate = true;
                            }
                            else
                            {
                                firmwareUpdate = false;
                            }

                            if (state.contains("DFED180100") || state.contains("DF891B0100"))
                            {
                                blocked = true;
                            }
                            else
                            {
                                blocked = false;
                            }
                        }
                        else
                        {
                            int result = queryStatus(responseBuffer);
                            if (result == 0 && responseBuffer.data != null && responseBuffer.data.length > 0)
                            {
                                String state = CardReaderUtil.bytesToHex(responseBuffer.data);
                                if (state.contains("DFEE7E0101") || state.contains("FFF70101"))
                                {
                                    firmwareUpdate = true;
                                }
                                else
                                {
                                    firmwareUpdate = false;
                                }

                                if (state.contains("DFED180100") || state.contains("DF891B0100"))
                                {
                                    blocked = true;
                                }
                                else
                                {
                                    blocked = false;
                                }
                            }
                        }
                    }

                    busy = false;
                    transacting = false;
                    Rs232Reader serial = comChannel;
                    Logger2.info("SDK::RS232", "To enable Listen...");
                    if (serial.connected)
                    {
                        Rs232Controller controller = serial.controller;
                        if (controller.port != null)
                        {
                            Logger2.info("SDK::RS232 Controller", "SDK starts listening card data from reader.");
                            // The listen thread is created only when none exists; an existing
                            // thread is left as it is and not restarted.
                            if (controller.listenThread == null)
                            {
                                controller.listenThread = controller.new ListenThread();
                                controller.listenThread.running = true;
                                controller.listenThread.start();
                            }
                        }
                    }
                }
            }
        }

        /**
         * A serial close is reported as timeout code 0x18 (24), the same code the Bluetooth
         * onError reports, not as a disconnect.
         */
        @Override
        public void onClosed()
        {
            Logger2.info("Reader_Device::USB callback", "Swipe timeout");
            callback.timeout(0x18);
        }

        /**
         * When the feature check passes, nothing is forwarded and only enabled is reset. Otherwise
         * a challenge starting 02 01 6B 4C gets attempts 0xE600 and is forwarded. A blocked reader
         * outside firmware update may forward data and start an automatic payment, and a challenge
         * starting 03 A3 starts a payment directly. Anything else is forwarded unless attempts is
         * 0xEEA4.
         */
        @Override
        public void onCardData(DeviceState state)
        {
            Logger2.info("Reader_Device::USB callback", "Card Data Received");
            if (!CardReaderUtil.isFeatureEnabled()) {
                if (state.challenge != null && state.challenge.length > 3 &&
                    state.challenge[0] == 0x02 && state.challenge[1] == 0x01 && state.challenge[2] == 0x6B && state.challenge[3] == 0x4C) {
                    state.attempts = 0xE600;
                } else {
                    // Blocked and not updating: data goes out only on the serial type with
                    // dataAvailable set and attempts 0, and the method always returns here.
                    if (!firmwareUpdate && blocked) {
                        if (getDeviceModel() == DeviceType.DEVICE_VP3300_COM) {
                            if (dataAvailable && state.attempts == 0) {
                                callback.swipeMSRData(state);
                            }

                            // With no transaction running, readDeviceInfo decides. A valid result
                            // with busy clear sets busy and, if autoConfigure is on, starts
                            // processPaymentAmount with the shared static settings. A valid result
                            // with busy already set keeps busy, an invalid one clears it, and a
                            // non-zero return changes nothing.
                            if (!transacting) {
                                enabled = true;
                                ReadResult version = new ReadResult();
                                int result = readDeviceInfo(version);
                                if (result == 0) {
                                    if (version.valid) {
                                        if (!busy) {
                                            busy = true;
                                            if (autoConfigure) {
                                                processPaymentAmount(amountFactor, counter, timeoutSeconds, configBytes);
                                                return;
                                            }
                                        }
                                        busy = true;
                                    } else {
                                        busy = false;
                                    }
                                }
                            }
                        }
                        return;
                    } else {
                        // Not blocked, or updating: a challenge starting 03 A3 turns beepOnSwipe
                        // off and starts a payment instead of forwarding the data.
                        if (state.challenge != null && state.challenge.length > 2 && state.challenge[0] == 0x03 && state.challenge[1] == (byte)0xA3) {
                            enabled = true;
                            beepOnSwipe = false;
                            processPaymentAmount(amountFactor, counter, timeoutSeconds, configBytes);
                            return;
                        }
                    }
                }
                // 0xEEA4 is dropped silently; the two timeout codes return early and so skip the
                // enabled reset at the end.
                if (state.attempts != 0xEEA4) {
                    if (state.attempts == 0xEEA0) {
                        callback.timeout(0xEEA0);
                        return;
                    } else if (state.attempts == 0xEEF0) {
                        callback.timeout(0xEEF0);
                        return;
                    }
                    callback.swipeMSRData(state);
                }
            }
            enabled = true;
        }

        @Override
        public void onRawData(byte[] data)
        {
            // Every raw serial frame goes to the monitor with the flag true, the same flag the
            // Bluetooth onData uses.
            callback.dataInOutMonitor(data, true);
        }
    }

    /**
     * Handles classic Bluetooth and LE events. Connect setup follows the serial listener but adds
     * delays, a model read for DEVICE_NEO2_BT, a fallback record write, and a forced disconnect
     * when the status probe keeps failing.
     */
    private final class BluetoothListener implements BtReadListener
    {
        private BluetoothListener()
        {
        }

        @Override
        public void onConnect()
        {
            Logger2.info("Reader_Device::Bluetooth callback", "Connected");
            // A DEVICE_NEO2_BT connect blocks the calling thread for 2 s before anything else,
            // including the connectRequested shortcut.
            if (getDeviceModel() == DeviceType.DEVICE_NEO2_BT)
            {
                try
                {
                    Thread.sleep(2000);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
            // A requested connect only reports the connection; retryCount still becomes 2, as on
            // the full path.
            if (connectRequested)
            {
                retryCount = 2;
                callback.deviceConnected();
                connectRequested = false;
                return;
            }

            if (!codec.listening)
            {
                shutdown();
                // LE setup runs once per link: cancelInProgress is set at the end and cleared on
                // disconnect, so a repeated connect goes straight to deviceConnected.
                if ((getDeviceModel() == DeviceType.DEVICE_VP3300_BT || getDeviceModel() == DeviceType.DEVICE_NEO2_BT || getDeviceModel() == DeviceType.DEVICE_VP8800_BT)
                        && !cancelInProgress)
                {
                    try
                    {
                        // A further 700 ms pause before the first command on the link.
                        Thread.sleep(700);
                    }
                    catch (InterruptedException ignored)
                    {
                    }
                    if (!CardReaderUtil.isFeatureEnabled())
                    {
                        if (clearTamper() == 0xEE0B)
                        {
                            DecodeBuffer response = new DecodeBuffer();
                            // DEVICE_NEO2_BT gets the one-byte body 0x01; the other LE types get
                            // an empty body.
                            byte[] clrTamperCmd = (getDeviceModel() == DeviceType.DEVICE_NEO2_BT) ? new byte[]{0x01} : new byte[0];
                            String safeCmd = CardReaderUtil.encodeHex(CardReaderUtil.buildVivoFrame((byte)0x05, (byte)0x01, clrTamperCmd));
                            sendRawCommand(CardReader.this, safeCmd, response);
                        }
                        // The model read is tried at most twice; alternateMode is set when the
                        // text contains either of two model strings.
                        if (getDeviceModel() == DeviceType.DEVICE_NEO2_BT)
                        {
                            StringBuilder responseBuffer = new StringBuilder();
                            int result = readData(responseBuffer);
                            if (result == 0)
                            {
                                if (responseBuffer.toString().contains("VP3310") || responseBuffer.toString().contains("VP3320"))
                                {
                                    alternateMode = true;
                                }
                            }
                            else
                            {
                                result = readData(responseBuffer);
                                if (result == 0)
                                {
                                    if (responseBuffer.toString().contains("VP3310") || responseBuffer.toString().contains("VP3320"))
                                    {
                                        alternateMode = true;
                                    }
                                }
                            }
                        }

                        DecodeBuffer responseBuffer = new DecodeBuffer();

                        if (queryStatus(responseBuffer) == 0 && responseBuffer.data != null && responseBuffer.data.length > 0)
                        {
                            String state = CardReaderUtil.bytesToHex(responseBuffer.data);
                            if (state.contains("DFEE7E0101") || state.contains("FFF70101"))
                            {
                                firmwareUpdate = true;
                            }
                            else
                            {
                                firmwareUpdate = false;
                            }

                            if (state.contains("DFED180100") || state.contains("DF891B0100"))
                            {
                                blocked = true;
                            }
                            else
                            {
                                blocked = false;
                            }
                        }
                        else
                        {
                            // After a failed first probe, types other than DEVICE_NEO2_BT call
                            // writeRecord with "0409" and an empty value into the same buffer
                            // before retrying.
                            if (getDeviceModel() != DeviceType.DEVICE_NEO2_BT)
                            {
                                writeRecord("0409", true, "", responseBuffer);
                            }

                            int result = queryStatus(responseBuffer);
                            if (result == 0 && responseBuffer.data != null && responseBuffer.data.length > 0)
                            {
                                String state = CardReaderUtil.bytesToHex(responseBuffer.data);
                                if (state.contains("DFEE7E0101") || state.contains("FFF70101"))
                                {
                                    firmwareUpdate = true;
                                }
                                else
                                {
                                    firmwareUpdate = false;
                                }

                                if (state.contains("DFED180100") || state.contains("DF891B0100"))
                                {
                                    blocked = true;
                                }
                                else
                                {
                                    blocked = false;
                                }
                            }
                            else
                            {
                                // If the retry also fails, DEVICE_NEO2_BT with any result other
                                // than 0xEE08 clears both flags and carries on. Every other case
                                // resets transacting, enabled and cancelInProgress, disconnects
                                // the LE controller and returns without reporting deviceConnected.
                                if (getDeviceModel() == DeviceType.DEVICE_NEO2_BT && result != 0xEE08)
                                {
                                    firmwareUpdate = false;
                                    blocked = false;
                                }
                                else
                                {
                                    transacting = false;
                                    enabled = true;
                                    cancelInProgress = false;
                                    BtleHandler btle = audioReader;
                                    BleReaderController.disconnect();
                                    return;
                                }
                            }
                        }
                    }
                    // A new listen thread is created on every full LE setup, replacing the
                    // reference held by the controller.
                    transacting = false;
                    BtleHandler btle = audioReader;
                    Logger2.info("SDK::BTLE", "To enable Listen...");
                    if (btle.connected)
                    {
                        BleReaderController controller = btle.controller;
                        if (BleReaderController.connected)
                        {
                            Logger2.info("BTLE_Controller", "SDK starts listening card data from reader.");
                            controller.listenThread = controller.new ListenThread();
                            controller.listenThread.running = true;
                            controller.listenThread.start();
                        }
                    }
                    // Set even when the link was down and no listen thread started.
                    cancelInProgress = true;
                }
                // Reached on every connect while codec is not listening, LE or not.
                busy = false;
                retryCount = 2;
                callback.deviceConnected();
            }
        }

        /**
         * Stops the LE listen thread by clearing its running flag and resets the per-link state,
         * so the next connect repeats the full setup.
         */
        @Override
        public void onDisconnect()
        {
            Logger2.info("Reader_Device::Bluetooth callback", "Disconnected");
            BtleHandler btle = audioReader;
            Logger2.info("SDK::BTLE", "To disable Listen...");
            BleReaderController controller = btle.controller;
            if (controller.listenThread != null)
            {
                controller.listenThread.running = false;
            }
            transacting = false;
            enabled = true;
            cancelInProgress = false;
            alternateMode = false;
            callback.deviceDisconnected();
        }

        /**
         * For DEVICE_BTPAY, parses a copy of the challenge into a fresh emvData, forwards it, then
         * resets the device and sends a raw command. Other types get the same filtering as the
         * serial onCardData, except that the auto-payment branch covers both LE types and only
         * DEVICE_VP3300_BT forwards data there.
         */
        @Override
        public void onStatus(DeviceState data)
        {
            Logger2.info("Reader_Device::Bluetooth callback", "Card Data Received");
            if (getDeviceModel() == DeviceType.DEVICE_BTPAY)
            {
                emvData = new DeviceState();
                emvData.challenge = new byte[data.challenge.length];
                System.arraycopy(data.challenge, 0, emvData.challenge, 0, data.challenge.length);
                byte[] merged = new byte[data.challenge.length + 3];

                // Header is 0x02 followed by the length as two bytes, low byte first. For example,
                // a 300-byte challenge gives 02 2C 01, since 300 = 0x012C, and merged is 303
                // bytes.
                merged[0] = (byte)0x02;
                merged[1] = (byte)(data.challenge.length & 0xFF);
                merged[2] = (byte)((data.challenge.length >> 8) & 0xFF);

                System.arraycopy(data.challenge, 0, merged, 3, data.challenge.length);

                CardReaderUtil.parseEmvData(merged, emvData);
                callback.swipeMSRData(emvData);
                DecodeBuffer responseBuffer = new DecodeBuffer();
                // transacting is true only while resetDevice and the raw command run, and this
                // path does not reset enabled.
                transacting = true;
                resetDevice();
                sendRawCommand(CardReader.this, "7346E131", responseBuffer);
                transacting = false;
                return;
            }
            if (data.challenge != null && data.challenge.length > 3 &&
                    data.challenge[0] == 0x02 && data.challenge[1] == 0x01 && data.challenge[2] == 0x6B && data.challenge[3] == 0x4C)
            {
                data.attempts = 0xE600;
            }
            else
            {
                if (!firmwareUpdate && blocked)
                {
                    // Both LE types run the readDeviceInfo branch; other blocked types just
                    // return.
                    if (getDeviceModel() == DeviceType.DEVICE_VP3300_BT || getDeviceModel() == DeviceType.DEVICE_NEO2_BT)
                    {
                        if (getDeviceModel() == DeviceType.DEVICE_VP3300_BT)
                        {
                            if (dataAvailable && data.attempts == 0)
                            {
                                callback.swipeMSRData(data);
                            }
                        }
                        if (!transacting)
                        {
                            enabled = true;
                            ReadResult version = new ReadResult();
                            int result = readDeviceInfo(version);
                            if (result == 0)
                            {
                                if (version.valid)
                                {
                                    if (!busy)
                                    {
                                        busy = true;
                                        if (autoConfigure)
                                        {
                                            processPaymentAmount(amountFactor, counter, timeoutSeconds, configBytes);
                                            return;
                                        }
                                    }
                                    busy = true;
                                }
                                else
                                {
                                    busy = false;
                                }
                            }
                        }
                    }
                    return;
                }
                else
                {
                    if (data.challenge != null && data.challenge.length > 2 && data.challenge[0] == 0x03 && data.challenge[1] == (byte)0xA3)
                    {
                        enabled = true;
                        beepOnSwipe = false;
                        processPaymentAmount(amountFactor, counter, timeoutSeconds, configBytes);
                        return;
                    }
                }
            }
            if (data.attempts != 0xEEA4)
            {
                if (data.attempts == 0xEEA0)
                {
                    callback.timeout(0xEEA0);
                    return;
                }
                else if (data.attempts == 0xEEF0)
                {
                    callback.timeout(0xEEF0);
                    return;
                }
                callback.swipeMSRData(data);
            }
            enabled = true;
        }

        /**
         * Reports timeout 24, then for DEVICE_BTPAY resets the device and resends the same raw
         * command as after a status event.
         */
        @Override
        public void onError()
        {
            Logger2.info("Reader_Device::Bluetooth callback", "Swipe timeout");
            callback.timeout(24);
            if (getDeviceModel() == DeviceType.DEVICE_BTPAY)
            {
                DecodeBuffer responseBuffer = new DecodeBuffer();
                transacting = true;
                resetDevice();
                sendRawCommand(CardReader.this, "7346E131", responseBuffer);
                transacting = false;
            }
        }

        @Override
        public void onData(byte[] data)
        {
            callback.dataInOutMonitor(data, true);
        }

        @Override
        public void onResponse(byte[] data)
        {
            // Copies the bytes into a new DecodeBuffer, so showReaderDisplay does not share the
            // caller's array.
            DecodeBuffer buff = new DecodeBuffer();
            buff.data = new byte[data.length];
            System.arraycopy(data, 0, buff.data, 0, data.length);
            showReaderDisplay(buff);
        }
    }
}
