/*
 * Sends commands to an attached card reader and turns its replies into integer result codes,
 * choosing a command format from the shared static deviceType. Every public entry point runs the
 * same gate first: a false instance flag active or static enabled gives 29696, an unready device
 * gives 1 and an unsupported deviceType gives 20. It then sets transacting, calls resetState and
 * exchanges data through sendCommand using a Response. Frames for the newer device families come
 * from CardReaderUtil.buildVivoFrame encoded as hex, while other families get literal hex strings.
 * Most exchanges repeat up to retryCount times until the reply bytes at offsets 10 and 11 match,
 * and toResultCode gives the final code before transacting is cleared.
 */
package com.zalratec.core;

import android.content.Context;
import com.lantafen.protocol.flow.TaskManager;
import java.util.Map;

public final class CardReader {
    public static Context context;
    /**
     * Static, so it is shared by every instance and switches the command path for all readers at
     * once; the default selects the UniMag branches.
     */
    public static CaptureTypes.DeviceType deviceType = CaptureTypes.DeviceType.DEVICE_UNIMAG;
    public static boolean inUse = false;
    /**
     * Set true while an exchange is running and set false again on the paths that return after
     * sending.
     */
    public static boolean transacting = false;
    public static boolean dataReady = false;
    public static boolean connected3 = false;
    public static boolean augustaMode = false;
    /**
     * When false, every public command returns 29696 before touching the device, the same as a
     * false active.
     */
    public static boolean enabled = true;
    /**
     * Cleared by clearTamper once that command yields result 0.
     */
    public static boolean blocked = false;
    /**
     * Upper bound on send attempts in every retry loop. With the default of 1, each loop sends
     * once and never sleeps; with 3, a loop sends up to three times with a 100 ms pause between
     * sends but none after the last.
     */
    public static int retryCount = 1;
    public static byte[] cachedData = null;

    /**
     * Per-instance gate checked first by the public commands; when false they return 29696.
     */
    private boolean active = true;


    ReaderListener callback;

