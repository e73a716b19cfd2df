/*
 * Holds the state and logic for a card reader session: cancelling whatever the reader is doing,
 * building the tag string for a finished read, briefly driving the audio stream to full volume,
 * and turning a command outcome into a numeric result code. Almost all coordination goes through
 * static fields (aborted, cancelled2, transacting, enabled, deviceType, retryCount), which other
 * code can read and write at any time. runTransaction calls sendCommand with a command chosen by
 * deviceType and fills a DecodeBuffer, and toResultCode then parses that buffer with the same
 * deviceType split. fillResponseTags works only on the TransactionData it is given, except for the
 * abort flag, errorCount and tagReadPending.
 */
package com.zalratec.core;

import android.content.Context;
import android.media.AudioManager;
import com.lantafen.bluetooth.AudioUtil;
import com.lantafen.bluetooth.BtHandler;
import com.lantafen.bluetooth.BtleHandler;
import com.lantafen.protocol.CommManager;
import com.lantafen.protocol.flow.TaskManager;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Instance fields hold the reader's handlers and task manager, while static fields carry flags
 * shared with every other user of this class.
 */
public final class CardReader {
    /**
     * Chooses the branch in fillResponseTags: when false it only clears lastError, and when true
     * it builds the reply string.
     */
    public static boolean aborted;

    /**
     * Set true at the start of runTransaction and cleared on most of its exits, so it is true
     * while a cancel is in progress.
     */
    public static boolean cancelled2 = false;
    /**
     * Final; runTransaction calls its reader's cancel() before stopping the active task.
     */
    final CommManager codec;
    /**
     * When set, runTransaction checks its controller and asks a running one to stop.
     */
    BtHandler audioReader = null;
    BtleHandler btleHandler = null;
    public static Context context;
    TerminalEvents callback;
    /**
     * Not read in this class.
     */
    public static int defaultRetries = 3;
    public static double amountFactor = 1;
    public static boolean dataAvailable;
    public static boolean transacting;
    public static boolean fallbackMode;
    /**
     * Set to 3 each time fillResponseTags builds a reply for an aborted read.
     */
    static int errorCount = 0;
    /**
     * Upper bound on status polls in runTransaction; with the default of 1 the poll loop runs
     * exactly once.
     */
    public static int retryCount = 1;
    static boolean ready = true;
    public static boolean blocked = false;
    /**
     * Selects both the command that runTransaction sends and the parsing rules in toResultCode, so
     * the two methods must agree on every device list.
     */
    public static devices.DeviceType deviceType = devices.DeviceType.DEVICE_UNIMAG;
    /**
     * runTransaction sets this true on every path that returns.
     */
    public static boolean enabled = true;
    /**
     * When true, runTransaction waits 500 ms before cancelling, and at the end clears this flag in
     * place of cancelled2.
     */
    private boolean retryPending = false;
    boolean startProcessing = false;
    private boolean tagReadPending = true;
    TagHolder listener;
    /**
     * Final; its activeTaskType decides which tasks runTransaction stops and which busy code
     * toResultCode returns.
     */
    final TaskManager manager;


