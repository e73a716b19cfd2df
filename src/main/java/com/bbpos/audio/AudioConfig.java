/*
 * Holds, as shared static state, the audio settings used to exchange data with a reader over
 * audio, and sets them in one of two ways. loadConfig decrypts a configuration string with a
 * 24-byte key built from XORed fragments, parses eleven comma-separated fields and writes each
 * value into both a saved …Cfg field and its current partner. Unless an SDK session is active, it
 * then applies the volume, restarts the recorder and plays a tone. configureForDevice later copies
 * the saved fields back, or picks defaults by matching Build.MODEL and Build.MANUFACTURER against
 * fixed lists, then caps the rate for old or unknown reader firmware and sets modeCode. start,
 * abort, finish and setReady update the started, busy and ready flags and wake one thread waiting
 * on a shared lock.
 */
package com.bbpos.audio;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import com.bbpos.audio.SignalDecoder.FilterMode;

import java.util.Locale;

/**
 * Every member is static, so one set of settings is shared by all callers in the process. The
 * current fields are written by loadConfig and configureForDevice. The …Cfg fields keep the last
 * accepted configuration, so configureForDevice can return to it after defaults were used. Only
 * setReady takes a lock; the other field writes here run without any synchronization, so callers
 * on different threads must order their own calls to these methods.
 */
class AudioConfig {

    private static final String TAG = "com.bbpos.a.a";

    /**
     * Computed once, when the class is initialized, by comparing the whole manufacturer string
     * while ignoring case. A longer manufacturer string that merely contains this name does not
     * match, because equalsIgnoreCase needs the entire string to be equal.
     */
    private static boolean isSonyDevice = Build.MANUFACTURER.equalsIgnoreCase("SONY");

    /**
     * True when the manufacturer string equals any one of the three names, ignoring case. Like the
     * other Build-based flags in this class, it is fixed for the life of the process, because
     * Build values are read only once, at class initialization.
     */
    private static boolean isLegacyVendor =
            Build.MANUFACTURER.equalsIgnoreCase("MOTOROLA")
                    || Build.MANUFACTURER.equalsIgnoreCase("COOLPAD")
                    || Build.MANUFACTURER.equalsIgnoreCase("ZTE");

