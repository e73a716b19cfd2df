package com.d.a.usb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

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

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = UsbReaderShadow.class)
public class UsbReaderTest {

    static final String TRACK1 = "%B4111111111111111^DOE/JOHN A^2512101000000000000?";
    static final String TRACK2 = ";4111111111111111=25121010000000000?";

    @Test
    public void usbReaderOpensWhenAttachedAndReadsSwipe() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        UsbManager usb = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        shadowOf(usb).addOrUpdateUsbDevice(reader(2765, 13616), true);
        final List<String> events = new ArrayList<String>();
        CardReader reader = new CardReader(new Events(events), context);
        reader.connectDevice(DeviceType.DEVICE_VP3300_USB);
        reader.registerListen();
        assertTrue(reader.isDeviceReady());
        assertTrue(events.contains("deviceConnected"));

        UsbReaderShadow.swipe((TRACK1 + TRACK2).getBytes());
        StringBuilder tracks = new StringBuilder();
        assertEquals(0, reader.readData(tracks));
        assertEquals(TRACK1 + TRACK2, tracks.toString());

        // A command of several bytes reaches the reader whole.
        UsbReaderShadow.fromHost.reset();
        Field usbReader = CardReader.class.getDeclaredField("cardReader");
        usbReader.setAccessible(true);
        ((UsbReader) usbReader.get(null)).controller.sendCommand(new byte[]{0x01, 0x02, 0x03});
        assertArrayEquals(new byte[]{0x01, 0x02, 0x03}, Arrays.copyOf(UsbReaderShadow.fromHost.toByteArray(), 3));
    }

    /** A USB-HID reader: one interface with an interrupt IN and an interrupt OUT endpoint. */
    private static UsbDevice reader(int vendorId, int productId) {
        UsbInterface hid = new UsbInterface(0, 0, "hid", 3, 0, 0);
        hid.setEndpoints(new UsbEndpoint[]{new UsbEndpoint(0x81, 3, 64, 1), new UsbEndpoint(0x01, 3, 64, 1)});
        UsbConfiguration configuration = new UsbConfiguration(1, "reader", 0, 50);
        configuration.setInterfaces(new UsbInterface[]{hid});
        return new UsbDevice.Builder("/dev/bus/usb/001/002", vendorId, productId, 0, 0, 0, "maker", "reader", "1.0",
                new UsbConfiguration[]{configuration}, "0001", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "0001";
                    }
                });
    }

    static class Events implements TerminalEvents {
        final List<String> names;

        Events(List<String> names) {
            this.names = names;
        }

        @Override public synchronized void deviceConnected() { names.add("deviceConnected"); }
        @Override public synchronized void deviceDisconnected() { names.add("deviceDisconnected"); }
        @Override public void msgToConnectDevice() { }
        @Override public synchronized void timeout(int errorCode) { names.add("timeout " + errorCode); }
        @Override public void swipeMSRData(DeviceState cardData) { }
        @Override public void dataInOutMonitor(byte[] data, boolean incoming) { }
        @Override public void emvTransactionData(ParseState transactionData) { }
        @Override public void lcdDisplay(byte mode, String[] lines, int timeout) { }
        @Override public void lcdDisplay(byte mode, String[] lines, int timeout, byte[] languageCode, byte messageId) { }
        @Override public void ICCNotifyInfo(byte[] data, String message) { }
        @Override public void msgAudioVolumeAjustFailed() { }
    }
}
