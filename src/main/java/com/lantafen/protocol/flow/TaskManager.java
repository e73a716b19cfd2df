/*
 * Launches and tracks reader tasks: connect() starts a ConnectTask on a new thread, while
 * sendCommand and sendCommandNoWait run a CommandTask synchronously on the caller's thread. Each
 * path first runs checkPreconditions. activeTask, activeTaskType and taskThread together describe
 * the running task. startTask sets them; stopTask cancels the task, joins its thread and clears
 * them. resetTaskState clears them later on the main thread, but only if the same task is still
 * recorded.
 */
package com.lantafen.protocol.flow;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zalratec.core.CaptureTypes.DeviceType;
import com.zalratec.core.CardReader;
import com.zalratec.core.CardReaderUtil;
import com.zalratec.core.DecodeBuffer;
import com.lantafen.protocol.ReaderHelper;
import com.zalratec.core.ReaderListener;
import com.lantafen.protocol.CommService;
import com.lantafen.protocol.Logger2;
import com.lantafen.protocol.sdk.comm.ReaderChannel;

/**
 * Manages the task lifecycle and checks task preconditions.
 */
public final class TaskManager {

    // ---- Enums ----

    public enum Action {
        Connect,
        Swipe,
        Command,
        FwUpdate,
        RemoteKeyInjection,
        AutoConfig,
        EMVL2
    }

    /**
     * Which type of task is currently running.
     */
    public enum TaskType {
        NONE_TASK,
        TASK_MSR,
        TASK_PIN,
        TASK_EMVL2,
        TASK_CONNECT,
        TASK_COMMAND,
        TASK_AUTO_CONFIG,
        TASK_POWER,
        TASK_FW_UPDATE,
        TASK_RKI,
        TASK_PRINT,
        TASK_LNI,
        TASK_TX
    }

    /**
     * Result of pre-condition checks and task launching.
     */
    public enum Result {
        SUCCESS,
        NO_READER,
        SDK_BUSY,
        NO_CONFIG,
        NOT_CONNECTED,
        NOT_SUPPORTED,
        NO_RESPONSE,
        BLE_CMD_OVERFLOW
    }

    // ---- Fields ----

    private volatile Task pendingTask = null;

    private double connectTimeout = 30.0;
    private double retryDelay = 5.0;
    private double commandTimeout = 30.0;

    private final double defaultTimeout = 32.0;
    private final Context context;
    private CommandTask commandTask;
    private CardReader.ConnectionManager config;
    /**
     * Null after construction, so the NO_READER check fails until it is assigned.
     */
    public CommService reader;
    /**
     * Passed to ConnectTask as its setBaudRate flag.
     */
    public boolean allowFallback;
    public double currentTimeout;
    public volatile TaskType activeTaskType;
    public final ReaderListener callback;
    private final ReaderHelper helper;
    /**
     * Non-null while a task holds the SDK. The SDK_BUSY check tests only this field.
     */
    volatile Task activeTask;
    volatile Thread taskThread;

    public TaskManager(ReaderListener callback, Context context, CardReader.ConnectionManager config) {
        this.callback = callback;
        this.helper = null;
        this.context = context;
        this.reader = null;
        this.activeTask = null;
        this.pendingTask = null;
        this.taskThread = null;
        this.config = config;
        this.activeTaskType = TaskType.NONE_TASK;
        this.currentTimeout = 32.0;
        this.allowFallback = true;
    }

    // ---- Public API ----

