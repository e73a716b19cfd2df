package com.zalratec.example;

import android.content.Context;

import android_serialport_api.SerialPort;

import com.zalratec.core.CaptureTypes.DeviceType;
import com.zalratec.core.CardReader;
import com.zalratec.core.CardTrackParser;
import com.zalratec.core.DeviceState;
import com.zalratec.core.ParseState;
import com.zalratec.core.TerminalEvents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Example: opens a reader on the RS-232 stand-in, swipes a test card at it, reads the swipe and
 * prints the parsed tracks. Run: mvn -B -o test -Dtest=ReaderExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ReaderExample {

    static final String TRACK1 = "%B4111111111111111^DOE/JOHN A^2512101000000000000?";
    static final String TRACK2 = ";4111111111111111=25121010000000000?";

    @Test
    public void readSwipe() {
        Context context = RuntimeEnvironment.getApplication();
        CardReader reader = new CardReader(new PrintingEvents(), context);
        reader.connectDevice(DeviceType.DEVICE_VP3300_COM);
        reader.registerListen();
        System.out.println("reader ready: " + reader.isDeviceReady());

        SerialPort.swipe((TRACK1 + TRACK2).getBytes());
        StringBuilder tracks = new StringBuilder();
        int result = reader.readData(tracks);
        System.out.println("readData result " + result + ": " + tracks);

        String data = tracks.toString();
        int split = data.indexOf(';');
        CardTrackParser parser = new CardTrackParser();
        parser.parseTrack1(data.substring(0, split).getBytes());
        parser.parseTrack2(data.substring(split).getBytes());
        System.out.println("PAN " + parser.pan + ", name " + parser.name + " (last " + parser.lastName + ", first " + parser.firstName + ")"
                + ", expiry " + parser.expiry + ", service code " + parser.serviceCode
                + ", BIN " + parser.bin + ", last four " + parser.lastFour);
        reader.release();
    }

    /** Prints the reader's events. */
    static class PrintingEvents implements TerminalEvents {
        @Override public void deviceConnected() { System.out.println("event: deviceConnected"); }
        @Override public void deviceDisconnected() { System.out.println("event: deviceDisconnected"); }
        @Override public void msgToConnectDevice() { System.out.println("event: msgToConnectDevice"); }
        @Override public void timeout(int errorCode) { System.out.println("event: timeout " + errorCode); }
        @Override public void swipeMSRData(DeviceState cardData) { System.out.println("event: swipeMSRData"); }
        @Override public void dataInOutMonitor(byte[] data, boolean incoming) {
            System.out.println("event: " + (incoming ? "in " : "out ") + (data == null ? 0 : data.length) + " bytes");
        }
        @Override public void emvTransactionData(ParseState transactionData) { }
        @Override public void lcdDisplay(byte mode, String[] lines, int timeout) { }
        @Override public void lcdDisplay(byte mode, String[] lines, int timeout, byte[] languageCode, byte messageId) { }
        @Override public void ICCNotifyInfo(byte[] data, String message) { }
        @Override public void msgAudioVolumeAjustFailed() { }
    }
}
