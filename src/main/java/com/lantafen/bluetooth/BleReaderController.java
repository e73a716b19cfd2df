/*
 * Runs a Bluetooth Low Energy link to a card reader and turns the reader's notification chunks
 * into whole frames for command/response use and for background polling. connect opens the GATT
 * link and blocks until service discovery in gattCallback finds the needed characteristics and
 * calls markConnected; protocolType chooses which services, chunk sizes and wait slices apply.
 * Incoming chunks go from onCharacteristicChanged into appendFrame, which reassembles them under
 * responseLock and hands finished frames to receiveFrames, readResponse, awaitResponse and
 * sendCommand through completedFrames, responseReady and notifyAll. writeData sends commands in
 * paced chunks, and ListenerThread polls in the background, reporting through the static
 * readerCallback. Connection state (connected, pendingDevice, readerCallback, protocolType) is
 * static, so every instance shares it.
 */
package com.lantafen.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.util.Log;

import com.zalratec.core.CaptureTypes;
import com.zalratec.core.CardReader;
import com.zalratec.core.CardReaderUtil;
import com.zalratec.core.DecodeBuffer;
import com.zalratec.core.DeviceState;
import com.lantafen.protocol.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Built directly through its constructor with a Context, which connect passes to connectGatt.
 * Per-link handles and frame buffers are instance fields, but the connected flag, the target
 * device and the listener are static, so a second instance shares and overwrites them.
 */
