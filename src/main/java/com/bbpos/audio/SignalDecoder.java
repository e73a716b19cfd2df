/*
 * Turns a stream of 16-bit audio samples into bits, one sample per call to step. Each sample goes
 * into 64-entry ring buffers and is processed by the branch for the filter mode chosen at
 * construction. That branch either filters the sample or picks peaks from it, then quantizes the
 * result to two levels, +32767 or -32768. The quantized stream is read ten slots behind the newest
 * sample to find rising and falling edges, and the width of each pulse between edges drives a
 * SYNC, RECEIVING, COMPLETE state machine held in the shared AudioDataDecoder. RECEIVING collects
 * a run of stable widths, and the min/max levels that adapt the quantizer thresholds, until a
 * header pair appears. COMPLETE queues widths and matches them against patterns that advanceState
 * turns into bits fed to the decoder, while unmatched patterns and long silences drop back to
 * SYNC.
 */
package com.bbpos.audio;

import com.bbpos.audio.AudioDataDecoder.DecodeState;

/**
 * All decoding state lives in instance fields and 64-entry ring buffers that step updates in
 * place, so one instance serves one sample stream and its samples must be passed to step in order.
 */
final class SignalDecoder {

    protected static final byte[] HEADER_BYTES =
            new byte[] {-126, -99, -116, 90};   // -126, -99, -116, 90 == 0x82, 0x9D, 0x8C, 0x5A
    private int sampleIndex = 0;                // Current sample index in filter buffers
    private int _mode;                          // Filter mode selection
    AudioDataDecoder reader;                    // Audio data decoder reader
    private int _flags;                         // Flags associated with the filter mode

    /**
     * bitsPerSecond and sampleRate are passed only to the AudioDataDecoder, whose derived sample
     * counts (bitSamples, samplesPerBit and the bound fields) set every width range and filter
     * choice used here; filterMode selects the branch in step and flags adjusts its behaviour.
     */
    public SignalDecoder(int bitsPerSecond, int sampleRate, int filterMode, int flags) {
        this._mode = filterMode;
        this.reader = new AudioDataDecoder(bitsPerSecond, sampleRate);
        this._flags = flags;
        this.maxSamples = new double[24];
        this.minSamples = new double[24];
        this.histBuffer = new int[48];
        this.formatBuffer = new int[20];
        this.reader.reset();
        this.sampleIndex = 0;
        // wrapIndex(0, 10) = 54 puts bufferHead ten slots behind sampleIndex; both advance
        // together in step, so slope detection only reads quantized entries older than the
        // five-slot reach of any rewrite the mode branches make.
        this.bufferHead = wrapIndex(this.bufferHead, 10);
        this.globalSampleIndex = 0L;
        this.silentSampleCount = 0;
        // A flat starting state means the first edge takes the flat-to-edge branch in step instead
        // of being measured as a pulse.
        this.currentWaveState = 1;
        this.pulseWidth = 99999;
        this.prevTransitionState = 0L;
        this.prevWaveState = 1;
        this.prevPulseWidth = 99999;
        this.streakCount = 0;
        // Both bit levels start at 2; prevState is set to 1 when a header is found, before
        // advanceState first runs.
        this.nextState = 2;
        this.prevState = 2;
        this.rawSamples = new double[64];
        this.quantizedSamples = new int[64];
        this.unusedSamples = new double[64];
        this.unusedSamples2 = new double[64];
        this.diffSamples = new int[64];
        this.absDiff = new int[64];
        this.peakDetect = new int[64];
        this.peakValues = new int[64];
        this.peakOutput = new int[64];
        // Holds off mode 2 peak detection for the first 7 calls to step.
        this.zeroWindowCount = 7;
        this.zeroWindowIdx = 0L;
        // Sets the quantizer thresholds to ±300 and both min/max write positions to 0.
        this.reset(true);
        this.resetHistory();
        // With sampleIndex at 0 the taps become 63 down to 53; step shifts them on each call so
        // idx_minusN always equals (sampleIndex - N) mod 64.
        this.idx_minus1 = wrapIndex(this.sampleIndex, 1);
        this.idx_minus2 = wrapIndex(this.sampleIndex, 2);
        this.idx_minus3 = wrapIndex(this.sampleIndex, 3);
        this.idx_minus4 = wrapIndex(this.sampleIndex, 4);
        this.idx_minus5 = wrapIndex(this.sampleIndex, 5);
        this.idx_minus6 = wrapIndex(this.sampleIndex, 6);
        this.idx_minus7 = wrapIndex(this.sampleIndex, 7);
        this.idx_minus8 = wrapIndex(this.sampleIndex, 8);
        this.idx_minus9 = wrapIndex(this.sampleIndex, 9);
        this.idx_minus10 = wrapIndex(this.sampleIndex, 10);
        this.idx_minus11 = wrapIndex(this.sampleIndex, 11);
        // One slot behind bufferHead (53 here); step keeps this relation as both advance.
        this.idx_bufHead_minus1 = wrapIndex(this.bufferHead, 1);
        this.squelchCounter = 0;
        this.deepSquelchFlag = 0;
        this.deepSquelchCounter = 0;
        // Holds off mode 4 and mode 5 peak detection at start-up until this counter runs down to
        // 0.
        this.zeroWindowFlag = 8;
        this.peakHistoryAvg = 0;
        this.lastNonZeroValue = 0;
        this.lastNonZeroIdx = 0L;
        this.peakHistoryTimeout = 0L;
        // readSlot is still 0, so the four pattern indices start at 0, 1, 2 and 3; step recomputes
        // them from readSlot on every transition in COMPLETE.
        this.fillIndex = this.readSlot;
        this.slot1Index = nextIndex(this.fillIndex, ANALYSIS_WIN);
        this.slot2Index = nextIndex(this.slot1Index, ANALYSIS_WIN);
        this.slot3Index = nextIndex(this.slot2Index, ANALYSIS_WIN);
        this.copyLen = 0;
    }

    // Field declarations

    private static final int FILTER_TAPS = 64;     // Ring buffer length
    /**
     * writeSlot and readSlot both wrap at this size, so copyLen, computed modulo 20, ranges from 0
     * to 19.
     */
    private static final int ANALYSIS_WIN = 20;    // Pulse format buffer size
    private static final int ROLL_SIZE = 24;       // Min/max history size
    private static final int HIST_SIZE = 48;       // Pulse width history buffer size
    /**
     * Used as ±300 for the quantizer thresholds at start-up, after each reset, and whenever
     * updateThresholds takes its fixed-value path.
     */
    private static final int SQUELCH_THRESH = 300; // Default quantizer threshold

    // Threshold state
    private int upperThreshold;       // Upper quantizer threshold
    private int lowerThreshold;       // Lower quantizer threshold
    /**
     * step calls updateThresholds whenever this equals 21 after recording a pulse in RECEIVING or
     * COMPLETE.
     */
    private int maxIndex;             // Write index into maxSamples
    private int minIndex;             // Write index into minSamples
    /**
     * Each entry is the largest filtered value over one bit period before a falling edge; the 24
     * entries form a ring overwritten oldest first.
     */
    private double maxSamples[];      // History of per-bit maxima
    /**
     * Filled the same way with the smallest value before each rising edge.
     */
    private double minSamples[];      // History of per-bit minima