    /**
     * Writes the result into responseCallback.deviceState.lastError and returns nothing; callers
     * read that field after the call.
     */
    public final void fillResponseTags(TransactionData responseCallback) {
        String lniCmd;
        if (!aborted) {
            // Without an abort, any earlier result is cleared and nothing is built.
            if (responseCallback.deviceState != null) {
                responseCallback.deviceState.lastError = null;
            }
        } else {
            // A reader that is not ready, has a non-empty raw reply and reports a frame count of
            // 17 gets the raw reply passed back rather than a tag list.
            if (responseCallback.deviceState != null && !responseCallback.deviceState.ready && responseCallback.deviceState.rawReply != null && responseCallback.deviceState.rawReply.length > 0 && responseCallback.frameCount == 17) {
                // Checks for a complete frame: at least 7 bytes, first byte 2, last byte 3, and a
                // little-endian length in bytes 1 and 2 equal to the total minus 6. For example, a
                // 10-byte reply with bytes[1]=4 and bytes[2]=0 passes, because 4 == 10 - 6.
                if (responseCallback.deviceState.rawReply.length > 6 && responseCallback.deviceState.rawReply[0] == 2 && responseCallback.deviceState.rawReply[responseCallback.deviceState.rawReply.length - 1] == 3 && ((responseCallback.deviceState.rawReply[2] & 255) << 8 | (responseCallback.deviceState.rawReply[1] & 255)) == responseCallback.deviceState.rawReply.length - 6) {
                    responseCallback.deviceState.lastError = CardReaderUtil.bytesToHex(responseCallback.deviceState.rawReply);
                    return;
                } else {
                    // An unframed reply is stored after two rounds of encoding instead of a single
                    // hex conversion.
                    byte[] hex = CardReaderUtil.encodeHex(CardReaderUtil.bytesToHex(responseCallback.deviceState.rawReply));
                    responseCallback.deviceState.lastError = CardReaderUtil.encodeHex(hex);
                    return;
                }
            } else {
                // readTags fills this map, with sub-maps under the keys "tags", "masked" and
                // "encrypted"; any sub-map it leaves out is replaced by an empty one below.
                HashMap lhm_tags = new HashMap();
                errorCount = 3;
                // The two requests differ only in the last tag. When the reader sent no raw reply,
                // that tag is also requested, and a fresh DeviceState is created so the assignment
                // at the end has a target.
                if (responseCallback.deviceState != null && responseCallback.deviceState.rawReply != null && responseCallback.deviceState.rawReply.length > 0) {
                    tagReadPending = true;
                    lniCmd = "4F50575A5F205F245F2A5F305F3482848A959A9B9C9F029F039F069F079F099F0D9F0E9F0F9F109F129F1A9F1E9F219F269F279F339F349F359F369F379F399F409F419F539F7CDFEE12DFEE25DFEE26DFEF57DFEF5BDFEF5D";
                    readTags(CardReaderUtil.hexToByteArray(lniCmd), lhm_tags);
                } else {
                    responseCallback.deviceState = new DeviceState();
                    tagReadPending = true;
                    lniCmd = "4F50575A5F205F245F2A5F305F3482848A959A9B9C9F029F039F069F079F099F0D9F0E9F0F9F109F129F1A9F1E9F219F269F279F339F349F359F369F379F399F409F419F539F7CDFEE12DFEE25DFEE26DFEF57DFEF5BDFEF5DDFEE23";
                    readTags(CardReaderUtil.hexToByteArray(lniCmd), lhm_tags);
                }

                // Unchecked casts; a sub-map holding other value types would fail later when its
                // values are used as byte arrays.
                Map<String, byte[]> tags = (Map<String, byte[]>) lhm_tags.get("tags");
                Map<String, byte[]> armps = (Map<String, byte[]>) lhm_tags.get("masked");
                Map<String, byte[]> coupon = (Map<String, byte[]>) lhm_tags.get("encrypted");
                Map<String, byte[]> tag = new HashMap<String, byte[]>();
                if (tags == null) {
                    tags = new HashMap<String, byte[]>();
                }
                if (armps == null) {
                    armps = new HashMap<String, byte[]>();
                }
                if (coupon == null) {
                    coupon = new HashMap<String, byte[]>();
                }
                // Values already held in the TransactionData win over what readTags returned,
                // because each key is removed and then put again.
                if (responseCallback.tags != null && !responseCallback.tags.isEmpty()) {
                    Iterator<String> iterator = (Iterator<String>) responseCallback.tags.keySet().iterator();
                    while (true) {
                        if (!iterator.hasNext()) {
                            break;
                        }
                        String strTemp = iterator.next();
                        if (tags.containsKey(strTemp)) {
                            tags.remove(strTemp);
                        }
                        tags.put(strTemp, (byte[]) responseCallback.tags.get(strTemp));
                    }
                }
                if (responseCallback.maskedTags != null && !responseCallback.maskedTags.isEmpty()) {
                    Iterator<String> iterator = (Iterator<String>) responseCallback.maskedTags.keySet().iterator();
                    while (true) {
                        if (!iterator.hasNext()) {
                            break;
                        }
                        String str2 = iterator.next();
                        if (armps.containsKey(str2)) {
                            armps.remove(str2);
                        }
                        armps.put(str2, (byte[]) responseCallback.maskedTags.get(str2));
                    }
                }
                if (responseCallback.encryptedTags != null && !responseCallback.encryptedTags.isEmpty()) {
                    Iterator<String> iterator = (Iterator<String>) responseCallback.encryptedTags.keySet().iterator();
                    while (true) {
                        if (!iterator.hasNext()) {
                            break;
                        }
                        String str3 = iterator.next();
                        if (coupon.containsKey(str3)) {
                            coupon.remove(str3);
                        }
                        coupon.put(str3, (byte[]) responseCallback.encryptedTags.get(str3));
                    }
                }
                // Encrypted values then replace plain values under the same tag, so each tag ends
                // up with one value with this order of precedence: encrypted, then callback, then
                // read.
                if (coupon != null && !coupon.isEmpty()) {
                    Iterator<String> iter = (Iterator<String>) coupon.keySet().iterator();
                    while (true) {
                        if (!iter.hasNext()) {
                            break;
                        }
                        String str4 = iter.next();
                        if (tags.containsKey(str4)) {
                            tags.remove(str4);
                        }
                        tags.put(str4, coupon.get(str4));
                    }
                }
                // Only non-empty values are copied into tag, so a tag that came back empty is left
                // out of the output.
                if (tags != null && !tags.isEmpty()) {
                    Iterator<String> iterator = (Iterator<String>) tags.keySet().iterator();
                    while (true) {
                        if (!iterator.hasNext()) {
                            break;
                        }
                        String strTmp = iterator.next();
                        byte[] temp = tags.get(strTmp);

                        if (temp != null && temp.length > 0) {
                            tag.put(strTmp, temp);
                        }
                    }
                }
                // If tag 57 was reported as masked, its value is also copied under DFEF5D, unless
                // DFEF5D already exists.
                if (armps.containsKey("57")) {
                    byte[] bytes1 = tags.get("57");
                    if (bytes1 != null && bytes1.length > 0 && !tag.containsKey("DFEF5D")) {
                        tag.put("DFEF5D", bytes1);
                    }
                }
                if (armps.containsKey("5A")) {
                    byte[] dsst = tags.get("5A");
                    if (dsst != null && dsst.length > 0 && !tag.containsKey("DFEF5B")) {
                        tag.put("DFEF5B", dsst);
                    }
                }
                // DFEE23 is filled from the raw reply only if no tag of that name was read.
                if (responseCallback.deviceState != null && responseCallback.deviceState.rawReply != null && responseCallback.deviceState.rawReply.length > 0 && !tag.containsKey("DFEE23")) {
                    // The mask 144 and the mask 192 each include bit 128, so only the top bit
                    // decides the case. For example, a first byte of 0x41 is stored as is, while
                    // 0x9F is stored hex-encoded.
                    if ((responseCallback.deviceState.rawReply[0] & 128) != 128 && (responseCallback.deviceState.rawReply[0] & 144) != 144 && (responseCallback.deviceState.rawReply[0] & 192) != 192) {
                        tag.put("DFEE23", responseCallback.deviceState.rawReply);
                    } else {
                        tag.put("DFEE23", CardReaderUtil.encodeHex(CardReaderUtil.bytesToHex(responseCallback.deviceState.rawReply)));
                    }
                }
                // DFEE25, DFEE26 and DFEE12 go first in a fixed order, each as tag, then a
                // one-byte length, then the value. They are removed from the map so the TLV pass
                // below does not repeat them.
                StringBuilder builder = new StringBuilder();
                byte[] lenTag;
                if (tag.containsKey("DFEE25")) {
                    builder.append("DFEE25");
                    lenTag = tag.get("DFEE25");
                    // The length is cast to a byte, so only its low 8 bits are written; for
                    // example, a 300-byte value would be written with length 0x2C.
                    builder.append(CardReaderUtil.encodeHex(new byte[]{(byte) lenTag.length}));
                    builder.append(CardReaderUtil.encodeHex(lenTag));
                    tag.remove("DFEE25");
                }
                if (tag.containsKey("DFEE26")) {
                    builder.append("DFEE26");
                    lenTag = tag.get("DFEE26");
                    builder.append(CardReaderUtil.encodeHex(new byte[]{(byte) lenTag.length}));
                    builder.append(CardReaderUtil.encodeHex(lenTag));
                    tag.remove("DFEE26");
                }
                if (tag.containsKey("DFEE12")) {
                    builder.append("DFEE12");
                    lenTag = tag.get("DFEE12");
                    builder.append(CardReaderUtil.encodeHex(new byte[]{(byte) lenTag.length}));
                    builder.append(CardReaderUtil.encodeHex(lenTag));
                    tag.remove("DFEE12");
                }
                // A LinkedHashMap keeps the order in which the renamed tags are added.
                Map<String, String> lhmHex = new LinkedHashMap<String, String>();
                Iterator<String> iterator = tag.keySet().iterator();
                while (iterator.hasNext()) {
                    String mapStr = iterator.next();
                    byte[] bytesData = tag.get(mapStr);
                    // The rename table is rebuilt for every tag. Keys found in it are replaced by
                    // their mapped name, and all other keys pass through unchanged.
                    Map<String, String> map = new LinkedHashMap<String, String>();
                    map.put("DF01", "DFED26");
                    map.put("DF02", "DFEE02");
                    map.put("DF10", "DFEE10");
                    map.put("DF11", "DFEE11");
                    map.put("DF13", "DFEE13");
                    map.put("DF14", "DFEE14");
                    map.put("DF15", "DFEE04");
                    map.put("DF17", "DFEE05");
                    map.put("DF18", "DFEE06");
                    map.put("DF19", "DFEE07");
                    map.put("DF1F", "DFEE09");
                    map.put("DF21", "DFEE0B");
                    map.put("DF22", "DFEE0D");
                    map.put("DF25", "DFEE0E");
                    map.put("DF26", "DFEE0F");
                    map.put("DF27", "DFEE3E");
                    map.put("DF28", "DFEE28");
                    map.put("DF29", "DFEE29");
                    map.put("DF2A", "DFEE2A");
                    map.put("DF2B", "DFEE2B");
                    map.put("DF2C", "DFEE2C");
                    map.put("DF30", "DFEE30");
                    map.put("DF31", "DFEE31");
                    map.put("DF32", "DFEE32");
                    map.put("DF33", "DFEE33");
                    map.put("DF40", "DFEE40");
                    map.put("DF41", "DFEE41");
                    map.put("DF42", "DFEE42");
                    map.put("DF43", "DFEE43");
                    map.put("DF45", "DFEE45");
                    map.put("DF46", "DFEE46");
                    map.put("DF47", "DFEE47");
                    map.put("DF48", "DFEE48");
                    map.put("DF49", "DFEE49");
                    map.put("DF4E", "DFEE4E");
                    map.put("DF50", "DFEE50");
                    map.put("DF52", "DFEE52");
                    map.put("DF55", "DFEE55");
                    map.put("DF56", "DFEE56");
                    map.put("DF57", "DFEE57");
                    map.put("DF58", "DFEE58");
                    map.put("DF5A", "DFEE5A");
                    map.put("DF5B", "DFEE5B");
                    map.put("DF5C", "DFEE5C");
                    map.put("DF5D", "DFEE5D");
                    map.put("DF5E", "DFEE5E");
                    map.put("DF5F", "DFEE5F");
                    map.put("DF60", "DFEE60");
                    map.put("DF61", "DFEE61");
                    map.put("DF62", "DFEE62");
                    map.put("DF63", "DFEE63");
                    map.put("DF64", "DFEE64");
                    map.put("DF65", "DFEE65");
                    map.put("DF66", "DFEE66");
                    map.put("DF68", "DFEE68");
                    map.put("DF69", "DFEE69");
                    map.put("DF6A", "DFEE6A");
                    map.put("DF6C", "DFEE6C");
                    map.put("DF6D", "DFEE6D");
                    map.put("DF6E", "FFEE09");
                    map.put("DF6F", "DFEE6F");
                    map.put("DF70", "DFEE70");
                    map.put("DF71", "DFEE71");
                    map.put("DF72", "DFEE72");
                    map.put("DF73", "DFEE73");
                    map.put("DF74", "DFEE74");
                    map.put("DF75", "DFEE75");
                    map.put("DF76", "DFEE76");
                    map.put("DF77", "DFEE77");
                    map.put("DF78", "DFEE78");
                    map.put("DF79", "DFEE79");
                    map.put("DF7A", "DFEE7A");
                    map.put("DF7B", "DFEE7B");
                    map.put("DF7C", "DFEE7C");
                    map.put("DF7D", "DFEE7D");
                    map.put("DF7F", "DFEE7F");
                    map.put("FF69", "FFEE69");
                    map.put("FF70", "DFEF09");
                    map.put("FF71", "DFEF14");
                    map.put("FF74", "DFEF0F");
                    map.put("FF75", "DFEF10");
                    map.put("FF76", "DFEF11");
                    map.put("FF77", "DFEF15");
                    map.put("FF78", "DFEF1B");
                    map.put("FF79", "DFEF03");
                    map.put("FF7A", "DFEF1D");
                    map.put("FF7B", "DFEE03");
                    map.put("FF7C", "DFEF12");
                    map.put("FF7D", "DFEF13");
                    map.put("FFE0", "DFEE4A");
                    map.put("FFE1", "DFEE4B");
                    map.put("FFE2", "DFEE4C");
                    map.put("FFE3", "DFEE4D");
                    map.put("FFE4", "DFEE2D");
                    map.put("FFE5", "DFEE2E");
                    map.put("FFE6", "DFEE2F");
                    map.put("FFE7", "DFEE4F");
                    map.put("FFE8", "DFEE53");
                    map.put("FFE9", "DFEE54");
                    map.put("FFEA", "DFEE59");
                    map.put("FFEE12", "DFEE12");
                    map.put("FFEE13", "DFEF17");
                    map.put("FFEE14", "DFEF18");
                    map.put("FFEE1C", "DFEF19");
                    map.put("FFEE1D", "DFEE1D");
                    map.put("FFEE1E", "DFEE0A");
                    map.put("FFEE1F", "DFEE02");
                    map.put("FFEE20", "DFEE5C");
                    map.put("FFF0", "DFEE67");
                    map.put("FFF1", "DFEE34");
                    map.put("FFF2", "DFEE6B");
                    map.put("FFF3", "DFEE44");
                    map.put("FFF4", "DFEE35");
                    map.put("FFF6", "DFEE6E");
                    map.put("FFF7", "DFEE7E");
                    map.put("FFF8", "DFEE37");
                    map.put("FFF9", "DFEE1C");
                    map.put("FFFA", "DFEF29");
                    map.put("FFFB", "DFEE38");
                    map.put("FFFC", "DFEE39");
                    // Two source keys map to DFEE02 (DF02 and FFEE1F), so if both are present, the
                    // one reached later in iteration overwrites the earlier entry.
                    if (map.containsKey(mapStr)) {
                        mapStr = map.get(mapStr);
                    }

                    // Kept as an empty string rather than skipped, so the tag still appears in the
                    // TLV output.
                    if (bytesData == null || bytesData.length == 0) {
                        lhmHex.put(mapStr, "");
                        continue;
                    }

                    lhmHex.put(mapStr, CardReaderUtil.encodeHex(bytesData));
                }
                // With no tags left, only the fixed-order prefix, possibly empty, is returned.
                if (lhmHex.size() > 0) {
                    byte[] bytesData = CardReaderUtil.encodeTlv(lhmHex, 30);
                    String bbppHex = CardReaderUtil.encodeHex(bytesData);
                    // Two hex characters are one byte, so substring(2) drops the first byte that
                    // encodeTlv put in front of the entries.
                    lniCmd = bbppHex.substring(2);
                    builder.append(lniCmd);
                }
                // Locale.US keeps the upper-casing of hex digits the same whatever the device
                // locale is.
                lniCmd = builder.toString().toUpperCase(Locale.US);
                // deviceState is never null here: the branch at the top either found one or
                // created one.
                responseCallback.deviceState.lastError = lniCmd;
            }
        }
    }

