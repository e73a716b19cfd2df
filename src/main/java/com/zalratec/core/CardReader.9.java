/*
 * Runs one card-read transaction against the attached reader and turns the reader's framed reply
 * into an int result code plus callbacks. performTransaction encodes the results map into a
 * request frame and sends it, with retries, or as one preamble-wrapped command for one device
 * type. It then polls the chosen transport until a final frame arrives or the deadline passes. The
 * status bytes of that frame pick the outcome: an EMV data callback, swipe handling, a restart
 * through processPaymentWithCashback, or a timeout code posted through the Handler. Most flags are
 * public statics shared by every instance, so transacting, enabled, retryPending and cancelled2
 * are reset on each exit path.
 */
package com.zalratec.core;

import android.content.Context;
import android.os.Handler;
import com.zalratec.core.Devices.DeviceType;
import com.lantafen.bluetooth.BtHandler;
import com.lantafen.bluetooth.BtleHandler;
import com.lantafen.protocol.flow.TaskManager;
import com.lantafen.serial.Rs232Reader;
import com.d.a.usb.UsbReader;
import java.util.Locale;
import java.util.Map;

public final class CardReader {
    /**
     * Created with no Looper argument, so it binds to the Looper of the thread that constructs
     * this object. Every Runnable posted below runs on that thread later, after performTransaction
     * may already have returned.
     */
    private Handler handler = new Handler();
    TerminalEvents callback;
    /**
     * Public static flags shared by all instances. performTransaction reads and writes several of
     * them (enabled, cancelled2, transacting, inCallback, commandPending), so any other code
     * touching them sees the same state.
     */
    public static boolean dataReady;
    public static boolean connected2;
    public static boolean inUse;
    public static boolean dataAvailable;
    public static boolean commandPending;
    public static boolean aborted;
    public static boolean kioskMode;
    public static boolean firmwareUpdate;
    public static boolean blocked;
    public static boolean transacting;
    public static boolean emvEnabled;
    static boolean audioVolumeSet;
    /**
     * Timeout passed back into processPaymentWithCashback when a transaction is restarted. The
     * per-call timeout is timeoutSeconds2.
     */
    public static int timeoutSeconds = 30;
    public static double amountValue;
    public static double amountFactor = 1.0;
    public static boolean beepOnSwipe;
    /**
     * Number of activation attempts in the retry loop. With the default of 1 the command is sent
     * once and the 450 ms pause never runs.
     */
    public static int retryCount = 1;
    public static boolean inCallback;
    public static int counter;
    /**
     * Set back to true by the timeout tasks and on most completion paths.
     */
    public static boolean enabled = true;
    /**
     * Cleared at the start of performTransaction. If it turns true while the read loop is polling,
     * the loop breaks and the method returns 0.
     */
    public static boolean cancelled2;
    public static Context context;
    public static byte[] configBytes;
    public static byte[] cachedData;
    public static DeviceType deviceType = DeviceType.DEVICE_UNIMAG;
    /**
     * Cleared when the single-command path sees status 89. Set again before a restart. Together
     * with aborted it decides whether a status-0 contact reply starts an EMV transaction.
     */
    private static boolean fallbackAllowed = true;
    private static boolean locked;
    static UsbReader cardReader;
    Rs232Reader comChannel = null;
    BtHandler audioTask = null;
    BtleHandler audioReader = null;
    /**
     * Copied into byte 2 of the preamble on the single-command path.
     */
    private byte frameType = 4;
    /**
     * Source of the TLV payload that performTransaction encodes and sends.
     */
    private Map<String, String> results;
    /**
     * Set true before the first send. Every path that posts a timeout or swipe task sets it false
     * first.
     */
    private boolean retryPending = false;
    boolean connecting2 = false;
    TagHolder listener;
    private DeviceState emvData;
    private boolean active = true;
    /**
     * Per-call timeout in seconds. It sets the deadline (timeoutSeconds2 + 2 seconds), the send
     * timeout, and the first two bytes of the preamble.
     */
    private int timeoutSeconds2 = 30;
    private boolean muted = false;
    /**
     * Code handed to the callback by timeoutTask. Error statuses store it as 0xEE00 | status, so
     * status 0xA3 (-93) gives 0xEEA3 = 61091.
     */
    private int lastErrorCode = 0;
    /**
     * Reports timeout code 24 on the Handler thread. It is posted when the reply is a single zero
     * byte, when a status-8 frame arrives, and when there is no response.
     */
    private Runnable timeout24Task = new Runnable() {
        @Override
        public final void run() {
            enabled = true;
            callback.timeout(24);
        }
    };
    /**
     * Reports timeout code 10. It is posted only after a status-10 reply, once the (5,1) frame has
     * been sent.
     */
    private Runnable timeout10Task = new Runnable() {
        @Override
        public final void run() {
            enabled = true;
            callback.timeout(10);
        }
    };
    private Runnable timeoutTask = new Runnable() {
        @Override
        public final void run() {
            // The two codes set inside the read loop leave enabled unchanged. All other codes
            // re-enable before notifying the callback.
            if (lastErrorCode != 61088 && lastErrorCode != 61168) {
                enabled = true;
            }
            callback.timeout(lastErrorCode);
        }
    };