    // State fields
    private int writeSlot;            // Write slot index
    /**
     * Oldest queued pulse not yet turned into bits; advanceState moves it on by the number of
     * pulses each symbol consumes.
     */
    private int readSlot;             // Read slot index
    private int formatBuffer[];       // Pulse widths awaiting pattern analysis
    /**
     * Ring of the last 48 pulse widths seen in RECEIVING, with out-of-range widths stored as 9999.
     */
    private int histBuffer[];         // Pulse width history buffer
    private int histIndex;            // History buffer write pointer
    /**
     * Kept equal to the sum of all 48 histBuffer entries by subtracting the entry being
     * overwritten before adding the new one.
     */
    private int histSum;              // Running sum of history values
    /**
     * Always divided by the full 48, even before the buffer fills, so after 24 widths of 10 it is
     * 240 / 48 = 5.
     */
    private double histAverage;       // Average of history values
    /**
     * Stays ten slots behind sampleIndex; the slope of the quantized signal is judged at this
     * position.
     */
    private int bufferHead;           // Delayed read index into the quantized buffer
    /**
     * Pulse widths are differences of this counter, taken at consecutive edges.
     */
    private long globalSampleIndex;   // Total sample counter
    /**
     * A transition resets it; once it exceeds the reader's sixBitSamples, step drops back to SYNC.
     */
    private int silentSampleCount;    // Samples since the last transition
    /**
     * 2 when the quantized value at bufferHead rose, 3 when it fell, 1 when it is unchanged.
     */
    private int currentWaveState;     // Current waveform state (1/2/3)
    private int pulseWidth;           // Current pulse width in samples
    private long prevTransitionState; // Sample index of the previous transition
    private int prevWaveState;        // Previous waveform state
    /**
     * Set to 99999 at the first edge, marking that no earlier pulse was measured.
     */
    private int prevPulseWidth;       // Previous pulse width
    /**
     * Incremented for each accepted pulse pair in RECEIVING; a header is accepted only after at
     * least 48 of them, unless deep squelch is active.
     */
    private int streakCount;          // Consecutive valid pulse count
    /**
     * Holds 0 or 1 once a header has been found, because prevState starts from 1 at that point.
     */
    private byte nextState;           // Decoded bit output
    private byte prevState;           // Previous decoded bit
    private double rawSamples[];      // Raw audio sample buffer
    /**
     * Each written entry is +32767 (0x7FFF) or -32768 (0xFFFF8000 read as an int); entries start
     * at 0.
     */
    private int quantizedSamples[];   // Quantized output buffer
    private double unusedSamples[];   // Filtered sample buffer
    private double unusedSamples2[];  // Spike-corrected input buffer (mode 3)
    /**
     * Modes 4 and 5 only: the filtered value minus the one 2 (mode 4) or 3 (mode 5) samples
     * earlier, truncated to int.
     */
    private int diffSamples[];        // Difference buffer
    private int absDiff[];            // Absolute difference buffer
    /**
     * Set to 1 at the slot five back when that slot's absolute difference is a qualifying local
     * maximum, otherwise 0.
     */
    private int peakDetect[];         // Peak detection flags
    private int peakValues[];         // Peak value buffer
    /**
     * Signed peak differences, with earlier same-sign peaks erased; read 30 slots back to set the
     * quantized level, and cleared 31 slots back so a stale peak is gone before the ring returns
     * to that slot.
     */
    private int peakOutput[];         // Peak output buffer

    // Zero-cross refractory timing
    private int zeroWindowCount;      // Refractory countdown
    /**
     * Mode 2 also rejects a new peak that arrives 15 to 17 samples after this one.
     */
    private long zeroWindowIdx;       // Last detection sample index

    // Ring buffer tap indices (computed modulo FILTER_TAPS)
    private int idx_minus1;
    private int idx_minus2;
    private int idx_minus3;
    private int idx_minus4;
    private int idx_minus5;
    private int idx_minus6;
    private int idx_minus7;
    private int idx_minus8;
    private int idx_minus9;
    private int idx_minus10;
    private int idx_minus11;
    private int idx_bufHead_minus1;    // Index: previous bufferHead

    // State machine fields
    private int squelchCounter;       // Squelch state counter
    /**
     * When this is 2 and deepSquelchCounter is above 0, a header pair is accepted without the
     * 48-pulse streak; a header found while it is 1 promotes it to 2, and it returns to 0 at a
     * header once the counter is exhausted.
     */
    private int deepSquelchFlag;      // Deep squelch flag
    private int deepSquelchCounter;   // Deep squelch timer
    /**
     * Modes 4 and 5: set to 8 or 4 on a detection and decremented on each sample; detection needs
     * it to be 0.
     */
    private int zeroWindowFlag;       // Peak detection refractory counter
    private int peakHistoryAvg;       // Last recorded peak value
    private int lastNonZeroValue;     // Buffer index of the last recorded peak
    private long lastNonZeroIdx;      // Sample count at the last recorded peak
    /**
     * Recomputed on every mode 4/5 sample as globalSampleIndex - lastNonZeroIdx; above 30, a new
     * peak no longer erases the previous one and peakHistoryAvg is cleared.
     */
    long peakHistoryTimeout;          // Samples since the last recorded peak

    // Format buffer indices of the pending pulses being classified
    int fillIndex;
    int slot1Index;
    int slot2Index;
    int slot3Index;
    /**
     * Equals (writeSlot - readSlot) mod 20 and is computed before writeSlot moves past the pulse
     * just stored, so that pulse is not counted.
     */
    int copyLen;                      // Number of pulses waiting to be classified

    // Restore default thresholds, optionally clearing the min/max history
    private void reset(boolean clearHistory) {
        // Callers pass true only from the constructor and when entering RECEIVING; every drop back
        // to SYNC passes false, which keeps the old min/max history while the thresholds return to
        // ±300.
        this.upperThreshold = SQUELCH_THRESH;
        this.lowerThreshold = -SQUELCH_THRESH;
        this.maxIndex = 0;
        this.minIndex = 0;
        if (clearHistory) {
            // New arrays start zeroed, so an updateThresholds soon after this counts the unfilled
            // entries as 0.
            this.maxSamples = new double[24];
            this.minSamples = new double[24];
        }
    }

    // Update upper/lower threshold by averaging max/min history buffers
    private void updateThresholds() {
        // Adaptive thresholds apply only outside mode 3, when reader.mode is not ChannelFlag.ON
        // and flag 8 is clear; every other case falls through to the fixed ±300.
        if(this._mode != 3) {
            if(this.reader.mode != ChannelFlag.ON) {
                if((this._flags & 8) != 8) {
                    this.upperThreshold = 0;
                    this.lowerThreshold = 0;

                    // Sum max and min sample histories across all ROLL_SIZE entries
                    for(int slot = 0; slot < 24; ++slot) {
                        // Each history value is truncated to int before it is summed, and the
                        // divisions that follow are integer divisions as well.
                        this.upperThreshold += (int)this.maxSamples[slot];
                        this.lowerThreshold += (int)this.minSamples[slot];
                    }

                    // Quarter or half of the average peak
                    if((this._flags & 4) == 4) {
                        // With every maxSamples entry at 4000, the sum of 96000 becomes 4000 after
                        // dividing by 24, then 1000 with flag 4 or 2000 without it; the min side
                        // yields the negative counterpart.
                        this.upperThreshold = this.upperThreshold / ROLL_SIZE / 4;
                        this.lowerThreshold = this.lowerThreshold / ROLL_SIZE / 4;
                    } else {
                        this.upperThreshold = this.upperThreshold / ROLL_SIZE / 2;
                        this.lowerThreshold = this.lowerThreshold / ROLL_SIZE / 2;
                    }
                    return;
                }
            }
        }

        // Fixed threshold (mode 3 or channel flag ON or flag 8)
        this.upperThreshold = SQUELCH_THRESH;
        this.lowerThreshold = -SQUELCH_THRESH;
    }

    // Initialize or clear pulse width history buffers
    private void resetHistory() {
        // Called on entering RECEIVING, so the 48-width streak and its average are built only from
        // pulses seen after that sync.
        this.histBuffer = new int[HIST_SIZE];
        this.histIndex = 0;
        this.histSum = 0;
        this.histAverage = 0.0D;
    }

