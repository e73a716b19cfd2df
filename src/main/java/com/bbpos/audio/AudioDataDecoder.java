/*
 * Turns a stream of demodulated bits into byte frames. Each bit is packed into a 2048-byte buffer,
 * and when a frame ends the two buffers swap, so the finished frame stays readable in
 * previousBuffer while the next one fills. The constructor derives sample-count thresholds from a
 * 44100 Hz rate and resets all state. In ChannelFlag.ON mode with a field table, feedBit ends a
 * frame by a length read from its header; in ChannelFlag.OFF mode, setState ends it on the move
 * from COMPLETE to SYNC. A move to RECEIVING clears frameReady, which must happen before another
 * frame can be handed over.
 */
package com.bbpos.audio;

final class AudioDataDecoder {

    protected static final byte[] HEADER_BYTES = new byte[]{-73, 65, -80, 68};
    /**
     * Holds one of the DecodeState values; setState compares it with the requested state to know
     * which transition is taking place.
     */
    int state = DecodeState.SYNC;
    /**
     * Set when a finished frame has been moved into previousBuffer; while it stays true no further
     * swap happens, so previousBuffer and frameLength should be read before the next frame ends.
     */
    boolean frameReady = false;
    /**
     * Copy of byte 0 of the current frame, valid from the first bit after that byte completes;
     * cleared whenever bitIndex is back at zero or the state enters COMPLETE.
     */
    byte lastByte;
    boolean lastByteValid;

    // Two buffers: one is filled while the other holds the last finished frame
    private byte[] bufferA = new byte[2048];
    private byte[] bufferB = new byte[2048];
    private byte[] currentBuffer = bufferA;
    /**
     * Points at whichever of bufferA and bufferB holds the last finished frame; null until the
     * first frame ends and again after reset.
     */
    byte[] previousBuffer = null;

    /**
     * Index of the byte being filled, which is also the count of complete bytes; it stops at 2047,
     * so longer input keeps rewriting the last byte.
     */
    private int bitIndex = 0;
    /**
     * Byte count of the frame in previousBuffer: header plus payload in ON mode, or the whole
     * bytes completed before the frame ended in OFF mode.
     */
    int frameLength = 0;
    private int payloadLength = 0;
    private int headerLength = 0;
    /**
     * Mask of the next bit to write, starting at 0x80 and moving right one place per bit; zero
     * means the byte is full.
     */
    private byte bitMask = -128;
    int mode;
    int samplesPerBit;
    private int sampleRate;
    double bitSamples;
    double quarterBitSamples;
    double lowBoundSamples;
    private double midLowSamples;
    private double midHighSamples;
    double highBoundSamples;
    double upperBoundSamples;
    double longBitSamples;
    double veryLongBitSamples;
    double extraLongBitSamples;
    double sixBitSamples;
    private TerminalEvents[] fieldTable = null; // length key table

    public AudioDataDecoder(int mode, int samplesPerBit) {
        this.mode = mode;
        this.sampleRate = 44100;
        this.samplesPerBit = samplesPerBit;
        // Cast before dividing so the quotient keeps its fraction: with samplesPerBit 1000 this
        // gives 44.1, and the thresholds below become 11.025, 17.64, 19.845, 24.255, 26.46,
        // 33.075, 55.125, 77.175, 99.225 and 264.6.
        this.bitSamples = (double) this.sampleRate / this.samplesPerBit;
        this.quarterBitSamples = this.bitSamples * 0.25D;
        this.lowBoundSamples = this.bitSamples * 0.4D;
        this.midLowSamples = this.bitSamples * 0.45D;
        this.midHighSamples = this.bitSamples * 0.55D;
        this.highBoundSamples = this.bitSamples * 0.6D;
        this.upperBoundSamples = this.bitSamples * 0.75D;
        this.longBitSamples = this.bitSamples * 1.25D;
        this.veryLongBitSamples = this.bitSamples * 1.75D;
        this.extraLongBitSamples = this.bitSamples * 2.25D;
        this.sixBitSamples = this.bitSamples * 6.0D;
        // Allocates the buffers and sets the state to SYNC, so the decoder can take bits straight
        // after construction.
        this.reset();
    }

    /**
     * Replaces both buffers with fresh zeroed arrays rather than clearing them, so an array a
     * caller still holds from the old previousBuffer keeps its content.
     */
    final void reset() {
        this.state = DecodeState.SYNC;
        this.bufferA = new byte[2048];
        this.bufferB = new byte[2048];
        this.currentBuffer = this.bufferA;
        this.previousBuffer = null;
        this.bitIndex = 0;
        this.frameLength = 0;
        this.bitMask = -128;
        this.frameReady = false;
        this.payloadLength = 0;
        this.headerLength = 0;
        this.lastByte = 0;
        this.lastByteValid = false;
    }

