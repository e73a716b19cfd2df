package com.lantafen.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.zalratec.core.CaptureTypes.DeviceType;
import com.zalratec.core.CardReader;
import com.zalratec.core.DeviceState;
import com.zalratec.core.ParseState;
import com.zalratec.core.TerminalEvents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BleReaderTest {

    static final String TRACKS = "%B4111111111111111^DOE/JOHN A^2512101000000000000?;4111111111111111=25121010000000000?";
    static final byte[] SIGNATURE = {'V', 'i', 'V', 'O', 't', 'e', 'c', 'h', '2', 0};

    @Test
    public void bleReaderConnectsOverGattAndAnswersRead() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        final BluetoothDevice device = adapter.getRemoteDevice("00:1C:97:14:FD:34");
        final CardReader reader = new CardReader(new Quiet(), context);
        reader.connectDevice(DeviceType.DEVICE_VP3300_BT);
        BleReaderController.setPendingDevice(device);
        Thread opener = new Thread(new Runnable() {
            @Override
            public void run() {
                reader.registerListen();
            }
        });
        opener.start();

        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        for (int i = 0; i < 50 && gatts.isEmpty(); i++) {
            Thread.sleep(50);
        }
        BluetoothGatt gatt = gatts.get(0);
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattCharacteristic line = new BluetoothGattCharacteristic(BleReaderController.uuidCharMain,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        line.addDescriptor(new BluetoothGattDescriptor(BleReaderController.uuidDescriptor, BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(line);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(line);
        shadow.setGattCallback(new Reader(shadow.getGattCallback(), gatt, line));
        shadow.notifyConnection(device.getAddress());
        opener.join(15000);
        assertTrue(reader.isDeviceReady());

        StringBuilder tracks = new StringBuilder();
        assertEquals(0, reader.readData(tracks));
        assertEquals(TRACKS, tracks.toString());
    }

    /** The reader behind the GATT link: answers each ViVOtech2 command frame with a notification. */
    static final class Reader extends BluetoothGattCallback {
        private final BluetoothGattCallback sdk;
        private final BluetoothGatt gatt;
        private final BluetoothGattCharacteristic line;
        private final ByteArrayOutputStream received = new ByteArrayOutputStream();

        Reader(BluetoothGattCallback sdk, BluetoothGatt gatt, BluetoothGattCharacteristic line) {
            this.sdk = sdk;
            this.gatt = gatt;
            this.line = line;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            sdk.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            sdk.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            sdk.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            sdk.onCharacteristicChanged(g, characteristic);
        }

        @Override
        public synchronized void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            sdk.onCharacteristicWrite(g, characteristic, status);
            byte[] chunk = characteristic.getValue();
            received.write(chunk, 0, chunk.length);
            byte[] data = received.toByteArray();
            if (data.length < 16) {
                return;
            }
            int length = ((data[12] & 0xFF) << 8) | (data[13] & 0xFF);
            if (data.length < 16 + length) {
                return;
            }
            received.reset();
            // 0x29 reads the card; 0x03 answers the status query with "not in firmware update".
            byte[] payload = data[10] == 0x29 ? TRACKS.getBytes()
                    : data[10] == 0x03 ? new byte[]{(byte) 0xDF, (byte) 0xEE, 0x7E, 0x01, 0x00} : new byte[0];
            final byte[] reply = new byte[16 + payload.length];
            System.arraycopy(SIGNATURE, 0, reply, 0, SIGNATURE.length);
            reply[10] = data[10];
            reply[12] = (byte) (payload.length >> 8);
            reply[13] = (byte) payload.length;
            System.arraycopy(payload, 0, reply, 14, payload.length);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    line.setValue(reply);
                    sdk.onCharacteristicChanged(gatt, line);
                }
            }).start();
        }
    }

    static final class Quiet implements TerminalEvents {
        @Override public void deviceConnected() { }
        @Override public void deviceDisconnected() { }
        @Override public void msgToConnectDevice() { }
        @Override public void timeout(int errorCode) { }
        @Override public void swipeMSRData(DeviceState cardData) { }
        @Override public void dataInOutMonitor(byte[] data, boolean incoming) { }
        @Override public void emvTransactionData(ParseState transactionData) { }
        @Override public void lcdDisplay(byte mode, String[] lines, int timeout) { }
        @Override public void lcdDisplay(byte mode, String[] lines, int timeout, byte[] languageCode, byte messageId) { }
        @Override public void ICCNotifyInfo(byte[] data, String message) { }
        @Override public void msgAudioVolumeAjustFailed() { }
    }
}
