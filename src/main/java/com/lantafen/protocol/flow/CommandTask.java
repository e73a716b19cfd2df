/*
 * Runs one raw command exchange with the reader on the caller's thread rather than on a task
 * thread. runCommand silences the tone output and sends the bytes through the CommService read
 * call, passing this task as both cancel check and response listener. It turns the outcome into a
 * byte array, then stops the channel and asks TaskManager to clear its task state.
 */
package com.lantafen.protocol.flow;

import com.zalratec.core.CardReaderUtil;
import com.zalratec.core.DecodeBuffer;
import com.lantafen.protocol.CommService;
import com.lantafen.protocol.Logger2;
import com.lantafen.protocol.sdk.comm.ReaderChannel;

/**
 * Task subclass for a single command exchange, run synchronously by
 * TaskManager on the calling thread.
 */
public final class CommandTask extends Task {

    private final byte[] command;

    public CommandTask(TaskManager taskManager, CommService readerSdk, byte[] command) {
        super(taskManager, readerSdk);
        this.command = command;
    }

    @Override
    public final TaskManager.Action getAction() {
        return TaskManager.Action.Command;
    }

    @Override
    public final void onCommandDetected() {
        Logger2.info(logTag, "command detected");
    }

    /** Sends the command, stores the response in the buffer if one is given, then resets the task state. */
    public final boolean runCommand(DecodeBuffer buffer) {
        detachState();

        // Send the command and wait for the response
        if (buffer != null) {
            // Argument 0 selects the longer timeout, the default plus 2 seconds, for the path
            // whose reply is kept.
            buffer.data = exchange(0);
        } else {
            // No-wait path: argument 1 uses the plain default timeout and the result is dropped.
            exchange(1);
        }

        // Stop and clean up
        cleanup();
        Logger2.info(logTag, " to do task_signalStoppedStatus.");
        taskManager.resetTaskState();
        Logger2.info(logTag, "task_signalStoppedStatus ok.");

        // Always true. A failed or timed-out exchange shows up only in buffer.data.
        return true;
    }

    /**
     * Returns null when the read failed or had no payload list. Returns a single zero byte when
     * the read timed out, was invalid, or had an empty list, where get(0) throws. Otherwise
     * returns the first payload.
     */
    private byte[] exchange(int retries) {
        ReaderChannel.Response response;
        if (retries == 1) {
            response = manager.readCardData(command, CardReaderUtil.defaultTimeout, this, this);
        } else {
            response = manager.readCardData(command, CardReaderUtil.defaultTimeout + 2.0, this, this);
        }

        if (response.isFailed()) {
            return null;
        }

        if (response.isTimedOut()) {
            return new byte[1];
        }

        if (response.payloads == null) {
            return null;
        }

        byte[] data;
        try {
            if (response.isValid()) {
                data = response.payloads.get(0);
            } else {
                data = new byte[1];
            }
            Logger2.info("**getResponse**", CardReaderUtil.encodeHex(data));
            return data;
        } catch (IndexOutOfBoundsException e) {
            return new byte[1];
        }
    }

    @Override
    protected final Runnable createCallback() {
        // runCommand never goes through run(), so no completion callback is built.
        return null;
    }
}