    // Record the minimum (rising) or maximum (falling) filtered value over the last bit period
    private void updateMaxMinSamples() {
        // Uses the same mode and channel checks as updateThresholds, but not its flag 8 test.
        if(this._mode != 3) {
            if(this.reader.mode != ChannelFlag.ON) {
                if(this.currentWaveState == 2) {
                    // Starts at the 16-bit maximum so any filtered value replaces it; if
                    // bitSamples truncates to 0, the loop does not run and 32767 itself is stored.
                    double minValue = 32767.0D;
                    int index = this.bufferHead;

                    // Scans bitSamples slots backwards from bufferHead, wrapping from 0 to 63, so
                    // it covers the bit period leading up to the edge.
                    for(int count = 0; count < (int)this.reader.bitSamples; ++count) {
                        if(this.unusedSamples[index] < minValue) {
                            minValue = this.unusedSamples[index];
                        }

                        --index;
                        if(index < 0) {
                            index = 63;
                        }
                    }

                    // Overwrites the oldest of the 24 entries.
                    this.minSamples[this.minIndex] = minValue;
                    this.minIndex = nextIndex(this.minIndex, 24);
                    return;
                }
                // Falling edge: the highest value before it is recorded as the maximum.
                if(this.currentWaveState == 3) {
                    double maxValue = -32768.0D;
                    int index = this.bufferHead;

                    for(int count = 0; count < (int)this.reader.bitSamples; ++count) {
                        if(this.unusedSamples[index] > maxValue) {
                            maxValue = this.unusedSamples[index];
                        }

                        --index;
                        if(index < 0) {
                            index = 63;
                        }
                    }

                    this.maxSamples[this.maxIndex] = maxValue;
                    this.maxIndex = nextIndex(this.maxIndex, 24);
                }
                return;
            }
        }
    }

