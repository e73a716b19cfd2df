package com.zalratec.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Looper;

import android_serialport_api.SerialPort;

import com.lantafen.bluetooth.AudioUtil;
import com.lantafen.protocol.flow.SwipeTask;
import com.lantafen.protocol.flow.TaskManager;
import com.zalratec.core.CaptureTypes.DeviceType;
import com.zalratec.core.protocol.encoder.SimpleEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CardReaderTest {

    static final String TRACK1 = "%B4111111111111111^DOE/JOHN A^2512101000000000000?";
    static final String TRACK2 = ";4111111111111111=25121010000000000?";

    @Test
    public void serialReaderReadsSwipeAndTracksParse() {
        Events events = new Events();
        CardReader reader = openSerialReader(events);
        assertTrue(reader.isDeviceReady());
        assertTrue(events.names.contains("deviceConnected"));

        SerialPort.swipe((TRACK1 + TRACK2).getBytes());
        StringBuilder tracks = new StringBuilder();
        assertEquals(0, reader.readData(tracks));
        assertEquals(TRACK1 + TRACK2, tracks.toString());
        assertTrue(events.names.contains("out") && events.names.contains("in"));

        CardTrackParser parser = new CardTrackParser();
        assertTrue(parser.parseTrack1(TRACK1.getBytes()));
        assertTrue(parser.parseTrack2(TRACK2.getBytes()));
        assertEquals("4111111111111111", parser.pan);
        assertEquals("2512", parser.expiry);
        assertEquals("101", parser.serviceCode);
        assertEquals("DOE", parser.lastName);
        assertEquals("JOHN", parser.firstName);
        assertEquals("A", parser.middleInitial);
        reader.release();
    }

    @Test
    public void serialReadWithoutCardReportsError() {
        CardReader reader = openSerialReader(new Events());
        StringBuilder tracks = new StringBuilder();
        assertNotEquals(0, reader.readData(tracks));
        assertEquals("", tracks.toString());
        reader.release();
    }

    @Test
    public void bluetoothReaderOpensOnLinkUpAnswersReadAndReportsLinkDown() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:1C:97:14:FD:35");
        Events events = new Events();
        CardReader reader = openBluetoothReader(events, DeviceType.DEVICE_BTMAG, device);
        assertTrue(reader.isDeviceReady());

        // The reader answers the read command with ACK, STX, the tracks, ETX and a check byte.
        BluetoothSocket socket = reader.audioTask.controller.socket;
        final InputStream fromSdk = shadowOf(socket).getOutputStreamSink();
        final OutputStream toSdk = shadowOf(socket).getInputStreamFeeder();
        final byte[] command = new byte[5];
        Thread device1 = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (int n = 0; n < command.length; ) {
                        n += fromSdk.read(command, n, command.length - n);
                    }
                    toSdk.write(("\u0006\u0002" + TRACK1 + TRACK2 + "\u0003\u0000").getBytes());
                    toSdk.flush();
                } catch (IOException e) {
                    throw new AssertionError(e);
                }
            }
        });
        device1.start();
        StringBuilder tracks = new StringBuilder();
        assertEquals(0, reader.readData(tracks));
        assertArrayEquals(new byte[]{0x02, 0x52, 0x22, 0x03, 0x71}, command);
        assertEquals(TRACK1 + TRACK2, tracks.toString());

        // The link goes down: the classic reader's state resets and the application hears of it.
        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.names.contains("deviceDisconnected"));
        assertFalse(reader.isDeviceReady());
        reader.audioTask.close();
    }

    @Test
    public void btPayCommandHandsTheSecondResponseOnAndEndsTheTransaction() throws Exception {
        Events events = new Events();
        CardReader reader = openBluetoothReader(events, DeviceType.DEVICE_BTPAY,
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:1C:97:14:FD:36"));

        // The reader acknowledges the command, then sends its result.
        BluetoothSocket socket = reader.audioTask.controller.socket;
        final InputStream fromSdk = shadowOf(socket).getOutputStreamSink();
        final OutputStream toSdk = shadowOf(socket).getInputStreamFeeder();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    fromSdk.read(new byte[256]);
                    toSdk.write(new byte[]{0x06});
                    toSdk.flush();
                    Thread.sleep(500);
                    toSdk.write(new byte[]{0x06, 0x00, 0x02, 0x00});
                    toSdk.flush();
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        }).start();
        reader.sendCommand(new byte[]{(byte) 0xD1, 0x01}, null);
        assertTrue(events.emvResult.await(10, TimeUnit.SECONDS));
        assertEquals(2, events.emv.frameCount);
        assertFalse(CardReader.isTransacting());
        reader.audioTask.close();
    }

    @Test
    public void btPayCommandSentWhileSwipePollingRunsGetsItsReply() throws Exception {
        CardReader reader = openBluetoothReader(new Events(), DeviceType.DEVICE_BTPAY,
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:1C:97:14:FD:37"));
        AudioUtil controller = reader.audioTask.controller;

        // The reader answers each command at once with a two-byte status: 1, then 2, then 3.
        final InputStream fromSdk = shadowOf(controller.socket).getOutputStreamSink();
        final OutputStream toSdk = shadowOf(controller.socket).getInputStreamFeeder();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (byte status = 1; status <= 3; status++) {
                        fromSdk.read(new byte[256]);
                        toSdk.write(new byte[]{0x00, status});
                        toSdk.flush();
                    }
                } catch (IOException e) {
                    throw new AssertionError(e);
                }
            }
        }).start();
        for (int status = 1; status <= 3; status++) {
            assertTrue(CardReader.enableSwipe(reader));
            // Each command goes out just as a poll read begins.
            for (int polls = controller.pollCount; controller.pollCount == polls; ) {
                Thread.sleep(1);
            }
            assertEquals(status, reader.sendCommand(new byte[]{(byte) 0xD1, 0x01}, null));
        }
        reader.audioTask.close();
    }

    @Test
    public void bluetoothLinkThatDropsWhilePollingEndsThePollAndCountsAsDown() throws Exception {
        CardReader reader = openBluetoothReader(new Events(), DeviceType.DEVICE_BTPAY,
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:1C:97:14:FD:38"));
        AudioUtil controller = reader.audioTask.controller;
        // The stream of a dropped link throws on every read.
        controller.inputStream = new InputStream() {
            @Override
            public int available() throws IOException {
                throw new IOException("link dropped");
            }

            @Override
            public int read() throws IOException {
                throw new IOException("link dropped");
            }
        };
        assertTrue(CardReader.enableSwipe(reader));
        for (int i = 0; i < 50 && controller.polling; i++) {
            Thread.sleep(20);
        }
        assertFalse(controller.polling);
        assertFalse(reader.isDeviceReady());
        reader.audioTask.close();
    }

    @Test
    public void commandGoesThroughTaskFlowAndGetsChannelReply() throws Exception {
        Events events = new Events();
        final CardReader reader = audioReader(events);
        TaskManager taskManager = CardReader.getFrameProcessor(reader);
        final byte[] reply = {0x06, 0x02, 0x52, 0x22, 0x03};
        deliverLater(reader, reply);

        DecodeBuffer response = new DecodeBuffer();
        assertEquals(TaskManager.Result.SUCCESS, taskManager.sendCommand(new byte[]{0x02, 0x52, 0x22, 0x03, 0x71}, response));
        assertArrayEquals(reply, response.data);
        assertTrue(events.names.contains("in"));
    }

    @Test
    public void commandWithoutAttachedReaderIsRefused() {
        CardReader reader = audioReader(new Events());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 0));
        shadowOf(Looper.getMainLooper()).idle();
        DecodeBuffer response = new DecodeBuffer();
        assertEquals(TaskManager.Result.NO_READER,
                CardReader.getFrameProcessor(reader).sendCommand(new byte[]{0x02}, response));
        assertNull(response.data);
    }

    @Test
    public void swipeTaskHandsParsedTracksToListener() throws Exception {
        Events events = new Events();
        CardReader reader = audioReader(events);
        TaskManager taskManager = CardReader.getFrameProcessor(reader);
        taskManager.startTask(new SwipeTask(taskManager, taskManager.reader, events), TaskManager.TaskType.TASK_MSR);
        deliverLater(reader, (" " + TRACK1 + TRACK2).getBytes());

        assertTrue(events.swiped.await(10, TimeUnit.SECONDS));
        assertEquals(TRACK1, events.card.serialNumber);
        assertEquals(TRACK2, events.card.firmwareVersion);
        assertEquals(EventType.EVENT_MSR_CARD_DATA, events.card.protocolVersion);
    }

    @Test
    public void encoderPlaysOneSecondToneForTheWakeUpByte() {
        SimpleEncoder encoder = new SimpleEncoder();
        encoder.settings = new ReaderSettings();
        AudioTrack tone = encoder.encode(new byte[]{0});
        assertNotNull(tone);
        assertEquals(AudioTrack.STATE_INITIALIZED, tone.getState());
        assertEquals(48000, tone.getBufferSizeInFrames());
        assertNull(encoder.encode(null));
    }

    @Test
    public void channelLetsTheWakeUpTonePlayOutBeforeStoppingIt() {
        CardReader reader = audioReader(new Events());
        long start = System.currentTimeMillis();
        reader.codec.reader.read(new byte[]{0}, 0, null, null, false, true);
        assertTrue(System.currentTimeMillis() - start >= 1000); // the tone lasts one second
    }

    /** A classic Bluetooth reader of the given type, opened once the link to device comes up. */
    private static CardReader openBluetoothReader(Events events, DeviceType type, BluetoothDevice device) throws InterruptedException {
        Application context = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        CardReader reader = new CardReader(events, context);
        reader.connectDevice(type);
        reader.registerListen();
        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 50 && !reader.isDeviceReady(); i++) {
            Thread.sleep(100);
        }
        return reader;
    }

    private static CardReader openSerialReader(Events events) {
        CardReader reader = new CardReader(events, RuntimeEnvironment.getApplication());
        reader.connectDevice(DeviceType.DEVICE_VP3300_COM);
        reader.registerListen();
        return reader;
    }

    /** A reader plugged into the audio jack, with its settings loaded. */
    private static CardReader audioReader(Events events) {
        Application context = RuntimeEnvironment.getApplication();
        CardReader reader = new CardReader(events, context);
        reader.connectDevice(DeviceType.DEVICE_UNIMAG);
        reader.registerListen();
        context.sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 1));
        shadowOf(Looper.getMainLooper()).idle();
        reader.codec.deviceState = new ReaderSettings();
        return reader;
    }

    /** The channel's decoder completes a frame once the read waits for it. */
    private static void deliverLater(final CardReader reader, final byte[] frame) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    return;
                }
                reader.codec.reader.deliver(frame);
            }
        }).start();
    }

    static class Events implements TerminalEvents {
        final List<String> names = new ArrayList<String>();
        final CountDownLatch swiped = new CountDownLatch(1);
        final CountDownLatch emvResult = new CountDownLatch(1);
        volatile DeviceState card;
        volatile ParseState emv;

        @Override public synchronized void deviceConnected() { names.add("deviceConnected"); }
        @Override public synchronized void deviceDisconnected() { names.add("deviceDisconnected"); }
        @Override public synchronized void msgToConnectDevice() { names.add("msgToConnectDevice"); }
        @Override public synchronized void timeout(int errorCode) { names.add("timeout " + errorCode); }
        @Override public void swipeMSRData(DeviceState cardData) { card = cardData; swiped.countDown(); }
        @Override public synchronized void dataInOutMonitor(byte[] data, boolean incoming) { names.add(incoming ? "in" : "out"); }
        @Override public void emvTransactionData(ParseState transactionData) { emv = transactionData; emvResult.countDown(); }
        @Override public void lcdDisplay(byte mode, String[] lines, int timeout) { }
        @Override public void lcdDisplay(byte mode, String[] lines, int timeout, byte[] languageCode, byte messageId) { }
        @Override public void ICCNotifyInfo(byte[] data, String message) { }
        @Override public void msgAudioVolumeAjustFailed() { }
    }
}
