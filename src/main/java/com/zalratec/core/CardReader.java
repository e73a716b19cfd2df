package com.zalratec.core;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import com.zalratec.core.ReaderConstants.DeviceType;
import com.lantafen.bluetooth.AudioUtil;
import com.lantafen.bluetooth.BleReaderController;
import com.lantafen.bluetooth.BtHandler;
import com.lantafen.bluetooth.BtleHandler;
import com.lantafen.protocol.CommManager;
import com.lantafen.protocol.flow.TaskManager;
import com.lantafen.serial.Rs232Reader;
import com.d.a.usb.UsbReader;
import java.util.Arrays;
import java.util.Map;

public final class CardReader {

    private static final int BUFFER_SIZE = 4000;

    public static int commandRetries = 3;
    public static BluetoothDevice bluetoothDevice;
    public static BtleHandler bleHandler;
    public static boolean enabled = true;
    public static byte[] cachedData;
    public static double amountFactor = 1.0;
    public static double amountValue;
    public static int counter;
    public static int timeoutSeconds = 30;
    public static byte[] configBytes;
    public static boolean autoConfigure = true;
    public static boolean verbose;
    public static boolean scanning;
    public static boolean cancelled;
    public static boolean firmwareUpdate;
    public static boolean computeAesKek;
    public static int attemptCount;
    public static boolean aborted;
    public static boolean emvEnabled;
    public static boolean needsDriverSwitch;
    public static boolean kioskMode;
    public static boolean modeChanged;
    public static boolean needsReconnect;
    private static boolean fallbackAllowed = true;
    private static boolean debugEnabled;
    private static int bufferedLength;
    private static boolean readLocked;
    private static boolean writeLocked;
    private static boolean locked;
    private static boolean blocked;
    private static boolean stopped;
    private static boolean pollingEnabled;
    private static byte[] rawFrame;
    private static byte[] cachedFrame;
    private static int lastCommandCode = -1;
    private static int lastResponseCode = -1;
    static boolean transacting;
    static boolean dataReady;
    static boolean dataAvailable;
    public static boolean inUse;
    private static boolean busy;
    static UsbReader cardReader;
    public static Context context;
    public static boolean connecting;
    public static boolean connectRequested;
    public static int retryCount = 1;
    static boolean ready = true;
    static boolean waitingForDevice;
    static int errorCount;
    public static boolean beepOnSwipe;
    public static boolean augustaMode;
    public static boolean augustaActive;
    public static boolean augustaBusy;
    public static boolean connectionPending;
    public static boolean inCallback;
    public static boolean bondRequested;
    public static boolean bondStateChanged;
    public static boolean audioVolumeSet;
    public static boolean connected3;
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
                        BleReaderController.setDevice(device);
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
                        BleReaderController.setDevice(device);
                        bluetoothAdapter.stopLeScan(leScanner);
                        deviceAddress = device.getAddress();
                        if (!scanDone) {
                            CardReader.connectToDevice(CardReader.this);
                        }
                    }
                }
            }
        }
    };
    boolean connected2 = false;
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
    TagHolder listener;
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
        listener = new TagHolder();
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
            if (isNotUsbOrBtDevice()) {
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
            if (!isNotUsbOrBtDevice()) {
                if (isBluetoothMsrDevice()) {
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
                } else if (isBtleDevice()) {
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
                } else if (isComDevice()) {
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

    public static boolean isConnecting() {
        return connecting;
    }

    public final void release() {
        if (isNotUsbOrBtDevice()) {
            codec.reader.stop();
            codec.reader.release();
            taskManager.stop();
            codec.shutdown();
        }
    }

    public final boolean isDeviceReady() {
        if (isNotUsbOrBtDevice()) {
            return codec.listening;
        }
        if (isBluetoothMsrDevice()) {
            if (audioTask == null) {
                return false;
            }
            return AudioUtil.isAvailable();
        }
        if (isBtleDevice()) {
            if (audioReader == null) {
                return false;
            }
            return BleReaderController.isConnected();
        }
        if (isComDevice()) {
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

    public static int onData(byte[] bArr) {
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
            System.arraycopy(rxBuffer, 0, bArr, 0, length);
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
     * @param offset the number of leading payload bytes to skip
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
                        int j;
                        if (i == buffer.indices.length - 1) {
                            end = frame.length;
                            j = buffer.indices[i];
                        } else {
                            end = buffer.indices[i + 1];
                            j = buffer.indices[i];
                        }
                        int segmentLen = end - j;
                        if (j < 0 || end > frame.length || segmentLen < 14) {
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
                int b2 = ((frame[2] & 0xFF) * 256) + (frame[1] & 0xFF);
                b2 -= 1;
                if (b2 + 6 + 1 > frame.length) {
                    return;
                }
                int b8 = b2 + offset;
                if (b8 > 0) {
                    buffer.data = new byte[b8];
                    System.arraycopy(frame, 4 - offset, buffer.data, 0, b8);
                    return;
                }
                buffer.data = new byte[0];
            }
            return;
        }
    }

    static TaskManager.Command sendDefaultCommand(CardReader reader, String command, DecodeBuffer buffer) {
        return reader.sendCommand(command, 0, buffer);
    }
}
