/*
 * Turns callbacks on the x.s interface into calls on the EmvSwipeController passed to the
 * constructor. On the way it converts arguments: integer codes from the ac, v, k, t and ai
 * constant sets are switched into EmvSwipeController2 enums, library types go through
 * ProtocolConverter, and hashtables are either unpacked or handed on as they are. Most overrides
 * forward in one line; the real logic is in the display, card-read, transaction, battery and error
 * switches, the APDU and ATR unpacking, and the CAPK list conversion. Shared state is the ready
 * flag, the controller's emvState, and the static sdkSessionActive, sessionKey and releaseDevice
 * members of EmvSwipeController, which g() and three of the error codes reset together. A run of
 * overrides at the end has empty bodies, so those events stop here.
 */
package com.bbpos.audio;

import com.bbpos.bbdevice001.DataInfo;
import com.bbpos.bbdevice001.DeviceController;
import com.bbpos.bbdevice001.x;
import com.bbpos.bbdevice001.x.ac;
import com.bbpos.bbdevice001.x.ai;
import com.bbpos.bbdevice001.x.k;
import com.bbpos.bbdevice001.x.t;
import com.bbpos.bbdevice001.x.v;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Internal bridging listener that receives device events from x and translates
 * them into controller-facing callbacks.
 */
final class DeviceEventListener implements x.s {

    /**
     * Holds the fully qualified name of the x.s interface, computed once when the class loads.
     */
    private static final String listenerName = x.s.class.getName();

    /**
     * Set to true by f(), s() and t(), and never set back to false in this class; g() and the
     * error teardowns leave it untouched.
     */
    protected boolean ready = false;
    /**
     * Every forwarding override calls into this controller, and the teardown paths also write its
     * emvState directly.
     */
    protected EmvSwipeController controller;

    /**
     * Only stores the controller; the constructor registers nothing and starts no session.
     */
    protected DeviceEventListener(EmvSwipeController controller) {
        this.controller = controller;
    }

    @Override
    public void f() {
        // The flag is set before the controller is told, so code reacting to onUsbConnected
        // already sees ready as true.
        ready = true;
        controller.onUsbConnected();
    }

    @Override
    public void g() {
        // Teardown runs in a fixed order: clear the static active flag and session key, return the
        // controller to PHASE_ONE, release the device, and only then report the disconnect, so the
        // controller's handler sees fully reset state. The USB branches of c(int, String) repeat
        // the same four steps.
        EmvSwipeController.sdkSessionActive = false;
        EmvSwipeController.sessionKey = null;
        controller.emvState = EmvSwipeController2.Phase.PHASE_ONE;
        EmvSwipeController.releaseDevice();
        controller.onUsbDisconnected();
    }

    @Override
    public void a(DeviceController.CardEntryMode info) {
        // The library's card entry mode is converted to the controller's own type by
        // ProtocolConverter before it is forwarded.
        controller.onWaitingForCard(ProtocolConverter.toCardEntryMode(info));
    }

    @Override
    public void i() {
        controller.onNoDeviceDetected();
    }

    @Override
    public void j() {
        // j(), k() and l() carry no payload; each only tells the controller that one kind of
        // stored data was found.
        controller.onBatchDataDetected();
    }

    @Override
    public void k() {
        controller.onOnlineProcessDataDetected();
    }

    @Override
    public void l() {
        controller.onReversalDataDetected();
    }

