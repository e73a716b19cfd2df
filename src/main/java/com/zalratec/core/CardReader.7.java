/*
 * Sends card-reader requests over a command channel and turns each reply into an integer status
 * code. Every public entry point first picks a path from the static deviceType, builds a request
 * as hex text or as a byte frame from TlvUtils.buildVivoFrame, sends it through
 * sendCommandWithTimeout and maps the reply with toResultCode. The static flags are shared by all
 * instances and threads, so one call's state is visible to the others. Examples are transacting,
 * commandPending, retryCount and errorCount. Several paths start a background thread running
 * processSecondResponse or runPhase and return at once, leaving transacting set for that thread.
 */
package com.zalratec.core;

import android.content.Context;
import com.zalratec.core.ReaderInfo.DeviceType;
import com.lantafen.protocol.flow.TaskManager;
import java.util.Locale;
import java.util.Map;

public final class CardReader {

    /**
     * Upper bound on caller data in sendCommand and readTags; anything longer is rejected with
     * 0x6B00 before a request is built.
     */
    private static final int MAX_COMMAND_DATA = 2032;
    /**
     * Pause in milliseconds between retries in the framed loops of sendCommand and
     * startEmvTransaction.
     */
    private static final int POLL_INTERVAL_MS = 450;

    // Tag list appended to EMV requests when emvEnabled is set
    private static final String VIVO_AIDP_EMV_FULL = "DFEE1A485F2857DF4ADF4C849F395F349F279F029F039F349F359F1E9F539F099F41DF4D9F269F10829F369F37959A9C9F339F15DF4FDF4F9F075F255F24DF4BDFEE23DFEE25DFEE265ADF34";

    public static Context context;

    /**
     * Receives the parsed tag set at the end of the DEVICE_VP8800 branch of sendCommand, so it
     * must be non-null before that branch runs.
     */
    ReaderListener callback;
    /**
     * Maximum number of sends in each retry loop. The loops are do-while, so a value of 0 or 1
     * still sends exactly once.
     */
    public static int retryCount = 1;

    public static byte[] cachedData;

    /**
     * Selects the branch taken by every method; being static, changing it affects calls already
     * running on other threads.
     */
    public static DeviceType deviceType = DeviceType.DEVICE_UNIMAG;

    public static boolean enabled = true;

    public static boolean dataAvailable = false;
    public static boolean cancelled = false;
    public static boolean cancelled2 = false;

    public static boolean connected = false;

    /**
     * When true, sendCommand and startEmvTransaction append the VIVO_AIDP_EMV_FULL tag list to the
     * request payload.
     */
    public static boolean emvEnabled = false;

    /**
     * Set at the start of each request; paths that hand off to a background thread leave it set on
     * return.
     */
    public static boolean transacting = false;

    /**
     * Set by pollCard's framed path; while it is true, the framed branches of sendCommand and
     * startEmvTransaction return 6144 without sending.
     */
    public static boolean commandPending = false;

    /**
     * Passed as the second argument of sendCommandWithTimeout and, in startEmvTransaction, packed
     * into two request bytes; a copy is handed to processSecondResponse.
     */
    static int errorCount = 0;

    /**
     * readTags does nothing while this is false and returns 29696.
     */
    private boolean active = true;

    private boolean augustaActive = false;
    /**
     * Polled in sleep loops on the DEVICE_AUGUSTA paths; a request waits until it reads false.
     */
    private boolean augustaBusy = false;

    /**
     * Chooses the leading flag of startEmvTransaction's payload: 01 when true, 00 when false.
     */
    static boolean audioVolumeSet;
    /**
     * When true, the DEVICE_VP8800 branch calls fillResponseTags on the parsed state before
     * passing it to the callback.
     */
    public static boolean aborted;

    /**
     * Replaced whenever a DEVICE_VP8800 reply carries a tag block, holding that reply's result
     * code.
     */
    private DeviceState emvData;