    /**
     * Returns an int outcome. 1 means the device is not ready, 0 means success or cancellation, 3
     * means the code-24 timeout was posted, 21 means no usable response, and other values are
     * 0xEE00-based errors or whatever toResultCode derives.
     */
    private int performTransaction() {
        cancelled2 = false;
        if (!this.isDeviceReady()) {
            return 1;
        }

        Response response = new Response();
        // The TLV encoding of the results map is the body of the request on both send paths.
        byte[] payload = CardReaderUtil.encodeTlv(this.results, timeoutSeconds2);
        byte statusCode = 9;

        DeviceType deviceVariant = deviceType == DeviceType.DEVICE_VP3300_AJ ?
                DeviceType.DEVICE_VP3300_AJ : DeviceType.DEVICE_UNIPAY_I_V;

        retryPending = true;
        TaskManager.Result result = TaskManager.Result.SUCCESS;

        if (cancelled2) result = TaskManager.Result.SUCCESS;

        long timeoutAt;
        // The retry path. Its deadline is now + (timeoutSeconds2 + 2) * 1000 ms; with 30 seconds
        // that is 32000 ms ahead.
        if (deviceType != DeviceType.DEVICE_VP8800) {
            timeoutAt = System.currentTimeMillis() + (timeoutSeconds2 + 2) * 1000;
            int attempts = 0;
            byte subCode = 0;
            boolean skipDelay;

            // Resend the activation until a final status arrives or the retries run out.
            do {
                String framedPayload = CardReaderUtil.encodeHex(
                        CardReaderUtil.buildVivoFrame((byte) 2, (byte) 64, payload));
                result = sendCommandWithTimeout(framedPayload, timeoutSeconds2, response);
                attempts++;

                if (result == TaskManager.Result.SUCCESS) {
                    // A null reply or a single zero byte counts as pending, not final. The loop
                    // stops resending and leaves the waiting to the read loop further down.
                    if (response.data == null || (response.data.length == 1 && response.data[0] == 0)) break;
                    // statusCode falls back to 9 unless the reply is long enough to hold byte 11.
                    // Byte 11 is the status and byte 10 is the sub-code.
                    statusCode = 9;
                    if (response.data.length > 11) {
                        statusCode = response.data[11];
                        subCode = response.data[10];
                    }
                }

                // A final status is 0, 99, 35 or 8 with sub-code 2. Such a reply stops the retries
                // and skips the pause. Any other reply sleeps 450 ms and resends while attempts <
                // retryCount.
                skipDelay = (statusCode == 0 || statusCode == 99 || statusCode == 35 || statusCode == 8)
                        && subCode == 2;
                if (attempts < retryCount && !skipDelay) {
                    try { Thread.sleep(450); } catch (InterruptedException ignored) {}
                }
            } while (attempts < retryCount && !skipDelay);
        } else {
            // Single-command path. Bytes 0–1 hold timeoutSeconds2 big-endian (30 gives 0x00,
            // 0x1E), byte 2 holds frameType, and the payload after its first byte is copied in
            // from index 6.
            byte[] preamble = new byte[payload.length + 5];
            preamble[0] = (byte)(timeoutSeconds2 >> 8);
            preamble[1] = (byte)(timeoutSeconds2 & 0xFF);
            preamble[2] = this.frameType;
            preamble[3] = 0;
            preamble[4] = 0;
            preamble[5] = 0;
            System.arraycopy(payload, 1, preamble, 6, payload.length - 1);

            timeoutAt = System.currentTimeMillis() + (timeoutSeconds2 + 2) * 1000;
            String framedPayload = CardReaderUtil.encodeHex(
                    CardReaderUtil.buildVivoFrame((byte) 2, (byte) 5, preamble));
            result = sendCommandWithTimeout(framedPayload, timeoutSeconds2, response);

            if (response.data != null && response.data.length > 11) {
                int statusByte = response.data[11];
                int flagByte = 0;
                if (response.data.length > 14) {
                    flagByte = response.data[14];
                }

                // 25 is mask 0b11001, so bits 0, 3 and 4 of flag byte 14 must all be clear. The
                // status must be 0, 48 or 89 for the reply to be handled here directly.
                if ((flagByte & 25) == 0 && (statusByte == 0 || statusByte == 48 || statusByte == 89)) {
                    ParseState parsed = new ParseState();
                    // Each accepted status maps to a frameCount: 0 gives 2, 48 gives 4, 89 gives
                    // 16. Byte 11 is rewritten to 0, or to 99 for status 48, before toResultCode
                    // reads it.
                    if (statusByte == 0) {
                        parsed.frameCount = 2;
                        response.data[11] = 0;
                    } else if (statusByte == 48) {
                        parsed.frameCount = 4;
                        response.data[11] = 99;
                    } else {
                        fallbackAllowed = false;
                        parsed.frameCount = 16;
                        response.data[11] = 0;
                    }

                    if (response.data.length > 18) {
                        // Bytes 12–13 are a big-endian length that counts one byte beyond the TLV
                        // data. The result is clamped to what follows offset 15. For example, 0x00
                        // 0x21 gives 32, and a 40-byte reply caps it at 25.
                        int length = (response.data[13] & 0xFF) + (response.data[12] & 0xFF) * 256 - 1;
                        length = Math.max(0, Math.min(length, response.data.length - 15));
                        byte[] union = new byte[length];
                        System.arraycopy(response.data, 15, union, 0, union.length);
                        // Bit 0 of the flag byte becomes frameLength and bit 1 becomes frameIndex.
                        // The same split is used wherever a ParseState is built.
                        parsed.frameLength = flagByte & 1;
                        parsed.frameIndex = (flagByte >> 1) & 1;

                        // parseTlv groups tags into three maps under the keys tags, encrypted and
                        // masked. When it returns null, those ParseState fields stay unset.
                        Map<String, Map<String, String>> tags =
                                CardReaderUtil.parseTlv(union);
                        if (tags != null) {
                            parsed.tagsA = tags.get("tags");
                            parsed.tagsB = tags.get("encrypted");
                            parsed.tagsC = tags.get("masked");
                        }
                        this.emvData = new DeviceState();
                        this.emvData.attempts = parsed.frameCount;
                    }

                    transacting = false;
                    this.retryPending = false;
                    enabled = true;
                    // This path passes the result through clearSensitiveTags before the callback
                    // and returns straight away, skipping the read loop.
                    this.callback.emvTransactionData(clearSensitiveTags(parsed));
                    return toResultCode(result, response);
                }

                // On status 35 the deadline is refreshed and a (3,3) frame carrying one zero byte
                // is sent. Its reply goes into a separate Response, so the original reply still
                // drives the handling below.
                if (response.data[11] == 35) {
                    timeoutAt = System.currentTimeMillis() + (timeoutSeconds2 + 2) * 1000;
                    Response timeoutResp = new Response();
                    String timeoutFrame = CardReaderUtil.encodeHex(
                            CardReaderUtil.buildVivoFrame((byte) 3, (byte) 3, new byte[1]));
                    sendCommandWithTimeout(timeoutFrame, timeoutSeconds2, timeoutResp);
                }
            }
        }

        // For the two device types named here, a reply with sub-code 2 and status 99 is followed
        // by one more read. That read has 5 seconds longer than the call's timeout and goes
        // through the BTLE handler or the USB reader.
        if ((deviceType == DeviceType.DEVICE_NEO2_BT || deviceType == DeviceType.DEVICE_NEO2_USB) && response.data != null) {
            if (response.data.length > 11 && response.data[10] == 2 && response.data[11] == 99) {
                if (this.isBtleDevice()) {
                    long startedAt = System.currentTimeMillis();
                    inCallback = true;
                    audioReader.readMessage(timeoutSeconds2 + 5, startedAt, response, !muted);
                    inCallback = false;
                } else {
                    long startedAt = System.currentTimeMillis();
                    commandPending = false;
                    inCallback = true;
                    cardReader.readMessage(timeoutSeconds2 + 5, startedAt, response, !muted);
                    inCallback = false;
                }

                boolean success = false;
                if (response.data.length > 14) {
                    // When bit 3 of flag byte 14 is set, success depends only on the reply's hex
                    // text containing the fixed sequence below. Otherwise bits 0, 3 and 4 must be
                    // clear, or byte 10 must be 97.
                    if ((response.data[14] & 8) == 8) {
                        String hex2 = CardReaderUtil.bytesToHex(response.data).toUpperCase(Locale.US);
                        success = hex2.contains("9F390180");
                    } else {
                        int f = response.data[14] & 25;
                        success = f == 0
                                || response.data[10] == 97;
                    }
                }

                if (success) {
                    // Byte 10 equal to 97 finishes with mode 1 and marks the object active. Any
                    // other successful reply finishes with mode 4. Both return 0 without reaching
                    // the read loop.
                    if (response.data[10] == 97) {
                        this.active = true;
                        enabled = true;
                        finishTransaction(timeoutSeconds2 + 2, 1, response);
                    } else {
                        finishTransaction(timeoutSeconds2 + 2, 4, response);
                        enabled = true;
                    }
                    return 0;
                }
            }
        }

        if (result == TaskManager.Result.SUCCESS && !cancelled2) {
            // The first 16 bytes, as hex, are compared against fixed prefixes. Replies of 15 bytes
            // or fewer leave the prefix empty, so neither comparison can match.
            byte[] signature = new byte[16];

            String hexPrefix = "";
            if (response.data != null && response.data.length > 15) {
                System.arraycopy(response.data, 0, signature, 0, 16);
                hexPrefix = CardReaderUtil.bytesToHex(signature);
            }

            // Keep reading while the reader answers with empty or intermediate frames.
            while (response.data == null || (response.data != null && response.data.length == 1 && response.data[0] == 0) ||
                    (response.data != null && response.data.length > 3 && response.data[0] == 2 &&
                            response.data[1] == 1 && (response.data[2] & 255) == 107 && (response.data[3] & 255) == 76) ||
                    (response.data != null && response.data.length > 15 &&
                            hexPrefix.equals("5669564F74656368320002A000003413")) ||
                    (response.data != null && response.data.length > 17 &&
                            hexPrefix.equals("5669564F746563683200EEF0000201C2DAB5"))) {

                // A prefix match stores its code and posts timeoutTask. Polling continues, so a
                // later pass that still sees the same prefix posts it again.
                if (response.data != null && response.data.length > 15 &&
                        hexPrefix.equals("5669564F74656368320002A000003413")) {
                    this.lastErrorCode = 61088;
                    handler.post(this.timeoutTask);
                } else if (response.data != null && response.data.length > 17 &&
                        hexPrefix.equals("5669564F746563683200EEF0000201C2DAB5")) {
                    this.lastErrorCode = 61168;
                    handler.post(this.timeoutTask);
                }

                // Each pass waits one second on the transport picked by the device checks. The
                // first branch can end early through the shared inUse flag, and it clears that
                // flag when it does.
                if (this.isNotUsbOrBtDevice()) {
                    if (inUse) {
                        inUse = false;
                        break;
                    }
                    sendCommandWithTimeout(null, 1, response);
                } else if (this.isBluetoothMsrDevice()) {
                    long startedAt = System.currentTimeMillis();
                    inCallback = true;
                    audioTask.readMessage(1, startedAt, response);
                    inCallback = false;
                    if (cancelled2) break;
                } else if (this.isBtleDevice()) {
                    long startedAt = System.currentTimeMillis();
                    inCallback = true;
                    audioReader.readMessage(1, startedAt, response, true);
                    inCallback = false;
                    if (cancelled2) break;
                } else if (this.isComDevice()) {
                    long startedAt = System.currentTimeMillis();
                    inCallback = true;
                    comChannel.readMessage(1, startedAt, response);
                    inCallback = false;
                    if (cancelled2) break;
                } else {
                    long startedAt = System.currentTimeMillis();
                    commandPending = false;
                    cardReader.readMessage(1, startedAt, response, true);
                    inCallback = false;
                    if (cancelled2) break;
                }

                // Ends polling at the deadline set earlier. The last reply, possibly still
                // intermediate, then falls through to the status handling.
                if (System.currentTimeMillis() > timeoutAt) break;

                // The prefix is recomputed from the newest reply, so the loop condition and the
                // code choice track each poll.
                if (response.data != null && response.data.length > 15) {
                    System.arraycopy(response.data, 0, signature, 0, 16);
                    hexPrefix = CardReaderUtil.bytesToHex(signature);
                } else {
                    hexPrefix = "";
                }
            }
        }

        // A cancellation seen at any point so far wins over the reply. The flag is cleared and 0
        // is returned.
        if (cancelled2) {
            result = TaskManager.Result.SUCCESS;
            cancelled2 = false;
            return 0;
        }

        if (result == TaskManager.Result.SUCCESS) {
            // A still-missing reply after a successful send becomes result 21, and no callback is
            // posted.
            if (response.data == null) {
                if (cancelled2) result = TaskManager.Result.SUCCESS;
                else {
                    transacting = false;
                    return 21;
                }
            }
            if (response.data.length == 1 && response.data[0] == 0) {
                if (cancelled2) result = TaskManager.Result.SUCCESS;
                else {
                    // For the listed device types, a (5,1) frame with an empty body is sent before
                    // reporting timeout code 24. Its reply overwrites response.
                    if (deviceType == DeviceType.DEVICE_VP3300_AJ_USB ||
                            deviceType == DeviceType.DEVICE_UNIPAY_I_V_USB ||
                            deviceType == DeviceType.DEVICE_KIOSK_III || deviceType == DeviceType.DEVICE_VENDI ||
                            deviceType == DeviceType.DEVICE_VP3300_USB || deviceType == DeviceType.DEVICE_VP3300_BT_USB ||
                            deviceType == DeviceType.DEVICE_VP2000 || deviceType == DeviceType.DEVICE_NEO2_USB ||
                            deviceType == DeviceType.DEVICE_VP8800 || deviceType == DeviceType.DEVICE_VP8800_BT ||
                            deviceType == DeviceType.DEVICE_VP3300_COM) {
                        sendCommandWithTimeout(CardReaderUtil.encodeHex(CardReaderUtil.buildVivoFrame((byte) 5, (byte) 1, new byte[0])), 0, response);
                    }
                    this.retryPending = false;
                    handler.post(this.timeout24Task);
                    transacting = false;
                    return 3;
                }
            }

            // This is false only when blocked and firmwareUpdate are both set and the device is
            // either the first type named without kioskMode or the second type. That case falls to
            // the track-frame parsing in the else branch.
            if ((((deviceType != DeviceType.DEVICE_KIOSK_III || kioskMode) &&
                    deviceType != DeviceType.DEVICE_VENDI) || !firmwareUpdate) || !blocked) {
                // A frame with bit 0 set and bits 3 and 4 clear in byte 14, and status 0 or 35,
                // produces an EMV callback. Execution still continues to the status checks below.
                if (response.data.length > 18 && (response.data[14] & 25) == 1 && (response.data[11] == 0 || response.data[11] == 35)) {
                    ParseState parsed = new ParseState();
                    int length = (response.data[13] & 255) + (response.data[12] & 255) * 256 - 1;
                    // A 6-byte body starting DF EE 25 with 8 at offset 20 is reported as
                    // frameCount 8 with no tags. Every other body is parsed as TLV with frameCount
                    // 9.
                    if (length == 6 && response.data.length > 20 && response.data[15] == -33 && response.data[16] == -18 && response.data[17] == 37 && response.data[20] == 8) {
                        parsed.frameCount = 8;
                    } else {
                        int flagByte = response.data[14];
                        length = Math.max(0, Math.min(length, response.data.length - 15));
                        byte[] union = new byte[length];
                        System.arraycopy(response.data, 15, union, 0, union.length);
                        parsed.frameCount = 9;
                        parsed.frameLength = flagByte & 1;
                        parsed.frameIndex = (flagByte >> 1) & 1;
                        Map<String, Map<String, String>> tags = CardReaderUtil.parseTlv(union);
                        if (tags != null) {
                            parsed.tagsA = tags.get("tags");
                            parsed.tagsB = tags.get("encrypted");
                            parsed.tagsC = tags.get("masked");
                        }
                    }
                    transacting = false;
                    callback.emvTransactionData(parsed);
                }

                int dataLength = response.data.length;
                if (dataLength > 11) {
                    byte statusByte = response.data[11];
                    byte readerStatus = response.data[10];
                    // Sub-code 2 with status 0, 35, 10 or 87 is handled as swipe data. Here bytes
                    // 12–13 are the body length without the minus-one used above.
                    if ((statusByte == 0 || statusByte == 35 || statusByte == 10 || statusByte == 87) && readerStatus == 2) {
                        if (deviceType != DeviceType.DEVICE_NEO2_USB) {
                            DeviceType neoVariant = DeviceType.DEVICE_NEO2_BT;
                        }
                        this.emvData = new DeviceState();
                        this.retryPending = false;
                        int length = 0;
                        if (dataLength > 13) {
                            length = ((response.data[12] & 255) << 8) | (response.data[13] & 255);
                        }
                        int cachedTrackError;
                        // The frame is complete when length + 16 equals the reply size. For
                        // example, 0x00 0x54 (84) matches a 100-byte reply. A mismatch gives code
                        // 33536 (0x8300).
                        if ((length + 16) == response.data.length) {
                            if (emvEnabled) {
                                this.emvData.attempts = 17;
                            }
                            CardReaderUtil.parseSwipeData(response.data, this.emvData);
                            // Status 10 gives 131 when both fixed sequences appear in the hex, and
                            // 10 otherwise. The other statuses give 0.
                            if (statusByte == 10) {
                                String upper = CardReaderUtil.bytesToHex(response.data).toUpperCase(Locale.US);
                                if (upper.contains("9F0607A0000001523010") && upper.contains("9F710200A7")) {
                                    cachedTrackError = 131;
                                } else {
                                    cachedTrackError = statusByte;
                                }
                            } else {
                                cachedTrackError = 0;
                            }
                        } else {
                            cachedTrackError = 33536;
                        }

                        this.emvData.attempts = cachedTrackError;
                        // When the parsed data is ready and both muted and aborted are set, the
                        // flags are reset, there is a 100 ms pause, and the transaction restarts
                        // with the last argument true. The restart's result is returned instead of
                        // posting swipeTask.
                        if (this.emvData.ready && muted && aborted) {
                            transacting = false;
                            enabled = true;
                            try { Thread.sleep(100); } catch (InterruptedException ignored) {}
                            fallbackAllowed = true;
                            locked = true;
                            return processPaymentWithCashback(amountFactor, amountValue, counter, timeoutSeconds, configBytes, true);
                        }
                        handler.post(swipeTask);
                        transacting = false;
                        return cachedTrackError;
                    }

                    // Status -93 (0xA3) with muted posts timeout code 61091 (0xEE00 | 0xA3) and
                    // restarts the transaction. Without muted it falls through to the generic
                    // error below, which yields the same code.
                    if (statusByte == -93) {
                        if (muted) {
                            this.lastErrorCode = 61091;
                            this.retryPending = false;
                            handler.post(this.timeoutTask);
                            transacting = false;
                            enabled = true;
                            try { Thread.sleep(100); } catch (InterruptedException ignored) {}
                            return processPaymentWithCashback(amountFactor, amountValue, counter, timeoutSeconds, configBytes, aborted);
                        }
                    } else if (statusByte == 0 && readerStatus == 0 && muted) {
                        this.retryPending = false;
                        enabled = true;
                        int length = 0;
                        if (dataLength > 13) {
                            length = ((response.data[12] & 255) << 8) | (response.data[13] & 255);
                        }
                        // Only a complete frame whose hex contains the fixed sequence is handled.
                        // The copy length equals reply size minus 16, so it fits within the reply
                        // after offset 15.
                        if ((length + 16) == response.data.length) {
                            String upper = CardReaderUtil.bytesToHex(response.data).toUpperCase(Locale.US);
                            if (upper.contains("DFEE25020010")) {
                                byte flagByte = response.data[14];
                                ParseState parsed = new ParseState();
                                parsed.frameCount = 16;
                                parsed.frameLength = flagByte & 1;
                                parsed.frameIndex = (flagByte >> 1) & 1;
                                byte[] union = new byte[length];
                                System.arraycopy(response.data, 15, union, 0, union.length);
                                Map<String, Map<String, String>> tags = CardReaderUtil.parseTlv(union);
                                if (tags != null) {
                                    parsed.tagsA = tags.get("tags");
                                    parsed.tagsB = tags.get("encrypted");
                                    parsed.tagsC = tags.get("masked");
                                    // When fallback is allowed or aborted is set, an EMV
                                    // transaction is started and no callback is made here. A low
                                    // result byte of 99 attaches freshly parsed swipe data as
                                    // frameHolder; any other value sets frameCount to 20517.
                                    if (fallbackAllowed || aborted) {
                                        byte emvResult = (byte)(startEmvTransaction() & 255);
                                        if (emvResult == 99) {
                                            this.emvData = new DeviceState();
                                            CardReaderUtil.parseSwipeData(response.data, this.emvData);
                                            parsed.frameHolder = this.emvData;
                                        } else {
                                            parsed.frameCount = 20517;
                                        }
                                        return statusByte;
                                    }
                                    transacting = false;
                                    callback.emvTransactionData(clearSensitiveTags(parsed));
                                    long now = System.currentTimeMillis();
                                    return statusByte;
                                }
                            }
                        }
                    }

                    // Statuses 0 and 35 fall through to toResultCode at the end. Status 8 reports
                    // timeout 24, status 10 sends the (5,1) frame and reports timeout 10, and
                    // anything else becomes 0xEE00 | status.
                    if (statusByte != 0 && statusByte != 35) {
                        if (statusByte == 8) {
                            this.retryPending = false;
                            handler.post(this.timeout24Task);
                            transacting = false;
                            return 3;
                        }
                        if (statusByte == 10) {
                            String disableFrame = CardReaderUtil.encodeHex(CardReaderUtil.buildVivoFrame((byte) 5, (byte) 1, new byte[0]));
                            sendCommandWithTimeout(disableFrame, 0, response);
                            this.retryPending = false;
                            handler.post(this.timeout10Task);
                            transacting = false;
                            return 10;
                        }
                        // Masking with 255 keeps negative bytes within 0–255. For example, status
                        // 0x05 gives 0xEE05 = 60933.
                        this.lastErrorCode = (statusByte & 255) | 0xEE00;
                        this.retryPending = false;
                        handler.post(this.timeoutTask);
                        transacting = false;
                        return this.lastErrorCode;
                    }
                }
            } else {
                if (response.data.length > 0) {
                    this.emvData = new DeviceState();
                    this.retryPending = false;
                    // parseTrackFrame decides success. On success swipeTask is posted with
                    // attempts 0 and the method returns 0. Otherwise byte 11 of the challenge it
                    // filled in is checked for 8.
                    if (CardReaderUtil.parseTrackFrame(response.data, this.emvData)) {
                        this.emvData.attempts = 0;
                        handler.post(this.swipeTask);
                        transacting = false;
                        return 0;
                    }

                    if (this.emvData.challenge.length > 11 && this.emvData.challenge[11] == 8) {
                        boolean disable = deviceType == DeviceType.DEVICE_VP3300_AJ_USB || deviceType == DeviceType.DEVICE_UNIPAY_I_V_USB ||
                                deviceType == DeviceType.DEVICE_KIOSK_III || deviceType == DeviceType.DEVICE_VENDI ||
                                deviceType == DeviceType.DEVICE_VP3300_USB || deviceType == DeviceType.DEVICE_VP3300_BT_USB ||
                                deviceType == DeviceType.DEVICE_VP2000 || deviceType == DeviceType.DEVICE_NEO2_USB ||
                                deviceType == DeviceType.DEVICE_VP8800 || deviceType == DeviceType.DEVICE_VP8800_BT ||
                                deviceType == DeviceType.DEVICE_VP3300_COM;
                        if (disable) {
                            sendCommandWithTimeout(CardReaderUtil.encodeHex(CardReaderUtil.buildVivoFrame((byte) 5, (byte) 1, new byte[0])), 0, response);
                        }
                        this.retryPending = false;
                        handler.post(this.timeout24Task);
                        transacting = false;
                        return 3;
                    }
                }
            }
        } else if (result == TaskManager.Result.NO_RESPONSE) {
            // A send that got no response sends the (5,1) frame to a longer list of device types,
            // which includes the wireless variants. It then reports timeout 24 and returns 21.
            if (deviceType == DeviceType.DEVICE_VP3300_AJ || deviceType == DeviceType.DEVICE_VP3300_AJ_USB ||
                    deviceType == DeviceType.DEVICE_UNIPAY_I_V_USB || deviceType == DeviceType.DEVICE_KIOSK_III ||
                    deviceType == DeviceType.DEVICE_VENDI || deviceType == DeviceType.DEVICE_VP3300_USB ||
                    deviceType == DeviceType.DEVICE_VP3300_BT || deviceType == DeviceType.DEVICE_VP3300_BT_USB ||
                    deviceType == DeviceType.DEVICE_VP2000 || deviceType == DeviceType.DEVICE_NEO2_USB ||
                    deviceType == DeviceType.DEVICE_NEO2_BT || deviceType == DeviceType.DEVICE_VP8800 ||
                    deviceType == DeviceType.DEVICE_VP8800_BT || deviceType == DeviceType.DEVICE_VP3300_COM) {
                sendCommandWithTimeout(CardReaderUtil.encodeHex(CardReaderUtil.buildVivoFrame((byte) 5, (byte) 1, new byte[0])), 0, response);
            }
            this.retryPending = false;
            handler.post(this.timeout24Task);
            transacting = false;
            return 21;
        }

        this.retryPending = false;
        if (cancelled2) {
            result = TaskManager.Result.SUCCESS;
            cancelled2 = false;
        }
        // Every result not handled above is turned into the returned code by toResultCode. The
        // same value is kept in lastErrorCode.
        this.lastErrorCode = toResultCode(result, response);
        transacting = false;
        return this.lastErrorCode;
    }
}
