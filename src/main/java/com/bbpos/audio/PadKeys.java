package com.bbpos.audio;

/**
 * A data frame: a command with its payload, sent to the reader through AudioRecorder.enqueue. A
 * data frame received from the reader holds the whole received frame as its data.
 */
final class PadKeys extends QueuedCommand {

    /** Mask of the third part of the config key (AudioConfig.loadConfig). */
    protected static final byte[] mask = {
            (byte) 0x2e, (byte) 0xcb, (byte) 0x0e, (byte) 0x0b, (byte) 0x8a, (byte) 0xe6, (byte) 0xa0, (byte) 0x6f };

    PadKeys(byte command, byte[] data) {
        super(command, (byte) 0, data);
    }
}