    // Process one audio sample; returns the decoder's frame-ready flag
    final boolean step(short sample) {
        // Each call stores one sample at sampleIndex, runs the selected mode, judges the slope at
        // bufferHead, updates the state machine on transitions, and finally advances every ring
        // index by one.
        this.rawSamples[this.sampleIndex] = (double)sample;
        // Mode 1: recursive filter, hysteresis quantizer, then cleanup of short glitches.
        if (this._mode == 1) {
            // Flag 0x02 filters every sample and bypasses the squelch countdown.
            if ((this._flags & 0x02) == 0x02) {
                if ((this._flags & 0x20) == 0x20) {
                    // A recursive filter: nine weighted raw inputs minus eight weighted earlier
                    // outputs. Flag 0x20 selects this coefficient set, otherwise samplesPerBit
                    // below 6000 selects the next one. Because outputs feed back, unusedSamples
                    // must hold the previous outputs at the same taps.
                    this.unusedSamples[this.sampleIndex] =
                            (this.rawSamples[this.sampleIndex] * 1.2254131636585e-05D + this.rawSamples[this.idx_minus1] * 9.803305309268e-05D + this.rawSamples[this.idx_minus2] * 0.00034311568582438D + this.rawSamples[this.idx_minus3] * 0.00068623137164876D + this.rawSamples[this.idx_minus4] * 0.00085778921456095D + this.rawSamples[this.idx_minus5] * 0.00068623137164876D + this.rawSamples[this.idx_minus6] * 0.00034311568582438D + this.rawSamples[this.idx_minus7] * 9.803305309268e-05D + this.rawSamples[this.idx_minus8] * 1.2254131636585e-05D) - (this.unusedSamples[this.idx_minus1] * -5.082691067292929D + this.unusedSamples[this.idx_minus2] * 11.671939441545106D - this.unusedSamples[this.idx_minus3] * 15.716031988819847D + this.unusedSamples[this.idx_minus4] * 13.515543856388458D - this.unusedSamples[this.idx_minus5] * 7.579335682826081D + this.unusedSamples[this.idx_minus6] * 2.700585579498258D - this.unusedSamples[this.idx_minus7] * 0.557983022920296D + this.unusedSamples[this.idx_minus8] * 0.051109942126294D);
                } else if (this.reader.samplesPerBit < 6000) {
                    this.unusedSamples[this.sampleIndex] =
                            (this.rawSamples[this.sampleIndex] * 0.00122130219055D + this.rawSamples[this.idx_minus1] * 0.009770417524403D + this.rawSamples[this.idx_minus2] * 0.034196461335411D + this.rawSamples[this.idx_minus3] * 0.068392922670821D + this.rawSamples[this.idx_minus4] * 0.085491153338527D + this.rawSamples[this.idx_minus5] * 0.068392922670821D + this.rawSamples[this.idx_minus6] * 0.034196461335411D + this.rawSamples[this.idx_minus7] * 0.009770417524403D + this.rawSamples[this.idx_minus8] * 0.00122130219055D) - (this.unusedSamples[this.idx_minus1] * -2.18280371723522D + this.unusedSamples[this.idx_minus2] * 2.990304913083172D - this.unusedSamples[this.idx_minus3] * 2.530910169286827D + this.unusedSamples[this.idx_minus4] * 1.500195796490402D - this.unusedSamples[this.idx_minus5] * 0.60090342497911D + this.unusedSamples[this.idx_minus6] * 0.160374894400523D - this.unusedSamples[this.idx_minus7] * 0.02545031672786D + this.unusedSamples[this.idx_minus8] * 0.001845385035817D);
                } else {
                    this.unusedSamples[this.sampleIndex] =
                            (this.rawSamples[this.sampleIndex] * 0.015790482894183D + this.rawSamples[this.idx_minus1] * 0.126323863153463D + this.rawSamples[this.idx_minus2] * 0.442133521037121D + this.rawSamples[this.idx_minus3] * 0.884267042074242D + this.rawSamples[this.idx_minus4] * 1.105333802592802D + this.rawSamples[this.idx_minus5] * 0.884267042074242D + this.rawSamples[this.idx_minus6] * 0.442133521037121D + this.rawSamples[this.idx_minus7] * 0.126323863153463D + this.rawSamples[this.idx_minus8] * 0.015790482894183D) - (this.unusedSamples[this.idx_minus1] * 0.703089537654633D + this.unusedSamples[this.idx_minus2] * 1.260523059873258D + this.unusedSamples[this.idx_minus3] * 0.553059169732008D + this.unusedSamples[this.idx_minus4] * 0.392799319753115D + this.unusedSamples[this.idx_minus5] * 0.09882634346948D + this.unusedSamples[this.idx_minus6] * 0.030423827492119D + this.unusedSamples[this.idx_minus7] * 0.003366207326548D + this.unusedSamples[this.idx_minus8] * 0.000276155609659D);
                }
            } else if (((this.reader.state == DecodeState.SYNC) && (this.squelchCounter == 0) && (this.deepSquelchFlag == 0)) || ((this._flags & 0x01) == 0x01)) {
                this.unusedSamples[this.sampleIndex] = this.rawSamples[this.sampleIndex];
            } else {
                // Applies the same three coefficient sets, chosen the same way as in the
                // forced-filter path.
                if ((this._flags & 0x20) == 0x20) {
                    this.unusedSamples[this.sampleIndex] =
                            (this.rawSamples[this.sampleIndex] * 1.2254131636585e-05D + this.rawSamples[this.idx_minus1] * 9.803305309268e-05D + this.rawSamples[this.idx_minus2] * 0.00034311568582438D + this.rawSamples[this.idx_minus3] * 0.00068623137164876D + this.rawSamples[this.idx_minus4] * 0.00085778921456095D + this.rawSamples[this.idx_minus5] * 0.00068623137164876D + this.rawSamples[this.idx_minus6] * 0.00034311568582438D + this.rawSamples[this.idx_minus7] * 9.803305309268e-05D + this.rawSamples[this.idx_minus8] * 1.2254131636585e-05D) - (this.unusedSamples[this.idx_minus1] * -5.082691067292929D + this.unusedSamples[this.idx_minus2] * 11.671939441545106D - this.unusedSamples[this.idx_minus3] * 15.716031988819847D + this.unusedSamples[this.idx_minus4] * 13.515543856388458D - this.unusedSamples[this.idx_minus5] * 7.579335682826081D + this.unusedSamples[this.idx_minus6] * 2.700585579498258D - this.unusedSamples[this.idx_minus7] * 0.557983022920296D + this.unusedSamples[this.idx_minus8] * 0.051109942126294D);
                } else if (this.reader.samplesPerBit < 6000) {
                    this.unusedSamples[this.sampleIndex] =
                            (this.rawSamples[this.sampleIndex] * 0.00122130219055D + this.rawSamples[this.idx_minus1] * 0.009770417524403D + this.rawSamples[this.idx_minus2] * 0.034196461335411D + this.rawSamples[this.idx_minus3] * 0.068392922670821D + this.rawSamples[this.idx_minus4] * 0.085491153338527D + this.rawSamples[this.idx_minus5] * 0.068392922670821D + this.rawSamples[this.idx_minus6] * 0.034196461335411D + this.rawSamples[this.idx_minus7] * 0.009770417524403D + this.rawSamples[this.idx_minus8] * 0.00122130219055D) - (this.unusedSamples[this.idx_minus1] * -2.18280371723522D + this.unusedSamples[this.idx_minus2] * 2.990304913083172D - this.unusedSamples[this.idx_minus3] * 2.530910169286827D + this.unusedSamples[this.idx_minus4] * 1.500195796490402D - this.unusedSamples[this.idx_minus5] * 0.60090342497911D + this.unusedSamples[this.idx_minus6] * 0.160374894400523D - this.unusedSamples[this.idx_minus7] * 0.02545031672786D + this.unusedSamples[this.idx_minus8] * 0.001845385035817D);
                } else {
                    this.unusedSamples[this.sampleIndex] =
                            (this.rawSamples[this.sampleIndex] * 0.015790482894183D + this.rawSamples[this.idx_minus1] * 0.126323863153463D + this.rawSamples[this.idx_minus2] * 0.442133521037121D + this.rawSamples[this.idx_minus3] * 0.884267042074242D + this.rawSamples[this.idx_minus4] * 1.105333802592802D + this.rawSamples[this.idx_minus5] * 0.884267042074242D + this.rawSamples[this.idx_minus6] * 0.442133521037121D + this.rawSamples[this.idx_minus7] * 0.126323863153463D + this.rawSamples[this.idx_minus8] * 0.015790482894183D) - (this.unusedSamples[this.idx_minus1] * 0.703089537654633D + this.unusedSamples[this.idx_minus2] * 1.260523059873258D + this.unusedSamples[this.idx_minus3] * 0.553059169732008D + this.unusedSamples[this.idx_minus4] * 0.392799319753115D + this.unusedSamples[this.idx_minus5] * 0.09882634346948D + this.unusedSamples[this.idx_minus6] * 0.030423827492119D + this.unusedSamples[this.idx_minus7] * 0.003366207326548D + this.unusedSamples[this.idx_minus8] * 0.000276155609659D);
                }

                // Counts down only here, so the 150 samples after entering RECEIVING are filtered
                // even if the state returns to SYNC before they run out.
                if (this.squelchCounter > 0) {
                    this.squelchCounter--;
                }
            }

            // Hysteresis: with thresholds of ±300, a filtered value of 150 repeats the previous
            // level, 300 sets +32767 and -300 sets -32768.
            if (this.unusedSamples[this.sampleIndex] >= this.upperThreshold) {
                this.quantizedSamples[this.sampleIndex] = 0x7FFF;
            } else if (this.unusedSamples[this.sampleIndex] <= this.lowerThreshold) {
                this.quantizedSamples[this.sampleIndex] = 0xFFFF8000;
            } else {
                this.quantizedSamples[this.sampleIndex] = this.quantizedSamples[this.idx_minus1];
            }

            // Removes a one-sample spike: a low, high, low sequence at minus2, minus1 and the
            // current slot has its middle forced low, and the mirror case is forced high; flag
            // 0x10 disables this.
            if ((this.reader.samplesPerBit < 6000) && ((this._flags & 0x10) != 0x10)) {
                if ((this.quantizedSamples[this.idx_minus2] <= 0xFFFF8000) && (this.quantizedSamples[this.idx_minus1] >= 0x7FFF) && (this.quantizedSamples[this.sampleIndex] <= 0xFFFF8000)) {
                    this.quantizedSamples[this.idx_minus1] = 0xFFFF8000;
                } else if ((this.quantizedSamples[this.idx_minus2] >= 0x7FFF) && (this.quantizedSamples[this.idx_minus1] <= 0xFFFF8000) && (this.quantizedSamples[this.sampleIndex] >= 0x7FFF)) {
                    this.quantizedSamples[this.idx_minus1] = 0x7FFF;
                }
            }

            // Two-sample spikes of the same shape are flattened when samplesPerBit is below 5000.
            if (this.reader.samplesPerBit < 5000) {
                if ((this.quantizedSamples[this.idx_minus3] <= 0xFFFF8000) && (this.quantizedSamples[this.idx_minus2] >= 0x7FFF) && (this.quantizedSamples[this.idx_minus1] >= 0x7FFF) && (this.quantizedSamples[this.sampleIndex] <= 0xFFFF8000)) {
                    this.quantizedSamples[this.idx_minus1] = 0xFFFF8000;
                    this.quantizedSamples[this.idx_minus2] = 0xFFFF8000;
                } else if ((this.quantizedSamples[this.idx_minus3] >= 0x7FFF) && (this.quantizedSamples[this.idx_minus2] <= 0xFFFF8000) && (this.quantizedSamples[this.idx_minus1] <= 0xFFFF8000) && (this.quantizedSamples[this.sampleIndex] >= 0x7FFF)) {
                    this.quantizedSamples[this.idx_minus1] = 0x7FFF;
                    this.quantizedSamples[this.idx_minus2] = 0x7FFF;
                }
            }
        } else if (this._mode == 2) {
            // Mode 2 uses the raw sample directly, with no filter and no thresholds; levels come
            // from peaks alone.
            this.unusedSamples[this.sampleIndex] = this.rawSamples[this.sampleIndex];
            if (this.zeroWindowCount == 0) {
                // A peak at minus5 must be the largest of the 11 slots from minus10 to the current
                // slot, must reach 7000, and must not fall 15 to 17 samples after the last
                // detection. For example, a last detection at 100 and a candidate at 116 gives 16,
                // so the candidate is rejected.
                if ((this.unusedSamples[this.idx_minus5] >= this.unusedSamples[this.idx_minus10]) && (this.unusedSamples[this.idx_minus5] >= this.unusedSamples[this.idx_minus9]) && (this.unusedSamples[this.idx_minus5] >= this.unusedSamples[this.idx_minus8]) && (this.unusedSamples[this.idx_minus5] >= this.unusedSamples[this.idx_minus7]) && (this.unusedSamples[this.idx_minus5] >= this.unusedSamples[this.idx_minus6]) && (this.unusedSamples[this.idx_minus5] >= this.unusedSamples[this.sampleIndex]) && (this.unusedSamples[this.idx_minus5] >= this.unusedSamples[this.idx_minus1]) && (this.unusedSamples[this.idx_minus5] >= this.unusedSamples[this.idx_minus2]) && (this.unusedSamples[this.idx_minus5] >= this.unusedSamples[this.idx_minus3]) && (this.unusedSamples[this.idx_minus5] >= this.unusedSamples[this.idx_minus4]) && (this.unusedSamples[this.idx_minus5] >= 7000.0D) && ((this.unusedSamples[this.idx_minus5] > 0.0D) || (this.unusedSamples[wrapIndex(this.sampleIndex, 4)] > 0.0D)) && ((this.globalSampleIndex - this.zeroWindowIdx <= 14L) || (this.globalSampleIndex - this.zeroWindowIdx >= 18L))) {
                    // Each accepted peak flips the level relative to the slot before it, so
                    // consecutive peaks produce alternating edges.
                    if (this.quantizedSamples[wrapIndex(this.sampleIndex, 6)] >= 0) {
                        this.quantizedSamples[this.idx_minus5] = 0xFFFF8000;
                    } else {
                        this.quantizedSamples[this.idx_minus5] = 0x7FFF;
                    }

                    this.zeroWindowCount = 7;
                    this.zeroWindowIdx = this.globalSampleIndex;
                } else {
                    // Without a peak, the level is carried forward at the slot five behind the
                    // newest sample.
                    this.quantizedSamples[this.idx_minus5] = this.quantizedSamples[wrapIndex(this.sampleIndex, 6)];
                }
            } else {
                // During the 7-sample hold-off the level is only carried forward.
                this.quantizedSamples[this.idx_minus5] = this.quantizedSamples[wrapIndex(this.sampleIndex, 6)];
                if (this.zeroWindowCount > 0) {
                    this.zeroWindowCount--;
                }
            }
        } else if (this._mode == 3) {
            // Mode 3 cleans the raw input first: single and double spikes between values at or
            // beyond 32767 and -32768 are flattened in unusedSamples2, in the same way mode 1
            // cleans quantized values.
            this.unusedSamples2[this.sampleIndex] = this.rawSamples[this.sampleIndex];
            if ((this.unusedSamples2[this.idx_minus2] <= 0xFFFF8000) && (this.unusedSamples2[this.idx_minus1] >= 0x7FFF) && (this.unusedSamples2[this.sampleIndex] <= 0xFFFF8000)) {
                this.unusedSamples2[this.idx_minus1] = 0xFFFF8000;
            } else if ((this.unusedSamples2[this.idx_minus2] >= 0x7FFF) && (this.unusedSamples2[this.idx_minus1] <= 0xFFFF8000) && (this.unusedSamples2[this.sampleIndex] >= 0x7FFF)) {
                this.unusedSamples2[this.idx_minus1] = 0x7FFF;
            }

            if ((this.unusedSamples2[this.idx_minus3] <= 0xFFFF8000) && (this.unusedSamples2[this.idx_minus2] >= 0x7FFF) && (this.unusedSamples2[this.idx_minus1] >= 0x7FFF) && (this.unusedSamples2[this.sampleIndex] <= 0xFFFF8000)) {
                this.unusedSamples2[this.idx_minus1] = 0xFFFF8000;
                this.unusedSamples2[this.idx_minus2] = 0xFFFF8000;
            } else if ((this.unusedSamples2[this.idx_minus3] >= 0x7FFF) && (this.unusedSamples2[this.idx_minus2] <= 0xFFFF8000) && (this.unusedSamples2[this.idx_minus1] <= 0xFFFF8000) && (this.unusedSamples2[this.sampleIndex] >= 0x7FFF)) {
                this.unusedSamples2[this.idx_minus1] = 0x7FFF;
                this.unusedSamples2[this.idx_minus2] = 0x7FFF;
            }

            // The filter runs three slots behind so that it reads only inputs the spike cleanup
            // can no longer change, since the cleanup rewrites at most minus2.
            this.unusedSamples[this.idx_minus3] =
                    (this.unusedSamples2[this.idx_minus3] * 0.00122130219055D + this.unusedSamples2[this.idx_minus4] * 0.009770417524403D + this.unusedSamples2[this.idx_minus5] * 0.034196461335411D + this.unusedSamples2[this.idx_minus6] * 0.068392922670821D + this.unusedSamples2[this.idx_minus7] * 0.085491153338527D + this.unusedSamples2[this.idx_minus8] * 0.068392922670821D + this.unusedSamples2[this.idx_minus9] * 0.034196461335411D + this.unusedSamples2[this.idx_minus10] * 0.009770417524403D + this.unusedSamples2[this.idx_minus11] * 0.00122130219055D) - (this.unusedSamples[this.idx_minus4] * -2.18280371723522D + this.unusedSamples[this.idx_minus5] * 2.990304913083172D - this.unusedSamples[this.idx_minus6] * 2.530910169286827D + this.unusedSamples[this.idx_minus7] * 1.500195796490402D - this.unusedSamples[this.idx_minus8] * 0.60090342497911D + this.unusedSamples[this.idx_minus9] * 0.160374894400523D - this.unusedSamples[this.idx_minus10] * 0.02545031672786D + this.unusedSamples[this.idx_minus11] * 0.001845385035817D);
            // Mode 3 thresholds stay at ±300 because updateThresholds always takes the fixed path
            // for mode 3.
            if (this.unusedSamples[this.idx_minus3] >= this.upperThreshold) {
                this.quantizedSamples[this.idx_minus3] = 0x7FFF;
            } else if (this.unusedSamples[this.idx_minus3] <= this.lowerThreshold) {
                this.quantizedSamples[this.idx_minus3] = 0xFFFF8000;
            } else {
                this.quantizedSamples[this.idx_minus3] = this.quantizedSamples[this.idx_minus4];
            }

            // Spike cleanup is repeated on the quantized output, shifted back three slots to
            // follow the delayed quantizer.
            if ((this.quantizedSamples[this.idx_minus5] <= 0xFFFF8000) && (this.quantizedSamples[this.idx_minus4] >= 0x7FFF) && (this.quantizedSamples[this.idx_minus3] <= 0xFFFF8000)) {
                this.quantizedSamples[this.idx_minus4] = 0xFFFF8000;
            } else if ((this.quantizedSamples[this.idx_minus5] >= 0x7FFF) && (this.quantizedSamples[this.idx_minus4] <= 0xFFFF8000) && (this.quantizedSamples[this.idx_minus3] >= 0x7FFF)) {
                this.quantizedSamples[this.idx_minus4] = 0x7FFF;
            }

            if ((this.quantizedSamples[this.idx_minus6] <= 0xFFFF8000) && (this.quantizedSamples[this.idx_minus5] >= 0x7FFF) && (this.quantizedSamples[this.idx_minus4] >= 0x7FFF) && (this.quantizedSamples[this.idx_minus3] <= 0xFFFF8000)) {
                this.quantizedSamples[this.idx_minus4] = 0xFFFF8000;
                this.quantizedSamples[this.idx_minus5] = 0xFFFF8000;
            } else if ((this.quantizedSamples[this.idx_minus6] >= 0x7FFF) && (this.quantizedSamples[this.idx_minus5] <= 0xFFFF8000) && (this.quantizedSamples[this.idx_minus4] <= 0xFFFF8000) && (this.quantizedSamples[this.idx_minus3] >= 0x7FFF)) {
                this.quantizedSamples[this.idx_minus4] = 0x7FFF;
                this.quantizedSamples[this.idx_minus5] = 0x7FFF;
            }
        } else if (this._mode == 4) {
            // Mode 4: filter, then a 2-sample difference whose large local peaks become edges,
            // with the output delayed by 30 slots.
            this.unusedSamples[this.sampleIndex] =
                    (this.rawSamples[this.sampleIndex] * 5.6153572214e-05D + this.rawSamples[this.idx_minus1] * 0.00044922857771D + this.rawSamples[this.idx_minus2] * 0.001572300021984D + this.rawSamples[this.idx_minus3] * 0.003144600043967D + this.rawSamples[this.idx_minus4] * 0.003930750054959D + this.rawSamples[this.idx_minus5] * 0.003144600043967D + this.rawSamples[this.idx_minus6] * 0.001572300021984D + this.rawSamples[this.idx_minus7] * 0.00044922857771D + this.rawSamples[this.idx_minus8] * 5.6153572214e-05D) - (this.unusedSamples[this.idx_minus1] * -4.355808286466951D + this.unusedSamples[this.idx_minus2] * 8.818291617321238D - this.unusedSamples[this.idx_minus3] * 10.652441899879769D + this.unusedSamples[this.idx_minus4] * 8.326165573036315D - this.unusedSamples[this.idx_minus5] * 4.286901445233071D + this.unusedSamples[this.idx_minus6] * 1.414001912920507D - this.unusedSamples[this.idx_minus7] * 0.272318832763285D + this.unusedSamples[this.idx_minus8] * 0.023386675551722D);
            this.diffSamples[this.sampleIndex] = (int)(this.unusedSamples[this.sampleIndex] - this.unusedSamples[this.idx_minus2]);
            this.absDiff[this.sampleIndex] = Math.abs(this.diffSamples[this.sampleIndex]);
            this.peakDetect[this.idx_minus5] = 0;
            // The difference at minus5 must reach 100 in magnitude and be no smaller than the
            // magnitudes at minus10, minus9, minus8, minus2, minus1 and the current slot; minus3,
            // minus4, minus6 and minus7 are not compared.
            if ((this.zeroWindowFlag == 0) && (this.absDiff[this.idx_minus5] >= 100) && (this.absDiff[this.idx_minus5] - this.absDiff[this.idx_minus8] >= 0) && (this.absDiff[this.idx_minus5] - this.absDiff[this.idx_minus9] >= 0) && (this.absDiff[this.idx_minus5] - this.absDiff[this.idx_minus10] >= 0) && (this.absDiff[this.idx_minus5] - this.absDiff[this.idx_minus2] >= 0) && (this.absDiff[this.idx_minus5] - this.absDiff[this.idx_minus1] >= 0) && (this.absDiff[this.idx_minus5] - this.absDiff[this.sampleIndex] >= 0)) {
                this.peakDetect[this.idx_minus5] = 1;
                // Set to 8 and decremented in the same call, so the next 7 samples skip detection.
                this.zeroWindowFlag = 8;
            }

            if (this.zeroWindowFlag > 0) {
                this.zeroWindowFlag--;
            }

            // peakDetect is 0 or 1, so this keeps the signed difference only at a detected peak.
            this.peakValues[this.idx_minus5] = this.peakDetect[this.idx_minus5] * this.diffSamples[this.idx_minus5];
            // This slot was read as minus30 on the previous call; clearing it stops that peak from
            // being read again when the ring comes back to this slot 64 calls later.
            this.peakOutput[wrapIndex(this.sampleIndex, 31)] = 0;
            this.peakHistoryTimeout = this.globalSampleIndex - this.lastNonZeroIdx;
            // For two positive peaks within 30 samples, the earlier one is erased from peakOutput,
            // so a run of same-sign peaks collapses toward its latest member.
            if (this.peakValues[this.idx_minus5] > 0) {
                this.peakOutput[this.idx_minus5] = this.peakValues[this.idx_minus5];
                if ((this.peakHistoryAvg > 0) && (this.peakHistoryTimeout <= 30L)) {
                    this.peakOutput[this.lastNonZeroValue] = 0;
                }

                this.peakHistoryAvg = this.peakOutput[this.idx_minus5];
                this.lastNonZeroValue = this.idx_minus5;
                this.lastNonZeroIdx = this.globalSampleIndex;
            } else if (this.peakValues[this.idx_minus5] < 0) {
                this.peakOutput[this.idx_minus5] = this.peakValues[this.idx_minus5];
                if ((this.peakHistoryAvg < 0) && (this.peakHistoryTimeout <= 30L)) {
                    this.peakOutput[this.lastNonZeroValue] = 0;
                }

                this.peakHistoryAvg = this.peakOutput[this.idx_minus5];
                this.lastNonZeroValue = this.idx_minus5;
                this.lastNonZeroIdx = this.globalSampleIndex;
            }

            // After more than 30 samples without a peak, the next peak starts a fresh run whatever
            // its sign.
            if (this.peakHistoryTimeout > 30L) {
                this.peakHistoryAvg = 0;
            }

            // Reading 30 slots back gives a later same-sign peak time to erase an earlier one
            // first; a positive value sets +32767, a negative one sets -32768, and zero repeats
            // the previous level.
            if (this.peakOutput[wrapIndex(this.sampleIndex, 30)] > 0) {
                this.quantizedSamples[this.sampleIndex] = 0x7FFF;
            } else if (this.peakOutput[wrapIndex(this.sampleIndex, 30)] < 0) {
                this.quantizedSamples[this.sampleIndex] = 0xFFFF8000;
            } else {
                this.quantizedSamples[this.sampleIndex] = this.quantizedSamples[this.idx_minus1];
            }
        } else if (this._mode == 5) {
            // Mode 5 repeats mode 4 with its own coefficients, a 3-sample difference, comparisons
            // against minus8, minus7, minus3 and minus2 only, and a refractory count of 4 (3
            // skipped samples).
            this.unusedSamples[this.sampleIndex] =
                    (this.rawSamples[this.sampleIndex] * 0.000189134728832D + this.rawSamples[this.idx_minus1] * 0.00151307783066D + this.rawSamples[this.idx_minus2] * 0.005295772407309D + this.rawSamples[this.idx_minus3] * 0.010591544814617D + this.rawSamples[this.idx_minus4] * 0.013239431018271D + this.rawSamples[this.idx_minus5] * 0.010591544814617D + this.rawSamples[this.idx_minus6] * 0.005295772407309D + this.rawSamples[this.idx_minus7] * 0.00151307783066D + this.rawSamples[this.idx_minus8] * 0.000189134728832D) - (this.unusedSamples[this.idx_minus1] * -3.630227895916819D + this.unusedSamples[this.idx_minus2] * 6.428098786417692D - this.unusedSamples[this.idx_minus3] * 6.942983628806667D + this.unusedSamples[this.idx_minus4] * 4.932067023910494D - this.unusedSamples[this.idx_minus5] * 2.335152309910459D + this.unusedSamples[this.idx_minus6] * 0.715004275771348D - this.unusedSamples[this.idx_minus7] * 0.128800362342363D + this.unusedSamples[this.idx_minus8] * 0.01041260145788D);
            this.diffSamples[this.sampleIndex] = (int)(this.unusedSamples[this.sampleIndex] - this.unusedSamples[this.idx_minus3]);
            this.absDiff[this.sampleIndex] = Math.abs(this.diffSamples[this.sampleIndex]);
            this.peakDetect[this.idx_minus5] = 0;
            if ((this.zeroWindowFlag == 0) && (this.absDiff[this.idx_minus5] >= 100) && (this.absDiff[this.idx_minus5] - this.absDiff[this.idx_minus7] >= 0) && (this.absDiff[this.idx_minus5] - this.absDiff[this.idx_minus8] >= 0) && (this.absDiff[this.idx_minus5] - this.absDiff[this.idx_minus3] >= 0) && (this.absDiff[this.idx_minus5] - this.absDiff[this.idx_minus2] >= 0)) {
                this.peakDetect[this.idx_minus5] = 1;
                this.zeroWindowFlag = 4;
            }

            if (this.zeroWindowFlag > 0) {
                this.zeroWindowFlag--;
            }

            this.peakValues[this.idx_minus5] = this.peakDetect[this.idx_minus5] * this.diffSamples[this.idx_minus5];
            this.peakOutput[wrapIndex(this.sampleIndex, 31)] = 0;
            this.peakHistoryTimeout = this.globalSampleIndex - this.lastNonZeroIdx;
            if (this.peakValues[this.idx_minus5] > 0) {
                this.peakOutput[this.idx_minus5] = this.peakValues[this.idx_minus5];
                if ((this.peakHistoryAvg > 0) && (this.peakHistoryTimeout <= 30L)) {
                    this.peakOutput[this.lastNonZeroValue] = 0;
                }

                this.peakHistoryAvg = this.peakOutput[this.idx_minus5];
                this.lastNonZeroValue = this.idx_minus5;
                this.lastNonZeroIdx = this.globalSampleIndex;
            } else if (this.peakValues[this.idx_minus5] < 0) {
                this.peakOutput[this.idx_minus5] = this.peakValues[this.idx_minus5];
                if ((this.peakHistoryAvg < 0) && (this.peakHistoryTimeout <= 30L)) {
                    this.peakOutput[this.lastNonZeroValue] = 0;
                }

                this.peakHistoryAvg = this.peakOutput[this.idx_minus5];
                this.lastNonZeroValue = this.idx_minus5;
                this.lastNonZeroIdx = this.globalSampleIndex;
            }

            if (this.peakHistoryTimeout > 30L) {
                this.peakHistoryAvg = 0;
            }

            if (this.peakOutput[wrapIndex(this.sampleIndex, 30)] > 0) {
                this.quantizedSamples[this.sampleIndex] = 0x7FFF;
            } else if (this.peakOutput[wrapIndex(this.sampleIndex, 30)] < 0) {
                this.quantizedSamples[this.sampleIndex] = 0xFFFF8000;
            } else {
                this.quantizedSamples[this.sampleIndex] = this.quantizedSamples[this.idx_minus1];
            }
        }

        // Determine waveform slope from current and previous quantized sample
        if (this.quantizedSamples[this.bufferHead] > this.quantizedSamples[this.idx_bufHead_minus1]) {
            this.currentWaveState = 2;
        } else if (this.quantizedSamples[this.bufferHead] < this.quantizedSamples[this.idx_bufHead_minus1]) {
            this.currentWaveState = 3;
        } else {
            this.currentWaveState = 1;
        }

        // When slope reverses, compute pulse width and classify
        if (((this.currentWaveState == 2) && (this.prevWaveState == 3)) || ((this.currentWaveState == 3) && (this.prevWaveState == 2))) {
            // For example, an edge at global sample 1000 following one at 990 gives a pulseWidth
            // of 10.
            this.pulseWidth = (int)(this.globalSampleIndex - this.prevTransitionState);
            this.silentSampleCount = 0;

            // SYNC state: look for header sync pattern
            if (this.reader.state == DecodeState.SYNC) {
                if ((this.isInPulseRange((double)(this.pulseWidth + this.prevPulseWidth))) && (this.isInShortRange(this.pulseWidth)) && (this.isInShortRange(this.prevPulseWidth))) {
                    this.reader.setState(DecodeState.RECEIVING);
                    this.streakCount = 0;
                    this.reset(true);
                    this.resetHistory();
                    // Keeps mode 1 filtering on for the next 150 filtered samples regardless of
                    // state.
                    this.squelchCounter = 150;
                } else {
                    // Any other pair stays in SYNC and restores the default thresholds.
                    this.reader.setState(DecodeState.SYNC);
                    this.reset(false);
                }
            } else if (this.reader.state == DecodeState.RECEIVING) {
                double pairWidth = this.pulseWidth + this.prevPulseWidth;
                // A header pair has a total between longBitSamples and veryLongBitSamples and a
                // current pulse in the pulse range after a short one. It also needs either at
                // least 48 accepted pulses whose average lies between lowBoundSamples and
                // highBoundSamples, or active deep squelch.
                boolean headerFound = false;

                // Validate pulse is within scaled range
                if ((pairWidth >= this.reader.longBitSamples) && (pairWidth <= this.reader.veryLongBitSamples) && (this.isInPulseRange((double)this.pulseWidth)) && (this.isInShortRange(this.prevPulseWidth))) {
                    // Header detected after a stable run, or while deep squelch is active
                    headerFound = ((this.streakCount >= HIST_SIZE) && (this.histAverage >= this.reader.lowBoundSamples) && (this.histAverage <= this.reader.highBoundSamples))
                            || ((this.deepSquelchFlag == 2) && (this.deepSquelchCounter > 0));
                }

                // Enters COMPLETE with recomputed thresholds, an emptied formatBuffer and both
                // slots at 0.
                if (headerFound) {
                    // The first toggle in advanceState starts from level 1.
                    this.prevState = 1;
                    this.reader.setState(DecodeState.COMPLETE);
                    this.updateThresholds();
                    for(int slot = 0; slot < ANALYSIS_WIN; ++slot)
                        this.formatBuffer[slot] = 0;

                    this.writeSlot = 0;
                    this.readSlot = 0;
                    if (this.deepSquelchFlag == 1) {
                        this.deepSquelchFlag = 2;
                    }

                    // Each header found uses up one step of deepSquelchCounter; once the counter
                    // is at 0, deep squelch is switched off.
                    if (this.deepSquelchCounter > 0) {
                        --this.deepSquelchCounter;
                    } else {
                        this.deepSquelchFlag = 0;
                    }
                } else if (this.isInPulseRange((double)(this.pulseWidth + this.prevPulseWidth))) {
                    // Accumulate pulse width into history buffer
                    ++this.streakCount;
                    // Records the min or max level before the edge that ended this pulse.
                    this.updateMaxMinSamples();
                    if (this.maxIndex == 21) {
                        this.updateThresholds();
                    }

                    int width = this.pulseWidth;
                    // Widths are accepted from the smaller of 0.35·bitSamples and bitSamples-2 up
                    // to the larger of 0.65·bitSamples and bitSamples+2. With bitSamples 20,
                    // scaledMin is 7, tightMin 18, scaledMax 13 and tightMax 22, so widths 7 to 22
                    // pass.
                    int scaledMin = (int)(this.reader.bitSamples * 0.7D / 2.0D);
                    int scaledMax = (int)(this.reader.bitSamples * 1.3D / 2.0D);
                    int bitWidth = (int)this.reader.bitSamples;
                    int tightMin = bitWidth - 2;
                    int tightMax = bitWidth + 2;

                    // Widths outside the expected range are recorded as an out-of-range marker
                    if (width < (scaledMin > tightMin ? tightMin : scaledMin) || width > (scaledMax < tightMax ? tightMax : scaledMax)) {
                        // One 9999 entry raises histAverage by about 208 (9999 / 48) until it is
                        // overwritten 48 pulses later.
                        width = 9999;
                    }

                    // Update running sum
                    this.histSum -= this.histBuffer[this.histIndex];
                    this.histSum += width;
                    this.histBuffer[this.histIndex] = width;
                    this.histAverage = (this.histSum / (double) HIST_SIZE);
                    this.histIndex = nextIndex(this.histIndex, HIST_SIZE);
                } else {
                    // A pair outside the pulse range ends reception.
                    this.reader.setState(DecodeState.SYNC);
                    this.reset(false);
                }
            } else if (this.reader.state == DecodeState.COMPLETE) {
                // Every transition in COMPLETE is queued, and classification consumes pulses
                // starting from readSlot.
                this.formatBuffer[this.writeSlot] = this.pulseWidth;

                // Multi-tier pattern analysis over the oldest pending pulses
                this.fillIndex = this.readSlot;
                this.slot1Index = nextIndex(this.fillIndex, ANALYSIS_WIN);
                this.slot2Index = nextIndex(this.slot1Index, ANALYSIS_WIN);
                this.slot3Index = nextIndex(this.slot2Index, ANALYSIS_WIN);
                // For example, readSlot 18 and writeSlot 3 give 3 + 20 - 18 = 5 pending pulses.
                if(this.writeSlot < this.readSlot)
                    this.copyLen = this.writeSlot + ANALYSIS_WIN - this.readSlot;
                else
                    this.copyLen = this.writeSlot - this.readSlot;
                // Needs at least five queued pulses besides the one just stored, so the four slots
                // read below hold measured widths; at most one pattern is classified per
                // transition.
                if(this.copyLen >= 5) {
                    int slot0 = this.formatBuffer[this.fillIndex];
                    int slot1 = this.formatBuffer[this.slot1Index];
                    int slot2 = this.formatBuffer[this.slot2Index];
                    int slot3 = this.formatBuffer[this.slot3Index];

                    // 4-slot pattern
                    if(this.isInLongRange(slot0 + slot1 + slot2 + slot3)) {
                        // Four pulses spanning the long range are read as two 0 symbols, consuming
                        // all four slots.
                        this.advanceState(0);
                        this.advanceState(0);
                    }
                    // 3-slot patterns
                    else if(this.isInLongRange(slot0 + slot1 + slot2) && this.isInScaledRange(slot0, 0.2D, 0.8D) && this.isInScaledRange(slot1, 0.2D, 0.8D) && this.isInScaledRange(slot2, 0.7D, 1.3D)) {
                        // Two pulses of 0.2 to 0.8 bitSamples followed by one of 0.7 to 1.3 give a
                        // 0 (two slots) and then a 1 (one slot).
                        this.advanceState(0);
                        this.advanceState(1);
                    } else if(this.isInLongRange(slot0 + slot1 + slot2) && this.isInScaledRange(slot0, 0.7D, 1.3D) && this.isInScaledRange(slot1, 0.2D, 0.8D) && this.isInScaledRange(slot2, 0.2D, 0.8D)) {
                        // The mirror order of widths gives a 1 and then a 0.
                        this.advanceState(1);
                        this.advanceState(0);
                    }
                    // 2-slot and single-slot patterns
                    else if(this.isInLongRange(slot0 + slot1) && this.isInScaledRange(slot0, 0.7D, 1.3D) && this.isInScaledRange(slot1, 0.7D, 1.3D)) {
                        // Two pulses of 0.7 to 1.3 bitSamples whose sum falls in the long range
                        // give two 1 symbols, one slot each.
                        this.advanceState(1);
                        this.advanceState(1);
                    } else if(this.isInPulseRange((double)(slot0 + slot1))) {
                        // A pair fitting the pulse range is one 0 symbol; the later tests look at
                        // slot0 alone, then treat slot0 as a 1 and test slot1 and slot2.
                        this.advanceState(0);
                    } else if(this.isInPulseRange((double)slot0)) {
                        this.advanceState(1);
                    } else if(this.isInScaledRange(slot0, 0.75D, 2.0D)) {
                        this.advanceState(1);
                    } else if(this.isInPulseRange((double)(slot1 + slot2))) {
                        // slot0 becomes a 1 and slots 1 and 2 become a 0, consuming three slots in
                        // all.
                        this.advanceState(1);
                        this.advanceState(0);
                    } else if(this.isInScaledRange(slot1, 0.75D, 2.0D)) {
                        // slot0 and slot1 each become a 1.
                        this.advanceState(1);
                        this.advanceState(1);
                    } else {
                        // No pattern matched -> sync reset
                        this.reader.setState(DecodeState.SYNC);
                        // An unmatched window drops decoding back to SYNC; the queued widths stay
                        // in formatBuffer until the next header clears it.
                        this.reset(false);
                    }
                }
                // Advanced after the pattern checks, so the pulse just stored is counted from the
                // next transition on.
                this.writeSlot = nextIndex(this.writeSlot, ANALYSIS_WIN);
                // Min/max tracking continues in COMPLETE, so the thresholds keep adapting during
                // the frame.
                this.updateMaxMinSamples();
                if(this.maxIndex == 21) {
                    this.updateThresholds();
                }
            }

            // Done for every reversal in any state, so the next pulse is measured from this edge.
            this.prevTransitionState = this.globalSampleIndex;
            this.prevWaveState = this.currentWaveState;
            this.prevPulseWidth = this.pulseWidth;
        } else if ((this.currentWaveState != 1) && (this.prevWaveState == 1)) {

            // Runs only for the first edge after construction, because prevWaveState starts at 1
            // and both update paths store 2 or 3 in it.
            this.prevTransitionState = this.globalSampleIndex;
            this.prevWaveState = this.currentWaveState;
            this.prevPulseWidth = 99999;
            this.reader.setState(DecodeState.SYNC);
            this.reset(false);
        }

        // Right after a transition this makes the count 1.
        this.silentSampleCount = (this.silentSampleCount + 1);

        // Timeout: no transition for too long -> reset to SYNC
        if(this.silentSampleCount > this.reader.sixBitSamples) {
            // With no edge for more than sixBitSamples samples, reception is abandoned.
            this.silentSampleCount = 0;
            this.reader.setState(DecodeState.SYNC);
            this.reset(false);
        }
        // Shifting keeps each tap N slots behind; idx_minus1 takes the slot just written before
        // sampleIndex advances.
        this.idx_minus11 = this.idx_minus10;
        this.idx_minus10 = this.idx_minus9;
        this.idx_minus9 = this.idx_minus8;
        this.idx_minus8 = this.idx_minus7;
        this.idx_minus7 = this.idx_minus6;
        this.idx_minus6 = this.idx_minus5;
        this.idx_minus5 = this.idx_minus4;
        this.idx_minus4 = this.idx_minus3;
        this.idx_minus3 = this.idx_minus2;
        this.idx_minus2 = this.idx_minus1;
        this.idx_minus1 = sampleIndex;
        if(this.sampleIndex < FILTER_TAPS - 1)
            this.sampleIndex = (sampleIndex + 1);
        else
            this.sampleIndex = 0;
        // bufferHead moves in lockstep with sampleIndex, staying ten slots behind it.
        this.idx_bufHead_minus1 = this.bufferHead;
        this.bufferHead = (bufferHead + 1);
        if(this.bufferHead >= FILTER_TAPS)
            this.bufferHead = 0;
        this.globalSampleIndex += 1L;
        // Returns the reader's frameReady flag as it stands after this sample.
        return this.reader.frameReady;
    }

