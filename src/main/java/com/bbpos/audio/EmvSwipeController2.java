/*
 * Exposes one shared controller object; most of its instance methods log the call through DebugLog
 * and forward to a single method of an EmvSwipeController created in the constructor. On first
 * use, getInstance builds the instance from a Context and a listener; later calls only replace the
 * static listener on EmvSwipeController. deleteEmvSwipeController closes the session and clears
 * the instance, so the next getInstance builds a new one. The nested int-constant classes and
 * enums give value sets, several of which appear in the callbacks of EmvSwipeControllerListener,
 * the interface callers implement.
 */
package com.bbpos.audio;

import android.content.Context;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class EmvSwipeController2 {

    /**
     * The shared instance; set by getInstance and cleared by deleteEmvSwipeController.
     */
    static EmvSwipeController2 instance;
    /**
     * Static, so each construction overwrites it with the result of looking up the OTA controller
     * class.
     */
    protected static boolean otaAvailable;
    protected EmvSwipeController device;

    protected EmvSwipeController2(Context context, EmvSwipeController2.EmvSwipeControllerListener listener) {
        // Passes the listener through to the wrapped controller.
        this.device = new EmvSwipeController(context, listener);
        otaAvailable = isClassAvailable("com.bbpos.bbdevice.ota.BBDeviceOTAController");
    }

    /**
     * Class.forName with one argument also initializes the class, and only ClassNotFoundException
     * is caught, so an error thrown while initializing it propagates to the constructor.
     */
    private static boolean isClassAvailable(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * The listener is checked first and is required on every call; the context is needed only when
     * no instance exists and is otherwise ignored.
     */
    public static EmvSwipeController2 getInstance(Context context, EmvSwipeController2.EmvSwipeControllerListener listener) {
        DebugLog.log("[EmvSwipeController] [getInstance]");
        if (listener == null) {
            throw new IllegalArgumentException("EmvSwipeControllerListener cannot be null");
        } else if (instance == null) {
            if (context == null) {
                throw new IllegalArgumentException("Context cannot be null");
            } else {
                instance = new EmvSwipeController2(context, listener);
                return instance;
            }
        } else {
            // Replaces the callback target in the static field of EmvSwipeController, so the
            // existing instance reports to the new listener.
            EmvSwipeController.listener = listener;
            return instance;
        }
    }

    public final void getDeviceInfo() {
        DebugLog.log("[EmvSwipeController] [getDeviceInfo]");
        // Forwards to startCheckCard; for this and the other wrappers, the method called on
        // device, not the wrapper's name, decides what happens.
        this.device.startCheckCard();
    }

    public final void updateCapk(DeviceData capk) {
        DebugLog.log("[EmvSwipeController] [updateCAPK] capk : " + capk);
        this.device.startCapkUpdate(capk);
    }

    public final void checkCard(Hashtable<String, Object> timeout) {
        DebugLog.log("[EmvSwipeController] [checkCard] data : " + timeout);
        this.device.startCheckCardWithOptions(timeout);
    }

    public final void cancelCheckCard() {
        DebugLog.log("[EmvSwipeController] [cancelCheckCard]");
        this.device.startCardData();
    }

    public final void encryptData(String data) {
        DebugLog.log("[EmvSwipeController] [encryptData] data : " + data);
        this.device.startOnlineData(data);
    }

    public final void encryptDataWithSettings(Hashtable<String, Object> data) {
        DebugLog.log("[EmvSwipeController] [encryptDataWithSettings] data : " + data);
        this.device.startSessionWithData(data);
    }

    /**
     * No argument is taken and the logged connectivity flag is the constant true; the call goes to
     * startRandomNumber.
     */
    public final void sendServerConnectivity() {
        DebugLog.log("[EmvSwipeController] [sendServerConnectivity] isConnected : " + true);
        this.device.startRandomNumber();
    }

    public final void sendReferProcessResult(ReferralResult referralResult) {
        DebugLog.log("[EmvSwipeController] [sendReferProcessResult] referralResult : " + referralResult);
        // Hands the referral result to onReturnCheckCardResultDeprecated on the wrapped
        // controller.
        this.device.onReturnCheckCardResultDeprecated(referralResult);
    }

    public final void sendTerminalTime(String terminalTime) {
        DebugLog.log("[EmvSwipeController] [sendTerminalTime] terminalTime : " + terminalTime);
        // sendRawData forwards to startNfcDetect as well, so both wrappers pass their string to
        // the same method.
        this.device.startNfcDetect(terminalTime);
    }

    public final void viposBatchExchangeApdu(Hashtable<Integer, String[]> apduCommands) {
        DebugLog.log("[EmvSwipeController] [viposBatchExchangeApdu] apduCommands : " + apduCommands);
        this.device.startViposBatchExchangeApdu(apduCommands);
    }

    public final void getKsn() {
        DebugLog.log("[EmvSwipeController] [getKsn]");
        this.device.startDeviceInfo();
    }

    /**
     * The only wrapper that returns a value, taken unchanged from isSessionReady.
     */
    public final boolean isDevicePresent() {
        DebugLog.log("[EmvSwipeController] [isDevicePresent]");
        return this.device.isSessionReady();
    }

    public final void isDeviceHere() {
        DebugLog.log("[EmvSwipeController] [isDeviceHere]");
        this.device.startEmvDataRead();
    }

    public final void setAutoConfig(String settings) {
        DebugLog.log("[EmvSwipeController] [setAutoConfig] settings : " + settings);
        this.device.startTerminalSettingWrite(settings);
    }

    public final void resetConfig() {
        DebugLog.log("[EmvSwipeController] [resetConfig]");
        this.device.stopTransaction();
    }

    public final void stopAudio() {
        DebugLog.log("[EmvSwipeController] [stopAudio]");
        // Runs the static resetSession first, which releases the device through
        // EmvSwipeController.releaseDeviceStatic, then shuts down the session on this instance's
        // device.
        this.resetSession();
        this.device.shutdownSession();
    }

    public final void startAudio() {
        DebugLog.log("[EmvSwipeController] [startAudio]");
        this.device.startSession();
    }

    public final void setDetectDeviceChange() {
        DebugLog.log("[EmvSwipeController] [setDetectDeviceChange]");
        this.device.resumeAudio();
    }

    public final void deleteEmvSwipeController() {
        DebugLog.log("[EmvSwipeController] [deleteEmvSwipeController]");
        // Closes before clearing the reference; after this, getInstance again needs a non-null
        // context.
        this.device.closeSession();
        instance = null;
    }

    /**
     * Static, so logging can be switched on or off before any instance exists.
     */
    public static void setDebugLogging(boolean isEnabled) {
        DebugLog.setEnabled(isEnabled);
    }

    public final void sendRawCommand(byte[] value) {
        // Logs the bytes as hex and calls the byte-array overload of startSessionWithData, not the
        // Hashtable overload used by encryptDataWithSettings.
        DebugLog.log("[EmvSwipeController] [internalFunction1] arg0 : " + ProtocolConverter.bytesToHex(value));
        this.device.startSessionWithData(value);
    }

    public final void sendRawData(String command) {
        DebugLog.log("[EmvSwipeController] [internalFunction2] arg0 : " + command);
        this.device.startNfcDetect(command);
    }

    public final void runInternalFunction() {
        DebugLog.log("[EmvSwipeController] [internalFunction3]");
        this.device.startNfcPower();
    }

    /**
     * Static, so it can release the device without an instance; stopAudio also calls it.
     */
    public static void resetSession() {
        DebugLog.log("[EmvSwipeController] [resetSession]");
        EmvSwipeController.releaseDeviceStatic();
    }

    /**
     * Plain int constants starting at 1; they are passed around as int, so nothing in the type
     * system stops a value from another constant class being used.
     */
    public static final class AudioMode {

        public static final int AUDIO_ON = 1;
        public static final int AUDIO_OFF = 2;
        private static final int[] allAudioModes = new int[]{AUDIO_ON, AUDIO_OFF};

        public static int[] getValues() {
            // Returns a copy, so callers cannot change the shared array.
            int[] values = allAudioModes.clone();
            return values;
        }
    }

    public static final class BinaryOption {

        public static final int OPTION_ONE = 1;
        public static final int OPTION_TWO = 2;
        private static final int[] allOptions = new int[]{OPTION_ONE, OPTION_TWO};

        public static int[] getValues() {
            int[] values = allOptions.clone();
            return values;
        }
    }

    /**
     * Reported by onReturnNfcDetectCardResult together with its data table.
     */
    public enum CardDetectionState {
        WAITING_FOR_CARD,
        CARD_DETECTED,
        WAITING_CARD_REMOVAL,
        CARD_REMOVED,
        TIMEOUT,
        CARD_NOT_SUPPORTED,
        MULTIPLE_CARD_DETECTED
    }

    /**
     * Passed to onWaitingForCard.
     */
    public enum CardEntryMode {
        SWIPE,
        INSERT,
        TAP,
        SWIPE_OR_INSERT,
        SWIPE_OR_TAP,
        INSERT_OR_TAP,
        SWIPE_OR_INSERT_OR_TAP,
        MANUAL_PAN_ENTRY,
        QR_CODE
    }

    /**
     * Reported by onReturnCheckCardResult together with a string table.
     */
    public enum CardReadStatus {
        NONE,
        INSERTED_CARD,
        NOT_ICC,
        BAD_SWIPE,
        MCR,
        MAG_HEAD_FAIL,
        NO_RESPONSE,
        TRACK2_ONLY,
        NFC_TRACK2,
        USE_ICC_CARD,
        TAP_CARD_DETECTED,
        MANUAL_PAN_ENTRY
    }

    public static final class ConnectionMode {

        public static final int CONNECT_ONE = 1;
        public static final int CONNECT_TWO = 2;
        private static final int[] allConnectModes = new int[]{CONNECT_ONE, CONNECT_TWO};

        public static int[] getValues() {
            int[] values = allConnectModes.clone();
            return values;
        }
    }

    public static final class DeviceCapability {

        public static final int CAP_ONE = 1;
        public static final int CAP_TWO = 2;
        public static final int CAP_THREE = 3;
        public static final int CAP_FOUR = 4;
        public static final int CAP_FIVE = 5;
        public static final int CAP_SIX = 6;
        public static final int CAP_SEVEN = 7;
        private static final int[] allCapabilities = new int[]{CAP_ONE, CAP_TWO, CAP_THREE, CAP_FOUR, CAP_FIVE, CAP_SIX, CAP_SEVEN};

        public static int[] getValues() {
            int[] values = allCapabilities.clone();
            return values;
        }
    }

    /**
     * Unlike the other constant classes, it has no getValues.
     */
    public static final class Phase {

        public static final int PHASE_ONE = 1;
        public static final int PHASE_TWO = 2;
        public static final int PHASE_THREE = 3;
        private static final int[] allPhases = new int[]{PHASE_ONE, PHASE_TWO, PHASE_THREE};
    }

    public static final class SessionType {

        public static final int MODE_ONE = 1;
        public static final int MODE_TWO = 2;
        public static final int MODE_THREE = 3;
        public static final int MODE_FOUR = 4;
        private static final int[] allSessionTypes = new int[]{MODE_ONE, MODE_TWO, MODE_THREE, MODE_FOUR};

        public static int[] getValues() {
            int[] values = allSessionTypes.clone();
            return values;
        }
    }

    public static enum KeyType {
        TEK,
        TAK,
        TPK
    }

    public static enum WorkingKeyMode {
        BY_DEVICE_16_BYTES_RANDOM_NUMBER,
        BY_DEVICE_8_BYTES_RANDOM_NUMBER,
        BOTH,
        BY_SERVER_16_BYTES_WORKING_KEY,
        BY_SERVER_8_BYTES_WORKING_KEY,
        STORED_IN_DEVICE_16_BYTES_KEY
    }

    public static enum EncryptionMode {
        TDES_ECB,
        TDES_CBC,
        AES_ECB,
        AES_CBC,
        MAC_ANSI_X9_9,
        MAC_ANSI_X9_19,
        MAC_METHOD_1,
        MAC_METHOD_2
    }

    public static enum PaddingMode {
        ZERO_PADDING,
        PKCS7
    }

    /**
     * Taken by sendReferProcessResult and forwarded to the wrapped controller.
     */
    public enum ReferralResult {
        APPROVED,
        DECLINED
    }

    /**
     * Reported by onSessionError together with a message.
     */
    public enum OtaError {
        FIRMWARE_NOT_SUPPORTED,
        INVALID_SESSION,
        INVALID_VENDOR_TOKEN,
        SESSION_NOT_INITIALIZED
    }

    enum PowerStatus {
        SUCCESS,
        NOT_YET_POWER_ON,
        NO_RESPONSE
    }

    /**
     * Passed to onBatteryLow.
     */
    public enum BatteryLevel {
        LOW,
        CRITICALLY_LOW
    }

    /**
     * Passed to onRequestDisplayText.
     */
    public enum DisplayMessage {
        AMOUNT,
        AMOUNT_OK_OR_NOT,
        APPROVED,
        CALL_YOUR_BANK,
        CANCEL_OR_ENTER,
        CARD_ERROR,
        DECLINED,
        ENTER_AMOUNT,
        ENTER_PIN,
        INCORRECT_PIN,
        INSERT_CARD,
        NOT_ACCEPTED,
        PIN_OK,
        PLEASE_WAIT,
        PROCESSING_ERROR,
        REMOVE_CARD,
        USE_CHIP_READER,
        USE_MAG_STRIPE,
        TRY_AGAIN,
        REFER_TO_YOUR_PAYMENT_DEVICE,
        TRANSACTION_TERMINATED,
        TRY_ANOTHER_INTERFACE,
        ONLINE_REQUIRED,
        PROCESSING,
        WELCOME,
        PRESENT_ONLY_ONE_CARD,
        CAPK_LOADING_FAILED,
        LAST_PIN_TRY,
        INSERT_OR_TAP_CARD,
        SELECT_ACCOUNT,
        APPROVED_PLEASE_SIGN,
        TAP_CARD_AGAIN,
        AUTHORISING,
        INSERT_SWIPE_OR_TRY_ANOTHER_CARD,
        INSERT_OR_SWIPE_CARD,
        MULTIPLE_CARDS_DETECTED,
        TIMEOUT,
        APPLICATION_EXPIRED,
        FINAL_CONFIRM,
        SHOW_THANK_YOU,
        PIN_TRY_LIMIT_EXCEEDED,
        NOT_ICC_CARD,
        CARD_INSERTED,
        CARD_REMOVED,
        NO_EMV_APPS
    }

    /**
     * Reported by onReturnVasResult together with its data table.
     */
    public enum VasResult {
        SUCCESS,
        VAS_DATA_NOT_FOUND,
        VAS_DATA_NOT_ACTIVATED,
        USER_INTERVENTION_REQUIRED,
        INCORRECT_COMMAND_DATA,
        UNSUPPORTED_APP_VERSION,
        NON_VAS_CARD_DETECTED
    }

    /**
     * Reported by onReturnUpdateTerminalSettingResult and onReturnReadTerminalSettingResult, and
     * used as the per-entry values of the table in onReturnUpdateAIDResult.
     */
    public enum TlvStatus {
        SUCCESS,
        TAG_NOT_FOUND,
        LENGTH_INCORRECT,
        TLV_INCORRECT,
        BOOTLOADER_NOT_SUPPORT,
        TAG_NOT_ALLOWED_TO_ACCESS,
        USER_DEFINED_DATA_NOT_ENALBLED,
        TAG_NOT_WRITTEN_CORRECTLY,
        INVALID_VALUE
    }

    /**
     * Reported by onError together with a message.
     */
    public enum ErrorCode {
        UNKNOWN,
        CMD_NOT_AVAILABLE,
        TIMEOUT,
        DEVICE_RESET,
        DEVICE_BUSY,
        INPUT_OUT_OF_RANGE,
        INPUT_INVALID_FORMAT,
        INPUT_ZERO_VALUES,
        INPUT_INVALID,
        CASHBACK_NOT_SUPPORTED,
        CRC_ERROR,
        COMM_ERROR,
        VOLUME_WARNING_NOT_ACCEPTED,
        FAIL_TO_START_AUDIO,
        COMM_LINK_UNINITIALIZED,
        INVALID_FUNCTION_IN_CURRENT_MODE,
        USB_DEVICE_NOT_FOUND,
        USB_DEVICE_PERMISSION_DENIED,
        USB_NOT_SUPPORTED,
        HARDWARE_NOT_SUPPORTED,
        TAMPER,
        PCI_ERROR
    }

    public enum OperationStatus {
        SUCCESS,
        FAIL
    }

    /**
     * Reported by onReturnTransactionResult together with a string table.
     */
    public static enum TransactionOutcome {
        APPROVED,
        TERMINATED,
        DECLINED,
        CANCELED_OR_TIMEOUT,
        CAPK_FAIL,
        NOT_ICC,
        CARD_BLOCKED,
        DEVICE_ERROR,
        CARD_NOT_SUPPORTED,
        MISSING_MANDATORY_DATA,
        NO_EMV_APPS,
        INVALID_ICC_DATA,
        CONDITION_NOT_SATISFIED,
        APPLICATION_BLOCKED,
        ICC_CARD_REMOVED,
        CANCELED,
        TIMEOUT
    }

    /**
     * Callbacks a caller implements; getInstance rejects a null one, and a later getInstance call
     * replaces the one in use, since it is held in a single static field.
     */
    public interface EmvSwipeControllerListener {

        void onSessionInitialized();

        void onReturnCAPKDetail(DeviceData capk);

        void onBatteryLow(EmvSwipeController2.BatteryLevel batteryLevel);

        void onWaitingForCard(EmvSwipeController2.CardEntryMode cardEntryMode);

        void onReturnCheckCardResult(EmvSwipeController2.CardReadStatus status, Hashtable<String, String> data);

        void onRequestDisplayText(EmvSwipeController2.DisplayMessage message);

        void onError(EmvSwipeController2.ErrorCode errorCode, String message);

        void onReturnNfcDetectCardResult(EmvSwipeController2.CardDetectionState state, Hashtable<String, Object> data);

        void onSessionError(EmvSwipeController2.OtaError error, String message);

        void onReturnUpdateTerminalSettingResult(EmvSwipeController2.TlvStatus status);

        void onReturnReadTerminalSettingResult(EmvSwipeController2.TlvStatus status, String message);

        void onReturnTransactionResult(EmvSwipeController2.TransactionOutcome outcome, Hashtable<String, String> data);

        void onReturnVasResult(EmvSwipeController2.VasResult result, Hashtable<String, Object> data);

        void onRequestOnlineProcess(String value);

        void onRequestSelectApplication(ArrayList<String> values);

        void onReturnDeviceInfo(Hashtable<String, String> deviceInfo);

        void onReturnCAPKList(List<DeviceData> capkList);

        void onReturnCancelCheckCardResult(boolean value);

        void onReturnEmvCardBalance(boolean value, String message);

        void onReturnApduResult(boolean value, String message, int code);

        void onReturnPowerOnIccResult(boolean success, String text, String detail, int code);

        void onReturnEncryptPinResult(boolean value, Hashtable<String, String> data);

        void onReturnEmvLoadLog(String[] values);

        void onPowerDown();

        void onReturnCAPKLocation(String value);

        void onReturnKsn(Hashtable<String, String> data);

        void onReturnPowerOffIccResult(boolean value);

        void onReturnEmvCardDataResult(boolean value, String message);

        void onReturnEncryptDataResult(boolean value, Hashtable<String, String> data);

        void onReturnEmvTransactionLog(String[] values);

        void onUsbConnected();

        void onReturnEmvReport(String value);

        /**
         * Keyed by Integer like the apduCommands table given to viposBatchExchangeApdu, but
         * holding one String per entry instead of an array.
         */
        void onReturnViposBatchExchangeApduResult(Hashtable<Integer, String> data);

        void onReturnUpdateCAPKResult(boolean value);

        void onReturnEmvCardNumber(boolean value, String message);

        void onReturnNfcDataExchangeResult(boolean value, Hashtable<String, String> data);

        void onNoDeviceDetected();

        void onRequestVerifyID(String message);

        void onReturnEmvReportList(Hashtable<String, String> data);

        void onDeviceHere(boolean value);

        void onReturnApduResultWithPkcs7Padding(boolean value, String message);

        void onDeviceUnplugged();

        void onReturnReadTerminalSettingData(Hashtable<String, Object> data);

        void onReturnBatchData(String value);

        void onDeviceReset();

        void onReturnReadAIDResult(Hashtable<String, Object> data);

        void onReturnReversalData(String value);

        void onRequestStartEmv();

        void onReturnViposExchangeApduResult(String value);

        /**
         * Maps each entry to its own TlvStatus rather than giving one status for the whole update.
         */
        void onReturnUpdateAIDResult(Hashtable<String, TlvStatus> data);

        void onEnterStandbyMode();

        void onBatchDataDetected();

        void onOnlineProcessDataDetected();

        void onReversalDataDetected();

        void onRequestPinEntry();

        void onRequestSetAmount();

        void onDevicePlugged();

        void onRequestTerminalTime();

        void onRequestCheckServerConnectivity();

        void onPowerButtonPressed();

        void onRequestReferProcess();

        void onRequestFinalConfirm();

        void onRequestClearDisplay();

        void onUsbDisconnected();
    }
}
