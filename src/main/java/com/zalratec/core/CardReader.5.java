/*
 * Runs a card payment on whichever reader `deviceType` selects and shows the reader's display
 * prompts through the listener. The transaction method checks its inputs and claims the shared
 * `transacting` flag. It then builds EMV amount, type and date/time TLV tags from the caller's TLV
 * or from the amounts. Each device family gets its own command format, and the first response
 * either becomes an error code or the call goes on, sometimes handing the rest to a background
 * thread. Most state lives in public static fields shared by every instance, so one instance's
 * settings affect all the others.
 */
package com.zalratec.core;

import android.annotation.SuppressLint;
import android.content.Context;

import com.zalratec.core.DeviceInfo.DeviceType;
import com.lantafen.protocol.Logger2;
import com.lantafen.protocol.flow.TaskManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

/**
 * 通用读卡器类
 */
public final class CardReader {
    /** 读卡器类型 */
    public static DeviceType deviceType = DeviceType.DEVICE_UNIMAG;
    /**
     * Created fresh only on the VP8800 path when a result frame longer than 18 bytes arrives; its
     * `attempts` then holds that path's frame count.
     */
    private DeviceState emvData;
    /**
     * Refilled from `readRawData()` at the start of each transaction, but only while `emvEnabled`
     * is set; otherwise it keeps its previous value.
     */
    public static byte[] cachedData;
    /**
     * Shared by all instances; when false, every transaction request is refused with code 29696
     * before anything is sent.
     */
    public static boolean enabled = true;
    /**
     * Per-instance switch checked together with the static `enabled`; either being false refuses
     * the transaction.
     */
    private boolean active = true;
    /** 应用上下文 */
    public static Context context;
    /**
     * Receives `emvTransactionData` on the VP8800 path and both `lcdDisplay` overloads from
     * `showReaderDisplay`; it is dereferenced without a null check, so it must be set first.
     */
    ReaderListener callback;
    /**
     * Set to false when the VP8800 reader reports status 0x59; nothing in the transaction method
     * sets it back to true.
     */
    private static boolean fallbackAllowed = true;
    /**
     * Cleared at the start of every transaction request that passes input checks.
     */
    public static boolean commandPending;
    /**
     * Holds the `lcdDisplay` argument of the latest transaction request.
     */
    public static boolean aborted;
    /**
     * Maximum number of command sends in the Vivo-framed retry loops; with the default of 1 each
     * command is sent once.
     */
    public static int retryCount = 1;
    /**
     * Selects the transaction code byte: "01" when true, "00" when false, for the MiniSmart,
     * Augusta and Vivo-framed paths.
     */
    static boolean ready = true;
    /**
     * Reset to false at the start of every transaction.
     */
    static boolean audioVolumeSet;
    /**
     * Overwritten with the transaction timeout in seconds on every request.
     */
    static int errorCount;
    public static boolean blocked;
    public static boolean dataAvailable;
    /**
     * When set, raw data is cached before the transaction, a fixed tag list is appended to the
     * Vivo command, and `clearSensitiveTags` may strip results.
     */
    public static boolean emvEnabled;
    /**
     * Acts as a process-wide busy flag: a transaction spins until it is false, then sets it. Every
     * early return after that point resets it.
     */
    public static boolean transacting;
    /**
     * One-shot flag for `clearSensitiveTags`: while it and `emvEnabled` are set, the next result
     * loses its tag maps and the flag is cleared.
     */
    public static boolean connected2;
    public static boolean connected3;

    /**
     * 发起 EMV 交易，其他金额为 0<br>
     * @param amount 交易金额
     * @param temOpt 交易类型（0-255）
     * @param seconds 超时（0-65535）
     * @param tlvData TLV 数据
     * @return int 错误码
     */
    @SuppressLint("SimpleDateFormat")
    public final int processPaymentAmount(final double amount,
            final int temOpt, final int seconds, final byte[] tlvData) {
        // Delegates with a cashback of 0 and `lcdDisplay` false, so every range check and device
        // branch of the full method applies unchanged.
        return processPaymentWithCashback(amount, 0, temOpt, seconds, tlvData,
                false);
    }

