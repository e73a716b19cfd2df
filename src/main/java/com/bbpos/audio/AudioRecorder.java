package com.bbpos.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;

/**
 * The reader-to-phone half of the audio link, and the queue of the command in flight. It records
 * the headset microphone line, runs each sample through SignalDecoder, and hands each frame that
 * comes out to the controller: data frames to dispatchCommand, status frames to
 * onCommandReceived. A data command waits in the queue until the reader's reply clears it; with no
 * reply it is resent, and after the last resend the controller gets COMM_ERROR.
 */
final class AudioRecorder {

    private static final int REPLY_TIMEOUT_MS = 2500;
    private static final int MAX_RETRIES = 2;

    /** Set by the presence check: a reader that stays silent ends it without COMM_ERROR. */
    volatile boolean deviceCheckPending;

    private final EmvSwipeController controller;
    private QueuedCommand queued;
    private long deadline;
    private volatile boolean recording;
    private Thread thread;
    private AudioRecord record;
    private SignalDecoder decoder;

    AudioRecorder(EmvSwipeController controller, Context context) {
        this.controller = controller;
    }

    /**
     * A data command is queued and sent unless another one is still waiting for its reply (then
     * false). A status frame is sent at once, and acknowledges the queued command with its byte.
     */
    synchronized boolean enqueue(QueuedCommand command) {
        if (command instanceof PadKeys) {
            if (queued != null) {
                return false;
            }
            queued = command;
            deadline = System.currentTimeMillis() + REPLY_TIMEOUT_MS;
        } else if (queued != null && queued.command == command.command) {
            queued = null;
        }
        PlaybackController player = AudioConfig.player;
        boolean sent = player != null && player.send(command.toFrame());
        if (!sent && queued == command) {
            queued = null;
        }
        return sent;
    }

    synchronized void retryLast() {
        if (queued != null && AudioConfig.player != null) {
            AudioConfig.player.retryCount++;
            deadline = System.currentTimeMillis() + REPLY_TIMEOUT_MS;
            AudioConfig.player.send(queued.toFrame());
        }
    }

    /** Command byte of the queued command, or -1. */
    synchronized int peekCommand() {
        return queued == null ? -1 : queued.command;
    }

    synchronized void clearQueue() {
        queued = null;
    }

    /** Starts recording with the settings for this phone, or those of a loaded config. */
    synchronized void startRecording() {
        AudioConfig.configureForDevice(false);
        open();
    }

    private synchronized void open() {
        if (recording) {
            return;
        }
        decoder = newDecoder();
        int size = Math.max(AudioRecord.getMinBufferSize(PlaybackController.SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 4096);
        record = new AudioRecord(AudioConfig.chanCount, PlaybackController.SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
        record.startRecording();
        recording = true;
        thread = new Thread(new Runnable() {
            public void run() {
                listen();
            }
        }, "EmvSwipe-recorder");
        thread.start();
    }

    void stopRecording() {
        Thread running;
        synchronized (this) {
            recording = false;
            running = thread;
            thread = null;
        }
        if (running != null && running != Thread.currentThread()) {
            try {
                running.join(1000);
            } catch (InterruptedException e) {
            }
        }
        synchronized (this) {
            if (record != null) {
                record.stop();
                record.release();
                record = null;
            }
        }
    }

    /** Takes changed decoder settings. */
    synchronized void reconfigure() {
        decoder = newDecoder();
    }

    /** Records again with the settings as they stand. */
    void restart() {
        stopRecording();
        open();
    }

    private static SignalDecoder newDecoder() {
        return new SignalDecoder(SignalDecoder.ChannelFlag.OFF, AudioConfig.sampleRate, AudioConfig.filterMode,
                AudioConfig.codecId);
    }

    private void listen() {
        short[] buffer = new short[512];
        while (recording) {
            AudioRecord source;
            synchronized (this) {
                source = record;
            }
            int count = source == null ? 0 : source.read(buffer, 0, buffer.length);
            if (count <= 0) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
            }
            for (int i = 0; i < count && recording; i++) {
                SignalDecoder current = decoder;
                if (current.step(buffer[i])) {
                    AudioDataDecoder reader = current.reader;
                    byte[] frame = new byte[reader.frameLength];
                    System.arraycopy(reader.previousBuffer, 0, frame, 0, frame.length);
                    reader.frameReady = false;
                    onFrame(frame);
                }
            }
            checkReplyTimeout();
        }
    }

    private void onFrame(byte[] frame) {
        deviceCheckPending = false;
        QueuedCommand received = QueuedCommand.fromFrame(frame);
        if (received instanceof PadKeys) {
            EmvSwipeController.dispatchCommand((PadKeys) received);
        } else if (received instanceof SecretKeys) {
            controller.onCommandReceived((SecretKeys) received);
        }
    }

    private void checkReplyTimeout() {
        synchronized (this) {
            if (queued == null || System.currentTimeMillis() < deadline) {
                return;
            }
            // The reader said it is working on the command: give it another period.
            if (EmvSwipeController.pendingResponse) {
                deadline = System.currentTimeMillis() + REPLY_TIMEOUT_MS;
                return;
            }
            if (AudioConfig.player != null && AudioConfig.player.retryCount < MAX_RETRIES) {
                retryLast();
                return;
            }
            queued = null;
        }
        if (deviceCheckPending) {
            deviceCheckPending = false;
            synchronized (EmvSwipeController.waitLock) {
                EmvSwipeController.waitLock.notifyAll();
            }
        } else {
            controller.onError(EmvSwipeController2.ErrorCode.COMM_ERROR, "");
        }
    }
}
