package com.bbpos.audio;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.bbpos.reader.AudioJackReader;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Joins the stand-in reader to Robolectric's audio: the phone's headset output goes to the
 * reader, the reader's signal comes in as the microphone. The listener records each callback as
 * "name [args]".
 */
final class ReaderHarness {

    final AudioJackReader reader = new AudioJackReader();
    final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
    final EmvSwipeController2.EmvSwipeControllerListener listener =
            (EmvSwipeController2.EmvSwipeControllerListener) Proxy.newProxyInstance(
                    ReaderHarness.class.getClassLoader(),
                    new Class<?>[] { EmvSwipeController2.EmvSwipeControllerListener.class },
                    (proxy, method, args) -> {
                        if (method.getDeclaringClass() == Object.class) {
                            return method.getName().equals("hashCode") ? 0 : method.getName().equals("equals") ? false : "listener";
                        }
                        events.add(method.getName() + " " + (args == null ? "[]" : Arrays.deepToString(args)));
                        return null;
                    });
    private final ShadowAudioTrack.OnAudioDataWrittenListener headsetOut = (track, pcm, format) -> reader.onPhoneAudio(pcm);

    ReaderHarness() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int length, boolean blocking) {
                return reader.read(buffer, offset, length);
            }
        });
        ShadowAudioTrack.addAudioDataListener(headsetOut);
    }

    void close() {
        ShadowAudioTrack.removeAudioDataListener(headsetOut);
        ShadowAudioRecord.clearSource();
    }

    /** Plugs (or pulls) the reader: a headset with a microphone. */
    static void plug(Context context, boolean in) {
        context.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", in ? 1 : 0)
                .putExtra("microphone", in ? 1 : 0));
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next callback whose name starts with the prefix, running the main looper meanwhile. */
    String await(String prefix, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            idle();
            String event = events.poll(20, TimeUnit.MILLISECONDS);
            if (event != null && event.startsWith(prefix)) {
                return event;
            }
        }
        throw new AssertionError("no " + prefix + " within " + timeoutMs + " ms");
    }
}
