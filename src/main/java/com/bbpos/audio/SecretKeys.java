package com.bbpos.audio;

/**
 * A status frame: a command byte and a flag, with no payload. The reader answers commands with
 * these (0 for done, -16 pending, -15 not available, -14 resend, -13 timeout, -12 busy, -11 and
 * -10 battery low), and the phone echoes each one back as its acknowledgement.
 */
final class SecretKeys extends QueuedCommand {

    /** Second part of the config key (AudioConfig.loadConfig), before its mask. */
    protected static final byte[] keyPart = {
            (byte) 0x70, (byte) 0xa0, (byte) 0xc6, (byte) 0x74, (byte) 0x10, (byte) 0x71, (byte) 0x38, (byte) 0x6a };

    SecretKeys(byte command, byte flag) {
        super(command, flag, null);
    }
}
