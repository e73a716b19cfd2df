package com.lantafen.protocol.flow;

import com.lantafen.protocol.CommService;
import com.lantafen.protocol.Logger2;
import com.lantafen.protocol.sdk.comm.ReaderChannel;
import com.lantafen.protocol.sdk.comm.Tone;
import com.zalratec.core.CardReaderUtil;
import com.zalratec.core.ReaderListener;

/**
 * Waits on the reader channel for one card swipe and hands it, parsed by MsrFrameParser, to the
 * listener; reports timeout code 10 when no card came within the channel's swipe timeout.
 */
public class SwipeTask extends Task {

    /** How long a swipe is waited for, in seconds. */
    static final double SWIPE_TIMEOUT = 30.0;

    private final ReaderListener listener;

    public SwipeTask(TaskManager taskManager, CommService readerSdk, ReaderListener listener) {
        super(taskManager, readerSdk);
        this.listener = listener;
    }

    @Override
    public final TaskManager.Action getAction() {
        return TaskManager.Action.Swipe;
    }

    /** The tone played while the task waits; none for a self-powered reader. */
    protected Tone waitingTone() {
        return null;
    }

    @Override
    protected final Runnable createCallback() {
        if (this.stateControl != null) {
            this.stateControl.setTone(waitingTone());
        }
        ReaderChannel.Response response = this.manager.readCardNoInput(SWIPE_TIMEOUT, this, this);
        if (this.stateControl != null) {
            this.stateControl.setTone(null);
        }
        if (response.isFailed()) {
            return null;
        }
        if (!response.isValid()) {
            Logger2.info(this.logTag, "no swipe");
            return new Runnable() {
                @Override
                public void run() {
                    listener.timeout(10);
                }
            };
        }
        final byte[] frame = response.payloads.get(0);
        Logger2.info(this.logTag, "swipe " + CardReaderUtil.formatBytes(frame));
        return new Runnable() {
            @Override
            public void run() {
                CardReaderUtil.MsrFrameParser.dispatchSwipe(listener, frame);
            }
        };
    }
}
