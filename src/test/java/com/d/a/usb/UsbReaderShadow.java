package com.d.a.usb;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Test stand-in for a USB-HID card reader behind a UsbDeviceConnection: takes the SDK's 64-byte
 * OUT packets (a header byte and 63 data bytes), answers each ViVOtech2 frame with a reply of the
 * same command byte and status 0 in 64-byte IN packets; the read-MSR command (0x29) answers with
 * the card swiped (swipe).
 */
@Implements(UsbDeviceConnection.class)
public class UsbReaderShadow {

    private static final byte[] SIGNATURE = {'V', 'i', 'V', 'O', 't', 'e', 'c', 'h', '2', 0};
    static final Deque<byte[]> toHost = new ArrayDeque<byte[]>();
    static final ByteArrayOutputStream fromHost = new ByteArrayOutputStream();
    static byte[] card;

    static synchronized void swipe(byte[] tracks) {
        card = tracks;
    }

    @Implementation
    protected boolean claimInterface(UsbInterface intf, boolean force) {
        return true;
    }

    @Implementation
    protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length, int timeout) {
        return length;
    }

    @Implementation
    protected void close() {
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        return bulkTransfer(endpoint, buffer, 0, length, timeout);
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        synchronized (UsbReaderShadow.class) {
            if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                byte[] packet = toHost.poll();
                if (packet == null) {
                    return -1;
                }
                System.arraycopy(packet, 0, buffer, offset, Math.min(length, packet.length));
                return Math.min(length, packet.length);
            }
            fromHost.write(buffer, offset + 1, length - 1);
            answer();
            return length;
        }
    }

    private static void answer() {
        byte[] data = fromHost.toByteArray();
        int start = indexOf(data, SIGNATURE);
        if (start < 0 || data.length < start + 16) {
            return;
        }
        int dataLen = ((data[start + 12] & 0xFF) << 8) | (data[start + 13] & 0xFF);
        if (data.length < start + 16 + dataLen) {
            return;
        }
        fromHost.reset();
        byte command = data[start + 10];
        byte[] payload = command == 0x29 && card != null ? card : new byte[0];
        if (command == 0x29) {
            card = null;
        }
        byte[] frame = new byte[16 + payload.length];
        System.arraycopy(SIGNATURE, 0, frame, 0, SIGNATURE.length);
        frame[10] = command;
        frame[12] = (byte) (payload.length >> 8);
        frame[13] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 14, payload.length);
        for (int i = 0; i * 63 < frame.length; i++) {
            byte[] packet = new byte[64];
            packet[0] = 0x01;
            System.arraycopy(frame, i * 63, packet, 1, Math.min(63, frame.length - i * 63));
            toHost.add(packet);
        }
    }

    private static int indexOf(byte[] data, byte[] pattern) {
        outer:
        for (int i = 0; i + pattern.length <= data.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
