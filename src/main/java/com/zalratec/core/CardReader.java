package com.zalratec.core;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import com.d.a.usb.UsbController;
import com.d.a.usb.UsbListener;
import com.d.a.usb.UsbReader;
import com.zalratec.core.CaptureTypes.DeviceType;
import com.lantafen.bluetooth.AudioUtil;
import com.lantafen.bluetooth.BleReaderController;
import com.lantafen.bluetooth.BtHandler;
import com.lantafen.bluetooth.BtleHandler;
import com.lantafen.protocol.CommManager;
import com.lantafen.protocol.Logger2;
import com.lantafen.protocol.flow.AudioSwipeTask;
import com.lantafen.protocol.flow.ConnectTask;
import com.lantafen.protocol.flow.SwipeTask;
import com.lantafen.protocol.flow.TaskManager.Result;
import com.lantafen.protocol.flow.TaskManager;
import com.lantafen.serial.Rs232Controller;
import com.lantafen.serial.Rs232Listener;
import com.lantafen.serial.Rs232Reader;
import com.zalratec.core.CardReaderUtil.EmvPhase;
import com.lantafen.protocol.sdk.comm.ReaderChannel;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;


public final class CardReader {

    private static final int BUFFER_SIZE = 4000;

    public static int commandRetries = 3;
    public static BluetoothDevice bluetoothDevice;
    public static BtleHandler bleHandler;
    public static boolean enabled = true;
    public static double amountFactor = 1.0;
    public static double amountValue;
    public static int counter;
    public static int timeoutSeconds = 30;
    public static byte[] configBytes;
    public static boolean autoConfigure = true;
    public static boolean verbose;
    public static boolean scanning;
    public static boolean firmwareUpdate;
    public static boolean computeAesKek;
    public static int attemptCount;
    public static boolean aborted;
    public static boolean needsDriverSwitch;
    public static boolean kioskMode;
    public static boolean modeChanged;
    public static boolean needsReconnect;
    private static boolean fallbackAllowed = true;
    public static boolean debugEnabled;
    private static int bufferedLength;
    private static boolean readLocked;
    private static boolean writeLocked;
    private static boolean locked;
    private static boolean stopped;
    private static boolean pollingEnabled;
    private static byte[] rawFrame;
    private static byte[] cachedFrame;
    private static int lastCommandCode = -1;
    private static int lastResponseCode = -1;
    public static boolean busy;
    static UsbReader cardReader;
    public static Context context;
    public static boolean connecting;
    public static boolean connectRequested;
    public static int retryCount = 1;
    static boolean ready = true;
    public static boolean waitingForDevice;
    /** When set, the USB detach and permission receivers are not registered. */
    public static boolean skipUsbReceiverRegistration;
    public static boolean connectionPending;
    public static boolean inCallback;
    public static boolean bondRequested;
    public static boolean bondStateChanged;
    public static DeviceType deviceType = DeviceType.DEVICE_UNIMAG;
    public static DeviceType detectedDeviceType = DeviceType.DEVICE_UNKNOWN;
    private static byte[] rxBuffer = new byte[BUFFER_SIZE];
    private boolean waitingForBond;
    private ParserCallback config;
    private DeviceState emvData;
    private Map<String, String> results;
    Rs232Reader comChannel = null;
    BtHandler audioTask = null;
    BtleHandler audioReader = null;
    private byte frameFormat = 4;
    private boolean usbReady = false;
    private boolean btReady = false;
    private Map<String, byte[]> pendingData = null;
    private Map<String, byte[]> pendingSwipe = null;
    private SerialCallback usbCallback = null;
    private ConnectionListener2 serialCallback = null;
    private BluetoothListener commCallback = null;
    private boolean alternateMode = false;
    private boolean usbReady2 = false;
    boolean connecting2 = false;
    private boolean btReady2 = false;
    private boolean retryPending = false;
    private boolean active = true;
    private int timeoutSeconds2 = 30;
    private boolean cancelInProgress = false;
    public byte mode = 0;
    private BluetoothAdapter bluetoothAdapter = null;
    boolean scanDone = false;
    private long scanPeriod = 5000L;
    private BluetoothAdapter.LeScanCallback leScanner = null;
    private String deviceAddress = "00:1C:97:14:FD:34";
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        @SuppressLint("NewApi")
        public final void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (CardReader.getDeviceType() == DeviceType.DEVICE_NEO2_BT && !waitingForBond) {
                return;
            }
            String deviceId = CardReaderUtil.getDeviceId();
            if (deviceId != null) {
                // The configured id is either a MAC address (XX:XX:XX:XX:XX:XX) or a device name
                if (deviceId.length() == 17 && deviceId.charAt(2) == ':' && deviceId.charAt(5) == ':' && deviceId.charAt(8) == ':'
                        && deviceId.charAt(11) == ':' && deviceId.charAt(14) == ':') {
                    String address = device.getAddress();
                    if (address != null && address.equalsIgnoreCase(deviceId)) {
                        // 12 = bonded
                        if (CardReader.getDeviceType() == DeviceType.DEVICE_NEO2_BT && device.getBondState() != 12) {
                            CardReader.cancelBondWait(CardReader.this);
                            return;
                        }
                        BleReaderController.setPendingDevice(device);
                        deviceAddress = address;
                        if (!scanDone) {
                            CardReader.connectToDevice(CardReader.this);
                            return;
                        }
                    }
                } else {
                    String name = device.getName();
                    if (name != null && name.equals(deviceId)) {
                        if (CardReader.getDeviceType() == DeviceType.DEVICE_NEO2_BT && device.getBondState() != 12) {
                            CardReader.cancelBondWait(CardReader.this);
                            return;
                        }
                        BleReaderController.setPendingDevice(device);
                        bluetoothAdapter.stopLeScan(leScanCallback);
                        deviceAddress = device.getAddress();
                        if (!scanDone) {
                            CardReader.connectToDevice(CardReader.this);
                        }
                    }
                }
            }
        }
    };
    public static boolean connected2 = false;
    DeviceType deviceModel = DeviceType.DEVICE_UNKNOWN;
    byte[] lastCommand = null;
    private int lastErrorCode = 0;
    private Handler handler = new Handler();
    private Runnable scanStopTask = new Runnable() {
        @Override
        public final void run() {
            CardReader.finishScan(CardReader.this);
        }
    };
    private Runnable swipeTask = new Runnable() {
        @Override
        public final void run() {
            enabled = true;
            if (aborted) {
                CardReader reader = CardReader.this;
                DeviceState state = emvData;
                if (!aborted) {
                    if (state != null) {
                        state.lastError = null;
                    }
                } else if (state != null) {
                    if (state.online) {
                        if (state.challenge != null && state.challenge.length > 1) {
                            ParseState parseState = new ParseState();
                            parseState.deviceInfo = new DeviceState();
                            byte[] payload = new byte[state.challenge.length - 1];
                            System.arraycopy(state.challenge, 1, payload, 0, payload.length);
                            // parse the TLV reply and fill the tag maps
                            Map header = CardReaderUtil.parseTlv(payload);
                            if (header != null) {
                                parseState.tagsA = (Map) header.get("tags");
                                parseState.tagsB = (Map) header.get("encrypted");
                                parseState.tagsC = (Map) header.get("masked");
                            }
                            reader.fillResponseTags(parseState);
                            state.lastError = parseState.deviceInfo.lastError;
                        } else if (state != null) {
                            state.lastError = null;
                        }
                    } else if (state.rawReply != null && state.rawReply.length > 0) {
                        state.lastError = CardReaderUtil.bytesToHex(state.rawReply);
                    } else if (state != null) {
                        state.lastError = null;
                    }
                }
            }
            callback.swipeMSRData(emvData);
        }
    };
    private Runnable timeout24Task = new Runnable() {
        @Override
        public final void run() {
            enabled = true;
            callback.timeout(24);
        }
    };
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
            if (lastErrorCode != 61088 && lastErrorCode != 61168) {
                enabled = true;
            }
            callback.timeout(lastErrorCode);
        }
    };
    private final Object lock = new Object();
    private boolean stopRequested = false;
    private boolean scanActive = false;
    ConnectionManager listener;
    final CommManager codec;
    final TaskManager taskManager;
    TerminalEvents callback;
    private NativeHost nativeHost;
    private SdkMarker hostSession;

    public static TaskManager getFrameProcessor(CardReader instance) {
        return instance.taskManager;
    }

    public CardReader(TerminalEvents dataListener, Context context) {
        CardReader.context = context;
        listener = new ConnectionManager();
        codec = new CommManager(dataListener, context, listener);
        if (Build.VERSION.SDK_INT >= 12) {
            connecting2 = true;
        }
        if (connecting2) {
            usbCallback = new SerialCallback();
        }
        serialCallback = new ConnectionListener2();
        commCallback = new BluetoothListener();
        taskManager = new TaskManager(dataListener, context, listener);
        taskManager.allowFallback = true;
        callback = dataListener;
        nativeHost = null;
        hostSession = null;
        CommManager.device = this;
    }

    static void setActive(CardReader reader) {
        reader.active = true;
    }

    public static DeviceType getDeviceModel() {
        return deviceType;
    }

    public static void onConnect() {
        fallbackAllowed = false;
    }

    public final boolean connectDevice(DeviceType deviceType) {
        scanning = true;
        attemptCount = 0;
        if (CardReader.deviceType == DeviceType.DEVICE_VP3300_BT || CardReader.deviceType == DeviceType.DEVICE_VP8800_BT
                || CardReader.deviceType == DeviceType.DEVICE_NEO2_BT || CardReader.deviceType != deviceType || emvEnabled
                || kioskMode || needsDriverSwitch || needsReconnect) {
            if (isDeviceReady()) {
                return CardReader.deviceType == DeviceType.DEVICE_VP3300_BT || CardReader.deviceType == DeviceType.DEVICE_VP8800_BT
                        || CardReader.deviceType == DeviceType.DEVICE_NEO2_BT;
            }
            CardReader.deviceType = deviceType;
            emvEnabled = false;
            kioskMode = false;
            needsDriverSwitch = false;
            needsReconnect = false;
            CardReaderUtil.deviceConfigured = false;
            if ((CardReader.deviceType == DeviceType.DEVICE_NEO2_USB || CardReader.deviceType == DeviceType.DEVICE_NEO2_BT)
                    && nativeHost == null) {
                nativeHost = (NativeHost) callback;
            }
            if (isUsbBtStick()) {
                if (cardReader != null) {
                    cardReader.disconnect();
                }
                if (comChannel != null) {
                    comChannel.onConnected();
                }
                if (audioReader != null) {
                    audioReader.close();
                }
                if (audioTask != null) {
                    audioTask.close();
                }
                audioTask = null;
                audioReader = null;
                cardReader = null;
                comChannel = null;
                codec.reader.close();
                CommManager.device = this;
            }
            CardReaderUtil.setDeviceType(deviceType);
            if (deviceType == DeviceType.DEVICE_UNIMAG_PRO) {
                taskManager.allowFallback = false;
            }
            // Depending on the device type the matching transport is created
            if (!isUsbBtStick()) {
                if (isBtPay()) {
                    if (cardReader != null) {
                        cardReader.disconnect();
                    }
                    if (comChannel != null) {
                        comChannel.onConnected();
                    }
                    if (audioReader != null) {
                        audioReader.close();
                    }
                    cardReader = null;
                    audioReader = null;
                    comChannel = null;
                    if (audioTask != null) {
                        return false;
                    }
                    audioTask = new BtHandler(commCallback, context, listener);
                } else if (isBluetooth2()) {
                    if (cardReader != null) {
                        cardReader.disconnect();
                    }
                    if (comChannel != null) {
                        comChannel.onConnected();
                    }
                    if (audioTask != null) {
                        audioTask.close();
                    }
                    cardReader = null;
                    comChannel = null;
                    audioTask = null;
                    if (audioReader == null) {
                        if (CardReader.deviceType != DeviceType.DEVICE_VP3300_BT && CardReader.deviceType != DeviceType.DEVICE_VP8800_BT) {
                            if (CardReader.deviceType == DeviceType.DEVICE_NEO2_BT) {
                                BleReaderController.protocolType = 2;
                            }
                        } else {
                            BleReaderController.protocolType = 1;
                        }
                        audioReader = new BtleHandler(commCallback, context, listener);
                    }
                } else if (isRs232()) {
                    if (cardReader != null) {
                        cardReader.disconnect();
                    }
                    if (comChannel != null) {
                        comChannel.onConnected();
                    }
                    if (audioReader != null) {
                        audioReader.close();
                    }
                    if (audioTask != null) {
                        audioTask.close();
                    }
                    audioTask = null;
                    audioReader = null;
                    cardReader = null;
                    comChannel = new Rs232Reader(serialCallback, context, listener, "android_serialport_api.sample_preferences", "115200");
                } else {
                    if (cardReader != null) {
                        cardReader.disconnect();
                    }
                    if (comChannel != null) {
                        comChannel.onConnected();
                    }
                    if (audioReader != null) {
                        audioReader.close();
                    }
                    if (audioTask != null) {
                        audioTask.close();
                    }
                    audioTask = null;
                    audioReader = null;
                    comChannel = null;
                    if (CardReader.deviceType != DeviceType.DEVICE_NEO2_USB && CardReader.deviceType != DeviceType.DEVICE_KIOSK_III) {
                        cardReader = new UsbReader(usbCallback, context, listener, config);
                    } else {
                        cardReader = new UsbReader(usbCallback, context, listener, config);
                    }
                }
            }
        }
        return true;
    }

    static void markScanDone(CardReader reader) {
        reader.scanDone = true;
    }

    static void cancelBondWait(CardReader reader) {
        reader.waitingForBond = false;
    }

    public static DeviceType getDeviceType() {
        return deviceType;
    }

    /**
     * True while the exchange in progress is to be dropped: a listener callback runs and a command
     * is pending or the transaction was cancelled. The serial and USB read loops poll it.
     */
    public static boolean onError() {
        return inCallback && (commandPending || cancelled2);
    }

    public static boolean isConnecting() {
        return connecting;
    }

    public final void release() {
        if (isUsbBtStick()) {
            codec.reader.stop();
            codec.reader.release();
            taskManager.stopTask();
            codec.stopListening();
        }
    }

    public final boolean isDeviceReady() {
        if (isUsbBtStick()) {
            return codec.listening;
        }
        if (isBtPay()) {
            if (audioTask == null) {
                return false;
            }
            return AudioUtil.isAvailable();
        }
        if (isBluetooth2()) {
            if (audioReader == null) {
                return false;
            }
            return BleReaderController.isConnected();
        }
        if (isRs232()) {
            if (comChannel == null) {
                return false;
            }
            return comChannel.connected;
        }
        if (cardReader == null) {
            return false;
        }
        return cardReader.connected;
    }

    public static boolean isTransacting() {
        return transacting;
    }

    public static int onData(byte[] dest) {
        while (readLocked) {
            try {
                Thread.sleep(50L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        writeLocked = true;
        if (bufferedLength > 0) {
            int length = bufferedLength;
            System.arraycopy(rxBuffer, 0, dest, 0, length);
            Arrays.fill(rxBuffer, (byte) 0);
            bufferedLength = 0;
            writeLocked = false;
            return length;
        }
        writeLocked = false;
        return 0;
    }

    /**
     * Strips the transport framing from the reader's raw reply and leaves the payload
     * in the buffer's data. Frames starting with the 8-byte header carry a status byte
     * at offset 11 and a big-endian payload length at offsets 12-13; when the buffer
     * lists further frame offsets their payloads are appended.
     *
     * @param buffer the buffer holding the raw reply
     * @param offset the number of leading payload bytes to skip; for other frames, the number of
     *               header bytes kept before the payload (1 keeps the status byte)
     */
    private static void parseFrame(DecodeBuffer buffer, int offset) {
        if (buffer.data != null && buffer.data.length != 0) {
            byte[] magic1 = new byte[]{0x56, 0x69, 0x56, 0x4F, 0x74, 0x65, 0x63, 0x68};
            byte[] prefix = new byte[8];
            if (buffer.data.length > 8) {
                System.arraycopy(buffer.data, 0, prefix, 0, 8);
            }
            byte[] frame = new byte[buffer.data.length];
            System.arraycopy(buffer.data, 0, frame, 0, frame.length);
            if (deviceType == DeviceType.DEVICE_BTMAG) {
                buffer.data = new byte[frame.length - 2];
                System.arraycopy(frame, 2, buffer.data, 0, frame.length - 2);
                return;
            }
            if (deviceType == DeviceType.DEVICE_UNIMAG) {
                return;
            }
            if (Arrays.equals(prefix, magic1)) {
                if (frame.length < 15) {
                    return;
                }
                buffer.length = frame[11];
                int payloadLen = ((frame[12] & 0xFF) * 256) + (frame[13] & 0xFF);
                if (payloadLen + 16 > frame.length) {
                    return;
                }
                if (payloadLen <= 0) {
                    buffer.data = new byte[0];
                    return;
                }
                int start = payloadLen - offset;
                buffer.data = new byte[start];
                System.arraycopy(frame, offset + 14, buffer.data, 0, start);
                if (buffer.indices != null) {
                    for (int i = 0; i < buffer.indices.length; i++) {
                        int end;
                        int segmentStart;
                        if (i == buffer.indices.length - 1) {
                            end = frame.length;
                            segmentStart = buffer.indices[i];
                        } else {
                            end = buffer.indices[i + 1];
                            segmentStart = buffer.indices[i];
                        }
                        int segmentLen = end - segmentStart;
                        if (segmentStart < 0 || end > frame.length || segmentLen < 14) {
                            return;
                        }
                        byte[] segment = new byte[segmentLen];
                        System.arraycopy(frame, buffer.indices[i], segment, 0, segmentLen);
                        buffer.indices[i] = payloadLen;
                        payloadLen = ((segment[12] & 0xFF) * 256) + (segment[13] & 0xFF);
                        if (payloadLen + 14 > segmentLen) {
                            return;
                        }
                        if (payloadLen > 0) {
                            byte[] prev = new byte[buffer.data.length];
                            System.arraycopy(buffer.data, 0, prev, 0, buffer.data.length);
                            buffer.data = new byte[Math.max(buffer.indices[i], prev.length) + payloadLen];
                            System.arraycopy(prev, 0, buffer.data, 0, prev.length);
                            System.arraycopy(segment, 14, buffer.data, prev.length, payloadLen);
                        }
                    }
                    return;
                }
            } else {
                // Little-endian length at offsets 1-2
                int payloadLen = ((frame[2] & 0xFF) * 256) + (frame[1] & 0xFF);
                payloadLen -= 1;
                if (payloadLen + 6 + 1 > frame.length) {
                    return;
                }
                int copyLen = payloadLen + offset;
                if (copyLen > 0) {
                    buffer.data = new byte[copyLen];
                    System.arraycopy(frame, 4 - offset, buffer.data, 0, copyLen);
                    return;
                }
                buffer.data = new byte[0];
            }
            return;
        }
    }

    static TaskManager.Result sendDefaultCommand(CardReader reader, String command, DecodeBuffer buffer) {
        return reader.sendCommandWithTimeout(command, 0, buffer);
    }

    /*
     * Sends hex command strings to a card reader over the transport that the static deviceType
     * selects. Devices that isNotUsbOrBtDevice accepts go through the TaskManager. Classic Bluetooth
     * goes through audioTask, BLE through audioReader, RS232 through comChannel, and every other
     * device through the static USB cardReader. sendCommandWithTimeout waits and copies the reply into
     * a DecodeBuffer, while sendCommand only writes. readData and readRawData are built on the waiting
     * path: they check the active and enabled flags and device readiness, set transacting, wait in
     * resetState while blocked is set, then send a device-specific read command and slice the payload
     * out of the reply. Most state is static, so deviceType, the flags and
     * CardReaderUtil.defaultTimeout are shared by every instance.
     */












    /**
     * Controls card reader devices over their supported connections.
     */

	
	/**
	 * Set to true before every send on the VP3300_AJ and UNIPAY_I_V path of both send methods;
	 * nothing in this class clears it.
	 */
	private static boolean ajPending = false;
	
	/**
	 * Enable/disable the CardReader
	 */
	/**
	 * Total retry count if AJ no response
	 */


	/**
	 * Static USB reader used by the final branch of both send methods, shared by all instances; it
	 * must be assigned before a USB device command is sent.
	 */
	
	/**
	 * resetState polls this every 100 ms while it is true, so code elsewhere must clear it or
	 * readData and readRawData never proceed.
	 */
	public static boolean blocked = false;

	public static boolean audioVolumeSet = false;

	/**
	 * Set to true at the start of readData and readRawData and cleared on every return path after
	 * resetState.
	 */
	public static boolean transacting = false;

	public static boolean beepOnSwipe = false;

	/**
	 * For devices other than MINISMART_II, resetState waits on blocked only while this is true.
	 */
	public static boolean dataAvailable = false;

	/**
	 * For MINISMART_II, resetState waits on blocked only while this is true.
	 */
	public static boolean augustaMode = false;

	/**
	 * Selects the transport, framing, default timeout and reply slicing in every method below.
	 */


	/**
	 * RS232 channel; its connected flag decides whether either send method writes anything.
	 */

	/**
	 * Classic Bluetooth handler; when its ready flag is false, neither send method writes to it.
	 */

	/**
	 * BLE handler; the waiting path sends through it, while the no-wait path writes through its
	 * controller.
	 */

	boolean paused = false;

	/**
	 * When false, readData and readRawData return before any I/O.
	 */

	/**
	 * Its deviceState, when present, supplies the command delay passed to buildCommand.
	 */


	/**
	 * Receives a copy of each outgoing frame through dataInOutMonitor before it is written; every
	 * branch calls it, so it must not be null.
	 */

	/**
	 * Sends a command message to the device with a specific timeout value to
	 * wait for the response.
	 *
	 * @param request
	 *            The hex string for the command.
	 * @param timeout
	 *            The time (in seconds) to wait before aborting the transaction immediately.
	 * @param response
	 *            The response from the reader
	 * @return One of the Result status values
	 */
	public TaskManager.Result sendCommandWithTimeout(String request, int timeout, DecodeBuffer response) {

		// UNIMAG_PRO is rejected before any shared state or timeout is touched.
		if (deviceType == DeviceType.DEVICE_UNIMAG_PRO) {
			return TaskManager.Result.NOT_SUPPORTED;
		}
		// Any branch that does not overwrite this returns NO_RESPONSE, for example a disconnected
		// RS232 or USB channel.
		TaskManager.Result ret = Result.NO_RESPONSE;
		if (isUsbBtStick()) {
			// Records the time of this exchange; a timeout of 0 is stored as a 5 second default.
			CardReaderUtil.lastEventTime = CardReaderUtil.getTimeMillis();
			if (timeout == 0) {
				CardReaderUtil.defaultTimeout = 5;
			} else {
				CardReaderUtil.defaultTimeout = timeout;
			}
			short ms;
			// Uses the device's own command delay when known, else 200 ms; only the generic
			// buildCommand branch uses it.
			if (codec.deviceState != null) {
				ms = codec.deviceState.effectiveTimeout();
			} else {
				ms = 200;
			}
			if (deviceType == DeviceType.DEVICE_UNIMAG || deviceType == DeviceType.DEVICE_UNIJACK) { // unimag
				// Converts the hex string directly to bytes, with no framing added.
				byte[] commandBytes = CardReaderUtil.hexToBytes(request);
				callback.dataInOutMonitor(commandBytes, false);
				ret = taskManager.sendCommand(commandBytes, response);
			} else if (deviceType == DeviceType.DEVICE_VP3300_AJ || deviceType == DeviceType.DEVICE_UNIPAY_I_V) {

				ajPending = true;
				if (request == null) {
					callback.dataInOutMonitor(null, false);
					ret = taskManager.sendCommand(null, response);
				} else {
					// The request is padded by padSync before the strict hex parse; a null request
					// is passed to the TaskManager as null.
					request = CardReaderUtil.padSync(request); // 동기화
					byte[] output = CardReaderUtil.parseHexStrict(request);
					callback.dataInOutMonitor(output, false);
					ret = taskManager.sendCommand(output, response);
				}
				
			} else {
				// The command bytes are built from the request plus the delay in ms.
				byte[] commandBytes = CardReaderUtil.buildCommand(request, ms);
				callback.dataInOutMonitor(commandBytes, false);
				ret = taskManager.sendCommand(commandBytes, response);
			}
			// SDK_BUSY is kept; any other status, even SUCCESS, becomes NO_RESPONSE when no reply
			// data arrived, so SUCCESS here implies response.data is set.
			if (ret == Result.SDK_BUSY) {
				ret = Result.SDK_BUSY;
			} else if (response.data == null) {
				ret = Result.NO_RESPONSE;
			}
		} else if (isBtPay()) {
			byte[] input = null;
			byte[] output = null;
			/* Sends via Bluetooth */
			input = CardReaderUtil.buildFramedHex(request);
			callback.dataInOutMonitor(input, false);
			if (this.audioTask.ready) {
				// setDisconnected is called on the controller before every readResponse on this
				// path.
				this.audioTask.controller.setDisconnected();
				input = CardReaderUtil.buildFramedHex(request);
				Logger2.info("**sendCommand**",
						CardReaderUtil.bytesToHex(input) + " timeout: " + timeout);
				output = this.audioTask.controller.readResponse(input, timeout);
			}
			if (output != null) {
				// The reply is copied into a new array so that response.data does not share the
				// controller's array.
				response.data = new byte[output.length];
				System.arraycopy(output, 0, response.data, 0, output.length);
				ret = Result.SUCCESS;
			} else {
				ret = Result.NO_RESPONSE;
			}
		} else if (isBluetooth2()) {
			byte[] input = null;
			byte[] output = null;

			input = CardReaderUtil.buildFramedHex(request);
			// Frames over 2048 bytes return BLE_CMD_OVERFLOW before anything is monitored or sent.
			if (input.length > 2048) {
				ret = Result.BLE_CMD_OVERFLOW;
			} else {
				/* Sends via BluetoothLE */
				callback.dataInOutMonitor(input, false);
				// The BLE handler receives the original hex string and timeout; the framed bytes
				// are used only for the size check and the monitor.
				output = this.audioReader.sendCommand(request, timeout);
				if (output != null) {
					response.data = new byte[output.length];
					System.arraycopy(output, 0, response.data, 0, output.length);
					ret = Result.SUCCESS;
				} else {
					ret = Result.NO_RESPONSE;
				}
			}
		} else if (isRs232()) { /* For RS232 */
			byte[] slice = null;
			// This local shadows the field of the same name and records only whether the RS232
			// channel was connected.
			boolean active = true;
			// For VP3300_COM, a timeout of 0 becomes 3 in both defaultTimeout and the local value;
			// on this path the timeout is only logged and is not passed to sendAndReceive.
			if (deviceType == DeviceType.DEVICE_VP3300_COM) {
				if (timeout == 0) {
					CardReaderUtil.defaultTimeout = 3;
					timeout = 3;
				} else {
					CardReaderUtil.defaultTimeout = timeout;
				}
			}
			byte[] input = CardReaderUtil.buildFramedHex(request);

			if (deviceType == DeviceType.DEVICE_VP3300_COM) {
				// The monitor receives the frame without its first byte, so a 10-byte frame is
				// reported as the 9 bytes from index 1; other COM devices report null because
				// slice is still null here.
				if (input != null && input.length > 1) {
					byte[] toBeOutput = new byte[input.length - 1];
					System.arraycopy(input, 1, toBeOutput, 0,
							toBeOutput.length);
					callback.dataInOutMonitor(toBeOutput, false);
				} else
					callback.dataInOutMonitor(slice, false);
			} else {
				callback.dataInOutMonitor(slice, false);
			}
			// A null frame means there is nothing to write: onReaderReady is called and SUCCESS is
			// returned without any exchange.
			if (input == null) {
				this.comChannel.onReaderReady();
				ret = Result.SUCCESS;
			} else {
				if (this.comChannel.connected) {
					// For partner devices, comChannel is stopped for the exchange and started
					// again after the reply, in that order.
					if (CardReaderUtil.isPartnerDevice()) {
						this.comChannel.stop();
					}
					// Clearing first drops bytes left from earlier traffic so that they are not
					// read as this command's reply.
					comChannel.controller.flushOutput();
					input = CardReaderUtil.buildFramedHex(request);
					Logger2.info("**sendCommand**",
							CardReaderUtil.bytesToHex(input)
									+ " timeout: " + timeout);
					slice = comChannel.controller.sendAndReceive(input);
					if (CardReaderUtil.isPartnerDevice()) {
						this.comChannel.start();
					}
				} else
					active = false;

				// When the channel was disconnected, ret keeps its NO_RESPONSE default.
				if (active == true) {
					if (slice != null) {
						response.data = new byte[slice.length];
						System.arraycopy(slice, 0, response.data, 0, slice.length);
						ret = Result.SUCCESS;
					} else {
						ret = Result.NO_RESPONSE;
					}
				}
			}
		} else { /* For USB */
			boolean exit = false;
			byte[] slice = null;

			// Timeout rules for USB: these eight types and the VP8800 pair turn 0 into 3 and store
			// the value in defaultTimeout. AUGUSTA and MINISMART_II change only the local 0 to 3,
			// and other types keep the value passed in. For example, NEO2_USB with 7 stores 7, and
			// AUGUSTA with 0 passes 3 to sendAndReceive.
			if (deviceType == DeviceType.DEVICE_VP3300_AJ_USB ||
					deviceType == DeviceType.DEVICE_UNIPAY_I_V_USB ||
					deviceType == DeviceType.DEVICE_KIOSK_III ||
					deviceType == DeviceType.DEVICE_VENDI ||
					deviceType == DeviceType.DEVICE_VP3300_USB ||
					deviceType == DeviceType.DEVICE_VP3300_BT_USB ||
					deviceType == DeviceType.DEVICE_VP2000 ||
					deviceType == DeviceType.DEVICE_NEO2_USB) {
				if (timeout == 0) {
					CardReaderUtil.defaultTimeout = 3;
					timeout = 3;
				} else {
					CardReaderUtil.defaultTimeout = timeout;
				}
			} else if (deviceType == DeviceType.DEVICE_VP8800 ||
					deviceType == DeviceType.DEVICE_VP8800_BT) {
				if (timeout == 0) {
					CardReaderUtil.defaultTimeout = 3;
					timeout = 3;
				} else {
					CardReaderUtil.defaultTimeout = timeout;
				}
			} else if (deviceType != DeviceType.DEVICE_MINISMART_II) {
				if (deviceType == DeviceType.DEVICE_AUGUSTA && timeout == 0) {
					timeout = 3;
				}
			} else if (deviceType == DeviceType.DEVICE_MINISMART_II
					&& timeout == 0) {
				timeout = 3;
			}

			byte[] input = CardReaderUtil.buildFramedHex(request);
			// The same eight types report the frame without its first byte; all other USB types
			// report a full copy of the frame.
			if (deviceType == DeviceType.DEVICE_VP3300_AJ_USB ||
					deviceType == DeviceType.DEVICE_UNIPAY_I_V_USB ||
					deviceType == DeviceType.DEVICE_KIOSK_III ||
					deviceType == DeviceType.DEVICE_VENDI ||
					deviceType == DeviceType.DEVICE_VP3300_USB ||
					deviceType == DeviceType.DEVICE_VP3300_BT_USB ||
					deviceType == DeviceType.DEVICE_VP2000 ||
					deviceType == DeviceType.DEVICE_NEO2_USB) {
				if (input != null && input.length > 1) {
					byte[] toBeOutput = new byte[input.length - 1];
					System.arraycopy(input, 1, toBeOutput, 0,
							toBeOutput.length);
					callback.dataInOutMonitor(toBeOutput, false);
				} else
					callback.dataInOutMonitor(slice, false);
			} else {
				if (input != null && input.length > 0) {
					byte[] toBeOutput = new byte[input.length];
					System.arraycopy(input, 0, toBeOutput, 0,
							toBeOutput.length);
					callback.dataInOutMonitor(toBeOutput, false);
				} else
					callback.dataInOutMonitor(slice, false);
			}
			// A null frame triggers writeNothing and SUCCESS, with no reply expected.
			if (input == null) {
				cardReader.writeNothing();
				ret = Result.SUCCESS;
			} else {
				if (cardReader.connected) {
					if (CardReaderUtil.isPartnerDevice()) {
						cardReader.stop();
					}
					// SECUREMAG and SECUREMAG_KB keep their buffer before the exchange; this check
					// reads CardReaderUtil.getDeviceType(), not the static field.
					if (CardReaderUtil.getDeviceType() == DeviceType.DEVICE_SECUREMAG
							|| CardReaderUtil.getDeviceType() == DeviceType.DEVICE_SECUREMAG_KB) {
					} else {
						cardReader.controller.clearBuffer();
					}
					input = CardReaderUtil.buildFramedHex(request);
					Logger2.info("**sendCommand**",
							CardReaderUtil.bytesToHex(input)
									+ " timeout: " + timeout);

					// Unlike RS232, the USB exchange receives the adjusted timeout.
					slice = cardReader.controller.transceive(input, timeout);
					if (CardReaderUtil.isPartnerDevice()) {
						cardReader.start();
					}
				} else
					exit = true;

				if (exit == false) {
					if (slice != null) {
						response.data = new byte[slice.length];
						System.arraycopy(slice, 0, response.data, 0,
								slice.length);
						ret = Result.SUCCESS;
					} else {
						ret = Result.NO_RESPONSE;
					}
				}
			}
		}
		// SUCCESS is returned only with a freshly copied response.data or for a null frame.
		return ret;
	}

	/**
	 * Sends a command without waiting for the response.
	 */
	private Result sendCommand(String request) {
		// Same rejection as the waiting variant, so UNIMAG_PRO never writes.
		if (deviceType == DeviceType.DEVICE_UNIMAG_PRO) {
			return TaskManager.Result.NOT_SUPPORTED;
		}
		TaskManager.Result ret = Result.NO_RESPONSE;
		if (isUsbBtStick()) {
			CardReaderUtil.lastEventTime = CardReaderUtil.getTimeMillis();
			// With no timeout parameter, this path always records a 5 second default.
			CardReaderUtil.defaultTimeout = 5;

			short ms;
			if (codec.deviceState != null) {
				ms = codec.deviceState.effectiveTimeout();
			} else {
				ms = 200;
			}
			if (deviceType == DeviceType.DEVICE_UNIMAG || deviceType == DeviceType.DEVICE_UNIJACK) { /* Only for unimag */
				byte[] commandBytes = CardReaderUtil.hexToBytes(request);
				callback.dataInOutMonitor(commandBytes, false);
				// sendCommandNoWait returns at once; the reply is never read by this method.
				ret = taskManager.sendCommandNoWait(commandBytes);

			} else if (deviceType == DeviceType.DEVICE_VP3300_AJ || deviceType == DeviceType.DEVICE_UNIPAY_I_V) { /* Only for AJ */

				ajPending = true;

				if (request == null) {
					callback.dataInOutMonitor(null, false);
					ret = taskManager.sendCommandNoWait((byte[]) null);

				} else {
					request = CardReaderUtil.padSync(request); // padding sync
					byte[] output = CardReaderUtil.parseHexStrict(request);
					callback.dataInOutMonitor(output, false);
					ret = taskManager.sendCommandNoWait(output);
				}

			} else {
				byte[] commandBytes = CardReaderUtil.buildCommand(request, ms);
				callback.dataInOutMonitor(commandBytes, false);
				ret = taskManager.sendCommandNoWait(commandBytes);
				
			}
			
			// Unlike the waiting variant, there is no check for missing reply data.
			if (ret == Result.SDK_BUSY) {
				ret = Result.SDK_BUSY;
			}
		} else if (isBtPay()) {
			byte[] input = null;
			input = CardReaderUtil.buildFramedHex(request);
			callback.dataInOutMonitor(input, false);

			// When audioTask is not ready, SUCCESS is returned without a write, although the frame
			// was already reported to the monitor.
			if (audioTask.ready == false) {
				return Result.SUCCESS;
			}

			audioTask.controller.setDisconnected();
			input = CardReaderUtil.buildFramedHex(request);
			Logger2.info("**sendCommand**",
					CardReaderUtil.bytesToHex(input) + " timeout: 5");
			// The write is done without waiting for a reply, and SUCCESS follows regardless.
			audioTask.controller.sendCommand(input);

			ret = Result.SUCCESS;
		} else if (isBluetooth2()) {
			byte[] input = null;

			input = CardReaderUtil.buildFramedHex(request);
			if (input.length > 2048) {
				ret = Result.BLE_CMD_OVERFLOW;
			} else {
				/* Sends via BluetoothLE */
				callback.dataInOutMonitor(input, false);
				
				// When audioReader is not ready, SUCCESS is returned without writing.
				if (audioReader.ready == false) {
					return Result.SUCCESS;
				}
				
				// Swipe is disabled on the BLE controller before every no-wait write.
				this.audioReader.controller.disableSwipe();
				input = CardReaderUtil.buildFramedHex(request);
				Logger2.info("**sendCommand**",
						CardReaderUtil.bytesToHex(input) + " timeout: 5");
				// Writes the command only when connected and not busy
				BleReaderController controller = this.audioReader.controller;
				// connected is static on BleReaderController while busy belongs to this
				// controller; both reply buffers are emptied before the write so later reads start
				// empty. A failed or skipped write is only logged and busy is set to false, and
				// the result is still SUCCESS.
				if (BleReaderController.connected && !controller.waitingForResponse) {
					controller.pendingFrames.clear();
					controller.completedFrames.clear();
					if (!controller.writeData(input)) {
						Logger2.error("BTLE_Controller", "Failed to write the command.");
					} else {
						controller.waitingForResponse = false;
					}
				} else {
					Logger2.info("BTLE_Controller", "Failed to send a command: ");
					controller.waitingForResponse = false;
				}
				ret = Result.SUCCESS;
			}
		} else if (isRs232()) { /* For RS232 */
			byte[] slice = null;

			// VP3300_COM always records a 5 second default here.
			if (deviceType == DeviceType.DEVICE_VP3300_COM) {
				CardReaderUtil.defaultTimeout = 5;
			}

			byte[] input = CardReaderUtil.buildFramedHex(request);

			if (deviceType == DeviceType.DEVICE_VP3300_COM) {
				if (input != null && input.length > 1) {
					byte[] toBeOutput = new byte[input.length - 1];
					System.arraycopy(input, 1, toBeOutput, 0,
							toBeOutput.length);
					callback.dataInOutMonitor(toBeOutput, false);
				} else
					callback.dataInOutMonitor(slice, false);
			} else {
				callback.dataInOutMonitor(slice, false);
			}

			if (input == null) {
				this.comChannel.onReaderReady();
				ret = Result.SUCCESS;
			} else {
				// When the channel is disconnected, nothing is written but SUCCESS is still
				// returned.
				if (comChannel.connected) {
					if (CardReaderUtil.isPartnerDevice()) {
						this.comChannel.stop();
					}
					comChannel.controller.flushOutput();
					input = CardReaderUtil.buildFramedHex(request);
					Logger2.info("**sendCommand**",
							CardReaderUtil.bytesToHex(input)
									+ " timeout: 5");
					comChannel.controller.sendNoReply(input);
					if (CardReaderUtil.isPartnerDevice()) {
						this.comChannel.start();
					}
				}

				ret = Result.SUCCESS;
			}
		} else { /* For USB */
			byte[] slice = null;

			// These USB types record a 5 second default; MINISMART_II and AUGUSTA change nothing.
			if (deviceType == DeviceType.DEVICE_VP3300_AJ_USB ||
					deviceType == DeviceType.DEVICE_UNIPAY_I_V_USB ||
					deviceType == DeviceType.DEVICE_KIOSK_III ||
					deviceType == DeviceType.DEVICE_VENDI ||
					deviceType == DeviceType.DEVICE_VP3300_USB ||
					deviceType == DeviceType.DEVICE_VP3300_BT_USB ||
					deviceType == DeviceType.DEVICE_VP2000 ||
					deviceType == DeviceType.DEVICE_NEO2_USB) {
				CardReaderUtil.defaultTimeout = 5;
			} else if (deviceType == DeviceType.DEVICE_VP8800 ||
					deviceType == DeviceType.DEVICE_VP8800_BT) {
				CardReaderUtil.defaultTimeout = 5;
			} else if (deviceType == DeviceType.DEVICE_MINISMART_II) {

			} else if (deviceType == DeviceType.DEVICE_AUGUSTA) {

			}

			byte[] input = CardReaderUtil.buildFramedHex(request);

			if (deviceType == DeviceType.DEVICE_VP3300_AJ_USB ||
					deviceType == DeviceType.DEVICE_UNIPAY_I_V_USB ||
					deviceType == DeviceType.DEVICE_KIOSK_III ||
					deviceType == DeviceType.DEVICE_VENDI ||
					deviceType == DeviceType.DEVICE_VP3300_USB ||
					deviceType == DeviceType.DEVICE_VP3300_BT_USB ||
					deviceType == DeviceType.DEVICE_VP2000 ||
					deviceType == DeviceType.DEVICE_NEO2_USB) {
				if (input != null && input.length > 1) {
					byte[] toBeOutput = new byte[input.length - 1];
					System.arraycopy(input, 1, toBeOutput, 0, toBeOutput.length);
					callback.dataInOutMonitor(toBeOutput, false);
				} else
					callback.dataInOutMonitor(slice, false);
			} else {
				if (input != null && input.length > 0) {
					byte[] toBeOutput = new byte[input.length];
					System.arraycopy(input, 0, toBeOutput, 0, toBeOutput.length);
					callback.dataInOutMonitor(toBeOutput, false);
				} else
					callback.dataInOutMonitor(slice, false);
			}

			if (input == null) {
				cardReader.writeNothing();
				ret = Result.SUCCESS;
			} else {
				if (cardReader.connected) {
					if (CardReaderUtil.isPartnerDevice()) {
						cardReader.stop();
					}
					// Unlike the waiting USB path, the buffer is cleared for SECUREMAG types as
					// well.
					cardReader.controller.clearBuffer();

					input = CardReaderUtil.buildFramedHex(request);
					Logger2.info("**sendCommand**",
							CardReaderUtil.bytesToHex(input)
									+ " timeout: 5");

					cardReader.controller.sendRaw(input);

					if (CardReaderUtil.isPartnerDevice()) {
						cardReader.start();
					}
				}

				// SUCCESS is returned whether or not cardReader was connected.
				ret = Result.SUCCESS;
			}
		}
		return ret;
	}

	/**
	 * Waits while the reader is blocked.
	 */
	private static void resetState() {

		// MINISMART_II waits only in augustaMode, and all other devices wait only when
		// dataAvailable is set. Each wait polls every 100 ms with no limit, and an interrupt is
		// printed and ignored, so the wait ends only when blocked becomes false.
		if (deviceType == DeviceType.DEVICE_MINISMART_II) {
			if (CardReader.augustaMode) {
				while (CardReader.blocked == true) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		} else if (CardReader.dataAvailable) {
			while (CardReader.blocked == true) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Reads card data into builder and returns a status code. It returns 29696 when inactive or
	 * disabled and 1 when isDeviceReady fails, before any I/O. Otherwise it returns a code from
	 * toResultCode, or 21 or 3 from the framed retry loop, and it appends data to builder only on
	 * success.
	 */
	public final int readData(StringBuilder builder) {
		if (!active || !enabled)
			return 29696;
		if (!isDeviceReady())
			return 1;

		TaskManager.Result ret = Result.NO_RESPONSE;
		DecodeBuffer response = new DecodeBuffer();
		int returnCommand;
		// transacting is set before the wait in resetState, and every return below clears it.
		transacting = true;
		resetState();
		// These types strip two bytes at each end of the reply: a 20-byte reply yields indices 2
		// to 17, or 16 bytes, which are passed through bytesToPrintable.
		if (deviceType == DeviceType.DEVICE_UNIMAG || deviceType == DeviceType.DEVICE_UNIJACK || deviceType == DeviceType.DEVICE_BTMAG) {
			ret = sendCommandWithTimeout("0252220371", 0, response);
			returnCommand = toResultCode(ret, response);

			if (returnCommand == 0) {
				byte[] msg = response.data;
				int len = response.data.length;
				if (deviceType == DeviceType.DEVICE_UNIMAG || deviceType == DeviceType.DEVICE_UNIJACK || deviceType == DeviceType.DEVICE_BTMAG)
					builder.append(CardReaderUtil.bytesToPrintable(Arrays.copyOfRange(msg, 2, len - 2)));
				else
					builder.append(CardReaderUtil.bytesToPrintable(Arrays.copyOfRange(msg, 4, len - 3)));
			}

			transacting = false;
			return returnCommand;
		} else if (deviceType == DeviceType.DEVICE_SECUREMAG || deviceType == DeviceType.DEVICE_SECUREMAG_KB) {
			// SECUREMAG types wait up to 3 seconds and append the whole reply as a String in the
			// platform default charset.
			ret = sendCommandWithTimeout("0252220371", 3, response);
			returnCommand = toResultCode(ret, response);
			if (returnCommand == 0) {
				builder.append(new String(response.data));
			}
			transacting = false;
			return returnCommand;
		} else if (deviceType == DeviceType.DEVICE_VP3300_AJ
				|| deviceType == DeviceType.DEVICE_VP3300_AJ_USB
				|| deviceType == DeviceType.DEVICE_UNIPAY_I_V
				|| deviceType == DeviceType.DEVICE_UNIPAY_I_V_USB
				|| deviceType == DeviceType.DEVICE_KIOSK_III
				|| deviceType == DeviceType.DEVICE_VENDI
				|| deviceType == DeviceType.DEVICE_VP3300_USB
				|| deviceType == DeviceType.DEVICE_VP3300_COM
				|| deviceType == DeviceType.DEVICE_VP3300_BT
				|| deviceType == DeviceType.DEVICE_VP3300_BT_USB
				|| deviceType == DeviceType.DEVICE_VP2000
				|| deviceType == DeviceType.DEVICE_NEO2_USB
				|| deviceType == DeviceType.DEVICE_NEO2_BT
				|| deviceType == DeviceType.DEVICE_VP8800
				|| deviceType == DeviceType.DEVICE_VP8800_BT) {
			// The command is a frame with ins 41 and p1 0 and no data, hex-encoded, and it is sent
			// up to retryCount times.
			byte[] frame = CardReaderUtil.buildVivoFrame((byte) 41, (byte) 0, new byte[0]); // ins, p1, datas[]
			String frameHex = CardReaderUtil.encodeHex(frame);
			// These start values keep the loop condition true until a reply has 41 at byte 10 and
			// 0 at byte 11.
			byte commandByte = 41;
			byte statusByte = 9;
			int loopCnt = 0;
			do {
				ret =  sendCommandWithTimeout(frameHex, 0, response);
				
				loopCnt++;
				
				if(ret == Result.SUCCESS)
				{
					// A SUCCESS with no data returns 21, and a single zero byte returns 3; both
					// end the loop early.
					if (response.data == null) {
						transacting = false;
						return 21;
					}
	
					if(response.data.length == 1)
					{
						if(response.data[0] == 0x00)
						{
							transacting = false;
							return 3;
						}
					}
	
					// Only replies longer than 13 bytes are inspected. On a match, byte 13 is read
					// as an unsigned length and that many bytes are copied from index 14; for
					// example, 0x85 copies 133 bytes. The reply must hold 14 plus that length, or
					// arraycopy throws.
					if(response.data.length > 13)
					{
						statusByte = response.data[11];
						commandByte = response.data[10];
						
						if((statusByte == 00) && (commandByte == 41))
						{
							int dataLen = response.data[13];
							dataLen = dataLen & 0xff;
							byte[] dataRecv = new byte[dataLen];
							System.arraycopy(response.data, 14, dataRecv, 0, dataLen);
							String data = CardReaderUtil.bytesToAscii(dataRecv);
							builder.append(data);
						}
					} else {
						// A short reply forces statusByte to 9 so that another attempt is made while
						// attempts remain.
						statusByte = 9;
					}
				}
					
						
				// The 100 ms pause happens only when another attempt will follow, so with
				// retryCount 1 there is a single send and no sleep.
				if( (loopCnt < retryCount) && ((statusByte != 00) || (commandByte != 41)) )
				{
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
					}
				}
			}while( (loopCnt < retryCount) && ((statusByte != 00) || (commandByte != 41)) );
			
			transacting = false;
			// The final code comes from the last attempt's status and response, even after data
			// was appended.
			return toResultCode(ret, response);
			
		} else {
			// All remaining types send this command; on success their reply loses 4 leading and 3
			// trailing bytes, so a 20-byte reply yields indices 4 to 16, or 13 bytes.
			ret = sendCommandWithTimeout("784601", 0, response);
		}
		returnCommand = toResultCode(ret, response);

		if (returnCommand == 0) {
			byte[] msg = response.data;
			int len = response.data.length;
			if (deviceType == DeviceType.DEVICE_UNIMAG || deviceType == DeviceType.DEVICE_UNIJACK
					|| deviceType == DeviceType.DEVICE_BTMAG)
				builder.append(CardReaderUtil.bytesToPrintable(Arrays.copyOfRange(msg, 2, len - 2)));
			else
				builder.append(CardReaderUtil.bytesToPrintable(Arrays.copyOfRange(msg, 4, len - 3)));
		}

		transacting = false;
		return returnCommand;

	}

	/**
	 * Reads the raw card data from the device.
	 */
	private byte[] readRawData() {
		// Failures here return null instead of the status codes that readData uses.
		if (!active || !enabled)
			return null;
		if (!isDeviceReady())
			return null;

		TaskManager.Result ret = Result.NO_RESPONSE;
		DecodeBuffer response = new DecodeBuffer();
		transacting = true;
		resetState();
		if (deviceType == DeviceType.DEVICE_UNIMAG
				|| deviceType == DeviceType.DEVICE_UNIJACK
				|| deviceType == DeviceType.DEVICE_BTMAG) {
			// Same command and slicing as readData, but the raw bytes are returned without the
			// printable conversion.
			ret = sendCommandWithTimeout("0252220371", 0, response);
			byte[] outByteData = null;
			if (toResultCode(ret, response) == 0) {
				byte[] msg = response.data;
				int len = response.data.length;
				if (deviceType == DeviceType.DEVICE_UNIMAG
						|| deviceType == DeviceType.DEVICE_UNIJACK
						|| deviceType == DeviceType.DEVICE_BTMAG)
					outByteData = Arrays.copyOfRange(msg, 2, len - 2);
				else
					outByteData = Arrays.copyOfRange(msg, 4, len - 3);
			}
			transacting = false;
			return outByteData;
		} else if (deviceType == DeviceType.DEVICE_VP3300_AJ
				|| deviceType == DeviceType.DEVICE_VP3300_AJ_USB
				|| deviceType == DeviceType.DEVICE_UNIPAY_I_V
				|| deviceType == DeviceType.DEVICE_UNIPAY_I_V_USB
				|| deviceType == DeviceType.DEVICE_KIOSK_III
				|| deviceType == DeviceType.DEVICE_VENDI
				|| deviceType == DeviceType.DEVICE_VP3300_USB
				|| deviceType == DeviceType.DEVICE_VP3300_COM
				|| deviceType == DeviceType.DEVICE_VP3300_BT
				|| deviceType == DeviceType.DEVICE_VP3300_BT_USB
				|| deviceType == DeviceType.DEVICE_VP2000
				|| deviceType == DeviceType.DEVICE_NEO2_USB
				|| deviceType == DeviceType.DEVICE_NEO2_BT
				|| deviceType == DeviceType.DEVICE_VP8800
				|| deviceType == DeviceType.DEVICE_VP8800_BT) {
			byte[] frame = CardReaderUtil.buildVivoFrame((byte) 41, (byte) 0, new byte[0]); // ins, p1, datas[]
			String frameHex = CardReaderUtil.encodeHex(frame);
			byte[] outByteData = null;
			byte commandByte = 41;
			byte statusByte = 9;
			int loopCnt = 0;
			do {
				ret = sendCommandWithTimeout(frameHex, 0, response);
				loopCnt++;
				
				if (ret == Result.SUCCESS) {
					// A SUCCESS with no data, or a single zero byte, returns null at once.
					if (response.data == null) {
						transacting = false;
						return null;
					}

					if (response.data.length == 1) {
						if (response.data[0] == 0x00) {
							transacting = false;
							return null;
						}
					}
					if (response.data.length > 13) {
						statusByte = response.data[11];
						commandByte = response.data[10];
						// Here a payload is taken when byte 10 is 9: byte 16 gives an unsigned
						// length, and the data is copied from index 17. For example, a length of
						// 0x20 copies 32 bytes from indices 17 to 48. outByteData keeps the last
						// payload found across attempts.
						if ((statusByte == 00) && (commandByte == 9)) {
							int dataLen = response.data[16];
							dataLen = dataLen & 0xff;
							byte[] dataRecv = new byte[dataLen];
							System.arraycopy(response.data, 17, dataRecv, 0,
									dataLen);
							outByteData = dataRecv;
						}
					} else {
						statusByte = 9;
					}
				}
				// Retries follow the same test on bytes 10 and 11 as readData, with a 100 ms pause
				// between attempts.
				if ((loopCnt < retryCount) && ((statusByte != 00) || (commandByte != 41))) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
					}
				}
			} while ((loopCnt < retryCount) && ((statusByte != 00) || (commandByte != 41)));
			transacting = false;
			return outByteData;
		} else {
			// All remaining types send this command and use the same 4-byte and 3-byte slicing as
			// readData.
			ret = sendCommandWithTimeout("7831", 0, response);
		}

		byte[] outByteData = null;
		if (toResultCode(ret, response) == 0) {
			byte[] msg = response.data;
			int len = response.data.length;
			if (deviceType == DeviceType.DEVICE_UNIMAG
					|| deviceType == DeviceType.DEVICE_UNIJACK
					|| deviceType == DeviceType.DEVICE_BTMAG)
				outByteData = Arrays.copyOfRange(msg, 2, len - 2);
			else
				outByteData = Arrays.copyOfRange(msg, 4, len - 3);
		}
		transacting = false;
		return outByteData;
	}

    /*
     * Sends commands to an attached card reader and turns its replies into integer result codes,
     * choosing a command format from the shared static deviceType. Every public entry point runs the
     * same gate first: a false instance flag active or static enabled gives 29696, an unready device
     * gives 1 and an unsupported deviceType gives 20. It then sets transacting, calls resetState and
     * exchanges data through sendCommand using a DecodeBuffer. Frames for the newer device families come
     * from CardReaderUtil.buildVivoFrame encoded as hex, while other families get literal hex strings.
     * Most exchanges repeat up to retryCount times until the reply bytes at offsets 10 and 11 match,
     * and toResultCode gives the final code before transacting is cleared.
     */

    /**
     * Static, so it is shared by every instance and switches the command path for all readers at
     * once; the default selects the UniMag branches.
     */
    public static boolean inUse = false;
    /**
     * Set true while an exchange is running and set false again on the paths that return after
     * sending.
     */
    public static boolean dataReady = false;
    public static boolean connected3 = false;
    /**
     * When false, every public command returns 29696 before touching the device, the same as a
     * false active.
     */
    /**
     * Cleared by clearTamper once that command yields result 0.
     */
    /**
     * Upper bound on send attempts in every retry loop. With the default of 1, each loop sends
     * once and never sleeps; with 3, a loop sends up to three times with a 100 ms pause between
     * sends but none after the last.
     */
    public static byte[] cachedData = null;

    /**
     * Per-instance gate checked first by the public commands; when false they return 29696.
     */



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

        TaskManager.Result sendResult;
        DecodeBuffer reply = new DecodeBuffer();

        int attempts = 0;
        // statusByte tracks reply byte 11 and commandByte tracks byte 10. Starting statusByte at 9 keeps the exit test
        // unmet until a long enough reply arrives, and a failed send keeps the values from the
        // previous attempt.
        byte statusByte = 9, commandByte = 3;

        do {
            sendResult = sendCommandWithTimeout(CardReaderUtil.encodeHex(CardReaderUtil.buildVivoFrame((byte) 0x03, (byte) 0x40, new byte[0])), 10, reply);
            attempts++;

            if (sendResult == TaskManager.Result.SUCCESS) {
                // A successful send with null data ends with 21, and a single zero byte ends with
                // 3; these paths clear transacting themselves because they skip the shared exit.
                if (reply.data == null) {
                    transacting = false;
                    return 21;
                } else if (reply.data.length == 1 && reply.data[0] == 0) {
                    transacting = false;
                    return 3;
                }
                // Only replies longer than 13 bytes are read for status; a shorter one forces statusByte
                // to 9, so the loop treats it as not done.
                if (reply.data.length > 13) {
                    statusByte = reply.data[11];
                    commandByte = reply.data[10];
                } else {
                    statusByte = 9;
                }
            }

            // The loop ends once byte 11 is 0 and byte 10 echoes 0x03, or when attempts reaches
            // retryCount; the pause is skipped on the final attempt.
            if (attempts < retryCount && (statusByte != 0 || commandByte != 0x03)) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ignored) {}
            }
        } while (attempts < retryCount && (statusByte != 0 || commandByte != 0x03));

        // When byte 11 is 11, the follow-up frame gets its own attempt budget because attempts is
        // reset. Any other value, including one kept from a failed send, skips it.
        if (sendResult == TaskManager.Result.SUCCESS && statusByte == 11) {
            attempts = 0;
            do {
                // Passes 0 rather than 10 as sendCommand's second argument; the reply checks match
                // the first loop.
                sendResult = sendCommandWithTimeout(CardReaderUtil.encodeHex(CardReaderUtil.buildVivoFrame((byte) 0x03, (byte) 0x00, new byte[0])), 0, reply);
                attempts++;

                if (sendResult == TaskManager.Result.SUCCESS) {
                    if (reply.data == null) {
                        transacting = false;
                        return 21;
                    } else if (reply.data.length == 1 && reply.data[0] == 0) {
                        transacting = false;
                        return 3;
                    }
                    if (reply.data.length > 13) {
                        statusByte = reply.data[11];
                        commandByte = reply.data[10];
                    } else {
                        statusByte = 9;
                    }
                }

                if (attempts < retryCount && (statusByte != 0 || commandByte != 0x03)) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ignored) {}
                }
            } while (attempts < retryCount && (statusByte != 0 || commandByte != 0x03));
        }

        // The code reflects only the last send and the DecodeBuffer it filled, from whichever loop ran
        // last.
        int result = toResultCode(sendResult, reply);

        // These status codes count as success for this command
        if (result == 60963 || result == 60976 || result == 60977) {
            result = 0;
        }

        reply.code = result;
        // r.data is handed to parseSwipeData whatever result holds.
        CardReaderUtil.parseSwipeData(reply.data, results);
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

        if (!isVivopayAnywhere() ||
                deviceType == CaptureTypes.DeviceType.DEVICE_VP8800 ||
                deviceType == CaptureTypes.DeviceType.DEVICE_VP8800_BT) {
            return 20;
        }

        if (!isDeviceReady()) {
            return 1;
        }

        DecodeBuffer reply = new DecodeBuffer();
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
            TaskManager.Result sendResult;

            // dataLenLow holds reply byte 13 and starts at 0, so a failed first send cannot end the loop
            // early. Finishing needs byte 11 equal to 0, byte 10 equal to 0x60 and a nonzero byte
            // 13.
            byte statusByte = 0x09, commandByte = 0x00, dataLenLow = 0x00;
            int attempts = 0;
            do {
                sendResult = sendCommandWithTimeout(CardReaderUtil.encodeHex(CardReaderUtil.buildVivoFrame((byte) 0x60, (byte) 0x14, new byte[]{0x20})), 0, reply);
                attempts++;

                if (sendResult == TaskManager.Result.SUCCESS) {
                    if (reply.data == null) {
                        transacting = false;
                        return 21;
                    } else if (reply.data.length == 1 && reply.data[0] == 0) {
                        transacting = false;
                        return 3;
                    }
                    if (reply.data.length > 13) {
                        statusByte = reply.data[11];
                        commandByte = reply.data[10];
                        dataLenLow = reply.data[13];
                    } else {
                        statusByte = 9;
                    }
                }

                // While byte 13 is still 0, each attempt waits 200 ms on top of the 100 ms retry
                // pause. With retryCount 3, an unfinished reply costs 200+100, 200+100, then 200
                // on the last try, 800 ms in all.
                if (dataLenLow == 0) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException ignored) {}
                }

                if (attempts < retryCount && (statusByte != 0 || commandByte != 0x60 || dataLenLow == 0)) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ignored) {}
                }
            } while (attempts < retryCount && (statusByte != 0 || commandByte != 0x60 || dataLenLow == 0));

            result = toResultCode(sendResult, reply);
            if (result == 0) {
                // Flags are read only from a reply longer than 14 bytes whose bytes 10, 11 and 13
                // are 0x60, 0 and 1. In byte 14, bit 0 gives complete and bit 1 gives valid, so
                // 0x03 sets both and 0x02 sets only valid. Any other shape returns 9 even when the
                // code was 0.
                if (reply.data.length > 14 && reply.data[10] == 0x60 && reply.data[11] == 0 && reply.data[13] == 1) {
                    byte status = reply.data[14];
                    data.complete = (status & 0x01) == 0x01;
                    data.valid = (status & 0x02) == 0x02;
                } else {
                    transacting = false;
                    return 9;
                }
            }
        } else {
            // The other pay devices get a literal hex command sent once, with no retry loop.
            result = toResultCode(sendCommandWithTimeout("724624", 0, reply), reply);

            if (result == 0) {
                byte[] raw = reply.data;
                // A reply longer than 7 bytes has its body copied from index 4, leaving out 4
                // leading and 3 trailing bytes. A 20-byte reply gives a 13-byte data.data holding
                // indexes 4 through 16.
                if (reply.data.length > 7) {
                    data.data = new byte[raw.length - 7];
                    System.arraycopy(reply.data, 4, data.data, 0, reply.data.length - 7);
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
        if (!isVivopayAnywhere()) {
            return 20;
        }

        if (!isDeviceReady()) {
            return 1;
        }

        transacting = true;
        resetState();

        DecodeBuffer reply = new DecodeBuffer();
        int result = toResultCode(sendCommandWithTimeout("724624", 0, reply), reply);

        if (result == 0) {
            byte[] raw = reply.data;
            if (reply.data.length > 7) {
                data.data = new byte[raw.length - 7];
                System.arraycopy(reply.data, 4, data.data, 0, reply.data.length - 7);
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

        TaskManager.Result sendResult;
        DecodeBuffer reply = new DecodeBuffer();
        int attempts = 0;

        byte statusByte = 9, commandByte = 0;
        do {
            sendResult = sendCommandWithTimeout(CardReaderUtil.encodeHex(CardReaderUtil.buildVivoFrame((byte) 0x2c, (byte) 0x01, new byte[1])), 0, reply);
            attempts++;

            // This loop reads status whether or not the send succeeded and has no early return for
            // null or one-byte replies. A reply of 11 bytes or fewer keeps the earlier statusByte and commandByte.
            int len = reply.data == null ? 0 : reply.data.length;
            if (len > 11) {
                commandByte = reply.data[10];
                statusByte = reply.data[11];
            }

            if (attempts < retryCount && (statusByte != 0 || commandByte != 0x2c)) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ignored) {}
            }
        } while (attempts < retryCount && (statusByte != 0 || commandByte != 0x2c));

        // transacting is cleared before the code is computed; blocked is cleared only when that
        // code is 0.
        transacting = false;
        int result = toResultCode(sendResult, reply);
        if (result == 0) {
            blocked = false;
        }
        return result;
    }

    /**
     * Public entry point that passes every argument through to writeRecord.
     */
    public final int writeData(String data, boolean formatted, String clearText, DecodeBuffer response) {
        return writeRecord(data, formatted, clearText, response);
    }

    /**
     * Sends a caller-supplied hex command in a form chosen by deviceType and leaves the reply in
     * response. A null response returns 27392 without being written; every later exit also stores
     * its code in response.code.
     */
    private int writeRecord(String data, boolean formatted, String clearText, DecodeBuffer response) {
        if (response == null) {
            return 27392;
        }

        if (!active) {
            response.code = 29696;
            return 29696;
        }

        if (!enabled) {
            response.code = 29696;
            return 29696;
        }

        if (!isDeviceReady()) {
            response.code = 1;
            return 1;
        }

        // Both strings are limited to 4064 characters, which as hex is 2032 bytes, the same byte
        // limit sendRawCommand enforces.
        if (data == null) {
            response.code = 27392;
            return 27392;
        } else if (data.length() > 4064) {
            response.code = 27392;
            return 27392;
        } else if (clearText != null && clearText.length() > 4064) {
            response.code = 27392;
            return 27392;
        }

        transacting = true;
        resetState();

        TaskManager.Result sendResult;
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

            // commandByte holds reply byte 10, compared against payload[0], and statusByte holds byte 11. Starting
            // statusByte at 9 means at least one good reply is needed to finish, and any nonzero byte 11
            // is folded to 9.
            byte commandByte = 0, statusByte = 9;
            int attempts = 0;

            do {
                sendResult = sendCommandWithTimeout(CardReaderUtil.encodeHex(CardReaderUtil.buildVivoFrame(payload[0], payload[1], tagdata)), 0, response);
                attempts++;

                if (sendResult == TaskManager.Result.SUCCESS) {
                    if (response.data == null) {
                        transacting = false;
                        response.code = 21;
                        return 21;
                    } else if (response.data.length == 1 && response.data[0] == 0) {
                        transacting = false;
                        response.code = 3;
                        return 3;
                    }
                    if (response.data.length > 11) {
                        statusByte = response.data[11];
                        commandByte = response.data[10];

                        if (statusByte != 0x00) {
                            statusByte = 9;
                        }
                    } else {
                        statusByte = 9;
                    }
                }

                // The loop ends once byte 11 is 0 and byte 10 echoes the first payload byte. For a
                // payload starting with 0x60, a reply with 0x60 at index 10 and 0 at index 11 ends
                // it.
                if (attempts < retryCount && (statusByte != 0x00 || commandByte != payload[0])) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ignored) {}
                }
            } while (attempts < retryCount && (statusByte != 0x00 || commandByte != payload[0]));

        } else if (deviceType == CaptureTypes.DeviceType.DEVICE_BTMAG) {
            // BTMAG, SecureMag and UniMag send the caller's hex string as it is, once, with no
            // framing loop; SecureMag passes 18 as sendCommand's second argument.
            sendResult = sendCommandWithTimeout(data, 0, response);
        } else if (deviceType == CaptureTypes.DeviceType.DEVICE_SECUREMAG ||
                deviceType == CaptureTypes.DeviceType.DEVICE_SECUREMAG_KB) {
            sendResult = sendCommandWithTimeout(data, 18, response);
        } else if (deviceType == CaptureTypes.DeviceType.DEVICE_UNIMAG) {
            // For UniMag, a formatted request gets CardReaderUtil.xorChecksum's result appended to
            // the hex string before sending.
            if (formatted) {
                String pad = CardReaderUtil.xorChecksum(data);
                data = data + pad;
            }
            sendResult = sendCommandWithTimeout(data, 0, response);
        } else {
            if (!formatted) {
                // An unformatted request for the remaining types must start with 0x02 and end with
                // 0x03, otherwise 27136 is returned.
                if (payload[0] != 0x02 || payload[payload.length - 1] != 0x03) {
                    response.code = 27136;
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
            sendResult = sendCommandWithTimeout(data, 0, response);
        }

        result = toResultCode(sendResult, response);

        // Every reply except SecureMag's goes through parseFrame, after the result code has been
        // taken.
        if (deviceType != CaptureTypes.DeviceType.DEVICE_SECUREMAG &&
                deviceType != CaptureTypes.DeviceType.DEVICE_SECUREMAG_KB) {
            parseFrame(response, 0);
        }

        transacting = false;

        response.code = result;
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

        DecodeBuffer reply = new DecodeBuffer();
        TaskManager.Result sendResult = sendCommandWithTimeout("725301110132", 0, reply);
        // augustaMode is set true whatever the send returned, before the code is computed.
        augustaMode = true;
        transacting = false;
        return toResultCode(sendResult, reply);
    }

    /**
     * Wraps raw bytes in a frame built from 0x04 and 0x02 for the framed device types, retrying
     * until reply byte 10 echoes 0x04 and byte 11 is 0.
     */
    public final int sendRawCommand(byte[] data, DecodeBuffer response) {
        if (response == null) {
            return 27392;
        }

        if (!active) {
            response.code = 29696;
            return 29696;
        }

        if (!enabled) {
            response.code = 29696;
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
            response.code = 20;
            return 20;
        }

        if (!isDeviceReady()) {
            response.code = 1;
            return 1;
        }

        // A null or empty array, or one above 2032 bytes, returns 27392.
        int length = data == null ? 0 : data.length;
        if (length <= 0 || length > 2032) {
            response.code = 27392;
            return 27392;
        }

        // The frame is built from this copy, so later changes to the caller's array do not alter
        // what is sent.
        byte[] payload = new byte[data.length];
        System.arraycopy(data, 0, payload, 0, payload.length);

        transacting = true;
        resetState();

        TaskManager.Result sendResult;
        byte commandByte = 0, statusByte = 9;

        int attempts = 0;
        do {
            sendResult = sendCommandWithTimeout(CardReaderUtil.encodeHex(CardReaderUtil.buildVivoFrame((byte) 0x04, (byte) 0x02, payload)), 0, response);
            attempts++;

            if (sendResult == TaskManager.Result.SUCCESS) {
                if (response.data == null) {
                    transacting = false;
                    response.code = 21;
                    return 21;
                } else if (response.data.length == 1 && response.data[0] == 0) {
                    transacting = false;
                    response.code = 3;
                    return 3;
                }
                // Same status handling as the framed loop in writeRecord: byte 10 into commandByte and byte
                // 11 into statusByte, with a nonzero byte 11 or a reply of 11 bytes or fewer turned into
                // 9.
                if (response.data.length > 11) {
                    statusByte = response.data[11];
                    commandByte = response.data[10];

                    if (statusByte != 0x00) {
                        statusByte = 9;
                    }
                } else {
                    statusByte = 9;
                }
            }

            if (attempts < retryCount && (statusByte != 0x00 || commandByte != 0x04)) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ignored) {}
            }
        } while (attempts < retryCount && (statusByte != 0x00 || commandByte != 0x04));

        int result = toResultCode(sendResult, response);
        transacting = false;
        response.code = result;
        return result;
    }

    /**
     * Packs a hex command and TLV-tagged data into one payload whose layout and wrapping depend on
     * deviceType. Here the command string is validated before the device type.
     */
    public final int sendTaggedCommand(String commandHex, byte[] taggedData, DecodeBuffer response) {
        if (response == null) {
            return 27392;
        }

        if (!active) {
            response.code = 29696;
            return 29696;
        }

        if (!enabled) {
            response.code = 29696;
            return 29696;
        }

        // 10 to 32 hex characters gives a command of 5 to 16 bytes; anything outside that range
        // returns 4.
        if (commandHex == null || commandHex.length() < 10 || commandHex.length() > 32) {
            response.code = 4;
            return 4;
        }

        // Accepts pay devices other than the two UniPay types, plus Kiosk III and Vendi.
        if ((isVivopayAnywhere() && deviceType != CaptureTypes.DeviceType.DEVICE_UNIPAY && deviceType != CaptureTypes.DeviceType.DEVICE_UNIPAY_USB) ||
                deviceType == CaptureTypes.DeviceType.DEVICE_KIOSK_III || deviceType == CaptureTypes.DeviceType.DEVICE_VENDI) {
        } else {
            response.code = 20;
            return 20;
        }

        if (!isDeviceReady()) {
            response.code = 1;
            return 1;
        }

        // A null from parseHexStrict returns 27392.
        byte[] command = CardReaderUtil.parseHexStrict(commandHex);
        if (command == null) {
            response.code = 27392;
            return 27392;
        }

        // Tagged data must be 1 to 2032 bytes long, otherwise 27392 is returned.
        int length = taggedData == null ? 0 : taggedData.length;
        if (length <= 0 || length > 2032) {
            response.code = 27392;
            return 27392;
        }

        // The layout is command length, 0, the command bytes, tag count, 0, then the tagged data.
        // A 5-byte command with 8 bytes of tags gives 17 bytes, with the count at index 7 and the
        // tags from index 9.
        byte[] payload = new byte[command.length + taggedData.length + 4];
        payload[0] = (byte) command.length;
        payload[1] = (byte) 0;
        System.arraycopy(command, 0, payload, 2, command.length);
        Map parsedTlv = CardReaderUtil.parseTlv(taggedData);
        if (parsedTlv != null) {
            Map tags = (Map) parsedTlv.get("tags");
            // The count is the size of the "tags" map from parseTlv, cast to a byte so that 256
            // tags wrap to 0. When parseTlv returns null, both count bytes stay 0.
            payload[command.length + 2] = (byte) tags.size();
            payload[command.length + 3] = (byte) 0;
        }
        System.arraycopy(taggedData, 0, payload, command.length + 4, taggedData.length);

        transacting = true;
        resetState();

        TaskManager.Result result;
        byte commandByte = 0, statusByte = 9;

        // These types send the packed payload in a frame built from 0x60 and 0x03, retrying until
        // reply byte 10 echoes 0x60 and byte 11 is 0.
        if (deviceType == CaptureTypes.DeviceType.DEVICE_VP3300_AJ || deviceType == CaptureTypes.DeviceType.DEVICE_VP3300_AJ_USB
                || deviceType == CaptureTypes.DeviceType.DEVICE_UNIPAY_I_V || deviceType == CaptureTypes.DeviceType.DEVICE_UNIPAY_I_V_USB
                || deviceType == CaptureTypes.DeviceType.DEVICE_VP3300_USB || deviceType == CaptureTypes.DeviceType.DEVICE_VP3300_BT
                || deviceType == CaptureTypes.DeviceType.DEVICE_VP3300_BT_USB || deviceType == CaptureTypes.DeviceType.DEVICE_NEO2_USB
                || deviceType == CaptureTypes.DeviceType.DEVICE_NEO2_BT || deviceType == CaptureTypes.DeviceType.DEVICE_VP3300_COM) {
            int attempts = 0;
            do {
                result = sendCommandWithTimeout(CardReaderUtil.encodeHex(CardReaderUtil.buildVivoFrame((byte) 0x60, (byte) 0x03, payload)), 0, response);
                attempts++;

                if (result == TaskManager.Result.SUCCESS) {
                    if (response.data == null) {
                        transacting = false;
                        response.code = 21;
                        return 21;
                    } else if (response.data.length == 1 && response.data[0] == 0) {
                        transacting = false;
                        response.code = 3;
                        return 3;
                    }
                    if (response.data.length > 11) {
                        statusByte = response.data[11];
                        commandByte = response.data[10];

                        if (statusByte != 0x00) {
                            statusByte = 9;
                        }
                    } else {
                        statusByte = 9;
                    }
                }

                if (attempts < retryCount && (statusByte != 0x00 || commandByte != 0x60)) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ignored) {}
                }
            } while (attempts < retryCount && (statusByte != 0x00 || commandByte != 0x60));

        } else if (deviceType == CaptureTypes.DeviceType.DEVICE_VP8800 || deviceType == CaptureTypes.DeviceType.DEVICE_VP8800_BT) {
            // Uses a shorter layout without the count bytes: command length, command, then tags. A
            // 5-byte command with 8 bytes of tags gives 14 bytes.
            byte[] shortPayload = new byte[command.length + taggedData.length + 1];
            shortPayload[0] = (byte) command.length;
            System.arraycopy(command, 0, shortPayload, 1, command.length);
            System.arraycopy(taggedData, 0, shortPayload, command.length + 1, taggedData.length);

            // VP8800 readers take the command behind a fixed TLV header
            byte[] vp8800Payload = new byte[shortPayload.length + 7];
            vp8800Payload[0] = (byte) 0xdf;
            vp8800Payload[1] = (byte) 0xee;
            vp8800Payload[2] = (byte) 0x2d;
            vp8800Payload[3] = (byte) 0x01;
            vp8800Payload[4] = (byte) 0x08;
            vp8800Payload[5] = (byte) 0x9f;
            vp8800Payload[6] = (byte) 0x06;
            // The shorter payload is placed after the 7 header bytes, so 14 bytes become 21, with
            // the command length at index 7.
            System.arraycopy(shortPayload, 0, vp8800Payload, vp8800Payload.length - shortPayload.length, shortPayload.length);

            payload = vp8800Payload;

            int attempts = 0;
            // Attempts follow one another without a sleep; the loop ends when reply byte 10 echoes
            // 0x04 and byte 11 is 0.
            do {
                result = sendCommandWithTimeout(CardReaderUtil.encodeHex(CardReaderUtil.buildVivoFrame((byte) 0x04, (byte) 0x02, payload)), 0, response);
                attempts++;

                if (result == TaskManager.Result.SUCCESS) {
                    if (response.data == null) {
                        transacting = false;
                        response.code = 21;
                        return 21;
                    } else if (response.data.length == 1 && response.data[0] == 0) {
                        transacting = false;
                        response.code = 3;
                        return 3;
                    }
                    if (response.data.length > 11) {
                        statusByte = response.data[11];
                        commandByte = response.data[10];

                        if (statusByte != 0x00) {
                            statusByte = 9;
                        }
                    } else {
                        statusByte = 9;
                    }
                }
            } while (attempts < retryCount && (statusByte != 0x00 || commandByte != 0x04));

        } else {
            if (deviceType == CaptureTypes.DeviceType.DEVICE_MINISMART_II || deviceType == CaptureTypes.DeviceType.DEVICE_AUGUSTA) {
                // MiniSmart II and Augusta get the full packed payload, count bytes included, as
                // uppercase hex behind a fixed prefix, sent once.
                String frame = "72460103" + CardReaderUtil.bytesToHexUpper(payload);
                result = sendCommandWithTimeout(frame, 0, response);
            } else {
                // Remaining devices get the shorter layout of command length, command and tags
                // behind a different prefix, also sent once.
                byte[] shortPayload = new byte[command.length + taggedData.length + 1];
                shortPayload[0] = (byte) command.length;
                System.arraycopy(command, 0, shortPayload, 1, command.length);
                System.arraycopy(taggedData, 0, shortPayload, command.length + 1, taggedData.length);

                String frame = "72468103" + CardReaderUtil.bytesToHexUpper(shortPayload);
                result = sendCommandWithTimeout(frame, 0, response);
            }
        }

        // Whichever branch ran, the code comes from its last send and is stored in response before
        // returning.
        int ret = toResultCode(result, response);
        transacting = false;
        response.code = ret;
        return ret;
    }

    /*
     * Drives a card reader over a command channel. Each public method first checks that the reader is
     * switched on and that the configured device type accepts the request. It then builds a command,
     * sends it through sendCommandWithTimeout, and turns the outcome into an integer code that is both
     * returned and stored in the caller's DecodeBuffer. Framed device types get a binary frame from
     * CardReaderUtil.buildVivoFrame, hex-encoded and resent up to retryCount times until the reply echoes
     * the command byte with a zero status. Other types get a fixed hex string sent once. The static
     * deviceType, enabled, retryCount and transacting are shared by every instance, while active and
     * the augusta flags belong to one instance and are toggled by runPhase around an EMV transaction.
     */

  /**
   * Starts true, and setReady is the only code here that assigns it, always to true.
   */
  /**
   * Static, so one reader type is in force for every instance; each method branches on it to pick
   * the command format and to refuse types it does not accept.
   */
  /**
   * Checked together with active at the top of every command method; when either is false the
   * method returns 29696 without sending anything.
   */
  /**
   * Per-instance switch that runPhase clears before a transaction and sets again after it, so
   * command methods return 29696 while that transaction holds the reader.
   */
  /**
   * Read by runPhase's waiting loop; once it is true the loop stops polling and the closing
   * command is skipped.
   */
  public static boolean augustaActive = false;
  /**
   * True only while runPhase runs; runPhase resets it before returning on every path that reaches
   * its end.
   */
  public static boolean augustaBusy = false;
  /**
   * Set to true before each exchange and back to false on every return that follows a send,
   * including the early error returns inside the retry loops.
   */
  /**
   * Upper bound on sends per command in the retry loops. At 1 each command goes out once; at 3, a
   * reader that keeps answering with a nonzero status is asked three times with a 100 ms pause
   * between tries.
   */

  /**
   * Sends the frame built from bytes 3 and 2 with no payload, and writes the outcome code to
   * response.code as well as returning it. A disabled reader gets 29696, a type outside the list
   * gets 20, and a reader that is not ready gets 1, each without sending. After the exchange, the
   * reply is handed to parseFrame with argument 0.
   */
  public final int queryStatus(DecodeBuffer response) {
    if (active && enabled) {
      if (!(
              deviceType == DeviceType.DEVICE_KIOSK_III ||
              deviceType == DeviceType.DEVICE_VENDI ||
              deviceType == DeviceType.DEVICE_VP3300_AJ ||
              deviceType == DeviceType.DEVICE_VP3300_USB ||
              deviceType == DeviceType.DEVICE_VP3300_AJ_USB ||
              deviceType == DeviceType.DEVICE_VP3300_BT ||
              deviceType == DeviceType.DEVICE_VP3300_BT_USB ||
              deviceType == DeviceType.DEVICE_VP2000 ||
              deviceType == DeviceType.DEVICE_NEO2_BT || deviceType == DeviceType.DEVICE_NEO2_USB ||
              deviceType == DeviceType.DEVICE_VP8800 ||
              deviceType == DeviceType.DEVICE_VP8800_BT || deviceType == DeviceType.DEVICE_VP3300_COM)) {
        var errorCode = 20;
        response.code = errorCode;
        return errorCode;
      }
      // Readiness is checked after the type test, so a type outside the list reports 20 even when
      // the reader is also not ready.
      if (!isDeviceReady()) {
        response.code = 1;
        return 1;
      }
      // statusByte starts at 9, so an attempt whose send fails still counts as a miss; commandByte starts at 0.
      int attempts = 0;
      byte statusByte = 9, commandByte = 0;
      transacting = true;
      resetState();
      transacting = true;
      resetState();
      // Built once before the loop, so each retry resends the identical frame.
      String cmd = CardReaderUtil.encodeHex(CardReaderUtil.buildVivoFrame((byte) 3, (byte) 2, new byte[0]));
      com.lantafen.protocol.flow.TaskManager.Result res;
      // Retry until the reader answers with status 0 for the sent command, or the retry count runs out
      do {
        // Timeout argument 0 is used by every command method; only runPhase passes 5.
        res = sendCommandWithTimeout(cmd, 0, response);
        attempts++;
        if (res == com.lantafen.protocol.flow.TaskManager.Result.SUCCESS) {
          // A successful send that left no reply bytes ends the call at once with 21, even if
          // retries remain.
          if (response.data == null) {
            var errorCode = 21;
            transacting = false;
            response.code = errorCode;
            return errorCode;
          }
          // A one-byte reply of 0 ends the call with 3 without retrying.
          if (response.data.length == 1 && response.data[0] == 0) {
            var errorCode = 3;
            transacting = false;
            response.code = errorCode;
            return errorCode;
          }
          // Bytes 10 and 11 are read only when the reply is at least 12 bytes long. Any nonzero
          // status at index 11 is folded to 9, so the loop test only has to tell zero from
          // nonzero. Shorter replies count as a failed status.
          if (response.data.length > 11) {
            statusByte = response.data[11];
            if (statusByte != 0) statusByte = 9;
            commandByte = response.data[10];
          } else {
            statusByte = 9;
          }
        }
        // The loop ends when byte 10 of the reply equals 3, the first byte given to
        // buildVivoFrame, with a zero status, or when attempts reaches retryCount. When a send
        // fails, statusByte and commandByte keep their previous values. Sleeping only when another try follows
        // avoids a pause after the last attempt.
        if (attempts < retryCount && (statusByte != 0 || commandByte != 3)) {
          try {
            Thread.sleep(100);
          } catch (InterruptedException ignored) {
          }
        }
      } while (attempts < retryCount && (statusByte != 0 || commandByte != 3));
      // res holds the outcome of the last attempt, so after exhausted retries the code reflects
      // that final exchange and not an earlier one.
      int result = toResultCode(res, response);
      parseFrame(response, 0);
      transacting = false;
      response.code =result;
      return result;
    }
    // Reached when active or enabled is false.
    var errorCode = 29696;
    response.code = errorCode;
    return errorCode;
  }

  /**
   * Accepts the types isPayDevice reports, except the two UNIPAY variants, plus KIOSK_III and
   * VENDI. Framed types send command 0x60/4 with retries and parse the reply with parseFrame
   * argument 2. The remaining accepted types send a fixed hex string once and parse with argument
   * 0.
   */
  public final int readCardData(DecodeBuffer response) {
    if (active && enabled) {
      if (!((isVivopayAnywhere() && !(deviceType == DeviceType.DEVICE_UNIPAY || deviceType == DeviceType.DEVICE_UNIPAY_USB)) ||
              (deviceType == DeviceType.DEVICE_KIOSK_III ||
                      deviceType == DeviceType.DEVICE_VENDI))) {
        var errorCode = 20;
        response.code = errorCode;
        return errorCode;
      }
      if (!isDeviceReady()) {
        response.code = 1;
        return 1;
      }
      int attempts = 0;
      byte statusByte = 9, commandByte = 0;
      transacting = true;
      resetState();
      String cmd;
      com.lantafen.protocol.flow.TaskManager.Result res;
      // Types that use the framed protocol; every other accepted type falls to the fixed-string
      // branch below.
      if (deviceType == DeviceType.DEVICE_VP3300_AJ || deviceType == DeviceType.DEVICE_VP3300_AJ_USB ||
              deviceType == DeviceType.DEVICE_UNIPAY_I_V ||
              deviceType == DeviceType.DEVICE_UNIPAY_I_V_USB || deviceType == DeviceType.DEVICE_VP3300_USB ||
              deviceType == DeviceType.DEVICE_VP3300_BT || deviceType == DeviceType.DEVICE_VP3300_BT_USB ||
              deviceType == DeviceType.DEVICE_NEO2_USB || deviceType == DeviceType.DEVICE_NEO2_BT ||
              deviceType == DeviceType.DEVICE_VP8800 || deviceType == DeviceType.DEVICE_VP8800_BT ||
              deviceType == DeviceType.DEVICE_VP3300_COM) {
        cmd = CardReaderUtil.encodeHex(CardReaderUtil.buildVivoFrame((byte) 0x60, (byte) 4, new byte[0]));
        do {
          res = sendCommandWithTimeout(cmd, 0, response);
          attempts++;
          if (res == com.lantafen.protocol.flow.TaskManager.Result.SUCCESS) {
            if (response.data == null) {
              var errorCode = 21;
              transacting = false;
              response.code = errorCode;
              return errorCode;
            }
            if (response.data.length == 1 && response.data[0] == 0) {
              var errorCode = 3;
              transacting = false;
              response.code = errorCode;
              return errorCode;
            }
            if (response.data.length > 11) {
              statusByte = response.data[11];
              if (statusByte != 0) statusByte = 9;
              commandByte = response.data[10];
            } else {
              statusByte = 9;
            }
          }
          // Success here means byte 10 of the reply echoes 0x60 with status byte 11 equal to zero.
          if (attempts < retryCount && (statusByte != 0 || commandByte != 0x60)) {
            try {
              Thread.sleep(100);
            } catch (InterruptedException ignored) {
            }
          }
        } while (attempts < retryCount && (statusByte != 0 || commandByte != 0x60));
      } else {
        // MINISMART_II and AUGUSTA take one fixed string, and all other types take the other. This
        // path has no retry and returns straight away.
        cmd = deviceType == DeviceType.DEVICE_MINISMART_II ||
                deviceType == DeviceType.DEVICE_AUGUSTA ? "72460201" : "72468201";
        res = sendCommandWithTimeout(cmd, 0, response);
        int result = toResultCode(res, response);
        parseFrame(response, 0);
        transacting = false;
        response.code = result;
        return result;
      }
      int result = toResultCode(res, response);
      // Framed replies are parsed with argument 2, unlike the fixed-string path above, which
      // passes 0.
      parseFrame(response, 2);
      transacting = false;
      response.code =result;
      return result;
    }
    var errorCode = 29696;
    response.code = errorCode;
    return errorCode;
  }

  /**
   * Sends caller data in frame 4/0 with retries, for the same device list as queryStatus. Null,
   * empty, or longer than 2032-byte data yields 27392, recorded in response.
   */
  public final int sendPacket(byte[] data, DecodeBuffer response) {
    // Without a DecodeBuffer there is nowhere to store the code, so 27392 is only returned.
    if (response == null) {
      var errorCode = 27392;
      return errorCode;
    }
    if (active && enabled) {
      if (!(
              deviceType == DeviceType.DEVICE_KIOSK_III ||
              deviceType == DeviceType.DEVICE_VENDI ||
              deviceType == DeviceType.DEVICE_VP3300_AJ ||
              deviceType == DeviceType.DEVICE_VP3300_USB ||
              deviceType == DeviceType.DEVICE_VP3300_AJ_USB ||
              deviceType == DeviceType.DEVICE_VP3300_BT ||
              deviceType == DeviceType.DEVICE_VP3300_BT_USB ||
              deviceType == DeviceType.DEVICE_VP2000 || deviceType == DeviceType.DEVICE_NEO2_USB ||
              deviceType == DeviceType.DEVICE_NEO2_BT || deviceType == DeviceType.DEVICE_VP8800 ||
              deviceType == DeviceType.DEVICE_VP8800_BT || deviceType == DeviceType.DEVICE_VP3300_COM)) {
        var errorCode = 20;
        response.code = errorCode;
        return errorCode;
      }
      if (!isDeviceReady()) {
        response.code = 1;
        return 1;
      }
      // A null array is treated as length 0, so it fails the range check instead of throwing.
      int len = data == null ? 0 : data.length;
      if (len <= 0 || len > 2032) {
        var errorCode = 27392;
        response.code = errorCode;
        return errorCode;
      }
      byte[] payload;
      // NEO2 readers take the bytes unchanged; the others get a two-byte header in front.
      if (deviceType == DeviceType.DEVICE_NEO2_USB || deviceType == DeviceType.DEVICE_NEO2_BT) {
        payload = data;
      } else {
        // Prefix the data with the number of TLV tags it holds
        payload = new byte[data.length + 2];
        // Example: 10 bytes of data holding 3 tags give a 12-byte payload starting 3, 0, followed
        // by the data. The cast keeps only the low eight bits, so a count of 256 would be written
        // as 0. When parseTlv returns null, both header bytes stay 0.
        var tlv = CardReaderUtil.parseTlv(data);
        if (tlv != null) {
          payload[0] = (byte) ((Map) tlv.get("tags")).size();
          payload[1] = 0;
        }
        System.arraycopy(data, 0, payload, 2, data.length);
      }
      int attempts = 0;
      byte statusByte = 9, commandByte = 0;
      transacting = true;
      resetState();
      String cmd = CardReaderUtil.encodeHex(CardReaderUtil.buildVivoFrame((byte) 4, (byte) 0, payload));
      com.lantafen.protocol.flow.TaskManager.Result res;
      do {
        res = sendCommandWithTimeout(cmd, 0, response);
        attempts++;
        if (res == com.lantafen.protocol.flow.TaskManager.Result.SUCCESS) {
          if (response.data == null) {
            var errorCode = 21;
            transacting = false;
            response.code = errorCode;
            return errorCode;
          }
          if (response.data.length == 1 && response.data[0] == 0) {
            var errorCode = 3;
            transacting = false;
            response.code = errorCode;
            return errorCode;
          }
          if (response.data.length > 11) {
            statusByte = response.data[11];
            if (statusByte != 0) statusByte = 9;
            commandByte = response.data[10];
          } else {
            statusByte = 9;
          }
        }
        // Expects byte 10 of the reply to be 0x04, matching the first byte passed to
        // buildVivoFrame.
        if (attempts < retryCount && (statusByte != 0 || commandByte != 0x04)) {
          try {
            Thread.sleep(100);
          } catch (InterruptedException ignored) {
          }
        }
      } while (attempts < retryCount && (statusByte != 0 || commandByte != 0x04));
      // No parseFrame call follows, so response keeps only what sendCommandWithTimeout and
      // toResultCode put in it.
      int result = toResultCode(res, response);
      transacting = false;
      response.code =result;
      return result;
    }
    var errorCode = 29696;
    response.code = errorCode;
    return errorCode;
  }

  /**
   * Always builds the tag-count payload, with no NEO2 exception, and has the same null and 1..2032
   * length rules as sendPacket. Framed types send the payload in frame 0x60/6 with retries. The
   * rest append its upper-case hex to one of two fixed prefixes and send once.
   */
  public final int sendRequest(byte[] data, DecodeBuffer response) {
    if (response == null) {
      var errorCode = 27392;
      return errorCode;
    }
    if (active && enabled) {
      if (!((isVivopayAnywhere() && !(deviceType == DeviceType.DEVICE_UNIPAY || deviceType == DeviceType.DEVICE_UNIPAY_USB)) ||
              (deviceType == DeviceType.DEVICE_KIOSK_III ||
                      deviceType == DeviceType.DEVICE_VENDI))) {
        var errorCode = 20;
        response.code = errorCode;
        return errorCode;
      }
      if (!isDeviceReady()) {
        response.code = 1;
        return 1;
      }
      int len = data == null ? 0 : data.length;
      if (len <= 0 || len > 2032) {
        var errorCode = 27392;
        response.code = errorCode;
        return errorCode;
      }
      // Prefix the data with the number of TLV tags it holds
      byte[] payload = new byte[data.length + 2];
      // Same header as in sendPacket: tag count in byte 0 and zero in byte 1, with both left zero
      // when parseTlv returns null.
      var tlv = CardReaderUtil.parseTlv(data);
      if (tlv != null) {
        payload[0] = (byte) ((Map) tlv.get("tags")).size();
        payload[1] = 0;
      }
      System.arraycopy(data, 0, payload, 2, data.length);
      int attempts = 0;
      byte statusByte = 9, commandByte = 0;
      transacting = true;
      resetState();
      com.lantafen.protocol.flow.TaskManager.Result res;
      if (deviceType == DeviceType.DEVICE_VP3300_AJ || deviceType == DeviceType.DEVICE_VP3300_AJ_USB ||
              deviceType == DeviceType.DEVICE_UNIPAY_I_V ||
              deviceType == DeviceType.DEVICE_UNIPAY_I_V_USB || deviceType == DeviceType.DEVICE_VP3300_USB ||
              deviceType == DeviceType.DEVICE_VP3300_BT || deviceType == DeviceType.DEVICE_VP3300_BT_USB ||
              deviceType == DeviceType.DEVICE_NEO2_USB || deviceType == DeviceType.DEVICE_NEO2_BT ||
              deviceType == DeviceType.DEVICE_VP8800 || deviceType == DeviceType.DEVICE_VP8800_BT ||
              deviceType == DeviceType.DEVICE_VP3300_COM) {
        String cmd = CardReaderUtil.encodeHex(CardReaderUtil.buildVivoFrame((byte) 0x60, (byte) 6, payload));
        do {
          res = sendCommandWithTimeout(cmd, 0, response);
          attempts++;
          if (res == com.lantafen.protocol.flow.TaskManager.Result.SUCCESS) {
            if (response.data == null) {
              var errorCode = 21;
              transacting = false;
              response.code = errorCode;
              return errorCode;
            }
            if (response.data.length == 1 && response.data[0] == 0) {
              var errorCode = 3;
              transacting = false;
              response.code = errorCode;
              return errorCode;
            }
            if (response.data.length > 11) {
              statusByte = response.data[11];
              if (statusByte != 0) statusByte = 9;
              commandByte = response.data[10];
            } else {
              statusByte = 9;
            }
          }
          if (attempts < retryCount && (statusByte != 0 || commandByte != 0x60)) {
            try {
              Thread.sleep(100);
            } catch (InterruptedException ignored) {
            }
          }
        } while (attempts < retryCount && (statusByte != 0 || commandByte != 0x60));
      } else if (deviceType == DeviceType.DEVICE_MINISMART_II ||
              deviceType == DeviceType.DEVICE_AUGUSTA) {
        // The fixed-string paths carry the two-byte header too, encoded as upper-case hex after
        // the prefix.
        res = sendCommandWithTimeout("72460203" + CardReaderUtil.bytesToHexUpper(payload), 0, response);
      } else {
        res = sendCommandWithTimeout("72468203" + CardReaderUtil.bytesToHexUpper(payload), 0, response);
      }
      int result = toResultCode(res, response);
      transacting = false;
      response.code =result;
      return result;
    }
    var errorCode = 29696;
    response.code = errorCode;
    return errorCode;
  }

  /**
   * Sends data in the frame built from bytes -48 (0xD0 as a signed byte) and 3. VP8800 types
   * instead use -48 and 35, with a leading 1 added to the data. Retries until byte 10 of the reply
   * is -48 with zero status, then returns the code without parsing the reply.
   */
  public final int pollCard(byte[] data, DecodeBuffer response) {
    if (response == null) {
      var errorCode = 27392;
      return errorCode;
    }
    if (active && enabled) {
      if (!(
              deviceType == DeviceType.DEVICE_KIOSK_III ||
              deviceType == DeviceType.DEVICE_VENDI ||
              deviceType == DeviceType.DEVICE_VP3300_AJ ||
              deviceType == DeviceType.DEVICE_VP3300_USB ||
              deviceType == DeviceType.DEVICE_VP3300_AJ_USB ||
              deviceType == DeviceType.DEVICE_VP3300_BT ||
              deviceType == DeviceType.DEVICE_VP3300_BT_USB ||
              deviceType == DeviceType.DEVICE_VP2000 || deviceType == DeviceType.DEVICE_NEO2_USB ||
              deviceType == DeviceType.DEVICE_NEO2_BT || deviceType == DeviceType.DEVICE_VP8800 ||
              deviceType == DeviceType.DEVICE_VP8800_BT || deviceType == DeviceType.DEVICE_VP3300_COM)) {
        var errorCode = 20;
        response.code = errorCode;
        return errorCode;
      }
      if (!isDeviceReady()) {
        response.code = 1;
        return 1;
      }
      int len = data == null ? 0 : data.length;
      if (len <= 0 || len > 2032) {
        var errorCode = 27392;
        response.code = errorCode;
        return errorCode;
      }
      int attempts = 0;
      byte statusByte = 9, commandByte = 0;
      transacting = true;
      resetState();
      // newData is built for every type, but only the VP8800 branch sends it; a 4-byte input
      // becomes 5 bytes beginning with 1.
      byte[] newData = new byte[data.length + 1];
      newData[0] = 1;
      System.arraycopy(data, 0, newData, 1, data.length);
      String cmd;
      com.lantafen.protocol.flow.TaskManager.Result res;
      do {
        // The frame is rebuilt and hex-encoded on each attempt, though its content does not change
        // between tries.
        if (deviceType == DeviceType.DEVICE_VP8800 ||
                deviceType == DeviceType.DEVICE_VP8800_BT) {
          byte[] frame = CardReaderUtil.buildVivoFrame((byte) -48, (byte) 35, newData);
          cmd = CardReaderUtil.encodeHex(frame);
          res = sendCommandWithTimeout(cmd, 0, response);
        } else {
          cmd = CardReaderUtil.encodeHex(CardReaderUtil.buildVivoFrame((byte) -48, (byte) 3, data));
          res = sendCommandWithTimeout(cmd, 0, response);
        }
        attempts++;
        if (res == com.lantafen.protocol.flow.TaskManager.Result.SUCCESS) {
          if (response.data == null) {
            var errorCode = 21;
            transacting = false;
            response.code = errorCode;
            return errorCode;
          }
          if (response.data.length == 1 && response.data[0] == 0) {
            var errorCode = 3;
            transacting = false;
            response.code = errorCode;
            return errorCode;
          }
          if (response.data.length > 11) {
            statusByte = response.data[11];
            if (statusByte != 0) statusByte = 9;
            commandByte = response.data[10];
          } else {
            statusByte = 9;
          }
        }
        // commandByte is a signed byte, so comparing it to -48 matches a reply byte of 0xD0.
        if (attempts < retryCount && (statusByte != 0 || commandByte != -48)) {
          try {
            Thread.sleep(100);
          } catch (InterruptedException ignored) {
          }
        }
      } while (attempts < retryCount && (statusByte != 0 || commandByte != -48));
      int result = toResultCode(res, response);
      transacting = false;
      response.code =result;
      return result;
    }
    var errorCode = 29696;
    response.code = errorCode;
    return errorCode;
  }

  /**
   * Has the same gating and length rules as sendRequest. VP8800 types send the data behind a
   * leading 2 in frame -48/35. The other framed types send it unchanged in frame 0x60/10, and the
   * rest append its hex to a fixed prefix and send once.
   */
  public final int sendSecure(byte[] data, DecodeBuffer response) {
    if (response == null) {
      var errorCode = 27392;
      return errorCode;
    }
    if (active && enabled) {
      if (!((isVivopayAnywhere() && !(deviceType == DeviceType.DEVICE_UNIPAY || deviceType == DeviceType.DEVICE_UNIPAY_USB)) ||
              (deviceType == DeviceType.DEVICE_KIOSK_III ||
                      deviceType == DeviceType.DEVICE_VENDI))) {
        var errorCode = 20;
        response.code = errorCode;
        return errorCode;
      }
      if (!isDeviceReady()) {
        response.code = 1;
        return 1;
      }
      int len = data == null ? 0 : data.length;
      if (len <= 0 || len > 2032) {
        var errorCode = 27392;
        response.code = errorCode;
        return errorCode;
      }
      int attempts = 0;
      byte statusByte = 9, commandByte = 0;
      transacting = true;
      resetState();
      com.lantafen.protocol.flow.TaskManager.Result res;
      if (deviceType == DeviceType.DEVICE_VP3300_AJ || deviceType == DeviceType.DEVICE_VP3300_AJ_USB ||
              deviceType == DeviceType.DEVICE_UNIPAY_I_V ||
              deviceType == DeviceType.DEVICE_UNIPAY_I_V_USB || deviceType == DeviceType.DEVICE_VP3300_USB ||
              deviceType == DeviceType.DEVICE_VP3300_BT || deviceType == DeviceType.DEVICE_VP3300_BT_USB ||
              deviceType == DeviceType.DEVICE_NEO2_USB || deviceType == DeviceType.DEVICE_NEO2_BT ||
              deviceType == DeviceType.DEVICE_VP8800 || deviceType == DeviceType.DEVICE_VP8800_BT ||
              deviceType == DeviceType.DEVICE_VP3300_COM) {
        if (deviceType == DeviceType.DEVICE_VP8800 ||
                deviceType == DeviceType.DEVICE_VP8800_BT) {
          byte[] newData = new byte[data.length + 1];
          // The leading 2 here, against 1 in pollCard, is the only difference between the two
          // payloads sent under the same -48/35 frame.
          newData[0] = 2;
          System.arraycopy(data, 0, newData, 1, data.length);
          String cmd = CardReaderUtil.encodeHex(CardReaderUtil.buildVivoFrame((byte) -48, (byte) 35, newData));
          // Retried without a pause between attempts
          do {
            res = sendCommandWithTimeout(cmd, 0, response);
            attempts++;
            if (res == com.lantafen.protocol.flow.TaskManager.Result.SUCCESS) {
              if (response.data == null) {
                var errorCode = 21;
                transacting = false;
                response.code = errorCode;
                return errorCode;
              }
              if (response.data.length == 1 && response.data[0] == 0) {
                var errorCode = 3;
                transacting = false;
                response.code = errorCode;
                return errorCode;
              }
              if (response.data.length > 11) {
                statusByte = response.data[11];
                if (statusByte != 0) statusByte = 9;
                commandByte = response.data[10];
              } else {
                statusByte = 9;
              }
            }
          } while (attempts < retryCount && (statusByte != 0 || commandByte != -48));
        } else {
          String cmd = CardReaderUtil.encodeHex(CardReaderUtil.buildVivoFrame((byte) 0x60, (byte) 10, data));
          do {
            res = sendCommandWithTimeout(cmd, 0, response);
            attempts++;
            if (res == com.lantafen.protocol.flow.TaskManager.Result.SUCCESS) {
              if (response.data == null) {
                var errorCode = 21;
                transacting = false;
                response.code = errorCode;
                return errorCode;
              }
              if (response.data.length == 1 && response.data[0] == 0) {
                var errorCode = 3;
                transacting = false;
                response.code = errorCode;
                return errorCode;
              }
              if (response.data.length > 11) {
                statusByte = response.data[11];
                if (statusByte != 0) statusByte = 9;
                commandByte = response.data[10];
              } else {
                statusByte = 9;
              }
            }
            if (attempts < retryCount && (statusByte != 0 || commandByte != 0x60)) {
              try {
                Thread.sleep(100);
              } catch (InterruptedException ignored) {
              }
            }
          } while (attempts < retryCount && (statusByte != 0 || commandByte != 0x60));
        }
      } else {
        // Unlike sendRequest, the raw data goes out without the tag-count header.
        String cmd =
                deviceType == DeviceType.DEVICE_MINISMART_II ||
                deviceType == DeviceType.DEVICE_AUGUSTA ?
                        "72460403" + CardReaderUtil.bytesToHexUpper(data) :
                        "72468403" + CardReaderUtil.bytesToHexUpper(data);
        res = sendCommandWithTimeout(cmd, 0, response);
      }
      int result = toResultCode(res, response);
      transacting = false;
      response.code =result;
      return result;
    }
    var errorCode = 29696;
    response.code = errorCode;
    return errorCode;
  }

  /**
   * Sends frame 0x60/0x16 with the single payload byte 5 and retries like the other framed
   * methods. It keeps the reply in a DecodeBuffer local to the method, so the caller receives only the
   * code. A disabled reader gets 29696, a type outside the list gets 20, and a reader that is not
   * ready gets 1.
   */
  public final int readSerialNumber() {
    if (active && enabled) {
      if (!(
              deviceType == DeviceType.DEVICE_VP3300_AJ ||
              deviceType == DeviceType.DEVICE_VP3300_AJ_USB ||
              deviceType == DeviceType.DEVICE_VP3300_BT || deviceType == DeviceType.DEVICE_UNIPAY_I_V ||
              deviceType == DeviceType.DEVICE_UNIPAY_I_V_USB || deviceType == DeviceType.DEVICE_VP3300_USB ||
              deviceType == DeviceType.DEVICE_VP3300_BT_USB ||
              deviceType == DeviceType.DEVICE_NEO2_BT || deviceType == DeviceType.DEVICE_NEO2_USB ||
              deviceType == DeviceType.DEVICE_VP3300_COM)) {
        return 20;
      }
      if (!isDeviceReady()) {
        return 1;
      }
      DecodeBuffer response = new DecodeBuffer();
      int attempts = 0;
      byte statusByte = 9, commandByte = 0;
      transacting = true;
      resetState();
      byte[] frame = CardReaderUtil.buildVivoFrame((byte) 0x60, (byte) 0x16, new byte[]{(byte) 0x05});
      String cmd = CardReaderUtil.encodeHex(frame);
      com.lantafen.protocol.flow.TaskManager.Result res;
      do {
        res = sendCommandWithTimeout(cmd, 0, response);
        attempts++;
        if (res == com.lantafen.protocol.flow.TaskManager.Result.SUCCESS) {
          if (response.data == null) {
            var errorCode = 21;
            transacting = false;
            response.code = errorCode;
            return errorCode;
          }
          if (response.data.length == 1 && response.data[0] == 0) {
            var errorCode = 3;
            transacting = false;
            response.code = errorCode;
            return errorCode;
          }
          if (response.data.length > 11) {
            statusByte = response.data[11];
            if (statusByte != 0) statusByte = 9;
            commandByte = response.data[10];
          } else {
            statusByte = 9;
          }
        }
        if (attempts < retryCount && (statusByte != 0 || commandByte != 0x60)) {
          try {
            Thread.sleep(100);
          } catch (InterruptedException ignored) {
          }
        }
      } while (attempts < retryCount && (statusByte != 0 || commandByte != 0x60));
      // No parseFrame step follows, so the reply is dropped together with the local DecodeBuffer.
      int result = toResultCode(res, response);
      transacting = false;
      return result;
    }

    return 29696;
  }

  /**
   * Runs the reader-side steps around an EMV transaction and returns true on every path that
   * finishes. augustaBusy is held for the whole call. Commands go out with timeout 5, and their
   * results are ignored.
   */
  private boolean runPhase(EmvPhase phase) {
    DecodeBuffer response = new DecodeBuffer();
    ReadResult state = new ReadResult();
    augustaBusy = true;
    // Starting true matters for the middle phase, where readDeviceConfig is not called first, so
    // its waiting loop always makes at least one check.
    state.valid = true;
    try {
      Thread.sleep(100);
    } catch (InterruptedException ignored) {
    }
    // For the middle phase, ret is forced to 9 and the config is not read; ret only matters to the
    // before and after branches.
    int ret = phase == EmvPhase.EMV_MIDDLE_TRANSACTION ? 9 : readDeviceConfig(state);
    if (phase == EmvPhase.EMV_BEFORE_TRANSACTION) {
      // Clearing active makes every command method return 29696 until the after phase sets it
      // back.
      active = false;
      // The first string goes out only when the config read returned 0 and left state.valid false;
      // a nonzero return or a valid state sends the second.
      if (ret == 0) {
        if (!state.valid) {
          sendCommandWithTimeout(
                  "7246200201F4",
                  5,
                  response);
        } else {
          sendCommandWithTimeout(
                  "724620010000",
                  5,
                  response);
        }
      } else {
        sendCommandWithTimeout(
                "724620010000",
                5,
                response);
      }
    } else if (phase == EmvPhase.EMV_AFTER_TRANSACTION) {
      if (ret == 0 && state.valid) {
        sendCommandWithTimeout(
                "7246200201F4",
                5,
                response);
      }
      // Polls every 100 ms, calling readDeviceConfig each time, and leaves once that call leaves
      // state.valid false or reports the reader as not ready.
      while (state.valid) {
        try {
          Thread.sleep(100);
        } catch (InterruptedException ignored) {
        }
        if (readDeviceConfig(state) == 1) {
          break;
        }
      }
      try {
        Thread.sleep(100);
      } catch (InterruptedException ignored) {
      }
      sendCommandWithTimeout(
              "7246200001F4",
              5,
              response);
      active = true;
    } else {
      // Covers the middle phase and any other phase value. It waits as the after phase does, but
      // stops early once augustaActive is set and then skips the closing command. active is left
      // as it was.
      while (state.valid) {
        if (augustaActive) {
          break;
        }
        try {
          Thread.sleep(100);
        } catch (InterruptedException ignored) {
        }
        if (readDeviceConfig(state) == 1) {
          break;
        }
      }
      try {
        Thread.sleep(100);
      } catch (InterruptedException ignored) {
      }
      if (!augustaActive) {
        sendCommandWithTimeout(
                "7246200001F4",
                5,
                response);
      }
    }
    // Only reached after the waiting loop exits, so augustaBusy stays true while a loop is still
    // polling.
    augustaBusy = false;
    return true;
  }
  /**
   * Sets the flag to true, which is also its initial value.
   */
  public static void setReady(){
    ready =  true;
  }

    /*
     * Runs a card payment on whichever reader `deviceType` selects and shows the reader's display
     * prompts through the listener. The transaction method checks its inputs and claims the shared
     * `transacting` flag. It then builds EMV amount, type and date/time TLV tags from the caller's TLV
     * or from the amounts. Each device family gets its own command format, and the first response
     * either becomes an error code or the call goes on, sometimes handing the rest to a background
     * thread. Most state lives in public static fields shared by every instance, so one instance's
     * settings affect all the others.
     */











    /**
     * 通用读卡器类
     */

    /** 读卡器类型 */
    /**
     * Created fresh only on the VP8800 path when a result frame longer than 18 bytes arrives; its
     * `attempts` then holds that path's frame count.
     */
    /**
     * Refilled from `readRawData()` at the start of each transaction, but only while `emvEnabled`
     * is set; otherwise it keeps its previous value.
     */
    /**
     * Shared by all instances; when false, every transaction request is refused with code 29696
     * before anything is sent.
     */
    /**
     * Per-instance switch checked together with the static `enabled`; either being false refuses
     * the transaction.
     */
    /** 应用上下文 */
    /**
     * Receives `emvTransactionData` on the VP8800 path and both `lcdDisplay` overloads from
     * `showReaderDisplay`; it is dereferenced without a null check, so it must be set first.
     */
    /**
     * Set to false when the VP8800 reader reports status 0x59; nothing in the transaction method
     * sets it back to true.
     */
    /**
     * Cleared at the start of every transaction request that passes input checks.
     */
    /**
     * Holds the `lcdDisplay` argument of the latest transaction request.
     */
    /**
     * Maximum number of command sends in the Vivo-framed retry loops; with the default of 1 each
     * command is sent once.
     */
    /**
     * Selects the transaction code byte: "01" when true, "00" when false, for the MiniSmart,
     * Augusta and Vivo-framed paths.
     */
    /**
     * Reset to false at the start of every transaction.
     */
    /**
     * Overwritten with the transaction timeout in seconds on every request.
     */
    /**
     * When set, raw data is cached before the transaction, a fixed tag list is appended to the
     * Vivo command, and `clearSensitiveTags` may strip results.
     */
    /**
     * Acts as a process-wide busy flag: a transaction spins until it is false, then sets it. Every
     * early return after that point resets it.
     */
    /**
     * One-shot flag for `clearSensitiveTags`: while it and `emvEnabled` are set, the next result
     * loses its tag maps and the flag is cleared.
     */

    /**
     * 发起 EMV 交易，其他金额为 0<br>
     * @param amount 交易金额
     * @param transactionType 交易类型（0-255）
     * @param seconds 超时（0-65535）
     * @param tlvData TLV 数据
     * @return int 错误码
     */
    @SuppressLint("SimpleDateFormat")
    public final int processPaymentAmount(final double amount,
            final int transactionType, final int seconds, final byte[] tlvData) {
        // Delegates with a cashback of 0 and `lcdDisplay` false, so every range check and device
        // branch of the full method applies unchanged.
        return processPaymentWithCashback(amount, 0, transactionType, seconds, tlvData,
                false);
    }

    /**
     * 发起 EMV 交易，可带其他金额<br>
     * <p>
     * @param amount 消费金额
     * @param cashback 其他金额
     * @param transactionType 交易类型（0-255）
     * @param seconds 超时（0-65535）
     * @param tlvData TLV 数据
     * @param lcdDisplay 屏显
     * @return int 错误码
     */
    @SuppressLint("SimpleDateFormat")
    public final int processPaymentWithCashback(final double amount,
            final double cashback, final int transactionType, final int seconds,
            final byte[] tlvData, final boolean lcdDisplay) {
        // Refusals made before the busy flag is claimed leave `transacting` untouched, so they
        // need no cleanup.
        if (!active || !enabled) {
            return 29696;
        }
        // Only devices accepted by `isVivopayAnywhere()` can run a transaction, and the UniPay models
        // are rejected here even if that check accepts them.
        if (!isVivopayAnywhere() || deviceType == DeviceType.DEVICE_UNIPAY
                || deviceType == DeviceType.DEVICE_UNIPAY_USB) {
            return 20;
        }
        // The transaction type must fit in one byte because it becomes the one-byte value of tag
        // 9C; 256 or -1 returns 27392.
        if (transactionType < 0 || transactionType > 0xff) {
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
        final DecodeBuffer reply = new DecodeBuffer();
        audioVolumeSet = false;
        errorCount = seconds;
        final String timeoutHex;
        byte[] resultTlvData;
        // Big-endian split of the timeout: 300 seconds gives {0x01, 0x2C}, which `bytesToHexUpper`
        // turns into "012C" for the hex command strings.
        final byte[] timeoutBytes = {
                (byte) ((seconds >> 8) & 0xff), (byte) (seconds & 0xff) };
        aborted = lcdDisplay;
        timeoutHex = CardReaderUtil.bytesToHexUpper(timeoutBytes);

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
            synchronized (CardReader.class) {
                if (!transacting) {
                    transacting = true;
                    break;
                }
            }
            try {
                Thread.sleep(30);
            } catch (final InterruptedException e) {
                e.printStackTrace();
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

        byte[] bytes = null, transactionTypeTag = null;
        // Caller-supplied tags go into the `tags` map of the parsed TLV; values found there
        // override the generated ones, and the generated ones are added to that same map.
        final Map requestTlv = CardReaderUtil.parseTlv(resultTlvData);
        Map tagMap = null;
        if (requestTlv != null) {
            tagMap = (Map) requestTlv.get("tags");
        }
        if (tagMap != null) {
            bytes = (byte[]) tagMap.get("9F02");
            transactionTypeTag = (byte[]) tagMap.get("9C");
            // A supplied 9F02 that is not exactly 6 bytes, or a 9C that is not exactly 1 byte, is
            // discarded and replaced from the arguments.
            if (bytes != null && bytes.length != 6) {
                bytes = null;
            }
            if (transactionTypeTag != null && transactionTypeTag.length != 1) {
                transactionTypeTag = null;
            }
        }
        if (bytes == null) {
            final byte[] amountBcd = new byte[6];
            // `%.2f` with `Locale.US` always gives two fraction digits after a dot, so only the
            // two-digit branch below runs for these strings.
            final String amountText = String.format(Locale.US, "%.2f", amount);
            final String[] amountParts = amountText.split("\\.");
            // Converts the amount to whole cents: 12.34 formats as "12.34", giving 12*100 + 34 =
            // 1234.
            long cents = Long.valueOf(amountParts[0]) * 100;
            if (amountParts.length > 1 && amountParts[1] != null) {
                if (amountParts[1].length() == 1) {
                    cents += Long.valueOf(amountParts[1]) * 10;
                } else if (amountParts[1].length() == 2) {
                    cents += Long.valueOf(amountParts[1]);
                } else {
                    cents += Long.valueOf(amountParts[1].substring(0, 2));
                }
            }
            // Packs the cents as 12 BCD digits, two per byte, filling from the right: 1234 becomes
            // 00 00 00 00 12 34.
            for (int i = 5; i >= 0; i--) {
                final int pair = (int) (cents % 100);
                final int tens = pair / 10;
                final int units = pair % 10;
                amountBcd[i] = (byte) (tens << 4 | units);
                cents /= 100;
            }
            // Writing into `tagMap` puts the generated tag into the same map that
            // `concatTlvValues` later turns into the TLV string.
            tagMap.put("9F02", amountBcd);
        }
        // Tag 9C falls back to the low byte of the transaction type, which the range check above
        // keeps within 0–255.
        if (transactionTypeTag == null) {
            tagMap.put("9C", new byte[] { (byte) transactionType });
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
                byte[] otherAmountBcd = null;
                if (tagMap != null) {
                    otherAmountBcd = (byte[]) tagMap.get("9F03");
                    if (otherAmountBcd != null && otherAmountBcd.length != 6) {
                        otherAmountBcd = null;
                    }
                }
                // The cashback becomes tag 9F03 in the same 12-digit BCD form as the amount,
                // unless the caller supplied a valid 6-byte 9F03.
                if (otherAmountBcd == null) {
                    otherAmountBcd = new byte[6];
                    final String amountText = String.format(Locale.US, "%.2f", cashback);
                    final String[] amountParts = amountText.split("\\.");
                    long cents = Long.valueOf(amountParts[0]) * 100;
                    if (amountParts.length > 1 && amountParts[1] != null) {
                        if (amountParts[1].length() == 1) {
                            cents += Long.valueOf(amountParts[1]) * 10;
                        } else if (amountParts[1].length() == 2) {
                            cents += Long.valueOf(amountParts[1]);
                        } else {
                            cents += Long.valueOf(amountParts[1].substring(0, 2));
                        }
                    }
                    for (int i = 5; i >= 0; i--) {
                        final int pair = (int) (cents % 100);
                        final int tens = pair / 10;
                        final int units = pair % 10;
                        otherAmountBcd[i] = (byte) (tens << 4 | units);
                        cents /= 100;
                    }
                    tagMap.put("9F03", otherAmountBcd);
                }
                // All tags, supplied and generated, are joined into one hex string that forms the
                // tail of the device command.
                final String tlvString = CardReaderUtil.concatTlvValues(tagMap);

                // The Augusta command is sent on a new thread and the method returns 0 at once.
                // The busy flag is not cleared here, and the outcome is not seen by this call.
                if (deviceType == DeviceType.DEVICE_AUGUSTA) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            startTransaction(CardReader.this, transCode,
                                    timeoutBytes, tlvString, seconds);
                        }
                    }).start();

                    return 0;
                } else {
                    // Command layout: fixed prefix, transaction code, then the two-byte timeout
                    // written twice, then the TLV string. With a 300 s timeout and ready set, it
                    // begins "7246050101012C012C".
                    String sendMsg = "72460501" + transCode + timeoutHex
                            + timeoutHex + tlvString;
                    lastResult = sendCommandWithTimeout(sendMsg, seconds,
                            reply);
                    // No response data counts as failure code 9, and the busy flag is released.
                    if (reply.data == null || reply.data.length == 0) {
                        transacting = false;
                        return 9;
                    } else {
                        final byte[] data = reply.data;
                        // A 9-byte reply whose byte 3 is 21 carries a 16-bit error code in bytes
                        // 4–5, high byte first: bytes 0x01, 0x02 give 258.
                        if (reply.data.length == 9 && data[3] == 21) {
                            transacting = false;
                            return data[5] + data[4] * 256;
                        }
                        // Shorter error replies follow the same pattern: a 3-byte reply led by 21
                        // has its code in bytes 1–2, and any 2-byte reply is itself the code.
                        if (reply.data.length == 3 && data[0] == 21) {
                            transacting = false;
                            return data[2] + data[1] * 256;
                        }
                        if (reply.data.length == 2) {
                            transacting = false;
                            return data[1] + data[0] * 256;
                        }
                        // Any other reply from a send that did not succeed is read as a code from
                        // bytes 1–2.
                        if (lastResult != TaskManager.Result.SUCCESS) {
                            transacting = false;
                            return data[2] + data[1] * 256;
                        }
                        if (reply.data[0] == 21 && reply.data[1] == 129
                                && reply.data[2] == 0) {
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
                    return this.toResultCode(lastResult, reply);

                }
            } else if (deviceType == DeviceType.DEVICE_VP8800
                    || deviceType == DeviceType.DEVICE_VP8800_BT) {
                // The VP8800 path fills a missing or wrongly sized 9F03 from the cashback, just
                // like the other paths.
                byte[] otherAmountBcd = null;
                if (tagMap != null) {
                    otherAmountBcd = (byte[]) tagMap.get("9F03");
                    if (otherAmountBcd != null && otherAmountBcd.length != 6) {
                        otherAmountBcd = null;
                    }
                }
                if (otherAmountBcd == null) {
                    otherAmountBcd = new byte[6];
                    final String amountText = String.format(Locale.US, "%.2f", cashback);
                    final String[] amountParts = amountText.split("\\.");
                    long cents = Long.valueOf(amountParts[0]) * 100;
                    if (amountParts.length > 1 && amountParts[1] != null) {
                        if (amountParts[1].length() == 1) {
                            cents += Long.valueOf(amountParts[1]) * 10;
                        } else if (amountParts[1].length() == 2) {
                            cents += Long.valueOf(amountParts[1]);
                        } else {
                            cents += Long.valueOf(amountParts[1].substring(0, 2));
                        }
                    }
                    for (int i = 5; i >= 0; i--) {
                        final int pair = (int) (cents % 100);
                        final int tens = pair / 10;
                        final int units = pair % 10;
                        otherAmountBcd[i] = (byte) (tens << 4 | units);
                        cents /= 100;
                    }
                    tagMap.put("9F03", otherAmountBcd);
                }
                final DateFormat dateFormat = new SimpleDateFormat("yyMMdd",
                        Locale.US);
                final String dateVal = dateFormat.format(Calendar.getInstance()
                        .getTime());
                final DateFormat timeFormat = new SimpleDateFormat("HHmmss",
                        Locale.US);
                final String timeVal = timeFormat.format(Calendar.getInstance()
                        .getTime());
                final String tlvString = CardReaderUtil.concatTlvValues(tagMap);
                final StringBuilder payload = new StringBuilder();
                // The payload is the two timeout bytes, then the fixed bytes 06 00 00 00, then the
                // TLV string. It is converted to bytes so `buildVivoFrame` can wrap it.
                payload.append(CardReaderUtil.bytesToHexUpper(timeoutBytes));
                payload.append("06000000");

                payload.append(tlvString);
                bytes = CardReaderUtil.hexToBytesFast(payload.toString());
                int attempts = 0;
                byte statusByte = 9;
                byte commandByte = 0;
                // Resends until `retryCount` sends are done or byte 10 of the reply is 2. A
                // successful reply with no data returns 21, and a single zero byte returns 3.
                do {
                    final String frameHex = CardReaderUtil.encodeHex(
                            CardReaderUtil.buildVivoFrame((byte) 0x02,
                                    (byte) 0x05, bytes));
                    lastResult = sendCommandWithTimeout(frameHex,
                            seconds, reply);
                    attempts++;
                    if (lastResult == TaskManager.Result.SUCCESS) {
                        if (reply.data == null) {
                            transacting = false;
                            return 21;
                        }
                        if (reply.data.length == 1 && reply.data[0] == 0) {
                            transacting = false;
                            return 3;
                        }
                        // Status bytes come from reply bytes 10 and 11 only when the reply is
                        // longer than 11 bytes. A shorter successful reply resets statusByte to 9,
                        // which later counts as no result.
                        if (reply.data.length > 11) {
                            statusByte = reply.data[11];
                            commandByte = reply.data[10];
                        } else {
                            statusByte = 9;
                        }
                    }
                } while ((attempts < retryCount) && (commandByte != 2));
                // Only status values 0, 0x30 and 0x59 in reply byte 11 produce a result for the
                // listener. Each one sets a frame count (2, 4 or 16) and rewrites byte 11 before
                // the code is computed.
                if (statusByte == 0 || statusByte == 0x30 || statusByte == 0x59) {
                    final ParseState parseState = new ParseState();
                    if (statusByte == 0) {
                        parseState.frameCount = 2;
                        reply.data[11] = 0;
                    } else if (statusByte == 0x30) {
                        parseState.frameCount = 4;
                        reply.data[11] = (byte) 0x63;
                    } else {
                        fallbackAllowed = false;
                        parseState.frameCount = 16;
                        reply.data[11] = 0;
                    }
                    // The TLV payload of the reply starts at byte 15. Its length is the big-endian
                    // value in bytes 12–13 minus 1, limited to what the reply actually holds.
                    if (reply.data.length > 18) {
                        int tlvLen = (reply.data[13] & 0xff)
                                + (reply.data[12] & 0xff) * 256;
                        tlvLen -= 1;
                        // Example: a 40-byte reply declaring 0x0020 gives 32 - 1 = 31, which is
                        // capped to 40 - 15 = 25 bytes. A declared 0 gives -1, which is raised to
                        // 0.
                        tlvLen = Math.max(0,
                                Math.min(tlvLen, reply.data.length - 15));
                        final byte flags = reply.data[14];
                        bytes = new byte[tlvLen];
                        System.arraycopy(reply.data, 15, bytes, 0,
                                bytes.length);
                        // Byte 14 holds flags: bit 0 becomes `finished` and bit 1 becomes
                        // `frameIndex`.
                        parseState.finished = (flags & 0x01) != 0;
                        parseState.frameIndex = (flags >> 1) & 1;
                        final Map replyTlv = CardReaderUtil.parseTlv(bytes);
                        if (replyTlv != null) {
                            parseState.tagsA = (Map) replyTlv
                                    .get("tags");
                            parseState.tagsB = (Map) replyTlv
                                    .get("encrypted");
                            parseState.tagsC = (Map) replyTlv
                                    .get("masked");
                        }
                        // Created only when the reply carried a TLV section. A shorter reply
                        // leaves `emvData` as it was from an earlier transaction.
                        this.emvData = new DeviceState();
                        this.emvData.attempts = parseState.frameCount;
                    }
                    transacting = false;
                    // The busy flag is released before the listener runs, so the listener may
                    // start another transaction. The result may have its tag maps removed by
                    // `clearSensitiveTags`.
                    this.callback.emvTransactionData(clearSensitiveTags(parseState));
                    return this.toResultCode(lastResult, reply);
                }
                transacting = false;
                return this.toResultCode(lastResult, reply);
            } else {
                // The general Vivo path also fills tag 9F03 from the cashback when the caller did
                // not supply a valid one.
                final String transCode = ready ? "01" : "00";
                String tlvString = "";
                byte[] otherAmountBcd = null;
                if (tagMap != null) {
                    otherAmountBcd = (byte[]) tagMap.get("9F03");
                    if (otherAmountBcd != null && otherAmountBcd.length != 6) {
                        otherAmountBcd = null;
                    }
                }
                if (otherAmountBcd == null) {
                    otherAmountBcd = new byte[6];
                    final String amountText = String.format(Locale.US, "%.2f", cashback);
                    final String[] amountParts = amountText.split("\\.");
                    long cents = Long.valueOf(amountParts[0]) * 100;
                    if (amountParts.length > 1 && amountParts[1] != null) {
                        if (amountParts[1].length() == 1) {
                            cents += Long.valueOf(amountParts[1]) * 10;
                        } else if (amountParts[1].length() == 2) {
                            cents += Long.valueOf(amountParts[1]);
                        } else {
                            cents += Long.valueOf(amountParts[1].substring(0, 2));
                        }
                    }
                    for (int i = 5; i >= 0; i--) {
                        final int pair = (int) (cents % 100);
                        final int tens = pair / 10;
                        final int units = pair % 10;
                        otherAmountBcd[i] = (byte) (tens << 4 | units);
                        cents /= 100;
                    }
                    tagMap.put("9F03", otherAmountBcd);
                }

                final DateFormat dateFormat = new SimpleDateFormat("yyMMdd",
                        Locale.US);
                final String dateHex = dateFormat.format(Calendar.getInstance().getTime());
                final DateFormat timeFormat = new SimpleDateFormat("HHmmss",
                        Locale.US);
                final String timeHex = timeFormat.format(Calendar.getInstance().getTime());
                // For devices other than NEO2, tags 9A and 9F21 are added from the current date
                // and time unless the caller gave 3-byte values. Each six-digit field is read as
                // hex, so each digit pair becomes one BCD byte.
                if (deviceType != DeviceType.DEVICE_NEO2_USB
                        && deviceType != DeviceType.DEVICE_NEO2_BT) {
                    byte[] dateTag = null;
                    byte[] timeTag = null;
                    if (tagMap != null) {
                        dateTag = (byte[]) tagMap.get("9A");
                        timeTag = (byte[]) tagMap.get("9F21");
                        if (dateTag != null && dateTag.length != 3) {
                            dateTag = null;
                        }
                        if (timeTag != null && timeTag.length != 3) {
                            timeTag = null;
                        }
                    }
                    if (dateTag == null) {
                        tagMap.put("9A", CardReaderUtil.parseHexStrict(dateHex));
                    }
                    if (timeTag == null) {
                        tagMap.put("9F21", CardReaderUtil.parseHexStrict(timeHex));
                    }
                }
                tlvString = CardReaderUtil.concatTlvValues(tagMap);
                // Payload layout: transaction code, the timeout bytes twice, the TLV string, and,
                // when EMV is enabled, a fixed tag list.
                final StringBuilder payload = new StringBuilder();
                payload.append(transCode);
                payload.append(CardReaderUtil.bytesToHexUpper(timeoutBytes));
                payload.append(CardReaderUtil.bytesToHexUpper(timeoutBytes));
                payload.append(tlvString);
                if (emvEnabled) {
                    // list of tags requested in the transaction result
                    payload.append(VIVO_AIDP_EMV_FULL);
                }

                bytes = CardReaderUtil.hexToBytesFast(payload.toString());
                int attempts = 0;
                byte statusByte = 9;
                byte commandByte = 0;
                String commandHex;
                // Sends the frame with a timeout two seconds longer than requested. It repeats
                // until `retryCount` sends are done or the reply has 0x63 in byte 11 and 0x60 in
                // byte 10.
                do {
                    if (deviceType == DeviceType.DEVICE_VP3300_AJ
                            || deviceType == DeviceType.DEVICE_UNIPAY_I_V) {
                        commandHex = CardReaderUtil.encodeHex(CardReaderUtil
                                .buildVivoFrame((byte) 0x60, (byte) 0x10,
                                        bytes));
                    } else {
                        commandHex = CardReaderUtil.encodeHex(CardReaderUtil
                                .buildVivoFrame((byte) 0x60, (byte) 0x10,
                                        bytes));
                    }
                    lastResult = sendCommandWithTimeout(commandHex,
                            seconds + 2, reply);
                    attempts++;
                    if (lastResult == TaskManager.Result.SUCCESS) {
                        if (reply.data == null) {
                            transacting = false;
                            return 21;
                        }
                        if (reply.data.length == 1 && reply.data[0] == 0) {
                            transacting = false;
                            return 3;
                        }
                        if (reply.data.length > 11) {
                            statusByte = reply.data[11];
                            commandByte = reply.data[10];
                        } else {
                            statusByte = 9;
                        }
                    }
                    // No pause is needed after the last send or after the stop status. Otherwise
                    // the loop waits 450 ms before resending, and an interrupt only cuts the wait
                    // short.
                    if ((attempts >= retryCount)
                            || ((statusByte == 0x63) && (commandByte == 0x60))) {
                        continue;
                    }
                    try {
                        Thread.sleep(POLL_INTERVAL_MS);
                        continue;
                    } catch (final InterruptedException e) {
                        continue;
                    }
                } while ((attempts < retryCount)
                        && ((statusByte != 0x63) || (commandByte != 0x60)));
                // The background wait starts only when byte 11 was 0x63, or when byte 10 was 0x61
                // and byte 11 was 1. Any other status ends the transaction with the first
                // response's code.
                if ((statusByte != 0x63)
                        && ((commandByte != 0x61) || (statusByte != 1))) {
                    transacting = false;
                    return this.toResultCode(lastResult, reply);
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
                return this.toResultCode(lastResult, reply);
            }

        } else {
            // BTPay devices fill tag 9F03 from the cashback in the same BCD form as the other
            // paths before building their command.
            byte[] otherAmountBcd = null;
            if (tagMap != null) {
                otherAmountBcd = (byte[]) tagMap.get("9F03");
                if (otherAmountBcd != null && otherAmountBcd.length != 6) {
                    otherAmountBcd = null;
                }
            }
            if (otherAmountBcd == null) {
                otherAmountBcd = new byte[6];
                final String amountText = String.format(Locale.US, "%.2f", cashback);
                final String[] amountParts = amountText.split("\\.");
                long cents = Long.valueOf(amountParts[0]) * 100;
                if (amountParts.length > 1 && amountParts[1] != null) {
                    if (amountParts[1].length() == 1) {
                        cents += Long.valueOf(amountParts[1]) * 10;
                    } else if (amountParts[1].length() == 2) {
                        cents += Long.valueOf(amountParts[1]);
                    } else {
                        cents += Long.valueOf(amountParts[1].substring(0, 2));
                    }
                }
                for (int i = 5; i >= 0; i--) {
                    final int pair = (int) (cents % 100);
                    final int tens = pair / 10;
                    final int units = pair % 10;
                    otherAmountBcd[i] = (byte) (tens << 4 | units);
                    cents /= 100;
                }
                tagMap.put("9F03", otherAmountBcd);
            }
            final String tlvString = CardReaderUtil.concatTlvValues(tagMap);
            // Same layout as the MiniSmart command but without the "05" and transaction-code
            // bytes: prefix "724601", the timeout twice, then the TLV string.
            final String sendMsg = "724601" + CardReaderUtil.bytesToHexUpper(timeoutBytes)
                    + CardReaderUtil.bytesToHexUpper(timeoutBytes) + tlvString;
            lastResult = sendCommandWithTimeout(sendMsg, seconds, reply);

            // Replies are mapped to codes with the same length rules as the MiniSmart path. The
            // only difference is that a reply starting 00 0D returns 3.
            if (reply.data == null || reply.data.length == 0) {
                transacting = false;
                return 9;
            } else {
                final byte[] data = reply.data;
                if (reply.data.length == 9 && data[3] == 21) {
                    transacting = false;
                    return data[5] + data[4] * 256;
                }
                if (reply.data.length == 3 && data[0] == 21) {
                    transacting = false;
                    return data[2] + data[1] * 256;
                }
                if (reply.data.length == 2) {
                    transacting = false;
                    return data[1] + data[0] * 256;
                }
                if (lastResult != TaskManager.Result.SUCCESS) {
                    transacting = false;
                    return data[2] + data[1] * 256;
                }
                if (reply.data[0] == 0 && reply.data[1] == 13) {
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
            return this.toResultCode(lastResult, reply);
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
        final byte[] displayBytes = new byte[buffer.data.length];
        System.arraycopy(buffer.data, 0, displayBytes, 0, buffer.data.length);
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
        final byte status = displayBytes[offset];
        // Statuses 1 and 8 carry their own display time in two little-endian bytes at offset+3 and
        // offset+4: 0x2C, 0x01 gives 300. Other statuses use 30.
        int displayTime = 30;
        if ((status == 1) || (status == 8)) {
            displayTime = (displayBytes[(offset + 3)] & 0xFF)
                    | ((displayBytes[(offset + 4)] & 0xFF) << 8);
        }
        final DecodeBuffer displayData = new DecodeBuffer();
        final String displayText = CardReaderUtil.parseDeviceResponse(
                displayBytes, displayData);
        // By default, each line of the decoded display text, split on CRLF, becomes one item for
        // the listener.
        String[] menuItems = displayText.split("\r\n");
        // Status 8 is a language menu. Its byte count is little-endian at offset+9 and offset+10,
        // and each item takes 4 bytes, so a count of 8 gives 2 items.
        if (status == 8) {
            final int size = displayBytes[(offset + 9)] & 0xFF;
            // Limits the item count to whole 4-byte groups after offset+10. This keeps the last
            // language byte read, at offset+13+4*(n-1), inside the buffer.
            final int maxItems = Math.max(0,
                    (displayBytes.length - offset - 10) / 4);
            menuItems = new String[Math.min(maxItems,
                    (size | (displayBytes[(offset + 10)] & 0xFF) << 8) / 4)];
            final int[] menuIndex = new int[menuItems.length];
            for (int i = 0; i < menuItems.length; ++i) {
                menuIndex[i] = displayBytes[(offset + 11 + i * 4)] & 0xFF;
                // The byte two places into each item selects the label: 78 English, 82 French, 83
                // Spanish and 72 Chinese, numbered from 1 by position.
                if (displayBytes[(offset + 13 + i * 4)] == 78) {
                    menuItems[i] = (i + 1) + ". English";
                } else if (displayBytes[(offset + 13 + i * 4)] == 82) {
                    menuItems[i] = (i + 1) + ". French";
                } else if (displayBytes[(offset + 13 + i * 4)] == 83) {
                    menuItems[i] = (i + 1) + ". Spanish";
                } else {
                    // Any other code leaves that item null, and the listener receives it as null.
                    if (displayBytes[(offset + 13 + i * 4)] != 72) {
                        continue;
                    }
                    menuItems[i] = (i + 1) + ". Chinese";
                }
            }
        }
        Logger2.info("IDT_Device", "String = " + displayText);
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



	public static boolean connected1;
	public static int defaultRetries = 3;

	private static void parseEmvFields(DecodeBuffer frame){
		byte[] data = new byte[frame.data.length];
		System.arraycopy(frame.data, 0, data, 0, frame.data.length);
		if (data.length <= 16) {
			return;
		}
        byte trackType = data[14];
        if (trackType == 0) {
            return;
        }
        int offset = 15;
        if (trackType == 1 || trackType == 2) {
            int pos = 17;
            int len = data[15] + data[16] * 256;
            if(len > 0){
                if (len > data.length - pos) {
                    return;
                }
                byte[] trackBytes = new byte[len];
                int j = 0;
                pos = 17;
                while (j < len) {
                    trackBytes[j] = data[pos];
                    j++;
                    pos++;
                }
            }
            if (pos + 1 >= data.length) {
                return;
            }
            len = data[pos] + data[pos + 1] * 256;
            offset = pos + 2;
            if(len > 0) {
                if (len > data.length - offset) {
                    return;
                }
                byte[] temp = new byte[len];
                int j = 0;
                while (j < len) {
                    temp[j] = data[offset];
                    j++;
                    offset++;
                }
            }
        }
		// position of the two-byte code after the fixed-size fields
		int codePos = offset + 2 + 1 + 2 + 1 + 2;
		if (codePos + 1 >= data.length) {
			return;
		}
        byte[] encBytes = {data[codePos], data[codePos + 1]};
		String errCode = new String(encBytes);
	}

	/**
	 * Polls the reader for the second EMV response and reports the transaction result.
	 */
	public final void processSecondResponse(int timeoutSeconds, int flowMode, DecodeBuffer frame) {
        if (timeoutSeconds <= 0)
            timeoutSeconds = 32;
		Logger2.info("emv_secondResponse", "timeout: " + timeoutSeconds);
		long startTimeMs = System.currentTimeMillis();
		ParseState syncState = new ParseState();
		DecodeBuffer frameList = frame;
		boolean frameReceived = false;
		if (flowMode == 4 || frameList != null) {
			frameReceived = true;
		} else {
			frameList = new DecodeBuffer();
			frameList.code = 0;
		}
		while (flowMode != 4) {
			boolean readOk = false;
			if (frameList == null || frameList.data == null || frameList.data.length <= 10) {
				TaskManager.Result ret = TaskManager.Result.NO_RESPONSE;
				byte[] buffer = null;
				if (lastCommand != null) {
					buffer = new byte[lastCommand.length];
					System.arraycopy(lastCommand, 0, buffer, 0, lastCommand.length);
					lastCommand = null;
                }

				// BTPay readers measure the timeout from each poll
				long waitStartMs;
				if (deviceType != DeviceType.DEVICE_BTPAY && deviceType != DeviceType.DEVICE_BTPAY_USB) {
					waitStartMs = startTimeMs;
				} else {
					waitStartMs = System.currentTimeMillis();
				}
				if (isUsbBtStick()) {
					int elapsedSec = (int) ((System.currentTimeMillis() - waitStartMs) / 1000L);
					if (elapsedSec > timeoutSeconds) {
						readOk = false;
					} else if (inUse) {
						inUse = false;
						readOk = false;
					} else {
						if (buffer == null) {
							ret = sendCommandWithTimeout(null, 5, frameList);
						} else {
							if (deviceType == DeviceType.DEVICE_VP3300_AJ
									|| deviceType == DeviceType.DEVICE_UNIPAY_I_V) {
								byte[] payload = buffer;
								byte[] vivoFrame = CardReaderUtil.buildVivoFrame((byte) 97, (byte) 1, payload);
                                String hexStr = CardReaderUtil.encodeHex(vivoFrame);
								ret = sendCommandWithTimeout(hexStr, 5, frameList);
							} else {
								String dataHex = CardReaderUtil.encodeHex(buffer);
								String cmd = "724901" + dataHex;
								ret = sendCommandWithTimeout(cmd, 0, frameList);
							}
						}
						if (ret == TaskManager.Result.SUCCESS && frameList != null && frameList.data != null) {
							readOk = true;
						} else if (commandPending) {
							readOk = true;
						}
					}
				} else if (isBtPay()) {
					if (buffer == null) {
						inCallback = true;
						readOk = audioTask.readMessage(timeoutSeconds, waitStartMs, frameList);
						inCallback = false;
					} else {
						String dataHex = CardReaderUtil.encodeHex(buffer);
						String cmd = "724901" + dataHex;
						ret = sendCommandWithTimeout(cmd, 0, frameList);
						if (ret == TaskManager.Result.SUCCESS && frameList != null && frameList.data != null) {
							readOk = true;
						}
					}
				} else if (isBluetooth2()) {
					if (buffer == null) {
						long nowMs = System.currentTimeMillis();
						inCallback = true;
						readOk = audioReader.readMessage(timeoutSeconds, nowMs, frameList, false);
						inCallback = false;
					} else if (deviceType == DeviceType.DEVICE_VP3300_BT 
                            || deviceType == DeviceType.DEVICE_VP8800_BT || deviceType == DeviceType.DEVICE_NEO2_BT) {
						byte[] vivoFrame = CardReaderUtil.buildVivoFrame((byte) 97, (byte) 1, buffer);
                        String hexStr = CardReaderUtil.encodeHex(vivoFrame);
						ret = sendCommand(hexStr);
						readOk = true;
					} else {
						readOk = ret == TaskManager.Result.SUCCESS && frameList != null && frameList.data != null;
					}
				} else if (isRs232()) {
					if (buffer == null) {
						inCallback = true;
						readOk = comChannel.waitResponse(timeoutSeconds, waitStartMs, frameList);
						inCallback = false;
					} else {
						if (deviceType == DeviceType.DEVICE_VP3300_COM) {
							byte[] vivoFrame = CardReaderUtil.buildVivoFrame((byte) 97, (byte) 1, buffer);
                            String hexStr = CardReaderUtil.encodeHex(vivoFrame);
							ret = sendCommand(hexStr);
							readOk = true;
						} else {
							readOk = ret == TaskManager.Result.SUCCESS && frameList != null && frameList.data != null;
						}
					}
				} else {
					if (buffer == null) {
						inCallback = true;
						readOk = cardReader.waitResponse(timeoutSeconds, waitStartMs, frameList, false);
						inCallback = false;
					} else {
						if (deviceType == DeviceType.DEVICE_VP3300_AJ_USB
								|| deviceType == DeviceType.DEVICE_UNIPAY_I_V_USB
								|| deviceType == DeviceType.DEVICE_VENDI
								|| deviceType == DeviceType.DEVICE_VP3300_USB
								|| deviceType == DeviceType.DEVICE_VP3300_BT_USB
								|| deviceType == DeviceType.DEVICE_NEO2_USB
								|| deviceType == DeviceType.DEVICE_VP8800
								|| deviceType == DeviceType.DEVICE_VP8800_BT) {
							byte[] vivoFrame = CardReaderUtil.buildVivoFrame((byte) 97, (byte) 1, buffer);
                            String hexStr = CardReaderUtil.encodeHex(vivoFrame);
							ret = sendCommand(hexStr);
							readOk = true;
						} else {
							byte[] buf = new byte[buffer.length + 3];
							int payloadLen = buffer.length;
							buf[0] = (byte) (payloadLen + 2);
							buf[1] = (byte) (payloadLen & 0xFF);
							buf[2] = (byte) ((payloadLen >> 8) & 0xFF);
							System.arraycopy(buffer, 0, buf, 3, payloadLen);
							String dataHex = CardReaderUtil.encodeHex(buf);
							String cmd = "724901" + dataHex;
							ret = sendCommandWithTimeout(cmd, 5, frameList);
							parseFrame(frameList, 1);
							readOk = ret == TaskManager.Result.SUCCESS && frameList != null && frameList.data != null;
						}
					}
				}
			} else {
				readOk = true;
			}
			if (!readOk) break;
			if ((deviceType == DeviceType.DEVICE_VP3300_AJ
					|| deviceType == DeviceType.DEVICE_VP3300_AJ_USB
					|| deviceType == DeviceType.DEVICE_UNIPAY_I_V
					|| deviceType == DeviceType.DEVICE_UNIPAY_I_V_USB
					|| deviceType == DeviceType.DEVICE_VP3300_USB
					|| deviceType == DeviceType.DEVICE_VP3300_BT)
					|| deviceType == DeviceType.DEVICE_VP3300_BT_USB
					|| deviceType == DeviceType.DEVICE_NEO2_USB
					|| deviceType == DeviceType.DEVICE_NEO2_BT
					|| deviceType == DeviceType.DEVICE_VP8800
					|| deviceType == DeviceType.DEVICE_VP8800_BT
					|| deviceType == DeviceType.DEVICE_VP3300_COM) {
				if (commandPending) {
                    syncState.frameCount = 18;
					callback.emvTransactionData(syncState);
					transacting = false;
					return;
				}
				if (frameList.data == null || frameList.data.length == 1 && frameList.data[0] == 0) {
					Logger2.info("RDR_Device", "resData.resData == null || resData.resData[0] == 0x00");
					continue;
				}
				if (frameList.data.length > 12) {
					if ((frameList.data[10] == 96 || frameList.data[10] == 2 || frameList.data[10] == 98)
							&& frameList.data[11] != 99) {
						frameList.timeout = timeoutSeconds;
						if (frameList.data[10] == 98) {
							flowMode = 5;
						}
						Logger2.info("RDR_Device", "Got the second response");
						frameReceived = true;
						break;
					}
				}
				if (frameList.data.length > 12 && frameList.data[10] == 97 && frameList.data[11] == 1) {
					frameList.timeout = timeoutSeconds;
					boolean isFinal = false;
					if (frameList.data.length > 14) {
						isFinal = frameList.data[14] == 1 || frameList.data[14] == 2 || frameList.data[14] == 8;
						if (frameList.data.length > 24 && frameList.data[24] == 19) {
							timeoutSeconds = 260;
						}
					}
					showReaderDisplay(frameList);
					if (isFinal) {
						return;
					}
				} else if (frameList.data.length > 12 && frameList.data[10] == 97 && frameList.data[11] == 2) {
					frameList.timeout = timeoutSeconds;
                    parseEmvFields(frameList);
					transacting = false;
					return;
				} else if (frameList.data.length > 12
						&& frameList.data[0] != 86 && frameList.data[1] != 105 && frameList.data[2] != 86) {
					break;
				}
			} else if (frameList.data.length > 1 && frameList.data[0] == 6) {
				frameList.timeout = timeoutSeconds;
				frameReceived = true;
				break;
			} else if (frameList.data.length > 3 && frameList.data[0] == 73 && frameList.data[1] == 114
					&& frameList.data[2] == 1) {
				boolean isFinal = false;
				if (frameList.data.length > 5 && (frameList.data[5] == 1 || frameList.data[5] == 2 || frameList.data[5] == 8)) {
					isFinal = true;
				}
				frameList.timeout = timeoutSeconds;
				showReaderDisplay(frameList);
				if (isFinal) {
					if (deviceType != DeviceType.DEVICE_MINISMART_II)
						transacting = false;
					return;
				}
			} else if (frameList.data.length > 3 && frameList.data[0] == 73 && frameList.data[1] == 114
					&& frameList.data[2] == 3) {
				if (frameList.data.length > 10) {
					byte[] pinBytes = new byte[2];
					System.arraycopy(frameList.data, 7, pinBytes, 0, 2);
					int pinLen = (frameList.data[9] & 255) | ((frameList.data[10] & 255) << 8);
					if (pinLen > 0 && pinLen <= frameList.data.length - 11) {
						byte[] pinData = new byte[pinLen];
						System.arraycopy(frameList.data, 11, pinData, 0, pinLen);
					}
				}
				frameReceived = true;
			}
			frameList = new DecodeBuffer();
		}
		Logger2.info("emv_secondResponse", "resData.resData: " + CardReaderUtil.bytesToHex(frameList.data));
		if (frameReceived == false) {
			frameList.code = 3;
		}
		if ((deviceType == DeviceType.DEVICE_BTPAY || deviceType == DeviceType.DEVICE_BTPAY_USB) && frameList.data != null) {
			int offset = frameList.data[0] == 0 ? 0 : 1;
			if (frameList.data[offset] == 0 && frameList.data[offset + 1] == 13 && frameList.data[offset + 2] == 0) {
				frameList.code = 3;
			}
		}
		if (flowMode == 5) {
			parseFrame(frameList, 0);
			transacting = false;
			return;
		} else if (flowMode != 1 && flowMode != 2 && flowMode != 3 && flowMode != 4) {
			frameList.code = 9;
			return;
		}
		int dataOffset = 4;
		if (deviceType == DeviceType.DEVICE_MINISMART_II || deviceType == DeviceType.DEVICE_AUGUSTA) {
			if (frameList.code == 3) {
				syncState.frameCount = 8;
				emvData = new DeviceState();
				CardReaderUtil.parseSwipeData(frameList.data, emvData);
				syncState.deviceInfo = emvData;
				callback.emvTransactionData(clearSensitiveTags(syncState));
				if (deviceType == DeviceType.DEVICE_AUGUSTA && flowMode == 3) {
					augustaActive = false;
				}
				if (deviceType == DeviceType.DEVICE_AUGUSTA) {
					runPhase(CardReaderUtil.EmvPhase.EMV_AFTER_TRANSACTION);
				}
				transacting = false;
				return;
			}
			int encOffset = 0;
			if ((frameList.data[encOffset] & 255) == 2) {
				if (frameList.data[encOffset + 1] == 2) {
                    syncState.frameCount = 0;
				}
				syncState.finished = (frameList.data[encOffset + 1] & 2) != 0;
				syncState.cancelled = (frameList.data[encOffset + 1] & 1) != 0;
			}
			syncState.frameCount = (frameList.data[encOffset + 1] & 252) * 256 + frameList.data[encOffset + 2];
            if (syncState.frameCount != 7 && syncState.frameCount == 17) {
				byte[] newData = new byte[frameList.data.length - 2];
				System.arraycopy(frameList.data, 2, newData, 0, newData.length);
				frameList.data = newData;
			}
		} else if (deviceType == DeviceType.DEVICE_VP3300_AJ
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
			if (frameList.code == 3) {
				syncState.frameCount = 8;
				emvData = new DeviceState();
				if(frameList.data != null)
					CardReaderUtil.parseSwipeData(frameList.data, emvData);
				syncState.deviceInfo = emvData;
				callback.emvTransactionData(clearSensitiveTags(syncState));
				transacting = false;
				return;
			}
			byte[] pattern = new byte[]{(byte) 223, (byte) 238, (byte) 37};
			int offset = CardReaderUtil.indexOfBytes(frameList.data, pattern) + 3;
			int encLen = frameList.data[offset] & 255;
			if (encLen == 2) {
				int encOffset = offset + 1;
				if (frameList.data[encOffset] == 2) {
					syncState.frameCount = 0;
				}
				syncState.finished = (frameList.data[encOffset] & 2) != 0;
				syncState.cancelled = (frameList.data[encOffset] & 1) != 0;
			}
			int codeOffset = offset + 1;
            syncState.frameCount = (frameList.data[codeOffset] & 252) * 256 + frameList.data[offset + 2];
			if (offset == 2) {
                syncState.frameCount = (int)0xEE00 | (frameList.data[11] & 0xFF);
			}
			dataOffset = codeOffset + encLen;
		} else {
			if (frameList.code == 3) {
				syncState.frameCount = 8;
				callback.emvTransactionData(clearSensitiveTags(syncState));
				transacting = false;
				return;
			}
			syncState.frameCount = frameList.data[1] * 256 + frameList.data[2];
		}

        byte[] tlvData = null;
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
            if (frameList.data.length > 13 && frameList.data[11] == 0 && frameList.data.length > dataOffset) {
                Byte lenLowByte = frameList.data[13];
                Byte lenHighByte = frameList.data[12];
                int lenHigh =  lenHighByte.intValue() &  0xff;
                int lenLow = lenLowByte.intValue() &  0xff;
				int tlvLen = lenHigh * 256 + lenLow - 1;
				if (tlvLen >= 0 && tlvLen <= frameList.data.length - 15) {
					tlvData = new byte[tlvLen];
					System.arraycopy(frameList.data, 15, tlvData, 0, tlvData.length);
				}
			}
		} else {
            if (syncState.frameCount != 7 && syncState.frameCount != 17
					&& frameList.data[0] != 21
					&& frameList.data.length > dataOffset) {
				tlvData = new byte[frameList.data.length - dataOffset];
				System.arraycopy(frameList.data, dataOffset, tlvData, 0, frameList.data.length - dataOffset);
			}
		}

		if (fallbackAllowed || aborted) {
            if (syncState.frameCount == 16) {
				frameList.code = startEmvTransaction();
				if ((frameList.code & 255) == 99) {
					emvData = new DeviceState();
					CardReaderUtil.parseSwipeData(frameList.data, emvData);
					syncState.deviceInfo = emvData;
				} else {
					if (deviceType == DeviceType.DEVICE_VP3300_AJ ||
							deviceType == DeviceType.DEVICE_VP3300_AJ_USB ||
							deviceType == DeviceType.DEVICE_UNIPAY_I_V ||
							deviceType == DeviceType.DEVICE_UNIPAY_I_V_USB ||
							deviceType == DeviceType.DEVICE_VP3300_USB ||
							deviceType == DeviceType.DEVICE_VP3300_BT ||
							deviceType == DeviceType.DEVICE_VP3300_BT_USB ||
							deviceType == DeviceType.DEVICE_NEO2_USB ||
							deviceType == DeviceType.DEVICE_NEO2_BT ||
							deviceType == DeviceType.DEVICE_VP8800 ||
							deviceType == DeviceType.DEVICE_VP8800_BT ||
							deviceType == DeviceType.DEVICE_VP3300_COM) {
                        syncState.frameCount = 20517;
					}
				}
				callback.emvTransactionData(clearSensitiveTags(syncState));
				return;
			}
		}

        byte statusByte = 0;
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
			if (frameList.data.length > 14) {
                statusByte = frameList.data[14];
            }
		} else if (frameList.data.length > 3) {
			statusByte = frameList.data[3];
		}
        syncState.statusLow = statusByte & 1;
        syncState.statusHigh = (statusByte >> 1) & 1;

		Map tlv = CardReaderUtil.parseTlv(tlvData);
		if (tlv != null) {
            syncState.tagsA = (Map) tlv.get("tags");
            syncState.tagsB = (Map) tlv.get("encrypted");
            syncState.tagsC = (Map) tlv.get("masked");
        }
		emvData = new DeviceState();
		emvData.attempts = syncState.frameCount;
        if (syncState.frameCount != 7 && syncState.frameCount != 17
				&& syncState.frameCount != 9) {
			if (emvEnabled) {
				if (connected3) {
					syncState.tagsC = null;
					syncState.tagsB = null;
					syncState.tagsA = null;
					connected3 = false;
				} else {
					if(emvData.attempts != 17){
						emvData.attempts = -2147483641;
						CardReaderUtil.parseSwipeData(frameList.data, emvData);
						emvData.attempts = 0;
					}
					else{
						CardReaderUtil.parseSwipeData(frameList.data, emvData);
					}
				}
			}
            else {
				CardReaderUtil.parseSwipeData(frameList.data, emvData);
			}
		}
        else {
			if (frameList.data.length > 3) {
				if (deviceType == DeviceType.DEVICE_MINISMART_II || deviceType == DeviceType.DEVICE_AUGUSTA) {
					if (emvEnabled) {
						byte[] data = new byte[frameList.data.length + 3];
						int bodyLen = frameList.data.length;
                        data[0] = 2;
						data[1] = (byte) (bodyLen & 255);
						data[2] = (byte) ((bodyLen >> 8) & 255);
						System.arraycopy(frameList.data, 0, data, 3, data.length - 3);
                        emvData.attempts = 7;
						CardReaderUtil.parseSwipeData(data, emvData);
					} else {
						byte[] data = new byte[frameList.data.length + 3];
						int bodyLen = frameList.data.length - 3;
                        data[0] = 2;
						data[1] = (byte) (bodyLen & 255);
						data[2] = (byte) ((bodyLen >> 8) & 255);
						System.arraycopy(frameList.data, 3, data, 3, data.length - 6);
						String dataHex = CardReaderUtil.bytesToHex(frameList.data);
						String checksum = CardReaderUtil.sumChecksum(dataHex.substring(6));
						String lrcHex = CardReaderUtil.xorChecksum(dataHex.substring(6));
						byte[] lrcBytes = CardReaderUtil.parseHexStrict(lrcHex);
						byte lrc = (lrcBytes == null) ? (byte) 0 : lrcBytes[0];
						byte[] sumBytes = CardReaderUtil.parseHexStrict(checksum);
						byte sum = (sumBytes == null) ? (byte) 0 : sumBytes[0];
						data[data.length - 3] = lrc;
						data[data.length - 2] = sum;
						data[data.length - 1] = 3;
						CardReaderUtil.MsrFrameParser.parseTrackResponse(data, emvData);
						emvData.rawReply = new byte[data.length - 6];
						System.arraycopy(data, 3, emvData.rawReply, 0, data.length - 6);
						emvData.attempts = 0;
					}
				} else {
                    if (deviceType == DeviceType.DEVICE_VP3300_AJ || deviceType == DeviceType.DEVICE_VP3300_AJ_USB
                            || deviceType == DeviceType.DEVICE_UNIPAY_I_V || deviceType == DeviceType.DEVICE_UNIPAY_I_V_USB
                            || deviceType == DeviceType.DEVICE_VP3300_USB || deviceType == DeviceType.DEVICE_VP3300_BT
                            || deviceType == DeviceType.DEVICE_VP3300_BT_USB || deviceType == DeviceType.DEVICE_NEO2_USB
                            || deviceType == DeviceType.DEVICE_NEO2_BT || deviceType == DeviceType.DEVICE_VP8800
                            || deviceType == DeviceType.DEVICE_VP8800_BT
                            || deviceType == DeviceType.DEVICE_VP3300_COM) {
                        if (emvEnabled) {
                            byte[] data = new byte[frameList.data.length];
                            System.arraycopy(frameList.data, 0, data, 0, data.length);
                            emvData.attempts = 7;
                            CardReaderUtil.parseSwipeData(data, emvData);
                            emvData.attempts = 0;
                        } else {
                            byte[] data = new byte[frameList.data.length];
                            System.arraycopy(frameList.data, 0, data, 0, data.length);
                            emvData.attempts = 7;
                            CardReaderUtil.parseSwipeData(data, emvData);
                            emvData.attempts = 0;
                        }
                    } else {
                        byte[] data = new byte[frameList.data.length + 3];
                        int bodyLen = frameList.data.length;
                        data[0] = 2;
                        data[1] = (byte) (bodyLen & 255);
                        data[2] = (byte) ((bodyLen >> 8) & 255);
                        System.arraycopy(frameList.data, 0, data, 3, data.length - 3);
                        emvData.attempts = 7;
                        CardReaderUtil.parseSwipeData(data, emvData);
                    }
                }
			}
		}
        syncState.deviceInfo = emvData;
		if (aborted) {
            if (syncState.frameCount != 4
                    && syncState.frameCount != 16) {
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException ex) {
                }
                fillResponseTags(syncState);
            }
        }
        callback.emvTransactionData(clearSensitiveTags(syncState));
		transacting = false;
		if (deviceType == DeviceType.DEVICE_AUGUSTA) {
			if (syncState.frameCount == 4 || syncState.frameCount == 16) {
				if (!locked && !aborted) {
					if (syncState.frameCount == 4) {
						if (flowMode == 2 && frameReceived) {
							augustaActive = false;
						}
					}
				}
				runPhase(CardReaderUtil.EmvPhase.EMV_MIDDLE_TRANSACTION);
			} else {
				if (flowMode == 3) {
					augustaActive = false;
				}
				runPhase(CardReaderUtil.EmvPhase.EMV_AFTER_TRANSACTION);
			}
		}
	}

    /*
     * Sends card-reader requests over a command channel and turns each reply into an integer status
     * code. Every public entry point first picks a path from the static deviceType, builds a request
     * as hex text or as a byte frame from CardReaderUtil.buildVivoFrame, sends it through
     * sendCommandWithTimeout and maps the reply with toResultCode. The static flags are shared by all
     * instances and threads, so one call's state is visible to the others. Examples are transacting,
     * commandPending, retryCount and errorCount. Several paths start a background thread running
     * processSecondResponse or runPhase and return at once, leaving transacting set for that thread.
     */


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


    /**
     * Receives the parsed tag set at the end of the DEVICE_VP8800 branch of sendCommand, so it
     * must be non-null before that branch runs.
     */
    /**
     * Maximum number of sends in each retry loop. The loops are do-while, so a value of 0 or 1
     * still sends exactly once.
     */


    /**
     * Selects the branch taken by every method; being static, changing it affects calls already
     * running on other threads.
     */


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

    /**
     * Polled in sleep loops on the DEVICE_AUGUSTA paths; a request waits until it reads false.
     */

    /**
     * Chooses the leading flag of startEmvTransaction's payload: 01 when true, 00 when false.
     */
    /**
     * When true, the DEVICE_VP8800 branch calls fillResponseTags on the parsed state before
     * passing it to the callback.
     */

    /**
     * Replaced whenever a DEVICE_VP8800 reply carries a tag block, holding that reply's result
     * code.
     */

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
        if (!isVivopayAnywhere() || deviceType == DeviceType.DEVICE_UNIPAY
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
        DecodeBuffer response = new DecodeBuffer();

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

        byte commandHeader[] = new byte[2];
        commandHeader[0] = (byte) 0x8A;
        commandHeader[1] = (byte) command.length;

        sb.append(CardReaderUtil.encodeHex(commandHeader));
        sb.append(CardReaderUtil.encodeHex(command));

        if (data.length > 0) {
            byte dataHeader[];
            if (data.length > 255) {
                dataHeader = new byte[] { (byte) 0x91, (byte) 0x82, (byte) ((data.length >> 8) & 0xFF), (byte) (data.length & 0xFF) };
            } else if (data.length > 127) {
                dataHeader = new byte[] { (byte) 0x91, (byte) 0x81, (byte) data.length };
            } else {
                dataHeader = new byte[] { (byte) 0x91, (byte) data.length };
            }

            sb.append(CardReaderUtil.encodeHex(dataHeader));
            sb.append(CardReaderUtil.encodeHex(data));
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

            byte reply[] = response.data;

            // Known reply shapes carry a two-byte status, taken high byte first. Example: a 9-byte
            // reply with 0x15 at index 3 and bytes 4 and 5 equal to 0x01 and 0x02 returns 1*256 +
            // 2 = 258.
            if (response.data.length == 9 && reply[3] == 0x15) {
                transacting = false;
                return reply[5] + (reply[4] * 256);
            } else if (response.data.length == 3 && reply[0] == 0x15) {
                transacting = false;
                return reply[2] + (reply[1] * 256);
            } else if (response.data.length == 2) {
                transacting = false;
                return reply[1] + (reply[0] * 256);
            } else if (result != TaskManager.Result.SUCCESS) {
                transacting = false;
                return reply[2] + (reply[1] * 256);
            }

            // As on the MiniSmart path below, the second response is read on a new thread, which
            // clears transacting when it ends.
            final int errorCount0 = errorCount;
            new Thread(new Runnable() {
                public void run() {
                    processSecondResponse(errorCount0, 3, null);
                }
            }).start();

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

            byte reply[] = response.data;

            if (response.data.length == 9 && reply[3] == 0x15) {
                transacting = false;
                return reply[5] + (reply[4] * 256);
            } else if (response.data.length == 3 && reply[0] == 0x15) {
                transacting = false;
                return reply[2] + (reply[1] * 256);
            } else if (response.data.length == 2) {
                transacting = false;
                return reply[1] + (reply[0] * 256);
            } else if (result != TaskManager.Result.SUCCESS) {
                transacting = false;
                return reply[2] + (reply[1] * 256);
            }

            // The static is copied so that the background thread uses the value at this moment
            // even if errorCount changes later.
            final int errorCount0 = errorCount;
            // The rest of the exchange runs on a new thread with mode 3. Control then falls
            // through to the end of the method and returns the first reply's code while
            // transacting is still set.
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    processSecondResponse(errorCount0, 3, null);
                }
            });
            thread.start();
        } else if (deviceType == DeviceType.DEVICE_VP8800 || deviceType == DeviceType.DEVICE_VP8800_BT) {
            if (commandPending) {
                transacting = false;
                return 6144;
            }

            // statusByte starts at 0x09, so if no send succeeds the stop test on the status pair
            // never holds and only retryCount ends the loop.
            int count = 0;
            byte statusByte = 0x09;
            byte commandByte = 0;
            boolean shouldStop = false;
            do {
                // The hex payload is converted back to bytes and wrapped in a frame with the bytes
                // 0x02 and 0x06.
                byte bytes[] = CardReaderUtil.buildVivoFrame((byte) 0x02, (byte) 0x06, CardReaderUtil.parseHexStrict(sb.toString()));

                result = sendCommandWithTimeout(CardReaderUtil.encodeHex(bytes), errorCount, response);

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
                    // statusByte to 9, which keeps the loop going while tries remain.
                    if (response.data.length > 11) {
                        statusByte = response.data[11];
                        commandByte = response.data[10];
                    } else {
                        statusByte = 9;
                    }
                }

                // This loop resends immediately, with no pause, until retryCount sends or the pair
                // statusByte 0 and commandByte 0x02.
                shouldStop = (count >= retryCount)
                        || (statusByte == 0 && commandByte == 0x02);

            } while (!shouldStop);

            transacting = false;

            ParseState state = new ParseState();

            // Locate tag DFEE25 in the response
            int tagIndex = CardReaderUtil.indexOfBytes(response.data, new byte[] { (byte) 0xDF, (byte) 0xEE, (byte) 0x25 });

            if (tagIndex != -1 && tagIndex + 5 < response.data.length) {
                // With a length byte of 2, bits 1 and 0 of the first value byte are stored as the
                // two status flags.
                if ((response.data[tagIndex+3] & 0xFF) == 2) {
                    if (response.data[tagIndex+1+3] == 0x02) {
                        state.resultCode = 0;
                    }

                    state.statusBit1 = (response.data[tagIndex+1+3] & 0x02) != 0;
                    state.statusBit0 = (response.data[tagIndex+1+3] & 0x01) != 0;
                }

                // Builds a code from the first value byte with its two low bits cleared, as the
                // high byte, plus the second value byte. Example: 0x07 and 0x10 give 4*256 + 16 =
                // 1040. This assignment replaces the 0 set just above.
                int code = (256 * (response.data[tagIndex+1+3] & 0xFC)) + response.data[tagIndex+2+3];

                state.resultCode = code;
            } else {
                // When no tag is found, statusByte decides the code: 0 gives 2 and anything else
                // gives 3.
                if (statusByte == 0x00) {
                    state.resultCode = 2;
                } else {
                    state.resultCode = 3;
                }
            }

            // Bytes 12 and 13 hold a big-endian length that includes the type byte at index 14, so
            // one is subtracted. Example: 0x00 0x21 gives 32 tag bytes at indexes 15 to 46, which
            // needs a reply of at least 47 bytes.
            int tlvLen = -1;
            if (response.data.length > 18) {
                tlvLen = (256 * (response.data[12] & 0xFF)) + (response.data[13] & 0xFF) - 1;
            }

            if (tlvLen >= 0 && tlvLen <= response.data.length - 15) {
                byte typeByte = response.data[14];

                byte tlvBytes[] = new byte[tlvLen];

                System.arraycopy(response.data, 15, tlvBytes, 0, tlvBytes.length);

                // Bits 0 and 1 of the type byte become the two encoding flags.
                int encoding[] = new int[]{typeByte & 0x1, (int)(typeByte >> 1) & 0x1};

                state.encodingBit0 = encoding[0];
                state.encodingBit1 = encoding[1];

                // parseTlv groups its output under the keys tags, encrypted and masked; a null
                // result leaves those fields of state unset.
                Map<String, Map<String, byte[]>> map = CardReaderUtil.parseTlv(tlvBytes);

                if (map != null ) {
                    state.tagsA = map.get("tags");
                    state.tagsB = map.get("encrypted");
                    state.tagsC = map.get("masked");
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
                transacting = false;
                return 6144;
            }

            int count = 0;
            byte statusByte = 0x09;
            byte commandByte = 0;
            boolean shouldRepeat = false;

            do {
                // Same payload as the other branches, framed with the bytes 0x60 and 0x12.
                byte bytes[] = CardReaderUtil.buildVivoFrame((byte) 0x60, (byte) 0x12, CardReaderUtil.parseHexStrict(sb.toString()));

                result = sendCommandWithTimeout(CardReaderUtil.encodeHex(bytes), errorCount, response);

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
                        statusByte = response.data[11];
                        commandByte = response.data[10];
                    } else {
                        statusByte = 9;
                    }
                }

                // Repeats while tries remain and the status pair is not 0x63/0x60. The continue
                // jumps to the while test, which is false here, so the loop ends without the
                // sleep.
                shouldRepeat = (count < retryCount) && (statusByte != 0x63 || commandByte != 0x60);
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
            if (statusByte == 0x63) {

                final int errorCount0 = errorCount;
                Thread thread = new Thread(new Runnable() {
                    public void run() {
                        processSecondResponse(errorCount0, 3, null);
                    }
                });
                thread.start();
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
     * Writes its code into response.code as well as returning it, and leaves the last reply
     * in the caller's response for parseFrame.
     */
    public final int pollCard(DecodeBuffer response) {
        if (!isVivopayAnywhere() || deviceType == DeviceType.DEVICE_UNIPAY
                || deviceType == DeviceType.DEVICE_UNIPAY_USB) {
            int resultCode = 20;
            response.code = resultCode;
            return resultCode;
        }

        transacting = true;

        resetState();

        // The poll request carries no payload.
        byte data[] = new byte[0];

        int count = 0;

        byte statusByte = 9;

        byte commandByte = 0;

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
                byte bytes[] = CardReaderUtil.buildVivoFrame((byte) 0x05, (byte) 0x01, data);

                result = sendCommandWithTimeout(CardReaderUtil.encodeHex(bytes), 0, response);

                count++;

                // With no response the loop waits 500 ms and marks statusByte as 21. It then falls
                // into the non-success branch below, which decides on another try.
                if (result == TaskManager.Result.NO_RESPONSE) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                    statusByte = 21;
                }

                if (result == TaskManager.Result.SUCCESS) {
                    if (response.data == null) {
                        cancelled2 = false;
                        transacting = false;
                        resultCode = 21;
                        response.code = resultCode;
                        return resultCode;
                    }

                    // A single zero byte is retried while tries remain. Here continue reaches the
                    // while test with shouldStop still false, so the next send follows without the
                    // 100 ms pause.
                    if (response.data.length == 1 && response.data[0] == 0x00) {
                        if (count < retryCount) {
                            commandByte = 0;
                            statusByte = 0;
                            continue;
                        }

                        cancelled2 = false;
                        transacting = false;
                        resultCode = 3;
                        response.code = resultCode;
                        return resultCode;
                    }

                    // statusByte is collapsed to 0 or 9, so the stop test rests on commandByte being 0x05
                    // together with a zero statusByte.
                    if (response.data.length > 11) {
                        statusByte = response.data[11];
                        commandByte = response.data[10];

                        if (statusByte == 0x00) {
                            statusByte = 0;
                        } else {
                            statusByte = 9;
                        }

                    } else {
                        statusByte = 9;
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

                shouldStop = (count >= retryCount) || ((statusByte == 0 && commandByte == 0x05));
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
                Thread thread = new Thread(new Runnable() {
                    public void run() {
                        runPhase(CardReaderUtil.EmvPhase.EMV_AFTER_TRANSACTION);

                        transacting = false;
                    }
                });

                thread.start();
            }
        }

        // The code comes from the last reply, and parseFrame then reads that same reply.
        resultCode = toResultCode(result, response);

        parseFrame(response, 0);

        if (deviceType != DeviceType.DEVICE_AUGUSTA) {
            transacting = false;
        }

        response.code = resultCode;

        return resultCode;
    }

    /**
     * Starts a transaction and returns the first reply's code. When the start is accepted, the
     * second response is processed on a background thread with mode 2.
     */
    public final int startEmvTransaction() {
        if (!isVivopayAnywhere() || deviceType == DeviceType.DEVICE_UNIPAY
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
        String prefix = "72460502";

        byte data[] = new byte[0];

        // data starts empty, so with emvEnabled it becomes just the tag-list bytes; otherwise no
        // tag bytes are added.
        if (emvEnabled) {
            data = CardReaderUtil.hexToByteArray(CardReaderUtil.encodeHex(data) + VIVO_AIDP_EMV_FULL);
        }

        int length = data.length;

        if (deviceType == DeviceType.DEVICE_AUGUSTA) {
            augustaActive = true;
        }

        String flagHex = "00";

        if (audioVolumeSet) {
            flagHex = "01";
        }

        DecodeBuffer response = new DecodeBuffer();

        if (deviceType == DeviceType.DEVICE_VP3300_AJ || deviceType == DeviceType.DEVICE_VP3300_AJ_USB || deviceType == DeviceType.DEVICE_UNIPAY_I_V
                || deviceType == DeviceType.DEVICE_UNIPAY_I_V_USB || deviceType == DeviceType.DEVICE_VP3300_USB || deviceType == DeviceType.DEVICE_VP3300_BT || deviceType == DeviceType.DEVICE_VP3300_BT_USB
                || deviceType == DeviceType.DEVICE_NEO2_USB || deviceType == DeviceType.DEVICE_NEO2_BT || deviceType == DeviceType.DEVICE_VP8800 || deviceType == DeviceType.DEVICE_VP8800_BT || deviceType == DeviceType.DEVICE_VP3300_COM) {

            if (commandPending) {
                transacting = false;
                return 6144;
            }

            // A zero errorCount is replaced by 30 in the static itself, so later calls also see
            // 30.
            if (errorCount == 0) {
                errorCount = 30;
            }

            // The frame payload is the flag byte, errorCount high byte first, then any tag bytes.
            // Example: audioVolumeSet false, errorCount 30 and no tags give 00 00 1E.
            byte errorCountBytes[] = new byte[2];

            errorCountBytes[0] = (byte) ((errorCount >> 8) & 0xFF);
            errorCountBytes[1] = (byte) (errorCount & 0xFF);

            byte payload[] = new byte[3 + length];

            payload[0] = audioVolumeSet ? (byte) 0x01 : (byte) 0x00;

            System.arraycopy(errorCountBytes, 0, payload, 1, errorCountBytes.length);

            if (length > 0) {
                System.arraycopy(data, 0, payload, 3, data.length);
            }

            if (deviceType != DeviceType.DEVICE_VP3300_AJ) {
                DeviceType type = DeviceType.DEVICE_UNIPAY_I_V;
            }

            int count = 0;
            byte statusByte = 0x09;
            byte commandByte = 0;
            boolean repeat = false;

            do {
                byte bytes[] = CardReaderUtil.buildVivoFrame((byte) 0x60, (byte) 0x11, payload);

                String frameHex = CardReaderUtil.encodeHex(bytes);

                result = sendCommandWithTimeout(frameHex, 0, response);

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
                        statusByte = response.data[11];
                        commandByte = response.data[10];
                    } else {
                        statusByte = 9;
                    }
                }

                // 99 and 96 are 0x63 and 0x60, the same stop pair as in sendCommand; a pause of
                // POLL_INTERVAL_MS separates tries.
                repeat = ((count < retryCount) && ((statusByte != 99) || (commandByte != 96)));

                if (repeat) {
                    try {
                        Thread.sleep(POLL_INTERVAL_MS);
                    } catch (InterruptedException ex) {

                    }
                }

            } while (repeat);

            // Without 0x63 the start was not accepted, so transacting is cleared and the code is
            // returned without a background thread.
            if (statusByte != 99) {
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

            String command = prefix + flagHex + CardReaderUtil.bytesToHexUpper(bytes) + CardReaderUtil.bytesToHexUpper(data);

            result = sendCommandWithTimeout(command, errorCount, response);

        }

        // Reached after an accepted framed start or after any unframed send; transacting stays set
        // for the thread.
        final int errorCount0 = errorCount;

        Thread thread = new Thread(new Runnable() {
            public void run() {
                processSecondResponse(errorCount0, 2, null);
            }
        });

        thread.start();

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

                DecodeBuffer response = new DecodeBuffer();

                transacting = true;

                resetState();

                TaskManager.Result result;

                byte tlvBytes[];

                int size;

                if (deviceType == DeviceType.DEVICE_AUGUSTA) {
                    // The data length goes in as two hex digits. Example: 5 bytes give 05,
                    // followed by 00 and then the data.
                    result = sendCommandWithTimeout("72460701" + String.format(Locale.US, "%02X", (byte) data.length) + "00" + CardReaderUtil.encodeHex(data), 0, response);

                    if (response.data != null) {
                        // A reply over 7 bytes with 0x06 at index 3 carries tags from index 4,
                        // excluding the last 3 bytes. Example: a 20-byte reply parses 13 bytes.
                        if (response.data.length > 7 && response.data[3] == 0x06) {
                            tlvBytes = new byte[response.data.length - 4 - 3];

                            System.arraycopy(response.data, 4, tlvBytes, 0, tlvBytes.length);

                            Map<String, Map<String, byte[]>> map = CardReaderUtil.parseTlv(tlvBytes);

                            // putAll replaces any group key already in the caller's map.
                            tlvData.putAll(map);
                        }
                    }
                } else {

                    byte statusByte = 0x09;
                    byte commandByte = 0;

                    int count = 0;
                    boolean shouldRepeat = false;
                    do {
                        // The caller's data goes unchanged into a frame with the bytes 0x60 and
                        // 0x13.
                        byte bytes[] = CardReaderUtil.buildVivoFrame((byte) 0x60, (byte) 0x13, data);

                        result = sendCommandWithTimeout(CardReaderUtil.encodeHex(bytes), errorCount, response);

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
                                statusByte = response.data[11];
                                commandByte = response.data[10];
                            } else {
                                statusByte = 0x09;
                            }
                        }

                        // Retries with a 100 ms pause until the status pair is 0x00/0x60 or
                        // retryCount sends are made.
                        shouldRepeat = (count < retryCount) && ((statusByte != 0x00) || (commandByte != 0x60));

                        if (shouldRepeat) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException ex) {
                            }
                        }
                    } while (shouldRepeat);

                    if (statusByte == 0x00) {
                        // Bytes 12 and 13 hold a length that counts the type byte at index 14.
                        // Example: 0x00 0x11 copies 16 tag bytes from index 15, which needs at
                        // least 31 bytes; a size of 1 or less copies nothing.
                        if (response.data.length > 13) {
                            size = (int) (256 * (response.data[12] & 0xFF)) + (response.data[13] & 0xFF);
                        } else {
                            size = 0;
                        }

                        if (size > 1 && size - 1 <= response.data.length - 15) {
                            tlvBytes = new byte[size - 1];

                            System.arraycopy(response.data, 15, tlvBytes, 0, tlvBytes.length);

                            Map<String, Map<String, byte[]>> map = CardReaderUtil.parseTlv(tlvBytes);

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

                response.code = size;

                return size;
            }
            return 0x7400;
        }
        return 29696;
    }

    /**
     * Keeps reader state in static flags shared by every instance, and per-call request settings in
     * instance fields. startTransaction reads these, builds the request tag map and starts a thread
     * that calls sendceCard.
     */

	
	
	/**
	 * The VP8800 and NEO2 variants change which frame type is picked and which default tags are
	 * filled in.
	 */
	/**
	 * Cleared when a transaction starts and set again only when the start returns a nonzero code;
	 * while it is false, starts return 29696.
	 */
	/**
	 * While this or dataReady is set, startTransaction returns 27137.
	 */
	
	
	/**
	 * Replaced by a new map on every transaction and filled from the final tag map by
	 * convertTagValues.
	 */
	/**
	 * Chosen per call from the requested mode, the device type and altTrack1; NEO2 requests may
	 * also copy it into DFEF37.
	 */
	private byte frameType = 4;
	/**
	 * Raised to 60 when a transaction starts.
	 */

	private boolean muted = false;
	/**
	 * Read once per call; 1 and 2 pick other frame types, and any other value takes the default
	 * branch.
	 */
	/**
	 * Reset at each start and read after the wait, so it only reports codes set before the 1.5
	 * second sleep ends.
	 */
	/**
	 * Makes mode 1 use frame type 6 instead of 7.
	 */
	private boolean altTrack1 = false;
	
	// callback interface
	
	/**
	 * Checks state and amount, fills default tags, converts them into results, starts the worker
	 * thread and returns lastErrorCode after 1.5 seconds; 0 means the start went ahead.
	 */
	@SuppressLint("SimpleDateFormat")
	public final int startTransaction(double amount, byte[] requestData) {
		
		// the requested mode applies to this call only
		byte requestedMode = mode;
		mode = 0;
		if (!active || !enabled)
			return 29696;

		if (!isDeviceReady())
			return 1;
		if (blocked || dataReady)
			return 27137;
		boolean vp8800 = (deviceType == CaptureTypes.DeviceType.DEVICE_VP8800) || (deviceType == CaptureTypes.DeviceType.DEVICE_VP8800_BT);
		// The upper bound keeps the amount at 12 digits in cents (9,999,999,999.99 becomes
		// 999999999999), which fits the six packed bytes built below.
		if ((amount > 9.99999999999E09) ||
				(amount < 0.0))
			return 27392;

		lastErrorCode = 0;
		
		transacting = true;
		enabled = false;
		resetState();
		retryPending = true;
		timeoutSeconds2  = 60;		// set longer
		aborted = false;

		// A null request is treated as empty; more than 2032 bytes returns 27392.
		if (requestData == null)
			requestData = new byte[] {};	
		else if (requestData.length > 2032)
		{
			transacting = false;
			enabled = true;
			return 27392;
		}

		// update frameType for the requested mode
		if ( requestedMode == 1 )
		{
			// Mode 1 mutes, using 6 or 7; mode 2 uses 4 on VP8800 devices and 1 otherwise; the
			// default uses 1 on VP8800 and 2 otherwise.
			muted = true;
			if (altTrack1 == true)
				frameType = 6; 
			else
			frameType = 7; 
		}
		else if ( requestedMode == 2 )
		{
			muted = false;
			if( deviceType == CaptureTypes.DeviceType.DEVICE_VP8800 || deviceType == CaptureTypes.DeviceType.DEVICE_VP8800_BT)
				frameType = 4;
			else
				frameType = 1;
		}
		else
		{
			muted = false;
			if( deviceType == CaptureTypes.DeviceType.DEVICE_VP8800 || deviceType == CaptureTypes.DeviceType.DEVICE_VP8800_BT)
				frameType = 1;
			else
				frameType = 2;
		}
					
		// validate outbound values...
		Map tlvObject = CardReaderUtil.parseTlv( requestData );
		Map<String, byte[]> tlvDataTags;
		if (tlvObject != null)
			tlvDataTags = (Map<String, byte[]>) tlvObject.get( "tags" );
		else
			tlvDataTags = null;
		
		byte[] validField = null;

		if( tlvDataTags != null )
		{
			// A supplied 9F02 is kept only when it is exactly 6 bytes; otherwise it is rebuilt
			// from amount.
			validField  =  tlvDataTags.get( "9F02" );
			// ensure validity here - Use fixed length format
			if( validField != null && validField.length != 6 )
				validField = null;
		}
		if( validField == null )
		{
			validField = new byte[6];
			String[] strDecimals =   String.format( Locale.US, "%.2f", amount ).split( "\\." );			
			// Gives whole cents; "%.2f" always yields two decimals, so the two-digit branch is the
			// one taken.
			long numericValue = Long.valueOf( strDecimals[0] ) * 100;
			if( strDecimals.length > 1 && strDecimals[1] != null )
			{
				if( strDecimals[1].length() == 1 )
					numericValue += Long.valueOf( strDecimals[1] ) * 10;
				else if( strDecimals[1].length() == 2 )
					numericValue += Long.valueOf( strDecimals[1] );
				else
					numericValue += Long.valueOf( strDecimals[1].substring( 0, 2 ) );
			}
			// Packs two decimal digits per byte, lowest pair last: 12.34 gives 1234, stored as 00
			// 00 00 00 12 34.
			for( int i = 6 - 1; i >= 0; i-- )
			{
				int lo4Value = (int)( numericValue % 100 );
				// For example 34 becomes (3 << 4) | 4 = 0x34.
				lo4Value = (lo4Value % 10) | ((lo4Value / 10) << 4);
				validField[i] = (byte)lo4Value;
				numericValue /= 100;
			}
			tlvDataTags.put( "9F02", validField );
		}
		validField = null;
		if( tlvDataTags != null )
		{
			// 9C keeps a one-byte value, otherwise it is set to 0x00; 9F03 below gets six zero
			// bytes by the same packing.
			validField = tlvDataTags.get( "9C" );
			if( validField != null && validField.length != 1 )
				validField = null;
		}
		if( validField == null )
		{
			validField = new byte[1];
			validField[0] = 0x00;
			tlvDataTags.put( "9C", validField );
		}
		validField = null;
		if( tlvDataTags != null )
		{
			validField = tlvDataTags.get( "9F03" );
			if( validField != null && validField.length != 6 )
				validField = null;
		}
		if( validField == null )
		{
			validField = new byte[6];
			String[] strDecimals =   String.format( Locale.US, "%.2f", 0.00d ).split( "\\." );
			long numericValue = Long.valueOf( strDecimals[0] ) * 100;
			if( strDecimals.length > 1 && strDecimals[1] != null )
			{
				if( strDecimals[1].length() == 1 )
					numericValue += Long.valueOf( strDecimals[1] ) * 10;
				else if( strDecimals[1].length() == 2 )
					numericValue += Long.valueOf( strDecimals[1] );
				else
					numericValue += Long.valueOf( strDecimals[1].substring( 0, 2 ) );
			}
			for( int i = 6 - 1; i >= 0; i-- )
			{
				int lo4Value = (int)( numericValue % 100 );
				lo4Value = (lo4Value % 10) | ((lo4Value / 10) << 4);
				validField[i] = (byte)lo4Value;
				numericValue /= 100;
			}
			tlvDataTags.put( "9F03", validField );
		}

		// Force date / time in request data, if not yet present.
		// Get Current Date and Time
		String dateValue = new SimpleDateFormat( "yyMMdd", Locale.US ).format( Calendar.getInstance().getTime() );
		String timeValue = new SimpleDateFormat( "HHmmss", Locale.US ).format( Calendar.getInstance().getTime() );

		if(
			deviceType == CaptureTypes.DeviceType.DEVICE_NEO2_USB ||
			deviceType == CaptureTypes.DeviceType.DEVICE_NEO2_BT)
		{
			// A one-byte DFEF37 from the caller is kept; when its bit 2 is set, an absent or empty
			// DFEF3C defaults to 01 00 60.
			byte[] tamper = tlvDataTags.get( "DFEF37" );	
			if( tamper != null && tamper.length == 1 )
			{
				if( ( tamper[0] & 4 ) == 4 )
				{
					byte[] tuxMax = tlvDataTags.get( "DFEF3C" );
					if( tuxMax == null || tuxMax.length == 0 )
					{
						tuxMax = new byte[3];
						tuxMax[0] = 0x01;
						tuxMax[2] = 0x60;		// set default max
						tlvDataTags.put( "DFEF3C", tuxMax );
					}
				}
			} 
			else if( muted == false )
			{
					// With no usable DFEF37 and no muting, the frame type chosen above is sent.
					tlvDataTags.put( "DFEF37", new byte[] { frameType } );		
			} 
			else
			{
				if( altTrack1 == true )
					tlvDataTags.put( "DFEF37", 
							new byte[] { 6 } );
				else
					tlvDataTags.put( "DFEF37", 
							new byte[] { 7 } );
				byte[] tuxMax = tlvDataTags.get( "DFEF3C" );
				if( tuxMax == null || tuxMax.length == 0 )
				{
					tuxMax = new byte[3];
					tuxMax[0] = 0x01;
					tuxMax[2] = 0x60;		// set default max
					tlvDataTags.put( "DFEF3C", tuxMax );
				}
			}
			// clear the first byte of DFEF3C when bit 0 of DFEF37 is not set
			
			byte[] neoTUX = (byte[])tlvDataTags.get("DFEF37");
			byte[] maxTUXLimit = (byte[])tlvDataTags.get( "DFEF3C" );
			
			// For example, frame type 6 has bit 0 clear, so a DFEF3C of 01 00 60 becomes 00 00 60,
			// while 7 keeps it.
			if( (neoTUX[0] & 0x01) != 0x01 )
			{
				if( maxTUXLimit != null  &&
					maxTUXLimit.length > 0 &&
					maxTUXLimit[0] == 0x01 )
				{
					maxTUXLimit[0] = 0x00;
					tlvDataTags.put( "DFEF3C", maxTUXLimit );
				}
			}
		}
		else
		{
			validField = null;
			if( tlvDataTags != null )
			{
				// Only non-NEO2 devices get 9A and 9F21; supplied 3-byte values are kept,
				// otherwise they come from the six-digit yyMMdd and HHmmss strings via
				// parseHexStrict.
				validField  =  tlvDataTags.get( "9A" );
				if( validField != null && validField.length != 3 )	
				validField = null;
			}
			if( validField == null )
			{
				validField = CardReaderUtil.parseHexStrict( dateValue );
				tlvDataTags.put( "9A", validField );
			}
			validField = null;
			if( tlvDataTags != null )
			{
				validField = tlvDataTags.get( "9F21" );
				if( validField != null && (validField.length != 3) )
					validField = null;
			}
			if( validField == null )
			{
				validField = CardReaderUtil.parseHexStrict( timeValue );
				tlvDataTags.put( "9F21", validField );
			}
		}		

		results = new HashMap<String, String>();
		CardReaderUtil.convertTagValues( tlvDataTags, results );

		Runnable daemon = new Runnable() {
			@Override
			public final void run() {
				performTransaction();									
			}
		};
		
		new Thread( daemon ).start();
		
		try {
			// The fixed wait gives the worker time to set lastErrorCode; an interrupt just ends
			// the wait early.
			Thread.sleep( 1500 );
		} catch (InterruptedException e) {}
		
		int errorCode = lastErrorCode;
		// On success enabled stays false, so later starts return 29696 until something re-enables
		// it.
		if( errorCode != 0 )
			enabled = true;
		
		return errorCode;

	}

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

    /**
     * Created with no Looper argument, so it binds to the Looper of the thread that constructs
     * this object. Every Runnable posted below runs on that thread later, after performTransaction
     * may already have returned.
     */
    /**
     * Public static flags shared by all instances. performTransaction reads and writes several of
     * them (enabled, cancelled2, transacting, inCallback, commandPending), so any other code
     * touching them sees the same state.
     */
    /**
     * Timeout passed back into processPaymentWithCashback when a transaction is restarted. The
     * per-call timeout is timeoutSeconds2.
     */
    /**
     * Number of activation attempts in the retry loop. With the default of 1 the command is sent
     * once and the 450 ms pause never runs.
     */
    /**
     * Set back to true by the timeout tasks and on most completion paths.
     */
    /**
     * Cleared at the start of performTransaction. If it turns true while the read loop is polling,
     * the loop breaks and the method returns 0.
     */
    /**
     * Cleared when the single-command path sees status 89. Set again before a restart. Together
     * with aborted it decides whether a status-0 contact reply starts an EMV transaction.
     */
    /**
     * Copied into byte 2 of the preamble on the single-command path.
     */
    /**
     * Source of the TLV payload that performTransaction encodes and sends.
     */
    /**
     * Set true before the first send. Every path that posts a timeout or swipe task sets it false
     * first.
     */
    /**
     * Per-call timeout in seconds. It sets the deadline (timeoutSeconds2 + 2 seconds), the send
     * timeout, and the first two bytes of the preamble.
     */
    /**
     * Code handed to the callback by timeoutTask. Error statuses store it as 0xEE00 | status, so
     * status 0xA3 (-93) gives 0xEEA3 = 61091.
     */
    /**
     * Reports timeout code 24 on the Handler thread. It is posted when the reply is a single zero
     * byte, when a status-8 frame arrives, and when there is no response.
     */
    /**
     * Reports timeout code 10. It is posted only after a status-10 reply, once the (5,1) frame has
     * been sent.
     */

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

        DecodeBuffer response = new DecodeBuffer();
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
                    try { Thread.sleep(POLL_INTERVAL_MS); } catch (InterruptedException ignored) {}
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
                        byte[] tlvBytes = new byte[length];
                        System.arraycopy(response.data, 15, tlvBytes, 0, tlvBytes.length);
                        // Bit 0 of the flag byte becomes frameLength and bit 1 becomes frameIndex.
                        // The same split is used wherever a ParseState is built.
                        parsed.frameLength = flagByte & 1;
                        parsed.frameIndex = (flagByte >> 1) & 1;

                        // parseTlv groups tags into three maps under the keys tags, encrypted and
                        // masked. When it returns null, those ParseState fields stay unset.
                        Map<String, Map<String, byte[]>> tags =
                                CardReaderUtil.parseTlv(tlvBytes);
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
                // is sent. Its reply goes into a separate DecodeBuffer, so the original reply still
                // drives the handling below.
                if (response.data[11] == 35) {
                    timeoutAt = System.currentTimeMillis() + (timeoutSeconds2 + 2) * 1000;
                    DecodeBuffer timeoutResp = new DecodeBuffer();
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
                if (this.isBluetooth2()) {
                    long startedAt = System.currentTimeMillis();
                    inCallback = true;
                    audioReader.readMessage(timeoutSeconds2 + 5, startedAt, response, !muted);
                    inCallback = false;
                } else {
                    long startedAt = System.currentTimeMillis();
                    commandPending = false;
                    inCallback = true;
                    cardReader.waitResponse(timeoutSeconds2 + 5, startedAt, response, !muted);
                    inCallback = false;
                }

                boolean success = false;
                if (response.data.length > 14) {
                    // When bit 3 of flag byte 14 is set, success depends only on the reply's hex
                    // text containing the fixed sequence below. Otherwise bits 0, 3 and 4 must be
                    // clear, or byte 10 must be 97.
                    if ((response.data[14] & 8) == 8) {
                        String hex = CardReaderUtil.bytesToHex(response.data).toUpperCase(Locale.US);
                        success = hex.contains("9F390180");
                    } else {
                        int maskedFlags = response.data[14] & 25;
                        success = maskedFlags == 0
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
                        processSecondResponse(timeoutSeconds2 + 2, 1, response);
                    } else {
                        processSecondResponse(timeoutSeconds2 + 2, 4, response);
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
                if (this.isUsbBtStick()) {
                    if (inUse) {
                        inUse = false;
                        break;
                    }
                    sendCommandWithTimeout(null, 1, response);
                } else if (this.isBtPay()) {
                    long startedAt = System.currentTimeMillis();
                    inCallback = true;
                    audioTask.readMessage(1, startedAt, response);
                    inCallback = false;
                    if (cancelled2) break;
                } else if (this.isBluetooth2()) {
                    long startedAt = System.currentTimeMillis();
                    inCallback = true;
                    audioReader.readMessage(1, startedAt, response, true);
                    inCallback = false;
                    if (cancelled2) break;
                } else if (this.isRs232()) {
                    long startedAt = System.currentTimeMillis();
                    inCallback = true;
                    comChannel.waitResponse(1, startedAt, response);
                    inCallback = false;
                    if (cancelled2) break;
                } else {
                    long startedAt = System.currentTimeMillis();
                    commandPending = false;
                    cardReader.waitResponse(1, startedAt, response, true);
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
                        byte[] tlvBytes = new byte[length];
                        System.arraycopy(response.data, 15, tlvBytes, 0, tlvBytes.length);
                        parsed.frameCount = 9;
                        parsed.frameLength = flagByte & 1;
                        parsed.frameIndex = (flagByte >> 1) & 1;
                        Map<String, Map<String, byte[]>> tags = CardReaderUtil.parseTlv(tlvBytes);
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
                                byte[] tlvBytes = new byte[length];
                                System.arraycopy(response.data, 15, tlvBytes, 0, tlvBytes.length);
                                Map<String, Map<String, byte[]>> tags = CardReaderUtil.parseTlv(tlvBytes);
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
                                            parsed.deviceInfo = this.emvData;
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

    /*
     * Holds the state and logic for a card reader session: cancelling whatever the reader is doing,
     * building the tag string for a finished read, briefly driving the audio stream to full volume,
     * and turning a command outcome into a numeric result code. Almost all coordination goes through
     * static fields (aborted, cancelled2, transacting, enabled, deviceType, retryCount), which other
     * code can read and write at any time. runTransaction calls sendCommand with a command chosen by
     * deviceType and fills a DecodeBuffer, and toResultCode then parses that buffer with the same
     * deviceType split. fillResponseTags works only on the ParseState it is given, except for the
     * abort flag, errorCount and tagReadPending.
     */













    /**
     * Instance fields hold the reader's handlers and task manager, while static fields carry flags
     * shared with every other user of this class.
     */

    /**
     * Chooses the branch in fillResponseTags: when false it only clears lastError, and when true
     * it builds the reply string.
     */

    /**
     * Set true at the start of runTransaction and cleared on most of its exits, so it is true
     * while a cancel is in progress.
     */
    /**
     * Final; runTransaction calls its reader's cancel() before stopping the active task.
     */
    /**
     * When set, runTransaction checks its controller and asks a running one to stop.
     */
    /**
     * Not read in this class.
     */
    public static boolean fallbackMode;
    /**
     * Set to 3 each time fillResponseTags builds a reply for an aborted read.
     */
    /**
     * Upper bound on status polls in runTransaction; with the default of 1 the poll loop runs
     * exactly once.
     */
    /**
     * Selects both the command that runTransaction sends and the parsing rules in toResultCode, so
     * the two methods must agree on every device list.
     */
    /**
     * runTransaction sets this true on every path that returns.
     */
    /**
     * When true, runTransaction waits 500 ms before cancelling, and at the end clears this flag in
     * place of cancelled2.
     */
    boolean startProcessing = false;
    private boolean tagReadPending = true;


    /**
     * Writes the result into state.deviceInfo.lastError and returns nothing; callers
     * read that field after the call.
     */
    public final void fillResponseTags(ParseState state) {
        String tagListHex;
        if (!aborted) {
            // Without an abort, any earlier result is cleared and nothing is built.
            if (state.deviceInfo != null) {
                state.deviceInfo.lastError = null;
            }
        } else {
            // A reader that is not ready, has a non-empty raw reply and reports a frame count of
            // 17 gets the raw reply passed back rather than a tag list.
            if (state.deviceInfo != null && !state.deviceInfo.ready && state.deviceInfo.rawReply != null && state.deviceInfo.rawReply.length > 0 && state.frameCount == 17) {
                // Checks for a complete frame: at least 7 bytes, first byte 2, last byte 3, and a
                // little-endian length in bytes 1 and 2 equal to the total minus 6. For example, a
                // 10-byte reply with bytes[1]=4 and bytes[2]=0 passes, because 4 == 10 - 6.
                if (state.deviceInfo.rawReply.length > 6 && state.deviceInfo.rawReply[0] == 2 && state.deviceInfo.rawReply[state.deviceInfo.rawReply.length - 1] == 3 && ((state.deviceInfo.rawReply[2] & 255) << 8 | (state.deviceInfo.rawReply[1] & 255)) == state.deviceInfo.rawReply.length - 6) {
                    state.deviceInfo.lastError = CardReaderUtil.bytesToHex(state.deviceInfo.rawReply);
                    return;
                } else {
                    // An unframed reply is stored after two rounds of encoding instead of a single
                    // hex conversion.
                    byte[] hex = CardReaderUtil.bytesToHex(state.deviceInfo.rawReply).getBytes();
                    state.deviceInfo.lastError = CardReaderUtil.encodeHex(hex);
                    return;
                }
            } else {
                // readTags fills this map, with sub-maps under the keys "tags", "masked" and
                // "encrypted"; any sub-map it leaves out is replaced by an empty one below.
                HashMap readTagMap = new HashMap();
                errorCount = 3;
                // The two requests differ only in the last tag. When the reader sent no raw reply,
                // that tag is also requested, and a fresh DeviceState is created so the assignment
                // at the end has a target.
                if (state.deviceInfo != null && state.deviceInfo.rawReply != null && state.deviceInfo.rawReply.length > 0) {
                    tagReadPending = true;
                    tagListHex = "4F50575A5F205F245F2A5F305F3482848A959A9B9C9F029F039F069F079F099F0D9F0E9F0F9F109F129F1A9F1E9F219F269F279F339F349F359F369F379F399F409F419F539F7CDFEE12DFEE25DFEE26DFEF57DFEF5BDFEF5D";
                    readTags(CardReaderUtil.hexToByteArray(tagListHex), readTagMap);
                } else {
                    state.deviceInfo = new DeviceState();
                    tagReadPending = true;
                    tagListHex = "4F50575A5F205F245F2A5F305F3482848A959A9B9C9F029F039F069F079F099F0D9F0E9F0F9F109F129F1A9F1E9F219F269F279F339F349F359F369F379F399F409F419F539F7CDFEE12DFEE25DFEE26DFEF57DFEF5BDFEF5DDFEE23";
                    readTags(CardReaderUtil.hexToByteArray(tagListHex), readTagMap);
                }

                // Unchecked casts; a sub-map holding other value types would fail later when its
                // values are used as byte arrays.
                Map<String, byte[]> tags = (Map<String, byte[]>) readTagMap.get("tags");
                Map<String, byte[]> maskedTags = (Map<String, byte[]>) readTagMap.get("masked");
                Map<String, byte[]> encryptedTags = (Map<String, byte[]>) readTagMap.get("encrypted");
                Map<String, byte[]> outputTags = new HashMap<String, byte[]>();
                if (tags == null) {
                    tags = new HashMap<String, byte[]>();
                }
                if (maskedTags == null) {
                    maskedTags = new HashMap<String, byte[]>();
                }
                if (encryptedTags == null) {
                    encryptedTags = new HashMap<String, byte[]>();
                }
                // Values already held in the ParseState win over what readTags returned,
                // because each key is removed and then put again.
                if (state.tagsA != null && !state.tagsA.isEmpty()) {
                    Iterator<String> iterator = (Iterator<String>) state.tagsA.keySet().iterator();
                    while (true) {
                        if (!iterator.hasNext()) {
                            break;
                        }
                        String key = iterator.next();
                        if (tags.containsKey(key)) {
                            tags.remove(key);
                        }
                        tags.put(key, (byte[]) state.tagsA.get(key));
                    }
                }
                if (state.tagsC != null && !state.tagsC.isEmpty()) {
                    Iterator<String> iterator = (Iterator<String>) state.tagsC.keySet().iterator();
                    while (true) {
                        if (!iterator.hasNext()) {
                            break;
                        }
                        String key = iterator.next();
                        if (maskedTags.containsKey(key)) {
                            maskedTags.remove(key);
                        }
                        maskedTags.put(key, (byte[]) state.tagsC.get(key));
                    }
                }
                if (state.tagsB != null && !state.tagsB.isEmpty()) {
                    Iterator<String> iterator = (Iterator<String>) state.tagsB.keySet().iterator();
                    while (true) {
                        if (!iterator.hasNext()) {
                            break;
                        }
                        String key = iterator.next();
                        if (encryptedTags.containsKey(key)) {
                            encryptedTags.remove(key);
                        }
                        encryptedTags.put(key, (byte[]) state.tagsB.get(key));
                    }
                }
                // Encrypted values then replace plain values under the same tag, so each tag ends
                // up with one value with this order of precedence: encrypted, then callback, then
                // read.
                if (encryptedTags != null && !encryptedTags.isEmpty()) {
                    Iterator<String> iter = (Iterator<String>) encryptedTags.keySet().iterator();
                    while (true) {
                        if (!iter.hasNext()) {
                            break;
                        }
                        String key = iter.next();
                        if (tags.containsKey(key)) {
                            tags.remove(key);
                        }
                        tags.put(key, encryptedTags.get(key));
                    }
                }
                // Only non-empty values are copied into outputTags, so a tag that came back empty is left
                // out of the output.
                if (tags != null && !tags.isEmpty()) {
                    Iterator<String> iterator = (Iterator<String>) tags.keySet().iterator();
                    while (true) {
                        if (!iterator.hasNext()) {
                            break;
                        }
                        String key = iterator.next();
                        byte[] value = tags.get(key);

                        if (value != null && value.length > 0) {
                            outputTags.put(key, value);
                        }
                    }
                }
                // If tag 57 was reported as masked, its value is also copied under DFEF5D, unless
                // DFEF5D already exists.
                if (maskedTags.containsKey("57")) {
                    byte[] track2Value = tags.get("57");
                    if (track2Value != null && track2Value.length > 0 && !outputTags.containsKey("DFEF5D")) {
                        outputTags.put("DFEF5D", track2Value);
                    }
                }
                if (maskedTags.containsKey("5A")) {
                    byte[] panValue = tags.get("5A");
                    if (panValue != null && panValue.length > 0 && !outputTags.containsKey("DFEF5B")) {
                        outputTags.put("DFEF5B", panValue);
                    }
                }
                // DFEE23 is filled from the raw reply only if no tag of that name was read.
                if (state.deviceInfo != null && state.deviceInfo.rawReply != null && state.deviceInfo.rawReply.length > 0 && !outputTags.containsKey("DFEE23")) {
                    // The mask 144 and the mask 192 each include bit 128, so only the top bit
                    // decides the case. For example, a first byte of 0x41 is stored as is, while
                    // 0x9F is stored hex-encoded.
                    if ((state.deviceInfo.rawReply[0] & 128) != 128 && (state.deviceInfo.rawReply[0] & 144) != 144 && (state.deviceInfo.rawReply[0] & 192) != 192) {
                        outputTags.put("DFEE23", state.deviceInfo.rawReply);
                    } else {
                        outputTags.put("DFEE23", CardReaderUtil.bytesToHex(state.deviceInfo.rawReply).getBytes());
                    }
                }
                // DFEE25, DFEE26 and DFEE12 go first in a fixed order, each as tag, then a
                // one-byte length, then the value. They are removed from the map so the TLV pass
                // below does not repeat them.
                StringBuilder builder = new StringBuilder();
                byte[] tagValue;
                if (outputTags.containsKey("DFEE25")) {
                    builder.append("DFEE25");
                    tagValue = outputTags.get("DFEE25");
                    // The length is cast to a byte, so only its low 8 bits are written; for
                    // example, a 300-byte value would be written with length 0x2C.
                    builder.append(CardReaderUtil.encodeHex(new byte[]{(byte) tagValue.length}));
                    builder.append(CardReaderUtil.encodeHex(tagValue));
                    outputTags.remove("DFEE25");
                }
                if (outputTags.containsKey("DFEE26")) {
                    builder.append("DFEE26");
                    tagValue = outputTags.get("DFEE26");
                    builder.append(CardReaderUtil.encodeHex(new byte[]{(byte) tagValue.length}));
                    builder.append(CardReaderUtil.encodeHex(tagValue));
                    outputTags.remove("DFEE26");
                }
                if (outputTags.containsKey("DFEE12")) {
                    builder.append("DFEE12");
                    tagValue = outputTags.get("DFEE12");
                    builder.append(CardReaderUtil.encodeHex(new byte[]{(byte) tagValue.length}));
                    builder.append(CardReaderUtil.encodeHex(tagValue));
                    outputTags.remove("DFEE12");
                }
                // A LinkedHashMap keeps the order in which the renamed tags are added.
                Map<String, String> hexTags = new LinkedHashMap<String, String>();
                Iterator<String> iterator = outputTags.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    byte[] value = outputTags.get(key);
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
                    if (map.containsKey(key)) {
                        key = map.get(key);
                    }

                    // Kept as an empty string rather than skipped, so the tag still appears in the
                    // TLV output.
                    if (value == null || value.length == 0) {
                        hexTags.put(key, "");
                        continue;
                    }

                    hexTags.put(key, CardReaderUtil.encodeHex(value));
                }
                // With no tags left, only the fixed-order prefix, possibly empty, is returned.
                if (hexTags.size() > 0) {
                    byte[] value = CardReaderUtil.encodeTlv(hexTags, 30);
                    String tlvHex = CardReaderUtil.encodeHex(value);
                    // Two hex characters are one byte, so substring(2) drops the first byte that
                    // encodeTlv put in front of the entries.
                    tagListHex = tlvHex.substring(2);
                    builder.append(tagListHex);
                }
                // Locale.US keeps the upper-casing of hex digits the same whatever the device
                // locale is.
                tagListHex = builder.toString().toUpperCase(Locale.US);
                // deviceState is never null here: the branch at the top either found one or
                // created one.
                state.deviceInfo.lastError = tagListHex;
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
        TaskManager.Result result;

        // Asks a running audio controller to stop by setting its flag; this method does not wait
        // for it to stop.
        if (this.audioTask != null) {
            AudioUtil audioUtil = this.audioTask.controller;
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

        TaskManager.TaskType taskType = this.taskManager.activeTaskType;
        // Only these task types are cancelled and stopped; other types, such as print or firmware
        // download, keep running.
        if (taskType == TaskManager.TaskType.TASK_MSR || taskType == TaskManager.TaskType.TASK_EMVL2 || taskType == TaskManager.TaskType.TASK_CONNECT || taskType == TaskManager.TaskType.TASK_COMMAND || taskType == TaskManager.TaskType.TASK_AUTO_CONFIG || taskType == TaskManager.TaskType.TASK_RKI) {
            this.codec.reader.cancel();
            this.taskManager.stopTask();
        }
        // UniMag devices need no cancel command, so this returns before transacting is set.
        if (deviceType == DeviceType.DEVICE_UNIMAG || deviceType == DeviceType.DEVICE_UNIMAG_PRO) {
            enabled = true;
            return 0;
        }


        DecodeBuffer decodeBuffer = new DecodeBuffer();
        transacting = true;
        // Called before the cancel command so that the exchange starts from a clean state.
        resetState();
        // The UniJack reply is not checked; the result is always 0.
        if (deviceType == DeviceType.DEVICE_UNIJACK) {
            result = sendCommandWithTimeout("05", 0, decodeBuffer);
            transacting = false;
            enabled = true;
            return 0;
        } else if (deviceType != DeviceType.DEVICE_VP3300_AJ && deviceType != DeviceType.DEVICE_VP3300_AJ_USB && deviceType != DeviceType.DEVICE_UNIPAY_I_V && deviceType != DeviceType.DEVICE_UNIPAY_I_V_USB && deviceType != DeviceType.DEVICE_KIOSK_III && deviceType != DeviceType.DEVICE_VENDI && deviceType != DeviceType.DEVICE_VP3300_USB && deviceType != DeviceType.DEVICE_VP3300_BT && deviceType != DeviceType.DEVICE_VP3300_BT_USB && deviceType != DeviceType.DEVICE_VP2000 && deviceType != DeviceType.DEVICE_NEO2_USB && deviceType != DeviceType.DEVICE_NEO2_BT && deviceType != DeviceType.DEVICE_VP8800 && deviceType != DeviceType.DEVICE_VP8800_BT && deviceType != DeviceType.DEVICE_VP3300_COM) {
            if (deviceType == DeviceType.DEVICE_BTPAY || deviceType == DeviceType.DEVICE_BTPAY_USB) {
                result = sendCommandWithTimeout("7346E131", 0, decodeBuffer);
            } else if (deviceType == DeviceType.DEVICE_BTMAG) {
                result = sendCommandWithTimeout("02531A01300379", 0, decodeBuffer);
            } else if (deviceType == DeviceType.DEVICE_AUGUSTA) {
                result = sendCommandWithTimeout("7353011A0130", 0, decodeBuffer);
                // Augusta gets the same command once more if the first reply starts with byte 21.
                if (result == TaskManager.Result.SUCCESS && ((int) decodeBuffer.data[0]) == 21) {
                    result = sendCommandWithTimeout("7353011A0130", 0, decodeBuffer);
                }
            } else {
                result = sendCommandWithTimeout("734619", 0, decodeBuffer);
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
            // statusByte starts at 9, so an outcome that is neither SUCCESS nor NO_RESPONSE
            // ends the loop after one try.
            int attempts = 0;
            byte statusByte = 9;
            byte commandByte = 0;
            do {
                // Each try sends the same empty-payload frame built from the bytes 5 and 1.
                result = sendCommandWithTimeout(CardReaderUtil.encodeHex(CardReaderUtil.buildVivoFrame((byte) 5, (byte) 1, new byte[0])), 0, decodeBuffer);
                attempts++;
                // A silent reader waits 500 ms and marks the try as 21, which keeps the loop going
                // while tries remain.
                if (result == TaskManager.Result.NO_RESPONSE) {
                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    statusByte = 21;
                }
                if (result == TaskManager.Result.SUCCESS) {
                    // SUCCESS with no data returns 21 and skips toResultCode.
                    if (decodeBuffer.data == null) {
                        cancelled2 = false;
                        transacting = false;
                        enabled = true;
                        return 21;
                    } else if (decodeBuffer.data.length == 1 && decodeBuffer.data[0] == 0) {
                        if (attempts < retryCount) {
                            commandByte = 0;
                            statusByte = 0;
                            continue;
                        } else {
                            cancelled2 = false;
                            transacting = false;
                            enabled = true;
                            return 3;
                        }
                    } else if (decodeBuffer.data.length > 11) {
                        statusByte = decodeBuffer.data[11];
                        commandByte = decodeBuffer.data[10];
                        if (statusByte != 0) {
                            statusByte = 9;
                        }
                    } else {
                        statusByte = 9;
                    }
                }
                // Loops while tries remain and the status is 0 with a command other than 5, or
                // the status is 21. For example, with retryCount 3, a reply with status 0
                // and command 2 is polled again after 100 ms, while a command of 5 stops at once.
                if (attempts < retryCount && (statusByte == 0 && commandByte != 5 || statusByte == 21)) {
                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException ignored) {
                    }
                }
            } while (attempts < retryCount && (statusByte == 0 && commandByte != 5 || statusByte == 21));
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
    private int toResultCode(TaskManager.Result result, DecodeBuffer decodeBuffer) {
        if (result == TaskManager.Result.SUCCESS) {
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
                if ((deviceType == DeviceType.DEVICE_MINISMART_II || deviceType == DeviceType.DEVICE_AUGUSTA) && decodeBuffer.data.length == 3 && ((int) decodeBuffer.data[0]) == 21 && (decodeBuffer.data[1] & 0xff) == 129 && decodeBuffer.data[2] == 0) {
                    return 3;
                }
                if (decodeBuffer.data.length == 1 && decodeBuffer.data[0] == 0) {
                    return 3;
                }
                // Devices outside the list are parsed as ACK or NAK replies. Devices on the list
                // only report a non-zero byte 11, and otherwise fall through to 0 below.
                if (deviceType != DeviceType.DEVICE_VP3300_AJ && deviceType != DeviceType.DEVICE_VP3300_AJ_USB && deviceType != DeviceType.DEVICE_UNIPAY_I_V && deviceType != DeviceType.DEVICE_UNIPAY_I_V_USB && deviceType != DeviceType.DEVICE_KIOSK_III
                        && deviceType != DeviceType.DEVICE_VENDI && deviceType != DeviceType.DEVICE_VP3300_USB && deviceType != DeviceType.DEVICE_VP3300_BT && deviceType != DeviceType.DEVICE_VP3300_BT_USB && deviceType != DeviceType.DEVICE_VP2000 && deviceType != DeviceType.DEVICE_NEO2_USB && deviceType != DeviceType.DEVICE_NEO2_BT && deviceType != DeviceType.DEVICE_VP8800 && deviceType != DeviceType.DEVICE_VP8800_BT && deviceType != DeviceType.DEVICE_VP3300_COM) {
                    // 1 = ACK, 0 = NAK, -1 = unrecognised reply
                    int ackState = -1;
                    // Devices other than UniMag, UniJack, BTMAG and the SecureMag types send
                    // framed replies: the length sits little-endian in bytes 1 and 2, and byte 3
                    // is the status.
                    if (!(deviceType == DeviceType.DEVICE_UNIMAG || deviceType == DeviceType.DEVICE_UNIJACK || deviceType == DeviceType.DEVICE_BTMAG || deviceType == DeviceType.DEVICE_SECUREMAG || deviceType == DeviceType.DEVICE_SECUREMAG_KB)) {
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
                        if (deviceType == DeviceType.DEVICE_UNIMAG) {
                            return 10;
                        }
                        // A NAK with 21 in byte 3 returns bytes 4 and 5 as a big-endian number;
                        // for example, 0x00 then 0x05 gives 5. Any other NAK gives 2. A one-byte
                        // reply indexes past its end here, and the catch below turns that into 9.
                        return decodeBuffer.data[3] != 21 ? 2 : 65535 & ((decodeBuffer.data[4] * 256) + decodeBuffer.data[5]);
                    }
                    return 9;
                } else if (decodeBuffer.data.length > 11 && decodeBuffer.data[11] != 0) {
                    // 0xEE00 plus the unsigned status byte, so a byte 11 of 0x23 gives 0xEE23.
                    return 0xEE00 | (decodeBuffer.data[11] & 0xFF);
                }
            } catch (Exception e) {
                // Any exception while parsing the reply gives 9.
                return 9;
            }
        }
        if (result == TaskManager.Result.SDK_BUSY) {
            // The busy code depends on which task is holding the reader: print, LNI and
            // transaction tasks each have their own code, the reader tasks share 19, and other
            // task types give 0.
            switch (this.taskManager.activeTaskType) {
                case TASK_PRINT:
                    return 5;
                case TASK_LNI:
                    return 6;
                case TASK_TX:
                    return 7;
                case TASK_MSR:
                case TASK_EMVL2:
                case TASK_FW_UPDATE:
                case TASK_AUTO_CONFIG:
                case TASK_RKI:
                case TASK_COMMAND:
                    return 19;
                default:
                    return 0;
            }
        } else if (result == TaskManager.Result.NO_READER) {
            return 18;
        } else {
            if (result == TaskManager.Result.NO_CONFIG) {
                return 17;
            }
            if (result == TaskManager.Result.NOT_CONNECTED) {
                return 1;
            }
            if (result == TaskManager.Result.NOT_SUPPORTED) {
                return 20;
            }
            if (result == TaskManager.Result.NO_RESPONSE) {
                return 21;
            }
            if (result == TaskManager.Result.BLE_CMD_OVERFLOW) {
                return 60941;
            }
            if (result == TaskManager.Result.SUCCESS) {
                return 0;
            }
        }
        // Reached by outcome types not listed above.
        return 9;
    }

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


















    /**
     * Per-instance fields hold the transport handlers and task manager. The static fields are shared
     * process-wide, so a second instance sees and changes the same flags.
     */

    /**
     * Receives every outcome: connects, disconnects, card data, EMV results and timeout codes. It
     * must be set before any listener or timeoutTask runs, because they call it without a null
     * check.
     */
    /**
     * Used by enableSwipe on the task path; its channel and listener are passed into each new
     * swipe task.
     */
    /**
     * Its listening flag gates both connect handlers: while it is set, all setup and the
     * deviceConnected report are skipped (onConnect still honours connectRequested first).
     */
    public static boolean fullTagList;
    public static boolean furyMode;
    /**
     * Set on a DEVICE_NEO2_BT connect when the text read back contains either of two model
     * strings; cleared on Bluetooth disconnect.
     */

    /**
     * Rebuilt on each DEVICE_BTPAY status event from a copy of the incoming challenge, so the
     * object given to the callback is not the one the transport passed in.
     */

    /**
     * Selects the branch in every static predicate below. The default audio type is not in
     * isUsbBtStick's exclusion list, so by default enableSwipe takes the task-manager path.
     */

    /**
     * Set by listen before each swipe request.
     */
    public static boolean deviceReady;
    public static boolean dataPending;
    /**
     * Together with timeoutSeconds, counter, amountFactor and configBytes, this supplies the
     * automatic processPaymentAmount call that the card-data handlers make while the reader is
     * blocked and busy was clear.
     */

    /**
     * Cleared on most failure paths and on disconnect. The DEVICE_BTPAY paths set it only around
     * the device reset and raw command.
     */
    /**
     * Set back to true after card-data events and on disconnect; timeoutTask leaves it unchanged
     * for two specific codes.
     */
    /**
     * When set, the next Bluetooth connect only reports deviceConnected and clears this flag,
     * skipping the status probe and listen-thread start.
     */
    /**
     * Checked together with attempts == 0 before card data is forwarded while the reader is
     * blocked.
     */
    /**
     * Set to 1 on a serial connect and to 2 on every reported Bluetooth connect.
     */
    /**
     * Fallback used by enableSwipe when no other transport predicate matches.
     */
    /**
     * Written by listen just before timeoutTask is posted, and read by that task; 0 means nothing
     * was recorded.
     */
    /**
     * Created with the no-argument constructor, so it binds to the Looper of the thread that
     * builds the reader, and timeoutTask runs there.
     */

    /**
     * comChannel, audioTask and audioReader hold the serial, classic Bluetooth and Bluetooth LE
     * handlers. Each starts null, and enableSwipe and the listeners dereference whichever one
     * deviceType selects.
     */

    /**
     * Cleared by listen after every swipe request.
     */
    /**
     * Set once a Bluetooth LE connect has finished its setup, so a repeated connect on the same
     * link skips the probe and listen start. Cleared on disconnect and when a failed probe forces
     * a disconnect.
     */

    /**
     * Posted to handler by listen when the swipe request returns 0xEE60; it reports lastErrorCode
     * to the callback.
     */

    /**
     * Monitor that waitBriefly waits on; a notify on it ends the wait early.
     */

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
            TaskManager.Result status = manager.checkPreconditions(TaskManager.Result.NO_READER, TaskManager.Result.SDK_BUSY,
                    TaskManager.Result.NO_CONFIG, TaskManager.Result.NOT_CONNECTED);
            if (status == TaskManager.Result.SUCCESS)
            {
                // The two audio types get an AudioSwipeTask and every other type on this path gets
                // a SwipeTask; both are registered as the MSR task.
                if (deviceType != DeviceType.DEVICE_UNIMAG && deviceType != DeviceType.DEVICE_UNIMAG_PRO)
                {
                    manager.startTask(new SwipeTask(manager, manager.reader, manager.callback), TaskManager.TaskType.TASK_MSR);
                }
                else
                {
                    manager.startTask(new AudioSwipeTask(manager, manager.reader, manager.callback), TaskManager.TaskType.TASK_MSR);
                }
                status = TaskManager.Result.SUCCESS;
            }
            return TaskManager.Result.SUCCESS == status;
        }
        if (isBtPay())
        {
            BtHandler bt = reader.audioTask;
            Logger2.info("SDK::BT", "To enable Swipe...");
            // A down link clears transacting, so no transaction stays marked as running.
            if (!bt.ready)
            {
                transacting = false;
                return false;
            }
            AudioUtil controller = bt.controller;
            // Polling starts only when the static link flag is up and no poll is running. A poll
            // already running gives false rather than a second thread.
            if (AudioUtil.connected && !controller.polling)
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
            if (!btle.ready)
            {
                transacting = false;
                return false;
            }
            BleReaderController controller = btle.controller;
            // No thread is started here; the result only says the LE link is connected and idle.
            return BleReaderController.connected && !controller.cardPolling;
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
            if (controller.serialPort != null && !controller.busy)
            {
                Logger2.info("SDK::RS232 Controller", "SDK starts polling card data from reader.");
                if (controller.responseThread != null)
                {
                    controller.responseThread.finished = true;
                }
                controller.responseThread = controller.new ResponseThread();
                controller.busy = true;
                controller.retryCount = 0;
                controller.responseThread.start();
                return true;
            }
            return false;
        }
        // The audio controller's own result is returned directly.
        return cardReader.enableSwipe();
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
        ParseState result = new ParseState();
        reader.runPhase(CardReaderUtil.EmvPhase.EMV_BEFORE_TRANSACTION);
        // With fullTagList off, the command carries no tag list; with it on, a fixed list of tag
        // IDs is appended.
        String tags = !fullTagList ? ""
                : "DFEE1A485F2857DF4ADF4C849F395F349F279F029F039F349F359F1E9F539F099F41DF4D9F269F10829F369F37959A9C9F339F15DF4FDF4F9F075F255F24DF4BDFEE23DFEE25DFEE265ADF34";
        TaskManager.Result status = reader.sendCommandWithTimeout("72460501" + prefix + CardReaderUtil.encodeHex(data)
                + CardReaderUtil.encodeHex(data) + suffix + tags, timeout, response);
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
                    || status != TaskManager.Result.SUCCESS)
            {
                result.resultCode = 0x5025;
                reader.callback.emvTransactionData(clearSensitiveTags(result));
                reader.runPhase(CardReaderUtil.EmvPhase.EMV_AFTER_TRANSACTION);
                transacting = false;
                return;
            }
            // The & 0xFF compares the byte as unsigned, because 0x81 stored in a byte is -127.
            if (reply[0] == 21 && (reply[1] & 0xFF) == 0x81 && reply[2] == 0)
            {
                result.resultCode = 8;
                reader.callback.emvTransactionData(clearSensitiveTags(result));
                reader.runPhase(CardReaderUtil.EmvPhase.EMV_AFTER_TRANSACTION);
                transacting = false;
                return;
            }
            // Any other reply counts as accepted; on this path this method neither ends the EMV
            // stage nor clears transacting.
            reader.processSecondResponse(timeout, 1, null);
            return;
        }
        result.resultCode = 0x5025;
        reader.callback.emvTransactionData(clearSensitiveTags(result));
        reader.runPhase(CardReaderUtil.EmvPhase.EMV_AFTER_TRANSACTION);
        transacting = false;
    }

    /**
     * Returns 1 without a request when not connected, after clearing transacting; otherwise it
     * returns 0 whatever requestSwipe reports. Only 0xEE60 is surfaced, and only later through
     * timeoutTask.
     */
    static int listen(CardReader reader)
    {
        if (!reader.isDeviceReady())
        {
            transacting = false;
            return 1;
        }
        ajPending = true;
        int result = reader.performTransaction();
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
                release();
                retryCount = 1;
                callback.deviceConnected();
                setActive(CardReader.this);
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
                            sendDefaultCommand(CardReader.this, safeCmd, response);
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
                        if (controller.serialPort != null)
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
    private final class BluetoothListener implements com.lantafen.bluetooth.ConnectionListener2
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
                release();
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
                            sendDefaultCommand(CardReader.this, safeCmd, response);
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
                                    BleReaderController.setDisconnected();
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
                    if (btle.ready)
                    {
                        BleReaderController controller = btle.controller;
                        if (BleReaderController.connected)
                        {
                            Logger2.info("BTLE_Controller", "SDK starts listening card data from reader.");
                            controller.listenerThread = controller.new ListenerThread((byte) 0);
                            controller.listenerThread.running = true;
                            controller.listenerThread.start();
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
         * Stops the LE listen thread (a classic reader has none) by clearing its running flag and
         * resets the per-link state, so the next connect repeats the full setup.
         */
        @Override
        public void onDisconnect()
        {
            Logger2.info("Reader_Device::Bluetooth callback", "Disconnected");
            BtleHandler btle = audioReader;
            Logger2.info("SDK::BTLE", "To disable Listen...");
            if (btle != null && btle.controller.listenerThread != null)
            {
                btle.controller.listenerThread.running = false;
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
                resetState();
                sendDefaultCommand(CardReader.this, "7346E131", responseBuffer);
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
                resetState();
                sendDefaultCommand(CardReader.this, "7346E131", responseBuffer);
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
            DecodeBuffer buffer = new DecodeBuffer();
            buffer.data = new byte[data.length];
            System.arraycopy(data, 0, buffer.data, 0, data.length);
            showReaderDisplay(buffer);
        }
    }

    /*
     * Holds process-wide reader settings and flags in static fields and routes connection attempts and
     * USB reader events to an TerminalEvents callback. ConnectionManager decides from the device type
     * whether to start an audio-path connection through TaskManager, or only to report whether a USB,
     * serial or Bluetooth link is already up. SerialCallback handles USB events. On connect it runs
     * per-model setup: a status query that sets firmwareUpdate and blocked, then enabling listening or
     * swipe. On card data it either forwards the data, sends a follow-up command, or starts
     * processPaymentAmount. The static flags are shared across all these paths: transacting is set
     * around each sendCommand and resetState pair, and the flags set at connect time steer how later
     * card data is handled.
     */















    /**
     * Most state is static, so every instance and both inner classes read and write the same flags and
     * the same USB reader.
     */

    public static byte[] rawData;
    /**
     * Guards processPaymentAmount in onStatus so that repeated status events start it only once.
     * Connect setup clears it, and so does a device-info read that returns 0 but is not valid.
     */
    /**
     * Both this flag and blocked are set from the hex of the status query at connect time.
     * onStatus takes its auto-configure branch only when blocked is true and this flag is false.
     */
    /**
     * Set true only around the commands this class sends itself. While it is true, onStatus skips
     * the auto-configure step.
     */
    private DeviceState cardData;
    /**
     * When true, tryStartConnect maps deviceModel to a reader type before queuing a connect task.
     */
    /**
     * Set when a NEO2 USB reader reports VP3310 or VP3320 in its data. Cleared on disconnect.
     */

    public final class ConnectionManager {
        /**
         * Gates updateDeviceType. Every tryStartConnect call sets it to false, so after the first
         * connect attempt the device type can no longer be changed through this manager.
         */
        boolean enabled = true;

        /** The reader this manager connects. */
        public final CardReader owner = CardReader.this;

        private ConnectionManager() {
        }

        /**
         * The byte argument is never read. This constructor only gives callers outside the class a
         * way to reach the private one.
         */
        ConnectionManager(byte ignored) {
            this();
        }

        /**
         * Writes the type both to the static field and to CardReaderUtil, so that both stay in
         * step. It does nothing once enabled has been cleared.
         */
        public final void updateDeviceType(DeviceType deviceType) {
            if (enabled) {
                CardReader.deviceType = deviceType;
                CardReaderUtil.setDeviceType(deviceType);
            }
        }

        // Starts a connection over the audio path, or reports whether a USB, serial or Bluetooth link is already up.
        public final boolean tryStartConnect() {
            CardReader owner = CardReader.this;
            CardReaderUtil.MsrReaderType type = null;
            Enum<?> result = null;
            if (owner.connected) {
                DeviceType model = owner.deviceModel;
                // These steps run before any branching. They stop further device-type changes and
                // point the task manager at the codec, so that the connect below drives the audio
                // codec.
                owner.listener.enabled = false;
                owner.taskManager.reader = owner.codec;
                if (CardReader.isUsbBtStick()) {
                    // A failed volume adjustment is only reported to the callback; the connection
                    // attempt still goes ahead.
                    if (!owner.raiseVolumeToMax()) {
                        owner.callback.msgAudioVolumeAjustFailed();
                    }
                    CardReaderUtil.MsrReaderType msrReaderType = CardReaderUtil.MsrReaderType.MSR1xx;
                    // The mapping is UNIMAG_PRO to MSR1xx, UNIMAG to MSR3xx, and UNIPAY,
                    // UNIPAY_I_V and VP3300_AJ to UniPay. Any other model leaves result null.
                    if (model == DeviceType.DEVICE_UNIMAG_PRO) {
                        type = CardReaderUtil.MsrReaderType.MSR1xx;
                        result = type;
                    } else if (model == DeviceType.DEVICE_UNIMAG) {
                        type = CardReaderUtil.MsrReaderType.MSR3xx;
                        result = type;
                    } else if (model == DeviceType.DEVICE_UNIPAY) {
                        type = CardReaderUtil.MsrReaderType.UniPay;
                        result = type;
                    } else if (model == DeviceType.DEVICE_UNIPAY_I_V) {
                        type = CardReaderUtil.MsrReaderType.UniPay;
                        result = type;
                    } else if (model == DeviceType.DEVICE_VP3300_AJ) {
                        type = CardReaderUtil.MsrReaderType.UniPay;
                        result = type;
                    }
                    TaskManager manager = owner.taskManager;
                    // An unmapped model falls back to a plain connect, the same as the
                    // not-connected path below.
                    if (result == null) {
                        result = manager.connect();
                    } else {
                        // Any result other than SUCCESS is kept as the result, so the method
                        // returns false and no task is queued.
                        TaskManager.Result check = manager.checkPreconditions(TaskManager.Result.NO_READER,
                                TaskManager.Result.SDK_BUSY, TaskManager.Result.NO_CONFIG);
                        if (check != TaskManager.Result.SUCCESS) {
                            result = check;
                        } else {
                            ReaderChannel channel = manager.reader.getReader();
                            // Work still running on the reader is cancelled first, so that the
                            // connect task does not overlap it.
                            if (manager.reader.isListening()) {
                                manager.reader.stopListening();
                            }
                            // The channel is reset and restarted only if it is not already
                            // running; an active channel is left alone.
                            if (channel != null && !channel.running) {
                                channel.reset();
                                channel.start();
                                Logger2.info("SDK::TaskManager", "TaskManager -> task_start_connect");
                            }
                            // Setup is marked pending for every model except UNIMAG_PRO, which
                            // clears it straight away.
                            manager.allowFallback = true;
                            if (CardReader.getDeviceModel() == DeviceType.DEVICE_UNIMAG_PRO) {
                                manager.allowFallback = false;
                            }
                            manager.callback.msgToConnectDevice();
                            // The queued ConnectTask carries the mapped reader type. After
                            // queuing, the method reports SUCCESS without waiting for the task to
                            // finish.
                            manager.startTask(new ConnectTask(manager, manager.reader, type),
                                    TaskManager.TaskType.TASK_CONNECT);
                            result = TaskManager.Result.SUCCESS;
                        }
                    }
                } else {
                    // For USB, serial and Bluetooth device types no connection is started. The
                    // method returns true only if one of these links is already up; otherwise
                    // result stays null and the return is false.
                    if (CardReader.cardReader != null && CardReader.cardReader.connected) {
                        return true;
                    }
                    if (owner.comChannel != null && owner.comChannel.connected) {
                        return true;
                    }
                    if (owner.audioTask != null && AudioUtil.isConnected()) {
                        return true;
                    }
                    if (owner.audioReader != null && BleReaderController.isConnected()) {
                        return true;
                    }
                }
                // Only a TaskManager SUCCESS gives true. A null result, or any other result, gives
                // false.
                return TaskManager.Result.SUCCESS == result;
            }
            // When not yet connected, the audio path skips the model mapping and always calls
            // manager.connect().
            owner.listener.enabled = false;
            owner.taskManager.reader = owner.codec;
            if (CardReader.isUsbBtStick()) {
                if (!owner.raiseVolumeToMax()) {
                    owner.callback.msgAudioVolumeAjustFailed();
                }
                result = owner.taskManager.connect();
            } else {
                if (CardReader.cardReader != null && CardReader.cardReader.connected) {
                    return true;
                }
                if (owner.comChannel != null && owner.comChannel.connected) {
                    return true;
                }
                if (owner.audioTask != null && AudioUtil.isConnected()) {
                    return true;
                }
                if (owner.audioReader != null && BleReaderController.isConnected()) {
                    return true;
                }
            }
            return TaskManager.Result.SUCCESS == result;
        }
    }

    // Forwards USB reader events to the registered callback.
    private final class SerialCallback implements UsbListener {
        private SerialCallback() {
        }

        /**
         * The byte argument is not read; it only exposes the private constructor.
         */
        SerialCallback(byte ignored) {
            this();
        }

        @Override
        public final void onConnect() {
            // While a connect is in progress, the event is ignored unless debugEnabled is set.
            // That flag is used up here, so only one such event gets through.
            if (CardReader.isConnecting()) {
                if (!CardReader.debugEnabled) {
                    return;
                }
                CardReader.debugEnabled = false;
            }
            Logger2.info("IDT_Device::USB callback", "Connected");
            // If the codec is already listening, the audio path owns the reader and the USB setup
            // is skipped.
            if (codec.listening) {
                return;
            }
            // Runs shutdown before reporting the connection, and resets retryCount to 1 for the
            // next attempt.
            CardReader.this.release();
            CardReader.retryCount = 1;
            CardReader.this.callback.deviceConnected();
            setActive(CardReader.this);
            // There are three routes. Augusta and MiniSmart II get the command-based start in the
            // else branch. The listed kiosk, VP3300 and NEO2 USB models get the status query.
            // SecureMag models only get swipe enabled, and any other model gets no further setup.
            if (CardReader.getDeviceModel() != DeviceType.DEVICE_AUGUSTA &&
                    CardReader.getDeviceModel() != DeviceType.DEVICE_MINISMART_II) {
                if (CardReader.getDeviceModel() == DeviceType.DEVICE_KIOSK_III ||
                        CardReader.getDeviceModel() == DeviceType.DEVICE_VENDI ||
                        CardReader.getDeviceModel() == DeviceType.DEVICE_VP3300_AJ_USB ||
                        CardReader.getDeviceModel() == DeviceType.DEVICE_VP3300_USB ||
                        CardReader.getDeviceModel() == DeviceType.DEVICE_VP3300_BT_USB ||
                        CardReader.getDeviceModel() == DeviceType.DEVICE_NEO2_USB) {
                    if (!CardReaderUtil.isFeatureEnabled()) {
                        // Only when clearTamper returns 60939 is a frame built with the bytes 5
                        // and 1 and sent. Its payload is the single byte 1 for NEO2 USB and empty
                        // for the other models.
                        if (CardReader.this.clearTamper() == 60939) {
                            DecodeBuffer resultBuf = new DecodeBuffer();
                            byte[] frame = CardReaderUtil.buildVivoFrame((byte) 5, (byte) 1, CardReader.getDeviceModel() == DeviceType.DEVICE_NEO2_USB ? new byte[]{1} : new byte[0]);
                            String hexStr = CardReaderUtil.encodeHex(frame);
                            CardReader.this.sendCommandWithTimeout(hexStr, 0, resultBuf);
                        }
                        if (CardReader.getDeviceModel() == DeviceType.DEVICE_NEO2_USB) {
                            StringBuilder sb = new StringBuilder();
                            // alternateMode is set only when readData returns 0 and the text names
                            // one of the two models.
                            int result = CardReader.this.readData(sb);
                            if (result == 0 && (sb.toString().contains("VP3310") || sb.toString().contains("VP3320"))) {
                                CardReader.this.alternateMode = true;
                            }
                        }
                        DecodeBuffer queryBuf = new DecodeBuffer();
                        // If the first query fails or returns no data, models other than NEO2
                        // write record "0409" and the query is retried. When the retry also fails,
                        // firmwareUpdate and blocked keep whatever values they already had.
                        if (CardReader.this.queryStatus(queryBuf) != 0 || queryBuf.data == null || queryBuf.data.length <= 0) {
                            if (CardReader.getDeviceModel() != DeviceType.DEVICE_NEO2_USB) {
                                CardReader.this.writeRecord("0409", true, "", queryBuf);
                            }
                            if (CardReader.this.queryStatus(queryBuf) == 0 && queryBuf.data != null && queryBuf.data.length > 0) {
                                String hexStr = CardReaderUtil.bytesToHex(queryBuf.data);
                                // Each flag is set when the hex contains either of its two markers
                                // and cleared otherwise. This parse is repeated below for a first
                                // query that succeeds.
                                if (hexStr.contains("DFEE7E0101") || hexStr.contains("FFF70101")) {
                                    CardReader.firmwareUpdate = true;
                                } else {
                                    CardReader.firmwareUpdate = false;
                                }
                                if (hexStr.contains("DFED180100") || hexStr.contains("DF891B0100")) {
                                    CardReader.blocked = true;
                                } else {
                                    CardReader.blocked = false;
                                }
                            }
                        } else {
                            String hexStr = CardReaderUtil.bytesToHex(queryBuf.data);
                            if (hexStr.contains("DFEE7E0101") || hexStr.contains("FFF70101")) {
                                CardReader.firmwareUpdate = true;
                            } else {
                                CardReader.firmwareUpdate = false;
                            }
                            if (hexStr.contains("DFED180100") || hexStr.contains("DF891B0100")) {
                                CardReader.blocked = true;
                            } else {
                                CardReader.blocked = false;
                            }
                        }
                    }
                    // This reset and enableListening run for these models even when the feature
                    // check skipped the setup.
                    CardReader.busy = false;
                    CardReader.transacting = false;
                    CardReader.cardReader.enableListening();
                } else if (CardReader.getDeviceModel() == DeviceType.DEVICE_SECUREMAG ||
                        CardReader.getDeviceModel() == DeviceType.DEVICE_SECUREMAG_KB) {
                    CardReader.cardReader.enableSwipe();
                }
            } else {
                // transacting brackets the resetState and command pair, so onStatus skips
                // auto-configure while the start command is in flight.
                CardReader.transacting = true;
                CardReaderUtil.detectPartnerDevice();
                CardReader.resetState();
                DecodeBuffer output = new DecodeBuffer();
                CardReader.this.sendCommandWithTimeout("7253012F0142", 0, output);
                CardReader.this.activateAugusta();
                CardReader.augustaMode = true;
                CardReader.transacting = false;
                // Of the two models on this path, only MiniSmart II gets listening enabled.
                if (CardReader.getDeviceModel() == DeviceType.DEVICE_MINISMART_II) {
                    CardReader.cardReader.enableListening();
                }
            }
        }

        @Override
        public final void onDisconnect() {
            // Listening is stopped by clearing the listen task's running flag, which is skipped
            // when no task exists. The shared flags are then reset before deviceDisconnected is
            // called, so a handler that reconnects starts from a clean state.
            Logger2.info("IDT_Device::USB callback", "Disconnected");
            UsbReader usbReader = CardReader.cardReader;
            Logger2.info("SDK::USB", "To disable Listen...");
            UsbController controller = usbReader.controller;
            Logger2.info("SDK::USB Controller", "SDK stops listening card data from reader.");
            if (controller.listenThread != null) {
                controller.listenThread.running = false;
            }
            CardReader.transacting = false;
            CardReader.enabled = true;
            CardReader.this.alternateMode = false;
            CardReader.this.callback.deviceDisconnected();
        }

        @Override
        public final void onStatus(DeviceState state) {
            Logger2.info("IDT_Device::USB callback", "Card Data Received");
            // BTPAY USB data is copied into a new DeviceState kept in cardData, parsed as EMV and
            // reported. A follow-up command is then sent with transacting set. state.challenge
            // must be non-null here, because its length is read.
            if (CardReader.getDeviceModel() == DeviceType.DEVICE_BTPAY_USB) {
                cardData = new DeviceState();
                cardData.challenge = new byte[state.challenge.length];
                System.arraycopy(state.challenge, 0, cardData.challenge, 0, state.challenge.length);
                CardReaderUtil.parseEmvData(state.challenge, cardData);
                CardReader.this.callback.swipeMSRData(cardData);
                DecodeBuffer output = new DecodeBuffer();
                CardReader.transacting = true;
                CardReader.resetState();
                CardReader.this.sendCommandWithTimeout("7346E131", 0, output);
                CardReader.transacting = false;
            } else if (CardReader.getDeviceModel() == DeviceType.DEVICE_AUGUSTA) {
                // Augusta data is forwarded unchanged, then its own follow-up command is sent.
                CardReader.this.callback.swipeMSRData(state);
                DecodeBuffer output = new DecodeBuffer();
                CardReader.transacting = true;
                CardReader.resetState();
                CardReader.this.sendCommandWithTimeout("7353011A0130", 0, output);
                CardReader.transacting = false;
            } else {
                // A challenge starting 02 01 6B 4C has its attempts set to 58880. That value
                // matches none of the three checked below, so the data is forwarded through
                // swipeMSRData.
                if (state.challenge != null && state.challenge.length > 3 &&
                        state.challenge[0] == 0x02 && state.challenge[1] == 0x01 &&
                        state.challenge[2] == 0x6B && state.challenge[3] == 0x4C) {
                    state.attempts = 58880;
                } else {
                    // When blocked is set and firmwareUpdate is not, the method always returns
                    // here without the final enabled reset. For models outside the list it does
                    // nothing else.
                    if (!CardReader.firmwareUpdate && CardReader.blocked) {
                        if (CardReader.getDeviceModel() == DeviceType.DEVICE_VP3300_AJ_USB ||
                                CardReader.getDeviceModel() == DeviceType.DEVICE_UNIPAY_I_V_USB ||
                                CardReader.getDeviceModel() == DeviceType.DEVICE_VP3300_USB ||
                                CardReader.getDeviceModel() == DeviceType.DEVICE_VP3300_BT_USB ||
                                CardReader.getDeviceModel() == DeviceType.DEVICE_NEO2_USB) {

                            // Of the VP3300 USB variants, data is forwarded only when
                            // dataAvailable is set and attempts is 0.
                            if ((CardReader.getDeviceModel() == DeviceType.DEVICE_VP3300_AJ_USB ||
                                    CardReader.getDeviceModel() == DeviceType.DEVICE_VP3300_USB ||
                                    CardReader.getDeviceModel() == DeviceType.DEVICE_VP3300_BT_USB) &&
                                    CardReader.dataAvailable && state.attempts == 0) {
                                CardReader.this.callback.swipeMSRData(state);
                            }

                            // Auto-configure runs only while no command of this class is in
                            // flight, and only if autoConfigure is on.
                            if (!CardReader.transacting && CardReader.autoConfigure) {

                                CardReader.enabled = true;

                                ReadResult status = new ReadResult();
                                int result = CardReader.this.readDeviceInfo(status);

                                // When the read returns 0 and the info is valid, payment starts at
                                // most once and busy stays true. When it returns 0 but the info is
                                // not valid, busy is cleared. Any other result leaves busy
                                // unchanged.
                                if (result == 0) {
                                    if (status.valid) {
                                        if (!CardReader.busy) {
                                            CardReader.busy = true;
                                            CardReader.this.processPaymentAmount(CardReader.amountFactor, CardReader.counter, CardReader.timeoutSeconds, CardReader.configBytes);
                                        }
                                        CardReader.busy = true;
                                        return;
                                    }
                                    CardReader.busy = false;
                                }
                            }
                        }
                        return;
                    }
                    // A challenge of more than two bytes starting 03 A3 (A3 is -93 as a signed
                    // byte) starts a payment with the stored amount, counter, timeout and config
                    // bytes, after clearing beepOnSwipe.
                    if (state.challenge != null && state.challenge.length > 2 &&
                            state.challenge[0] == 0x03 && state.challenge[1] == -93) {
                        CardReader.enabled = true;
                        CardReader.beepOnSwipe = false;
                        CardReader.this.processPaymentAmount(CardReader.amountFactor, CardReader.counter, CardReader.timeoutSeconds, CardReader.configBytes);
                        return;
                    }
                }
                // Data with attempts 61092 is dropped without a callback. Values 61088 and 61168
                // are reported through timeout and return early. Any other value, 0 for example,
                // is passed to swipeMSRData.
                if (state.attempts != 61092) {
                    if (state.attempts == 61088) {
                        CardReader.this.callback.timeout(61088);
                        return;
                    }
                    if (state.attempts == 61168) {
                        CardReader.this.callback.timeout(61168);
                        return;
                    }
                    CardReader.this.callback.swipeMSRData(state);
                }
            }
            // Reached after the BTPAY and Augusta paths and after data has been forwarded or
            // dropped, so that the next read is allowed.
            CardReader.enabled = true;
        }

        @Override
        public final void onError() {
            Logger2.info("IDT_Device::USB callback", "Swipe timeout");
            // Reports a timeout with code 0x18, then sends the same follow-up commands as after
            // card data for BTPAY USB and Augusta.
            CardReader.this.callback.timeout(0x18);
            if (CardReader.getDeviceModel() == DeviceType.DEVICE_BTPAY_USB) {
                DecodeBuffer buffer = new DecodeBuffer();
                CardReader.transacting = true;
                CardReader.resetState();
                CardReader.this.sendCommandWithTimeout("7346E131", 0, buffer);
                CardReader.transacting = false;
            } else if (CardReader.getDeviceModel() == DeviceType.DEVICE_AUGUSTA) {
                DecodeBuffer buffer = new DecodeBuffer();
                CardReader.transacting = true;
                CardReader.resetState();
                CardReader.this.sendCommandWithTimeout("7353011A0130", 0, buffer);
                CardReader.transacting = false;
            }
        }

        @Override
        public final void onData(byte[] packet) {
            // Every raw packet is passed to the monitor with the flag true.
            CardReader.this.callback.dataInOutMonitor(packet, true);
        }

        @Override
        public final void onResponse(byte[] payload) {
            // Detect ICC card seated/removed notifications
            String info = "";
            // Only a 4-byte payload of 4E 20 00 00 or 4E 20 00 01 gets a label. Every payload is
            // passed on, and any other payload gets an empty label.
            if (payload.length == 4) {
                if (payload[0] == 0x4E && payload[1] == 0x20 && payload[2] == 0x00 && payload[3] == 0x00) {
                    info = "ICC card removed";
                } else if (payload[0] == 0x4E && payload[1] == 0x20 && payload[2] == 0x00 && payload[3] == 0x01) {
                    info = "ICC card seated";
                }
            }
            CardReader.this.callback.ICCNotifyInfo(payload, info);
        }

        @Override
        public final void onStatus(int status) {
            // The integer status is passed on unchanged as a timeout code.
            CardReader.this.callback.timeout(status);
        }

        @Override
        public final void onReceive(byte[] data) {
            // Null data skips the callback, but the transacting and enabled flags are still reset.
            if (data != null) {
                cardData = new DeviceState();
                cardData.challenge = new byte[data.length];
                System.arraycopy(data, 0, cardData.challenge, 0, data.length);
                CardReader.this.callback.swipeMSRData(cardData);
            }
            CardReader.transacting = false;
            CardReader.enabled = true;
        }
    }

    /**
     * Turns the audio a reader of one device type sends on the microphone line into its frames;
     * ReaderSettings keeps one per device type.
     */
    public interface Decoder {
        /** Takes the next count samples; returns a frame once one is complete, else null. */
        byte[] decode(short[] samples, int count);
    }

    /** The host side a NEO2 reader talks to; the application's TerminalEvents is it. */
    public interface NativeHost {
    }

    /** Marks the host session a NEO2 reader runs in. */
    public interface SdkMarker {
    }

    /** Starts a swipe on the reader's transport and waits for its outcome (startWorker). */
    static final class ReaderWorker implements Runnable {
        private final CardReader reader;

        ReaderWorker(CardReader reader) {
            this.reader = reader;
        }

        @Override
        public void run() {
            if (enableSwipe(reader)) {
                listen(reader);
            }
        }
    }

    /** Ends the BLE scan: the device was found or the scan period ran out. */
    static void finishScan(CardReader reader) {
        if (reader.bluetoothAdapter != null) {
            reader.bluetoothAdapter.stopLeScan(reader.leScanCallback);
        }
        reader.scanActive = false;
        markScanDone(reader);
    }

    /** The scan found the configured reader: stop scanning and open the link to it. */
    static void connectToDevice(CardReader reader) {
        finishScan(reader);
        new Thread(new ReceiverRegistrar(reader)).start();
    }

    /**
     * Registers the broadcast receivers of the chosen transport and connects the reader; the
     * listener hears deviceConnected once the reader answers.
     */
    public final void registerListen() {
        new ReceiverRegistrar(this).run();
    }
}
