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

    /**
     * A fresh stand-in, seeded anew, on the port of the running one (the app reads the REST URL
     * once, when it starts): for tests that need the seed's state, such as a live sale's first lot.
     */
    public static synchronized AuctionsServer restartServer() throws IOException {
        int port = java.net.URI.create(server.url()).getPort();
        server.stop();
        server = AuctionsServer.start(port);
        return server;
    }

    /**
     * Signs the seed user in the way the app's sign-in screen does (UserController.login on the
     * job queue) and waits until the app holds the token and the user's profile; fails otherwise.
     */
    public static void signIn() {
        Object[] result = new Object[1];
        Object listener = new SignInListener(result);
        de.greenrobot.event.EventBus.getDefault().register(listener);
        try {
            com.fentazo.auctions.bidding.UserController.login(RuntimeEnvironment.getApplication(), USER, PASSWORD);
            if (!waitUntil(() -> result[0] != null) || result[0] instanceof Throwable) {
                throw new AssertionError("sign-in failed: " + result[0], (Throwable) (result[0] instanceof Throwable ? result[0] : null));
            }
            waitUntil(() -> com.fentazo.auctions.util.BaseApplication.getAppInstance().getUserController().customerDetails != null);
        } finally {
            de.greenrobot.event.EventBus.getDefault().unregister(listener);
        }
    }

    /** Receives the outcome of {@link #signIn()}. */
    public static final class SignInListener {
        private final Object[] result;

        SignInListener(Object[] result) {
            this.result = result;
        }

        public void onEventMainThread(com.fentazo.auctions.event.LoginSuccessEvent event) {
            result[0] = Boolean.TRUE;
        }

        public void onEventMainThread(com.fentazo.auctions.event.LoginErrorEvent event) {
            result[0] = event.getError() != null ? event.getError() : new Throwable("login error");
        }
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

    /**
     * Runs the service of the given class that the app asked to start, as the system would (Robolectric
     * only records startService): creates it and hands it the last such intent; null if none was asked.
     */
    public static <T extends android.app.Service> T runStartedService(Class<T> cls) {
        Intent intent = null;
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) {
                intent = next;
            }
        }
        return intent == null ? null : Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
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
