/*
 * Finds out which stripe-reader model answers on the channel and, on success, returns a callback
 * that puts the SDK into listening mode. The first constructor starts a probe: createCallback
 * sends model-specific configuration frames, or plays a 2400 Hz tone when baud-rate setting is
 * off. It tries up to six times with a 400 ms pause between attempts and identifies the reader
 * type from the reply. The second constructor supplies an already known type, which skips probing.
 * Task.run executes createCallback on the task thread and then runs whatever Runnable it returns,
 * so a null return means nothing is reported to the listener.
 */
package com.lantafen.protocol.flow;

import com.zalratec.core.CaptureTypes.DeviceType;
import com.zalratec.core.CardReader;
import com.zalratec.core.CardReaderUtil;
import com.zalratec.core.CardReaderUtil.MsrReaderType;
import com.lantafen.protocol.CommService;
import com.lantafen.protocol.Logger2;
import com.lantafen.protocol.sdk.comm.ReaderChannel.Response;
import com.lantafen.protocol.sdk.comm.Tone;

public final class ConnectTask extends Task {
    /**
     * When true, each attempt sends a model-specific config frame; when false, the tone probe is
     * used. TaskManager passes its allowFallback flag here.
     */
    private final boolean setBaudRate;
    private CardReader.ConnectionManager config;
    /**
     * Set only by the second constructor. Non-null makes createCallback skip probing.
     */
    private CardReaderUtil.MsrReaderType connectedMode;
    public ConnectTask(TaskManager taskManager, CommService readerSdk, boolean setBaudRate, CardReader.ConnectionManager connectionProfile) {
        super(taskManager, readerSdk);
        this.setBaudRate = setBaudRate;
        this.config = connectionProfile;
    }

    public ConnectTask(TaskManager taskManager, CommService readerSdk, CardReaderUtil.MsrReaderType autoConfMsr) {
        super(taskManager, readerSdk);
        this.setBaudRate = false;
        this.config = null;
        this.connectedMode = autoConfMsr;
    }

    @Override
    public final TaskManager.Action getAction() {
        return TaskManager.Action.Connect;
    }

    @Override
    protected final void cleanup() {
        // Stops the channel like Task.cleanup but without its log line.
        if (this.commTask != null) {
            this.commTask.stop();
        }
    }