    /**
     * 发起 EMV 交易，可带其他金额<br>
     * <p>
     * @param amount 消费金额
     * @param cashback 其他金额
     * @param temOpt 交易类型（0-255）
     * @param seconds 超时（0-65535）
     * @param tlvData TLV 数据
     * @param lcdDisplay 屏显
     * @return int 错误码
     */
    @SuppressLint("SimpleDateFormat")
    public final int processPaymentWithCashback(final double amount,
            final double cashback, final int temOpt, final int seconds,
            final byte[] tlvData, final boolean lcdDisplay) {
        // Refusals made before the busy flag is claimed leave `transacting` untouched, so they
        // need no cleanup.
        if (!active || !enabled) {
            return 29696;
        }
        // Only devices accepted by `isPayDevice()` can run a transaction, and the UniPay models
        // are rejected here even if that check accepts them.
        if (!isPayDevice() || deviceType == DeviceType.DEVICE_UNIPAY
                || deviceType == DeviceType.DEVICE_UNIPAY_USB) {
            return 20;
        }
        // The transaction type must fit in one byte because it becomes the one-byte value of tag
        // 9C; 256 or -1 returns 27392.
        if (temOpt < 0 || temOpt > 0xff) {
            return 27392;
        }
        // The timeout is sent as two big-endian bytes, so it must fit in 16 bits.
        if (seconds < 0 || seconds > 0xffff) {
            return 27392;
        }
        // Six BCD bytes hold 12 digits, two of them cents, so 9,999,999,999.99 is the largest
        // amount the encoding below can carry.
        if (amount > 9.99999999999E9 || amount < 0) {
            return 27392;
        }
        if (cashback > 9.99999999999E9 || cashback < 0) {
            return 27392;
        }
        // These shared fields are reset even if the device then turns out not to be ready.
        commandPending = false;
        final DecodeBuffer local = new DecodeBuffer();
        audioVolumeSet = false;
        errorCount = seconds;
        final String stringTimeout;
        byte[] resultTlvData;
        // Big-endian split of the timeout: 300 seconds gives {0x01, 0x2C}, which `bytesToHexUpper`
        // turns into "012C" for the hex command strings.
        final byte[] mediaType = {
                (byte) ((seconds >> 8) & 0xff), (byte) (seconds & 0xff) };
        aborted = lcdDisplay;
        stringTimeout = CardReaderUtil.bytesToHexUpper(mediaType);

        // Checked before the busy flag is claimed, so a reader that is not ready returns 1 without
        // blocking other callers.
        if (!this.isDeviceReady()) {
            return 1;
        }

        if (emvEnabled) {
            cachedData = this.readRawData();
        }
        connected3 = false;
        // Polls every 30 ms until no other transaction holds the flag, then claims it; an
        // interrupt is only printed and polling goes on.
        while (true) {
            if (transacting) {
                try {
                    Thread.sleep(30);
                } catch (final InterruptedException e5) {
                    e5.printStackTrace();
                }
            } else {
                transacting = true;
                break;
            }
        }
        this.resetState();
        // A null TLV argument is treated as an empty one, so every EMV tag below is then generated
        // from the method arguments.
        if (tlvData == null) {
            resultTlvData = new byte[0];
        } else if (tlvData.length > 2032) {
            transacting = false;
            return 27392;
        } else {
            resultTlvData = tlvData;
        }

        byte[] mediaByte = null, apiFunByte = null;
        // Caller-supplied tags go into the `tags` map of the parsed TLV; values found there
        // override the generated ones, and the generated ones are added to that same map.
        final Map<String, Object> paraMap = CardReaderUtil.parseTlv(resultTlvData);
        Map<Object, Object> appInfoEntry = null;
        if (paraMap != null) {
            appInfoEntry = (Map<Object, Object>) paraMap.get("tags");
        }
        if (appInfoEntry != null) {
            mediaByte = (byte[]) appInfoEntry.get("9F02");
            apiFunByte = (byte[]) appInfoEntry.get("9C");
            // A supplied 9F02 that is not exactly 6 bytes, or a 9C that is not exactly 1 byte, is
            // discarded and replaced from the arguments.
            if (mediaByte != null && mediaByte.length != 6) {
                mediaByte = null;
            }
            if (apiFunByte != null && apiFunByte.length != 1) {
                apiFunByte = null;
            }
        }
        if (mediaByte == null) {
            final byte[] attrByte = new byte[6];
            // `%.2f` with `Locale.US` always gives two fraction digits after a dot, so only the
            // two-digit branch below runs for these strings.
            final String buffer = String.format(Locale.US, "%.2f", amount);
            final String[] mText = buffer.split("\\.");
            // Converts the amount to whole cents: 12.34 formats as "12.34", giving 12*100 + 34 =
            // 1234.
            long l = Long.valueOf(mText[0]) * 100;
            if (mText.length > 1 && mText[1] != null) {
                if (mText[1].length() == 1) {
                    l += Long.valueOf(mText[1]) * 10;
                } else if (mText[1].length() == 2) {
                    l += Long.valueOf(mText[1]);
                } else {
                    l += Long.valueOf(mText[1].substring(0, 2));
                }
            }
            // Packs the cents as 12 BCD digits, two per byte, filling from the right: 1234 becomes
            // 00 00 00 00 12 34.
            for (int i = 5; i >= 0; i--) {
                final int r = (int) (l % 100);
                final int cV = r / 10;
                final int c = r % 10;
                attrByte[i] = (byte) (cV << 4 | c);
                l /= 100;
            }
            // Writing into `appInfoEntry` puts the generated tag into the same map that
            // `concatTlvValues` later turns into the TLV string.
            appInfoEntry.put("9F02", attrByte);
        }
        // Tag 9C falls back to the low byte of the transaction type, which the range check above
        // keeps within 0–255.
        if (apiFunByte == null) {
            appInfoEntry.put("9C", new byte[] { (byte) temOpt });
        }

        TaskManager.Result lastResult;
        // BTPay devices use the bare 7246 command in the final else branch. MiniSmart II and
        // Augusta use the 72460501 command, VP8800 uses Vivo frame 0x02/0x05, and all other
        // devices use Vivo frame 0x60/0x10.
        if (deviceType != DeviceType.DEVICE_BTPAY
                && deviceType != DeviceType.DEVICE_BTPAY_USB) {
            if (deviceType == DeviceType.DEVICE_MINISMART_II
                    || deviceType == DeviceType.DEVICE_AUGUSTA) {

                final String transCode = ready ? "01" : "00";
                byte[] uintTemOpt = null;
                if (appInfoEntry != null) {
                    uintTemOpt = (byte[]) appInfoEntry.get("9F03");
                    if (uintTemOpt != null && uintTemOpt.length != 6) {
                        uintTemOpt = null;
                    }
                }
                // The cashback becomes tag 9F03 in the same 12-digit BCD form as the amount,
                // unless the caller supplied a valid 6-byte 9F03.
                if (uintTemOpt == null) {
                    uintTemOpt = new byte[6];
                    final String buffer = String.format(Locale.US, "%.2f", cashback);
                    final String[] mText = buffer.split("\\.");
                    long l = Long.valueOf(mText[0]) * 100;
                    if (mText.length > 1 && mText[1] != null) {
                        if (mText[1].length() == 1) {
                            l += Long.valueOf(mText[1]) * 10;
                        } else if (mText[1].length() == 2) {
                            l += Long.valueOf(mText[1]);
                        } else {
                            l += Long.valueOf(mText[1].substring(0, 2));
                        }
                    }
                    for (int i = 5; i >= 0; i--) {
                        final int r = (int) (l % 100);
                        final int cV = r / 10;
                        final int c = r % 10;
                        uintTemOpt[i] = (byte) (cV << 4 | c);
                        l /= 100;
                    }
                    appInfoEntry.put("9F03", uintTemOpt);
                }
                // All tags, supplied and generated, are joined into one hex string that forms the
                // tail of the device command.
                final String tlvString = CardReaderUtil.concatTlvValues(appInfoEntry);

                // The Augusta command is sent on a new thread and the method returns 0 at once.
                // The busy flag is not cleared here, and the outcome is not seen by this call.
                if (deviceType == DeviceType.DEVICE_AUGUSTA) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            sendAugustaCommand(CardReader.this, transCode,
                                    mediaType, tlvString, seconds);
                        }
                    }).start();