    @Override
    public void b(int displayMode) {
        // Each ac display code maps to exactly one DisplayMessage. A code with no case falls out
        // of the switch and produces no call, so a new display code needs its own case here. Case
        // labels must be compile-time constants, so two ac fields with the same value would not
        // compile.
        switch (displayMode) {
            case ac.a: controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.AMOUNT); break;
            case ac.b: controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.AMOUNT_OK_OR_NOT); break;
            case ac.c: controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.APPROVED); break;
            case ac.d: controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.CALL_YOUR_BANK); break;
            case ac.e: controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.CANCEL_OR_ENTER); break;
            case ac.I: controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.CAPK_LOADING_FAILED); break;
            case ac.f: controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.CARD_ERROR); break;
            case ac.g: controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.DECLINED); break;
            case ac.h: controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.ENTER_AMOUNT); break;
            case ac.i: controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.ENTER_PIN); break;
            case ac.j: controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.INCORRECT_PIN); break;
            case ac.k: controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.INSERT_CARD); break;
            case ac.D: controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.LAST_PIN_TRY); break;
            case ac.l: controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.NOT_ACCEPTED); break;
            case ac.H: controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.ONLINE_REQUIRED); break;
            case ac.m: controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.PIN_OK); break;
            case ac.n: controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.PLEASE_WAIT); break;
            case ac.x: controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.PRESENT_ONLY_ONE_CARD); break;
            case ac.v: controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.PROCESSING); break;
            case ac.o: controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.PROCESSING_ERROR); break;
            case ac.B: controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.REFER_TO_YOUR_PAYMENT_DEVICE); break;
            case ac.p: controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.REMOVE_CARD); break;
            case ac.E: controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.TRANSACTION_TERMINATED); break;
            case ac.s: controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.TRY_AGAIN); break;
            case ac.G: controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.TRY_ANOTHER_INTERFACE); break;
            case ac.q: controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.USE_CHIP_READER); break;
            case ac.r: controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.USE_MAG_STRIPE); break;
            case ac.t: controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.WELCOME); break;
            case ac.u: controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.INSERT_OR_TAP_CARD); break;
            case ac.F: controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.SELECT_ACCOUNT); break;
            case ac.y: controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.APPROVED_PLEASE_SIGN); break;
            case ac.C: controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.TAP_CARD_AGAIN); break;
            case ac.z: controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.AUTHORISING); break;
            case ac.A: controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.INSERT_SWIPE_OR_TRY_ANOTHER_CARD); break;
            case ac.w: controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.INSERT_OR_SWIPE_CARD); break;
            case ac.J: controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.MULTIPLE_CARDS_DETECTED); break;
            case ac.K: controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.TIMEOUT); break;
            case ac.L: controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.APPLICATION_EXPIRED); break;
            case ac.M: controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.FINAL_CONFIRM); break;
            case ac.N: controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.SHOW_THANK_YOU); break;
            case ac.O: controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.PIN_TRY_LIMIT_EXCEEDED); break;
            case ac.P: controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.NOT_ICC_CARD); break;
            case ac.Q: controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.CARD_INSERTED); break;
            case ac.R: controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.CARD_REMOVED); break;
            case ac.S: controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.NO_EMV_APPS); break;
        }
    }

    @Override
    public void m() {
        controller.onRequestClearDisplay();
    }

    @Override
    public void a(String trackData) {
        // The track data string is passed on unchanged as the online-processing request.
        controller.onRequestOnlineProcess(trackData);
    }

    @Override
    public void c(int readerState) {
        // readerState is ignored, so every value produces the same PIN-entry request.
        controller.onRequestPinEntry();
    }

    @Override
    public void a(List<String> applications) {
        // The list is cast rather than copied, so the incoming object must be an ArrayList, and
        // the controller receives that same list instance.
        controller.onRequestSelectApplication((ArrayList<String>) applications);
    }

    @Override
    public void n() {
        controller.onRequestSetAmount();
    }

    @Override
    public void o() {
        controller.onRequestTerminalTime();
    }

    @Override
    public void b(String apdu) {
        controller.onRequestVerifyId(apdu);
    }

    /**
     * Unpacks an APDU response. A null table reports an empty APDU with length 0, and a missing
     * apdu key becomes the empty string before the length is worked out.
     */
    @Override
    public void a(boolean success, Hashtable<String, String> data) {
        if (data == null) {
            controller.onReturnApduResult(success, "", 0);
        } else {
            String apdu = data.get("apdu");
            if (apdu == null) {
                apdu = "";
            }
            apdu.length();
            int apduLength;
            try {
                // Integer.parseInt throws NumberFormatException both for a missing key (null) and
                // for non-numeric text, and the catch handles both. For example, apdu "9000" with
                // no apduLength key is reported with length 4.
                apduLength = Integer.parseInt(data.get("apduLength"));
            } catch (Exception e) {
                // fall back to the length of the returned APDU string
                apduLength = apdu.length();
            }
            controller.onReturnApduResult(success, apdu, apduLength);
        }
    }

    @Override
    public void c(String data) {
        controller.onReturnBatchData(data);
    }

    @Override
    public void b(boolean result) {
        controller.onReturnCancelCheckCardResult(result);
    }

    @Override
    public void a(DataInfo info) {
        // A single CAPK goes through the same ProtocolConverter.toDataInfo that b(List) applies to
        // each element.
        controller.onReturnCapkDetail(ProtocolConverter.toDataInfo(info));
    }

    @Override
    public void b(List<DataInfo> data) {
        // Builds a new list with the elements in input order. An empty input still reaches the
        // controller as an empty list.
        List<DeviceData> capkList = new ArrayList<DeviceData>();
        for (int i = 0; i < data.size(); i++) {
            capkList.add(ProtocolConverter.toDataInfo(data.get(i)));
        }
        controller.onReturnCapkList(capkList);
    }

    @Override
    public void d(String label) {
        controller.onReturnCapkLocation(label);
    }

    @Override
    public void a(int result, Hashtable<String, String> decodeData) {
        EmvSwipeController2.CardReadStatus cardReadStatus;
        // Only eight v codes have a case. Any other code returns before the callback, so the
        // controller hears nothing for it. For mapped codes, decodeData is passed through
        // untouched.
        switch (result) {
            case v.a:
                cardReadStatus = EmvSwipeController2.CardReadStatus.NONE;
                break;
            case v.b:
                cardReadStatus = EmvSwipeController2.CardReadStatus.INSERTED_CARD;
                break;
            case v.c:
                cardReadStatus = EmvSwipeController2.CardReadStatus.NOT_ICC;
                break;
            case v.d:
                cardReadStatus = EmvSwipeController2.CardReadStatus.BAD_SWIPE;
                break;
            case v.e:
                cardReadStatus = EmvSwipeController2.CardReadStatus.MCR;
                break;
            case v.f:
                cardReadStatus = EmvSwipeController2.CardReadStatus.MAG_HEAD_FAIL;
                break;
            case v.g:
                cardReadStatus = EmvSwipeController2.CardReadStatus.TAP_CARD_DETECTED;
                break;
            case v.j:
                cardReadStatus = EmvSwipeController2.CardReadStatus.MANUAL_PAN_ENTRY;
                break;
            default:
                return;
        }
        controller.onReturnCheckCardDecodedResult(cardReadStatus, decodeData);
    }

    @Override
    public void b(Hashtable<String, String> info) {
        controller.onReturnDeviceInfo(info);
    }

    @Override
    public void a(boolean success, String cardBalance) {
        controller.onReturnEmvCardBalance(success, cardBalance);
    }

    @Override
    public void b(boolean approved, String status) {
        controller.onReturnEmvCardDataResult(approved, status);
    }

    @Override
    public void c(boolean success, String cardNumber) {
        controller.onReturnEmvCardNumber(success, cardNumber);
    }

    @Override
    public void a(String[] data) {
        controller.onReturnEmvLoadLog(data);
    }

    @Override
    public void e(String data) {
        controller.onReturnEmvReport(data);
    }

    @Override
    public void c(Hashtable<String, String> decodeData) {
        controller.onReturnEmvReportList(decodeData);
    }

    @Override
    public void b(String[] data) {
        controller.onReturnEmvTransactionLog(data);
    }

    @Override
    public void b(boolean success, Hashtable<String, String> resultData) {
        // This method and the PIN, master-key and key-exchange handlers below pass their result
        // tables by reference, without reading or copying them.
        controller.onReturnEncryptDataResult(success, resultData);
    }

    @Override
    public void c(boolean success, Hashtable<String, String> pinInfo) {
        controller.onReturnEncryptPinResult(success, pinInfo);
    }

    @Override
    public void d(boolean success, Hashtable<String, String> resultData) {
        controller.onInjectMasterKeyResult(success, resultData);
    }

    @Override
    public void e(boolean success, Hashtable<String, String> resultData) {
        controller.onKeyExchangeResult(success, resultData);
    }

    @Override
    public void d(Hashtable<String, String> resultData) {
        controller.onReturnKsn(resultData);
    }

    @Override
    public void e(boolean success) {
        controller.onReturnPowerOffIccResult(success);
    }

    @Override
    public void f(boolean success, Hashtable<String, String> atrInfo) {
        // Pulls three keys out of the ATR table. The controller takes ksn before atr, the reverse
        // of the order they are read here. There is no fallback as in the APDU handler: atrInfo
        // must be non-null and hold a numeric atrLength, or the call throws before the controller
        // is reached.
        String atr = atrInfo.get("atr");
        int atrLength = Integer.parseInt(atrInfo.get("atrLength"));
        String ksn = atrInfo.get("ksn");
        controller.onReturnPowerOnIccResult(success, ksn, atr, atrLength);
    }

    @Override
    public void a(DeviceController.TlvStatus keyType, String data) {
        // ProtocolConverter.toTlvStatus converts the library status here and in the
        // terminal-setting update result below.
        controller.onReturnReadTerminalSettingValue(ProtocolConverter.toTlvStatus(keyType), data);
    }

    @Override
    public void e(Hashtable<String, Object> data) {
        // The same convertTlvValues conversion is used for AID read results in g(Hashtable), so
        // both reach the controller in one form.
        controller.onReturnReadTerminalSettingData(ProtocolConverter.convertTlvValues(data));
    }

    @Override
    public void f(String data) {
        controller.onReturnReversalData(data);
    }

    /**
     * Codes outside this switch return early, so no transaction result is reported for them.
     * APPROVED maps from k.a, and DECLINED is reported through k.c and k.p.
     */
    @Override
    public void e(int status) {
        EmvSwipeController2.TransactionOutcome outcome;
        switch (status) {
            case k.a: outcome = EmvSwipeController2.TransactionOutcome.APPROVED; break;
            case k.b: outcome = EmvSwipeController2.TransactionOutcome.TERMINATED; break;
            case k.c: outcome = EmvSwipeController2.TransactionOutcome.DECLINED; break;
            case k.d: outcome = EmvSwipeController2.TransactionOutcome.CANCELED_OR_TIMEOUT; break;
            case k.e: outcome = EmvSwipeController2.TransactionOutcome.CAPK_FAIL; break;
            case k.f: outcome = EmvSwipeController2.TransactionOutcome.NOT_ICC; break;
            case k.g: outcome = EmvSwipeController2.TransactionOutcome.CARD_BLOCKED; break;
            case k.h: outcome = EmvSwipeController2.TransactionOutcome.DEVICE_ERROR; break;
            case k.i: outcome = EmvSwipeController2.TransactionOutcome.CARD_NOT_SUPPORTED; break;
            case k.j: outcome = EmvSwipeController2.TransactionOutcome.MISSING_MANDATORY_DATA; break;
            case k.k: outcome = EmvSwipeController2.TransactionOutcome.NO_EMV_APPS; break;
            case k.l: outcome = EmvSwipeController2.TransactionOutcome.INVALID_ICC_DATA; break;
            case k.m: outcome = EmvSwipeController2.TransactionOutcome.CONDITION_NOT_SATISFIED; break;
            case k.n: outcome = EmvSwipeController2.TransactionOutcome.APPLICATION_BLOCKED; break;
            case k.o: outcome = EmvSwipeController2.TransactionOutcome.ICC_CARD_REMOVED; break;
            case k.p: outcome = EmvSwipeController2.TransactionOutcome.DECLINED; break;
            case k.r: outcome = EmvSwipeController2.TransactionOutcome.CANCELED; break;
            case k.s: outcome = EmvSwipeController2.TransactionOutcome.TIMEOUT; break;
            default: return;
        }
        // A new empty table is passed every time, so this path gives the controller only the
        // outcome and never any transaction fields.
        Hashtable<String, String> transactionData = new Hashtable<String, String>();
        controller.onReturnTransactionResult(outcome, transactionData);
    }

    @Override
    public void f(boolean result) {
        controller.onReturnUpdateCapkResult(result);
    }

    @Override
    public void a(DeviceController.TlvStatus keySet) {
        controller.onReturnUpdateTerminalSettingResult(ProtocolConverter.toTlvStatus(keySet));
    }

    @Override
    public void f(Hashtable<Integer, String> info) {
        controller.onReturnViposBatchExchangeApduResult(info);
    }

    @Override
    public void g(String cardData) {
        controller.onReturnViposExchangeApduResult(cardData);
    }

    @Override
    public void f(int batteryStatus) {
        // Only two battery codes produce a callback: t.b becomes CRITICALLY_LOW and t.a becomes
        // LOW. Any other value is dropped, so this method never reports a normal battery level.
        switch (batteryStatus) {
            case t.b:
                controller.onBatteryLow(EmvSwipeController2.BatteryLevel.CRITICALLY_LOW);
                break;
            case t.a:
                controller.onBatteryLow(EmvSwipeController2.BatteryLevel.LOW);
                break;
        }
    }

    @Override
    public void r() {
        controller.onPowerDown();
    }

    @Override
    public void g(boolean success) {
        controller.onDeviceHere(success);
    }

    @Override
    public void s() {
        // Only sets ready, with no controller callback; f() also reports onUsbConnected.
        ready = true;
    }

    @Override
    public void t() {
        ready = true;
    }

    @Override
    public void c(int code, String message) {
        // Maps ai codes to ErrorCode and chooses how much session state to reset before reporting.
        // Codes without a case fall out of the switch with no callback.
        switch (code) {
            // ai.g returns at once, so that code never reaches onError.
            case ai.g: return;
            // The three USB failures end the session exactly as g() does, but report onError
            // instead of onUsbDisconnected.
            case ai.u:
                EmvSwipeController.sdkSessionActive = false;
                EmvSwipeController.sessionKey = null;
                controller.emvState = EmvSwipeController2.Phase.PHASE_ONE;
                EmvSwipeController.releaseDevice();
                controller.onError(EmvSwipeController2.ErrorCode.USB_DEVICE_NOT_FOUND, message);
                return;
            case ai.v:
                EmvSwipeController.sdkSessionActive = false;
                EmvSwipeController.sessionKey = null;
                controller.emvState = EmvSwipeController2.Phase.PHASE_ONE;
                EmvSwipeController.releaseDevice();
                controller.onError(EmvSwipeController2.ErrorCode.USB_DEVICE_PERMISSION_DENIED, message);
                return;
            case ai.w:
                EmvSwipeController.sdkSessionActive = false;
                EmvSwipeController.sessionKey = null;
                controller.emvState = EmvSwipeController2.Phase.PHASE_ONE;
                EmvSwipeController.releaseDevice();
                controller.onError(EmvSwipeController2.ErrorCode.USB_NOT_SUPPORTED, message);
                return;
            // ai.a and ai.b share CMD_NOT_AVAILABLE, just as ai.m and ai.f share DEVICE_BUSY
            // further down. These report-only branches leave all session state as it was.
            case ai.a:
            case ai.b:
                controller.onError(EmvSwipeController2.ErrorCode.CMD_NOT_AVAILABLE, message);
                return;
            case ai.c:
                controller.onError(EmvSwipeController2.ErrorCode.COMM_ERROR, message);
                return;
            case ai.d:
                controller.onError(EmvSwipeController2.ErrorCode.COMM_LINK_UNINITIALIZED, message);
                return;
            case ai.i:
                controller.onError(EmvSwipeController2.ErrorCode.CASHBACK_NOT_SUPPORTED, message);
                return;
            case ai.e:
                controller.onError(EmvSwipeController2.ErrorCode.CRC_ERROR, message);
                return;
            case ai.j:
                controller.onError(EmvSwipeController2.ErrorCode.TIMEOUT, message);
                return;
            case ai.m:
            case ai.f:
                controller.onError(EmvSwipeController2.ErrorCode.DEVICE_BUSY, message);
                return;
            case ai.h:
                controller.onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, message);
                return;
            case ai.k:
                controller.onError(EmvSwipeController2.ErrorCode.UNKNOWN, message);
                return;
            case ai.l:
                controller.onError(EmvSwipeController2.ErrorCode.VOLUME_WARNING_NOT_ACCEPTED, message);
                return;
            // An audio start failure clears sdkSessionActive and resets emvState, but keeps
            // sessionKey and does not call releaseDevice, unlike the USB branches.
            case ai.r:
                EmvSwipeController.sdkSessionActive = false;
                controller.emvState = EmvSwipeController2.Phase.PHASE_ONE;
                controller.onError(EmvSwipeController2.ErrorCode.FAIL_TO_START_AUDIO, message);
                return;
            case ai.n:
                controller.onError(EmvSwipeController2.ErrorCode.INVALID_FUNCTION_IN_CURRENT_MODE, message);
                return;
            case ai.z:
                controller.onError(EmvSwipeController2.ErrorCode.HARDWARE_NOT_SUPPORTED, message);
                return;
            case ai.A:
                controller.onError(EmvSwipeController2.ErrorCode.TAMPER, message);
                return;
            case ai.B:
                controller.onError(EmvSwipeController2.ErrorCode.PCI_ERROR, message);
                return;
        }
    }

    @Override
    public void u() {
        controller.onSessionInitialized();
    }

    @Override
    public void i(boolean success) {
        controller.onIntegrityCheckResult(success);
    }

    @Override
    public void l(boolean success, Hashtable<String, String> resultData) {
        controller.onReturnNfcDataExchangeResult(success, resultData);
    }

    @Override
    public void c(int result, Hashtable<String, Object> data) {
        // The integer VAS result is converted by ProtocolConverter, while the data table is
        // forwarded untouched.
        controller.onReturnVasResult(ProtocolConverter.toVasResult(result), data);
    }

    @Override
    public void d(int code, String message) {
        // Session errors take a separate path from c(int, String): ProtocolConverter picks the
        // code, and no session state is reset here.
        controller.onSessionError(ProtocolConverter.toSessionError(code), message);
    }

    @Override
    public void x() {
        controller.onRequestStartEmv();
    }

    @Override
    public void g(Hashtable<String, Object> data) {
        controller.onReturnReadAidResult(ProtocolConverter.convertTlvValues(data));
    }

    @Override
    public void h(Hashtable<String, DeviceController.TlvStatus> keyInfo) {
        // Each TlvStatus value in the table is converted by ProtocolConverter.toTlvResults before
        // the AID update result is reported.
        controller.onReturnUpdateAidResult(ProtocolConverter.toTlvResults(keyInfo));
    }

    @Override
    public void y() {
        controller.onEnterStandbyMode();
    }

    @Override
    public void z() {
        controller.onDeviceReset();
    }

    @Override
    public void B() {
        controller.onPowerButtonPressed();
    }

    @Override
    public void d(int status, Hashtable<String, Object> data) {
        // Only the status integer is converted; the detected-card data table is passed through as
        // received.
        controller.onReturnNfcDetectCardResult(ProtocolConverter.toCardStatus(status), data);
    }

    @Override
    public void C() {
        controller.onRequestFinalConfirm();
    }

    /**
     * This override and every one after it has an empty body, so the event reaches this listener
     * but causes no controller call and no state change.
     */
    @Override
    public void A() {
    }

    @Override
    public void D() {
    }

    @Override
    public void E() {
    }

    /**
     * This class is concrete, so each abstract method of x.s needs an override, even one that does
     * nothing.
     */
    @Override
    public void a() {
    }

    @Override
    public void a(int value) {
    }

    @Override
    public void a(int first, int second) {
    }

    /**
     * With a(int, String) and b(int, String) empty, only c(int, String) and d(int, String) turn a
     * code and message into a controller error.
     */
    @Override
    public void a(int code, String message) {
    }

    @Override
    public void a(int code, boolean flag) {
    }

    @Override
    public void a(Hashtable<String, String> data) {
    }

    @Override
    public void a(boolean flag) {
    }

    @Override
    public void b() {
    }

    @Override
    public void b(int code, String message) {
    }

    @Override
    public void b(int code, Hashtable<String, String> data) {
    }

    @Override
    public void c() {
    }

    @Override
    public void c(boolean flag) {
    }

    @Override
    public void d() {
    }

    @Override
    public void d(int value) {
    }

    @Override
    public void d(boolean flag) {
    }

    @Override
    public void d(boolean flag, String message) {
    }

    @Override
    public void e() {
    }

    @Override
    public void g(int value) {
    }

    /**
     * The boolean-and-table overloads in this empty block drop their payloads, whereas b, c, d, e,
     * f and l with the same kind of parameters forward theirs.
     */
    @Override
    public void g(boolean flag, Hashtable<String, String> data) {
    }

    @Override
    public void h() {
    }

    @Override
    public void h(int value) {
    }

    @Override
    public void h(boolean flag) {
    }

    @Override
    public void h(boolean flag, Hashtable<String, Object> data) {
    }

    @Override
    public void i(int value) {
    }

    @Override
    public void i(boolean flag, Hashtable<String, Object> data) {
    }

    @Override
    public void j(boolean flag) {
    }

    @Override
    public void j(boolean flag, Hashtable<String, DeviceController.TlvStatus> data) {
    }

    @Override
    public void k(boolean flag) {
    }

    @Override
    public void k(boolean flag, Hashtable<String, DeviceController.TlvStatus> data) {
    }

    @Override
    public void p() {
    }

    @Override
    public void q() {
    }

    @Override
    public void v() {
    }

    /**
     * Last of the empty overrides; like the others it ignores the event entirely.
     */
    @Override
    public void w() {
    }
}