    /**
     * The byte is chosen from invertedMode and sampleRate, by the same mapping in both loadConfig
     * and configureForDevice. A rate of 2000 gives 0x02, 4000 gives 0x00 and any other rate gives
     * 0x10. With invertedMode set, each value is one higher: 0x03, 0x01 or 0x11. For example, the
     * fallback rate 7350 with inversion off gives 0x10, unless the firmware cap has first lowered
     * the rate to 4000, which gives 0x00.
     */
    protected static byte modeCode;
    /**
     * Set by start and cleared by abort and finish. The start method also drops ready, so after a
     * start a waiting thread sees started true and ready false until a trial run ends.
     */
    protected static boolean started;
    /**
     * Becomes true only at the very end of a loadConfig call that parsed every field and got
     * through the audio sequence without an exception. When it is true, configureForDevice
     * restores the saved values instead of picking model defaults. No method here sets it back to
     * false.
     */
    protected static boolean configured;
    /**
     * Holds the raw, still-encrypted string from the last successful loadConfig. It is replaced
     * only after parsing and the audio sequence have both finished, so a string that is rejected,
     * or that throws during playback, never overwrites the one accepted before it.
     */
    protected static String lastPayload = "";
    /**
     * Each byte is XORed with the matching byte of StringCipher.keyPart to form bytes 0–7 of the
     * 24-byte key in loadConfig. Changing either array changes the key, and every configuration
     * string encrypted under the old key then fails to decrypt and is reported as INPUT_INVALID.
     */
    protected static final byte[] xorKeyA = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};


    /**
     * This is the monitor that setReady notifies. Because the field is private, only code in this
     * class can wait on it, and each notify wakes at most one such waiter.
     */
    private static final Object lock = new Object();

    // Audio parameters currently in use
    protected static boolean fastMode;
    /**
     * A double. The defaults are 3000.0 or 11025.0, and the firmware check in configureForDevice
     * forces 3000 when the reader is older than 07 09 63 or reports no version. loadConfig reads
     * it with Double.parseDouble, so a configuration may carry any value, fractions included.
     */
    protected static double rateHz;
    /**
     * The model defaults give only 0 or 1. A loaded configuration may supply any int from field 7,
     * because no range check is applied to it.
     */
    protected static int gainCurrent;
    /**
     * This is the number of volume steps below the music stream's maximum: loadConfig sets the
     * volume to getStreamMaxVolume minus this value. The defaults from computeChannelMode lie
     * between 0 and 8, and field 1 of a configuration is not range-checked.
     */
    protected static int channelMode;
    /**
     * loadConfig always sets this to false, because the configuration has no field for it. Only
     * the model defaults in configureForDevice can make it true.
     */
    protected static boolean altMode;
    /**
     * The defaults are 16, 25, 50, 75 or 100, picked by the first model list that matches. Field 4
     * of a configuration can set any int.
     */
    protected static int frameSize;
    /**
     * The defaults are 1, 25, 50, 75 or 100. Which one applies depends on several model lists, the
     * manufacturer and the allowLegacy switch, as traced in configureForDevice.
     */
    protected static int threshold;
    /**
     * The defaults are 2000, 4000 or 7350. The firmware cap lowers any value above 4000 to 4000,
     * and the final value selects modeCode, where only 2000 and 4000 get their own codes.
     */
    protected static int sampleRate;
    /**
     * The defaults are 0, 32, 34 or 46, picked by exact model match in configureForDevice. Field
     * 10 of a configuration can set any int.
     */
    protected static int codecId;
    /**
     * The defaults are 1 or 6, from computeChanCount. Field 3 of a configuration can set any int.
     */
    protected static int chanCount;
    // Audio parameters stored by loadConfig and restored by configureForDevice
    protected static int gainCfg;
    /**
     * This is the saved partner of channelMode, not of some separate volume field. loadConfig
     * fills it from field 1, and configureForDevice copies it back into channelMode when it
     * restores saved values.
     */
    protected static int volumeOffsetCfg;
    /**
     * Always false after loadConfig, so restoring saved values also turns altMode off, even on a
     * model whose default would turn it on.
     */
    protected static boolean altModeCfg;
    protected static int frameSizeCfg;
    protected static int thresholdCfg;
    protected static int sampleRateCfg;
    protected static int codecIdCfg;
    protected static int chanCountCfg;
    protected static boolean fastModeCfg;
    /**
     * The saved copy of rateHz. It is not touched by the firmware cap, which changes only the
     * current rateHz, so a later restore with newer firmware brings back the configured rate.
     */
    protected static double rateHzCfg;
    /**
     * Holds one of the SignalDecoder.FilterMode constants. The defaults use only MODE_1 and
     * MODE_5; a configuration can also pick MODE_4 by name in field 9.
     */
    protected static int filterMode;
    /**
     * When true, modeCode takes the odd value for the same sample rate, for example 0x01 rather
     * than 0x00 at 4000.
     */
    protected static boolean invertedMode;
    protected static boolean invertedModeCfg;
    /**
     * The saved filter mode. An unrecognised name in field 9 is stored here as MODE_1 rather than
     * being rejected.
     */
    protected static int filterModeCfg;

    /**
     * While this is true, configureForDevice returns at once and leaves every current setting and
     * modeCode exactly as they were.
     */
    protected static boolean stopped;
    private static final boolean[] boolTable = {false, true};
    private static final int[] codeTable = {6, 1};
    private static final int[] gainTable = {16, 25, 50, 100};
    private static final int[] sizeTable = {1, 25, 50, 100};
    private static final int[] flagTable = {0, 1};

    /**
     * loadConfig reports every rejected configuration through this object's onError, with an empty
     * message. It must be set before loadConfig runs, because each failure path dereferences it.
     */
    protected static EmvSwipeController listener;

    /**
     * Used by loadConfig to obtain the AUDIO_SERVICE system service when no SDK session is active.
     * It must be set before such a call.
     */
    protected static Context context;

    /**
     * Written through setReady, which follows each write with a notify. The field is not volatile;
     * a thread that reads it after waking from a wait on lock sees the new value, because the
     * write comes before the synchronized block that performs the notify.
     */
    protected static boolean ready;

    /**
     * Set while a run of trial settings is under way; replies and power events then go to finish
     * instead of the listener.
     */
    protected static volatile boolean busy;

    /** Ends a trial run without a result. */
    protected static void abort() {
        // busy and started are cleared before setReady wakes a waiter, so any thread woken by this
        // call already sees the run as over. The resulting state is the same as after
        // finish(false).
        busy = false;
        started = false;
        setReady(false);
    }

    /** Ends a trial run: the reader answered (true) or went away (false). */
    protected static void finish(boolean success) {
        // The order matches abort: busy and started are cleared before the result is published.
        // ready therefore ends as success, and the woken thread finds busy already false.
        busy = false;
        started = false;
        setReady(success);
    }

    /**
     * loadConfig restarts the recorder before it starts playback. The field must be non-null
     * whenever loadConfig reaches its audio branch.
     */
    protected static AudioRecorder recorder;
    /**
     * loadConfig uses it in this order: start, wait 200 ms, sendTone, wait 200 ms, and then stop
     * unless audio is to be kept.
     */
    protected static PlaybackController player;

    /**
     * When true, every default in configureForDevice falls to one fixed value, whatever the model:
     * rateHz 11025, gain 0, channelMode 2, altMode false, frameSize 16, threshold 1, sampleRate
     * 7350, invertedMode false, filter MODE_1, codecId 0 and chanCount 1. This also overrides
     * forceHighRate, because forceHighRate is tested only inside the !overrideDefaults condition.
     * Saved values from loadConfig are not affected.
     */
    private static boolean overrideDefaults;
    /**
     * This switch affects only the last fallback in computeChannelMode. A model that matches no
     * list and no earlier rule gets 2 when it is true and 0 when it is false.
     */
    private static boolean useDefault = true;
    /**
     * When true, and overrideDefaults is false, the default rateHz becomes 3000.0 for every model.
     * A model that matches neither sample-rate list then gets 2000 instead of 7350.
     */
    private static boolean forceHighRate;
    /**
     * This switch gates the threshold-1 branch. With it false, every model outside the 100, 75 and
     * 50 lists gets threshold 25. With it true, only a model that is absent from the exclusion
     * list and not from one of the four excluded manufacturers gets 1.
     */
    private static boolean allowLegacy;
    private static boolean reserved;


    // ===== Device Detection Constants =====
    private static final String manufacturerUpper = Build.MANUFACTURER.toUpperCase(Locale.US);
    /**
     * Upper-cased with Locale.US, so each contains() test below must use an upper-case literal to
     * match. This field and manufacturerUpper have to stay above the family flags: static
     * initializers run top to bottom, and a flag placed earlier would read null and throw during
     * class initialization.
     */
    private static final String modelUpper = Build.MODEL.toUpperCase(Locale.US);

    // Samsung devices - group by model family
    private static final boolean isSamsungGalaxyS3 = manufacturerUpper.equalsIgnoreCase("Samsung") &&
            (modelUpper.contains("GT-I9300") || modelUpper.contains("GT-I9305") || modelUpper.contains("SHV-E210") ||
                    modelUpper.contains("SGH-T999") || modelUpper.contains("SGH-I747") || modelUpper.contains("SCH-R530") ||
                    modelUpper.contains("SCH-I535") || modelUpper.contains("SPH-L710") || modelUpper.contains("GT-I9308") ||
                    modelUpper.contains("SCH-I939") || modelUpper.contains("SGH-N064") || modelUpper.contains("SC-06D") ||
                    modelUpper.contains("SGH-N035") || modelUpper.contains("SC-03E") || modelUpper.contains("SCH-J021") ||
                    modelUpper.contains("SCL21")) && !modelUpper.equalsIgnoreCase("GT-I9308") &&
                    !modelUpper.equalsIgnoreCase("GT-I9300") && !modelUpper.equalsIgnoreCase("GT-I9300I");
    /**
     * Unlike the flag above, which matches codes by substring and then drops the exact names
     * GT-I9300, GT-I9300I and GT-I9308 (computeChanCount lists those by exact name), this flag has
     * no exclusions. Any model string that contains one of these codes, a suffix such as a region
     * letter included, makes it true.
     */
    private static final boolean isSamsungGalaxyS4 = manufacturerUpper.equalsIgnoreCase("Samsung") &&
            (modelUpper.contains("GT-I9500") || modelUpper.contains("GT-I9505") || modelUpper.contains("GT-I9506") ||
                    modelUpper.contains("SHV-E300") || modelUpper.contains("SHV-E330") || modelUpper.contains("SGH-I337") ||
                    modelUpper.contains("SGH-I537") || modelUpper.contains("SGH-M919") || modelUpper.contains("SCH-I545") ||
                    modelUpper.contains("SPH-L720") || modelUpper.contains("SCH-R970") || modelUpper.contains("GT-I9502") ||
                    modelUpper.contains("GT-I9508") || modelUpper.contains("SCH-I959") || modelUpper.contains("SGH-N045") ||
                    modelUpper.contains("SC-04E"));
    /**
     * Matches by prefix substring, so each variant whose model string contains SM-G900, with any
     * suffix, sets the flag. It feeds the channel-mode-0 list and the chanCount-6 list.
     */
    private static final boolean isSamsungGalaxyS5 = manufacturerUpper.equalsIgnoreCase("Samsung") &&
            modelUpper.contains("SM-G900");
    /**
     * Set by substring, like the flag above. It is used only in the default rateHz test, where it
     * selects 3000.0.
     */
    private static final boolean isSamsungGalaxyS6 = manufacturerUpper.equalsIgnoreCase("Samsung") &&
            modelUpper.contains("SM-G920");
    /**
     * The first of three tablet-family flags. Together they feed the gain, channel-mode,
     * sample-rate and chanCount choices, each flag in a different subset of those lists.
     */
    private static final boolean isSamsungTabP7500 = manufacturerUpper.equalsIgnoreCase("Samsung") &&
            (modelUpper.contains("GT-P7500") || modelUpper.contains("GT-P7510") || modelUpper.contains("SCH-I905"));
    private static final boolean isSamsungTabP3100 = manufacturerUpper.equalsIgnoreCase("Samsung") &&
            (modelUpper.contains("GT-P3100") || modelUpper.contains("GT-P3110") || modelUpper.contains("GT-P3113") ||
                    modelUpper.contains("SCH-I705"));
    private static final boolean isSamsungTabP5100 = manufacturerUpper.equalsIgnoreCase("Samsung") &&
            (modelUpper.contains("GT-P5100") || modelUpper.contains("GT-P5110") || modelUpper.contains("GT-P5113") ||
                    modelUpper.contains("SCH-I915"));
    private static final boolean isSamsungNote10_1 = manufacturerUpper.equalsIgnoreCase("Samsung") &&
            (modelUpper.contains("GT-N8000") || modelUpper.contains("GT-N8010") || modelUpper.contains("GT-N8020"));
    /**
     * Used only in the gainCurrent list, where it selects 1.
     */
    private static final boolean isSamsungNote2 = manufacturerUpper.equalsIgnoreCase("Samsung") &&
            (modelUpper.contains("GT-N7100") || modelUpper.contains("GT-N7102") || modelUpper.contains("GT-N7105") ||
                    modelUpper.contains("GT-N7108") || modelUpper.contains("SCH-I605") || modelUpper.contains("SCH-R950") ||
                    modelUpper.contains("SGH-I317") || modelUpper.contains("SGH-T889") || modelUpper.contains("SPH-L900") ||
                    modelUpper.contains("SCH-N719") || modelUpper.contains("SGH-N025") || modelUpper.contains("SC-02E") ||
                    modelUpper.contains("SHV-E250"));
    /**
     * Matches N900 anywhere in the upper-cased model, without a prefix, so any model from this
     * manufacturer whose string contains those four characters is included. It gives rateHz
     * 3000.0, channelMode 0, sampleRate 4000 and chanCount 6.
     */
    private static final boolean isSamsungNote3 = manufacturerUpper.equalsIgnoreCase("Samsung") &&
            modelUpper.contains("N900");
    /**
     * computeChannelMode tests this flag only after all its model lists. A model that matches it
     * by substring but also appears by exact name in one of those lists, such as the
     * channel-mode-6 list, gets that list's value instead of 0.
     */
    private static final boolean isSamsungNote4 = manufacturerUpper.equalsIgnoreCase("Samsung") &&
            modelUpper.contains("SM-N910");
    /**
     * This flag and the three below match by substring on their codes. They share the same
     * effects: rateHz 3000.0, frameSize 50 and, apart from this one, chanCount 6. This one instead
     * gives channelMode 6 and sampleRate 4000.
     */
    private static final boolean isSamsungS6Edge = manufacturerUpper.equalsIgnoreCase("Samsung") &&
            modelUpper.contains("SM-G928");
    private static final boolean isSamsungS8 = manufacturerUpper.equalsIgnoreCase("Samsung") &&
            modelUpper.contains("SM-G950");
    private static final boolean isSamsungS8Plus = manufacturerUpper.equalsIgnoreCase("Samsung") &&
            modelUpper.contains("SM-G955");
    private static final boolean isSamsungNote8 = manufacturerUpper.equalsIgnoreCase("Samsung") &&
            modelUpper.contains("SM-N950");

    // Sony devices
    private static final boolean isSonyXperiaZ1 = manufacturerUpper.equalsIgnoreCase("Sony") &&
            (modelUpper.contains("C6902") || modelUpper.contains("L39") || modelUpper.contains("C6906") ||
                    modelUpper.contains("C6903") || modelUpper.contains("C6943") || modelUpper.contains("SO-01F"));
    /**
     * Used only in the sample-rate and chanCount choices, where it gives 2000 and 6.
     */
    private static final boolean isSonyXperiaZ2 = manufacturerUpper.equalsIgnoreCase("Sony") &&
            (modelUpper.contains("L50T") || modelUpper.contains("D6502") || modelUpper.contains("D6503") ||
                    modelUpper.contains("D6543") || modelUpper.contains("SO-03F"));
    /**
     * This test uses exact, case-insensitive equality, not contains(), so only these five model
     * strings set the flag; a name with any suffix does not. The mixed-case literal still matches,
     * because equalsIgnoreCase ignores the upper-casing of modelUpper.
     */
    private static final boolean isSonyXperiaZUltra = manufacturerUpper.equalsIgnoreCase("Sony") &&
            (modelUpper.equalsIgnoreCase("C6802") || modelUpper.equalsIgnoreCase("XL39h") ||
                    modelUpper.equalsIgnoreCase("C6806") || modelUpper.equalsIgnoreCase("C6833") ||
                    modelUpper.equalsIgnoreCase("C6843"));

    // Motorola devices
    private static final boolean isMotorolaMotoX = manufacturerUpper.equalsIgnoreCase("motorola") && (
            modelUpper.equalsIgnoreCase("XT1063") || modelUpper.equalsIgnoreCase("XT1064") ||
                    modelUpper.equalsIgnoreCase("XT1068") || modelUpper.equalsIgnoreCase("XT1069"));

    /** Table of the byte values 1 to 254 */
    protected static final byte[] indexTable = buildIndexTable();

    /**
     * Fills position i with i + 1, giving 254 entries that run from 1 to 254 and leave out 0 and
     * 255. Values from 128 upward are stored as negative Java bytes, for example 200 becomes -56,
     * so readers must mask with 0xff to get the unsigned number back.
     */
    private static byte[] buildIndexTable() {
        byte[] table = new byte[254];
        for (int i = 0; i < table.length; i++) {
            table[i] = (byte) (i + 1);  // index 0 -> 1, 1 -> 2, ... 253 -> 254
        }
        return table;
    }

    /**
     * Marks a run as started and clears ready. Through setReady this also wakes one thread waiting
     * on lock, so that thread can re-check the flags.
     */
    protected static void start() {
        started = true;
        setReady(false);
    }

    /**
     * Load config: decrypts the string to hex, skips 16 hex digits, strips the padding bytes
     * counted by the last two digits and parses the remaining comma-separated fields.
     */
    protected static void loadConfig(String configStr) {
        // ---- Key: three 8-byte parts, each the XOR of two stored fragments ----
        byte[] mk = new byte[]{
                (byte) (StringCipher.keyPart[0] ^ xorKeyA[0]), (byte) (StringCipher.keyPart[1] ^ xorKeyA[1]),
                (byte) (StringCipher.keyPart[2] ^ xorKeyA[2]), (byte) (StringCipher.keyPart[3] ^ xorKeyA[3]),
                (byte) (StringCipher.keyPart[4] ^ xorKeyA[4]), (byte) (StringCipher.keyPart[5] ^ xorKeyA[5]),
                (byte) (StringCipher.keyPart[6] ^ xorKeyA[6]), (byte) (StringCipher.keyPart[7] ^ xorKeyA[7]),
                (byte) (SecretKeys.keyPart[0] ^ XorKeys.mask[0]), (byte) (SecretKeys.keyPart[1] ^ XorKeys.mask[1]),
                (byte) (SecretKeys.keyPart[2] ^ XorKeys.mask[2]), (byte) (SecretKeys.keyPart[3] ^ XorKeys.mask[3]),
                (byte) (SecretKeys.keyPart[4] ^ XorKeys.mask[4]), (byte) (SecretKeys.keyPart[5] ^ XorKeys.mask[5]),
                (byte) (SecretKeys.keyPart[6] ^ XorKeys.mask[6]), (byte) (SecretKeys.keyPart[7] ^ XorKeys.mask[7]),
                (byte) (MaskKeys.keyPart[0] ^ PadKeys.mask[0]), (byte) (MaskKeys.keyPart[1] ^ PadKeys.mask[1]),
                (byte) (MaskKeys.keyPart[2] ^ PadKeys.mask[2]), (byte) (MaskKeys.keyPart[3] ^ PadKeys.mask[3]),
                (byte) (MaskKeys.keyPart[4] ^ PadKeys.mask[4]), (byte) (MaskKeys.keyPart[5] ^ PadKeys.mask[5]),
                (byte) (MaskKeys.keyPart[6] ^ PadKeys.mask[6]), (byte) (MaskKeys.keyPart[7] ^ PadKeys.mask[7])
        };
        // csvStr is assigned only inside the try block. Every exception path returns, so it is
        // always set by the time parsing starts.
        String csvStr;
        // Any exception thrown in this block is reported as INPUT_INVALID and leaves every setting
        // unchanged. That covers a failed decrypt, a result shorter than 16 digits (substring
        // throws), non-digit pad characters, or an odd or non-hex payload.
        try {
            // Decrypt, then strip the 16-digit prefix
            String inner = StringCipher.decrypt(configStr, ByteCodec.toHex(mk)).substring(16);
            // Read pad indicator (last 2 digits)
            int padSlots = Integer.parseInt(inner.substring(inner.length() - 2, inner.length()));
            // The pad count is parsed as a decimal number and must not exceed 8. For example, with
            // a 40-digit inner string ending in 04, the last 8 digits are dropped, leaving 32 hex
            // digits that decode to 16 bytes. A negative count such as -1 passes this test, but
            // then asks substring to end past the string, which throws and is caught below. With
            // 00, nothing is dropped, so the indicator digits are decoded along with the payload.
            if (padSlots > 8) {
                listener.onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "");
                return;
            }
            // Strip pad bytes (two hex digits each)
            String payload = inner.substring(0, inner.length() - (padSlots * 2));
            // Hex decode to text
            csvStr = new String(ByteCodec.fromHex(payload));
        } catch (Exception e) {
            // Any decoding failure ends here, before any field is parsed. The saved and current
            // settings, configured and lastPayload keep their earlier values.
            listener.onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "");
            return;
        }

        // ---- Parse 11 comma-separated fields ----
        String[] parts = csvStr.split(",");
        // split(",") drops trailing empty strings, so an input such as "1,2,,," yields only two
        // parts and is rejected. Parts beyond the eleventh are ignored rather than rejected.
        if (parts.length < 11) {
            listener.onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "");
            return;
        }

        // Each field is parsed into these locals first, and nothing shared is written until all
        // eleven have been read. A bad field therefore leaves the previous configuration fully
        // intact.
        boolean tpFastMode;
        double tpRateHz;
        int tpGainCur;
        int tpChanMode;
        int tpFrameSize;
        int tpThresh;
        int tpSampRate;
        boolean tpInverted;
        int tpFilterMode;
        int tpCodecId;
        int tpChanCount;

        // Integer.parseInt and Double.parseDouble throw on any non-numeric text, including
        // surrounding spaces, and that is caught below as INPUT_INVALID. Only fields 0 and 2 are
        // range-checked; the other numeric fields accept any value, negatives included.
        try {
            // Field 0: fastMode (0=false, 1=true)
            int fmIdx = Integer.parseInt(parts[0]);
            // Field 0 must be exactly 0 or 1. A value such as 2 is rejected here, instead of being
            // treated as true.
            if (fmIdx == 0) tpFastMode = false;
            else if (fmIdx == 1) tpFastMode = true;
            else {
                listener.onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "");
                return;
            }
            // Field 1: channelMode
            tpChanMode = Integer.parseInt(parts[1]);
            // Field 2: invertedMode (0=false, 1=true)
            int imIdx = Integer.parseInt(parts[2]);
            // Field 2 follows the same 0-or-1 rule as field 0 and sets whether modeCode takes its
            // odd value.
            if (imIdx == 0) tpInverted = false;
            else if (imIdx == 1) tpInverted = true;
            else {
                listener.onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "");
                return;
            }
            // Field 3: chanCount
            tpChanCount = Integer.parseInt(parts[3]);
            // Field 4: frameSize
            tpFrameSize = Integer.parseInt(parts[4]);
            // Field 5: threshold
            tpThresh = Integer.parseInt(parts[5]);
            // Field 6: rateHz
            tpRateHz = Double.parseDouble(parts[6]);
            // Field 7: gainCurrent
            tpGainCur = Integer.parseInt(parts[7]);
            // Field 8: sampleRate
            tpSampRate = Integer.parseInt(parts[8]);
            // Field 9: filterMode (string -> int)
            if (parts[9].equals("NORMAL")) tpFilterMode = FilterMode.MODE_1;
            else if (parts[9].equals("DiffNew2K")) tpFilterMode = FilterMode.MODE_4;
            else if (parts[9].equals("DiffNew4K")) tpFilterMode = FilterMode.MODE_5;
            else tpFilterMode = FilterMode.MODE_1;
            // Field 10: codecId
            tpCodecId = Integer.parseInt(parts[10]);
        } catch (Exception e) {
            // A parse failure in any field lands here. No saved or current field has been written
            // yet at this point.
            listener.onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "");
            return;
        }

        // Store each value both as the saved and the current setting
        fastModeCfg = tpFastMode;
        // From here on, each value goes to its saved field and its current field. These plain
        // assignments cannot throw, so either all of them happen or none did.
        fastMode = tpFastMode;
        rateHzCfg = tpRateHz;
        rateHz = tpRateHz;
        gainCfg = tpGainCur;
        gainCurrent = tpGainCur;
        // Field 1 becomes both volumeOffsetCfg and channelMode, the pair that configureForDevice
        // copies between.
        volumeOffsetCfg = tpChanMode;
        channelMode = tpChanMode;
        // The configuration has no field for altMode, so both copies are forced off, whatever the
        // model default would have been.
        altModeCfg = false;
        altMode = false;
        frameSizeCfg = tpFrameSize;
        frameSize = tpFrameSize;
        thresholdCfg = tpThresh;
        threshold = tpThresh;
        sampleRateCfg = tpSampRate;
        sampleRate = tpSampRate;
        invertedModeCfg = tpInverted;
        invertedMode = tpInverted;
        filterModeCfg = tpFilterMode;
        filterMode = tpFilterMode;
        codecIdCfg = tpCodecId;
        codecId = tpCodecId;
        chanCountCfg = tpChanCount;
        chanCount = tpChanCount;

        // While an SDK session is active, the values are stored but the volume, recorder and tone
        // steps are skipped, and modeCode is not updated. configured and lastPayload are still set
        // afterwards.
        if (!EmvSwipeController.sdkSessionActive) {
            // The music stream is set to its maximum minus channelMode; for example, a maximum of
            // 15 and a channelMode of 4 give 11. Flag 0 asks for no volume UI to be shown.
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            am.setStreamVolume(AudioManager.STREAM_MUSIC,
                    am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - channelMode, 0);
            // The recorder is restarted before modeCode is computed and before the player starts,
            // so capture is running again when the tone is sent.
            recorder.restart();
            // This is the same rate-to-code mapping as in configureForDevice, but without the
            // firmware cap, so a loaded rate of 7350 keeps code 0x10, or 0x11 when inverted.
            if (invertedMode) {
                if (sampleRate == 2000) modeCode = 0x03;
                else if (sampleRate == 4000) modeCode = 0x01;
                else modeCode = 0x11;
            } else {
                if (sampleRate == 2000) modeCode = 0x02;
                else if (sampleRate == 4000) modeCode = 0x00;
                else modeCode = 0x10;
            }
            // The tone is bracketed by two 200 ms sleeps, so this branch blocks the calling thread
            // for at least 400 ms, or 600 ms when the player is also stopped.
            player.start();
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                // An interrupt only prints a stack trace and the sequence continues. The thread's
                // interrupted status has already been cleared by sleep throwing, so callers do not
                // see it.
                e.printStackTrace();
            }
            player.sendTone();
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // When keepAudio is set, the player is left running after the tone. Otherwise it is
            // stopped, and 200 ms more pass before the method returns.
            if (!EmvSwipeController.keepAudio) {
                try {
                    // Any exception from stop is ignored, so a failure here still lets the
                    // configuration be marked as loaded.
                    player.stop();
                } catch (Exception e) {
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // These lines run only when nothing above has thrown. If setStreamVolume, restart, start
        // or sendTone throws, the exception leaves loadConfig after the settings were already
        // stored, and configured and lastPayload keep their earlier values.
        lastPayload = configStr;
        configured = true;
    }

    /**
     * ready is written before the lock is taken, and notify wakes at most one thread waiting on
     * lock. With several waiters, each further one needs another call.
     */
    protected static void setReady(boolean val) {
        ready = val;
        synchronized (lock) {
            lock.notify();
        }
    }

    /**
     * Configure audio parameters for the current device.
     *
     * Restores the values stored by loadConfig when a config was loaded and defaults are not
     * forced; otherwise picks defaults from Build.MODEL/MANUFACTURER. Then limits the rate for
     * older firmware and sets modeCode.
     */
    protected static void configureForDevice(boolean isSecondaryDevice) {
        // While stopped is set, nothing in this method runs, not even the firmware cap or the
        // modeCode update.
        if (stopped) {
            return;
        }

        // Saved values are restored only when a configuration has been loaded and
        // isSecondaryDevice is false. When it is true, model defaults are chosen even after a
        // load; the …Cfg fields are left untouched, so a later call with false restores them.
        if (configured && !isSecondaryDevice) {
            // Restore from memory
            fastMode = fastModeCfg;
            // Each current field gets its saved partner. The cap below may still lower rateHz and
            // sampleRate, but only in these current fields.
            rateHz = rateHzCfg;
            gainCurrent = gainCfg;
            channelMode = volumeOffsetCfg;
            altMode = altModeCfg;
            frameSize = frameSizeCfg;
            threshold = thresholdCfg;
            sampleRate = sampleRateCfg;
            invertedMode = invertedModeCfg;
            filterMode = filterModeCfg;
            codecId = codecIdCfg;
            chanCount = chanCountCfg;
        } else {
            // Device-specific defaults
            fastMode = false;
            // 3000.0 is chosen when the model string is in this list, matches one of the family
            // flags, contains SC-01D in upper case, or forceHighRate is set. Otherwise the value
            // is 11025.0. overrideDefaults skips the whole test. For an unlisted model the default
            // is 11025.0, but the firmware cap below still changes it to 3000 unless the reader
            // reports 07 09 63 or newer.
            rateHz = (!overrideDefaults && (Build.MODEL.equalsIgnoreCase("5860E") || Build.MODEL.equalsIgnoreCase("7260A")
                    || Build.MODEL.equalsIgnoreCase("along82_tb_jb5") || Build.MODEL.equalsIgnoreCase("C6603")
                    || Build.MODEL.equalsIgnoreCase("C771") || Build.MODEL.equalsIgnoreCase("Che1-CL10")
                    || Build.MODEL.equalsIgnoreCase("Che1-CL20") || Build.MODEL.equalsIgnoreCase("Coolpad 7290")
                    || Build.MODEL.equalsIgnoreCase("Coolpad 8017") || Build.MODEL.equalsIgnoreCase("Coolpad 8970L")
                    || Build.MODEL.equalsIgnoreCase("DROID X2") || Build.MODEL.equalsIgnoreCase("E5670")
                    || Build.MODEL.equalsIgnoreCase("F-05E") || Build.MODEL.equalsIgnoreCase("GN151")
                    || Build.MODEL.equalsIgnoreCase("GN800") || Build.MODEL.equalsIgnoreCase("GT-I8160")
                    || Build.MODEL.equalsIgnoreCase("GT-I8250") || Build.MODEL.equalsIgnoreCase("GT-I9208")
                    || Build.MODEL.equalsIgnoreCase("GT-S6102") || Build.MODEL.equalsIgnoreCase("HTC6435LVW")
                    || Build.MODEL.equalsIgnoreCase("HTC 5088") || Build.MODEL.equalsIgnoreCase("HTC 603e")
                    || Build.MODEL.equalsIgnoreCase("HTC 7088") || Build.MODEL.equalsIgnoreCase("HTC M8St")
                    || Build.MODEL.equalsIgnoreCase("HTC One S") || Build.MODEL.equalsIgnoreCase("HTC One X")
                    || Build.MODEL.equalsIgnoreCase("HTC Z560e") || Build.MODEL.equalsIgnoreCase("HUAWEI G6-C00")
                    || Build.MODEL.equalsIgnoreCase("HUAWEI G630-T00") || Build.MODEL.equalsIgnoreCase("HUAWEI MT1-U06")
                    || Build.MODEL.equalsIgnoreCase("HUAWEI T8300") || Build.MODEL.equalsIgnoreCase("HUAWEI U8815")
                    || Build.MODEL.equalsIgnoreCase("HUAWEI U8825D") || Build.MODEL.equalsIgnoreCase("HUAWEI Y320-U151")
                    || Build.MODEL.equalsIgnoreCase("HUAWEI-M835") || Build.MODEL.equalsIgnoreCase("Huawei-U8665")
                    || Build.MODEL.equalsIgnoreCase("K-Touch Tou ch3") || Build.MODEL.equalsIgnoreCase("K-Touch U81t")
                    || Build.MODEL.equalsIgnoreCase("Lenovo A298t") || Build.MODEL.equalsIgnoreCase("Lenovo A320t")
                    || Build.MODEL.equalsIgnoreCase("Lenovo A360") || Build.MODEL.equalsIgnoreCase("Lenovo A65")
                    || Build.MODEL.equalsIgnoreCase("Lenovo A690") || Build.MODEL.equalsIgnoreCase("Lenovo A710e")
                    || Build.MODEL.equalsIgnoreCase("Lenovo A765e") || Build.MODEL.equalsIgnoreCase("Lenovo A788t")
                    || Build.MODEL.equalsIgnoreCase("Lenovo A828t") || Build.MODEL.equalsIgnoreCase("Lenovo K30-T")
                    || Build.MODEL.equalsIgnoreCase("Lenovo K800") || Build.MODEL.equalsIgnoreCase("Lenovo K860")
                    || Build.MODEL.equalsIgnoreCase("Lenovo S850t") || Build.MODEL.equalsIgnoreCase("Lenovo S880i")
                    || Build.MODEL.equalsIgnoreCase("Lenovo S899T") || Build.MODEL.equalsIgnoreCase("Lenovo S930")
                    || Build.MODEL.equalsIgnoreCase("LG-F240L") || Build.MODEL.equalsIgnoreCase("LT18i")
                    || Build.MODEL.equalsIgnoreCase("LT22i") || Build.MODEL.equalsIgnoreCase("MI 2S")
                    || Build.MODEL.equalsIgnoreCase("MI 2SC") || Build.MODEL.equalsIgnoreCase("MOTWX435KT")
                    || Build.MODEL.equalsIgnoreCase("Mswipe") || Build.MODEL.equalsIgnoreCase("MT620")
                    || Build.MODEL.equalsIgnoreCase("MT865") || Build.MODEL.equalsIgnoreCase("MX4 Pro")
                    || Build.MODEL.equalsIgnoreCase("MyPhone Rio Craze 3G")
                    || Build.MODEL.equalsIgnoreCase("PAP3400DUO") || Build.MODEL.equalsIgnoreCase("Prism")
                    || Build.MODEL.equalsIgnoreCase("R819T") || Build.MODEL.equalsIgnoreCase("SGH-T679")
                    || Build.MODEL.equalsIgnoreCase("SM-T111M") || Build.MODEL.equalsIgnoreCase("SM-T331")
                    || Build.MODEL.equalsIgnoreCase("T9200") || Build.MODEL.equalsIgnoreCase("TC55")
                    || Build.MODEL.equalsIgnoreCase("TCLW989")
                    || Build.MODEL.equalsIgnoreCase("T-Mobile myTouch 3G Slide")
                    || Build.MODEL.equalsIgnoreCase("TOOKY T1982") || Build.MODEL.equalsIgnoreCase("U8510")
                    || Build.MODEL.equalsIgnoreCase("U9500") || Build.MODEL.equalsIgnoreCase("vivo S7t")
                    || Build.MODEL.equalsIgnoreCase("vivo X710L") || Build.MODEL.equalsIgnoreCase("vivo Y1")
                    || Build.MODEL.equalsIgnoreCase("vivo Y15T") || Build.MODEL.equalsIgnoreCase("XT882")
                    || Build.MODEL.equalsIgnoreCase("ZTE Grand S") || Build.MODEL.equalsIgnoreCase("ZTE N9120")
                    || Build.MODEL.equalsIgnoreCase("ZTE Q505T") || Build.MODEL.equalsIgnoreCase("ZTE Q705U")
                    || Build.MODEL.equalsIgnoreCase("ZTE U788+") || Build.MODEL.equalsIgnoreCase("ZTE U807")
                    || Build.MODEL.equalsIgnoreCase("ZTE U817") || Build.MODEL.equalsIgnoreCase("ZTE U880F1")
                    || Build.MODEL.equalsIgnoreCase("ZTE U880s") || Build.MODEL.equalsIgnoreCase("ZTE U970")
                    || Build.MODEL.equalsIgnoreCase("ZTE V988") || Build.MODEL.equalsIgnoreCase("ZTE-T U812")
                    || Build.MODEL.equalsIgnoreCase("V.35") || Build.MODEL.equalsIgnoreCase("XT1008")
                    || Build.MODEL.equalsIgnoreCase("HTC 8088") || Build.MODEL.equalsIgnoreCase("HTC M8Sw")
                    || Build.MODEL.equalsIgnoreCase("HTC M9pw") || Build.MODEL.equalsIgnoreCase("HTC D826d")
                    || Build.MODEL.equalsIgnoreCase("YQ601") || Build.MODEL.equalsIgnoreCase("Lenovo Z90-7")
                    || Build.MODEL.equalsIgnoreCase("8681-M02") || Build.MODEL.equalsIgnoreCase("PRO 5")
                    || Build.MODEL.equalsIgnoreCase("ASUS_Z007") || Build.MODEL.equalsIgnoreCase("SAMSUNG-SGH-I547")
                    || Build.MODEL.equalsIgnoreCase("Lenovo A2010-a") || Build.MODEL.equalsIgnoreCase("HUAWEI TAG-AL00")
                    || Build.MODEL.equalsIgnoreCase("LG-H860") || Build.MODEL.equalsIgnoreCase("ZUK Z2131")
                    || Build.MODEL.equalsIgnoreCase("HTC M10u") || Build.MODEL.equalsIgnoreCase("GN8003")
                    || Build.MODEL.equalsIgnoreCase("MX6") || Build.MODEL.equalsIgnoreCase("M1 E")
                    || Build.MODEL.equalsIgnoreCase("LG-F600L") || Build.MODEL.equalsIgnoreCase("Redmi Pro")
                    || Build.MODEL.equalsIgnoreCase("MI MAX") || Build.MODEL.equalsIgnoreCase("Redmi Note 4")
                    || Build.MODEL.equalsIgnoreCase("SM-T713") || Build.MODEL.equalsIgnoreCase("PRO 6s")
                    || Build.MODEL.equalsIgnoreCase("Pixel XL") || Build.MODEL.equalsIgnoreCase("Pixel")
                    || Build.MODEL.equalsIgnoreCase("DX686") || Build.MODEL.equalsIgnoreCase("LF5017")
                    || Build.MODEL.equalsIgnoreCase("LG-SU660") || Build.MODEL.equalsIgnoreCase("IM-100S")
                    || Build.MODEL.equalsIgnoreCase("LG-F240S") || Build.MODEL.equalsIgnoreCase("LG-F650S")
                    || Build.MODEL.equalsIgnoreCase("LG-F200S") || Build.MODEL.equalsIgnoreCase("LGM-K121S")
                    || Build.MODEL.equalsIgnoreCase("SHV-E140S") || Build.MODEL.equalsIgnoreCase("TG-L800S")
                    || Build.MODEL.equalsIgnoreCase("LG-F510S") || Build.MODEL.equalsIgnoreCase("IM-A900S")
                    || Build.MODEL.equalsIgnoreCase("SHV-E120S") || Build.MODEL.equalsIgnoreCase("SM-A710S")
                    || Build.MODEL.equalsIgnoreCase("IM-A760S") || Build.MODEL.equalsIgnoreCase("SM-J500N0")
                    || Build.MODEL.equalsIgnoreCase("LG-H320")
                    || Build.MODEL.equalsIgnoreCase("HTC Desire 826 dual sim") || isSamsungGalaxyS6 || isSamsungNote3
                    || isSamsungNote4 || isSonyXperiaZ1 || isSamsungS6Edge || isSamsungS8 || isSamsungS8Plus
                    || isSamsungNote8 || Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SC-01D") || forceHighRate))
                    ? 3000.0 : 11025.0;
            // The gain is 1 for the models listed here and for three of the tablet and phone
            // family flags, and 0 for every other model and whenever overrideDefaults is set.
            gainCurrent = (!overrideDefaults && (Build.MODEL.equalsIgnoreCase("A500") || Build.MODEL.equalsIgnoreCase("ADR6410LVW")
                    || Build.MODEL.equalsIgnoreCase("Coolpad 5952") || Build.MODEL.equalsIgnoreCase("DROID2")
                    || Build.MODEL.equalsIgnoreCase("F-05D") || Build.MODEL.equalsIgnoreCase("GHONG W100")
                    || Build.MODEL.equalsIgnoreCase("GT-I8250") || Build.MODEL.equalsIgnoreCase("GT-S5360B")
                    || Build.MODEL.equalsIgnoreCase("H30-C00") || Build.MODEL.equalsIgnoreCase("HM 1SW")
                    || Build.MODEL.equalsIgnoreCase("HTC 8060") || Build.MODEL.equalsIgnoreCase("HTC M8t")
                    || Build.MODEL.equalsIgnoreCase("HTC_M8x") || Build.MODEL.equalsIgnoreCase("HTC One")
                    || Build.MODEL.equalsIgnoreCase("HTC X920e") || Build.MODEL.equalsIgnoreCase("Hyundai H6")
                    || Build.MODEL.equalsIgnoreCase("K-Touch Tou ch 1") || Build.MODEL.equalsIgnoreCase("K-Touch U9")
                    || Build.MODEL.equalsIgnoreCase("Lenovo A278t") || Build.MODEL.equalsIgnoreCase("Lenovo A288t")
                    || Build.MODEL.equalsIgnoreCase("Lenovo A360t") || Build.MODEL.equalsIgnoreCase("Lenovo A520")
                    || Build.MODEL.equalsIgnoreCase("Lenovo A590") || Build.MODEL.equalsIgnoreCase("Lenovo A820t")
                    || Build.MODEL.equalsIgnoreCase("Lenovo B6000-H") || Build.MODEL.equalsIgnoreCase("Lenovo K900")
                    || Build.MODEL.equalsIgnoreCase("Lenovo P70") || Build.MODEL.equalsIgnoreCase("Lenovo S720")
                    || Build.MODEL.equalsIgnoreCase("LG-P970") || Build.MODEL.equalsIgnoreCase("LT26i")
                    || Build.MODEL.equalsIgnoreCase("LT28at") || Build.MODEL.equalsIgnoreCase("LT30at")
                    || Build.MODEL.equalsIgnoreCase("M030") || Build.MODEL.equalsIgnoreCase("M031")
                    || Build.MODEL.equalsIgnoreCase("MediaPad 7 Youth")
                    || Build.MODEL.equalsIgnoreCase("MediaPad X1 7.0") || Build.MODEL.equalsIgnoreCase("MI 4LTE")
                    || Build.MODEL.equalsIgnoreCase("Milestone 2") || Build.MODEL.equalsIgnoreCase("MT680")
                    || Build.MODEL.equalsIgnoreCase("R801") || Build.MODEL.equalsIgnoreCase("S36h")
                    || Build.MODEL.equalsIgnoreCase("TOOKY T1982") || Build.MODEL.equalsIgnoreCase("VS840 4G")
                    || Build.MODEL.equalsIgnoreCase("VS930 4G") || Build.MODEL.equalsIgnoreCase("VTAB1008")
                    || Build.MODEL.equalsIgnoreCase("XM50t") || Build.MODEL.equalsIgnoreCase("ZTE U985")
                    || Build.MODEL.equalsIgnoreCase("PMID705GTV") || Build.MODEL.equalsIgnoreCase("X800+")
                    || (Build.MODEL.equalsIgnoreCase("KFFOWI") && Build.MANUFACTURER.equalsIgnoreCase("amzn"))
                    || Build.MODEL.equalsIgnoreCase("Lenovo TAB 2 A10-70F") || isSamsungTabP7500 || isSamsungTabP5100
                    || isSamsungNote2)) ? 1 : 0;
            // The volume offset comes from a chain of model lists in which the first match wins;
            // see computeChannelMode for the order.
            channelMode = computeChannelMode();
            // True for only six exact model strings, and false when overrideDefaults is set.
            altMode = (!overrideDefaults && (Build.MODEL.equalsIgnoreCase("GT-I8250") || Build.MODEL.equalsIgnoreCase("GT-S5820")
                    || Build.MODEL.equalsIgnoreCase("GT-S6102") || Build.MODEL.equalsIgnoreCase("SPH-D600")
                    || Build.MODEL.equalsIgnoreCase("SPH-M830") || Build.MODEL.equalsIgnoreCase("SPH-M950")));
            // The frame-size lists are checked in order: 100, then 75, then 50, then 25. A model
            // named in more than one list takes the first value it reaches, and an unlisted model
            // gets 16, the same value as the override.
            if (overrideDefaults) {
                frameSize = 16;
            } else if (Build.MODEL.equalsIgnoreCase("HTC 603e") || Build.MODEL.equalsIgnoreCase("2014817")
                    || Build.MODEL.equalsIgnoreCase("DROID3")) {
                frameSize = 100;
            } else if (Build.MODEL.equalsIgnoreCase("M578C")) {
                frameSize = 75;
            } else if (Build.MODEL.equalsIgnoreCase("C771") || Build.MODEL.equalsIgnoreCase("GT-S6102")
                    || Build.MODEL.equalsIgnoreCase("HTC 9060") || Build.MODEL.equalsIgnoreCase("HTC D610t")
                    || Build.MODEL.equalsIgnoreCase("HTC D816t") || Build.MODEL.equalsIgnoreCase("HTC D820u")
                    || Build.MODEL.equalsIgnoreCase("HTC One") || Build.MODEL.equalsIgnoreCase("HTC X920e")
                    || Build.MODEL.equalsIgnoreCase("Lenovo K900") || Build.MODEL.equalsIgnoreCase("M9")
                    || Build.MODEL.equalsIgnoreCase("MT620") || Build.MODEL.equalsIgnoreCase("vivo X5V")
                    || Build.MODEL.equalsIgnoreCase("ZTE-T U880") || Build.MODEL.equalsIgnoreCase("L823")
                    || Build.MODEL.equalsIgnoreCase("SM-A8000") || Build.MODEL.equalsIgnoreCase("2014011")
                    || Build.MODEL.equalsIgnoreCase("HTC M8d") || Build.MODEL.equalsIgnoreCase("m2")
                    || Build.MODEL.equalsIgnoreCase("SM-A5100") || Build.MODEL.equalsIgnoreCase("m3")
                    || Build.MODEL.equalsIgnoreCase("Pixel XL") || Build.MODEL.equalsIgnoreCase("Pixel")
                    || Build.MODEL.equalsIgnoreCase("SM-N920K") || Build.MODEL.equalsIgnoreCase("LG-H320")
                    || isSamsungS6Edge || isSamsungS8 || isSamsungS8Plus || isSamsungNote8) {
                // Besides the exact names, the last four family flags also select 50 here.
                frameSize = 50;
            } else if (Build.MODEL.equalsIgnoreCase("vivo X1") || Build.MODEL.equalsIgnoreCase("M1")
                    || Build.MODEL.equalsIgnoreCase("R833T") || Build.MODEL.equalsIgnoreCase("SCH-i889")
                    || Build.MODEL.equalsIgnoreCase("SM-A700FD") || Build.MODEL.equalsIgnoreCase("SM-G5108Q")
                    || Build.MODEL.equalsIgnoreCase("XT1032") || Build.MODEL.equalsIgnoreCase("XT1092")
                    || Build.MODEL.equalsIgnoreCase("MotoE2") || Build.MODEL.equalsIgnoreCase("HTC M9pw")
                    || Build.MODEL.equalsIgnoreCase("XT1079") || Build.MODEL.equalsIgnoreCase("MotoE2")
                    || Build.MODEL.equalsIgnoreCase("MediaPad 10 Link+") || Build.MODEL.equalsIgnoreCase("SM-G9300")
                    || Build.MODEL.equalsIgnoreCase("IM-100S") || Build.MODEL.equalsIgnoreCase("LG-F240S")
                    || Build.MODEL.equalsIgnoreCase("LG-F650S") || Build.MODEL.equalsIgnoreCase("LG-F200S")
                    || Build.MODEL.equalsIgnoreCase("LGM-K121S") || Build.MODEL.equalsIgnoreCase("SHV-E140S")
                    || Build.MODEL.equalsIgnoreCase("TG-L800S") || Build.MODEL.equalsIgnoreCase("SM-T350")
                    || isMotorolaMotoX) {
                // Only one family flag, isMotorolaMotoX, appears in this list. It is an exact-name
                // match on four model codes.
                frameSize = 25;
            } else {
                frameSize = 16;
            }
            // The threshold chain runs 100, 75, 50, then 1 or 25. The last step gives 1 only under
            // the compound test below. Everything else gets 25.
            if (overrideDefaults) {
                threshold = 1;
            } else if (Build.MODEL.equalsIgnoreCase("R819T")) {
                threshold = 100;
            } else if (Build.MODEL.equalsIgnoreCase("HTC 603e")) {
                threshold = 75;
            } else if (Build.MODEL.equalsIgnoreCase("GT-I9128") || Build.MODEL.equalsIgnoreCase("HTC One X+")
                    || Build.MODEL.equalsIgnoreCase("HTC One S") || Build.MODEL.equalsIgnoreCase("HTC Desire EYE")
                    || Build.MODEL.equalsIgnoreCase("Lenovo TAB 2 A10-70F")) {
                // Five exact model names get 50, ahead of the legacy test below.
                threshold = 50;
            } else if (!Build.MODEL.equalsIgnoreCase("2013023") && !Build.MODEL.equalsIgnoreCase("C8800")
                    && !Build.MODEL.equalsIgnoreCase("Che1-CL10") && !Build.MODEL.equalsIgnoreCase("G630-U20")
                    && !Build.MODEL.equalsIgnoreCase("GT-P5210") && !Build.MODEL.equalsIgnoreCase("GT-S6810L")
                    && !Build.MODEL.equalsIgnoreCase("HTC One X") && !Build.MODEL.equalsIgnoreCase("HTC One_M8")
                    && !Build.MODEL.equalsIgnoreCase("HTC S720t") && !Build.MODEL.equalsIgnoreCase("HTC T329t")
                    && !Build.MODEL.equalsIgnoreCase("HTC T528t") && !Build.MODEL.equalsIgnoreCase("HTC6435LVW")
                    && !Build.MODEL.equalsIgnoreCase("HUAWEI Y320-U151") && !Build.MODEL.equalsIgnoreCase("LG-D855")
                    && !Build.MODEL.equalsIgnoreCase("LG-E975") && !Build.MODEL.equalsIgnoreCase("Lenovo A320t")
                    && !Build.MODEL.equalsIgnoreCase("Lenovo A788t") && !Build.MODEL.equalsIgnoreCase("MI 3")
                    && !Build.MODEL.equalsIgnoreCase("SGH-T679") && !Build.MODEL.equalsIgnoreCase("SM-G3502I")
                    && !Build.MODEL.equalsIgnoreCase("vivo X5V") && !Build.MODEL.equalsIgnoreCase("vivo Y15T")
                    && !Build.MODEL.equalsIgnoreCase("SM-E7000") && !Build.MODEL.equalsIgnoreCase("V.35")
                    && !Build.MODEL.equalsIgnoreCase("XT1008") && !Build.MODEL.equalsIgnoreCase("HTC 8088")
                    && !Build.MODEL.equalsIgnoreCase("HTC M8Sw") && !Build.MODEL.equalsIgnoreCase("HTC M9pw")
                    && !Build.MODEL.equalsIgnoreCase("A51") && !Build.MODEL.equalsIgnoreCase("Nexus 6P")
                    && !(Build.MODEL.equalsIgnoreCase("KFFOWI") && Build.MANUFACTURER.equalsIgnoreCase("Amazon"))
                    && !(Build.MODEL.equalsIgnoreCase("KFFOWI") && Build.MANUFACTURER.equalsIgnoreCase("amzn"))
                    && !Build.MODEL.equalsIgnoreCase("HM NOTE 1S") && !Build.MODEL.equalsIgnoreCase("ONEPLUS A3000")
                    && !Build.MODEL.equalsIgnoreCase("SM-G530F") && !Build.MODEL.equalsIgnoreCase("SM-J110M")
                    && !Build.MODEL.equalsIgnoreCase("MI MAX") && !Build.MODEL.equalsIgnoreCase("Pixel XL")
                    && !Build.MODEL.equalsIgnoreCase("Pixel") && !Build.MODEL.equalsIgnoreCase("PRO 6 Plus")
                    && !Build.MANUFACTURER.equalsIgnoreCase("Huawei") && !Build.MANUFACTURER.equalsIgnoreCase("HTC")
                    && !Build.MANUFACTURER.equalsIgnoreCase("Lenovo")
                    && !Build.MANUFACTURER.equalsIgnoreCase("Xiaomi") && !isSamsungNote4 && allowLegacy) {
                // Threshold 1 needs all of these to hold: allowLegacy is true, the model is absent
                // from the exclusion names, the manufacturer is none of the four excluded ones,
                // and isSamsungNote4 is false. With allowLegacy at its default of false, every
                // model reaching this point gets 25.
                threshold = 1;
            } else {
                // 25 is the default threshold for most models, and for every model whenever
                // allowLegacy is false.
                threshold = 25;
            }
            // The sample rate comes from computeSampleRate: 2000, 4000 or 7350 before the cap.
            sampleRate = computeSampleRate();
            // True only for the exact names listed. It is forced false by overrideDefaults and,
            // through modeCode, picks the odd code for the chosen rate.
            invertedMode = (!overrideDefaults && (Build.MODEL.equalsIgnoreCase("Coolpad 8076D") || Build.MODEL.equalsIgnoreCase("DROID Pro")
                    || Build.MODEL.equalsIgnoreCase("DROID RAZR HD") || Build.MODEL.equalsIgnoreCase("DROID X2")
                    || Build.MODEL.equalsIgnoreCase("droid2") || Build.MODEL.equalsIgnoreCase("DROIDX")
                    || Build.MODEL.equalsIgnoreCase("GT-I9050") || Build.MODEL.equalsIgnoreCase("GT-I9200")
                    || Build.MODEL.equalsIgnoreCase("HTC T329t") || Build.MODEL.equalsIgnoreCase("HTC T528w")
                    || Build.MODEL.equalsIgnoreCase("LG-F200L") || Build.MODEL.equalsIgnoreCase("LG-P920")
                    || Build.MODEL.equalsIgnoreCase("MB525") || Build.MODEL.equalsIgnoreCase("MB612")
                    || Build.MODEL.equalsIgnoreCase("MB855") || Build.MODEL.equalsIgnoreCase("mb860")
                    || Build.MODEL.equalsIgnoreCase("ME525+") || Build.MODEL.equalsIgnoreCase("ME600")
                    || Build.MODEL.equalsIgnoreCase("ME722") || Build.MODEL.equalsIgnoreCase("MI 2SC")
                    || Build.MODEL.equalsIgnoreCase("milestone") || Build.MODEL.equalsIgnoreCase("Motorola Electrify")
                    || Build.MODEL.equalsIgnoreCase("MT620") || Build.MODEL.equalsIgnoreCase("MT680")
                    || Build.MODEL.equalsIgnoreCase("MT870") || Build.MODEL.equalsIgnoreCase("Q10")
                    || Build.MODEL.equalsIgnoreCase("SGH-T769") || Build.MODEL.equalsIgnoreCase("ST25i")
                    || Build.MODEL.equalsIgnoreCase("X909T") || Build.MODEL.equalsIgnoreCase("XT1058")
                    || Build.MODEL.equalsIgnoreCase("XT1092") || Build.MODEL.equalsIgnoreCase("XT702")
                    || Build.MODEL.equalsIgnoreCase("XT800") || Build.MODEL.equalsIgnoreCase("XT882")
                    || Build.MODEL.equalsIgnoreCase("ZTE Grand S") || Build.MODEL.equalsIgnoreCase("ZTE U880F1")
                    || Build.MODEL.equalsIgnoreCase("ZTE V988") || Build.MODEL.equalsIgnoreCase("A51")
                    || Build.MODEL.equalsIgnoreCase("Lenovo Z90-7") || Build.MODEL.equalsIgnoreCase("A31c")
                    || Build.MODEL.equalsIgnoreCase("LG-H950") || Build.MODEL.equalsIgnoreCase("ZUK Z2131")));
            // MODE_5 is chosen for five exact names and MODE_1 for all others. MODE_4 can only
            // come from a loaded configuration.
            filterMode = (!overrideDefaults && (Build.MODEL.equalsIgnoreCase("along82_tb_jb5") || Build.MODEL.equalsIgnoreCase("LT22i")
                    || Build.MODEL.equalsIgnoreCase("MT27i") || Build.MODEL.equalsIgnoreCase("ST25i")
                    || Build.MODEL.equalsIgnoreCase("E2104"))) ? FilterMode.MODE_5
                    : FilterMode.MODE_1;
            // The codec chain is checked in order: 34, then 46, then 32, otherwise 0. The 34 list
            // also includes two of the family flags, which match by substring.
            if (overrideDefaults) {
                codecId = 0;
            } else if (Build.MODEL.equalsIgnoreCase("GHONG W100") || Build.MODEL.equalsIgnoreCase("GT-I8268")
                    || Build.MODEL.equalsIgnoreCase("GT-I9050") || Build.MODEL.equalsIgnoreCase("GT-I9168I")
                    || Build.MODEL.equalsIgnoreCase("GT-S6102") || Build.MODEL.equalsIgnoreCase("HUAWEI T8300")
                    || Build.MODEL.equalsIgnoreCase("Lenovo A366t")
                    || Build.MODEL.equalsIgnoreCase("LNV-Lenovo A380e") || Build.MODEL.equalsIgnoreCase("MT620")
                    || Build.MODEL.equalsIgnoreCase("SCH-R680") || Build.MODEL.equalsIgnoreCase("vivo X510t")
                    || Build.MODEL.equalsIgnoreCase("VS930 4G") || Build.MODEL.equalsIgnoreCase("XT390")
                    || Build.MODEL.equalsIgnoreCase("Lenovo X2Pt5") || Build.MODEL.equalsIgnoreCase("M5")
                    || Build.MODEL.equalsIgnoreCase("C800") || Build.MODEL.equalsIgnoreCase("vivo Y927")
                    || Build.MODEL.equalsIgnoreCase("ASUS_Z00AD") || Build.MODEL.equalsIgnoreCase("HUAWEI G630-U00")
                    || Build.MODEL.equalsIgnoreCase("M463C") || Build.MODEL.equalsIgnoreCase("SM-N916S")
                    || Build.MODEL.equalsIgnoreCase("HTC M8Sw") || Build.MODEL.equalsIgnoreCase("HTC M9pw")
                    || Build.MODEL.equalsIgnoreCase("YQ601") || Build.MODEL.equalsIgnoreCase("D2004")
                    || Build.MODEL.equalsIgnoreCase("X800+") || Build.MODEL.equalsIgnoreCase("vivo Y613F")
                    || Build.MODEL.equalsIgnoreCase("HTC E9pw") || Build.MODEL.equalsIgnoreCase("SCL-AL00")
                    || Build.MODEL.equalsIgnoreCase("A51") || Build.MODEL.equalsIgnoreCase("Lenovo Z90-7")
                    || Build.MODEL.equalsIgnoreCase("8676-A01") || Build.MODEL.equalsIgnoreCase("G620S-UL00")
                    || Build.MODEL.equalsIgnoreCase("8681-M02") || Build.MODEL.equalsIgnoreCase("m2")
                    || Build.MODEL.equalsIgnoreCase("A31c") || Build.MODEL.equalsIgnoreCase("X1 7.0")
                    || Build.MODEL.equalsIgnoreCase("ZTE Q806T")
                    || (Build.MODEL.equalsIgnoreCase("KFFOWI") && Build.MANUFACTURER.equalsIgnoreCase("Amazon"))
                    || (Build.MODEL.equalsIgnoreCase("KFFOWI") && Build.MANUFACTURER.equalsIgnoreCase("amzn"))
                    || Build.MODEL.equalsIgnoreCase("HM NOTE 1S") || Build.MODEL.equalsIgnoreCase("vivo Y33")
                    || Build.MODEL.equalsIgnoreCase("HUAWEI SC-UL10") || Build.MODEL.equalsIgnoreCase("Letv X500")
                    || Build.MODEL.equalsIgnoreCase("m1 metal") || Build.MODEL.equalsIgnoreCase("X900")
                    || Build.MODEL.equalsIgnoreCase("LG-H950") || Build.MODEL.equalsIgnoreCase("SM-A9000")
                    || Build.MODEL.equalsIgnoreCase("SAMSUNG-SGH-I547") || Build.MODEL.equalsIgnoreCase("1501_M02")
                    || Build.MODEL.equalsIgnoreCase("HTC Desire 530")
                    || Build.MODEL.equalsIgnoreCase("HUAWEI TAG-AL00") || Build.MODEL.equalsIgnoreCase("NX529J")
                    || Build.MODEL.equalsIgnoreCase("LG-H860") || Build.MODEL.equalsIgnoreCase("m3")
                    || Build.MODEL.equalsIgnoreCase("IM-A840S") || Build.MODEL.equalsIgnoreCase("ZUK Z2131")
                    || Build.MODEL.equalsIgnoreCase("ONEPLUS A3000") || Build.MODEL.equalsIgnoreCase("HTC M10u")
                    || Build.MODEL.equalsIgnoreCase("MX6") || Build.MODEL.equalsIgnoreCase("M1 E")
                    || Build.MODEL.equalsIgnoreCase("Le X820") || Build.MODEL.equalsIgnoreCase("LG-F600L")
                    || Build.MODEL.equalsIgnoreCase("SM-J110M") || Build.MODEL.equalsIgnoreCase("Redmi Pro")
                    || Build.MODEL.equalsIgnoreCase("MI MAX") || Build.MODEL.equalsIgnoreCase("Redmi Note 4")
                    || Build.MODEL.equalsIgnoreCase("SM-T713") || Build.MODEL.equalsIgnoreCase("PRO 6s")
                    || Build.MODEL.equalsIgnoreCase("Pixel XL") || Build.MODEL.equalsIgnoreCase("Pixel")
                    || Build.MODEL.equalsIgnoreCase("DX686") || Build.MODEL.equalsIgnoreCase("LF5017")
                    || Build.MODEL.equalsIgnoreCase("LG-F160S") || Build.MODEL.equalsIgnoreCase("LG-SU660")
                    || Build.MODEL.equalsIgnoreCase("IM-A850S") || Build.MODEL.equalsIgnoreCase("IM-A870S")
                    || Build.MODEL.equalsIgnoreCase("SHV-E120S") || Build.MODEL.equalsIgnoreCase("SHV-E170S")
                    || Build.MODEL.equalsIgnoreCase("SM-A700S") || Build.MODEL.equalsIgnoreCase("TG-L900S")
                    || Build.MODEL.equalsIgnoreCase("LG-F240S") || Build.MODEL.equalsIgnoreCase("LG-F650S")
                    || Build.MODEL.equalsIgnoreCase("LG-F200S") || Build.MODEL.equalsIgnoreCase("LGM-K121S")
                    || Build.MODEL.equalsIgnoreCase("SHV-E140S") || Build.MODEL.equalsIgnoreCase("TG-L800S")
                    || Build.MODEL.equalsIgnoreCase("LG-F510S") || Build.MODEL.equalsIgnoreCase("IM-A900S")
                    || Build.MODEL.equalsIgnoreCase("SM-A710S") || Build.MODEL.equalsIgnoreCase("IM-A760S")
                    || Build.MODEL.equalsIgnoreCase("SM-J500N0") || Build.MODEL.equalsIgnoreCase("V.35")
                    || Build.MODEL.equalsIgnoreCase("LG-H320")
                    || Build.MODEL.equalsIgnoreCase("HTC Desire 826 dual sim") || isSonyXperiaZ1 || isSonyXperiaZUltra) {
                // The largest group of models gets codec 34. A model here also stops the chain
                // before the 46 and 32 tests.
                codecId = 34;
            } else if (Build.MODEL.equalsIgnoreCase("YUSUN LA2-W")) {
                // Only one exact model name selects 46.
                codecId = 46;
            } else if (Build.MODEL.equalsIgnoreCase("MX5") || Build.MODEL.equalsIgnoreCase("X600")
                    || Build.MODEL.equalsIgnoreCase("XT1008") || Build.MODEL.equalsIgnoreCase("XT1095")) {
                // Four exact names select 32. A name already caught by the 34 list never reaches
                // this test.
                codecId = 32;
            } else {
                // The default codec, the same value that overrideDefaults gives.
                codecId = 0;
            }
            // The channel count is 6 or 1, from computeChanCount.
            chanCount = computeChanCount();
        }

        // Compare the reader's version bytes with 07 09 63: -1 older or unknown, 0 equal, 1 newer
        byte[] firmwareVersion = EmvSwipeController.firmwareVersion;
        // The three threshold bytes, 07 09 63, against which the reader's version is compared byte
        // by byte.
        byte[] minVersion = ByteCodec.fromHex("070963");
        // Stays -1 when no version bytes are known, so a missing firmware version triggers the cap
        // below.
        int comparison = -1;
        if (firmwareVersion != null) {
            // Compares the bytes as unsigned values from the left; the first byte that differs
            // decides the result. For example, 07 09 62 gives -1 at the third byte, 07 0A gives 1
            // at the second byte, and 07 09 63 or any longer array starting with those bytes gives
            // 0.
            int index = 0;
            while (true) {
                // Reaching the end of either array with no difference counts as equal. An empty
                // array, or a matching shorter prefix such as 07 09, therefore gives 0 and skips
                // the cap.
                if (index >= firmwareVersion.length || index >= minVersion.length) {
                    comparison = 0;
                    break;
                }
                // Masking with 0xff makes a byte such as 0x80 compare as 128, not as -128, so high
                // version numbers count as newer.
                if ((firmwareVersion[index] & 0xff) > (minVersion[index] & 0xff)) {
                    comparison = 1;
                    break;
                }
                if ((firmwareVersion[index] & 0xff) < (minVersion[index] & 0xff)) {
                    // A smaller byte leaves comparison at -1, which marks the firmware as older.
                    break;
                }
                index++;
            }
        }
        // The cap applies only when the firmware is older or unknown, and three model strings are
        // exempt. For an unlisted model with no version known, rateHz becomes 3000 and a
        // sampleRate of 7350 drops to 4000.
        if (comparison < 0 && !Build.MODEL.equalsIgnoreCase("Coolpad8720Q") && !Build.MODEL.equalsIgnoreCase("8720") && !Build.MODEL.equalsIgnoreCase("GN9000")) {
            rateHz = 3000;
            // Only values above 4000 change: 7350 becomes 4000, while 2000 and 4000 stay. The …Cfg
            // copies are not altered, so a later restore with newer firmware brings back the
            // uncapped values.
            if (sampleRate > 4000) {
                sampleRate = 4000;
            }
        }

        // Maps the final rate, after the cap, to modeCode. Any rate other than 2000 or 4000, such
        // as an uncapped 7350, shares the 0x10/0x11 pair.
        if (invertedMode) {
            if (sampleRate == 2000) {
                modeCode = 0x03;
            } else if (sampleRate == 4000) {
                modeCode = 0x01;
            } else {
                modeCode = 0x11;
            }
        } else {
            if (sampleRate == 2000) {
                modeCode = 0x02;
            } else if (sampleRate == 4000) {
                modeCode = 0x00;
            } else {
                modeCode = 0x10;
            }
        }
    }

    /**
     * Compute the volume offset below the maximum music stream volume from Build.MODEL.
     *
     * @return number of volume steps (0-8)
     */
    private static int computeChannelMode() {
        // The override gives 2, the same value an unlisted model gets when useDefault is true.
        if (overrideDefaults) return 2;

        // The lists below are tested in this order: 0, 8, 6, 5, 4, 3, 2, then 1, and the first one
        // that matches decides. A model string that appears both here and in the later 5 list
        // therefore returns 0. Four family flags at the end of this list also give 0.
        if (Build.MODEL.equalsIgnoreCase("2014811") || Build.MODEL.equalsIgnoreCase("2014812") ||
                Build.MODEL.equalsIgnoreCase("2014813") || Build.MODEL.equalsIgnoreCase("2014817") ||
                Build.MODEL.equalsIgnoreCase("3005") ||
                Build.MODEL.equalsIgnoreCase("8720") || Build.MODEL.equalsIgnoreCase("Che1-CL10") ||
                Build.MODEL.equalsIgnoreCase("Che1-CL20") || Build.MODEL.equalsIgnoreCase("Coolpad 5951") ||
                Build.MODEL.equalsIgnoreCase("Coolpad 7290") || Build.MODEL.equalsIgnoreCase("Coolpad 7620L") ||
                Build.MODEL.equalsIgnoreCase("Coolpad 8690") || Build.MODEL.equalsIgnoreCase("Coolpad 8970L") ||
                Build.MODEL.equalsIgnoreCase("G620-L75") || Build.MODEL.equalsIgnoreCase("GT-P5210") ||
                Build.MODEL.equalsIgnoreCase("GT-S6810L") || Build.MODEL.equalsIgnoreCase("HM 1SW") ||
                Build.MODEL.equalsIgnoreCase("HTC 603e") || Build.MODEL.equalsIgnoreCase("HTC 8060") ||
                Build.MODEL.equalsIgnoreCase("HTC D816v") || Build.MODEL.equalsIgnoreCase("HTC D826t") ||
                Build.MODEL.equalsIgnoreCase("HTC One X+") || Build.MODEL.equalsIgnoreCase("HTC T329t") ||
                Build.MODEL.equalsIgnoreCase("HUAWEI C8817E") || Build.MODEL.equalsIgnoreCase("HUAWEI G718") ||
                Build.MODEL.equalsIgnoreCase("HUAWEI Y530") || Build.MODEL.equalsIgnoreCase("IQ445") ||
                Build.MODEL.equalsIgnoreCase("K-Touch Tou ch 2") || Build.MODEL.equalsIgnoreCase("K-Touch U81t") ||
                Build.MODEL.equalsIgnoreCase("Lenovo A278t") || Build.MODEL.equalsIgnoreCase("Lenovo A320t") ||
                Build.MODEL.equalsIgnoreCase("Lenovo A5800-D") || Build.MODEL.equalsIgnoreCase("Lenovo A590") ||
                Build.MODEL.equalsIgnoreCase("Lenovo A766") || Build.MODEL.equalsIgnoreCase("Lenovo A800") ||
                Build.MODEL.equalsIgnoreCase("Lenovo S880i") || Build.MODEL.equalsIgnoreCase("Lenovo S930") ||
                Build.MODEL.equalsIgnoreCase("Lenovo S939") || Build.MODEL.equalsIgnoreCase("Lenovo Z2") ||
                Build.MODEL.equalsIgnoreCase("LG-E975") || Build.MODEL.equalsIgnoreCase("LG-H959") ||
                Build.MODEL.equalsIgnoreCase("LG-LS840") || Build.MODEL.equalsIgnoreCase("m1 note") ||
                Build.MODEL.equalsIgnoreCase("MediaPad 7 Youth") || Build.MODEL.equalsIgnoreCase("MI 1SC") ||
                Build.MODEL.equalsIgnoreCase("MI 2A") || Build.MODEL.equalsIgnoreCase("MI 4W") ||
                Build.MODEL.equalsIgnoreCase("MI-ONE Plus") || Build.MODEL.equalsIgnoreCase("Nexus 5") ||
                Build.MODEL.equalsIgnoreCase("TC55") || Build.MODEL.equalsIgnoreCase("TCL M2M") ||
                Build.MODEL.equalsIgnoreCase("TCL P308L") || Build.MODEL.equalsIgnoreCase("Transformer TF101") ||
                Build.MODEL.equalsIgnoreCase("U8510") || Build.MODEL.equalsIgnoreCase("vivo X510t") ||
                Build.MODEL.equalsIgnoreCase("vivo X5Max L") || Build.MODEL.equalsIgnoreCase("vivo Y13L") ||
                Build.MODEL.equalsIgnoreCase("vivo Y23L") || Build.MODEL.equalsIgnoreCase("vivo Y29L") ||
                Build.MODEL.equalsIgnoreCase("X907") || Build.MODEL.equalsIgnoreCase("XM50h") ||
                Build.MODEL.equalsIgnoreCase("XT1032") || Build.MODEL.equalsIgnoreCase("XT1092") ||
                Build.MODEL.equalsIgnoreCase("ZTE N5S") || Build.MODEL.equalsIgnoreCase("ZTE Q503U") ||
                Build.MODEL.equalsIgnoreCase("ZTE Q505T") || Build.MODEL.equalsIgnoreCase("ZTE Q802T") ||
                Build.MODEL.equalsIgnoreCase("ZTE U807") || Build.MODEL.equalsIgnoreCase("ZTE U880F1") ||
                Build.MODEL.equalsIgnoreCase("SM-A500M") || Build.MODEL.equalsIgnoreCase("SM-E500M") ||
                Build.MODEL.equalsIgnoreCase("NX508J") || Build.MODEL.equalsIgnoreCase("MotoE2") ||
                Build.MODEL.equalsIgnoreCase("SM-G3556D") || Build.MODEL.equalsIgnoreCase("V.35") ||
                Build.MODEL.equalsIgnoreCase("HTC Desire EYE") || Build.MODEL.equalsIgnoreCase("ASUS_Z00ADB") ||
                Build.MODEL.equalsIgnoreCase("Lenovo X2Pt5") || Build.MODEL.equalsIgnoreCase("vivo Y923") ||
                Build.MODEL.equalsIgnoreCase("vivo Y927") || Build.MODEL.equalsIgnoreCase("LG-D331") ||
                Build.MODEL.equalsIgnoreCase("D5106") || Build.MODEL.equalsIgnoreCase("XT1008") ||
                Build.MODEL.equalsIgnoreCase("LG-D680") || Build.MODEL.equalsIgnoreCase("HUAWEI G630-U00") ||
                Build.MODEL.equalsIgnoreCase("M463C") || Build.MODEL.equalsIgnoreCase("vivo X5Max V") ||
                Build.MODEL.equalsIgnoreCase("SM-N9150") || Build.MODEL.equalsIgnoreCase("HTC D820t") ||
                Build.MODEL.equalsIgnoreCase("HTC 8088") || Build.MODEL.equalsIgnoreCase("DOOV D800") ||
                Build.MODEL.equalsIgnoreCase("HTC D826d") || Build.MODEL.equalsIgnoreCase("XT1079") ||
                Build.MODEL.equalsIgnoreCase("YQ601") || Build.MODEL.equalsIgnoreCase("MotoE2") ||
                Build.MODEL.equalsIgnoreCase("XT1095") || Build.MODEL.equalsIgnoreCase("D2004") ||
                Build.MODEL.equalsIgnoreCase("E2306") || Build.MODEL.equalsIgnoreCase("HTC E9t") ||
                Build.MODEL.equalsIgnoreCase("vivo Y613F") || Build.MODEL.equalsIgnoreCase("HTC E9pw") ||
                Build.MODEL.equalsIgnoreCase("SCL-AL00") || Build.MODEL.equalsIgnoreCase("A51") ||
                Build.MODEL.equalsIgnoreCase("G620S-UL00") || Build.MODEL.equalsIgnoreCase("A31c") ||
                Build.MODEL.equalsIgnoreCase("ZTE V815W") || Build.MODEL.equalsIgnoreCase("MediaPad 10 Link+") ||
                Build.MODEL.equalsIgnoreCase("X1 7.0") || Build.MODEL.equalsIgnoreCase("ZTE Q806T") ||
                Build.MODEL.equalsIgnoreCase("Nexus 6P") || Build.MODEL.equalsIgnoreCase("HM NOTE 1S") ||
                Build.MODEL.equalsIgnoreCase("vivo X6D") || Build.MODEL.equalsIgnoreCase("m1 metal") ||
                Build.MODEL.equalsIgnoreCase("LG-H950") || Build.MODEL.equalsIgnoreCase("SAMSUNG-SGH-I547") ||
                Build.MODEL.equalsIgnoreCase("Lenovo A2010-a") || Build.MODEL.equalsIgnoreCase("PRO 6") ||
                Build.MODEL.equalsIgnoreCase("LG-F700K") || Build.MODEL.equalsIgnoreCase("LG-H868") ||
                Build.MODEL.equalsIgnoreCase("IM-A840S") || Build.MODEL.equalsIgnoreCase("SM-G530F") ||
                Build.MODEL.equalsIgnoreCase("SM-A500F") || Build.MODEL.equalsIgnoreCase("LG-F600L") ||
                Build.MODEL.equalsIgnoreCase("SM-J110M") || Build.MODEL.equalsIgnoreCase("MI MAX") ||
                Build.MODEL.equalsIgnoreCase("SM-T713") || Build.MODEL.equalsIgnoreCase("Pixel XL") ||
                Build.MODEL.equalsIgnoreCase("Pixel") || Build.MODEL.equalsIgnoreCase("Lenovo TAB 2 A10-70F") ||
                Build.MODEL.equalsIgnoreCase("LG-F510S") || Build.MODEL.equalsIgnoreCase("LG-F160S") ||
                Build.MODEL.equalsIgnoreCase("LG-SU660") || Build.MODEL.equalsIgnoreCase("LG-F180S") ||
                Build.MODEL.equalsIgnoreCase("IM-A900S") || Build.MODEL.equalsIgnoreCase("IM-A890S") ||
                Build.MODEL.equalsIgnoreCase("IM-A910S") || Build.MODEL.equalsIgnoreCase("IM-A850S") ||
                Build.MODEL.equalsIgnoreCase("IM-A870S") || Build.MODEL.equalsIgnoreCase("SM-A500S") ||
                Build.MODEL.equalsIgnoreCase("SHV-E120S") || Build.MODEL.equalsIgnoreCase("SHV-E170S") ||
                Build.MODEL.equalsIgnoreCase("SM-A800S") || Build.MODEL.equalsIgnoreCase("SM-G850S") ||
                Build.MODEL.equalsIgnoreCase("SHV-E110S") || Build.MODEL.equalsIgnoreCase("SM-A700S") ||
                Build.MODEL.equalsIgnoreCase("SM-G600S") || Build.MODEL.equalsIgnoreCase("TG-L900S") ||
                Build.MODEL.equalsIgnoreCase("SM-A500L") || Build.MODEL.equalsIgnoreCase("IM-A900K") ||
                Build.MODEL.equalsIgnoreCase("LG-H840") || Build.MODEL.equalsIgnoreCase("HTC Desire 826 dual sim") ||
                isMotorolaMotoX || isSamsungGalaxyS5 || isSamsungNote3 || isSonyXperiaZ1) return 0;

        // This list gives the largest offset, 8 steps below the maximum volume.
        if (Build.MODEL.equalsIgnoreCase("M355") || Build.MODEL.equalsIgnoreCase("M356") ||
                Build.MODEL.equalsIgnoreCase("XT702") || Build.MODEL.equalsIgnoreCase("vivo X710L") ||
                Build.MODEL.equalsIgnoreCase("ZTE Q705U") || Build.MODEL.equalsIgnoreCase("m3") ||
                Build.MODEL.equalsIgnoreCase("GN8003") || Build.MODEL.equalsIgnoreCase("MX6") ||
                Build.MODEL.equalsIgnoreCase("M1 E")) return 8;

        // Exact names here return 6 even for models that also match isSamsungNote4 by substring,
        // because that flag is tested only after every list.
        if (Build.MODEL.equalsIgnoreCase("EVO") || Build.MODEL.equalsIgnoreCase("HTC One S") ||
                Build.MODEL.equalsIgnoreCase("Lenovo A680") || Build.MODEL.equalsIgnoreCase("MX4") ||
                Build.MODEL.equalsIgnoreCase("vivo X5V") || Build.MODEL.equalsIgnoreCase("SM-N9100") ||
                Build.MODEL.equalsIgnoreCase("SM-N9108V") || Build.MODEL.equalsIgnoreCase("SM-N9106W") ||
                Build.MODEL.equalsIgnoreCase("YUSUN LA2-W") || Build.MODEL.equalsIgnoreCase("SM-G9287") ||
                Build.MODEL.equalsIgnoreCase("SM-N915S") || Build.MODEL.equalsIgnoreCase("ZUK Z2131") ||
                Build.MODEL.equalsIgnoreCase("PRO 6s") || isSamsungS6Edge) return 6;

        // Returns 5 for a run of exact model names; none of the family flags takes part here.
        if (Build.MODEL.equalsIgnoreCase("HTC Z710t") || Build.MODEL.equalsIgnoreCase("SM-N920V") ||
                Build.MODEL.equalsIgnoreCase("SM-N920F") || Build.MODEL.equalsIgnoreCase("SM-N9200") ||
                Build.MODEL.equalsIgnoreCase("SM-N920R4") || Build.MODEL.equalsIgnoreCase("SM-N920W8") ||
                Build.MODEL.equalsIgnoreCase("SM-N920A") || Build.MODEL.equalsIgnoreCase("SM-N920T") ||
                Build.MODEL.equalsIgnoreCase("SM-N920P") || Build.MODEL.equalsIgnoreCase("SM-N920I") ||
                Build.MODEL.equalsIgnoreCase("SM-N9208") || Build.MODEL.equalsIgnoreCase("SM-N920S") ||
                Build.MODEL.equalsIgnoreCase("SM-N920L") || Build.MODEL.equalsIgnoreCase("SM-N920G") ||
                Build.MODEL.equalsIgnoreCase("LG-F800K") || Build.MODEL.equalsIgnoreCase("LG-F800") ||
                Build.MODEL.equalsIgnoreCase("LG-F800S") || Build.MODEL.equalsIgnoreCase("LG-F800L") ||
                Build.MODEL.equalsIgnoreCase("LG-H910") || Build.MODEL.equalsIgnoreCase("LG-H915") ||
                Build.MODEL.equalsIgnoreCase("LG-H990DS") || Build.MODEL.equalsIgnoreCase("LG-H990N") ||
                Build.MODEL.equalsIgnoreCase("LG-H990T") || Build.MODEL.equalsIgnoreCase("LG-LS997") ||
                Build.MODEL.equalsIgnoreCase("LG-VS995") || Build.MODEL.equalsIgnoreCase("LG-US996") ||
                Build.MODEL.equalsIgnoreCase("LG-H918") || Build.MODEL.equalsIgnoreCase("LG-H900") ||
                Build.MODEL.equalsIgnoreCase("LG-H901") || Build.MODEL.equalsIgnoreCase("LG-H960") ||
                Build.MODEL.equalsIgnoreCase("LG-F600") || Build.MODEL.equalsIgnoreCase("LG-F600S") ||
                Build.MODEL.equalsIgnoreCase("LG-F600K") || Build.MODEL.equalsIgnoreCase("LG-F600L") ||
                Build.MODEL.equalsIgnoreCase("LG-VS990") || Build.MODEL.equalsIgnoreCase("LG-H961N") ||
                Build.MODEL.equalsIgnoreCase("LG-H961S") || Build.MODEL.equalsIgnoreCase("LG-H962") ||
                Build.MODEL.equalsIgnoreCase("LG-H968")) return 5;

        // This list gives 4. Only one family flag, isSonyXperiaZUltra, which is an exact-name
        // match, is included.
        if (Build.MODEL.equalsIgnoreCase("2014011") || Build.MODEL.equalsIgnoreCase("A690") ||
                Build.MODEL.equalsIgnoreCase("A720") || Build.MODEL.equalsIgnoreCase("AMOI A920W") ||
                Build.MODEL.equalsIgnoreCase("AMOI N890") || Build.MODEL.equalsIgnoreCase("AUX V950") ||
                Build.MODEL.equalsIgnoreCase("BIRD A11C") || Build.MODEL.equalsIgnoreCase("C605") ||
                Build.MODEL.equalsIgnoreCase("C8817D") || Build.MODEL.equalsIgnoreCase("Coolpad 5892") ||
                Build.MODEL.equalsIgnoreCase("Coolpad 5952") || Build.MODEL.equalsIgnoreCase("Coolpad 7235") ||
                Build.MODEL.equalsIgnoreCase("Coolpad 7295C") || Build.MODEL.equalsIgnoreCase("Coolpad 7296") ||
                Build.MODEL.equalsIgnoreCase("Coolpad 7298A") || Build.MODEL.equalsIgnoreCase("Coolpad 8297W") ||
                Build.MODEL.equalsIgnoreCase("Coolpad 8675") || Build.MODEL.equalsIgnoreCase("Coolpad 9976A") ||
                Build.MODEL.equalsIgnoreCase("Coolpad8295M") || Build.MODEL.equalsIgnoreCase("DOOV C1") ||
                Build.MODEL.equalsIgnoreCase("DOOV D360") || Build.MODEL.equalsIgnoreCase("DOOV D500") ||
                Build.MODEL.equalsIgnoreCase("DOOV S1") || Build.MODEL.equalsIgnoreCase("DOOV_D50") ||
                Build.MODEL.equalsIgnoreCase("DROIDX") || Build.MODEL.equalsIgnoreCase("G621-TL00M") ||
                Build.MODEL.equalsIgnoreCase("GN137") || Build.MODEL.equalsIgnoreCase("GN180") ||
                Build.MODEL.equalsIgnoreCase("GN305") || Build.MODEL.equalsIgnoreCase("GN700W") ||
                Build.MODEL.equalsIgnoreCase("GN705T") || Build.MODEL.equalsIgnoreCase("GN9000") ||
                Build.MODEL.equalsIgnoreCase("GT-I9050") || Build.MODEL.equalsIgnoreCase("GT-I9220") ||
                Build.MODEL.equalsIgnoreCase("GT-S7278") || Build.MODEL.equalsIgnoreCase("H30-C00") ||
                Build.MODEL.equalsIgnoreCase("H30-U10") || Build.MODEL.equalsIgnoreCase("Hasee_H45_T2") ||
                Build.MODEL.equalsIgnoreCase("HM 1SC") || Build.MODEL.equalsIgnoreCase("HS-T950") ||
                Build.MODEL.equalsIgnoreCase("HS-T959") || Build.MODEL.equalsIgnoreCase("HS-U970") ||
                Build.MODEL.equalsIgnoreCase("HTC D516t") || Build.MODEL.equalsIgnoreCase("HTC D610t") ||
                Build.MODEL.equalsIgnoreCase("HTC D816t") || Build.MODEL.equalsIgnoreCase("HTC D816w") ||
                Build.MODEL.equalsIgnoreCase("HTC D820u") || Build.MODEL.equalsIgnoreCase("HTC M8St") ||
                Build.MODEL.equalsIgnoreCase("HTC M8t") || Build.MODEL.equalsIgnoreCase("HTC_M8x") ||
                Build.MODEL.equalsIgnoreCase("HTC One X") || Build.MODEL.equalsIgnoreCase("HTC6435LVW") ||
                Build.MODEL.equalsIgnoreCase("HUAWEI C8816") || Build.MODEL.equalsIgnoreCase("HUAWEI C8816D") ||
                Build.MODEL.equalsIgnoreCase("HUAWEI G510-0010") || Build.MODEL.equalsIgnoreCase("HUAWEI G610-T00") ||
                Build.MODEL.equalsIgnoreCase("HUAWEI G610-U00") || Build.MODEL.equalsIgnoreCase("HUAWEI G716-L070") ||
                Build.MODEL.equalsIgnoreCase("HUAWEI G750-T20") || Build.MODEL.equalsIgnoreCase("HUAWEI P6-C00") ||
                Build.MODEL.equalsIgnoreCase("HUAWEI U8661") || Build.MODEL.equalsIgnoreCase("HUAWEI U9200") ||
                Build.MODEL.equalsIgnoreCase("HUAWEI Y320-U01") || Build.MODEL.equalsIgnoreCase("HUAWEI Y325-T00") ||
                Build.MODEL.equalsIgnoreCase("HUAWEI Y516-T00") || Build.MODEL.equalsIgnoreCase("HS-X8T") ||
                Build.MODEL.equalsIgnoreCase("Jiayu G2") || Build.MODEL.equalsIgnoreCase("JY_G2F") ||
                Build.MODEL.equalsIgnoreCase("K-Touch U9") || Build.MODEL.equalsIgnoreCase("K-Touch T619") ||
                Build.MODEL.equalsIgnoreCase("K-Touch Tou ch 1") || Build.MODEL.equalsIgnoreCase("K-Touch W619") ||
                Build.MODEL.equalsIgnoreCase("K-Touch W95") || Build.MODEL.equalsIgnoreCase("KR-CONOR E188") ||
                Build.MODEL.equalsIgnoreCase("LA2-T") || Build.MODEL.equalsIgnoreCase("Lenovo A308t") ||
                Build.MODEL.equalsIgnoreCase("Lenovo A360t") || Build.MODEL.equalsIgnoreCase("Lenovo A560") ||
                Build.MODEL.equalsIgnoreCase("Lenovo A628t") || Build.MODEL.equalsIgnoreCase("Lenovo A630t") ||
                Build.MODEL.equalsIgnoreCase("Lenovo A660") || Build.MODEL.equalsIgnoreCase("Lenovo A668t") ||
                Build.MODEL.equalsIgnoreCase("Lenovo A670t") || Build.MODEL.equalsIgnoreCase("Lenovo A708t") ||
                Build.MODEL.equalsIgnoreCase("Lenovo A788t") || Build.MODEL.equalsIgnoreCase("Lenovo A830") ||
                Build.MODEL.equalsIgnoreCase("Lenovo A850+") || Build.MODEL.equalsIgnoreCase("Lenovo A880") ||
                Build.MODEL.equalsIgnoreCase("Lenovo A889") || Build.MODEL.equalsIgnoreCase("Lenovo B6000") ||
                Build.MODEL.equalsIgnoreCase("Lenovo B6000-H") || Build.MODEL.equalsIgnoreCase("Lenovo K920") ||
                Build.MODEL.equalsIgnoreCase("Lenovo P700") || Build.MODEL.equalsIgnoreCase("Lenovo P770") ||
                Build.MODEL.equalsIgnoreCase("Lenovo S660") || Build.MODEL.equalsIgnoreCase("Lenovo S820") ||
                Build.MODEL.equalsIgnoreCase("Lenovo S850t") || Build.MODEL.equalsIgnoreCase("Lenovo S860e") ||
                Build.MODEL.equalsIgnoreCase("Lenovo S890") || Build.MODEL.equalsIgnoreCase("Lenovo S898t+") ||
                Build.MODEL.equalsIgnoreCase("Lenovo S938t") || Build.MODEL.equalsIgnoreCase("Lenovo S968t") ||
                Build.MODEL.equalsIgnoreCase("LG-F160K") || Build.MODEL.equalsIgnoreCase("LG-P990") ||
                Build.MODEL.equalsIgnoreCase("LNV-Lenovo A380e") || Build.MODEL.equalsIgnoreCase("LNV-Lenovo A780e") ||
                Build.MODEL.equalsIgnoreCase("M1") || Build.MODEL.equalsIgnoreCase("MAX X7") ||
                Build.MODEL.equalsIgnoreCase("MB855") || Build.MODEL.equalsIgnoreCase("ME722") ||
                Build.MODEL.equalsIgnoreCase("MediaPad 10 LINK") || Build.MODEL.equalsIgnoreCase("MediaPad X1 7.0") ||
                Build.MODEL.equalsIgnoreCase("MI 2S") || Build.MODEL.equalsIgnoreCase("MT27i") ||
                Build.MODEL.equalsIgnoreCase("MX4 Pro") || Build.MODEL.equalsIgnoreCase("N5117") ||
                Build.MODEL.equalsIgnoreCase("N5207") || Build.MODEL.equalsIgnoreCase("NX505J") ||
                Build.MODEL.equalsIgnoreCase("Philips W8355") || Build.MODEL.equalsIgnoreCase("R813T") ||
                Build.MODEL.equalsIgnoreCase("R821T") || Build.MODEL.equalsIgnoreCase("R827T") ||
                Build.MODEL.equalsIgnoreCase("R829T") || Build.MODEL.equalsIgnoreCase("R833T") ||
                Build.MODEL.equalsIgnoreCase("R850") || Build.MODEL.equalsIgnoreCase("SCH-P729") ||
                Build.MODEL.equalsIgnoreCase("SM-G5108Q") || Build.MODEL.equalsIgnoreCase("T8620") ||
                Build.MODEL.equalsIgnoreCase("T8951") || Build.MODEL.equalsIgnoreCase("TCL J720") ||
                Build.MODEL.equalsIgnoreCase("TCL P301M") || Build.MODEL.equalsIgnoreCase("TCL P728M") ||
                Build.MODEL.equalsIgnoreCase("TCL S700") || Build.MODEL.equalsIgnoreCase("TCL S720T") ||
                Build.MODEL.equalsIgnoreCase("TCL S950") || Build.MODEL.equalsIgnoreCase("TCL S960") ||
                Build.MODEL.equalsIgnoreCase("TD009") || Build.MODEL.equalsIgnoreCase("U8836D") ||
                Build.MODEL.equalsIgnoreCase("UMI_X1") || Build.MODEL.equalsIgnoreCase("vivo E3") ||
                Build.MODEL.equalsIgnoreCase("vivo S7") || Build.MODEL.equalsIgnoreCase("vivo S7t") ||
                Build.MODEL.equalsIgnoreCase("vivo S9") || Build.MODEL.equalsIgnoreCase("vivo V2") ||
                Build.MODEL.equalsIgnoreCase("vivo X1") || Build.MODEL.equalsIgnoreCase("vivo X5L") ||
                Build.MODEL.equalsIgnoreCase("vivo Y13") || Build.MODEL.equalsIgnoreCase("vivo Y22") ||
                Build.MODEL.equalsIgnoreCase("vivo Y27") || Build.MODEL.equalsIgnoreCase("vivo Y3t") ||
                Build.MODEL.equalsIgnoreCase("W960") || Build.MODEL.equalsIgnoreCase("X909T") ||
                Build.MODEL.equalsIgnoreCase("XM50t") || Build.MODEL.equalsIgnoreCase("XT800") ||
                Build.MODEL.equalsIgnoreCase("Y3t") || Build.MODEL.equalsIgnoreCase("Y511-U00") ||
                Build.MODEL.equalsIgnoreCase("ZTE G717C") || Build.MODEL.equalsIgnoreCase("ZTE N880G") ||
                Build.MODEL.equalsIgnoreCase("ZTE N881F") || Build.MODEL.equalsIgnoreCase("ZTE N980") ||
                Build.MODEL.equalsIgnoreCase("ZTE Q201T") || Build.MODEL.equalsIgnoreCase("ZTE Q501T") ||
                Build.MODEL.equalsIgnoreCase("ZTE Q501U") || Build.MODEL.equalsIgnoreCase("ZTE U795") ||
                Build.MODEL.equalsIgnoreCase("ZTE U818") || Build.MODEL.equalsIgnoreCase("ZTE U879") ||
                Build.MODEL.equalsIgnoreCase("ZTE U960E") || Build.MODEL.equalsIgnoreCase("ZTE U960s2") ||
                Build.MODEL.equalsIgnoreCase("ZTE U960s3") || Build.MODEL.equalsIgnoreCase("ZTE U968") ||
                Build.MODEL.equalsIgnoreCase("ZTE U988S") || Build.MODEL.equalsIgnoreCase("ZTE V967S") ||
                Build.MODEL.equalsIgnoreCase("ZTE-U969") || Build.MODEL.equalsIgnoreCase("M571C") ||
                Build.MODEL.equalsIgnoreCase("MX5") || Build.MODEL.equalsIgnoreCase("M578C") ||
                Build.MODEL.equalsIgnoreCase("m2") || Build.MODEL.equalsIgnoreCase("PRO 5") ||
                Build.MODEL.equalsIgnoreCase("PRO 6 Plus") || Build.MODEL.equalsIgnoreCase("LF5017") ||
                Build.MODEL.equalsIgnoreCase("IM-100S") || Build.MODEL.equalsIgnoreCase("ONEPLUS A5000") ||
                isSonyXperiaZUltra) return 4;

        // This list gives 3, by exact model name only.
        if (Build.MODEL.equalsIgnoreCase("Andi4.5P_IPS_Glitter") || Build.MODEL.equalsIgnoreCase("DROID X2")
                || Build.MODEL.equalsIgnoreCase("DROID3")
                || Build.MODEL.equalsIgnoreCase("HYUNDAI H6")
                || Build.MODEL.equalsIgnoreCase("Motorola Electrify") || Build.MODEL.equalsIgnoreCase("MT870")
                || Build.MODEL.equalsIgnoreCase("U701") || Build.MODEL.equalsIgnoreCase("V62A")
                || Build.MODEL.equalsIgnoreCase("vivo Y20T")
                || Build.MODEL.equalsIgnoreCase("XT882")
                || Build.MODEL.equalsIgnoreCase("LG-F240S") || Build.MODEL.equalsIgnoreCase("LG-F650S")
                || Build.MODEL.equalsIgnoreCase("LG-F200S") || Build.MODEL.equalsIgnoreCase("LGM-K121S")
                || Build.MODEL.equalsIgnoreCase("SHV-E140S") || Build.MODEL.equalsIgnoreCase("TG-L800S")) return 3;

        // This list gives 2, the same value as the final fallback when useDefault is true.
        if (Build.MODEL.equalsIgnoreCase("DROID RAZR") || Build.MODEL.equalsIgnoreCase("droid2")
                || Build.MODEL.equalsIgnoreCase("GT-I8250")
                || Build.MODEL.equalsIgnoreCase("GT-I9128")
                || Build.MODEL.equalsIgnoreCase("GT-S5570I")
                || Build.MODEL.equalsIgnoreCase("GT-S7568") || Build.MODEL.equalsIgnoreCase("HTC 802d")
                || Build.MODEL.equalsIgnoreCase("HTC 802t")
                || Build.MODEL.equalsIgnoreCase("HTC 802w") || Build.MODEL.equalsIgnoreCase("HTC One")
                || Build.MODEL.equalsIgnoreCase("HTC X920e") || Build.MODEL.equalsIgnoreCase("Lenovo A820t")
                || Build.MODEL.equalsIgnoreCase("Lenovo A828t") || Build.MODEL.equalsIgnoreCase("mb860")
                || Build.MODEL.equalsIgnoreCase("ME525+")
                || Build.MODEL.equalsIgnoreCase("milestone") || Build.MODEL.equalsIgnoreCase("SM-T111M")
                || Build.MODEL.equalsIgnoreCase("U701T")
                || Build.MODEL.equalsIgnoreCase("ZTE U880s")) return 2;

        // Any device whose manufacturer equals this name gets 1, unless one of its models already
        // matched an earlier list, as the four exact codes behind isMotorolaMotoX did in the 0
        // list. Two family flags also give 1 here.
        if (Build.MANUFACTURER.equalsIgnoreCase("motorola") || Build.MODEL.equalsIgnoreCase("Galaxy Nexus")
                || Build.MODEL.equalsIgnoreCase("Lenovo P70") || Build.MODEL.equalsIgnoreCase("MI 4LTE")
                || Build.MODEL.equalsIgnoreCase("Nexus S") || Build.MODEL.equalsIgnoreCase("S36h")
                || Build.MODEL.equalsIgnoreCase("T9200") || Build.MODEL.equalsIgnoreCase("U9500")
                || Build.MODEL.equalsIgnoreCase("vivo S7i(t)") || Build.MODEL.equalsIgnoreCase("XT1058")
                || isSamsungGalaxyS4 || isSamsungTabP7500) return 1;

        // Reached only when no list matched, so a model caught by this family flag but also named
        // in an earlier list keeps that list's value.
        if (isSamsungNote4) {
            return 0;
        }
        // The fallback for unlisted models. Later, loadConfig subtracts this value from the
        // maximum volume.
        return useDefault ? 2 : 0;
    }

    /**
     * Compute sample rate from Build.MODEL.
     *
     * @return 2000, 4000 or 7350
     */
    private static int computeSampleRate() {
        // The override gives 7350, the same value as the ordinary fallback when forceHighRate is
        // false.
        if (overrideDefaults) return 7350;

        // Exact names here, plus three family flags, get 2000. This list is tested before the 4000
        // list, so a model in both gets 2000.
        if (Build.MODEL.equalsIgnoreCase("2014811") || Build.MODEL.equalsIgnoreCase("2014812") ||
                Build.MODEL.equalsIgnoreCase("2014813") || Build.MODEL.equalsIgnoreCase("2014817") ||
                Build.MODEL.equalsIgnoreCase("3005") || Build.MODEL.equalsIgnoreCase("35G") ||
                Build.MODEL.equalsIgnoreCase("C8817D") || Build.MODEL.equalsIgnoreCase("Che1-CL10") ||
                Build.MODEL.equalsIgnoreCase("Che1-CL20") || Build.MODEL.equalsIgnoreCase("Coolpad 5892") ||
                Build.MODEL.equalsIgnoreCase("Coolpad 5952") || Build.MODEL.equalsIgnoreCase("Coolpad 7620L") ||
                Build.MODEL.equalsIgnoreCase("Coolpad 8017") || Build.MODEL.equalsIgnoreCase("E5670") ||
                Build.MODEL.equalsIgnoreCase("G17") || Build.MODEL.equalsIgnoreCase("G620-L75") ||
                Build.MODEL.equalsIgnoreCase("G621-TL00M") || Build.MODEL.equalsIgnoreCase("G630-U20") ||
                Build.MODEL.equalsIgnoreCase("GHONG W100") || Build.MODEL.equalsIgnoreCase("GT-I8268") ||
                Build.MODEL.equalsIgnoreCase("GT-I9050") || Build.MODEL.equalsIgnoreCase("GT-I9168I") ||
                Build.MODEL.equalsIgnoreCase("GT-I9200") || Build.MODEL.equalsIgnoreCase("GT-I9208") ||
                Build.MODEL.equalsIgnoreCase("GT-S6102") || Build.MODEL.equalsIgnoreCase("H30-C00") ||
                Build.MODEL.equalsIgnoreCase("HM 1SC") || Build.MODEL.equalsIgnoreCase("HM 1SW") ||
                Build.MODEL.equalsIgnoreCase("HTC 5088") || Build.MODEL.equalsIgnoreCase("HTC 7088") ||
                Build.MODEL.equalsIgnoreCase("HTC D820u") || Build.MODEL.equalsIgnoreCase("HUAWEI B199") ||
                Build.MODEL.equalsIgnoreCase("HUAWEI C8816") || Build.MODEL.equalsIgnoreCase("HUAWEI C8816D") ||
                Build.MODEL.equalsIgnoreCase("HUAWEI C8817E") || Build.MODEL.equalsIgnoreCase("HUAWEI G630-T00") ||
                Build.MODEL.equalsIgnoreCase("HUAWEI G716-L070") || Build.MODEL.equalsIgnoreCase("HUAWEI G718") ||
                Build.MODEL.equalsIgnoreCase("HUAWEI SC-CL00") || Build.MODEL.equalsIgnoreCase("HUAWEI T8300") ||
                Build.MODEL.equalsIgnoreCase("HUAWEI T8950") || Build.MODEL.equalsIgnoreCase("HUAWEI Y560-L01") ||
                Build.MODEL.equalsIgnoreCase("IM-A850K") || Build.MODEL.equalsIgnoreCase("IM-A910K") ||
                Build.MODEL.equalsIgnoreCase("K-Touch Tou ch 1") || Build.MODEL.equalsIgnoreCase("K-Touch Tou ch 2") ||
                Build.MODEL.equalsIgnoreCase("K-Touch Tou ch3") || Build.MODEL.equalsIgnoreCase("Lenovo A366t") ||
                Build.MODEL.equalsIgnoreCase("Lenovo A500") || Build.MODEL.equalsIgnoreCase("Lenovo A520") ||
                Build.MODEL.equalsIgnoreCase("Lenovo A560") || Build.MODEL.equalsIgnoreCase("Lenovo A65") ||
                Build.MODEL.equalsIgnoreCase("Lenovo K30-T") || Build.MODEL.equalsIgnoreCase("Lenovo K920") ||
                Build.MODEL.equalsIgnoreCase("Lenovo P70") || Build.MODEL.equalsIgnoreCase("Lenovo S860e") ||
                Build.MODEL.equalsIgnoreCase("Lenovo S930") || Build.MODEL.equalsIgnoreCase("Lenovo Z2") ||
                Build.MODEL.equalsIgnoreCase("LG-F160K") || Build.MODEL.equalsIgnoreCase("LG-F200L") ||
                Build.MODEL.equalsIgnoreCase("LG-F240L") || Build.MODEL.equalsIgnoreCase("LG-LS840") ||
                Build.MODEL.equalsIgnoreCase("LG-MS840") || Build.MODEL.equalsIgnoreCase("LG-P990") ||
                Build.MODEL.equalsIgnoreCase("LG-P999") || Build.MODEL.equalsIgnoreCase("LNV-Lenovo A380e") ||
                Build.MODEL.equalsIgnoreCase("LNV-Lenovo A505e") || Build.MODEL.equalsIgnoreCase("MT620") ||
                Build.MODEL.equalsIgnoreCase("N5207") || Build.MODEL.equalsIgnoreCase("NX505J") ||
                Build.MODEL.equalsIgnoreCase("R819T") || Build.MODEL.equalsIgnoreCase("S36h") ||
                Build.MODEL.equalsIgnoreCase("S39h") || Build.MODEL.equalsIgnoreCase("SCH-P709") ||
                Build.MODEL.equalsIgnoreCase("SCH-P729") || Build.MODEL.equalsIgnoreCase("SCH-R680") ||
                Build.MODEL.equalsIgnoreCase("SGH-T769") || Build.MODEL.equalsIgnoreCase("SM-A700FD") ||
                Build.MODEL.equalsIgnoreCase("TC55") || Build.MODEL.equalsIgnoreCase("TCL P308L") ||
                Build.MODEL.equalsIgnoreCase("vivo S3") || Build.MODEL.equalsIgnoreCase("vivo V2") ||
                Build.MODEL.equalsIgnoreCase("vivo X510t") || Build.MODEL.equalsIgnoreCase("vivo Y1") ||
                Build.MODEL.equalsIgnoreCase("vivo Y27") || Build.MODEL.equalsIgnoreCase("vivo Y29L") ||
                Build.MODEL.equalsIgnoreCase("vivo X5V") || Build.MODEL.equalsIgnoreCase("VS840 4G") ||
                Build.MODEL.equalsIgnoreCase("VS920 4G") || Build.MODEL.equalsIgnoreCase("VS930 4G") ||
                Build.MODEL.equalsIgnoreCase("X909T") || Build.MODEL.equalsIgnoreCase("XT390") ||
                Build.MODEL.equalsIgnoreCase("XT702") || Build.MODEL.equalsIgnoreCase("XM50t") ||
                Build.MODEL.equalsIgnoreCase("YUSUN--W 800") || Build.MODEL.equalsIgnoreCase("ZTE Grand S") ||
                Build.MODEL.equalsIgnoreCase("ZTE Q505T") || Build.MODEL.equalsIgnoreCase("ZTE Q802T") ||
                Build.MODEL.equalsIgnoreCase("ZTE U817") || Build.MODEL.equalsIgnoreCase("ZTE V988") ||
                Build.MODEL.equalsIgnoreCase("ZTE-T U830") || Build.MODEL.equalsIgnoreCase("ZTE-T U880") ||
                Build.MODEL.equalsIgnoreCase("NX508J") || Build.MODEL.equalsIgnoreCase("SM-E7000") ||
                Build.MODEL.equalsIgnoreCase("SM-G3556D") || Build.MODEL.equalsIgnoreCase("V.35") ||
                Build.MODEL.equalsIgnoreCase("MX5") || Build.MODEL.equalsIgnoreCase("X600") ||
                Build.MODEL.equalsIgnoreCase("Lenovo X2Pt5") || Build.MODEL.equalsIgnoreCase("M5") ||
                Build.MODEL.equalsIgnoreCase("C800") || Build.MODEL.equalsIgnoreCase("vivo Y927") ||
                Build.MODEL.equalsIgnoreCase("XT1008") || Build.MODEL.equalsIgnoreCase("ASUS_Z00AD") ||
                Build.MODEL.equalsIgnoreCase("HUAWEI G630-U00") || Build.MODEL.equalsIgnoreCase("M463C") ||
                Build.MODEL.equalsIgnoreCase("YUSUN LA2-W") || Build.MODEL.equalsIgnoreCase("SM-N916S") ||
                Build.MODEL.equalsIgnoreCase("HTC M8Sw") || Build.MODEL.equalsIgnoreCase("HTC M9pw") ||
                Build.MODEL.equalsIgnoreCase("YQ601") || Build.MODEL.equalsIgnoreCase("XT1095") ||
                Build.MODEL.equalsIgnoreCase("D2004") || Build.MODEL.equalsIgnoreCase("X800+") ||
                Build.MODEL.equalsIgnoreCase("vivo Y613F") || Build.MODEL.equalsIgnoreCase("HTC E9pw") ||
                Build.MODEL.equalsIgnoreCase("SCL-AL00") || Build.MODEL.equalsIgnoreCase("A51") ||
                Build.MODEL.equalsIgnoreCase("Lenovo Z90-7") || Build.MODEL.equalsIgnoreCase("8676-A01") ||
                Build.MODEL.equalsIgnoreCase("G620S-UL00") || Build.MODEL.equalsIgnoreCase("8681-M02") ||
                Build.MODEL.equalsIgnoreCase("m2") || Build.MODEL.equalsIgnoreCase("A31c") ||
                Build.MODEL.equalsIgnoreCase("X1 7.0") || Build.MODEL.equalsIgnoreCase("ZTE Q806T") ||
                (Build.MODEL.equalsIgnoreCase("KFFOWI") && Build.MANUFACTURER.equalsIgnoreCase("Amazon")) ||
                (Build.MODEL.equalsIgnoreCase("KFFOWI") && Build.MANUFACTURER.equalsIgnoreCase("amzn")) ||
                Build.MODEL.equalsIgnoreCase("HM NOTE 1S") || Build.MODEL.equalsIgnoreCase("vivo Y33") ||
                Build.MODEL.equalsIgnoreCase("HUAWEI SC-UL10") || Build.MODEL.equalsIgnoreCase("Letv X500") ||
                Build.MODEL.equalsIgnoreCase("m1 metal") || Build.MODEL.equalsIgnoreCase("X900") ||
                Build.MODEL.equalsIgnoreCase("LG-H950") || Build.MODEL.equalsIgnoreCase("SM-A9000") ||
                Build.MODEL.equalsIgnoreCase("SAMSUNG-SGH-I547") || Build.MODEL.equalsIgnoreCase("1501_M02") ||
                Build.MODEL.equalsIgnoreCase("HTC Desire 530") || Build.MODEL.equalsIgnoreCase("HUAWEI TAG-AL00") ||
                Build.MODEL.equalsIgnoreCase("NX529J") || Build.MODEL.equalsIgnoreCase("LG-H860") ||
                Build.MODEL.equalsIgnoreCase("m3") || Build.MODEL.equalsIgnoreCase("IM-A840S") ||
                Build.MODEL.equalsIgnoreCase("ZUK Z2131") || Build.MODEL.equalsIgnoreCase("ONEPLUS A3000") ||
                Build.MODEL.equalsIgnoreCase("HTC M10u") || Build.MODEL.equalsIgnoreCase("MX6") ||
                Build.MODEL.equalsIgnoreCase("M1 E") || Build.MODEL.equalsIgnoreCase("Le X820") ||
                Build.MODEL.equalsIgnoreCase("LG-F600L") || Build.MODEL.equalsIgnoreCase("SM-J110M") ||
                Build.MODEL.equalsIgnoreCase("Redmi Pro") || Build.MODEL.equalsIgnoreCase("MI MAX") ||
                Build.MODEL.equalsIgnoreCase("Redmi Note 4") || Build.MODEL.equalsIgnoreCase("SM-T713") ||
                Build.MODEL.equalsIgnoreCase("PRO 6s") || Build.MODEL.equalsIgnoreCase("Pixel XL") ||
                Build.MODEL.equalsIgnoreCase("Pixel") || Build.MODEL.equalsIgnoreCase("DX686") ||
                Build.MODEL.equalsIgnoreCase("LF5017") || Build.MODEL.equalsIgnoreCase("LG-F160S") ||
                Build.MODEL.equalsIgnoreCase("LG-SU660") || Build.MODEL.equalsIgnoreCase("IM-A850S") ||
                Build.MODEL.equalsIgnoreCase("IM-A870S") || Build.MODEL.equalsIgnoreCase("SHV-E120S") ||
                Build.MODEL.equalsIgnoreCase("SHV-E170S") || Build.MODEL.equalsIgnoreCase("SM-A700S") ||
                Build.MODEL.equalsIgnoreCase("TG-L900S") || Build.MODEL.equalsIgnoreCase("LG-F240S") ||
                Build.MODEL.equalsIgnoreCase("LG-F650S") || Build.MODEL.equalsIgnoreCase("LG-F200S") ||
                Build.MODEL.equalsIgnoreCase("LGM-K121S") || Build.MODEL.equalsIgnoreCase("SHV-E140S") ||
                Build.MODEL.equalsIgnoreCase("TG-L800S") || Build.MODEL.equalsIgnoreCase("LG-F510S") ||
                Build.MODEL.equalsIgnoreCase("IM-A900S") || Build.MODEL.equalsIgnoreCase("SM-A710S") ||
                Build.MODEL.equalsIgnoreCase("IM-A760S") || Build.MODEL.equalsIgnoreCase("SM-J500N0") ||
                Build.MODEL.equalsIgnoreCase("LG-H320") || Build.MODEL.equalsIgnoreCase("HTC Desire 826 dual sim") ||
                isSonyXperiaZ1 || isSonyXperiaZ2 || isSonyXperiaZUltra) return 2000;

        // Exact names here, plus six family flags, get 4000. An older or unknown reader firmware
        // also brings every higher rate down to this value.
        if (Build.MODEL.equalsIgnoreCase("2013022") || Build.MODEL.equalsIgnoreCase("2013023") ||
                Build.MODEL.equalsIgnoreCase("2014011") || Build.MODEL.equalsIgnoreCase("7260A") ||
                Build.MODEL.equalsIgnoreCase("A690") || Build.MODEL.equalsIgnoreCase("A720") ||
                Build.MODEL.equalsIgnoreCase("along82_tb_jb5") || Build.MODEL.equalsIgnoreCase("AMOI A920W") ||
                Build.MODEL.equalsIgnoreCase("AMOI N890") || Build.MODEL.equalsIgnoreCase("Andi4.5P_IPS_Glitter") ||
                Build.MODEL.equalsIgnoreCase("ADR6400L") || Build.MODEL.equalsIgnoreCase("ASUS_X002") ||
                Build.MODEL.equalsIgnoreCase("AUX V950") || Build.MODEL.equalsIgnoreCase("BIRD A11C") ||
                Build.MODEL.equalsIgnoreCase("C605") || Build.MODEL.equalsIgnoreCase("C771") ||
                Build.MODEL.equalsIgnoreCase("Coolpad 7235") || Build.MODEL.equalsIgnoreCase("Coolpad 7290") ||
                Build.MODEL.equalsIgnoreCase("Coolpad 7295C") || Build.MODEL.equalsIgnoreCase("Coolpad 7296") ||
                Build.MODEL.equalsIgnoreCase("Coolpad 7298A") || Build.MODEL.equalsIgnoreCase("Coolpad 8297") ||
                Build.MODEL.equalsIgnoreCase("Coolpad 8297W") || Build.MODEL.equalsIgnoreCase("Coolpad 8670") ||
                Build.MODEL.equalsIgnoreCase("Coolpad 8675") || Build.MODEL.equalsIgnoreCase("Coolpad 8690") ||
                Build.MODEL.equalsIgnoreCase("Coolpad 9080W") || Build.MODEL.equalsIgnoreCase("Coolpad 9976A") ||
                Build.MODEL.equalsIgnoreCase("Coolpad8295M") || Build.MODEL.equalsIgnoreCase("DOOV C1") ||
                Build.MODEL.equalsIgnoreCase("DOOV D360") || Build.MODEL.equalsIgnoreCase("DOOV D500") ||
                Build.MODEL.equalsIgnoreCase("DOOV S1") || Build.MODEL.equalsIgnoreCase("DOOV S2L") ||
                Build.MODEL.equalsIgnoreCase("DOOV_D50") || Build.MODEL.equalsIgnoreCase("E2053") ||
                Build.MODEL.equalsIgnoreCase("F-05D") || Build.MODEL.equalsIgnoreCase("GN137") ||
                Build.MODEL.equalsIgnoreCase("GN151") || Build.MODEL.equalsIgnoreCase("GN180") ||
                Build.MODEL.equalsIgnoreCase("GN305") || Build.MODEL.equalsIgnoreCase("GN700W") ||
                Build.MODEL.equalsIgnoreCase("GN705T") || Build.MODEL.equalsIgnoreCase("GN708T") ||
                Build.MODEL.equalsIgnoreCase("GN800") || Build.MODEL.equalsIgnoreCase("GN9000") ||
                Build.MODEL.equalsIgnoreCase("GT-I8160") || Build.MODEL.equalsIgnoreCase("GT-I9082") ||
                Build.MODEL.equalsIgnoreCase("GT-I9082i") || Build.MODEL.equalsIgnoreCase("GT-I9128") ||
                Build.MODEL.equalsIgnoreCase("GT-N7005") || Build.MODEL.equalsIgnoreCase("GT-S5360") ||
                Build.MODEL.equalsIgnoreCase("GT-S5360B") || Build.MODEL.equalsIgnoreCase("GT-S6810L") ||
                Build.MODEL.equalsIgnoreCase("GT-S7278") || Build.MODEL.equalsIgnoreCase("GT-S7562") ||
                Build.MODEL.equalsIgnoreCase("GT-S7562i") || Build.MODEL.equalsIgnoreCase("H30-T00") ||
                Build.MODEL.equalsIgnoreCase("H30-U10") || Build.MODEL.equalsIgnoreCase("Hasee_H45_T2") ||
                Build.MODEL.equalsIgnoreCase("HM NOTE 1TD") || Build.MODEL.equalsIgnoreCase("HS-T950") ||
                Build.MODEL.equalsIgnoreCase("HS-T959") || Build.MODEL.equalsIgnoreCase("HS-U970") ||
                Build.MODEL.equalsIgnoreCase("HTC 802d") || Build.MODEL.equalsIgnoreCase("HTC D516t") ||
                Build.MODEL.equalsIgnoreCase("HTC One X+") || Build.MODEL.equalsIgnoreCase("HTC S720t") ||
                Build.MODEL.equalsIgnoreCase("HUAWEI G610-T00") || Build.MODEL.equalsIgnoreCase("HUAWEI G610-U00") ||
                Build.MODEL.equalsIgnoreCase("HUAWEI G700-T00") || Build.MODEL.equalsIgnoreCase("HUAWEI G750-T00") ||
                Build.MODEL.equalsIgnoreCase("HUAWEI G750-T01") || Build.MODEL.equalsIgnoreCase("HUAWEI G750-T20") ||
                Build.MODEL.equalsIgnoreCase("HUAWEI MT1-U06") || Build.MODEL.equalsIgnoreCase("HUAWEI P6-C00") ||
                Build.MODEL.equalsIgnoreCase("HUAWEI T8951") || Build.MODEL.equalsIgnoreCase("HUAWEI Y320-U01") ||
                Build.MODEL.equalsIgnoreCase("HUAWEI Y320-U151") || Build.MODEL.equalsIgnoreCase("HUAWEI Y325-T00") ||
                Build.MODEL.equalsIgnoreCase("HUAWEI Y511-T00") || Build.MODEL.equalsIgnoreCase("HUAWEI Y516-T00") ||
                Build.MODEL.equalsIgnoreCase("HUAWEI-M835") || Build.MODEL.equalsIgnoreCase("Hyundai H6") ||
                Build.MODEL.equalsIgnoreCase("IQ445") || Build.MODEL.equalsIgnoreCase("Jiayu G2") ||
                Build.MODEL.equalsIgnoreCase("JY_G2F") || Build.MODEL.equalsIgnoreCase("K-Touch U81t") ||
                Build.MODEL.equalsIgnoreCase("K-Touch U9") || Build.MODEL.equalsIgnoreCase("K-Touch W619") ||
                Build.MODEL.equalsIgnoreCase("LA2-T") || Build.MODEL.equalsIgnoreCase("Lenovo A308t") ||
                Build.MODEL.equalsIgnoreCase("Lenovo A316i") || Build.MODEL.equalsIgnoreCase("Lenovo A320t") ||
                Build.MODEL.equalsIgnoreCase("Lenovo A360") || Build.MODEL.equalsIgnoreCase("Lenovo A360t") ||
                Build.MODEL.equalsIgnoreCase("Lenovo A5800-D") || Build.MODEL.equalsIgnoreCase("Lenovo A590") ||
                Build.MODEL.equalsIgnoreCase("Lenovo A628t") || Build.MODEL.equalsIgnoreCase("Lenovo A630t") ||
                Build.MODEL.equalsIgnoreCase("Lenovo A656") || Build.MODEL.equalsIgnoreCase("Lenovo A660") ||
                Build.MODEL.equalsIgnoreCase("Lenovo A670t") || Build.MODEL.equalsIgnoreCase("Lenovo A680") ||
                Build.MODEL.equalsIgnoreCase("Lenovo A690") || Build.MODEL.equalsIgnoreCase("Lenovo A708t") ||
                Build.MODEL.equalsIgnoreCase("Lenovo A750") || Build.MODEL.equalsIgnoreCase("Lenovo A766") ||
                Build.MODEL.equalsIgnoreCase("Lenovo A789") || Build.MODEL.equalsIgnoreCase("Lenovo A798T") ||
                Build.MODEL.equalsIgnoreCase("Lenovo A800") || Build.MODEL.equalsIgnoreCase("Lenovo A820t") ||
                Build.MODEL.equalsIgnoreCase("Lenovo A830") || Build.MODEL.equalsIgnoreCase("Lenovo A850") ||
                Build.MODEL.equalsIgnoreCase("Lenovo A850+") || Build.MODEL.equalsIgnoreCase("Lenovo A880") ||
                Build.MODEL.equalsIgnoreCase("Lenovo A889") || Build.MODEL.equalsIgnoreCase("Lenovo B6000") ||
                Build.MODEL.equalsIgnoreCase("Lenovo B6000-H") || Build.MODEL.equalsIgnoreCase("Lenovo K910") ||
                Build.MODEL.equalsIgnoreCase("Lenovo P700") || Build.MODEL.equalsIgnoreCase("Lenovo P700i") ||
                Build.MODEL.equalsIgnoreCase("Lenovo P770") || Build.MODEL.equalsIgnoreCase("Lenovo P780") ||
                Build.MODEL.equalsIgnoreCase("Lenovo S660") || Build.MODEL.equalsIgnoreCase("Lenovo S720") ||
                Build.MODEL.equalsIgnoreCase("Lenovo S820") || Build.MODEL.equalsIgnoreCase("Lenovo S850t") ||
                Build.MODEL.equalsIgnoreCase("Lenovo S880") || Build.MODEL.equalsIgnoreCase("Lenovo S880i") ||
                Build.MODEL.equalsIgnoreCase("Lenovo S890") || Build.MODEL.equalsIgnoreCase("Lenovo S898t") ||
                Build.MODEL.equalsIgnoreCase("Lenovo S898t+") || Build.MODEL.equalsIgnoreCase("Lenovo S920") ||
                Build.MODEL.equalsIgnoreCase("Lenovo S938t") || Build.MODEL.equalsIgnoreCase("Lenovo S939") ||
                Build.MODEL.equalsIgnoreCase("Lenovo S968t") || Build.MODEL.equalsIgnoreCase("LG-D802") ||
                Build.MODEL.equalsIgnoreCase("LG-E739") || Build.MODEL.equalsIgnoreCase("LG-LS970") ||
                Build.MODEL.equalsIgnoreCase("LG-P970") || Build.MODEL.equalsIgnoreCase("LT22i") ||
                Build.MODEL.equalsIgnoreCase("M1") || Build.MODEL.equalsIgnoreCase("m1 note") ||
                Build.MODEL.equalsIgnoreCase("MAX X7") || Build.MODEL.equalsIgnoreCase("MediaPad X1 7.0") ||
                Build.MODEL.equalsIgnoreCase("MI 2") || Build.MODEL.equalsIgnoreCase("MI 2S") ||
                Build.MODEL.equalsIgnoreCase("MI 2SC") || Build.MODEL.equalsIgnoreCase("MI 3") ||
                Build.MODEL.equalsIgnoreCase("MI-One Plus") || Build.MODEL.equalsIgnoreCase("MI2SC") ||
                Build.MODEL.equalsIgnoreCase("MR6012H1C2W1") || Build.MODEL.equalsIgnoreCase("Mswipe") ||
                Build.MODEL.equalsIgnoreCase("MT27i") || Build.MODEL.equalsIgnoreCase("MX4") ||
                Build.MODEL.equalsIgnoreCase("MyPhone Rio Craze 3G") || Build.MODEL.equalsIgnoreCase("N5117") ||
                Build.MODEL.equalsIgnoreCase("Nexus One") || Build.MODEL.equalsIgnoreCase("Philips W8355") ||
                Build.MODEL.equalsIgnoreCase("Prof700") || Build.MODEL.equalsIgnoreCase("R2017") ||
                Build.MODEL.equalsIgnoreCase("R801") || Build.MODEL.equalsIgnoreCase("R811") ||
                Build.MODEL.equalsIgnoreCase("R817") || Build.MODEL.equalsIgnoreCase("R813T") ||
                Build.MODEL.equalsIgnoreCase("R821T") || Build.MODEL.equalsIgnoreCase("R823T") ||
                Build.MODEL.equalsIgnoreCase("R827T") || Build.MODEL.equalsIgnoreCase("R829T") ||
                Build.MODEL.equalsIgnoreCase("R831S") || Build.MODEL.equalsIgnoreCase("R833T") ||
                Build.MODEL.equalsIgnoreCase("R850") || Build.MODEL.equalsIgnoreCase("RAINBOW_T") ||
                Build.MODEL.equalsIgnoreCase("SAMSUNG-SGH-I717") || Build.MODEL.equalsIgnoreCase("SCH-I200") ||
                Build.MODEL.equalsIgnoreCase("SCH-I739") || Build.MODEL.equalsIgnoreCase("ST25i") ||
                Build.MODEL.equalsIgnoreCase("T1") || Build.MODEL.equalsIgnoreCase("T8620") ||
                Build.MODEL.equalsIgnoreCase("T8951") || Build.MODEL.equalsIgnoreCase("T9") ||
                Build.MODEL.equalsIgnoreCase("TCL J720") || Build.MODEL.equalsIgnoreCase("TCL M2M") ||
                Build.MODEL.equalsIgnoreCase("TCL P301M") || Build.MODEL.equalsIgnoreCase("TCL P728M") ||
                Build.MODEL.equalsIgnoreCase("TCL S700") || Build.MODEL.equalsIgnoreCase("TCL S720T") ||
                Build.MODEL.equalsIgnoreCase("TCL S950") || Build.MODEL.equalsIgnoreCase("TCL S960") ||
                Build.MODEL.equalsIgnoreCase("TD009") || Build.MODEL.equalsIgnoreCase("TOOKY T1982") ||
                Build.MODEL.equalsIgnoreCase("TOOKY T85") || Build.MODEL.equalsIgnoreCase("U701") ||
                Build.MODEL.equalsIgnoreCase("U701T") || Build.MODEL.equalsIgnoreCase("U705T") ||
                Build.MODEL.equalsIgnoreCase("U707T") || Build.MODEL.equalsIgnoreCase("U8836D") ||
                Build.MODEL.equalsIgnoreCase("UMI_X1") || Build.MODEL.equalsIgnoreCase("V185") ||
                Build.MODEL.equalsIgnoreCase("V188") || Build.MODEL.equalsIgnoreCase("V62A") ||
                Build.MODEL.equalsIgnoreCase("vivo E3") || Build.MODEL.equalsIgnoreCase("vivo S11t") ||
                Build.MODEL.equalsIgnoreCase("vivo S7") || Build.MODEL.equalsIgnoreCase("vivo S7i(t)") ||
                Build.MODEL.equalsIgnoreCase("vivo S7t") || Build.MODEL.equalsIgnoreCase("vivo S9") ||
                Build.MODEL.equalsIgnoreCase("vivo X1") || Build.MODEL.equalsIgnoreCase("vivo X5L") ||
                Build.MODEL.equalsIgnoreCase("vivo X5pro D") || Build.MODEL.equalsIgnoreCase("vivo X5S L") ||
                Build.MODEL.equalsIgnoreCase("vivo Y13") || Build.MODEL.equalsIgnoreCase("vivo Y15T") ||
                Build.MODEL.equalsIgnoreCase("vivo Y17T") || Build.MODEL.equalsIgnoreCase("vivo Y20T") ||
                Build.MODEL.equalsIgnoreCase("vivo Y22") || Build.MODEL.equalsIgnoreCase("vivo Y3t") ||
                Build.MODEL.equalsIgnoreCase("W960") || Build.MODEL.equalsIgnoreCase("W970") ||
                Build.MODEL.equalsIgnoreCase("XT800") || Build.MODEL.equalsIgnoreCase("Y3t") ||
                Build.MODEL.equalsIgnoreCase("Y511-U00") || Build.MODEL.equalsIgnoreCase("ZTE G717C") ||
                Build.MODEL.equalsIgnoreCase("ZTE M901C") || Build.MODEL.equalsIgnoreCase("ZTE N5S") ||
                Build.MODEL.equalsIgnoreCase("ZTE N881F") || Build.MODEL.equalsIgnoreCase("ZTE Q201T") ||
                Build.MODEL.equalsIgnoreCase("ZTE Q501T") || Build.MODEL.equalsIgnoreCase("ZTE Q501U") ||
                Build.MODEL.equalsIgnoreCase("ZTE Q503U") || Build.MODEL.equalsIgnoreCase("ZTE Q705U") ||
                Build.MODEL.equalsIgnoreCase("ZTE U5S") || Build.MODEL.equalsIgnoreCase("ZTE U795") ||
                Build.MODEL.equalsIgnoreCase("ZTE U807") || Build.MODEL.equalsIgnoreCase("ZTE U818") ||
                Build.MODEL.equalsIgnoreCase("ZTE U879") || Build.MODEL.equalsIgnoreCase("ZTE U880F1") ||
                Build.MODEL.equalsIgnoreCase("ZTE U960E") || Build.MODEL.equalsIgnoreCase("ZTE U960s3") ||
                Build.MODEL.equalsIgnoreCase("ZTE U968") || Build.MODEL.equalsIgnoreCase("ZTE V967S") ||
                Build.MODEL.equalsIgnoreCase("ZTE-U969") || Build.MODEL.equalsIgnoreCase("M571C") ||
                Build.MODEL.equalsIgnoreCase("SM-J7008") || Build.MODEL.equalsIgnoreCase("Lenovo A318t") ||
                Build.MODEL.equalsIgnoreCase("vivo X3S W") || Build.MODEL.equalsIgnoreCase("L823") ||
                Build.MODEL.equalsIgnoreCase("vivo Y923") || Build.MODEL.equalsIgnoreCase("LG-D331") ||
                Build.MODEL.equalsIgnoreCase("PMID705GTV") || Build.MODEL.equalsIgnoreCase("LG-D680") ||
                Build.MODEL.equalsIgnoreCase("DOOV D800") || Build.MODEL.equalsIgnoreCase("E2104") ||
                Build.MODEL.equalsIgnoreCase("HTC E9t") || Build.MODEL.equalsIgnoreCase("M578C") ||
                Build.MODEL.equalsIgnoreCase("ZTE V815W") ||
                Build.MODEL.equalsIgnoreCase("X-pad SHINE 8.1 3G (revision 2)") ||
                Build.MODEL.equalsIgnoreCase("Nexus 6P") || Build.MODEL.equalsIgnoreCase("HUAWEI TIT-AL00") ||
                Build.MODEL.equalsIgnoreCase("vivo X6D") || Build.MODEL.equalsIgnoreCase("HUAWEI TIT-TL00") ||
                Build.MODEL.equalsIgnoreCase("ASUS_Z007") || Build.MODEL.equalsIgnoreCase("Lenovo A2010-a") ||
                Build.MODEL.equalsIgnoreCase("Lenovo TAB 2 A10-70F") || Build.MODEL.equalsIgnoreCase("SHV-E160S") ||
                Build.MODEL.equalsIgnoreCase("SHV-E110S") || isSamsungGalaxyS3 || isSamsungTabP7500 ||
                isSamsungTabP3100 || isSamsungNote3 || isSamsungNote4 || isSamsungS6Edge) return 4000;

        // An unlisted model gets 7350 unless forceHighRate is set, which gives 2000. The firmware
        // cap can still lower 7350 to 4000 afterwards.
        return forceHighRate ? 2000 : 7350;
    }

    /**
     * Compute channel count from Build.MODEL.
     *
     * @return 1 or 6
     */
    private static int computeChanCount() {
        // The override gives 1, the same value as an unlisted model.
        if (overrideDefaults) return 1;

        // A single list decides between 6 and 1. It combines exact names, many family flags and a
        // prefix test for SM-G906 on the upper-cased model string.
        if (Build.MODEL.equalsIgnoreCase("2013023") || Build.MODEL.equalsIgnoreCase("2014011") ||
                Build.MODEL.equalsIgnoreCase("2014811") || Build.MODEL.equalsIgnoreCase("2014812") ||
                Build.MODEL.equalsIgnoreCase("2014813") || Build.MODEL.equalsIgnoreCase("2014817") ||
                Build.MODEL.equalsIgnoreCase("3005") || Build.MODEL.equalsIgnoreCase("35G") ||
                Build.MODEL.equalsIgnoreCase("ADR6410LVW") || Build.MODEL.equalsIgnoreCase("AMOI N890") ||
                Build.MODEL.equalsIgnoreCase("AUX V950") || Build.MODEL.equalsIgnoreCase("C8817D") ||
                Build.MODEL.equalsIgnoreCase("Che1-CL10") || Build.MODEL.equalsIgnoreCase("Che1-CL20") ||
                Build.MODEL.equalsIgnoreCase("Coolpad 5892") || Build.MODEL.equalsIgnoreCase("Coolpad 5952") ||
                Build.MODEL.equalsIgnoreCase("Coolpad 7295C") || Build.MODEL.equalsIgnoreCase("Coolpad 7296") ||
                Build.MODEL.equalsIgnoreCase("Coolpad 7298A") || Build.MODEL.equalsIgnoreCase("Coolpad 7620L") ||
                Build.MODEL.equalsIgnoreCase("Coolpad 8297") || Build.MODEL.equalsIgnoreCase("Coolpad 8297W") ||
                Build.MODEL.equalsIgnoreCase("Coolpad 8670") || Build.MODEL.equalsIgnoreCase("Coolpad 8675") ||
                Build.MODEL.equalsIgnoreCase("Coolpad 8690") || Build.MODEL.equalsIgnoreCase("Coolpad 9976A") ||
                Build.MODEL.equalsIgnoreCase("Coolpad8295M") || Build.MODEL.equalsIgnoreCase("Coolpad8720Q") ||
                Build.MODEL.equalsIgnoreCase("DOOV C1") || Build.MODEL.equalsIgnoreCase("DOOV D500") ||
                Build.MODEL.equalsIgnoreCase("DOOV S1") || Build.MODEL.equalsIgnoreCase("DOOV S2L") ||
                Build.MODEL.equalsIgnoreCase("DROID X2") || Build.MODEL.equalsIgnoreCase("E2053") ||
                Build.MODEL.equalsIgnoreCase("G17") || Build.MODEL.equalsIgnoreCase("G621-TL00M") ||
                Build.MODEL.equalsIgnoreCase("G630-U20") || Build.MODEL.equalsIgnoreCase("GHONG W100") ||
                Build.MODEL.equalsIgnoreCase("GN137") || Build.MODEL.equalsIgnoreCase("GN151") ||
                Build.MODEL.equalsIgnoreCase("GN705T") || Build.MODEL.equalsIgnoreCase("GN9000") ||
                Build.MODEL.equalsIgnoreCase("GT-I9050") || Build.MODEL.equalsIgnoreCase("GT-I9128") ||
                Build.MODEL.equalsIgnoreCase("GT-I9200") || Build.MODEL.equalsIgnoreCase("GT-I9220") ||
                Build.MODEL.equalsIgnoreCase("GT-I9300") || Build.MODEL.equalsIgnoreCase("GT-I9300I") ||
                Build.MODEL.equalsIgnoreCase("GT-I9308") || Build.MODEL.equalsIgnoreCase("GT-N7005") ||
                Build.MODEL.equalsIgnoreCase("GT-P5210") || Build.MODEL.equalsIgnoreCase("GT-P5220") ||
                Build.MODEL.equalsIgnoreCase("GT-S6810L") || Build.MODEL.equalsIgnoreCase("GT-S7278") ||
                Build.MODEL.equalsIgnoreCase("H30-C00") || Build.MODEL.equalsIgnoreCase("H30-T00") ||
                Build.MODEL.equalsIgnoreCase("H30-U10") || Build.MODEL.equalsIgnoreCase("Hasee_H45_T2") ||
                Build.MODEL.equalsIgnoreCase("HM 1SC") || Build.MODEL.equalsIgnoreCase("HM 1SW") ||
                Build.MODEL.equalsIgnoreCase("HTC 5088") || Build.MODEL.equalsIgnoreCase("HTC 802d") ||
                Build.MODEL.equalsIgnoreCase("HTC 8060") || Build.MODEL.equalsIgnoreCase("HTC 9060") ||
                Build.MODEL.equalsIgnoreCase("HTC D516t") || Build.MODEL.equalsIgnoreCase("HTC D610t") ||
                Build.MODEL.equalsIgnoreCase("HTC D816t") || Build.MODEL.equalsIgnoreCase("HTC D816v") ||
                Build.MODEL.equalsIgnoreCase("HTC D816w") || Build.MODEL.equalsIgnoreCase("HTC D826t") ||
                Build.MODEL.equalsIgnoreCase("HTC M8Sd") || Build.MODEL.equalsIgnoreCase("HTC M8St") ||
                Build.MODEL.equalsIgnoreCase("HTC M8t") || Build.MODEL.equalsIgnoreCase("HTC_M8x") ||
                Build.MODEL.equalsIgnoreCase("HTC One") || Build.MODEL.equalsIgnoreCase("HTC One X+") ||
                Build.MODEL.equalsIgnoreCase("HTC One_M8") || Build.MODEL.equalsIgnoreCase("HTC T329t") ||
                Build.MODEL.equalsIgnoreCase("HTC X920e") || Build.MODEL.equalsIgnoreCase("HUAWEI C8816") ||
                Build.MODEL.equalsIgnoreCase("HUAWEI C8816D") || Build.MODEL.equalsIgnoreCase("HUAWEI C8817E") ||
                Build.MODEL.equalsIgnoreCase("HUAWEI G510-0010") || Build.MODEL.equalsIgnoreCase("HUAWEI G610-T00") ||
                Build.MODEL.equalsIgnoreCase("HUAWEI G610-U00") || Build.MODEL.equalsIgnoreCase("HUAWEI G630-T00") ||
                Build.MODEL.equalsIgnoreCase("HUAWEI G716-L070") || Build.MODEL.equalsIgnoreCase("HUAWEI G718") ||
                Build.MODEL.equalsIgnoreCase("HUAWEI G750-T20") || Build.MODEL.equalsIgnoreCase("HUAWEI P6-C00") ||
                Build.MODEL.equalsIgnoreCase("HUAWEI SC-CL00") || Build.MODEL.equalsIgnoreCase("HUAWEI U8661") ||
                Build.MODEL.equalsIgnoreCase("HUAWEI U9200") || Build.MODEL.equalsIgnoreCase("HUAWEI Y320-U01") ||
                Build.MODEL.equalsIgnoreCase("HUAWEI Y320-U151") || Build.MODEL.equalsIgnoreCase("HUAWEI Y325-T00") ||
                Build.MODEL.equalsIgnoreCase("HUAWEI Y511-T00") || Build.MODEL.equalsIgnoreCase("HUAWEI Y516-T00") ||
                Build.MODEL.equalsIgnoreCase("HUAWEI Y560-L01") || Build.MODEL.equalsIgnoreCase("HS-T959") ||
                Build.MODEL.equalsIgnoreCase("HS-U970") || Build.MODEL.equalsIgnoreCase("HS-X8T") ||
                Build.MODEL.equalsIgnoreCase("JY_G2F") || Build.MODEL.equalsIgnoreCase("K-Touch Tou ch 1") ||
                Build.MODEL.equalsIgnoreCase("K-Touch Tou ch 2") || Build.MODEL.equalsIgnoreCase("K-Touch Tou ch3") ||
                Build.MODEL.equalsIgnoreCase("K-Touch W619") || Build.MODEL.equalsIgnoreCase("K-Touch W95") ||
                Build.MODEL.equalsIgnoreCase("KR-CONOR E188") || Build.MODEL.equalsIgnoreCase("LA2-T") ||
                Build.MODEL.equalsIgnoreCase("Lenovo A278t") || Build.MODEL.equalsIgnoreCase("Lenovo A308t") ||
                Build.MODEL.equalsIgnoreCase("Lenovo A316i") || Build.MODEL.equalsIgnoreCase("Lenovo A320t") ||
                Build.MODEL.equalsIgnoreCase("Lenovo A360t") || Build.MODEL.equalsIgnoreCase("Lenovo A366t") ||
                Build.MODEL.equalsIgnoreCase("Lenovo A500") || Build.MODEL.equalsIgnoreCase("Lenovo A560") ||
                Build.MODEL.equalsIgnoreCase("Lenovo A5800-D") || Build.MODEL.equalsIgnoreCase("Lenovo A628t") ||
                Build.MODEL.equalsIgnoreCase("Lenovo A65") || Build.MODEL.equalsIgnoreCase("Lenovo A670t") ||
                Build.MODEL.equalsIgnoreCase("Lenovo A708t") || Build.MODEL.equalsIgnoreCase("Lenovo A765e") ||
                Build.MODEL.equalsIgnoreCase("Lenovo A766") || Build.MODEL.equalsIgnoreCase("Lenovo A788t") ||
                Build.MODEL.equalsIgnoreCase("Lenovo A820t") || Build.MODEL.equalsIgnoreCase("Lenovo A828t") ||
                Build.MODEL.equalsIgnoreCase("Lenovo A830") || Build.MODEL.equalsIgnoreCase("Lenovo A850+") ||
                Build.MODEL.equalsIgnoreCase("Lenovo A880") || Build.MODEL.equalsIgnoreCase("Lenovo A889") ||
                Build.MODEL.equalsIgnoreCase("Lenovo B6000") || Build.MODEL.equalsIgnoreCase("Lenovo B6000-H") ||
                Build.MODEL.equalsIgnoreCase("Lenovo K30-T") || Build.MODEL.equalsIgnoreCase("Lenovo K910") ||
                Build.MODEL.equalsIgnoreCase("Lenovo K920") || Build.MODEL.equalsIgnoreCase("Lenovo P70") ||
                Build.MODEL.equalsIgnoreCase("Lenovo P700") || Build.MODEL.equalsIgnoreCase("Lenovo S660") ||
                Build.MODEL.equalsIgnoreCase("Lenovo S820") || Build.MODEL.equalsIgnoreCase("Lenovo S860e") ||
                Build.MODEL.equalsIgnoreCase("Lenovo S898t+") || Build.MODEL.equalsIgnoreCase("Lenovo S930") ||
                Build.MODEL.equalsIgnoreCase("Lenovo S938t") || Build.MODEL.equalsIgnoreCase("Lenovo S939") ||
                Build.MODEL.equalsIgnoreCase("Lenovo S968t") || Build.MODEL.equalsIgnoreCase("Lenovo Z2") ||
                Build.MODEL.equalsIgnoreCase("LG-D802") || Build.MODEL.equalsIgnoreCase("LG-E970") ||
                Build.MODEL.equalsIgnoreCase("LG-E975") || Build.MODEL.equalsIgnoreCase("LG-F160K") ||
                Build.MODEL.equalsIgnoreCase("LG-F200L") || Build.MODEL.equalsIgnoreCase("LG-H959") ||
                Build.MODEL.equalsIgnoreCase("LG-P990") || Build.MODEL.equalsIgnoreCase("LNV-Lenovo A380e") ||
                Build.MODEL.equalsIgnoreCase("LNV-Lenovo A780e") || Build.MODEL.equalsIgnoreCase("LT26i") ||
                Build.MODEL.equalsIgnoreCase("LT28at") || Build.MODEL.equalsIgnoreCase("LT30at") ||
                Build.MODEL.equalsIgnoreCase("M1") || Build.MODEL.equalsIgnoreCase("m1 note") ||
                Build.MODEL.equalsIgnoreCase("MB855") || Build.MODEL.equalsIgnoreCase("MediaPad 10 LINK") ||
                Build.MODEL.equalsIgnoreCase("MediaPad X1 7.0") || Build.MODEL.equalsIgnoreCase("MI 2SC") ||
                Build.MODEL.equalsIgnoreCase("MI 4LTE") || Build.MODEL.equalsIgnoreCase("MI 4W") ||
                Build.MODEL.equalsIgnoreCase("MT27i") || Build.MODEL.equalsIgnoreCase("MT620") ||
                Build.MODEL.equalsIgnoreCase("MyPhone Rio Craze 3G") || Build.MODEL.equalsIgnoreCase("N5117") ||
                Build.MODEL.equalsIgnoreCase("NX505J") || Build.MODEL.equalsIgnoreCase("R2017") ||
                Build.MODEL.equalsIgnoreCase("R819T") || Build.MODEL.equalsIgnoreCase("R827T") ||
                Build.MODEL.equalsIgnoreCase("R831S") || Build.MODEL.equalsIgnoreCase("R833T") ||
                Build.MODEL.equalsIgnoreCase("R850") || Build.MODEL.equalsIgnoreCase("S36h") ||
                Build.MODEL.equalsIgnoreCase("S39h") || Build.MODEL.equalsIgnoreCase("SCH-I415") ||
                Build.MODEL.equalsIgnoreCase("SCH-I739") || Build.MODEL.equalsIgnoreCase("SCH-I869") ||
                Build.MODEL.equalsIgnoreCase("SCH-i889") || Build.MODEL.equalsIgnoreCase("SCH-P729") ||
                Build.MODEL.equalsIgnoreCase("SM-A5000") || Build.MODEL.equalsIgnoreCase("SM-A700FD") ||
                Build.MODEL.equalsIgnoreCase("SM-G5108Q") || Build.MODEL.equalsIgnoreCase("SM-G5308W") ||
                Build.MODEL.equalsIgnoreCase("SM-G7508Q") || Build.MODEL.equalsIgnoreCase("T1") ||
                Build.MODEL.equalsIgnoreCase("T8620") || Build.MODEL.equalsIgnoreCase("TC55") ||
                Build.MODEL.equalsIgnoreCase("TCL J720") || Build.MODEL.equalsIgnoreCase("TCL P301M") ||
                Build.MODEL.equalsIgnoreCase("TCL P308L") || Build.MODEL.equalsIgnoreCase("TCL P728M") ||
                Build.MODEL.equalsIgnoreCase("TCL S700") || Build.MODEL.equalsIgnoreCase("TCL S720T") ||
                Build.MODEL.equalsIgnoreCase("TCL S950") || Build.MODEL.equalsIgnoreCase("TCL S960") ||
                Build.MODEL.equalsIgnoreCase("U701") || Build.MODEL.equalsIgnoreCase("U707T") ||
                Build.MODEL.equalsIgnoreCase("U8510") || Build.MODEL.equalsIgnoreCase("V188") ||
                Build.MODEL.equalsIgnoreCase("vivo E3") || Build.MODEL.equalsIgnoreCase("vivo S7") ||
                Build.MODEL.equalsIgnoreCase("vivo S9") || Build.MODEL.equalsIgnoreCase("vivo V2") ||
                Build.MODEL.equalsIgnoreCase("vivo X1") || Build.MODEL.equalsIgnoreCase("vivo X3L") ||
                Build.MODEL.equalsIgnoreCase("vivo X3V") || Build.MODEL.equalsIgnoreCase("vivo X5L") ||
                Build.MODEL.equalsIgnoreCase("vivo X5Max L") || Build.MODEL.equalsIgnoreCase("vivo X5pro D") ||
                Build.MODEL.equalsIgnoreCase("vivo X5S L") || Build.MODEL.equalsIgnoreCase("vivo X5V") ||
                Build.MODEL.equalsIgnoreCase("vivo X710L") || Build.MODEL.equalsIgnoreCase("vivo Y13") ||
                Build.MODEL.equalsIgnoreCase("vivo Y13L") || Build.MODEL.equalsIgnoreCase("vivo Y15T") ||
                Build.MODEL.equalsIgnoreCase("vivo Y20T") || Build.MODEL.equalsIgnoreCase("vivo Y22") ||
                Build.MODEL.equalsIgnoreCase("vivo Y23L") || Build.MODEL.equalsIgnoreCase("vivo Y27") ||
                Build.MODEL.equalsIgnoreCase("vivo Y29L") || Build.MODEL.equalsIgnoreCase("VS840 4G") ||
                Build.MODEL.equalsIgnoreCase("VS920 4G") || Build.MODEL.equalsIgnoreCase("VS930 4G") ||
                Build.MODEL.equalsIgnoreCase("X909T") || Build.MODEL.equalsIgnoreCase("XM50h") ||
                Build.MODEL.equalsIgnoreCase("XM50t") || Build.MODEL.equalsIgnoreCase("XT1032") ||
                Build.MODEL.equalsIgnoreCase("XT702") || Build.MODEL.equalsIgnoreCase("XT882") ||
                Build.MODEL.equalsIgnoreCase("Y3t") || Build.MODEL.equalsIgnoreCase("Y511-U00") ||
                Build.MODEL.equalsIgnoreCase("ZTE G717C") || Build.MODEL.equalsIgnoreCase("ZTE Grand S") ||
                Build.MODEL.equalsIgnoreCase("ZTE N880G") || Build.MODEL.equalsIgnoreCase("ZTE N881F") ||
                Build.MODEL.equalsIgnoreCase("ZTE N980") || Build.MODEL.equalsIgnoreCase("ZTE Q201T") ||
                Build.MODEL.equalsIgnoreCase("ZTE Q501T") || Build.MODEL.equalsIgnoreCase("ZTE Q501U") ||
                Build.MODEL.equalsIgnoreCase("ZTE Q503U") || Build.MODEL.equalsIgnoreCase("ZTE Q505T") ||
                Build.MODEL.equalsIgnoreCase("ZTE Q802T") || Build.MODEL.equalsIgnoreCase("ZTE U5S") ||
                Build.MODEL.equalsIgnoreCase("ZTE U795") || Build.MODEL.equalsIgnoreCase("ZTE U818") ||
                Build.MODEL.equalsIgnoreCase("ZTE U879") || Build.MODEL.equalsIgnoreCase("ZTE U960s2") ||
                Build.MODEL.equalsIgnoreCase("ZTE U968") || Build.MODEL.equalsIgnoreCase("ZTE U988S") ||
                Build.MODEL.equalsIgnoreCase("ZTE V967S") || Build.MODEL.equalsIgnoreCase("ZTE-U969") ||
                Build.MODEL.equalsIgnoreCase("SM-A5009") || Build.MODEL.equalsIgnoreCase("SM-A500M") ||
                Build.MODEL.equalsIgnoreCase("SM-E500M") || Build.MODEL.equalsIgnoreCase("MotoE2") ||
                Build.MODEL.equalsIgnoreCase("SM-G5306W") || Build.MODEL.equalsIgnoreCase("SM-G3556D") ||
                Build.MODEL.equalsIgnoreCase("SM-E7000") || Build.MODEL.equalsIgnoreCase("V.35") ||
                Build.MODEL.equalsIgnoreCase("M571C") || Build.MODEL.equalsIgnoreCase("MX5") ||
                Build.MODEL.equalsIgnoreCase("HTC M9w") || Build.MODEL.equalsIgnoreCase("HTC Desire EYE") ||
                Build.MODEL.equalsIgnoreCase("X600") || Build.MODEL.equalsIgnoreCase("ASUS_Z00ADB") ||
                Build.MODEL.equalsIgnoreCase("L823") || Build.MODEL.equalsIgnoreCase("Lenovo X2Pt5") ||
                Build.MODEL.equalsIgnoreCase("SM-E7009") || Build.MODEL.equalsIgnoreCase("SM-N9100") ||
                Build.MODEL.equalsIgnoreCase("vivo Y923") || Build.MODEL.equalsIgnoreCase("vivo X3S W") ||
                Build.MODEL.equalsIgnoreCase("SM-A8000") || Build.MODEL.equalsIgnoreCase("SM-N9108V") ||
                Build.MODEL.equalsIgnoreCase("SM-N9106W") || Build.MODEL.equalsIgnoreCase("vivo Y927") ||
                Build.MODEL.equalsIgnoreCase("D5106") || Build.MODEL.equalsIgnoreCase("XT1008") ||
                Build.MODEL.equalsIgnoreCase("PMID705GTV") || Build.MODEL.equalsIgnoreCase("LG-D680") ||
                Build.MODEL.equalsIgnoreCase("ASUS_Z00AD") || Build.MODEL.equalsIgnoreCase("HUAWEI G630-U00") ||
                Build.MODEL.equalsIgnoreCase("M463C") || Build.MODEL.equalsIgnoreCase("vivo X5Max V") ||
                Build.MODEL.equalsIgnoreCase("HTC 809d") || Build.MODEL.equalsIgnoreCase("SM-N9150") ||
                Build.MODEL.equalsIgnoreCase("HTC D820t") || Build.MODEL.equalsIgnoreCase("HTC 8088") ||
                Build.MODEL.equalsIgnoreCase("SM-N916S") || Build.MODEL.equalsIgnoreCase("HTC M8d") ||
                Build.MODEL.equalsIgnoreCase("HTC M8Sw") || Build.MODEL.equalsIgnoreCase("DOOV D800") ||
                Build.MODEL.equalsIgnoreCase("HTC D826d") || Build.MODEL.equalsIgnoreCase("XT1079") ||
                Build.MODEL.equalsIgnoreCase("YQ601") || Build.MODEL.equalsIgnoreCase("MotoE2") ||
                Build.MODEL.equalsIgnoreCase("XT1095") || Build.MODEL.equalsIgnoreCase("E2104") ||
                Build.MODEL.equalsIgnoreCase("D2004") || Build.MODEL.equalsIgnoreCase("E2306") ||
                Build.MODEL.equalsIgnoreCase("X800+") || Build.MODEL.equalsIgnoreCase("vivo Y613F") ||
                Build.MODEL.equalsIgnoreCase("SCL-AL00") || Build.MODEL.equalsIgnoreCase("A51") ||
                Build.MODEL.equalsIgnoreCase("Lenovo Z90-7") || Build.MODEL.equalsIgnoreCase("8676-A01") ||
                Build.MODEL.equalsIgnoreCase("M578C") || Build.MODEL.equalsIgnoreCase("8681-M02") ||
                Build.MODEL.equalsIgnoreCase("G620S-UL00") || Build.MODEL.equalsIgnoreCase("m2") ||
                Build.MODEL.equalsIgnoreCase("A31c") || Build.MODEL.equalsIgnoreCase("ZTE V815W") ||
                Build.MODEL.equalsIgnoreCase("X-pad SHINE 8.1 3G (revision 2)") ||
                Build.MODEL.equalsIgnoreCase("MediaPad 10 Link+") || Build.MODEL.equalsIgnoreCase("X1 7.0") ||
                Build.MODEL.equalsIgnoreCase("ZTE Q806T") || Build.MODEL.equalsIgnoreCase("Nexus 6P") ||
                (Build.MODEL.equalsIgnoreCase("KFFOWI") && Build.MANUFACTURER.equalsIgnoreCase("Amazon")) ||
                (Build.MODEL.equalsIgnoreCase("KFFOWI") && Build.MANUFACTURER.equalsIgnoreCase("amzn")) ||
                Build.MODEL.equalsIgnoreCase("HM NOTE 1S") || Build.MODEL.equalsIgnoreCase("vivo Y33") ||
                Build.MODEL.equalsIgnoreCase("SM-G6000") || Build.MODEL.equalsIgnoreCase("HUAWEI TIT-AL00") ||
                Build.MODEL.equalsIgnoreCase("vivo X6D") || Build.MODEL.equalsIgnoreCase("HUAWEI SC-UL10") ||
                Build.MODEL.equalsIgnoreCase("HUAWEI TIT-TL00") || Build.MODEL.equalsIgnoreCase("Letv X500") ||
                Build.MODEL.equalsIgnoreCase("SM-J3109") || Build.MODEL.equalsIgnoreCase("m1 metal") ||
                Build.MODEL.equalsIgnoreCase("PRO 5") || Build.MODEL.equalsIgnoreCase("X900") ||
                Build.MODEL.equalsIgnoreCase("ASUS_Z007") || Build.MODEL.equalsIgnoreCase("SM-A5100") ||
                Build.MODEL.equalsIgnoreCase("SM-A7100") || Build.MODEL.equalsIgnoreCase("SM-A9000") ||
                Build.MODEL.equalsIgnoreCase("SAMSUNG-SGH-I547") || Build.MODEL.equalsIgnoreCase("Lenovo A2010-a") ||
                Build.MODEL.equalsIgnoreCase("SM-G9300") || Build.MODEL.equalsIgnoreCase("SM-N915S") ||
                Build.MODEL.equalsIgnoreCase("LG-H860") || Build.MODEL.equalsIgnoreCase("LG-F700K") ||
                Build.MODEL.equalsIgnoreCase("PRO 6") || Build.MODEL.equalsIgnoreCase("LG-H868") ||
                Build.MODEL.equalsIgnoreCase("IM-A840S") || Build.MODEL.equalsIgnoreCase("ZUK Z2131") ||
                Build.MODEL.equalsIgnoreCase("SM-G530F") || Build.MODEL.equalsIgnoreCase("SM-A500F") ||
                Build.MODEL.equalsIgnoreCase("ONEPLUS A3000") || Build.MODEL.equalsIgnoreCase("HTC M10u") ||
                Build.MODEL.equalsIgnoreCase("GN8003") || Build.MODEL.equalsIgnoreCase("MX6") ||
                Build.MODEL.equalsIgnoreCase("M1 E") || Build.MODEL.equalsIgnoreCase("Le X620") ||
                Build.MODEL.equalsIgnoreCase("Le X820") || Build.MODEL.equalsIgnoreCase("LG-F600L") ||
                Build.MODEL.equalsIgnoreCase("SM-J110M") || Build.MODEL.equalsIgnoreCase("Redmi Pro") ||
                Build.MODEL.equalsIgnoreCase("MI MAX") || Build.MODEL.equalsIgnoreCase("Redmi Note 4") ||
                Build.MODEL.equalsIgnoreCase("PRO 6s") || Build.MODEL.equalsIgnoreCase("Pixel XL") ||
                Build.MODEL.equalsIgnoreCase("Pixel") || Build.MODEL.equalsIgnoreCase("LG-F800S") ||
                Build.MODEL.equalsIgnoreCase("PRO 6 Plus") || Build.MODEL.equalsIgnoreCase("LG-F800K") ||
                Build.MODEL.equalsIgnoreCase("LG-F800") || Build.MODEL.equalsIgnoreCase("LG-F800S") ||
                Build.MODEL.equalsIgnoreCase("LG-F800L") || Build.MODEL.equalsIgnoreCase("LG-H910") ||
                Build.MODEL.equalsIgnoreCase("LG-H915") || Build.MODEL.equalsIgnoreCase("LG-H990DS") ||
                Build.MODEL.equalsIgnoreCase("LG-H990N") || Build.MODEL.equalsIgnoreCase("LG-H990T") ||
                Build.MODEL.equalsIgnoreCase("LG-LS997") || Build.MODEL.equalsIgnoreCase("LG-VS995") ||
                Build.MODEL.equalsIgnoreCase("LG-US996") || Build.MODEL.equalsIgnoreCase("LG-H918") ||
                Build.MODEL.equalsIgnoreCase("Lenovo TAB 2 A10-70F") || Build.MODEL.equalsIgnoreCase("LGM-G600S") ||
                Build.MODEL.equalsIgnoreCase("LG-F510S") || Build.MODEL.equalsIgnoreCase("LG-F160S") ||
                Build.MODEL.equalsIgnoreCase("LG-SU660") || Build.MODEL.equalsIgnoreCase("LG-F180S") ||
                Build.MODEL.equalsIgnoreCase("LG-F700S") || Build.MODEL.equalsIgnoreCase("IM-100S") ||
                Build.MODEL.equalsIgnoreCase("IM-A900S") || Build.MODEL.equalsIgnoreCase("IM-A890S") ||
                Build.MODEL.equalsIgnoreCase("IM-A910S") || Build.MODEL.equalsIgnoreCase("IM-A850S") ||
                Build.MODEL.equalsIgnoreCase("IM-A870S") || Build.MODEL.equalsIgnoreCase("SM-A500S") ||
                Build.MODEL.equalsIgnoreCase("SHV-E120S") || Build.MODEL.equalsIgnoreCase("SHV-E160S") ||
                Build.MODEL.equalsIgnoreCase("SHV-E170S") || Build.MODEL.equalsIgnoreCase("SM-A800S") ||
                Build.MODEL.equalsIgnoreCase("SM-G850S") || Build.MODEL.equalsIgnoreCase("SHV-E110S") ||
                Build.MODEL.equalsIgnoreCase("SM-A700S") || Build.MODEL.equalsIgnoreCase("SM-G600S") ||
                Build.MODEL.equalsIgnoreCase("TG-L900S") || Build.MODEL.equalsIgnoreCase("LG-F240S") ||
                Build.MODEL.equalsIgnoreCase("LG-F650S") || Build.MODEL.equalsIgnoreCase("LG-F200S") ||
                Build.MODEL.equalsIgnoreCase("LGM-K121S") || Build.MODEL.equalsIgnoreCase("SHV-E140S") ||
                Build.MODEL.equalsIgnoreCase("TG-L800S") || Build.MODEL.equalsIgnoreCase("LG-H900") ||
                Build.MODEL.equalsIgnoreCase("LG-H901") || Build.MODEL.equalsIgnoreCase("LG-H960") ||
                Build.MODEL.equalsIgnoreCase("LG-F600") || Build.MODEL.equalsIgnoreCase("LG-F600S") ||
                Build.MODEL.equalsIgnoreCase("LG-F600K") || Build.MODEL.equalsIgnoreCase("LG-F600L") ||
                Build.MODEL.equalsIgnoreCase("LG-VS990") || Build.MODEL.equalsIgnoreCase("LG-H961N") ||
                Build.MODEL.equalsIgnoreCase("LG-H961S") || Build.MODEL.equalsIgnoreCase("LG-H962") ||
                Build.MODEL.equalsIgnoreCase("LG-H968") || Build.MODEL.equalsIgnoreCase("SM-A500L") ||
                Build.MODEL.equalsIgnoreCase("IM-A900K") || Build.MODEL.equalsIgnoreCase("SM-N920K") ||
                Build.MODEL.equalsIgnoreCase("ONEPLUS A5000") || Build.MODEL.equalsIgnoreCase("LG-H840") ||
                Build.MODEL.equalsIgnoreCase("SM-T350") || Build.MODEL.equalsIgnoreCase("LG-H320") ||
                Build.MODEL.equalsIgnoreCase("HTC Desire 826 dual sim") || isMotorolaMotoX || isSamsungGalaxyS3 ||
                isSamsungGalaxyS5 || isSamsungTabP5100 || isSamsungNote3 || isSamsungNote4 || isSamsungS8 ||
                isSamsungS8Plus || isSamsungNote8 || isSonyXperiaZ1 || isSonyXperiaZ2 || isSonyXperiaZUltra ||
                Build.MODEL.toUpperCase(Locale.ENGLISH).startsWith("SM-G906")) {
            // Every model named or flagged above gets 6 channels.
            return 6;
        }
        // Every other model gets 1 channel.
        return 1;
    }

}