    final void feedBit(byte bit) {
        // Bits are stored most significant first into the current byte
        if (bit == 0) {
            this.currentBuffer[this.bitIndex] &= ~this.bitMask;
        } else if (bit == 1) {
            this.currentBuffer[this.bitIndex] |= this.bitMask;
        }

        // The shift sign-extends, so 0x80 (-128) would become 0xC0 (-64); masking with 0x7f gives
        // 0x40, and later shifts run through 0x20 down to 0x01 and then 0.
        this.bitMask = (byte) (this.bitMask >> 1);
        this.bitMask = (byte) (this.bitMask & 0x7f);

        // While in byte 0 or 1, track whether byte 0 is complete: at index 0 it is not yet, and
        // from the first bit of index 1 it is copied to lastByte.
        if (this.bitIndex < 2) {
            if (this.bitIndex == 0) {
                this.lastByte = 0;
                this.lastByteValid = false;
            } else if (this.bitIndex == 1) {
                this.lastByte = this.currentBuffer[0];
                this.lastByteValid = true;
            }
        }

        if (this.bitMask == 0) {
            this.bitMask = -128;
            // The cap keeps the index inside the 2048-byte buffer.
            if (this.bitIndex < 2047) {
                ++this.bitIndex;
            }

            // Only ON mode reads lengths from the frame here; in other modes a frame ends only
            // through setState.
            if (this.mode == SignalDecoder.ChannelFlag.OFF || this.mode != SignalDecoder.ChannelFlag.ON) {
                return;
            }

            if (this.fieldTable != null) {
                int frame_field = this.currentBuffer[0] & 255;
                // After the first byte, look it up as a frame type; an unknown type moves to SYNC,
                // which restarts at byte 0 if the state was not already SYNC.
                if (this.bitIndex == 1) {
                    Boolean frame_key = false;
                    TerminalEvents[] entries = this.fieldTable;
                    int entryCount = entries.length;

                    for (int index = 0; index < entryCount; ++index) {
                        TerminalEvents param = entries[index];
                        if (frame_field == param.frameType) {
                            this.headerLength = param.headerLength;
                            frame_key = true;
                            break;
                        }
                    }

                    if (!frame_key) {
                        this.setState(1);
                    }
                    return;
                }

                // With four bytes in, read the payload length; the length bytes must lie within
                // indices 0 to 3, since later bytes of this frame are not yet written. For
                // example, lengthSize 2 with bytes 0x10 and 0x02 at lengthOffset gives 0x0210 =
                // 528.
                if (this.bitIndex == 4) {
                    TerminalEvents[] entries = this.fieldTable;
                    int entryCount = entries.length;

                    for (int index = 0; index < entryCount; ++index) {
                        TerminalEvents entry = entries[index];
                        if (frame_field == entry.frameType) {
                            this.payloadLength = 0;

                            // Little-endian length field inside the header
                            for (int byteIndex = 0; byteIndex < entry.lengthSize; ++byteIndex) {
                                this.payloadLength |= (this.currentBuffer[entry.lengthOffset + byteIndex] & 255) << byteIndex * 8;
                            }
                            return;
                        }
                    }
                    return;
                }

                // Keep collecting until bitIndex reaches headerLength + payloadLength; with
                // headerLength 5 and payloadLength 10, the frame ends once 15 bytes are complete.
                if (this.bitIndex <= 4 || this.bitIndex < this.headerLength + this.payloadLength) {
                    return;
                }

                // Moving to SYNC also resets bitIndex and the mask, but only when the state was
                // different.
                this.setState(1);
                // If the previous frame is still marked ready, this frame is not handed over and
                // stays in currentBuffer.
                if (!this.frameReady) {
                    if (this.currentBuffer == this.bufferA) {
                        this.currentBuffer = this.bufferB;
                        this.previousBuffer = this.bufferA;
                    } else {
                        this.currentBuffer = this.bufferA;
                        this.previousBuffer = this.bufferB;
                    }

                    this.frameReady = true;
                    this.bitIndex = 0;
                    this.bitMask = -128;
                    this.frameLength = this.headerLength + this.payloadLength;
                }
            }
        }
    }

    /**
     * Records the old state, applies the new one and resets counters according to the target; a
     * call with the current state changes nothing.
     */
    final void setState(int param) {

        int frame_field = this.state;
        if (param != this.state) {
            this.state = param;
            if (this.state == DecodeState.SYNC) {
                if (this.mode == SignalDecoder.ChannelFlag.OFF) {
                    // In OFF mode a frame ends on the move from COMPLETE to SYNC; frameLength
                    // counts only whole bytes, so 20 bits fed give 2 and the last four bits are
                    // dropped.
                    if (frame_field == DecodeState.COMPLETE && !this.frameReady) {
                        if (this.currentBuffer == this.bufferA) {
                            this.currentBuffer = this.bufferB;
                            this.previousBuffer = this.bufferA;
                        } else {
                            this.currentBuffer = this.bufferA;
                            this.previousBuffer = this.bufferB;
                        }

                        this.frameReady = true;
                        this.frameLength = this.bitIndex;
                        this.bitIndex = 0;
                        this.bitMask = -128;
                    }
                } else if (this.mode != SignalDecoder.ChannelFlag.ON) {
                    ;
                }

                // Any move to SYNC restarts filling at byte 0 of the current buffer.
                this.bitIndex = 0;
                this.bitMask = -128;
            } else if (this.state == DecodeState.RECEIVING) {
                this.frameReady = false;
                this.payloadLength = 0;
                this.headerLength = 0;
                this.bitIndex = 0;
                this.bitMask = -128;
            } else if (this.state == DecodeState.COMPLETE) {
                this.lastByte = 0;
                this.lastByteValid = false;
            }
        }

        int newState = this.state;
        if (frame_field != newState) {
            if (frame_field == DecodeState.SYNC && newState == DecodeState.RECEIVING) {
                ;
            } else if (frame_field == DecodeState.RECEIVING && newState == DecodeState.COMPLETE) {
                ;
            } else if (frame_field == DecodeState.COMPLETE && newState == DecodeState.SYNC) {
                ;
            } else if (frame_field == DecodeState.RECEIVING) {
                int fallbackState = DecodeState.SYNC;
            }

        }
    }

    /**
     * Integer codes for the decoder state held in state; feedBit passes the literal 1, which is
     * SYNC.
     */
    static final class DecodeState {

        public static final int SYNC = 1;
        public static final int RECEIVING = 2;
        public static final int COMPLETE = 3;
        private static final int[] allStates = new int[]{SYNC, RECEIVING, COMPLETE};
    }
}