    /**
     * Returns 20 for device types that do not take this command, 1 when isDeviceReady fails, and
     * 0x6B00 for a bad command or data. Otherwise it returns a code decoded from the reply, or
     * from toResultCode.
     */
    public final int sendCommand(byte[] command, byte[] data) {
        // First two hex digits of the payload: 00 for the BTPAY and VP8800 types, 01 for all
        // others.
        String reqFlag = "01";

        if (deviceType == DeviceType.DEVICE_BTPAY || deviceType == DeviceType.DEVICE_BTPAY_USB
                || deviceType == DeviceType.DEVICE_VP8800 || deviceType == DeviceType.DEVICE_VP8800_BT) {
            reqFlag = "00";
        }

        // The device-type check runs before the readiness check, so an unsupported type gets 20
        // even when the reader is not ready.
        if (!isPayDevice() || deviceType == DeviceType.DEVICE_UNIPAY
                || deviceType == DeviceType.DEVICE_UNIPAY_USB) {
            return 20;
        }
        if (!isDeviceReady()) {
            return 1;
        }

        // transacting is set before the argument checks below, which is why each of their
        // rejections has to clear it again.
        transacting = true;

        resetState();

        TaskManager.Result result;
        int resultCode;
        Response response = new Response();

        if (deviceType == DeviceType.DEVICE_AUGUSTA)
            augustaActive = true;

        if (command == null) {
            transacting = false;
            return 0x6B00;
        }
        if (command.length != 2) {
            transacting = false;
            return 0x6B00;
        }

        // Null data is treated as empty, so no 91 element is added; only data over
        // MAX_COMMAND_DATA is refused.
        if (data == null) {
            data = new byte[0];
        } else if (data.length > MAX_COMMAND_DATA) {
            transacting = false;
            return 0x6B00;
        }

        // The payload is hex text. Example: command {0x01, 0x02}, no data, emvEnabled false and
        // reqFlag 01 give the bytes 01, 8A 02, 01 02.
        StringBuilder sb = new StringBuilder();

        sb.append(reqFlag);

        byte s0[] = new byte[2];
        s0[0] = (byte) 0x8A;
        s0[1] = (byte) command.length;

        sb.append(TlvUtils.encodeHex(s0));
        sb.append(TlvUtils.encodeHex(command));

        if (data.length > 0) {
            byte s1[] = new byte[2];
            s1[0] = (byte) 0x91;
            s1[1] = (byte) data.length;

            sb.append(TlvUtils.encodeHex(s1));
            sb.append(TlvUtils.encodeHex(data));
        }

        if (emvEnabled) {
            sb.append(VIVO_AIDP_EMV_FULL);
        }

        // These types send the hex text unframed after a fixed prefix, and decode the status
        // straight from the reply bytes.
        if (deviceType == DeviceType.DEVICE_BTPAY || deviceType == DeviceType.DEVICE_BTPAY_USB) {

            result = sendCommandWithTimeout("724603" + sb.toString(), errorCount, response);

            // An absent or empty reply ends the call with 9.
            if (response.data == null || response.data.length == 0) {
                transacting = false;
                return 9;
            }

            byte data0[] = response.data;

            // Known reply shapes carry a two-byte status, taken high byte first. Example: a 9-byte
            // reply with 0x15 at index 3 and bytes 4 and 5 equal to 0x01 and 0x02 returns 1*256 +
            // 2 = 258.
            if (response.data.length == 9 && data0[3] == 0x15) {
                transacting = false;
                return data0[5] + (data0[4] * 256);
            } else if (response.data.length == 3 && data0[0] == 0x15) {
                transacting = false;
                return data0[2] + (data0[1] * 256);
            } else if (response.data.length == 2) {
                transacting = false;
                return data0[1] + (data0[0] * 256);
            } else if (result != TaskManager.Result.SUCCESS) {
                transacting = false;
                return data0[2] + (data0[1] * 256);
            }

            resultCode = toResultCode(result, response);
            return resultCode;
        } else if (deviceType == DeviceType.DEVICE_MINISMART_II || deviceType == DeviceType.DEVICE_AUGUSTA) {
            if (deviceType == DeviceType.DEVICE_AUGUSTA) {
                // Sleeps in 100 ms steps for as long as augustaBusy reads true before the request
                // is sent.
                while (augustaBusy) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ex) {
                    }
                }
            }