    // Step back by delta positions in the ring buffer
    private static int wrapIndex(int idx, int delta) {
        // Java's % keeps the sign of the dividend, so adding 64 and applying % again maps negative
        // values into 0..63: wrapIndex(0, 10) = (-10 + 64) % 64 = 54.
        int prev = idx - delta;
        return (prev % FILTER_TAPS + FILTER_TAPS) % FILTER_TAPS;
    }

    /**
     * Uses inclusive bounds as multiples of reader.bitSamples; with bitSamples 20, factors 0.7 and
     * 1.3 accept 14 to 26.
     */
    private boolean isInScaledRange(double value, double lowFactor, double highFactor) {
        return value >= this.reader.bitSamples * lowFactor && value <= this.reader.bitSamples * highFactor;
    }

    /**
     * Uses inclusive bounds; its lower edge is the upper edge of isInShortRange, and its upper
     * edge is where the header pair range begins.
     */
    private boolean isInPulseRange(double width) {
        return width >= this.reader.upperBoundSamples && width <= this.reader.longBitSamples;
    }

    private boolean isInShortRange(double width) {
        return width >= this.reader.quarterBitSamples && width <= this.reader.upperBoundSamples;
    }

    /**
     * Starts where the header pair range ends (veryLongBitSamples) and runs to
     * extraLongBitSamples, inclusive.
     */
    private boolean isInLongRange(double width) {
        return width >= this.reader.veryLongBitSamples && width <= this.reader.extraLongBitSamples;
    }

