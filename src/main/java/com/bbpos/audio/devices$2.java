package com.bbpos.audio;

import java.util.Hashtable;
import java.util.List;

/**
 * Handles a packet whose bytes 0 and 1 are 80 and 1. Bytes 3 and 4 hold a big-endian payload
 * length, the payload starts at byte 5, and one checksum byte follows it.
 */
final class devices$2 implements Runnable {

    final devices this$0;
    final byte[] data;

    devices$2(devices outer, byte[] data) {
        this.this$0 = outer;
        this.data = data;
    }

    @Override
    public final void run() {
        try {
            // Any other packet is ignored. An exception thrown before the notify, including one
            // from a too-short array, is swallowed and wakes no waiter.
            if (this.data[0] == 80 && this.data[1] == 1) {
                // The last byte of the packet is a checksum over everything before it
                byte[] withoutChecksum = new byte[this.data.length - 1];
                System.arraycopy(this.data, 0, withoutChecksum, 0, withoutChecksum.length);
                if (FrameChecksum.compute(withoutChecksum) == this.data[withoutChecksum.length]) {
                    if (this.data.length > 2 && this.data[0] == 80 && this.data[1] == 1 && this.data.length >= 5) {
                        // For example, bytes 0x01, 0x2C give 300, so at least 306 bytes are
                        // needed.
                        int payloadLength = (this.data[3] & 255) << 8 | this.data[4] & 255;
                        if (this.data.length >= payloadLength + 6) {
                            byte[] frame = new byte[payloadLength + 5];
                            System.arraycopy(this.data, 0, frame, 0, frame.length);
                            if (FrameChecksum.compute(frame) == this.data[frame.length]) {
                                byte[] payload = new byte[payloadLength];
                                System.arraycopy(this.data, 5, payload, 0, payloadLength);
                                List<Tlv> tlvList = TlvParser.parse(ByteCodec.toHexString(payload));
                                String firmwareVersion = TlvParser.findTag(tlvList, "D7").value;
                                String productId = TlvParser.findTag(tlvList, "D3").value;
                                String packetFormatId = TlvParser.findTag(tlvList, "D4").value;
                                String maxSendPacketSize = TlvParser.findTag(tlvList, "DF3A").value;
                                Hashtable<String, String> deviceInfo = new Hashtable<>();
                                deviceInfo.put("firmwareVersion", firmwareVersion);
                                deviceInfo.put("productId", productId);
                                deviceInfo.put("packetFormatId", packetFormatId);
                                deviceInfo.put("maxSendPacketSize", maxSendPacketSize);
                                this.this$0.listener.onDeviceInfo(deviceInfo);
                            }
                        }
                    }
                } else {
                    // Only the whole-packet check reports CRC_ERROR. A short packet or a failed
                    // second check reports nothing.
                    this.this$0.listener.onError(EmvSwipeController2.ErrorCode.CRC_ERROR, "");
                }

                // This is assigned before the monitor is entered, so the thread woken from
                // waitLock sees it. It runs whether or not the checks passed.
                EmvSwipeController.sessionKey = new byte[0];
                synchronized (EmvSwipeController.waitLock) {
                    EmvSwipeController.waitLock.notify();
                }
            }
        } catch (Exception e) {
            ;
        }

    }
}
