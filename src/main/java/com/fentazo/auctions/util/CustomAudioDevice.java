package com.fentazo.auctions.util;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.opentok.android.BaseAudioDevice;

import java.nio.ByteBuffer;

/**
 * The audio device of the live sale video: it plays the subscribed stream's audio through the
 * speaker (an AudioTrack fed from the session's audio bus on a thread of its own) and captures
 * nothing, since a viewer only listens.
 */
public class CustomAudioDevice extends BaseAudioDevice {

    private static final int SAMPLE_RATE = 44100;
    private static final int CHANNELS = 1;
    /** 10 ms of 16-bit mono samples per read. */
    private static final int FRAMES_PER_READ = SAMPLE_RATE / 100;

    private final Context context;
    private final AudioSettings renderSettings = new AudioSettings(SAMPLE_RATE, CHANNELS);
    private final AudioSettings captureSettings = new AudioSettings(SAMPLE_RATE, CHANNELS);

    private AudioTrack audioTrack;
    private Thread renderThread;
    private volatile boolean rendering;

    public CustomAudioDevice(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public boolean initCapturer() {
        return true;
    }

    @Override
    public boolean startCapturer() {
        return true;
    }

    @Override
    public boolean stopCapturer() {
        return true;
    }

    @Override
    public boolean destroyCapturer() {
        return true;
    }

    @Override
    public boolean initRenderer() {
        int minSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        audioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, FRAMES_PER_READ * 2 * 2), AudioTrack.MODE_STREAM);
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.setSpeakerphoneOn(getOutputMode() == OutputMode.SpeakerPhone);
        }
        return true;
    }

    @Override
    public boolean startRenderer() {
        if (audioTrack == null) {
            return false;
        }
        rendering = true;
        audioTrack.play();
        renderThread = new Thread(new Runnable() {
            @Override
            public void run() {
                ByteBuffer buffer = ByteBuffer.allocateDirect(FRAMES_PER_READ * 2);
                byte[] samples = new byte[FRAMES_PER_READ * 2];
                while (rendering) {
                    buffer.clear();
                    int frames = getAudioBus().readRenderData(buffer, FRAMES_PER_READ);
                    if (frames <= 0) {
                        continue;
                    }
                    buffer.get(samples, 0, frames * 2);
                    audioTrack.write(samples, 0, frames * 2);
                }
            }
        }, "CustomAudioDevice-render");
        renderThread.start();
        return true;
    }

    @Override
    public boolean stopRenderer() {
        rendering = false;
        if (renderThread != null) {
            try {
                renderThread.join(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            renderThread = null;
        }
        if (audioTrack != null) {
            audioTrack.stop();
        }
        return true;
    }

    @Override
    public boolean destroyRenderer() {
        stopRenderer();
        if (audioTrack != null) {
            audioTrack.release();
            audioTrack = null;
        }
        return true;
    }

    @Override
    public int getEstimatedCaptureDelay() {
        return 0;
    }

    @Override
    public int getEstimatedRenderDelay() {
        return 0;
    }

    @Override
    public AudioSettings getCaptureSettings() {
        return captureSettings;
    }

    @Override
    public AudioSettings getRenderSettings() {
        return renderSettings;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }
}