    // 0: two pulses consumed, level kept; 1: one pulse consumed, level toggled
    private void advanceState(int symbol) {
        // Any symbol other than 0 or 1 changes nothing; readSlot always moves by the number of
        // queued pulses the symbol stands for.
        if(symbol == 0) {
            this.nextState = this.prevState;
            this.reader.feedBit(this.nextState);
            this.readSlot = nextIndex(this.readSlot, ANALYSIS_WIN);
            this.readSlot = nextIndex(this.readSlot, ANALYSIS_WIN);
            return;
        }
        if(symbol == 1) {
            byte bit = this.prevState;
            if(bit == 0) {
                bit = 1;
            } else {
                // A level of 2 maps to itself, so toggling alternates only once prevState is 0 or
                // 1.
                bit = bit == 1 ? (byte) 0 : (byte) 2;
            }
            this.nextState = bit;
            this.reader.feedBit(this.nextState);
            this.prevState = this.nextState;
            this.readSlot = nextIndex(this.readSlot, ANALYSIS_WIN);
        }
    }

    // Advance an index, wrapping to 0 at size
    private static int nextIndex(int idx, int size) {
        // Used with sizes 20, 24 and 48; for example, nextIndex(19, 20) = 0.
        int next = idx + 1;
        if(next >= size)
            return 0;
        else
            return next;
    }

    /**
     * Names for the values step stores in currentWaveState and prevWaveState, where RISING means
     * the quantized level went up; step writes the same literals directly.
     */
    private static final class Slope {
        protected Slope() {
        }

        public static final int FLAT = 1;
        public static final int RISING = 2;
        public static final int FALLING = 3;
        private static final int[] ALL = {FLAT, RISING, FALLING};

    }

    /**
     * The values step compares _mode against; for any other value no mode branch runs, and step
     * writes nothing to quantizedSamples.
     */
    static final class FilterMode {
        protected FilterMode() {
        }

        public static final int MODE_1 = 1;
        public static final int MODE_2 = 2;
        public static final int MODE_3 = 3;
        public static final int MODE_4 = 4;
        public static final int MODE_5 = 5;
        private static final int[] ALL = {MODE_1, MODE_2, MODE_3, MODE_4, MODE_5};

    }

    /**
     * Values compared against reader.mode; ON switches off the adaptive thresholds and min/max
     * tracking.
     */
    static final class ChannelFlag {
        protected ChannelFlag() {
        }

        public static final int OFF = 1;
        public static final int ON = 2;
        private static final int[] ALL = {OFF, ON};

    }
}
