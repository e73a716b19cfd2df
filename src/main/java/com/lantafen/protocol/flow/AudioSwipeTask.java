package com.lantafen.protocol.flow;

import com.lantafen.protocol.CommService;
import com.lantafen.protocol.sdk.comm.Tone;
import com.zalratec.core.ReaderListener;

/**
 * The swipe task of the audio-jack readers (UniMag): they draw their power from the 2000 Hz tone,
 * so it plays while the task waits for the card.
 */
public final class AudioSwipeTask extends SwipeTask {

    public AudioSwipeTask(TaskManager taskManager, CommService readerSdk, ReaderListener listener) {
        super(taskManager, readerSdk, listener);
    }

    @Override
    protected Tone waitingTone() {
        return Tone.T_2000Hz;
    }
}