    public final Result connect() {
        Result preCheck = checkPreconditions(
                Result.NO_READER,
                Result.SDK_BUSY,
                Result.NO_CONFIG
        );
        if (preCheck != Result.SUCCESS) {
            return preCheck;
        }

        // Fetched before any task starts, so connect can open and start the channel itself when it
        // is idle.
        ReaderChannel taskToClose = this.reader.getReader();

        // Listening is stopped before the connect task probes the channel.
        if (this.reader.isListening()) {
            this.reader.stopListening();
        }

        // The channel is opened and started only when it is not already running.
        if (taskToClose != null && !taskToClose.running) {
            taskToClose.open();
            taskToClose.start();
            Logger2.info("SDK::TaskManager", "TaskManager -> task_start_connect");
        }

        this.allowFallback = true;
        // UNIMAG_PRO uses the tone probe instead of config frames.
        if (CardReader.getDeviceModel() == DeviceType.DEVICE_UNIMAG_PRO) {
            this.allowFallback = false;
        }

        ConnectTask connectTask = new ConnectTask(this, this.reader, this.allowFallback, this.config);
        startTask(connectTask, TaskType.TASK_CONNECT);
        // Called right after the thread starts, so the task may already be probing when the
        // listener gets this.
        callback.msgToConnectDevice();

        return Result.SUCCESS;
    }

    /**
     * activeTask is set before the thread starts, so a later checkPreconditions sees SDK_BUSY. The
     * thread is named after the action, for example "UMTask_Connect".
     */
    public final void startTask(Task task, TaskType type) {
        this.activeTask = task;
        this.activeTaskType = type;
        this.taskThread = new Thread(task);
        this.taskThread.setName("UMTask_" + this.activeTask.getAction().toString());
        this.taskThread.start();
    }

    public final void stopTask() {
        Logger2.info("===task_stop=====", "====  1 ====");
        if (this.activeTask == null) {
            // With no task there is nothing to cancel; only the transacting flag is cleared.
            CardReader.transacting = false;
            return;
        }

        Logger2.info("===task_stop=====", "====  2 ====");
        if (this.activeTask != null) {
            this.activeTask.cancel();
        }

        Logger2.info("===task_stop=====", "====  3 ====");
        if (this.taskThread != null) {
            // Interrupts are swallowed and join is retried until the thread ends. Calling this
            // from the task thread itself would wait forever.
            while (this.taskThread != null && this.taskThread.isAlive()) {
                try {
                    this.taskThread.join();
                } catch (InterruptedException e) {

                }
            }
        }

        Logger2.info("===task_stop=====", "====  4 ====");
        // Cleared synchronously here. A resetTaskState post from the stopped task then finds
        // activeTask no longer matches and does nothing.
        this.activeTask = null;
        this.activeTaskType = TaskType.NONE_TASK;
        this.taskThread = null;
    }

    public final Result sendCommand(byte[] p_cmd, DecodeBuffer p_resp) {

        // Precondition checks
        Result preCheck = checkPreconditions(
                Result.NO_READER, Result.SDK_BUSY, Result.NO_CONFIG
        );
        if (preCheck != Result.SUCCESS) {
            return preCheck;
        }

        // Strip leading 0x55 bytes for the log; the command itself is sent unchanged
        byte[] cmd = p_cmd;
        // Example: {0x55, 0x55, 0x02, 0x10} is logged as 0210. An all-0x55 or empty array is
        // logged unchanged, since nothing would remain.
        if (cmd != null) {
            int offset = 0;
            while (offset < cmd.length && cmd[offset] == 0x55) {
                offset++;
            }
            if (cmd.length - offset > 0) {
                byte[] stripped = new byte[cmd.length - offset];
                System.arraycopy(cmd, offset, stripped, 0, stripped.length);
                cmd = stripped;
            }
        }

        Logger2.info("**sendCommand**", p_cmd == null || cmd == null ? "null" : CardReaderUtil.bytesToHex(cmd));

        // Unlike connect, the CommandTask is not recorded as activeTask. It blocks this thread and
        // does not itself make the SDK report busy.
        this.commandTask = new CommandTask(this, this.reader, p_cmd);
        this.commandTask.runCommand(p_resp);

        Logger2.info("**getResponse**", "okay");
        // Hands whatever CommandTask stored (null, one zero byte, or the first payload) to the
        // listener's monitor.
        this.callback.dataInOutMonitor(p_resp.data,true);
        return Result.SUCCESS;
    }


