/*
 * Base for reader tasks that run under TaskManager. The constructor pulls the listener, channel,
 * settings and tone control from the CommService. run() silences the tone, calls the subclass's
 * createCallback to do the blocking work, stops the channel, asks TaskManager to clear its state,
 * then runs the returned callback on the same thread. cancel() may be called from another thread:
 * it sets a volatile flag, aborts the channel and wakes waitBriefly.
 */
package com.lantafen.protocol.flow;

import android.os.Handler;
import android.os.Looper;

import com.zalratec.core.ReaderListener;
import com.zalratec.core.ReaderSettings;
import com.lantafen.protocol.CommService;
import com.lantafen.protocol.Logger2;
import com.lantafen.protocol.sdk.comm.ReaderChannel;
import com.lantafen.protocol.sdk.comm.Tone;
import com.lantafen.protocol.sdk.comm.ToneControl;

import java.util.List;

public abstract class Task implements ReaderChannel.CancelCheck, ReaderChannel.ResponseListener, Runnable {
    /**
     * The tone that was active before detachState silenced it.
     */
    private Tone savedState;
    protected ReaderListener readerListener = null;
    protected ReaderChannel commTask = null;
    protected ReaderSettings params = null;
    protected final TaskManager taskManager;
    protected final CommService manager;
    protected final ToneControl stateControl;
    protected final String logTag;
    /**
     * Volatile because stopTask sets it from another thread while the task thread reads it through
     * isCancelled.
     */
    volatile boolean cancelled = false;
    /**
     * Monitor shared by waitBriefly and cancel.
     */
    private final Object lock = new Object();

    protected Task(TaskManager taskManager, CommService readerSdk) {
        this.manager = readerSdk;
        if (this.manager != null) {
            this.readerListener = this.manager.getListener();
            this.commTask = this.manager.getReader();
            this.params = this.manager.getDeviceState();
        }
        if (this.commTask != null) {
            this.stateControl = this.commTask.toneControl;
        } else {
            this.stateControl = null;
        }
        this.taskManager = taskManager;
        // getAction is called here, before subclass fields are assigned, so overrides must not
        // depend on them. For example, Connect gives the tag "ConnectTask".
        this.logTag = new StringBuilder(String.valueOf(getAction().name())).append("Task").toString();
    }

    public abstract TaskManager.Action getAction();

    public final void cancel() {
        this.cancelled = true;
        if (this.commTask != null) {
            // Aborting the channel breaks a blocking read so the task thread can return.
            this.commTask.abort();
        }
        synchronized (this.lock) {
            // Wakes a task sleeping in waitBriefly so it can see the cancel without waiting out
            // the 400 ms.
            this.lock.notify();
        }
    }

    @Override
    public final boolean isCancelled() {
        return this.cancelled;
    }

    // ResponseListener defaults: accept every response, ignore detected commands
    @Override
    public boolean onResponse(List<byte[]> responses) {
        return true;
    }

    @Override
    public void onCommandDetected() {

    }

    protected final boolean waitBriefly() {
        long startTime = System.currentTimeMillis();
        try {
            synchronized (this.lock) {
                this.lock.wait(400);
            }
        } catch (InterruptedException e) {
        }
        // True when the wait ended early: a notify after 100 ms gives 100 < 400, so true. A full
        // 400 ms wait gives false, and the caller carries on.
        return System.currentTimeMillis() - startTime < 400;
    }

    protected abstract Runnable createCallback();

    protected static void postToMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    @Override
    public void run() {
        Logger2.info(this.logTag, "started");
        detachState();

        Runnable callback = createCallback();

        cleanup();
        this.taskManager.resetTaskState(); // Posts to main thread via Handler
        Logger2.info(this.logTag, "stopped");

        if (callback != null) {
            // Runs on the task thread itself, not posted to the main thread.
            callback.run();
        }
    }

    protected void cleanup() {
        if (this.commTask != null) {
            this.commTask.stop();
        }
        Logger2.info(this.logTag, "taskCleanup ok.");
    }

    /**
     * Returns true in every case.
     */
    protected final boolean detachState() {
        if (this.stateControl != null) {
            this.savedState = this.stateControl.getTone();
            this.stateControl.setTone(null);
        }
        return true;
    }
}