            result = sendCommandWithTimeout("72460503" + sb.toString(), errorCount, response);

            if (response.data == null || response.data.length == 0) {
                transacting = false;
                return 9;
            }

            byte data0[] = response.data;

            if (response.data.length == 9 && data0[3] == 0x15) {
                transacting = false;
                return data0[5] + (data0[4] * 256);
            } else if (response.data.length == 3 && data0[0] == 0x15) {
                transacting = false;
                return data0[2] + (data0[1] * 256);
            } else if (response.data.length == 2) {
                transacting = false;
                return data0[1] + (data0[0] * 256);
            } else if (result != TaskManager.Result.SUCCESS) {
                transacting = false;
                return data0[2] + (data0[1] * 256);
            }

            // The static is copied so that the background thread uses the value at this moment
            // even if errorCount changes later.
            final int errorCount0 = errorCount;
            // The rest of the exchange runs on a new thread with mode 3. Control then falls
            // through to the end of the method and returns the first reply's code while
            // transacting is still set.
            Thread t0 = new Thread(new Runnable() {
                public void run() {
                    processSecondResponse(errorCount0, 3, null);
                }
            });
            t0.start();
        } else if (deviceType == DeviceType.DEVICE_VP8800 || deviceType == DeviceType.DEVICE_VP8800_BT) {
            if (commandPending) {
                return 6144;
            }

            // status1 starts at 0x09, so if no send succeeds the stop test on the status pair
            // never holds and only retryCount ends the loop.
            int count = 0;
            byte status1 = 0x09;
            byte status2 = 0;
            boolean shouldStop = false;
            do {
                // The hex payload is converted back to bytes and wrapped in a frame with the bytes
                // 0x02 and 0x06.
                byte bytes[] = TlvUtils.buildVivoFrame((byte) 0x02, (byte) 0x06, TlvUtils.parseHexStrict(sb.toString()));

                result = sendCommandWithTimeout(TlvUtils.encodeHex(bytes), errorCount, response);

                count++;

                if (result == TaskManager.Result.SUCCESS) {
                    if (response.data == null) {
                        transacting = false;
                        return 21;
                    }

                    // A reply of a single zero byte ends the call with 3.
                    if (response.data.length == 1 && response.data[0] == 0) {
                        transacting = false;
                        return 3;
                    }

                    // Status bytes sit at indexes 11 and 10. A reply of 11 bytes or fewer sets
                    // status1 to 9, which keeps the loop going while tries remain.
                    if (response.data.length > 11) {
                        status1 = response.data[11];
                        status2 = response.data[10];
                    } else {
                        status1 = 9;
                    }
                }

                // This loop resends immediately, with no pause, until retryCount sends or the pair
                // status1 0 and status2 0x02.
                shouldStop = (count >= retryCount)
                        || (status1 == 0 && status2 == 0x02);

            } while (!shouldStop);

            transacting = false;

            ParseState state = new ParseState();

            // Locate tag DFEE25 in the response
            int f0 = TlvUtils.indexOfBytes(response.data, new byte[] { (byte) 0xDF, (byte) 0xEE, (byte) 0x25 });

            if (f0 != -1 && f0 + 5 < response.data.length) {
                // With a length byte of 2, bits 1 and 0 of the first value byte are stored as the
                // two status flags.
                if ((response.data[f0+3] & 0xFF) == 2) {
                    if (response.data[f0+1+3] == 0x02) {
                        state.resultCode = 0;
                    }

                    state.statusBit1 = (response.data[f0+1+3] & 0x02) != 0;
                    state.statusBit0 = (response.data[f0+1+3] & 0x01) != 0;
                }

                // Builds a code from the first value byte with its two low bits cleared, as the
                // high byte, plus the second value byte. Example: 0x07 and 0x10 give 4*256 + 16 =
                // 1040. This assignment replaces the 0 set just above.
                int value2 = (256 * (response.data[f0+1+3] & 0xFC)) + response.data[f0+2+3];

                state.resultCode = value2;
            } else {
                // When no tag is found, status1 decides the code: 0 gives 2 and anything else
                // gives 3.
                if (status1 == 0x00) {
                    state.resultCode = 2;
                } else {
                    state.resultCode = 3;
                }
            }

            // Bytes 12 and 13 hold a big-endian length that includes the type byte at index 14, so
            // one is subtracted. Example: 0x00 0x21 gives 32 tag bytes at indexes 15 to 46, which
            // needs a reply of at least 47 bytes.
            int length2 = -1;
            if (response.data.length > 18) {
                length2 = (256 * (response.data[12] & 0xFF)) + (response.data[13] & 0xFF) - 1;
            }

            if (length2 >= 0 && length2 <= response.data.length - 15) {
                byte type2 = response.data[14];

                byte b0[] = new byte[length2];

                System.arraycopy(response.data, 15, b0, 0, b0.length);

                // Bits 0 and 1 of the type byte become the two encoding flags.
                int encoding[] = new int[]{type2 & 0x1, (int)(type2 >> 1) & 0x1};

                state.encodingBit0 = encoding[0];
                state.encodingBit1 = encoding[1];

                // parseTlv groups its output under the keys tags, encrypted and masked; a null
                // result leaves those fields of state unset.
                Map<String, Map<String, byte[]>> map = TlvUtils.parseTlv(b0);

                if (map != null ) {
                    state.tags = map.get("tags");
                    state.encryptedTags = map.get("encrypted");
                    state.maskedTags = map.get("masked");
                }

                emvData = new DeviceState();
                emvData.emvResult = state.resultCode;
            }

            transacting = false;

            if (CardReader.aborted) {
                fillResponseTags(state);
            }

            // The callback gets the result of clearSensitiveTags, not the raw state.
            callback.emvTransactionData(clearSensitiveTags(state));

            resultCode = toResultCode(result, response);

            return resultCode;
        } else {
            if (commandPending) {
                return 6144;
            }

            int count = 0;
            byte status1 = 0x09;
            byte status2 = 0;
            boolean shouldRepeat = false;

            do {
                // Same payload as the other branches, framed with the bytes 0x60 and 0x12.
                byte bytes[] = TlvUtils.buildVivoFrame((byte) 0x60, (byte) 0x12, TlvUtils.parseHexStrict(sb.toString()));

                result = sendCommandWithTimeout(TlvUtils.encodeHex(bytes), errorCount, response);

                count++;

                if (result == TaskManager.Result.SUCCESS) {
                    if (response.data == null) {
                        transacting = false;
                        return 21;
                    }
                    if ((response.data.length == 1) && (response.data[0] == 0)) {
                        transacting = false;
                        return 3;
                    }

                    if (response.data.length > 11) {
                        status1 = response.data[11];
                        status2 = response.data[10];
                    } else {
                        status1 = 9;
                    }
                }

                // Repeats while tries remain and the status pair is not 0x63/0x60. The continue
                // jumps to the while test, which is false here, so the loop ends without the
                // sleep.
                shouldRepeat = (count < retryCount) && (status1 != 0x63 || status2 != 0x60);
                if (!shouldRepeat) {
                    continue;
                }

                try {
                    Thread.sleep(POLL_INTERVAL_MS);
                } catch (InterruptedException ex) {
                }

            } while (shouldRepeat);

            // Status 0x63 hands the second response to a background thread and returns through the
            // shared tail with transacting still set. Any other status clears it and returns at
            // once.
            if (status1 == 0x63) {

                final int errorCount0 = errorCount;
                Thread t0 = new Thread(new Runnable() {
                    public void run() {
                        processSecondResponse(errorCount0, 3, null);
                    }
                });
                t0.start();
            } else {
                transacting = false;

                resultCode = toResultCode(result, response);

                return resultCode;
            }
        }

        resultCode = toResultCode(result, response);

        return resultCode;
    }

    /**
     * Writes its code into response.returnValue as well as returning it, and leaves the last reply
     * in the caller's response for parseFrame.
     */
    public final int pollCard(Response response) {
        if (!isPayDevice() || deviceType == DeviceType.DEVICE_UNIPAY
                || deviceType == DeviceType.DEVICE_UNIPAY_USB) {
            int resultCode = 20;
            response.returnValue = resultCode;
            return resultCode;
        }

        transacting = true;

        resetState();

        // The poll request carries no payload.
        byte data[] = new byte[0];

        int count = 0;

        byte status1 = 9;

        byte status2 = 0;

        TaskManager.Result result;
        int resultCode;

        if (deviceType == DeviceType.DEVICE_VP3300_AJ || deviceType == DeviceType.DEVICE_VP3300_AJ_USB || deviceType == DeviceType.DEVICE_UNIPAY_I_V
                || deviceType == DeviceType.DEVICE_UNIPAY_I_V_USB || deviceType == DeviceType.DEVICE_VP3300_USB || deviceType == DeviceType.DEVICE_VP3300_BT || deviceType == DeviceType.DEVICE_VP3300_BT_USB
                || deviceType == DeviceType.DEVICE_NEO2_USB || deviceType == DeviceType.DEVICE_NEO2_BT || deviceType == DeviceType.DEVICE_VP8800 || deviceType == DeviceType.DEVICE_VP8800_BT || deviceType == DeviceType.DEVICE_VP3300_COM) {
            boolean shouldStop = false;

            // Setting commandPending before the loop blocks the framed branches of sendCommand and
            // startEmvTransaction while polling runs.
            commandPending = true;

            try {
                Thread.sleep(300);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }

            do {
                // Each poll is a frame with the bytes 0x05 and 0x01 and an empty payload, sent
                // with 0 as the second argument.
                byte bytes[] = TlvUtils.buildVivoFrame((byte) 0x05, (byte) 0x01, data);

                result = sendCommandWithTimeout(TlvUtils.encodeHex(bytes), 0, response);

                count++;

                // With no response the loop waits 500 ms and marks status1 as 21. It then falls
                // into the non-success branch below, which decides on another try.
                if (result == TaskManager.Result.NO_RESPONSE) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                    status1 = 21;
                }

                if (result == TaskManager.Result.SUCCESS) {
                    if (response.data == null) {
                        cancelled2 = false;
                        transacting = false;
                        resultCode = 21;
                        response.returnValue = resultCode;
                        return resultCode;
                    }

                    // A single zero byte is retried while tries remain. Here continue reaches the
                    // while test with shouldStop still false, so the next send follows without the
                    // 100 ms pause.
                    if (response.data.length == 1 && response.data[0] == 0x00) {
                        if (count < retryCount) {
                            status2 = 0;
                            status1 = 0;
                            continue;
                        }

                        cancelled2 = false;
                        transacting = false;
                        resultCode = 3;
                        response.returnValue = resultCode;
                        return resultCode;
                    }

                    // status1 is collapsed to 0 or 9, so the stop test rests on status2 being 0x05
                    // together with a zero status1.
                    if (response.data.length > 11) {
                        status1 = response.data[11];
                        status2 = response.data[10];

                        if (status1 == 0x00) {
                            status1 = 0;
                        } else {
                            status1 = 9;
                        }

                    } else {
                        status1 = 9;
                    }
                } else {
                    // A failed send stops only after retryCount tries; otherwise it waits 100 ms
                    // and tries again.
                    shouldStop = (count >= retryCount);
                    if (shouldStop) {
                        continue;
                    }

                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ex) {
                    }
                    continue;
                }

                shouldStop = (count >= retryCount) || ((status1 == 0 && status2 == 0x05));
                if (shouldStop) {
                    continue;
                }

                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                }

            } while (!shouldStop);
        } else {
            // All other types make a single unframed send and do no retries.
            if (deviceType == DeviceType.DEVICE_AUGUSTA) {
                augustaActive = true;

                while (augustaBusy) {
                    try {
                        Thread.sleep(250);
                    } catch (InterruptedException ex) {
                    }
                }
            }

            result = sendCommandWithTimeout("724606", 0, response);

            if (deviceType == DeviceType.DEVICE_AUGUSTA) {
                augustaActive = false;

                // runPhase runs on its own thread and clears transacting when it finishes, which
                // is why the DEVICE_AUGUSTA case skips clearing it below.
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        runPhase(TlvUtils.EmvPhase.EMV_AFTER_TRANSACTION);

                        transacting = false;
                    }
                });

                t.start();
            }
        }

        // The code comes from the last reply, and parseFrame then reads that same reply.
        resultCode = toResultCode(result, response);

        parseFrame(response, 0);

        if (deviceType != DeviceType.DEVICE_AUGUSTA) {
            transacting = false;
        }

        response.returnValue = resultCode;

        return resultCode;
    }

    /**
     * Starts a transaction and returns the first reply's code. When the start is accepted, the
     * second response is processed on a background thread with mode 2.
     */
    public final int startEmvTransaction() {
        if (!isPayDevice() || deviceType == DeviceType.DEVICE_UNIPAY
                || deviceType == DeviceType.DEVICE_UNIPAY_USB) {
            return 20;
        }

        if (!isDeviceReady()) {
            return 1;
        }

        transacting = true;

        resetState();

        TaskManager.Result result;
        int resultCode;

        // Hex prefix used only by the unframed path below.
        String data0 = "72460502";

        byte data[] = new byte[0];

        // data starts empty, so with emvEnabled it becomes just the tag-list bytes; otherwise no
        // tag bytes are added.
        if (emvEnabled) {
            data = TlvUtils.hexToByteArray(TlvUtils.encodeHex(data) + VIVO_AIDP_EMV_FULL);
        }

        int length = data.length;

        if (deviceType == DeviceType.DEVICE_AUGUSTA) {
            augustaActive = true;
        }

        String res = "00";

        if (audioVolumeSet) {
            res = "01";
        }

        Response response = new Response();

        if (deviceType == DeviceType.DEVICE_VP3300_AJ || deviceType == DeviceType.DEVICE_VP3300_AJ_USB || deviceType == DeviceType.DEVICE_UNIPAY_I_V
                || deviceType == DeviceType.DEVICE_UNIPAY_I_V_USB || deviceType == DeviceType.DEVICE_VP3300_USB || deviceType == DeviceType.DEVICE_VP3300_BT || deviceType == DeviceType.DEVICE_VP3300_BT_USB
                || deviceType == DeviceType.DEVICE_NEO2_USB || deviceType == DeviceType.DEVICE_NEO2_BT || deviceType == DeviceType.DEVICE_VP8800 || deviceType == DeviceType.DEVICE_VP8800_BT || deviceType == DeviceType.DEVICE_VP3300_COM) {

            if (commandPending) {
                return 6144;
            }

            // A zero errorCount is replaced by 30 in the static itself, so later calls also see
            // 30.
            if (errorCount == 0) {
                errorCount = 30;
            }

            // The frame payload is the flag byte, errorCount high byte first, then any tag bytes.
            // Example: audioVolumeSet false, errorCount 30 and no tags give 00 00 1E.
            byte bytes0[] = new byte[2];

            bytes0[0] = (byte) ((errorCount >> 8) & 0xFF);
            bytes0[1] = (byte) (errorCount & 0xFF);

            byte data1[] = new byte[3 + length];

            data1[0] = audioVolumeSet ? (byte) 0x01 : (byte) 0x00;

            System.arraycopy(bytes0, 0, data1, 1, bytes0.length);

            if (length > 0) {
                System.arraycopy(data, 0, data1, 3, data.length);
            }

            if (deviceType != DeviceType.DEVICE_VP3300_AJ) {
                DeviceType type = DeviceType.DEVICE_UNIPAY_I_V;
            }

            int count = 0;
            byte status1 = 0x09;
            byte status2 = 0;
            boolean repeat = false;

            do {
                byte bytes[] = TlvUtils.buildVivoFrame((byte) 0x60, (byte) 0x11, data1);

                String send0 = TlvUtils.encodeHex(bytes);

                result = sendCommandWithTimeout(send0, 0, response);

                count++;

                if (result == TaskManager.Result.SUCCESS) {
                    if (response.data == null) {
                        transacting = false;
                        return 21;
                    }

                    if (response.data.length == 1 && response.data[0] == 0) {
                        transacting = false;
                        return 3;
                    }

                    if (response.data.length > 11) {
                        status1 = response.data[11];
                        status2 = response.data[10];
                    } else {
                        status1 = 9;
                    }
                }

                // 99 and 96 are 0x63 and 0x60, the same stop pair as in sendCommand; a pause of
                // POLL_INTERVAL_MS separates tries.
                repeat = ((count < retryCount) && ((status1 != 99) || (status2 != 96)));

                if (repeat) {
                    try {
                        Thread.sleep(POLL_INTERVAL_MS);
                    } catch (InterruptedException ex) {

                    }
                }

            } while (repeat);

            // Without 0x63 the start was not accepted, so transacting is cleared and the code is
            // returned without a background thread.
            if (status1 != 99) {
                transacting = false;

                resultCode = toResultCode(result, response);

                return resultCode;
            }
        } else {

            if (deviceType == DeviceType.DEVICE_AUGUSTA) {
                while (augustaBusy) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException ex) {
                    }
                }
            }

            // This path writes errorCount low byte first, the reverse of the framed path. Example:
            // 30 becomes 1E 00 after the prefix and the 00 or 01 flag.
            byte bytes[] = new byte[2];

            bytes[0] = (byte) (errorCount & 0xFF);
            bytes[1] = (byte) ((errorCount >> 8) & 0xFF);

            String ss = data0 + res + TlvUtils.bytesToHexUpper(bytes) + TlvUtils.bytesToHexUpper(data);

            result = sendCommandWithTimeout(ss, errorCount, response);

        }

        // Reached after an accepted framed start or after any unframed send; transacting stays set
        // for the thread.
        final int errorCount0 = errorCount;

        Thread t0 = new Thread(new Runnable() {
            public void run() {
                processSecondResponse(errorCount0, 2, null);
            }
        });

        t0.start();

        resultCode = toResultCode(result, response);

        return resultCode;
    }

    /**
     * Asks the reader for tags and merges the parsed TLV groups into the caller's tlvData. Both
     * disabled states return the same number, since 0x7400 equals 29696.
     */
    private int readTags(byte data[], Map<String, Map<String, byte[]>> tlvData) {
        if (active) {
            if (enabled) {
                // Unlike the framed group in the other methods, this list also admits
                // DEVICE_AUGUSTA; any other type returns 20.
                if ((deviceType != DeviceType.DEVICE_VP3300_AJ && deviceType != DeviceType.DEVICE_VP3300_AJ_USB && deviceType != DeviceType.DEVICE_UNIPAY_I_V
                        && deviceType != DeviceType.DEVICE_UNIPAY_I_V_USB && deviceType != DeviceType.DEVICE_AUGUSTA && deviceType != DeviceType.DEVICE_VP3300_USB && deviceType != DeviceType.DEVICE_VP3300_BT
                        && deviceType != DeviceType.DEVICE_VP3300_BT_USB && deviceType != DeviceType.DEVICE_NEO2_USB && deviceType != DeviceType.DEVICE_NEO2_BT && deviceType != DeviceType.DEVICE_VP8800
                        && deviceType != DeviceType.DEVICE_VP8800_BT && deviceType != DeviceType.DEVICE_VP3300_COM)) {
                    return 20;
                }

                if (!isDeviceReady()) {
                    return 1;
                }

                // Bad data is rejected before transacting is set, so there is nothing to clear.
                if (data == null || data.length == 0 || data.length > MAX_COMMAND_DATA) {
                    return 0x6B00;
                }

                Response response = new Response();

                transacting = true;

                resetState();

                TaskManager.Result result;

                byte data0[];

                int size;

                if (deviceType == DeviceType.DEVICE_AUGUSTA) {
                    // The data length goes in as two hex digits. Example: 5 bytes give 05,
                    // followed by 00 and then the data.
                    result = sendCommandWithTimeout("72460701" + String.format(Locale.US, "%02X", (byte) data.length) + "00" + TlvUtils.encodeHex(data), 0, response);

                    if (response.data != null) {
                        // A reply over 7 bytes with 0x06 at index 3 carries tags from index 4,
                        // excluding the last 3 bytes. Example: a 20-byte reply parses 13 bytes.
                        if (response.data.length > 7 && response.data[3] == 0x06) {
                            data0 = new byte[response.data.length - 4 - 3];

                            System.arraycopy(response.data, 4, data0, 0, data0.length);

                            Map<String, Map<String, byte[]>> map = TlvUtils.parseTlv(data0);

                            // putAll replaces any group key already in the caller's map.
                            tlvData.putAll(map);
                        }
                    }
                } else {

                    byte status1 = 0x09;
                    byte status2 = 0;

                    int count = 0;
                    boolean undeActivated = false;
                    do {
                        // The caller's data goes unchanged into a frame with the bytes 0x60 and
                        // 0x13.
                        byte bytes[] = TlvUtils.buildVivoFrame((byte) 0x60, (byte) 0x13, data);

                        result = sendCommandWithTimeout(TlvUtils.encodeHex(bytes), errorCount, response);

                        count++;

                        if (result == TaskManager.Result.SUCCESS) {
                            if (response.data == null) {
                                transacting = false;
                                return 21;
                            }

                            if ((response.data.length == 1) && (response.data[0] == 0)) {
                                transacting = false;
                                return 3;
                            }

                            if (response.data.length > 11) {
                                status1 = response.data[11];
                                status2 = response.data[10];
                            } else {
                                status1 = 0x09;
                            }
                        }

                        // Retries with a 100 ms pause until the status pair is 0x00/0x60 or
                        // retryCount sends are made.
                        undeActivated = (count < retryCount) && ((status1 != 0x00) || (status2 != 0x60));

                        if (undeActivated) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException ex) {
                            }
                        }
                    } while (undeActivated);

                    if (status1 == 0x00) {
                        // Bytes 12 and 13 hold a length that counts the type byte at index 14.
                        // Example: 0x00 0x11 copies 16 tag bytes from index 15, which needs at
                        // least 31 bytes; a size of 1 or less copies nothing.
                        if (response.data.length > 13) {
                            size = (int) (256 * (response.data[12] & 0xFF)) + (response.data[13] & 0xFF);
                        } else {
                            size = 0;
                        }

                        if (size > 1 && size - 1 <= response.data.length - 15) {
                            data0 = new byte[size - 1];

                            System.arraycopy(response.data, 15, data0, 0, data0.length);

                            Map<String, Map<String, byte[]>> map = TlvUtils.parseTlv(data0);

                            tlvData.putAll(map);
                        }
                    } else {
                        // A non-zero status ends the call with the mapped code and parses no tags.
                        transacting = false;

                        size = toResultCode(result, response);

                        return size;
                    }
                }

                // size is reused to hold the final result code.
                size = toResultCode(result, response);

                parseFrame(response, 0);

                transacting = false;

                response.returnValue = size;

                return size;
            }
            return 0x7400;
        }
        return 29696;
    }

}