    /**
     * Cancels any work in progress on the reader and returns a result code. UniMag devices and
     * UniJack always give 0, a pollable device that is not ready gives 1, and the other paths go
     * through toResultCode or the poll loop's own codes.
     */
    public final int runTransaction()
    {
        TaskManager.CommandResult result;

        // Asks a running audio controller to stop by setting its flag; this method does not wait
        // for it to stop.
        if (this.audioReader != null) {
            AudioUtil audioUtil = this.audioReader.controller;
            if (audioUtil != null && audioUtil.running) {
                audioUtil.stopRequested = true;
            }
        }

        cancelled2 = true;
        // Gives a pending retry 500 ms to settle before the task is torn down.
        if (this.retryPending) {
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        TaskManager.TaskType taskType = this.manager.activeTaskType;
        // Only these task types are cancelled and stopped; other types, such as print or firmware
        // download, keep running.
        if (taskType == TaskManager.TaskType.TASK_MSR || taskType == TaskManager.TaskType.TASK_EMVL2 || taskType == TaskManager.TaskType.TASK_CONNECT || taskType == TaskManager.TaskType.TASK_COMMAND || taskType == TaskManager.TaskType.TASK_AUTO_CONFIG || taskType == TaskManager.TaskType.TASK_RKI) {
            this.codec.reader.cancel();
            this.manager.stopTask();
        }
        // UniMag devices need no cancel command, so this returns before transacting is set.
        if (deviceType == devices.DeviceType.DEVICE_UNIMAG || deviceType == devices.DeviceType.DEVICE_UNIMAG_PRO) {
            enabled = true;
            return 0;
        }


        DecodeBuffer decodeBuffer = new DecodeBuffer();
        transacting = true;
        // Called before the cancel command so that the exchange starts from a clean state.
        resetState();
        // The UniJack reply is not checked; the result is always 0.
        if (deviceType == devices.DeviceType.DEVICE_UNIJACK) {
            result = sendCommand("05", 0, decodeBuffer);
            transacting = false;
            enabled = true;
            return 0;
        } else if (deviceType != devices.DeviceType.DEVICE_VP3300_AJ && deviceType != devices.DeviceType.DEVICE_VP3300_AJ_USB && deviceType != devices.DeviceType.DEVICE_UNIPAY_I_V && deviceType != devices.DeviceType.DEVICE_UNIPAY_I_V_USB && deviceType != devices.DeviceType.DEVICE_KIOSK_III && deviceType != devices.DeviceType.DEVICE_VENDI && deviceType != devices.DeviceType.DEVICE_VP3300_USB && deviceType != devices.DeviceType.DEVICE_VP3300_BT && deviceType != devices.DeviceType.DEVICE_VP3300_BT_USB && deviceType != devices.DeviceType.DEVICE_VP2000 && deviceType != devices.DeviceType.DEVICE_NEO2_USB && deviceType != devices.DeviceType.DEVICE_NEO2_BT && deviceType != devices.DeviceType.DEVICE_VP8800 && deviceType != devices.DeviceType.DEVICE_VP8800_BT && deviceType != devices.DeviceType.DEVICE_VP3300_COM) {
            if (deviceType == devices.DeviceType.DEVICE_BTPAY || deviceType == devices.DeviceType.DEVICE_BTPAY_USB) {
                result = sendCommand("7346E131", 0, decodeBuffer);
            } else if (deviceType == devices.DeviceType.DEVICE_BTMAG) {
                result = sendCommand("02531A01300379", 0, decodeBuffer);
            } else if (deviceType == devices.DeviceType.DEVICE_AUGUSTA) {
                result = sendCommand("7353011A0130", 0, decodeBuffer);
                // Augusta gets the same command once more if the first reply starts with byte 21.
                if (result == TaskManager.CommandResult.SUCCESS && ((int) decodeBuffer.data[0]) == 21) {
                    result = sendCommand("7353011A0130", 0, decodeBuffer);
                }
            } else {
                result = sendCommand("734619", 0, decodeBuffer);
            }
            transacting = false;
            enabled = true;
            return toResultCode(result, decodeBuffer);
        } else {
            // Returns 1 at once, without sending anything, if the device is not ready.
            if (!isDeviceReady()) {
                cancelled2 = false;
                transacting = false;
                enabled = true;
                return 1;
            }
            // challangeCode starts at 9, so an outcome that is neither SUCCESS nor NO_RESPONSE
            // ends the loop after one try.
            int poll_tryCount = 0;
            byte challangeCode = 9;
            byte resultCode = 0;
            do {
                // Each try sends the same empty-payload frame built from the bytes 5 and 1.
                result = sendCommand(CardReaderUtil.encodeHex(CardReaderUtil.buildVivoFrame((byte) 5, (byte) 1, new byte[0])), 0, decodeBuffer);
                poll_tryCount++;
                // A silent reader waits 500 ms and marks the try as 21, which keeps the loop going
                // while tries remain.
                if (result == TaskManager.CommandResult.NO_RESPONSE) {
                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    challangeCode = 21;
                }
                if (result == TaskManager.CommandResult.SUCCESS) {
                    // SUCCESS with no data returns 21 and skips toResultCode.
                    if (decodeBuffer.data == null) {
                        cancelled2 = false;
                        transacting = false;
                        enabled = true;
                        return 21;
                    } else if (decodeBuffer.data.length == 1 && decodeBuffer.data[0] == 0) {
                        if (poll_tryCount < retryCount) {
                            resultCode = 0;
                            challangeCode = 0;
                            continue;
                        } else {
                            cancelled2 = false;
                            transacting = false;
                            enabled = true;
                            return 3;
                        }
                    } else if (decodeBuffer.data.length > 11) {
                        challangeCode = decodeBuffer.data[11];
                        resultCode = decodeBuffer.data[10];
                        if (challangeCode != 0) {
                            challangeCode = 9;
                        }
                    } else {
                        challangeCode = 9;
                    }
                }
                // Loops while tries remain and the challenge is 0 with a result other than 5, or
                // the challenge is 21. For example, with retryCount 3, a reply with challenge 0
                // and result 2 is polled again after 100 ms, while a result of 5 stops at once.
                if (poll_tryCount < retryCount && (challangeCode == 0 && resultCode != 5 || challangeCode == 21)) {
                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException ignored) {
                    }
                }
            } while (poll_tryCount < retryCount && (challangeCode == 0 && resultCode != 5 || challangeCode == 21));
            // When a retry was pending, cancelled2 stays true and only the pending flag is
            // cleared.
            if (!retryPending)
                cancelled2 = false;
            else
                retryPending = false;

            transacting = false;
            enabled = true;
            return toResultCode(result, decodeBuffer);
        }
    }