    /**
     * Sends a frame built from 0x03 and 0x40, and when reply byte 11 is 11 it follows with a frame
     * built from 0x03 and 0x00. The last reply is decoded into results by
     * CardReaderUtil.parseSwipeData. Readiness is checked before device type here, so an unready,
     * unsupported reader yields 1 rather than 20.
     */
    public final int onStatus(DeviceState results) {
        if (!active) {
            return 29696;
        }

        if (!enabled) {
            return 29696;
        }

        if (!isDeviceReady()) {
            return 1;
        }

        // Only the VP3300, NEO2, VP8800, Kiosk III and Vendi types go on to the exchange.
        if (deviceType == CaptureTypes.DeviceType.DEVICE_KIOSK_III || deviceType == CaptureTypes.DeviceType.DEVICE_VP3300_AJ
                || deviceType == CaptureTypes.DeviceType.DEVICE_VP3300_BT || deviceType == CaptureTypes.DeviceType.DEVICE_VP3300_AJ_USB
                || deviceType == CaptureTypes.DeviceType.DEVICE_VP3300_USB || deviceType == CaptureTypes.DeviceType.DEVICE_VENDI
                || deviceType == CaptureTypes.DeviceType.DEVICE_VP3300_BT_USB ||
                deviceType == CaptureTypes.DeviceType.DEVICE_NEO2_BT ||
                deviceType == CaptureTypes.DeviceType.DEVICE_NEO2_USB ||
                deviceType == CaptureTypes.DeviceType.DEVICE_VP8800 ||
                deviceType == CaptureTypes.DeviceType.DEVICE_VP8800_BT ||
                deviceType == CaptureTypes.DeviceType.DEVICE_VP3300_COM) {
        } else {
            return 20;
        }

        transacting = true;
        resetState();

        TaskManager.Result s;
        Response r = new Response();

        int attempts = 0;
        // b0 tracks reply byte 11 and b1 tracks byte 10. Starting b0 at 9 keeps the exit test
        // unmet until a long enough reply arrives, and a failed send keeps the values from the
        // previous attempt.
        byte b0 = 9, b1 = 3;

        do {
            s = sendCommand(CardReaderUtil.encodeHex(CardReaderUtil.buildVivoFrame((byte) 0x03, (byte) 0x40, new byte[0])), 10, r);
            attempts++;

            if (s == TaskManager.Result.SUCCESS) {
                // A successful send with null data ends with 21, and a single zero byte ends with
                // 3; these paths clear transacting themselves because they skip the shared exit.
                if (r.data == null) {
                    transacting = false;
                    return 21;
                } else if (r.data.length == 1 && r.data[0] == 0) {
                    transacting = false;
                    return 3;
                }
                // Only replies longer than 13 bytes are read for status; a shorter one forces b0
                // to 9, so the loop treats it as not done.
                if (r.data.length > 13) {
                    b0 = r.data[11];
                    b1 = r.data[10];
                } else {
                    b0 = 9;
                }
            }

            // The loop ends once byte 11 is 0 and byte 10 echoes 0x03, or when attempts reaches
            // retryCount; the pause is skipped on the final attempt.
            if (attempts < retryCount && (b0 != 0 || b1 != 0x03)) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ignored) {}
            }
        } while (attempts < retryCount && (b0 != 0 || b1 != 0x03));

        // When byte 11 is 11, the follow-up frame gets its own attempt budget because attempts is
        // reset. Any other value, including one kept from a failed send, skips it.
        if (s == TaskManager.Result.SUCCESS && b0 == 11) {
            attempts = 0;
            do {
                // Passes 0 rather than 10 as sendCommand's second argument; the reply checks match
                // the first loop.
                s = sendCommand(CardReaderUtil.encodeHex(CardReaderUtil.buildVivoFrame((byte) 0x03, (byte) 0x00, new byte[0])), 0, r);
                attempts++;

                if (s == TaskManager.Result.SUCCESS) {
                    if (r.data == null) {
                        transacting = false;
                        return 21;
                    } else if (r.data.length == 1 && r.data[0] == 0) {
                        transacting = false;
                        return 3;
                    }
                    if (r.data.length > 13) {
                        b0 = r.data[11];
                        b1 = r.data[10];
                    } else {
                        b0 = 9;
                    }
                }

                if (attempts < retryCount && (b0 != 0 || b1 != 0x03)) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ignored) {}
                }
            } while (attempts < retryCount && (b0 != 0 || b1 != 0x03));
        }

        // The code reflects only the last send and the Response it filled, from whichever loop ran
        // last.
        int result = toResultCode(s, r);

        // These status codes count as success for this command
        if (result == 60963 || result == 60976 || result == 60977) {
            result = 0;
        }

        r.resultCode = result;
        // r.data is handed to parseSwipeData whatever result holds.
        CardReaderUtil.parseSwipeData(r.data, results);
        // results.attempts receives the result code, not the loop count.
        results.attempts = result;
        transacting = false;
        return result;
    }

    /**
     * Fills data.complete and data.valid using one of two protocols chosen by deviceType. VP8800
     * models and any type isPayDevice rejects get 20 before readiness is checked.
     */
    public final int readDeviceInfo(ReadResult data) {
        if (!active) {
            return 29696;
        }

        if (!enabled) {
            return 29696;
        }

        if (!isPayDevice() ||
                deviceType == CaptureTypes.DeviceType.DEVICE_VP8800 ||
                deviceType == CaptureTypes.DeviceType.DEVICE_VP8800_BT) {
            return 20;
        }

        if (!isDeviceReady()) {
            return 1;
        }

        Response r = new Response();
        transacting = true;
        resetState();

        int result;

        if (deviceType == CaptureTypes.DeviceType.DEVICE_VP3300_AJ || deviceType == CaptureTypes.DeviceType.DEVICE_VP3300_AJ_USB
                || deviceType == CaptureTypes.DeviceType.DEVICE_UNIPAY_I_V || deviceType == CaptureTypes.DeviceType.DEVICE_UNIPAY_I_V_USB
                || deviceType == CaptureTypes.DeviceType.DEVICE_VP3300_USB || deviceType == CaptureTypes.DeviceType.DEVICE_VP3300_BT
                || deviceType == CaptureTypes.DeviceType.DEVICE_VP3300_BT_USB ||
                deviceType == CaptureTypes.DeviceType.DEVICE_NEO2_USB ||
                deviceType == CaptureTypes.DeviceType.DEVICE_NEO2_BT ||
                deviceType == CaptureTypes.DeviceType.DEVICE_VP3300_COM) {
            TaskManager.Result s;

            // b2 holds reply byte 13 and starts at 0, so a failed first send cannot end the loop
            // early. Finishing needs byte 11 equal to 0, byte 10 equal to 0x60 and a nonzero byte
            // 13.
            byte b0 = 0x09, b1 = 0x00, b2 = 0x00;
            int attempts = 0;
            do {
                s = sendCommand(CardReaderUtil.encodeHex(CardReaderUtil.buildVivoFrame((byte) 0x60, (byte) 0x14, new byte[]{0x20})), 0, r);
                attempts++;

                if (s == TaskManager.Result.SUCCESS) {
                    if (r.data == null) {
                        transacting = false;
                        return 21;
                    } else if (r.data.length == 1 && r.data[0] == 0) {
                        transacting = false;
                        return 3;
                    }
                    if (r.data.length > 13) {
                        b0 = r.data[11];
                        b1 = r.data[10];
                        b2 = r.data[13];
                    } else {
                        b0 = 9;
                    }
                }

                // While byte 13 is still 0, each attempt waits 200 ms on top of the 100 ms retry
                // pause. With retryCount 3, an unfinished reply costs 200+100, 200+100, then 200
                // on the last try, 800 ms in all.
                if (b2 == 0) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException ignored) {}
                }

                if (attempts < retryCount && (b0 != 0 || b1 != 0x60 || b2 == 0)) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ignored) {}
                }
            } while (attempts < retryCount && (b0 != 0 || b1 != 0x60 || b2 == 0));

            result = toResultCode(s, r);
            if (result == 0) {
                // Flags are read only from a reply longer than 14 bytes whose bytes 10, 11 and 13
                // are 0x60, 0 and 1. In byte 14, bit 0 gives complete and bit 1 gives valid, so
                // 0x03 sets both and 0x02 sets only valid. Any other shape returns 9 even when the
                // code was 0.
                if (r.data.length > 14 && r.data[10] == 0x60 && r.data[11] == 0 && r.data[13] == 1) {
                    byte status = r.data[14];
                    data.complete = (status & 0x01) == 0x01;
                    data.valid = (status & 0x02) == 0x02;
                } else {
                    transacting = false;
                    return 9;
                }
            }
        } else {
            // The other pay devices get a literal hex command sent once, with no retry loop.
            result = toResultCode(sendCommand("724624", 0, r), r);

            if (result == 0) {
                byte[] raw = r.data;
                // A reply longer than 7 bytes has its body copied from index 4, leaving out 4
                // leading and 3 trailing bytes. A 20-byte reply gives a 13-byte data.data holding
                // indexes 4 through 16.
                if (r.data.length > 7) {
                    data.data = new byte[raw.length - 7];
                    System.arraycopy(r.data, 4, data.data, 0, r.data.length - 7);
                }
                // Both flags come from byte 4, the first copied byte: bit 0 sets complete and bit
                // 1 sets valid.
                if ((byte) (raw[4] & 0x01) == 0x01) {
                    data.complete = true;
                } else {
                    data.complete = false;
                }
                if ((byte) (raw[4] & 0x02) == 0x02) {
                    data.valid = true;
                } else {
                    data.valid = false;
                }
            }
        }

        transacting = false;
        return result;
    }

    /**
     * Same literal-command read as the fallback branch of readDeviceInfo, but without the active
     * and enabled gates.
     */
    private int readDeviceConfig(ReadResult data) {
        if (!isPayDevice()) {
            return 20;
        }

        if (!isDeviceReady()) {
            return 1;
        }

        transacting = true;
        resetState();

        Response r = new Response();
        int result = toResultCode(sendCommand("724624", 0, r), r);

        if (result == 0) {
            byte[] raw = r.data;
            if (r.data.length > 7) {
                data.data = new byte[raw.length - 7];
                System.arraycopy(r.data, 4, data.data, 0, r.data.length - 7);
            }
            if ((byte) (raw[4] & 0x01) == 0x01) {
                data.complete = true;
            } else {
                data.complete = false;
            }
            if ((byte) (raw[4] & 0x02) == 0x02) {
                data.valid = true;
            } else {
                data.valid = false;
            }
        }

        transacting = false;
        return result;
    }

    /**
     * Sends one frame built from 0x2c and 0x01 with a single zero data byte, retrying until reply
     * byte 11 is 0 and byte 10 echoes 0x2c.
     */
    public final int clearTamper() {
        if (!active) {
            return 29696;
        }

        if (!enabled) {
            return 29696;
        }

        if (deviceType == CaptureTypes.DeviceType.DEVICE_VP3300_AJ || deviceType == CaptureTypes.DeviceType.DEVICE_VP3300_AJ_USB
                || deviceType == CaptureTypes.DeviceType.DEVICE_UNIPAY_I_V || deviceType == CaptureTypes.DeviceType.DEVICE_UNIPAY_I_V_USB
                || deviceType == CaptureTypes.DeviceType.DEVICE_KIOSK_III || deviceType == CaptureTypes.DeviceType.DEVICE_VENDI
                || deviceType == CaptureTypes.DeviceType.DEVICE_VP3300_USB || deviceType == CaptureTypes.DeviceType.DEVICE_VP3300_BT
                || deviceType == CaptureTypes.DeviceType.DEVICE_VP3300_BT_USB || deviceType == CaptureTypes.DeviceType.DEVICE_VP2000
                || deviceType == CaptureTypes.DeviceType.DEVICE_NEO2_USB || deviceType == CaptureTypes.DeviceType.DEVICE_NEO2_BT
                || deviceType == CaptureTypes.DeviceType.DEVICE_VP8800
                || deviceType == CaptureTypes.DeviceType.DEVICE_VP8800_BT
                || deviceType == CaptureTypes.DeviceType.DEVICE_VP3300_COM) {
        } else {
            return 20;
        }

        if (!isDeviceReady()) {
            return 1;
        }

        transacting = true;
        resetState();

        TaskManager.Result s;
        Response r = new Response();
        int attempts = 0;

        byte b0 = 9, b1 = 0;
        do {
            s = sendCommand(CardReaderUtil.encodeHex(CardReaderUtil.buildVivoFrame((byte) 0x2c, (byte) 0x01, new byte[1])), 0, r);
            attempts++;

            // This loop reads status whether or not the send succeeded and has no early return for
            // null or one-byte replies. A reply of 11 bytes or fewer keeps the earlier b0 and b1.
            int len = r.data == null ? 0 : r.data.length;
            if (len > 11) {
                b1 = r.data[10];
                b0 = r.data[11];
            }

            if (attempts < retryCount && (b0 != 0 || b1 != 0x2c)) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ignored) {}
            }
        } while (attempts < retryCount && (b0 != 0 || b1 != 0x2c));

        // transacting is cleared before the code is computed; blocked is cleared only when that
        // code is 0.
        transacting = false;
        int result = toResultCode(s, r);
        if (result == 0) {
            blocked = false;
        }
        return result;
    }

    /**
     * Public entry point that passes every argument through to writeRecord.
     */
    public final int writeData(String data, boolean formatted, String clearText, Response response) {
        return writeRecord(data, formatted, clearText, response);
    }

    /**
     * Sends a caller-supplied hex command in a form chosen by deviceType and leaves the reply in
     * response. A null response returns 27392 without being written; every later exit also stores
     * its code in response.resultCode.
     */
    private int writeRecord(String data, boolean formatted, String clearText, Response response) {
        if (response == null) {
            return 27392;
        }

        if (!active) {
            response.resultCode = 29696;
            return 29696;
        }

        if (!enabled) {
            response.resultCode = 29696;
            return 29696;
        }

        if (!isDeviceReady()) {
            response.resultCode = 1;
            return 1;
        }

        // Both strings are limited to 4064 characters, which as hex is 2032 bytes, the same byte
        // limit sendRawCommand enforces.
        if (data == null) {
            response.resultCode = 27392;
            return 27392;
        } else if (data.length() > 4064) {
            response.resultCode = 27392;
            return 27392;
        } else if (clearText != null && clearText.length() > 4064) {
            response.resultCode = 27392;
            return 27392;
        }

        transacting = true;
        resetState();

        TaskManager.Result s;
        // The decoded bytes drive the framed branch, where the first two become buildVivoFrame's
        // leading byte arguments, so data must decode to at least two bytes there.
        byte[] payload = CardReaderUtil.hexToBytesFast(data);
        int result;

        if (deviceType == CaptureTypes.DeviceType.DEVICE_VP3300_AJ || deviceType == CaptureTypes.DeviceType.DEVICE_VP3300_AJ_USB
                || deviceType == CaptureTypes.DeviceType.DEVICE_UNIPAY_I_V || deviceType == CaptureTypes.DeviceType.DEVICE_UNIPAY_I_V_USB
                || deviceType == CaptureTypes.DeviceType.DEVICE_KIOSK_III || deviceType == CaptureTypes.DeviceType.DEVICE_VENDI
                || deviceType == CaptureTypes.DeviceType.DEVICE_VP3300_USB || deviceType == CaptureTypes.DeviceType.DEVICE_VP3300_BT
                || deviceType == CaptureTypes.DeviceType.DEVICE_VP3300_BT_USB || deviceType == CaptureTypes.DeviceType.DEVICE_VP2000
                ||
                deviceType == CaptureTypes.DeviceType.DEVICE_NEO2_USB ||
                deviceType == CaptureTypes.DeviceType.DEVICE_NEO2_BT ||
                deviceType == CaptureTypes.DeviceType.DEVICE_VP8800 ||
                deviceType == CaptureTypes.DeviceType.DEVICE_VP8800_BT ||
                deviceType == CaptureTypes.DeviceType.DEVICE_VP3300_COM) {
            // A null or empty clearText leaves the frame's data field empty instead of being
            // decoded.
            byte[] tagdata = new byte[0];

            if (clearText != null) {
                if (clearText.length() > 0) {
                    tagdata = CardReaderUtil.hexToBytesFast(clearText);
                }
            }

            // b0 holds reply byte 10, compared against payload[0], and b1 holds byte 11. Starting
            // b1 at 9 means at least one good reply is needed to finish, and any nonzero byte 11
            // is folded to 9.
            byte b0 = 0, b1 = 9;
            int attempts = 0;

            do {
                s = sendCommand(CardReaderUtil.encodeHex(CardReaderUtil.buildVivoFrame(payload[0], payload[1], tagdata)), 0, response);
                attempts++;

                if (s == TaskManager.Result.SUCCESS) {
                    if (response.data == null) {
                        transacting = false;
                        response.resultCode = 21;
                        return 21;
                    } else if (response.data.length == 1 && response.data[0] == 0) {
                        transacting = false;
                        response.resultCode = 3;
                        return 3;
                    }
                    if (response.data.length > 11) {
                        b1 = response.data[11];
                        b0 = response.data[10];

                        if (b1 != 0x00) {
                            b1 = 9;
                        }
                    } else {
                        b1 = 9;
                    }
                }

                // The loop ends once byte 11 is 0 and byte 10 echoes the first payload byte. For a
                // payload starting with 0x60, a reply with 0x60 at index 10 and 0 at index 11 ends
                // it.
                if (attempts < retryCount && (b1 != 0x00 || b0 != payload[0])) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ignored) {}
                }
            } while (attempts < retryCount && (b1 != 0x00 || b0 != payload[0]));

        } else if (deviceType == CaptureTypes.DeviceType.DEVICE_BTMAG) {
            // BTMAG, SecureMag and UniMag send the caller's hex string as it is, once, with no
            // framing loop; SecureMag passes 18 as sendCommand's second argument.
            s = sendCommand(data, 0, response);
        } else if (deviceType == CaptureTypes.DeviceType.DEVICE_SECUREMAG ||
                deviceType == CaptureTypes.DeviceType.DEVICE_SECUREMAG_KB) {
            s = sendCommand(data, 18, response);
        } else if (deviceType == CaptureTypes.DeviceType.DEVICE_UNIMAG) {
            // For UniMag, a formatted request gets CardReaderUtil.xorChecksum's result appended to
            // the hex string before sending.
            if (formatted) {
                String pad = CardReaderUtil.xorChecksum(data);
                data = data + pad;
            }
            s = sendCommand(data, 0, response);
        } else {
            if (!formatted) {
                // An unformatted request for the remaining types must start with 0x02 and end with
                // 0x03, otherwise 27136 is returned.
                if (payload[0] != 0x02 || payload[payload.length - 1] != 0x03) {
                    response.resultCode = 27136;
                    return 27136;
                } else {
                    // Strips three bytes from each end, so a 10-byte payload keeps bytes 3 through
                    // 6, which are re-encoded as hex and sent in place of data. The payload must
                    // be at least six bytes long for this array size.
                    byte[] newpayload = new byte[payload.length - 6];
                    System.arraycopy(payload, 3, newpayload, 0, payload.length - 6);
                    data = CardReaderUtil.bytesToHex(newpayload);
                }
            }
            s = sendCommand(data, 0, response);
        }

        result = toResultCode(s, response);

        // Every reply except SecureMag's goes through parseFrame, after the result code has been
        // taken.
        if (deviceType != CaptureTypes.DeviceType.DEVICE_SECUREMAG &&
                deviceType != CaptureTypes.DeviceType.DEVICE_SECUREMAG_KB) {
            parseFrame(response, 0);
        }

        transacting = false;

        response.resultCode = result;
        return result;
    }

    /**
     * Accepted only for Augusta and MiniSmart II; sends a literal hex command once.
     */
    public final int activateAugusta() {
        if (!active) {
            return 29696;
        }

        if (!enabled) {
            return 29696;
        }

        if (deviceType != CaptureTypes.DeviceType.DEVICE_AUGUSTA &&
                deviceType != CaptureTypes.DeviceType.DEVICE_MINISMART_II) {
            return 20;
        }

        if (!isDeviceReady()) {
            return 1;
        }

        transacting = true;
        resetState();

        Response r = new Response();
        TaskManager.Result s = sendCommand("725301110132", 0, r);
        // augustaMode is set true whatever the send returned, before the code is computed.
        augustaMode = true;
        transacting = false;
        return toResultCode(s, r);
    }

    /**
     * Wraps raw bytes in a frame built from 0x04 and 0x02 for the framed device types, retrying
     * until reply byte 10 echoes 0x04 and byte 11 is 0.
     */
    public final int sendRawCommand(byte[] data, Response response) {
        if (response == null) {
            return 27392;
        }

        if (!active) {
            response.resultCode = 29696;
            return 29696;
        }

        if (!enabled) {
            response.resultCode = 29696;
            return 29696;
        }

        if (deviceType != CaptureTypes.DeviceType.DEVICE_KIOSK_III &&
                deviceType != CaptureTypes.DeviceType.DEVICE_VENDI &&
                deviceType != CaptureTypes.DeviceType.DEVICE_VP3300_AJ &&
                deviceType != CaptureTypes.DeviceType.DEVICE_VP3300_USB &&
                deviceType != CaptureTypes.DeviceType.DEVICE_VP3300_AJ_USB &&
                deviceType != CaptureTypes.DeviceType.DEVICE_VP3300_BT &&
                deviceType != CaptureTypes.DeviceType.DEVICE_VP3300_BT_USB &&
                deviceType != CaptureTypes.DeviceType.DEVICE_VP2000 &&
                deviceType != CaptureTypes.DeviceType.DEVICE_NEO2_USB &&
                deviceType != CaptureTypes.DeviceType.DEVICE_NEO2_BT &&
                deviceType != CaptureTypes.DeviceType.DEVICE_VP8800 &&
                deviceType != CaptureTypes.DeviceType.DEVICE_VP8800_BT &&
                deviceType != CaptureTypes.DeviceType.DEVICE_VP3300_COM) {
            response.resultCode = 20;
            return 20;
        }

        if (!isDeviceReady()) {
            response.resultCode = 1;
            return 1;
        }

        // A null or empty array, or one above 2032 bytes, returns 27392.
        int length = data == null ? 0 : data.length;
        if (length <= 0 || length > 2032) {
            response.resultCode = 27392;
            return 27392;
        }

        // The frame is built from this copy, so later changes to the caller's array do not alter
        // what is sent.
        byte[] payload = new byte[data.length];
        System.arraycopy(data, 0, payload, 0, payload.length);

        transacting = true;
        resetState();

        TaskManager.Result s;
        byte b0 = 0, b1 = 9;

        int attempts = 0;
        do {
            s = sendCommand(CardReaderUtil.encodeHex(CardReaderUtil.buildVivoFrame((byte) 0x04, (byte) 0x02, payload)), 0, response);
            attempts++;

            if (s == TaskManager.Result.SUCCESS) {
                if (response.data == null) {
                    transacting = false;
                    response.resultCode = 21;
                    return 21;
                } else if (response.data.length == 1 && response.data[0] == 0) {
                    transacting = false;
                    response.resultCode = 3;
                    return 3;
                }
                // Same status handling as the framed loop in writeRecord: byte 10 into b0 and byte
                // 11 into b1, with a nonzero byte 11 or a reply of 11 bytes or fewer turned into
                // 9.
                if (response.data.length > 11) {
                    b1 = response.data[11];
                    b0 = response.data[10];

                    if (b1 != 0x00) {
                        b1 = 9;
                    }
                } else {
                    b1 = 9;
                }
            }

            if (attempts < retryCount && (b1 != 0x00 || b0 != 0x04)) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ignored) {}
            }
        } while (attempts < retryCount && (b1 != 0x00 || b0 != 0x04));

        int result = toResultCode(s, response);
        transacting = false;
        response.resultCode = result;
        return result;
    }

    /**
     * Packs a hex command and TLV-tagged data into one payload whose layout and wrapping depend on
     * deviceType. Here the command string is validated before the device type.
     */
    public final int sendTaggedCommand(String commandHex, byte[] taggedData, Response response) {
        if (response == null) {
            return 27392;
        }

        if (!active) {
            response.resultCode = 29696;
            return 29696;
        }

        if (!enabled) {
            response.resultCode = 29696;
            return 29696;
        }

        // 10 to 32 hex characters gives a command of 5 to 16 bytes; anything outside that range
        // returns 4.
        if (commandHex == null || commandHex.length() < 10 || commandHex.length() > 32) {
            response.resultCode = 4;
            return 4;
        }

        // Accepts pay devices other than the two UniPay types, plus Kiosk III and Vendi.
        if ((isPayDevice() && deviceType != CaptureTypes.DeviceType.DEVICE_UNIPAY && deviceType != CaptureTypes.DeviceType.DEVICE_UNIPAY_USB) ||
                deviceType == CaptureTypes.DeviceType.DEVICE_KIOSK_III || deviceType == CaptureTypes.DeviceType.DEVICE_VENDI) {
        } else {
            response.resultCode = 20;
            return 20;
        }

        if (!isDeviceReady()) {
            response.resultCode = 1;
            return 1;
        }

        // A null from parseHexStrict returns 27392.
        byte[] command = CardReaderUtil.parseHexStrict(commandHex);
        if (command == null) {
            response.resultCode = 27392;
            return 27392;
        }

        // Tagged data must be 1 to 2032 bytes long, otherwise 27392 is returned.
        int length = taggedData == null ? 0 : taggedData.length;
        if (length <= 0 || length > 2032) {
            response.resultCode = 27392;
            return 27392;
        }

        // The layout is command length, 0, the command bytes, tag count, 0, then the tagged data.
        // A 5-byte command with 8 bytes of tags gives 17 bytes, with the count at index 7 and the
        // tags from index 9.
        byte[] payload = new byte[command.length + taggedData.length + 4];
        payload[0] = (byte) command.length;
        payload[1] = (byte) 0;
        System.arraycopy(command, 0, payload, 2, command.length);
        Map m = CardReaderUtil.parseTlv(taggedData);
        if (m != null) {
            Map mp = (Map) m.get("tags");
            // The count is the size of the "tags" map from parseTlv, cast to a byte so that 256
            // tags wrap to 0. When parseTlv returns null, both count bytes stay 0.
            payload[command.length + 2] = (byte) mp.size();
            payload[command.length + 3] = (byte) 0;
        }
        System.arraycopy(taggedData, 0, payload, command.length + 4, taggedData.length);

        transacting = true;
        resetState();

        TaskManager.Result result;
        byte b0 = 0, b1 = 9;

        // These types send the packed payload in a frame built from 0x60 and 0x03, retrying until
        // reply byte 10 echoes 0x60 and byte 11 is 0.
        if (deviceType == CaptureTypes.DeviceType.DEVICE_VP3300_AJ || deviceType == CaptureTypes.DeviceType.DEVICE_VP3300_AJ_USB
                || deviceType == CaptureTypes.DeviceType.DEVICE_UNIPAY_I_V || deviceType == CaptureTypes.DeviceType.DEVICE_UNIPAY_I_V_USB
                || deviceType == CaptureTypes.DeviceType.DEVICE_VP3300_USB || deviceType == CaptureTypes.DeviceType.DEVICE_VP3300_BT
                || deviceType == CaptureTypes.DeviceType.DEVICE_VP3300_BT_USB || deviceType == CaptureTypes.DeviceType.DEVICE_NEO2_USB
                || deviceType == CaptureTypes.DeviceType.DEVICE_NEO2_BT || deviceType == CaptureTypes.DeviceType.DEVICE_VP3300_COM) {
            int attempts = 0;
            do {
                result = sendCommand(CardReaderUtil.encodeHex(CardReaderUtil.buildVivoFrame((byte) 0x60, (byte) 0x03, payload)), 0, response);
                attempts++;

                if (result == TaskManager.Result.SUCCESS) {
                    if (response.data == null) {
                        transacting = false;
                        response.resultCode = 21;
                        return 21;
                    } else if (response.data.length == 1 && response.data[0] == 0) {
                        transacting = false;
                        response.resultCode = 3;
                        return 3;
                    }
                    if (response.data.length > 11) {
                        b1 = response.data[11];
                        b0 = response.data[10];

                        if (b1 != 0x00) {
                            b1 = 9;
                        }
                    } else {
                        b1 = 9;
                    }
                }

                if (attempts < retryCount && (b1 != 0x00 || b0 != 0x60)) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ignored) {}
                }
            } while (attempts < retryCount && (b1 != 0x00 || b0 != 0x60));

        } else if (deviceType == CaptureTypes.DeviceType.DEVICE_VP8800 || deviceType == CaptureTypes.DeviceType.DEVICE_VP8800_BT) {
            // Uses a shorter layout without the count bytes: command length, command, then tags. A
            // 5-byte command with 8 bytes of tags gives 14 bytes.
            byte[] spayload = new byte[command.length + taggedData.length + 1];
            spayload[0] = (byte) command.length;
            System.arraycopy(command, 0, spayload, 1, command.length);
            System.arraycopy(taggedData, 0, spayload, command.length + 1, taggedData.length);

            // VP8800 readers take the command behind a fixed TLV header
            byte[] vp8payload = new byte[spayload.length + 7];
            vp8payload[0] = (byte) 0xdf;
            vp8payload[1] = (byte) 0xee;
            vp8payload[2] = (byte) 0x2d;
            vp8payload[3] = (byte) 0x01;
            vp8payload[4] = (byte) 0x08;
            vp8payload[5] = (byte) 0x9f;
            vp8payload[6] = (byte) 0x06;
            // The shorter payload is placed after the 7 header bytes, so 14 bytes become 21, with
            // the command length at index 7.
            System.arraycopy(spayload, 0, vp8payload, vp8payload.length - spayload.length, spayload.length);

            payload = vp8payload;

            int attempts = 0;
            // Attempts follow one another without a sleep; the loop ends when reply byte 10 echoes
            // 0x04 and byte 11 is 0.
            do {
                result = sendCommand(CardReaderUtil.encodeHex(CardReaderUtil.buildVivoFrame((byte) 0x04, (byte) 0x02, payload)), 0, response);
                attempts++;

                if (result == TaskManager.Result.SUCCESS) {
                    if (response.data == null) {
                        transacting = false;
                        response.resultCode = 21;
                        return 21;
                    } else if (response.data.length == 1 && response.data[0] == 0) {
                        transacting = false;
                        response.resultCode = 3;
                        return 3;
                    }
                    if (response.data.length > 11) {
                        b1 = response.data[11];
                        b0 = response.data[10];

                        if (b1 != 0x00) {
                            b1 = 9;
                        }
                    } else {
                        b1 = 9;
                    }
                }
            } while (attempts < retryCount && (b1 != 0x00 || b0 != 0x04));

        } else {
            if (deviceType == CaptureTypes.DeviceType.DEVICE_MINISMART_II || deviceType == CaptureTypes.DeviceType.DEVICE_AUGUSTA) {
                // MiniSmart II and Augusta get the full packed payload, count bytes included, as
                // uppercase hex behind a fixed prefix, sent once.
                String frame = "72460103" + CardReaderUtil.bytesToHexUpper(payload);
                result = sendCommand(frame, 0, response);
            } else {
                // Remaining devices get the shorter layout of command length, command and tags
                // behind a different prefix, also sent once.
                byte[] ipayload = new byte[command.length + taggedData.length + 1];
                ipayload[0] = (byte) command.length;
                System.arraycopy(command, 0, ipayload, 1, command.length);
                System.arraycopy(taggedData, 0, ipayload, command.length + 1, taggedData.length);

                String frame = "72468103" + CardReaderUtil.bytesToHexUpper(ipayload);
                result = sendCommand(frame, 0, response);
            }
        }

        // Whichever branch ran, the code comes from its last send and is stored in response before
        // returning.
        int ret = toResultCode(result, response);
        transacting = false;
        response.resultCode = ret;
        return ret;
    }

}