    public final Result sendCommandNoWait(byte[] p_cmd) {

        // Precondition checks
        Result preCheck = checkPreconditions(
                Result.NO_READER, Result.SDK_BUSY, Result.NO_CONFIG
        );
        if (preCheck != Result.SUCCESS) {
            return preCheck;
        }

        // Strip leading 0x55 bytes for the log; the command itself is sent unchanged
        byte[] cmd = p_cmd;
        if (cmd != null) {
            int offset = 0;
            while (offset < cmd.length && cmd[offset] == 0x55) {
                offset++;
            }
            if (cmd.length - offset > 0) {
                byte[] stripped = new byte[cmd.length - offset];
                System.arraycopy(cmd, offset, stripped, 0, stripped.length);
                cmd = stripped;
            }
        }

        Logger2.info("**sendCommand**", p_cmd == null || cmd == null ? "null" : CardReaderUtil.bytesToHex(cmd));

        this.commandTask = new CommandTask(this, this.reader, p_cmd);
        // Passing null makes CommandTask use the shorter timeout and discard the reply; nothing
        // goes to the monitor.
        this.commandTask.runCommand(null);

        return Result.SUCCESS;
    }

    /**
     * Unified precondition checker:
     * only the requested flags are checked, others are skipped.
     *
     * @param checks which pre-conditions to verify
     * @return SUCCESS if all checks pass, or the first failing Result
     */
    public final Result checkPreconditions(Result... checks) {
        // Checks run in the caller's order, and the first failure is returned. NO_READER should
        // come before NO_CONFIG and NOT_CONNECTED, which call into reader.
        for (Result check : checks) {
            switch (check) {
                case SUCCESS:
                    // SUCCESS is not a check, so passing it is rejected.
                    throw new IllegalArgumentException();
                case NO_READER:
                    if (this.reader == null || !this.reader.isHeadsetAttached()) {
                        Logger2.warn("SDK::TaskManager", "Task not started: Reader not attached");
                        return check;
                    }
                    break;
                case SDK_BUSY:
                    if (this.activeTask != null) {
                        Logger2.warn("SDK::TaskManager", "Task not started: SDK busy");
                        return check;
                    }
                    break;
                case NO_CONFIG:
                    if (this.reader.getDeviceState() == null) {
                        Logger2.warn("SDK::TaskManager", "Task not started: SDK config not loaded");
                        return check;
                    }
                    break;
                case NOT_CONNECTED:
                    if (!this.reader.isListening()) {
                        Logger2.warn("SDK::TaskManager", "Task not started: SDK connection state is disconnected");
                        return check;
                    }
                    break;
                case NOT_SUPPORTED:
                    // Fails only for the UNIPAY_USB model, logged with the disconnected message.
                    if (CardReader.getDeviceModel() == DeviceType.DEVICE_UNIPAY_USB) {
                        Logger2.warn("SDK::TaskManager", "Task not started: SDK connection state is disconnected");
                        return check;
                    }
                    break;
                default:
                    // Other checks (e.g. BLE_CMD_OVERFLOW, NO_RESPONSE)
                    // are not used as preconditions
                    break;
            }
        }
        return Result.SUCCESS;
    }

    public final void resetTaskState() {
        // Captured now, while the calling task still runs, so the posted check can tell whether
        // another task was started meanwhile.
        final Task finishedTask = this.activeTask;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public final void run() {
                // If stopTask already cleared the state or a newer task was started, the state is
                // left alone.
                if (TaskManager.this.activeTask != finishedTask) {
                    return;
                }
                TaskManager.this.activeTask = null;
                TaskManager.this.activeTaskType = TaskType.NONE_TASK;
                TaskManager.this.taskThread = null;
            }
        });
    }
}