    @Override
    protected final Runnable createCallback() {
        final MsrReaderType connectedModeType;
        if (this.connectedMode != null) {
            Logger2.info(this.logTag, "connected " + this.connectedMode.modelCode);
            // Once a reader is known, channel retries are cut to one.
            if (this.params.retryCount > 1) {
                this.commTask.setRetryCount(1);
            }
            connectedModeType = this.connectedMode;
            // Task.run calls this after cleanup and after the state reset has been posted.
            return new Runnable() {
                @Override
                public final void run() {
                    if (connectedModeType.deviceType != null) {
                        ConnectTask.this.manager.setDeviceType(connectedModeType.deviceType);
                    }
                    CardReaderUtil.scaleEnabled = false;
                    ConnectTask.this.manager.startListening();
                    CardReaderUtil.lastEventTime = CardReaderUtil.getTimeMillis();
                }
            };
        }
        CardReaderUtil.lastEventTime = CardReaderUtil.getTimeMillis();
        // An unknown model is treated as UNIMAG, and the channel is reconfigured for it before any
        // frame is sent.
        if (CardReader.getDeviceModel() == DeviceType.DEVICE_UNKNOWN) {
            this.config.updateDeviceType(DeviceType.DEVICE_UNIMAG);
            this.commTask.reconfigure();
        }
        if (CardReader.getDeviceModel() == DeviceType.DEVICE_VP3300_AJ || CardReader.getDeviceModel() == DeviceType.DEVICE_UNIPAY_I_V) {
            // These two models first get two fixed frames with 1.5 s timeouts each. Their reply
            // payloads are cleared and CardReader.dataReady is reset before probing starts.
            String firstFrameHex = CardReaderUtil.padSync("5669564F7465636832000501000092EF");
            Response firstResponse = this.manager.readCardData(CardReaderUtil.parseHexStrict(firstFrameHex), 1.5d, this, this);
            if (!(firstResponse == null || firstResponse.payloads == null)){
                firstResponse.payloads.clear();
            }
            String secondFrameHex = CardReaderUtil.padSync("5669564F7465636832002C01000100380D");
            Response secondResponse = this.manager.readCardData(CardReaderUtil.parseHexStrict(secondFrameHex), 1.5d, this, this);
            CardReader.dataReady = false;

             if (!(secondResponse == null || secondResponse.payloads == null)){
                 secondResponse.payloads.clear();
             }
        }
        MsrReaderType msrReaderType = null;
        // Up to six attempts. The loop ends early on a recognized type, on a failed read, or when
        // waitBriefly reports an early wake-up.
        for (int retry = 1; retry <= 6; retry++) {
            // On the last attempt only, and not for the two models above, the output level is
            // flipped (1 becomes 0, any other value becomes 1) and the settings are pushed to the
            // channel.
            if (retry == 6 && CardReader.getDeviceModel() != DeviceType.DEVICE_VP3300_AJ && CardReader.getDeviceModel() != DeviceType.DEVICE_UNIPAY_I_V) {
                Logger2.info(this.logTag, "Connect Task: changing output wave direction");
                this.params.level = (short) (this.params.level == (short) 1 ? 0 : 1);
                this.commTask.applySettings(this.params);
            }
            if (this.setBaudRate) {
                Logger2.info(this.logTag, "set baud rate and channel level. baudrate = " + this.params.baudRate + " , level = " + ((int) this.params.frameFormat));
                Response response;
                // Each model has its own frame builder and reply timeout: 1.5 s for UNIMAG, 1.0 s
                // for UNIJACK, 1.5 s for the VP3300 AJ group and 3.0 s for all others. Here the
                // task is passed as both cancel check and listener.
                if (CardReader.getDeviceModel() == DeviceType.DEVICE_UNIMAG) {
                    Logger2.info(this.logTag, "Try to connect for UNIMAG with " + this.params.baudRate + " baud rate");
                    response = this.manager.readCardDataSecond(CardReaderUtil.buildConfigFrame(this.params), 1.5d, this, this);
                } else if (CardReader.getDeviceModel() == DeviceType.DEVICE_UNIJACK) {
                    Logger2.info(this.logTag, "Try to connect for UNIJACK with " + this.params.baudRate + " baud rate");
                    response = this.manager.readCardDataSecond(CardReaderUtil.buildConfigFrameAlt(this.params), 1.0d, this, this);
                } else if (CardReader.getDeviceModel() == DeviceType.DEVICE_VP3300_AJ || CardReader.getDeviceModel() == DeviceType.DEVICE_UNIPAY_I_V) {
                    Logger2.info(this.logTag, "Try to connect for VP3300 AJ with " + this.params.baudRate + " baud rate");
                    response = this.manager.readCardDataSecond(CardReaderUtil.buildUniPayCommand(this.params, this.params.baudRate), 1.5d, this, this);
                    // For these two models, success is only an exact match of the first payload
                    // against a fixed reply. They return here with a callback that just starts
                    // listening, without setting a device type or touching scale mode.
                    if (response != null && response.payloads != null && response.payloads.size() > 0 && response.payloads.get(0) != null && CardReaderUtil.encodeHex(response.payloads.get(0)).equalsIgnoreCase("5669564F74656368320030000000480E")) {
                        Logger2.info(this.logTag, "connected");
                        return new Runnable() {
                            @Override
                            public final void run() {
                                ConnectTask.this.manager.startListening();
                            }
                        };
                    }
                } else {
                    Logger2.info(this.logTag, "Try to connect for UNIPAY with " + this.params.baudRate + " baud rate");
                    response = this.manager.readCardDataSecond(CardReaderUtil.buildUniPayCommand(this.params, this.params.baudRate), 3.0d, this, this);
                }
                // A failed read ends the task with no callback, so the listener hears nothing.
                if (response.isFailed()) {
                    return null;
                }
                if (response.isValid()) {
                    // The whole payload list is passed in. INVALID means no known reader answered,
                    // and the loop tries again.
                    msrReaderType = MsrReaderType.identifyFromList(response.payloads);
                    if (msrReaderType != MsrReaderType.INVALID) {
                        break;
                    }
                }
            } else {
                Logger2.info(this.logTag, "tone");
                // Tone path: plays 2400 Hz, starts the channel listening and waits up to 2 s with
                // no command bytes. The tone is silenced again before the result is checked.
                this.stateControl.setTone(Tone.T_2400Hz);
                this.commTask.startListening();
                Response cmdResp = this.manager.readCardData(null, 2.0d, this, this);
                this.stateControl.setTone(null);
                if (cmdResp.isFailed()) {
                    return null;
                }
                if (cmdResp.isValid()) {
                    msrReaderType = MsrReaderType.identifyFromList(cmdResp.payloads);
                    if (msrReaderType != MsrReaderType.INVALID) {
                        break;
                    }
                }
            }
            // True means the 400 ms pause was cut short, normally by cancel(), so the task ends
            // without a callback.
            if (waitBriefly()) {
                return null;
            }
        }
        // A cancel during the last exchange aborts the read and is caught here, again with no
        // callback.
        if (this.cancelled) {
            return null;
        }
        // The VP3300 AJ group can only succeed through the early return inside the loop. Reaching
        // this point with one of them counts as a timeout even if a type was identified.
        if (msrReaderType == null || msrReaderType == MsrReaderType.INVALID || CardReader.getDeviceModel() == DeviceType.DEVICE_VP3300_AJ || CardReader.getDeviceModel() == DeviceType.DEVICE_UNIPAY_I_V) {
            Logger2.info(this.logTag, "timed out");
            return new Runnable() {
                @Override
                public final void run() {
                    CardReaderUtil.lastEventTime = CardReaderUtil.getTimeMillis();
                    // The listener gets timeout(23) on the task thread, after the task state reset
                    // has been posted.
                    ConnectTask.this.readerListener.timeout(23);
                }
            };
        }
        Logger2.info(this.logTag, "connected " + msrReaderType.modelCode);
        if (this.params.retryCount > 1) {
            this.commTask.setRetryCount(1);
        }
        // Copied into the final local that the anonymous Runnable captures.
        connectedModeType = msrReaderType;
        return new Runnable() { 
            @Override
            public final void run() {
                // The device type is applied only when the identified type carries one. Scale mode
                // is turned off, and the event timestamp is refreshed after listening starts.
                if (connectedModeType.deviceType != null) {
                    ConnectTask.this.manager.setDeviceType(connectedModeType.deviceType);
                }
                CardReaderUtil.scaleEnabled = false;
                ConnectTask.this.manager.startListening();
                CardReaderUtil.lastEventTime = CardReaderUtil.getTimeMillis();
            }
        };
    }
}