    /**
     * Returns true once the music stream reads back at its maximum, after putting the previous
     * volume back. It makes up to 5 tries, and waitBriefly runs before reading back from the
     * second try on.
     */
    final boolean raiseVolumeToMax() {
        // "audio" is Context.AUDIO_SERVICE, and stream 3 is AudioManager.STREAM_MUSIC.
        AudioManager audioManager = (AudioManager) context.getSystemService("audio");
        int streamVolume = audioManager.getStreamVolume(3);
        int streamMaxVolume = audioManager.getStreamMaxVolume(3);
        int attempts = 0;
        // After 5 failed tries it returns false, and the stream is left at whatever level it
        // reached, not the saved one.
        do {
            if (attempts >= 5) {
                return false;
            }
            attempts++;
            audioManager.setStreamVolume(3, streamMaxVolume, 0);
            if (attempts > 1) {
                waitBriefly();
            }
        } while (audioManager.getStreamVolume(3) != streamMaxVolume);
        // Restored with flags 0, so no volume UI is shown.
        audioManager.setStreamVolume(3, streamVolume, 0);
        return true;
    }

    /**
     * Maps a command outcome and the reply bytes to an int code. 0 means success, and the other
     * values come from the reply or from the outcome type.
     */
    private int toResultCode(TaskManager.CommandResult result, DecodeBuffer decodeBuffer) {
        if (result == TaskManager.CommandResult.SUCCESS) {
            // A successful command that left no data counts as no response and gives 21.
            if (decodeBuffer == null) {
                return 21;
            }
            try {
                if (decodeBuffer.data == null) {
                    return 21;
                }

                // For MiniSmart II and Augusta, the exact 3-byte reply 21, 129, 0 gives 3, the
                // same code as a one-byte zero reply.
                if ((deviceType == devices.DeviceType.DEVICE_MINISMART_II || deviceType == devices.DeviceType.DEVICE_AUGUSTA) && decodeBuffer.data.length == 3 && ((int) decodeBuffer.data[0]) == 21 && (decodeBuffer.data[1] & 0xff) == 129 && decodeBuffer.data[2] == 0) {
                    return 3;
                }
                if (decodeBuffer.data.length == 1 && decodeBuffer.data[0] == 0) {
                    return 3;
                }
                // Devices outside the list are parsed as ACK or NAK replies. Devices on the list
                // only report a non-zero byte 11, and otherwise fall through to 0 below.
                if (deviceType != devices.DeviceType.DEVICE_VP3300_AJ && deviceType != devices.DeviceType.DEVICE_VP3300_AJ_USB && deviceType != devices.DeviceType.DEVICE_UNIPAY_I_V && deviceType != devices.DeviceType.DEVICE_UNIPAY_I_V_USB && deviceType != devices.DeviceType.DEVICE_KIOSK_III
                        && deviceType != devices.DeviceType.DEVICE_VENDI && deviceType != devices.DeviceType.DEVICE_VP3300_USB && deviceType != devices.DeviceType.DEVICE_VP3300_BT && deviceType != devices.DeviceType.DEVICE_VP3300_BT_USB && deviceType != devices.DeviceType.DEVICE_VP2000 && deviceType != devices.DeviceType.DEVICE_NEO2_USB && deviceType != devices.DeviceType.DEVICE_NEO2_BT && deviceType != devices.DeviceType.DEVICE_VP8800 && deviceType != devices.DeviceType.DEVICE_VP8800_BT && deviceType != devices.DeviceType.DEVICE_VP3300_COM) {
                    // 1 = ACK, 0 = NAK, -1 = unrecognised reply
                    int ackState = -1;
                    // Devices other than UniMag, UniJack, BTMAG and the SecureMag types send
                    // framed replies: the length sits little-endian in bytes 1 and 2, and byte 3
                    // is the status.
                    if (!(deviceType == devices.DeviceType.DEVICE_UNIMAG || deviceType == devices.DeviceType.DEVICE_UNIJACK || deviceType == devices.DeviceType.DEVICE_BTMAG || deviceType == devices.DeviceType.DEVICE_SECUREMAG || deviceType == devices.DeviceType.DEVICE_SECUREMAG_KB)) {
                        byte[] response = decodeBuffer.data;
                        boolean framed;
                        if (response.length > 6) {
                            // For example, a 9-byte reply with bytes[1]=3 and bytes[2]=0 is
                            // framed, because 9 == 3 + 6.
                            short responseLength = (short) ((short) (response[2] & 0xff) << 8 & 0xff00 | response[1] & 0xff);
                            framed = response.length == responseLength + 6;
                        } else {
                            framed = false;
                        }
                        if (framed) {
                            if (response[3] == 6) {
                                ackState = 1;
                            } else if (response[3] == 21) {
                                ackState = 0;
                            }
                        }
                    } else {
                        byte[] response = decodeBuffer.data;
                        // Short-form replies are either a single status byte or at least 5 bytes
                        // with the status first, 2 in byte 1 and 3 second from the end.
                        boolean framed = response.length == 1 && (response[0] == 6 || response[0] == 21)
                                || response.length > 4 && (response[0] == 6 || response[0] == 21) && response[1] == 2 && response[response.length - 2] == 3;
                        if (framed) {
                            if (response[0] == 6) {
                                ackState = 1;
                            } else if (response[0] == 21) {
                                ackState = 0;
                            }
                        }
                    }
                    // ackState stays -1 when the reply matches neither layout, and that gives 9.
                    if (ackState == 1) {
                        return 0;
                    }
                    if (ackState == 0) {
                        if (deviceType == devices.DeviceType.DEVICE_UNIMAG) {
                            return 10;
                        }
                        // A NAK with 21 in byte 3 returns bytes 4 and 5 as a big-endian number;
                        // for example, 0x00 then 0x05 gives 5. Any other NAK gives 2. A one-byte
                        // reply indexes past its end here, and the catch below turns that into 9.
                        return decodeBuffer.data[3] != 21 ? 2 : 65535 & ((decodeBuffer.data[4] * 256) + decodeBuffer.data[5]);
                    }
                    return 9;
                } else if (decodeBuffer.data.length > 11 && decodeBuffer.data[11] != 0) {
                    // 60672 is 0xED00, so a byte 11 of 0x23 gives 0xED23. A byte of 0x80 or more
                    // is sign-extended before the OR, which makes the result negative.
                    return 60672 | decodeBuffer.data[11];
                }
            } catch (Exception e) {
                // Any exception while parsing the reply gives 9.
                return 9;
            }
        }
        if (result == TaskManager.CommandResult.SDK_BUSY) {
            // The busy code depends on which task is holding the reader: print, LNI and
            // transaction tasks each have their own code, the reader tasks share 19, and other
            // task types give 0.
            switch (this.manager.activeTaskType) {
                case TASK_PRINT:
                    return 5;
                case TASK_LNI:
                    return 6;
                case TASK_TX:
                    return 7;
                case TASK_MSR:
                case TASK_EMVL2:
                case TASK_FW_DOWNLOAD:
                case TASK_AUTO_CONFIG:
                case TASK_RKI:
                case TASK_COMMAND:
                    return 19;
                default:
                    return 0;
            }
        } else if (result == TaskManager.CommandResult.NO_READER) {
            return 18;
        } else {
            if (result == TaskManager.CommandResult.NO_CONFIG) {
                return 17;
            }
            if (result == TaskManager.CommandResult.NOT_CONNECTED) {
                return 1;
            }
            if (result == TaskManager.CommandResult.NOT_SUPPORTED) {
                return 20;
            }
            if (result == TaskManager.CommandResult.NO_RESPONSE) {
                return 21;
            }
            if (result == TaskManager.CommandResult.BLE_CMD_OVERFLOW) {
                return 60941;
            }
            if (result == TaskManager.CommandResult.SUCCESS) {
                return 0;
            }
        }
        // Reached by outcome types not listed above.
        return 9;
    }
}
