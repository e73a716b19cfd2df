package com.lantafen.protocol.sdk.comm;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Build;

import com.lantafen.protocol.Logger2;
import com.zalratec.core.CardReader;
import com.zalratec.core.ReaderListener;
import com.zalratec.core.ReaderSettings;
import com.zalratec.core.protocol.encoder.MultiBaudEncoder;
import com.zalratec.core.protocol.encoder.PreambleEncoder;
import com.zalratec.core.protocol.encoder.SimpleEncoder;
import com.zalratec.core.protocol.encoder.ToneEncoder;
import com.zalratec.core.protocol.task.TaskHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The audio-jack link to a reader. A command is turned into a tone burst by the ToneEncoder that
 * the settings pick and played on the audio output; the reader answers on the microphone line,
 * where a recording thread hands the samples to the settings' decoder for the current device type.
 * Decoded frames go to the read that waits for them, or to the frame handler between reads.
 */
public final class ReaderChannel {

    /** Asked between waits whether the read should give up. */
    public interface CancelCheck {
        boolean isCancelled();
    }

    /** Sees the frames a read collected; returns false to keep waiting for more. */
    public interface ResponseListener {
        boolean onResponse(List<byte[]> responses);

        void onCommandDetected();
    }

    /** How a read ended. */
    public enum Status {
        SUCCESS,
        TIMEOUT,
        CANCELLED,
        FAILED
    }

    /** The outcome of one read: its status and the frames received. */
    public static final class Response {
        public final Status status;
        public List<byte[]> payloads;

        public Response(Status status, List<byte[]> payloads) {
            this.status = status;
            this.payloads = payloads;
        }

        /** The read could not run or was cancelled. */
        public boolean isFailed() {
            return status == Status.FAILED || status == Status.CANCELLED;
        }

        public boolean isTimedOut() {
            return status == Status.TIMEOUT;
        }

        /** Frames arrived and the listener accepted them. */
        public boolean isValid() {
            return status == Status.SUCCESS && payloads != null && !payloads.isEmpty();
        }
    }

    /** Holds the handler that gets frames arriving while no read waits. */
    public static final class FrameHandler {
        private volatile TaskHandler target;

        public void setHandler(TaskHandler handler) {
            this.target = handler;
        }

        void dispatch(byte[] frame) {
            TaskHandler h = target;
            if (h != null) {
                h.onFrame(frame);
            }
        }
    }

    /** A second listener that the connect and disconnect of the audio link are told to. */
    public static volatile ReaderListener listener;

    public final ToneControl toneControl = new ToneControl();
    public final FrameHandler handler = new FrameHandler();
    public volatile boolean running;
    public volatile boolean headsetAttached;

    private final ReaderListener readerListener;
    private final Context context;
    private final CardReader.ConnectionManager connection;
    private final LinkedBlockingQueue<byte[]> frames = new LinkedBlockingQueue<byte[]>();
    private volatile boolean waiting;
    private volatile boolean aborted;
    private volatile boolean listeningForAnswer;
    private ReaderSettings settings = new ReaderSettings();
    private int retryCount = 1;
    private Thread recordThread;

    public ReaderChannel(ReaderListener listener, Context context, CardReader.ConnectionManager connection) {
        this.readerListener = listener;
        this.context = context;
        this.connection = connection;
    }

    /** Prepares the channel for a new session: pending frames and an earlier abort are dropped. */
    public void open() {
        frames.clear();
        aborted = false;
    }