                    return 0;
                } else {
                    // Command layout: fixed prefix, transaction code, then the two-byte timeout
                    // written twice, then the TLV string. With a 300 s timeout and ready set, it
                    // begins "7246050101012C012C".
                    String sendMsg = "72460501" + transCode + stringTimeout
                            + stringTimeout + tlvString;
                    lastResult = sendCommandWithTimeout(sendMsg, seconds,
                            local);
                    // No response data counts as failure code 9, and the busy flag is released.
                    if (local.data == null || local.data.length == 0) {
                        transacting = false;
                        return 9;
                    } else {
                        final byte[] data = local.data;
                        // A 9-byte reply whose byte 3 is 21 carries a 16-bit error code in bytes
                        // 4–5, high byte first: bytes 0x01, 0x02 give 258.
                        if (local.data.length == 9 && data[3] == 21) {
                            transacting = false;
                            return data[5] + data[4] * 256;
                        }
                        // Shorter error replies follow the same pattern: a 3-byte reply led by 21
                        // has its code in bytes 1–2, and any 2-byte reply is itself the code.
                        if (local.data.length == 3 && data[0] == 21) {
                            transacting = false;
                            return data[2] + data[1] * 256;
                        }
                        if (local.data.length == 2) {
                            transacting = false;
                            return data[1] + data[0] * 256;
                        }
                        // Any other reply from a send that did not succeed is read as a code from
                        // bytes 1–2.
                        if (lastResult != TaskManager.Result.SUCCESS) {
                            transacting = false;
                            return data[2] + data[1] * 256;
                        }
                        if (local.data[0] == 21 && local.data[1] == 129
                                && local.data[2] == 0) {
                            transacting = false;
                            return 3;
                        }
                    }

                    // The busy flag stays set while a background thread waits for the second
                    // response. That thread waits two seconds longer than the command timeout.
                    final Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            CardReader.this.processSecondResponse(seconds + 2,
                                    1, null);
                        }
                    });
                    thread.start();
                    // The code returned here comes from the first response only; later results go
                    // through the background thread.
                    return this.toResultCode(lastResult, local);

                }
            } else if (deviceType == DeviceType.DEVICE_VP8800
                    || deviceType == DeviceType.DEVICE_VP8800_BT) {
                // The VP8800 path fills a missing or wrongly sized 9F03 from the cashback, just
                // like the other paths.
                byte[] timeoutByte = null;
                if (appInfoEntry != null) {
                    timeoutByte = (byte[]) appInfoEntry.get("9F03");
                    if (timeoutByte != null && timeoutByte.length != 6) {
                        timeoutByte = null;
                    }
                }
                if (timeoutByte == null) {
                    timeoutByte = new byte[6];
                    final String buffer = String.format(Locale.US, "%.2f", cashback);
                    final String[] mText = buffer.split("\\.");
                    long l = Long.valueOf(mText[0]) * 100;
                    if (mText.length > 1 && mText[1] != null) {
                        if (mText[1].length() == 1) {
                            l += Long.valueOf(mText[1]) * 10;
                        } else if (mText[1].length() == 2) {
                            l += Long.valueOf(mText[1]);
                        } else {
                            l += Long.valueOf(mText[1].substring(0, 2));
                        }
                    }
                    for (int i = 5; i >= 0; i--) {
                        final int cV = (int) (l % 100);
                        final int cV2 = cV / 10;
                        final int cV3 = cV % 10;
                        timeoutByte[i] = (byte) (cV2 << 4 | cV3);
                        l /= 100;
                    }
                    appInfoEntry.put("9F03", timeoutByte);
                }
                final DateFormat df = new SimpleDateFormat("yyMMdd",
                        Locale.US);
                final String dateVal = df.format(Calendar.getInstance()
                        .getTime());
                final DateFormat df2 = new SimpleDateFormat("HHmmss",
                        Locale.US);
                final String timeVal = df2.format(Calendar.getInstance()
                        .getTime());
                final String tlvString = CardReaderUtil.concatTlvValues(appInfoEntry);
                final StringBuilder payload = new StringBuilder();
                // The payload is the two timeout bytes, then the fixed bytes 06 00 00 00, then the
                // TLV string. It is converted to bytes so `buildVivoFrame` can wrap it.
                payload.append(CardReaderUtil.bytesToHexUpper(mediaType));
                payload.append("06000000");

                payload.append(tlvString);
                mediaByte = CardReaderUtil.hexToBytesFast(payload.toString());
                int attempts = 0;
                byte status1 = 9;
                byte status0 = 0;
                // Resends until `retryCount` sends are done or byte 10 of the reply is 2. A
                // successful reply with no data returns 21, and a single zero byte returns 3.
                do {
                    final String frameHex = CardReaderUtil.encodeHex(
                            CardReaderUtil.buildVivoFrame((byte) 0x02,
                                    (byte) 0x05, mediaByte));
                    lastResult = sendCommandWithTimeout(frameHex,
                            seconds, local);
                    attempts++;
                    if (lastResult == TaskManager.Result.SUCCESS) {
                        if (local.data == null) {
                            transacting = false;
                            return 21;
                        }
                        if (local.data.length == 1 && local.data[0] == 0) {
                            transacting = false;
                            return 3;
                        }
                        // Status bytes come from reply bytes 10 and 11 only when the reply is
                        // longer than 11 bytes. A shorter successful reply resets status1 to 9,
                        // which later counts as no result.
                        if (local.data.length > 11) {
                            status1 = local.data[11];
                            status0 = local.data[10];
                        } else {
                            status1 = 9;
                        }
                    }
                } while ((attempts < retryCount) && (status0 != 2));
                // Only status values 0, 0x30 and 0x59 in reply byte 11 produce a result for the
                // listener. Each one sets a frame count (2, 4 or 16) and rewrites byte 11 before
                // the code is computed.
                if (status1 == 0 || status1 == 0x30 || status1 == 0x59) {
                    final ParseState r2 = new ParseState();
                    if (status1 == 0) {
                        r2.frameCount = 2;
                        local.data[11] = 0;
                    } else if (status1 == 0x30) {
                        r2.frameCount = 4;
                        local.data[11] = (byte) 0x63;
                    } else {
                        fallbackAllowed = false;
                        r2.frameCount = 16;
                        local.data[11] = 0;
                    }
                    // The TLV payload of the reply starts at byte 15. Its length is the big-endian
                    // value in bytes 12–13 minus 1, limited to what the reply actually holds.
                    if (local.data.length > 18) {
                        int tlvLen = (local.data[13] & 0xff)
                                + (local.data[12] & 0xff) * 256;
                        tlvLen -= 1;
                        // Example: a 40-byte reply declaring 0x0020 gives 32 - 1 = 31, which is
                        // capped to 40 - 15 = 25 bytes. A declared 0 gives -1, which is raised to
                        // 0.
                        tlvLen = Math.max(0,
                                Math.min(tlvLen, local.data.length - 15));
                        final byte pi = local.data[14];
                        mediaByte = new byte[tlvLen];
                        System.arraycopy(local.data, 15, mediaByte, 0,
                                mediaByte.length);
                        // Byte 14 holds flags: bit 0 becomes `finished` and bit 1 becomes
                        // `frameIndex`.
                        r2.finished = pi & 0x01;
                        r2.frameIndex = (pi >> 1) & 1;
                        final Map<String, Object> mf = CardReaderUtil.parseTlv(mediaByte);
                        if (mf != null) {
                            r2.tagsA = (Map<Object, Object>) mf
                                    .get("tags");
                            r2.tagsB = (Map<Object, Object>) mf
                                    .get("encrypted");
                            r2.tagsC = (Map<Object, Object>) mf
                                    .get("masked");
                        }
                        // Created only when the reply carried a TLV section. A shorter reply
                        // leaves `emvData` as it was from an earlier transaction.
                        this.emvData = new DeviceState();
                        this.emvData.attempts = r2.frameCount;
                    }
                    transacting = false;
                    // The busy flag is released before the listener runs, so the listener may
                    // start another transaction. The result may have its tag maps removed by
                    // `clearSensitiveTags`.
                    this.callback.emvTransactionData(clearSensitiveTags(r2));
                    return this.toResultCode(lastResult, local);
                }
                transacting = false;
                return this.toResultCode(lastResult, local);
            } else {
                // The general Vivo path also fills tag 9F03 from the cashback when the caller did
                // not supply a valid one.
                final String transCode = ready ? "01" : "00";
                String tlvString = "";
                byte[] amount0 = null;
                if (appInfoEntry != null) {
                    amount0 = (byte[]) appInfoEntry.get("9F03");
                    if (amount0 != null && amount0.length != 6) {
                        amount0 = null;
                    }
                }
                if (amount0 == null) {
                    amount0 = new byte[6];
                    final String t = String.format(Locale.US, "%.2f", cashback);
                    final String[] parts = t.split("\\.");
                    long r = Long.valueOf(parts[0]) * 100;
                    if (parts.length > 1 && parts[1] != null) {
                        if (parts[1].length() == 1) {
                            r += Long.valueOf(parts[1]) * 10;
                        } else if (parts[1].length() == 2) {
                            r += Long.valueOf(parts[1]);
                        } else {
                            r += Long.valueOf(parts[1].substring(0, 2));
                        }
                    }
                    for (int i = 5; i >= 0; i--) {
                        final int tp = (int) (r % 100);
                        final int tp_h = tp / 10;
                        final int tp_l = tp % 10;
                        amount0[i] = (byte) (tp_h << 4 | tp_l);
                        r /= 100;
                    }
                    appInfoEntry.put("9F03", amount0);
                }

                final DateFormat df = new SimpleDateFormat("yyMMdd",
                        Locale.US);
                final String s4 = df.format(Calendar.getInstance().getTime());
                final DateFormat df2 = new SimpleDateFormat("HHmmss",
                        Locale.US);
                final String s5 = df2.format(Calendar.getInstance().getTime());
                // For devices other than NEO2, tags 9A and 9F21 are added from the current date
                // and time unless the caller gave 3-byte values. Each six-digit field is read as
                // hex, so each digit pair becomes one BCD byte.
                if (deviceType != DeviceType.DEVICE_NEO2_USB
                        && deviceType != DeviceType.DEVICE_NEO2_BT) {
                    byte[] b9 = null;
                    byte[] tem = null;
                    if (appInfoEntry != null) {
                        b9 = (byte[]) appInfoEntry.get("9A");
                        tem = (byte[]) appInfoEntry.get("9F21");
                        if (b9 != null && b9.length != 3) {
                            b9 = null;
                        }
                        if (tem != null && tem.length != 3) {
                            tem = null;
                        }
                    }
                    if (b9 == null) {
                        appInfoEntry.put("9A", CardReaderUtil.parseHexStrict(s4));
                    }
                    if (tem == null) {
                        appInfoEntry.put("9F21", CardReaderUtil.parseHexStrict(s5));
                    }
                }
                tlvString = CardReaderUtil.concatTlvValues(appInfoEntry);
                // Payload layout: transaction code, the timeout bytes twice, the TLV string, and,
                // when EMV is enabled, a fixed tag list.
                final StringBuilder payload = new StringBuilder();
                payload.append(transCode);
                payload.append(CardReaderUtil.bytesToHexUpper(mediaType));
                payload.append(CardReaderUtil.bytesToHexUpper(mediaType));
                payload.append(tlvString);
                if (emvEnabled) {
                    // list of tags requested in the transaction result
                    payload.append("DFEE1A485F2857DF4ADF4C849F395F349F279F029F039F349F359F1E9F539F099F41DF4D9F269F10829F369F37959A9C9F339F15DF4FDF4F9F075F255F24DF4BDFEE23DFEE25DFEE265ADF34");
                }

                mediaByte = CardReaderUtil.hexToBytesFast(payload.toString());
                int attemptsB = 0;
                byte statusB0 = 9;
                byte statusB1 = 0;
                String commandHex;
                // Sends the frame with a timeout two seconds longer than requested. It repeats
                // until `retryCount` sends are done or the reply has 0x63 in byte 11 and 0x60 in
                // byte 10.
                do {
                    if (deviceType == DeviceType.DEVICE_VP3300_AJ
                            || deviceType == DeviceType.DEVICE_UNIPAY_I_V) {
                        commandHex = CardReaderUtil.encodeHex(CardReaderUtil
                                .buildVivoFrame((byte) 0x60, (byte) 0x10,
                                        mediaByte));
                    } else {
                        commandHex = CardReaderUtil.encodeHex(CardReaderUtil
                                .buildVivoFrame((byte) 0x60, (byte) 0x10,
                                        mediaByte));
                    }
                    lastResult = sendCommandWithTimeout(commandHex,
                            seconds + 2, local);
                    attemptsB++;
                    if (lastResult == TaskManager.Result.SUCCESS) {
                        if (local.data == null) {
                            transacting = false;
                            return 21;
                        }
                        if (local.data.length == 1 && local.data[0] == 0) {
                            transacting = false;
                            return 3;
                        }
                        if (local.data.length > 11) {
                            statusB0 = local.data[11];
                            statusB1 = local.data[10];
                        } else {
                            statusB0 = 9;
                        }
                    }
                    // No pause is needed after the last send or after the stop status. Otherwise
                    // the loop waits 450 ms before resending, and an interrupt only cuts the wait
                    // short.
                    if ((attemptsB >= retryCount)
                            || ((statusB0 == 0x63) && (statusB1 == 0x60))) {
                        continue;
                    }
                    try {
                        Thread.sleep(450);
                        continue;
                    } catch (final InterruptedException e) {
                        continue;
                    }
                } while ((attemptsB < retryCount)
                        && ((statusB0 != 0x63) || (statusB1 != 0x60)));
                // The background wait starts only when byte 11 was 0x63, or when byte 10 was 0x61
                // and byte 11 was 1. Any other status ends the transaction with the first
                // response's code.
                if ((statusB0 != 0x63)
                        && ((statusB1 != 0x61) || (statusB0 != 1))) {
                    transacting = false;
                    return this.toResultCode(lastResult, local);
                }

                // The busy flag stays claimed while this thread waits, with a timeout two seconds
                // longer than the command's, for the follow-up response.
                final Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        CardReader.this.processSecondResponse(seconds + 2, 1,
                                null);
                    }
                });
                thread.start();
                return this.toResultCode(lastResult, local);
            }

        } else {
            // BTPay devices fill tag 9F03 from the cashback in the same BCD form as the other
            // paths before building their command.
            byte[] timeoutByte = null;
            if (appInfoEntry != null) {
                timeoutByte = (byte[]) appInfoEntry.get("9F03");
                if (timeoutByte != null && timeoutByte.length != 6) {
                    timeoutByte = null;
                }
            }
            if (timeoutByte == null) {
                timeoutByte = new byte[6];
                final String buffer = String.format(Locale.US, "%.2f", cashback);
                final String[] mText = buffer.split("\\.");
                long l = Long.valueOf(mText[0]) * 100;
                if (mText.length > 1 && mText[1] != null) {
                    if (mText[1].length() == 1) {
                        l += Long.valueOf(mText[1]) * 10;
                    } else if (mText[1].length() == 2) {
                        l += Long.valueOf(mText[1]);
                    } else {
                        l += Long.valueOf(mText[1].substring(0, 2));
                    }
                }
                for (int i = 5; i >= 0; i--) {
                    final int r = (int) (l % 100);
                    final int cV = r / 10;
                    final int c = r % 10;
                    timeoutByte[i] = (byte) (cV << 4 | c);
                    l /= 100;
                }
                appInfoEntry.put("9F03", timeoutByte);
            }
            final String tlvString = CardReaderUtil.concatTlvValues(appInfoEntry);
            // Same layout as the MiniSmart command but without the "05" and transaction-code
            // bytes: prefix "724601", the timeout twice, then the TLV string.
            final String sendMsg = "724601" + CardReaderUtil.bytesToHexUpper(mediaType)
                    + CardReaderUtil.bytesToHexUpper(mediaType) + tlvString;
            lastResult = sendCommandWithTimeout(sendMsg, seconds, local);

            // Replies are mapped to codes with the same length rules as the MiniSmart path. The
            // only difference is that a reply starting 00 0D returns 3.
            if (local.data == null || local.data.length == 0) {
                transacting = false;
                return 9;
            } else {
                final byte[] data = local.data;
                if (local.data.length == 9 && data[3] == 21) {
                    transacting = false;
                    return data[5] + data[4] * 256;
                }
                if (local.data.length == 3 && data[0] == 21) {
                    transacting = false;
                    return data[2] + data[1] * 256;
                }
                if (local.data.length == 2) {
                    transacting = false;
                    return data[1] + data[0] * 256;
                }
                if (lastResult != TaskManager.Result.SUCCESS) {
                    transacting = false;
                    return data[2] + data[1] * 256;
                }
                if (local.data[0] == 0 && local.data[1] == 13) {
                    transacting = false;
                    return 3;
                }
            }

            final Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    CardReader.this.processSecondResponse(seconds + 2, 1,
                            null);
                }
            });
            thread.start();
            return this.toResultCode(lastResult, local);
        }
    }

    /**
     * 需要时清除 EMV 交易结果中的标签数据
     * <p>
     * @param state EMV交易结果
     * @return ParseState EMV交易返回信息
     */
    private static ParseState clearSensitiveTags(final ParseState state) {
        // Applies once: all three tag maps are dropped and `connected2` is cleared, so later
        // results keep their tags until something sets the flag again.
        if (emvEnabled && connected2) {
            state.tagsB = null;
            state.tagsC = null;
            state.tagsA = null;
            connected2 = false;
        }
        return state;
    }

    /**
     * 解析读卡器返回的显示数据并回调 lcdDisplay；状态为 8 时按语言菜单解析
     * <p>
     * @param buffer 读卡API 返回的一个 Buffer
     */
    private void showReaderDisplay(final DecodeBuffer buffer) {
        // Works on a copy of the buffer, so the menu parsing below never changes the caller's
        // `DecodeBuffer`.
        final byte[] localBuffer = new byte[buffer.data.length];
        System.arraycopy(buffer.data, 0, localBuffer, 0, buffer.data.length);
        // Get Display Return Data
        int offset = 5;
        // Vivo-framed devices carry the display block at byte 14 and all others at byte 5. The
        // status and every later field are read relative to this offset.
        if (deviceType == DeviceType.DEVICE_VP3300_AJ
                || deviceType == DeviceType.DEVICE_VP3300_AJ_USB
                || deviceType == DeviceType.DEVICE_UNIPAY_I_V
                || deviceType == DeviceType.DEVICE_UNIPAY_I_V_USB
                || deviceType == DeviceType.DEVICE_VP3300_USB
                || deviceType == DeviceType.DEVICE_VP3300_BT
                || deviceType == DeviceType.DEVICE_VP3300_BT_USB
                || deviceType == DeviceType.DEVICE_NEO2_USB
                || deviceType == DeviceType.DEVICE_NEO2_BT
                || deviceType == DeviceType.DEVICE_VP8800
                || deviceType == DeviceType.DEVICE_VP8800_BT
                || deviceType == DeviceType.DEVICE_VP3300_COM) {
            offset = 14;
        }
        final byte status = localBuffer[offset];
        // Statuses 1 and 8 carry their own display time in two little-endian bytes at offset+3 and
        // offset+4: 0x2C, 0x01 gives 300. Other statuses use 30.
        int displayTime = 30;
        if ((status == 1) || (status == 8)) {
            displayTime = (localBuffer[(offset + 3)] & 0xFF)
                    | ((localBuffer[(offset + 4)] & 0xFF) << 8);
        }
        final DecodeBuffer displayData = new DecodeBuffer();
        final String encryptedString = CardReaderUtil.parseDeviceResponse(
                localBuffer, displayData);
        // By default, each line of the decoded display text, split on CRLF, becomes one item for
        // the listener.
        String[] menuItems = encryptedString.split("\r\n");
        // Status 8 is a language menu. Its byte count is little-endian at offset+9 and offset+10,
        // and each item takes 4 bytes, so a count of 8 gives 2 items.
        if (status == 8) {
            final int size = localBuffer[(offset + 9)] & 0xFF;
            // Limits the item count to whole 4-byte groups after offset+10. This keeps the last
            // language byte read, at offset+13+4*(n-1), inside the buffer.
            final int maxItems = Math.max(0,
                    (localBuffer.length - offset - 10) / 4);
            menuItems = new String[Math.min(maxItems,
                    (size | (localBuffer[(offset + 10)] & 0xFF) << 8) / 4)];
            final int[] menuIndex = new int[menuItems.length];
            for (int i = 0; i < menuItems.length; ++i) {
                menuIndex[i] = localBuffer[(offset + 11 + i * 4)] & 0xFF;
                // The byte two places into each item selects the label: 78 English, 82 French, 83
                // Spanish and 72 Chinese, numbered from 1 by position.
                if (localBuffer[(offset + 13 + i * 4)] == 78) {
                    menuItems[i] = (i + 1) + ". English";
                } else if (localBuffer[(offset + 13 + i * 4)] == 82) {
                    menuItems[i] = (i + 1) + ". French";
                } else if (localBuffer[(offset + 13 + i * 4)] == 83) {
                    menuItems[i] = (i + 1) + ". Spanish";
                } else {
                    // Any other code leaves that item null, and the listener receives it as null.
                    if (localBuffer[(offset + 13 + i * 4)] != 72) {
                        continue;
                    }
                    menuItems[i] = (i + 1) + ". Chinese";
                }
            }
        }
        Logger2.info("IDT_Device", "String = " + encryptedString);
        Logger2.info("IDT_Device", "Number of Strings = " + menuItems.length);
        if (menuItems.length > 0) {
            for (int i = 0; i < menuItems.length; ++i) {
                Logger2.info("IDT_Device", "Strings #" + menuItems.length
                        + " = " + menuItems[i]);
            }
        }

        // Both listener overloads are called in turn. The second one also gets the raw display
        // bytes and the flag set by `parseDeviceResponse`.
        this.callback.lcdDisplay(status, menuItems, displayTime);
        this.callback.lcdDisplay(status, menuItems, displayTime,
                displayData.data, displayData.flag);

    }

}
