package com.zalratec.core;

/**
 * The application's listener that a CardReader is built with; besides the ReaderListener events
 * it gets the EMV results, the reader's display prompts and the audio-jack volume warning.
 */
public interface TerminalEvents extends ReaderListener, CardReader.NativeHost {
    /** An EMV transaction step finished; its tags are in the state. */
    void emvTransactionData(ParseState transactionData);

    /** The reader wants a message shown (mode, lines, timeout in seconds). */
    void lcdDisplay(byte mode, String[] lines, int timeout);

    /** The same with the language-specific bytes and the message id. */
    void lcdDisplay(byte mode, String[] lines, int timeout, byte[] languageCode, byte messageId);

    /** An ICC (chip) notification with its data and text. */
    void ICCNotifyInfo(byte[] data, String message);

    /** The phone's media volume could not be raised for an audio-jack reader. */
    void msgAudioVolumeAjustFailed();
}