    /** Starts the recording thread that turns the microphone signal into frames. */
    public synchronized void start() {
        if (running) {
            return;
        }
        running = true;
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                record();
            }
        }, "ReaderChannel-record");
        recordThread.setDaemon(true);
        recordThread.start();
    }

    /** Stops recording; a read in progress ends with what it has. */
    public synchronized void stop() {
        running = false;
        listeningForAnswer = false;
        if (recordThread != null) {
            recordThread.interrupt();
            recordThread = null;
        }
    }

    /** Ends the read in progress. */
    public void abort() {
        aborted = true;
        frames.offer(new byte[0]);
    }

    public void cancel() {
        abort();
    }

    public void reset() {
        frames.clear();
        aborted = false;
        toneControl.setTone(null);
    }

    public void release() {
        stop();
        frames.clear();
    }

    public void close() {
        release();
        handler.setHandler(null);
    }

    public void setRetryCount(int count) {
        this.retryCount = Math.max(1, count);
    }

    /** Takes the settings of the (possibly changed) device type again. */
    public void reconfigure() {
        applySettings(settings);
    }

    public void applySettings(ReaderSettings settings) {
        if (settings != null) {
            this.settings = settings;
        }
    }

    /** Expects an answer without sending anything: frames from now on belong to the next read. */
    public void startListening() {
        frames.clear();
        listeningForAnswer = true;
    }

    /**
     * Plays the command (null sends nothing and only listens) and collects the frames that arrive
     * until the listener accepts them, the timeout (seconds) passes, or the read is cancelled.
     * Each try of retryCount replays the command.
     */
    public Response read(byte[] command, double timeout, CancelCheck cancel, ResponseListener responseListener,
                         boolean ksn, boolean firstAttempt) {
        if (!headsetAttached && !running) {
            Logger2.warn("SDK::ReaderChannel", "read without an attached reader");
            return new Response(Status.FAILED, null);
        }
        aborted = false;
        if (!listeningForAnswer) {
            frames.clear();
        }
        listeningForAnswer = false;
        waiting = true;
        try {
            for (int attempt = 0; attempt < retryCount; attempt++) {
                if (command != null && !play(command)) {
                    return new Response(Status.FAILED, null);
                }
                List<byte[]> received = new ArrayList<byte[]>();
                long deadline = System.currentTimeMillis() + (long) (timeout * 1000);
                while (true) {
                    if (aborted || (cancel != null && cancel.isCancelled())) {
                        return new Response(Status.CANCELLED, null);
                    }
                    long left = deadline - System.currentTimeMillis();
                    if (left <= 0) {
                        break;
                    }
                    byte[] frame;
                    try {
                        frame = frames.poll(Math.min(left, 100), TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        return new Response(Status.CANCELLED, null);
                    }
                    if (frame == null || frame.length == 0) {
                        continue;
                    }
                    received.add(frame);
                    if (responseListener == null || responseListener.onResponse(received)) {
                        return new Response(Status.SUCCESS, received);
                    }
                }
                if (!received.isEmpty()) {
                    return new Response(Status.SUCCESS, received);
                }
            }
            return new Response(Status.TIMEOUT, null);
        } finally {
            waiting = false;
        }
    }

    /** Hands a frame the decoder completed to the waiting read, or to the handler. */
    public void deliver(byte[] frame) {
        if (frame == null) {
            return;
        }
        if (waiting || listeningForAnswer) {
            frames.offer(frame);
        } else {
            handler.dispatch(frame);
        }
    }

    private ToneEncoder encoder() {
        ToneEncoder encoder;
        if (settings.speedMode == 1) {
            encoder = new MultiBaudEncoder();
        } else if (settings.version == 1) {
            encoder = new PreambleEncoder();
        } else {
            encoder = new SimpleEncoder();
        }
        encoder.settings = settings;
        return encoder;
    }

    private boolean play(byte[] command) {
        try {
            AudioTrack track = encoder().encode(command);
            if (track == null) {
                return false;
            }
            track.play();
            // A static track plays on after play() returns and stop() cuts it off at once, so the
            // burst is given its length to play out first.
            if (Build.VERSION.SDK_INT >= 23) {
                try {
                    Thread.sleep(1000L * track.getBufferSizeInFrames() / track.getSampleRate());
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            track.stop();
            track.release();
            return true;
        } catch (RuntimeException e) {
            Logger2.warn("SDK::ReaderChannel", "play failed: " + e);
            return false;
        }
    }

    private void record() {
        int rate = settings.sampleRate > 0 ? settings.sampleRate : 48000;
        int size = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (size <= 0) {
            size = 4096;
        }
        AudioRecord recorder;
        try {
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, size * 2);
            recorder.startRecording();
        } catch (RuntimeException e) {
            Logger2.warn("SDK::ReaderChannel", "no audio input: " + e);
            return;
        }
        short[] samples = new short[size];
        try {
            while (running) {
                int n = recorder.read(samples, 0, samples.length);
                if (n <= 0) {
                    continue;
                }
                CardReader.Decoder decoder = settings.decoderFor(CardReader.getDeviceModel());
                if (decoder != null) {
                    byte[] frame = decoder.decode(samples, n);
                    if (frame != null) {
                        deliver(frame);
                    }
                }
            }
        } finally {
            recorder.stop();
            recorder.release();
        }
    }
}