public final class BleReaderController extends Activity
{
    /**
     * Characteristic looked for under protocolType 1; the first service that exposes it becomes
     * the write and notify channel.
     */
    public static final UUID uuidCharMain = UUID.fromString("00002A80-0000-1000-8000-00805f9b34fb");
    /**
     * Descriptor on uuidCharMain that receives ENABLE_NOTIFICATION_VALUE under protocolType 1.
     */
    public static final UUID uuidDescriptor = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * First service tried under protocolType 2. These UUIDs are static and not final, so a change
     * must happen before service discovery runs.
     */
    public static UUID uuidServiceMain = UUID.fromString("49535343-FE7D-4AE5-8FA9-9FAFD205E455");
    public static UUID uuidCharNotify = UUID.fromString("49535343-1E4D-4BD9-BA61-23C647249616");
    /**
     * Second choice for the write characteristic, used when uuidCharRxAlt is absent from
     * uuidServiceMain.
     */
    public static UUID uuidCharTxAlt = UUID.fromString("49535343-8841-43F4-A8D4-ECBE34729BB3");
    /**
     * First choice for the write characteristic under uuidServiceMain.
     */
    public static UUID uuidCharRxAlt = UUID.fromString("49535343-6DAA-4D02-ABF6-19569ACA69FE");
    /**
     * Fallback service under protocolType 2, looked up when uuidServiceMain did not yield both
     * characteristics.
     */
    public static UUID uuidServiceLerda = UUID.fromString("01fffee7-ba5e-f4ee-5ca1-eb1e5e4b1ce0");
    public static UUID uuidCharLerdaNotify = UUID.fromString("01fffec6-ba5e-f4ee-5ca1-eb1e5e4b1ce0");
    public static UUID uuidCharLerdaWrite = UUID.fromString("01fffec8-ba5e-f4ee-5ca1-eb1e5e4b1ce0");
    public Context context = null;
    /**
     * Cleared by ListenerThread when it exits, but only while it still refers to that thread.
     */
    public ListenerThread listenerThread;
    /**
     * While true, sendCommand refuses to send. disableSwipe clears it, and so does sendCommand on
     * its null returns and on a success outside DEVICE_NEO2_BT.
     */
    public boolean cardPolling = false;
    /**
     * Chunks of a frame that is not finished yet, guarded by responseLock; appendFrame
     * concatenates all of them again on every new chunk.
     */
    public List<byte[]> pendingFrames = new ArrayList<byte[]>();
    /**
     * Whole frames waiting to be read, filled by appendFrame and FrameTimeoutThread under
     * responseLock and emptied by readers.
     */
    public List<byte[]> completedFrames = new ArrayList<byte[]>();
    public boolean keepAlive = false;
    /**
     * When set during a wait, receiveFrames and the DEVICE_NEO2_BT loop of sendCommand clear it
     * and write a buildVivoFrame command with arguments 5 and 1 before waiting on.
     */
    public boolean commandPending = false;
    /**
     * 1 selects the uuidCharMain path, 20-byte writes and 100 ms wait slices; 2 selects the
     * two-service path, 150-byte writes and 20 ms slices. With another value writeData returns
     * false and service discovery does nothing.
     */
    public static int protocolType = 2;
    /**
     * Static, so each new instance replaces the listener that every callback and thread of every
     * instance reports to.
     */
    static ConnectionListener2 readerCallback;
    /**
     * Device that connect opens; connect returns false while it is null, and
     * BluetoothEventReceiver.isReader compares events against it.
     */
    static BluetoothDevice pendingDevice;
    /**
     * Set by markConnected and cleared by resetConnectionState or setDisconnected; connect returns
     * true at once while it is set.
     */
    public static boolean connected;
    /**
     * Concatenation of all pendingFrames as of the latest chunk; FrameTimeoutThread publishes it
     * unchanged when the chunks go quiet.
     */
    byte[] lastFrame;
    /**
     * True while sendCommand is waiting for an answer.
     */
    public boolean waitingForResponse = false;
    /**
     * Set by markConnected, cleared on STATE_CONNECTED before discovery and by
     * BluetoothEventReceiver on disconnect; BluetoothEventReceiver holds back onConnect until it
     * is true.
     */
    boolean gattReady = false;
    boolean notifying = false;
    private static boolean initialized;
    private ReaderToken commandQueue = null;
    private byte[] buffer;
    private int frameSize;
    public BroadcastReceiver receiver = null;
    BluetoothGatt gatt = null;
    /**
     * Monitor for the frame handoff: appendFrame and FrameTimeoutThread call notifyAll on it, and
     * receiveFrames and readResponse wait on it.
     */
    private Object responseLock = new Object();
    private BluetoothGattCharacteristic txCharacteristic = null;
    /**
     * Set together with notifyAll when a frame is complete, so a waiter can tell a real signal
     * from a timed-out wait; the waiter that sees it clears it.
     */
    private boolean responseReady = false;
    /**
     * connect waits on this monitor in 100 ms slices and markConnected notifies it.
     */
    private Object connectLock = new Object();
    /**
     * Cached across discoveries under protocolType 2: each handle is looked up again only while
     * null, and the three are cleared together only when gatt vanished during discovery.
     */
    private BluetoothGattService service = null;
    private BluetoothGattCharacteristic notifyCharacteristic = null;
    private BluetoothGattCharacteristic writeCharacteristic = null;
    /**
     * Enables notifications on notifyCharacteristic and then calls markConnected, doing the same
     * steps as the inline code in onServicesDiscovered; it needs notifyCharacteristic to be set
     * before it runs.
     */
    private Runnable enableNotifyTask = new Runnable() {
        @Override
        public void run() {
            Log.i("BTLE_Controller", "@@ delayed to enableNotification");

            Log.i("BTLE_Controller", "##enableNotification");
            if (gatt != null) {
                // setCharacteristicNotification only enables local delivery of notifications; the
                // descriptor writes below ask the reader to send them.
                gatt.setCharacteristicNotification(notifyCharacteristic,
                        true);
                Log.i("BTLE_Controller",
                        "set mTransRead notification:" + false);
                // Every descriptor of the characteristic gets the enable value, and the writes are
                // issued back to back with only their queued result logged.
                for (BluetoothGattDescriptor descriptor : notifyCharacteristic
                        .getDescriptors()) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    Log.i("BTLE_Controller",
                            "writing enable descriptor:"
                                    + gatt.writeDescriptor(descriptor));
                }
            } else {
                Log.i("BTLE_Controller",
                        "mGatt == null, set mTransRead notification:" + false);
            }
            // Runs whether or not gatt was available, so a waiting connect is released either way.
            markConnected();
        }

    };
    /**
     * Set by onCharacteristicChanged for each chunk; a running FrameTimeoutThread that sees it
     * clears it and exits, so a new chunk cancels the pending timed publish.
     */
    boolean dataArrived = false;
    // Various callback methods defined by the BLE API.
    private final BluetoothGattCallback gattCallback =
            new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(
                        final BluetoothGatt bluetoothGatt, final int status, final int newState) {
                    super.onConnectionStateChange(bluetoothGatt, status, newState);
                    // One new thread per state change, so two changes in quick succession can be
                    // handled at the same time.
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("onConnectionStateChange", "Status: " + status);
                            switch (newState) {
                                case BluetoothProfile.STATE_CONNECTED:
                                    Log.i("gattCallback", "STATE_CONNECTED");
                                    // connected is cleared on connect too, so a waiting connect
                                    // keeps waiting until discovery reaches markConnected.
                                    resetConnectionState();
                                    gattReady = false;
                                    bluetoothGatt.discoverServices();
                                    // Drops partial chunks left from the previous link so they are
                                    // not joined to the first chunk of this one.
                                    pendingFrames.clear();
                                    break;
                                case BluetoothProfile.STATE_DISCONNECTED:
                                    Log.e("gattCallback", "STATE_DISCONNECTED");
                                    resetConnectionState();
                                    // && binds tighter than ||: under protocol 2 the listener is
                                    // always told, under protocol 1 only when neither scanning nor
                                    // waitingForDevice is set.
                                    if (protocolType == 1 && (!CardReader.scanning && !CardReader.waitingForDevice)
                                            || protocolType == 2) {
                                        readerCallback.onDisconnect();
                                    }
                                    // The closed object is dropped so that the next connect calls
                                    // connectGatt again rather than reusing it.
                                    if (gatt != null) {
                                        gatt.close();
                                        gatt = null;
                                    }
                                    // Reconnects at once while waitingForDevice is set; connect
                                    // blocks this worker thread for up to about 10 s.
                                    if (CardReader.waitingForDevice) {
                                        connect();
                                    }
                                    break;
                                default:
                                    Log.e("gattCallback", "STATE_OTHER");
                            }
                        }
                    });
                    t.start();
                }

                @Override
                // New services discovered

                public void onServicesDiscovered(final BluetoothGatt discoveredGatt, final int status) {
                    super.onServicesDiscovered(discoveredGatt, status);
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Protocol 1 takes the first service that offers uuidCharMain and
                            // enables notifications on it through uuidDescriptor.
                            if (protocolType == 1) {
                                List<BluetoothGattService> services = discoveredGatt.getServices();
                                Log.i("onServicesDiscovered", services.toString());
                                boolean found = false;
                                // find characteristic
                                for (BluetoothGattService gattService : services) {
                                    // Overwritten for every service, so it is still null after the
                                    // loop when no service offers the characteristic.
                                    txCharacteristic = gattService
                                            .getCharacteristic(uuidCharMain);
                                    if (txCharacteristic == null) {
                                        continue;
                                    }
                                    Log.i("BTLE_Controller", "##Got characteristic");
                                    if (!gatt.setCharacteristicNotification(txCharacteristic,
                                            true)) {
                                        Log.i("BTLE_Controller",
                                                "##Could not set characteristic");
                                        continue;
                                    }
                                    BluetoothGattDescriptor descriptor = txCharacteristic
                                            .getDescriptor(uuidDescriptor);
                                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                    // found only turns true when the descriptor write is accepted,
                                    // and only then does markConnected release connect.
                                    if (gatt.writeDescriptor(descriptor)) {
                                        found = true;
                                    }
                                    // Stops after the first service whose characteristic accepted
                                    // setCharacteristicNotification, whatever the descriptor write
                                    // returned.
                                    break;
                                }
                                if (txCharacteristic == null) {
                                    Log.i("BTLE_Controller", "##Could not get characteristic");
                                }

                                if (found) {
                                    markConnected();
                                }

                                // During a scan, discovery only confirms the device: scanning is
                                // cleared and onConnect is not sent.
                                if (CardReader.scanning) {
                                    CardReader.scanning = false;
                                    return;
                                }
                                // Reached even when found is false, so the listener hears
                                // onConnect without connect having been released.
                                CardReader.connectRequested = true;
                                readerCallback.onConnect();
                            } else if (protocolType == 2) {
                                Log.i("@@@@onServicesDiscovered", "Status: " + status);
                                // A failed discovery status ends the protocol 2 path without any
                                // callback.
                                if (status == BluetoothGatt.GATT_SUCCESS) {
                                    boolean found = false;
                                    if (service == null) {
                                        service = gatt.getService(uuidServiceMain);
                                    }

                                    if (service != null) {
                                        // uuidCharRxAlt is preferred for writing, uuidCharTxAlt is
                                        // the fallback.
                                        if (writeCharacteristic == null) {
                                            writeCharacteristic = service
                                                    .getCharacteristic(uuidCharRxAlt);
                                        }
                                        if (writeCharacteristic == null) {
                                            writeCharacteristic = service
                                                    .getCharacteristic(uuidCharTxAlt);
                                        }
                                        if (notifyCharacteristic == null) {
                                            notifyCharacteristic = service
                                                    .getCharacteristic(uuidCharNotify);
                                        }

                                        Log.i("BTLE_Controller",
                                                String.format(
                                                        "@@found BM71 Tx:%b, Rx:%b, ",
                                                        notifyCharacteristic != null,
                                                        writeCharacteristic != null));

                                        if (notifyCharacteristic != null
                                                && writeCharacteristic != null) {
                                            found = true;
                                            try {
                                                // Pauses 500 ms before enabling notifications; an
                                                // interrupt only ends the pause early.
                                                Thread.sleep(500);
                                            } catch (InterruptedException e) {
                                            }

                                            Log.i("BTLE_Controller", "##enableNotification");
                                            if (gatt != null) {
                                                gatt.setCharacteristicNotification(
                                                        notifyCharacteristic, true);
                                                Log.i("BTLE_Controller",
                                                        "set mTransRead notification:" + false);
                                                for (BluetoothGattDescriptor descriptor : notifyCharacteristic
                                                        .getDescriptors()) {
                                                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                                    Log.i("BTLE_Controller", "writing enable descriptor:"
                                                            + gatt.writeDescriptor(descriptor));
                                                }
                                            } else {
                                                Log.i("BTLE_Controller",
                                                        "mGatt == null, set mTransRead notification:" + false);
                                            }
                                            // Releases connect before the scan check, so a connect
                                            // during a scan also returns true.
                                            markConnected();
                                            // In scan mode waitingForDevice is set instead of
                                            // calling onConnect; the disconnect handler uses that
                                            // flag to reconnect.
                                            if (CardReader.scanning) {
                                                CardReader.waitingForDevice = true;
                                                CardReader.scanning = false;
                                            } else {
                                                // The disconnect handler runs on its own thread and
                                                // may have closed and nulled gatt meanwhile; the
                                                // cached handles are then dropped so the next
                                                // discovery looks them up again.
                                                if (gatt == null) {
                                                    service = null;
                                                    writeCharacteristic = null;
                                                    notifyCharacteristic = null;
                                                    return;
                                                }
                                                CardReader.connectRequested = true;
                                                readerCallback.onConnect();
                                            }
                                        }
                                    }
                                    if (service == null) {
                                        Log.i("BTLE_Controller", "##BM71, Could not get characteristic");
                                    }

                                    // Only reached when uuidServiceMain did not give both
                                    // characteristics. A handle already found there is kept, and
                                    // just the missing one is looked up in uuidServiceLerda.
                                    if (!found) {
                                        // lerda board
                                        service = gatt.getService(uuidServiceLerda);
                                        if (service != null) {
                                            if (writeCharacteristic == null) {
                                                writeCharacteristic = service
                                                        .getCharacteristic(uuidCharLerdaWrite);
                                            }
                                            if (notifyCharacteristic == null) {
                                                notifyCharacteristic = service
                                                        .getCharacteristic(uuidCharLerdaNotify);
                                            }

                                            Log.i("BTLE_Controller",
                                                    String.format(
                                                            "@@found Lerda Tx:%b, Rx:%b, ",
                                                            writeCharacteristic != null,
                                                            notifyCharacteristic != null));

                                            if (writeCharacteristic != null
                                                    && notifyCharacteristic != null) {
                                                try {
                                                    Thread.sleep(500);
                                                } catch (InterruptedException e) {
                                                }
                                                Log.i("BTLE_Controller", "##enableNotification");
                                                if (gatt != null) {
                                                    gatt.setCharacteristicNotification(
                                                            notifyCharacteristic, true);
                                                    Log.i("BTLE_Controller",
                                                            "set mTransRead notification:" + false);
                                                    for (BluetoothGattDescriptor descriptor : notifyCharacteristic
                                                            .getDescriptors()) {
                                                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                                        Log.i("BTLE_Controller", "writing enable descriptor:"
                                                                + gatt.writeDescriptor(descriptor));
                                                    }
                                                } else {
                                                    Log.i("BTLE_Controller",
                                                            "mGatt == null, set mTransRead notification:" + false);
                                                }
                                                markConnected();

                                                // Same scan handling as the first path:
                                                // waitingForDevice instead of onConnect.
                                                if (CardReader.scanning) {
                                                    CardReader.waitingForDevice = true;
                                                    CardReader.scanning = false;
                                                } else {
                                                    CardReader.connectRequested = true;
                                                    readerCallback.onConnect();
                                                }
                                            }
                                        } else if (service == null) {
                                            Log.i("BTLE_Controller", "## Lerda , Could not get characteristic");
                                        }
                                    }
                                }
                            }
                        }
                    });
                    t.start();
                }

                @Override
                public void onCharacteristicChanged(BluetoothGatt gatt,
                                                    BluetoothGattCharacteristic characteristic) {

                    if (characteristic.getValue() == null) {
                        Log.i("BTLE_Controller", "##Data Received from BLE = NULL");
                    } else {
                        Log.i("BTLE_Controller",
                                "##Data Received from BLE = "
                                        + CardReaderUtil.encodeHex(characteristic.getValue()));
                    }
                    // Locks the callback object itself, not responseLock, so notifications are
                    // handled one at a time before appendFrame takes responseLock.
                    synchronized (this) {
                        byte[] value = characteristic.getValue();
                        if (value == null) {
                            Log.i("BTLE_Controller", "## DATA Null - Exiting routine");
                            return;
                        }

                        if (value.length == 0) {
                            Log.i("BTLE_Controller", "## DATA Length = 0 - Exiting routine");
                            return;
                        }

                        // Under protocol 2 a chunk longer than 3 bytes that begins 0x56 0x69 0x56
                        // gets an extra 200 ms pause before it is added.
                        if (protocolType == 2 && value.length > 3
                                && value[0] == 0x56 && value[1] == 0x69 && value[2] == 0x56) {
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {

                            }
                        }

                        // Set before the 50 ms pause, so a FrameTimeoutThread started by an
                        // earlier chunk, which checks every 30 ms, has time to see it and quit
                        // before appendFrame may clear it.
                        dataArrived = true;
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {

                        }
                        Log.i("BTLE_Controller", "## Adding data to buffer = " + CardReaderUtil.encodeHex(value));
                        appendFrame(value);
                    }

                }

                // Read, descriptor-write and characteristic-write results are only logged;
                // writeData does not wait for them and paces its chunks with sleeps instead.
                @Override
                public void onCharacteristicRead(BluetoothGatt gatt,
                                                 BluetoothGattCharacteristic characteristic, int status) {
                    Log.i("BTLE_Controller", "##Read = "
                            + CardReaderUtil.encodeHex(characteristic.getValue()));
                }

                @Override
                public void onDescriptorWrite(BluetoothGatt gatt,
                                              BluetoothGattDescriptor descriptor, int status) {
                    Log.i("BTLE_Controller", "onDescriptorWrite " + status);
                }

                @Override
                public void onCharacteristicWrite(BluetoothGatt gatt,
                                                  BluetoothGattCharacteristic characteristic, int status) {
                    Log.i("BTLE_Controller",
                            "##Write = " + CardReaderUtil.encodeHex(characteristic.getValue()));
                }
            };

    /**
     * Replaces the static readerCallback for all instances.
     */
    public BleReaderController(Context context,
                               ConnectionListener2 listener, ReaderToken commandQueue) {
        this.context = context;
        readerCallback = listener;
        this.commandQueue = commandQueue;
        buffer = new byte[1024];
        frameSize = 200;
    }

    public static boolean isConnected() {
        return connected;
    }

    /**
     * Clears connected, so the next connect waits for a fresh markConnected.
     */
    static void resetConnectionState() {
        connected = false;
    }

    public static void setDisconnected() {
        BleReaderController.connected = false;
    }

    /**
     * Must be called before connect; the device is also what BluetoothEventReceiver.isReader
     * matches events against.
     */
    public static void setPendingDevice(BluetoothDevice device) {
        pendingDevice = device;
    }

    /** Asks the GATT link to the reader to disconnect; the close follows separately. */
    public final void disconnect() {
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    /**
     * Returns true at once when already connected and false when no device is set. It calls
     * connectGatt with autoConnect false only when no gatt exists, then waits up to 100 slices of
     * 100 ms, about 10 s, for markConnected; a reused gatt is waited on without a new connect.
     */
    public final boolean connect() {

        if (connected) {
            return true;
        }
        if (pendingDevice == null) {
            return false;
        }
        BluetoothDevice device = pendingDevice;
        if (gatt == null) {
            gatt = device.connectGatt(context, false, gattCallback);
        }

        if (connectLock != null) {
            synchronized (connectLock) {
                int i = 0;
                // wait may end early on notifyAll or run the whole 100 ms; connected is checked
                // after each slice, and i reaching 100 means every slice ran out.
                for (; i < 100; i++) {
                    try {
                        connectLock.wait(100L);
                    } catch (InterruptedException e) {
                        // An interrupt returns false; wait has already cleared the thread's
                        // interrupt status.
                        return false;
                    }
                    if (connected) {
                        break;
                    }
                }
                if (i == 100) {
                    return false;
                }
                return true;
            }
        }

        return true;
    }

    /**
     * Adds the chunk and rebuilds lastFrame from all pending chunks. With 14 or more bytes and a
     * first byte of 0x56, bytes 12–13 give a big-endian payload length; with 0x00 0x05 the frame
     * is 5 + 16 = 21 bytes. A shorter total keeps waiting, an exact total is published, and a
     * longer one is split with the rest kept pending. Any other start hands the data to a
     * FrameTimeoutThread. Every path returns true.
     */
    private boolean appendFrame(byte[] chunk) {
        if (responseLock != null) {
            if (chunk != null && pendingFrames != null) {
                synchronized (responseLock) {
                    pendingFrames.add(chunk);
                    int totalCount = 0;
                    int chunkCount = pendingFrames.size();

                    for (int i = 0; i < chunkCount; i++) {
                        totalCount += pendingFrames.get(i).length;
                    }

                    lastFrame = new byte[totalCount];

                    int offset = 0;

                    for (int i = 0; i < chunkCount; i++) {
                        System.arraycopy(pendingFrames.get(i), 0, lastFrame, offset,
                                pendingFrames.get(i).length);
                        offset += pendingFrames.get(i).length;
                    }

                    if (totalCount >= 14 && lastFrame[0] == 0x56) {
                        int frameLen = (lastFrame[12] & 0xff) << 8 | (lastFrame[13] & 0xff);
                        // 14 header bytes come before the payload and 2 more bytes follow it.
                        frameLen += 14 + 2;
                        Log.d("BTLE_Controller", "## totalCount = "
                                + totalCount + " , frameLen = " + frameLen);
                        // With fewer bytes than frameLen the chunks stay pending and no timer is
                        // started, so only further chunks complete the frame.
                        if (totalCount >= frameLen) {
                            if (totalCount == frameLen) {
                                completedFrames.add(lastFrame);
                                pendingFrames.clear();
                                Log.d("BTLE_Controller", "## ---notifyAll-----##");
                                responseReady = true;
                                responseLock.notifyAll();
                            } else {
                                // multiple frames.
                                byte[] oneFrame = new byte[frameLen];
                                // Example: 30 bytes buffered for a 21-byte frame publish bytes
                                // 0–20 and keep the 9 leftover bytes as the only pending chunk.
                                System.arraycopy(lastFrame, 0, oneFrame, 0, oneFrame.length);
                                completedFrames.add(oneFrame);

                                byte[] leftover = new byte[totalCount - frameLen];
                                System.arraycopy(lastFrame, frameLen, leftover, 0, leftover.length);

                                pendingFrames.clear();
                                pendingFrames.add(leftover);

                                Log.d("BTLE_Controller", "## ---notifyAll-----##");
                                responseReady = true;
                                responseLock.notifyAll();
                            }
                        }
                    } else {
                        // Cleared before the timer starts so the timer only reacts to chunks after
                        // this one; every such chunk starts its own timer thread.
                        dataArrived = false;
                        new FrameTimeoutThread().start();
                    }

                    return true;
                }
            }

            return true;
        }

        return true;
    }

    /**
     * Sets connected and gattReady together and wakes every connect waiting on connectLock.
     */
    final void markConnected() {
        if (connectLock != null) {
            synchronized (connectLock) {
                connected = true;
                gattReady = true;
                connectLock.notifyAll();
                return;
            }
        }

    }

    /**
     * Attempt to read from the remote device.
     *
     * @param bytes [I/O] buffer to receive the data.
     * @return number of bytes read or 0 if unsuccessful.
     */
    public final int readResponse(byte[] bytes) {
        if (responseLock != null) {
            synchronized (responseLock) {
                try {
                    // wait releases responseLock so appendFrame can run meanwhile; a frame
                    // signaled before this call is still returned afterwards because responseReady
                    // stays set.
                    responseLock.wait(400);

                    if ((CardReader.firmwareUpdate) && (CardReader.blocked) && (CardReader.transacting)) {
                        return 0;
                    }
                    if (!responseReady) {
                        return 0;
                    }

                    responseReady = false;
                    if (completedFrames.size() > 0) {
                        int responseOffset = 0;

                        int frameCount = completedFrames.size();
                        // Starts at the last index, so only the newest frame is copied and older
                        // ones are discarded by clear.
                        for (int i = frameCount - 1; i < frameCount; i++) {
                            int copyLen = Math.min(completedFrames.get(i).length,
                                    bytes.length - responseOffset);
                            System.arraycopy(completedFrames.get(i), 0, bytes, responseOffset,
                                    copyLen);
                            responseOffset += copyLen;
                        }

                        completedFrames.clear();
                        // Logs the whole buffer, including bytes past the copied length.
                        Log.i("BTLE_Controller", "## Resp = " + CardReaderUtil.encodeHex(bytes));
                        return responseOffset;
                    } else {
                        Log.i("BTLE_Controller", "## No Resp ");
                        return 0;
                    }
                } catch (InterruptedException ie) {

                }
            }
        }

        return 0;
    }

    /**
     * Waits for a response to be received.
     *
     * @param timeoutSeconds seconds to wait.
     * @param startTime      timestamp of when the operation started.
     * @param response       [I/O] buffer to receive the response.
     * @param doPoll         polls for the response
     * @return true on success, false otherwise.
     */

    public final boolean awaitResponse(int timeoutSeconds, long startTime,
                                       DecodeBuffer response, boolean doPoll) {
        // When not connected, returns false without touching response. Otherwise data is
        // reset to a one-byte array, and that array is what remains on a false return.
        if (!connected) {
            return false;
        }
        // Clearing the flag and the list means only frames completed after this point count as the
        // response.
        responseReady = false;
        response.data = new byte[1];

        byte[] bytes = new byte[4096];
        long timeout = 1000 * timeoutSeconds;
        // The deadline counts from startTime, not from this call. timeoutSeconds 5 with startTime
        // 1200 ms ago leaves 3800 ms.
        long timeLeft = timeout - (System.currentTimeMillis() - startTime);
        synchronized (responseLock) {
            completedFrames.clear();
        }

        // The polling loop applies only with doPoll on DEVICE_NEO2_BT; otherwise there is a single
        // wait.
        if (doPoll && CardReaderUtil.getDeviceType() == CaptureTypes.DeviceType.DEVICE_NEO2_BT) {
            while (true) {
                timeLeft = timeout - (System.currentTimeMillis() - startTime);
                if (timeLeft <= 0) {
                    return false;
                }

                // Gives up while a callback is in progress and a command is pending or cancelled2
                // is set.
                if (CardReader.inCallback && (CardReader.commandPending || CardReader.cancelled2)) {
                    return false;
                }

                // Blocks for up to the time left; 0 means nothing came in time, so the loop tries
                // again until the deadline.
                int byteCount = receiveFrames(bytes, timeLeft);
                if (byteCount > 0) {
                    // The frames are copied out, so they are dropped before the callbacks run.
                    synchronized (responseLock) {
                        completedFrames.clear();
                    }
                    int start = 0;
                    int length = 0;
                    // Each leading frame whose bytes 10–11 are 0x61 0x01 goes to onResponse and is
                    // skipped. Example: 40 bytes whose first frame declares 4 payload bytes send
                    // bytes 0–19 to onResponse and continue checking at offset 20.
                    while ((length = (byteCount - start)) > 13 && (bytes[start + 10] == 0x61 && bytes[start + 11] == 0x01)) {
                        int dataLength = ((bytes[start + 12] & 0xFF) << 8) | (bytes[start + 13] & 0xFF);
                        int frameLength = dataLength + 16;
                        // A declared frame longer than the bytes left stops the split and leaves
                        // the rest as the response.
                        if (frameLength > length) {
                            break;
                        }
                        byte[] frame = new byte[frameLength];
                        System.arraycopy(bytes, start, frame, 0, frame.length);
                        readerCallback.onResponse(frame);
                        start = frame.length + start;
                    }

                    // length still holds byteCount - start here, so everything after the skipped
                    // frames becomes response.data; when all bytes were consumed it sleeps 100 ms
                    // and waits again.
                    if (byteCount != start) {
                        response.data = null;
                        response.data = new byte[length];

                        System.arraycopy(bytes, start, response.data, 0, response.data.length);
                        Logger2.info("**getResponse**", CardReaderUtil.bytesToHex(response.data));
                        readerCallback.onData(response.data);
                        return true;
                    } else {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else {
            // All completed frames, back to back, form the response.
            int byteCount = receiveFrames(bytes, timeLeft);
            if (byteCount > 0) {
                response.data = null;
                response.data = new byte[byteCount];
                System.arraycopy(bytes, 0, response.data, 0, response.data.length);
                Logger2.info("**getResponse**", CardReaderUtil.bytesToHex(response.data));
                readerCallback.onData(response.data);
                return true;
            }
        }
        // Also the result when every wait slice passed without a frame.
        return false;
    }

    /**
     * Waits in slices of 100 ms (protocol 1) or 20 ms (protocol 2) for a completed frame. It then
     * copies all of completedFrames back to back into target, truncated at its length,
     * without clearing the list. Returns 0 when no frame is present, on cancel or on interruption.
     */
    private int receiveFrames(byte[] target, long timeoutMs) {
        if (responseLock != null) {
            synchronized (responseLock) {
                try {
                    // Rounds the timeout up to whole slices, with at least one. Example under
                    // protocol 2: 1050 ms gives 52 slices plus one for the 10 ms rest, 53 in all;
                    // zero or negative time still gives one slice.
                    long waitCount = timeoutMs
                            / (protocolType == 1 ? 100 : 20);
                    long sleepMs = waitCount
                            * (protocolType == 1 ? 100 : 20);
                    long leftTime = timeoutMs - sleepMs;
                    if (leftTime != 0) {
                        waitCount++;
                    }

                    if (waitCount < 1) {
                        waitCount = 1;
                    }


                    for (int i = 0; i < waitCount; i++) {

                        // writeData runs while responseLock is held, so incoming chunks wait in
                        // appendFrame until the write and its pauses finish.
                        if (commandPending) {
                            commandPending = false;
                            byte[] cmd = CardReaderUtil.buildVivoFrame((byte) 5, (byte) 1, new byte[0]);
                            writeData(cmd);
                        }

                        // Same cancel test as awaitResponse, checked before every slice.
                        if (CardReader.inCallback && (CardReader.commandPending || CardReader.cancelled2)) {
                            Log.i("BTLE_Controller", "## Transaction Cancelled ");
                            return 0;
                        }

                        responseLock
                                .wait((protocolType == 1) ? 100 : 20);

                        // Stops at the first signal; a signal that arrived before the loop ends it
                        // after the first slice.
                        if (responseReady) {
                            responseReady = false;
                            break;
                        }
                    }

                    // Frames present without a signal are still returned once all slices have
                    // passed.
                    if (completedFrames.size() <= 0) {
                        Log.i("BTLE_Controller", "## No Resp ");
                        return 0;
                    }

                    int responseOffset = 0;
                    int frameCount = completedFrames.size();

                    for (int i = 0; i < frameCount; i++) {
                        int copyLen = Math.min(completedFrames.get(i).length,
                                target.length - responseOffset);
                        System.arraycopy(completedFrames.get(i), 0, target,
                                responseOffset, copyLen);
                        responseOffset += copyLen;
                    }
                    Log.i("BTLE_Controller",
                            "## Resp = " + CardReaderUtil.encodeHex(target));

                    return responseOffset;
                } catch (InterruptedException ie) {
                    return 0;
                }
            }
        }

        return 0;
    }

    public final void disableSwipe() {
        Logger2.info("BTLE_Controller", "disableSwipe SDK stops polling card data from reader.");
        this.cardPolling = false;
    }

    /**
     * Writes a command and returns its answer, or null. Refused while not connected or while
     * cardPolling is set. timeoutSeconds is in seconds, 0 means 3, and 2 s are added, so 0
     * waits up to 5 s from the start of the call.
     */
    public final byte[] sendCommand(byte[] command, int timeoutSeconds) {
        if (connected && !this.cardPolling) {
            long startTime = System.currentTimeMillis();
            if (timeoutSeconds == 0) {
                timeoutSeconds = 3;
            }

            byte[] bytes = new byte[4096];

            synchronized (responseLock) {
                pendingFrames.clear();
                completedFrames.clear();
            }

            if (!writeData(command)) {
                Logger2.error("BTLE_Controller", "Failed to write the command.");
                return null;
            }

            // A frame finished during the write or the 300 ms pause stays in completedFrames, so
            // receiveFrames still returns it, though only after its slices end unless another
            // frame signals.
            responseReady = false;
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            waitingForResponse = false;
            commandPending = false;

            // Under DEVICE_NEO2_BT it waits, and waits again, for a reply that matches the
            // command, until timeoutSeconds + 2 seconds after startTime.
            if (CardReaderUtil.getDeviceType() == CaptureTypes.DeviceType.DEVICE_NEO2_BT) {
                while (true) {
                    waitingForResponse = true;
                    if (commandPending) {
                        commandPending = false;
                        byte[] cmd = CardReaderUtil.buildVivoFrame((byte) 5, (byte) 1, new byte[0]);
                        writeData(cmd);
                    }
                    // Example: timeoutSeconds 1 becomes a 3 s deadline, measured from startTime
                    // and so including the write and the 300 ms pause.
                    int timeout = timeoutSeconds + 2;
                    long timeLeft = 1000 * timeout - (System.currentTimeMillis() - startTime);
                    if (timeLeft <= 0) {
                        waitingForResponse = false;
                        break;
                    }

                    int byteCount = receiveFrames(bytes, timeLeft);
                    if (byteCount > 0) {

                        int start = 0;
                        int length = 0;

                        // Skips whole frames whose byte 10 differs from command[10]; the command
                        // must be at least 11 bytes long, or this index throws once a reply of
                        // more than 13 bytes arrives.
                        while ((length = (byteCount - start)) > 13 &&
                                (bytes[start + 10] != command[10])) {
                            int len = ((bytes[start + 12] & 0xFF) << 8) | (bytes[start + 13] & 0xFF);
                            int frameLength = len + 16;
                            if (frameLength > length) {
                                break;
                            }
                            start = frameLength + start;
                        }

                        // Returns everything from the first matching frame to the end, including
                        // any frames after it.
                        if (byteCount != start) {
                            byte[] frame = new byte[length];
                            System.arraycopy(bytes, start, frame, 0, frame.length);
                            Logger2.info("**getResponse**", CardReaderUtil.bytesToHex(frame));
                            readerCallback.onData(frame);
                            waitingForResponse = false;
                            return frame;
                        } else {
                            // completedFrames is not cleared in this branch, so the next
                            // receiveFrames copies the skipped frames again along with newer ones.
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }

            } else {

                // Add some extra time.
                timeoutSeconds += 2;

                // Example: timeoutSeconds 0 becomes 3 and then 5, so about 4700 ms remain after
                // the 300 ms pause.
                long timeout = (1000 * timeoutSeconds);
                long timeLeft = timeout - (System.currentTimeMillis() - startTime);

                waitingForResponse = true;
                commandPending = false;
                int byteCount = receiveFrames(bytes, timeLeft);
                waitingForResponse = false;

                if (byteCount > 0) {
                    byte[] frame = new byte[byteCount];
                    System.arraycopy(bytes, 0, frame, 0, byteCount);
                    // A reply clears cardPolling before it is delivered to onData.
                    this.cardPolling = false;
                    Logger2.info("**getResponse**", CardReaderUtil.bytesToHex(frame));
                    readerCallback.onData(frame);
                    return frame;
                }
            }
        } else {
            Logger2.info("BTLE_Controller",
                    "Failed to send a command: ");
            this.cardPolling = false;
            return null;
        }

        // Reached when the DEVICE_NEO2_BT deadline passes or no reply came in the single wait.
        this.cardPolling = false;
        return null;
    }

    /**
     * Writes data to the TX channel.
     *
     * @param data command/data to write.
     * @return true on success, false otherwise.
     */
    public final boolean writeData(byte[] data) {
        if (data == null) {
            return false;
        }

        if (gatt == null) {
            Log.e("BTLE_Controller", "mGatt not available!");
            return false;
        }

        try {
            if (protocolType == 1) {

                if (txCharacteristic == null) {
                    Log.e("BTLE_Controller", "Characteristic not available!");
                    return false;
                }

                int dataLen = data.length;
                int chunkSize = 20;
                // Rounds up to whole chunks. Example: 45 bytes under protocol 1 give 2 full chunks
                // and a remainder of 5, so 3 writes of 20, 20 and 5 bytes.
                int chunksRequired = dataLen / chunkSize;
                int remainder = dataLen % chunkSize;

                byte[] txArray = null;

                if (remainder > 0) {
                    chunksRequired++;
                } else if (remainder == 0 && dataLen == chunkSize) {
                    chunksRequired = 1;
                }
                boolean status = true;
                Log.d("BTLE_Controller",
                        "CMD =" + CardReaderUtil.encodeHex(data));
                for (int i = 0; i < chunksRequired; i++) {
                    // Only the last chunk is shortened to the remainder; all others are full size.
                    if (i == (chunksRequired - 1) && remainder > 0) {
                        txArray = new byte[remainder];
                    } else {
                        txArray = new byte[chunkSize];
                    }

                    System.arraycopy(data, i * chunkSize, txArray, 0,
                            txArray.length);

                    Log.d("BTLE_Controller",
                            "Send " + i + " ="
                                    + CardReaderUtil.encodeHex(txArray));
                    txCharacteristic.setValue(txArray);

                    // writeCharacteristic returns false when the stack does not accept the write,
                    // for example while another GATT operation is still outstanding, so it is
                    // retried up to 3 times 50 ms apart.
                    for (int j = 0; j < 3; j++) {
                        status = gatt.writeCharacteristic(txCharacteristic);

                        if (status) {
                            break;
                        }
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // A chunk refused three times aborts the send; chunks already written are not
                    // undone.
                    if (!status) {
                        Log.e("BTLE_Controller", "Send 3 times, all failed!");
                        return false;
                    }

                    // Spaces chunks 50 ms apart because no write-completion callback is awaited.
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }


                    Log.d("BTLE_Controller", "write TXchar - status="
                            + status);
                }

                return true;
            } else if (protocolType == 2) {
                if (writeCharacteristic == null) {
                    Log.e("BTLE_Controller", "Characteristic not available!");
                    return false;
                }

                int dataLen = data.length;
                int chunkSize = 150;
                int chunksRequired = dataLen / chunkSize;
                int remainder = dataLen % chunkSize;

                byte[] txArray = null;

                if (remainder > 0) {
                    chunksRequired++;
                } else if (remainder == 0 && dataLen == 150) {
                    chunksRequired = 1;
                }
                boolean status = true;
                Log.d("BTLE_Controller",
                        "CMD =" + CardReaderUtil.encodeHex(data));
                for (int i = 0; i < chunksRequired; i++) {
                    if (i == (chunksRequired - 1) && remainder > 0) {
                        txArray = new byte[remainder];
                    } else {
                        txArray = new byte[chunkSize];
                    }

                    System.arraycopy(data, i * chunkSize, txArray, 0,
                            txArray.length);

                    Log.d("BTLE_Controller",
                            "Send " + i + " ="
                                    + CardReaderUtil.encodeHex(txArray));
                    writeCharacteristic.setValue(txArray);

                    // Same three-attempt retry as protocol 1, with 150 ms between attempts and
                    // between chunks.
                    for (int j = 0; j < 3; j++) {
                        status = gatt
                                .writeCharacteristic(writeCharacteristic);

                        if (status) {
                            break;
                        }
                        try {
                            Thread.sleep(150);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    if (!status) {
                        Log.e("BTLE_Controller", "Send 3 times, all failed!");
                        return false;
                    }

                    try {
                        Thread.sleep(150);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Log.d("BTLE_Controller", "write TXchar - status="
                            + status);
                }

                return true;
            }

            // Any other protocolType writes nothing.
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Publishes a buffer that appendFrame could not size from its header: after 300 ms without a
     * new chunk it adds lastFrame to completedFrames as one frame, clears pendingFrames and
     * signals waiters. A chunk arriving first sets dataArrived, and this thread then exits without
     * publishing.
     */
    private final class FrameTimeoutThread extends Thread {
        private FrameTimeoutThread() {
        }

        @Override
        public final void run() {
            long targetTime = System.currentTimeMillis();

            // Checks every 30 ms for about 300 ms; an interrupt only shortens one sleep.
            while ((System.currentTimeMillis() - targetTime) < 300) {
                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {

                }

                if (dataArrived) {
                    dataArrived = false;
                    return;
                }
            }

            if (responseLock != null) {
                synchronized (responseLock) {
                    completedFrames.add(lastFrame);
                    pendingFrames.clear();
                    Log.d("BTLE_Controller",
                            "## ---notifyAll-----##");
                    responseReady = true;
                    responseLock.notifyAll();
                }
            }

        }
    }

    /**
     * Background poller that loops until running is cleared, then clears listenerThread if it
     * still refers to it. During a firmware update it drains frames with readResponse; otherwise,
     * for three device types while blocked, it reports a status about once a second.
     */
    public final class ListenerThread extends Thread {
        public volatile boolean running = true;

        private ListenerThread() {
        }

        /**
         * Delegates to the private constructor; the argument is not used.
         */
        public ListenerThread(byte unused) {
            this();
        }

        @Override
        public final void run() {
            byte[] readBuffer = new byte[2048];
            for (; ; ) {
                if (running) {
                    // Drain mode while firmwareUpdate and blocked are set and no transaction runs;
                    // beepOnSwipe stays true while frames are being read.
                    if ((CardReader.firmwareUpdate) && (CardReader.blocked)
                            && (!CardReader.transacting)) {
                        CardReader.beepOnSwipe = true;
                        try {
                            Thread.sleep(100L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // Each pass waits up to 400 ms in readResponse and gets the newest
                        // completed frame only.
                        int numBytesRead = readResponse(readBuffer);
                        if (numBytesRead > 0) {
                            if ((CardReaderUtil.getDeviceType() == CaptureTypes.DeviceType.DEVICE_NEO2_BT)
                                    || (CardReaderUtil.getDeviceType() == CaptureTypes.DeviceType.DEVICE_VP8800_BT)) {
                                // Frames with bytes 10–11 equal to 97 and 1 are skipped, the same
                                // marker awaitResponse sends to onResponse.
                                if ((numBytesRead > 12) && (readBuffer[10] == 97)
                                        && (readBuffer[11] == 1)) {
                                    try {
                                        Thread.sleep(100L);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    // continue skips the beepOnSwipe reset below, so the flag
                                    // stays true until a later pass reaches that line.
                                    continue;
                                }

                            } else if (CardReaderUtil.getDeviceType() == CaptureTypes.DeviceType.DEVICE_VP3300_BT) {
                                // Two header markers on DEVICE_VP3300_BT are reported as fixed
                                // attempts values instead of being parsed.
                                if ((numBytesRead > 12) && (readBuffer[10] == 2)
                                        && (readBuffer[11] == -96)) {
                                    DeviceState state = new DeviceState();
                                    state.attempts = 61088;
                                    readerCallback.onStatus(state);

                                    try {
                                        Thread.sleep(100L);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    continue;

                                } else if ((numBytesRead > 12) && (readBuffer[10] == -18)
                                        && (readBuffer[11] == -16)) {
                                    DeviceState state = new DeviceState();
                                    state.attempts = 61168;
                                    readerCallback.onStatus(state);
                                    try {
                                        Thread.sleep(100L);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    continue;

                                }

                            }

                            // Any other frame is copied at its exact length, parsed into a
                            // DeviceState and reported.
                            byte[] frame = new byte[numBytesRead];
                            System.arraycopy(readBuffer, 0, frame, 0,
                                    frame.length);

                            DeviceState state = new DeviceState();
                            CardReaderUtil.parseTrackFrame(frame, state);
                            Logger2.info("listenForDataOnThread",
                                    "got: " + CardReaderUtil.bytesToHex(frame));
                            readerCallback.onStatus(state);
                        }

                        try {
                            Thread.sleep(100L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        CardReader.beepOnSwipe = false;


                    } else {
                        try {
                            Thread.sleep(100L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // Status mode runs only outside a firmware update, while blocked, on one
                        // of the three listed device types; otherwise the thread idles in 100 ms
                        // steps.
                        if ((CardReader.firmwareUpdate) || (!CardReader.blocked)
                                || ((CardReaderUtil.getDeviceType() != CaptureTypes.DeviceType.DEVICE_VP3300_BT)
                                && (CardReaderUtil.getDeviceType() != CaptureTypes.DeviceType.DEVICE_VP8800_BT)
                                && (CardReaderUtil.getDeviceType() != CaptureTypes.DeviceType.DEVICE_NEO2_BT))) {
                            continue;
                        }

                        try {
                            Thread.sleep(900L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // About once a second, outside a transaction, reports a status. For
                        // DEVICE_VP3300_BT with dataAvailable it first sends the fixed command
                        // below with timeoutSeconds 1, which sendCommand turns into a 3 s wait.
                        if (!CardReader.transacting) {
                            if (CardReaderUtil.getDeviceType() == CaptureTypes.DeviceType.DEVICE_VP3300_BT) {
                                if (!CardReader.dataAvailable) {
                                    DeviceState state = new DeviceState();
                                    state.attempts = 61092;
                                    readerCallback.onStatus(state);
                                } else {
                                    DeviceState state = new DeviceState();

                                    byte[] command = CardReaderUtil.hexToByteArray("5669564F7465636832000340000096E2");
                                    // sendCommand returns null while not connected or while
                                    // cardPolling is set, which leaves payloadLength at 0 and
                                    // reports the fallback status.
                                    byte[] reply = sendCommand(command, 1);

                                    int payloadLength = 0;
                                    // Payload length is the big-endian value of bytes 12–13, read
                                    // only from a reply longer than 13 bytes.
                                    if ((reply != null) && (reply.length > 13)) {
                                        payloadLength = (reply[12] & 0xFF) * 256
                                                + (reply[13] & 0xFF);
                                    }

                                    // A payload longer than 7 bytes is parsed as swipe data;
                                    // anything shorter is reported with the same fallback value as
                                    // when no data is available.
                                    if (payloadLength > 7) {
                                        CardReaderUtil.parseSwipeData(reply, state);
                                        Logger2.info("listenForDataOnThread",
                                                "got: " + CardReaderUtil.formatBytes(reply));
                                        readerCallback.onStatus(state);
                                    } else {
                                        state.attempts = 61092;
                                        readerCallback.onStatus(state);
                                    }

                                }

                            } else {
                                DeviceState state = new DeviceState();
                                state.attempts = 61092;
                                readerCallback.onStatus(state);
                            }

                        }

                    }

                } else {
                    break;
                }
            }

            // A newer thread stored in listenerThread in the meantime is left in place.
            if (listenerThread == this) {
                listenerThread = null;
            }

            return;
        }
    }

}
