package com.bbpos.audio;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Reads the data frames that the reader sends: each one that EmvSwipeController.dispatchCommand
 * tracks is parsed by its command byte and handed to the controller. Command 8 frames carry the
 * reader's EMV events, whose first payload byte names the event.
 */
final class devices {

    /** EMV events of command 8 frames. */
    static final int EVENT_DISPLAY_TEXT = 1;
    static final int EVENT_TERMINAL_TIME = 2;
    static final int EVENT_ONLINE_PROCESS = 3;
    static final int EVENT_SELECT_APPLICATION = 4;
    static final int EVENT_SET_AMOUNT = 5;
    static final int EVENT_PIN_ENTRY = 6;
    static final int EVENT_TRANSACTION_RESULT = 7;
    static final int EVENT_BATCH_DATA = 8;
    static final int EVENT_REVERSAL_DATA = 9;
    static final int EVENT_CLEAR_DISPLAY = 10;

    final EmvSwipeController listener;
    /** Command of the frame tracked last; -1 after reset. */
    int lastCommand = -1;

    devices(EmvSwipeController owner) {
        this.listener = owner;
    }

    /** Called before each command is sent, so its reply counts as a new one. */
    void reset() {
        lastCommand = -1;
    }

    void track(QueuedCommand cmd) {
        lastCommand = cmd.command;
        byte[] frame = cmd.data;
        if (cmd.command == 80) {
            new Thread(new DeviceInfoReply(frame)).start();
            return;
        }
        byte[] payload = payloadOf(frame);
        if (payload == null) {
            listener.onError(EmvSwipeController2.ErrorCode.CRC_ERROR, "");
            return;
        }
        String hex = ByteCodec.toHexString(payload);
        try {
            switch (cmd.command) {
                case 42:
                    if (payload.length == 0) {
                        new Thread(new EmptyReply()).start();
                    } else {
                        listener.onReturnKsn(TlvUtil.parseTlv(hex));
                    }
                    break;
                case 122:
                    // C3 holds the CardReadStatus of the read; the other tags are the card data.
                    List<Tlv> items = TlvParser.parse(hex);
                    int status = Integer.parseInt(TlvParser.findTag(items, "C3").value, 16);
                    Hashtable<String, String> card = TlvUtil.parseTlv(hex);
                    card.remove("C3");
                    listener.onReturnCheckCardDecodedResult(EmvSwipeController2.CardReadStatus.values()[status], card);
                    break;
                case 66:
                    listener.onReturnEncryptDataResult(true, TlvUtil.parseTlv(hex));
                    break;
                case 118:
                    // The reply starts with the sub-command of the entry it answers (0x21 or 0x1B).
                    String apdu = hex.substring(2);
                    if (payload[0] == 0x21) {
                        listener.onEntryResult(apdu);
                    } else {
                        listener.onExtraResult(apdu);
                    }
                    break;
                case 8:
                    onEmvEvent(payload[0], hex.substring(2));
                    break;
                default:
                    listener.onError(EmvSwipeController2.ErrorCode.UNKNOWN, "Unexpected reply " + cmd.command);
            }
        } catch (RuntimeException e) {
            listener.onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "Malformed reply " + cmd.command);
        }
    }

    private void onEmvEvent(int event, String data) {
        switch (event) {
            case EVENT_DISPLAY_TEXT:
                listener.onRequestDisplayText(EmvSwipeController2.DisplayMessage.values()[Integer.parseInt(data, 16)]);
                break;
            case EVENT_TERMINAL_TIME:
                listener.onRequestTerminalTime();
                break;
            case EVENT_ONLINE_PROCESS:
                listener.onRequestOnlineProcess(data);
                break;
            case EVENT_SELECT_APPLICATION:
                // One 50 (application label) item per application.
                ArrayList<String> apps = new ArrayList<String>();
                for (Tlv item : TlvParser.parse(data)) {
                    apps.add(new String(ByteCodec.hexToBytes(item.value)));
                }
                listener.onRequestSelectApplication(apps);
                break;
            case EVENT_SET_AMOUNT:
                listener.onRequestSetAmount();
                break;
            case EVENT_PIN_ENTRY:
                listener.onRequestPinEntry();
                break;
            case EVENT_TRANSACTION_RESULT:
                listener.onReturnTransactionResult(
                        EmvSwipeController2.TransactionOutcome.values()[Integer.parseInt(data.substring(0, 2), 16)],
                        TlvUtil.parseTlv(data.substring(2)));
                break;
            case EVENT_BATCH_DATA:
                listener.onReturnBatchData(data);
                break;
            case EVENT_REVERSAL_DATA:
                listener.onReturnReversalData(data);
                break;
            case EVENT_CLEAR_DISPLAY:
                listener.onRequestClearDisplay();
                break;
            default:
                listener.onError(EmvSwipeController2.ErrorCode.UNKNOWN, "Unexpected event " + event);
        }
    }

    /** The payload of a data frame whose length field and checksum hold, else null. */
    private static byte[] payloadOf(byte[] frame) {
        if (frame == null || frame.length < 6) {
            return null;
        }
        int length = (frame[3] & 255) << 8 | frame[4] & 255;
        if (frame.length < length + 6) {
            return null;
        }
        byte[] body = new byte[length + 5];
        System.arraycopy(frame, 0, body, 0, body.length);
        if (FrameChecksum.compute(body) != frame[body.length]) {
            return null;
        }
        byte[] payload = new byte[length];
        System.arraycopy(frame, 5, payload, 0, length);
        return payload;
    }

    /**
     * After a 100 ms pause, cut short if interrupted, this reports a null KSN table.
     */
    private final class EmptyReply implements Runnable {

        @Override
        public final void run() {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                ;
            }

            devices.this.listener.onReturnKsn(Hashtable.class.cast((Object) null));
        }
    }

    /**
     * Handles a packet whose bytes 0 and 1 are 80 and 1. Bytes 3 and 4 hold a big-endian payload
     * length, the payload starts at byte 5, and one checksum byte follows it.
     */
    private final class DeviceInfoReply implements Runnable {

        final byte[] data;

        DeviceInfoReply(byte[] data) {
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
                                    devices.this.listener.onReturnDeviceInfo(deviceInfo);
                                }
                            }
                        }
                    } else {
                        // Only the whole-packet check reports CRC_ERROR. A short packet or a failed
                        // second check reports nothing.
                        devices.this.listener.onError(EmvSwipeController2.ErrorCode.CRC_ERROR, "");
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
}
