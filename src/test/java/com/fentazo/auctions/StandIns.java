package com.fentazo.auctions;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.auctions.AuctionsServer;

/**
 * The tests' side of the stand-ins: a fresh REST stand-in that the app's settings point at (call
 * {@link #startServer()} from @BeforeClass, before the application starts), and ways to let the
 * app's main looper and background jobs run.
 */
public final class StandIns {

    public static final String USER = "ada@example.com";
    public static final String PASSWORD = "secret123";

    private static AuctionsServer server;

    private StandIns() {
    }

    public static synchronized AuctionsServer startServer() throws IOException {
        if (server != null) {
            server.stop();
        }
        server = AuctionsServer.start(0);
        System.setProperty("auctions.rest.url", server.url());
        System.setProperty("stripe.api.base", server.url().replace("/api/", "/stripe"));
        return server;
    }

    /** Runs the main looper (and waits for background jobs) until the condition holds or 10 s pass. */
    public static boolean waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** The next activity the app started, waiting for it as {@link #waitUntil} does; null if none. */
    public static Intent nextStartedActivity() {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** A finger's tap on a view: a press and a release on its middle. */
    public static void tap(android.view.View view) {
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Starts the activity an intent names, as the system would. */
    public static <T extends Activity> T launch(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().visible().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
