package com.bbpos.audio;

/**
 * A frame on the audio link between the phone and the reader. A data frame (PadKeys) is the
 * command byte, 0x01, the flag byte, a 2-byte big-endian payload length, the payload and a
 * checksum; a status frame (SecretKeys) is the command byte, 0x00, the flag byte and a checksum.
 * The checksum is FrameChecksum over every byte before it.
 */
class QueuedCommand {

    final byte command;
    byte flag;
    final byte[] data;

    QueuedCommand(byte command, byte flag, byte[] data) {
        this.command = command;
        this.flag = flag;
        this.data = data;
    }

    /** The bytes that go out on the link. */
    byte[] toFrame() {
        byte[] frame;
        if (data == null) {
            frame = new byte[] { command, 0x00, flag, 0 };
        } else {
            frame = new byte[data.length + 6];
            frame[0] = command;
            frame[1] = 0x01;
            frame[2] = flag;
            frame[3] = (byte) (data.length >> 8);
            frame[4] = (byte) data.length;
            System.arraycopy(data, 0, frame, 5, data.length);
        }
        byte[] body = new byte[frame.length - 1];
        System.arraycopy(frame, 0, body, 0, body.length);
        frame[body.length] = FrameChecksum.compute(body);
        return frame;
    }

    /**
     * Reads a frame received from the reader: a data frame becomes a PadKeys whose data is the
     * whole frame (its checksums are checked where it is parsed), a status frame with a good
     * checksum a SecretKeys. Anything else gives null.
     */
    static QueuedCommand fromFrame(byte[] frame) {
        if (frame.length >= 6 && frame[1] == 0x01) {
            PadKeys packet = new PadKeys(frame[0], frame);
            packet.flag = frame[2];
            return packet;
        }
        if (frame.length >= 4 && frame[1] == 0x00
                && FrameChecksum.compute(new byte[] { frame[0], frame[1], frame[2] }) == frame[3]) {
            return new SecretKeys(frame[0], frame[2]);
        }
        return null;
    }
}
