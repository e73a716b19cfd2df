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
        // A fresh server knows no session: the app's sign-in state (a singleton that outlives a
        // test's application) starts signed out.
        if (com.fentazo.auctions.util.AuthController.getInstance() != null) {
            com.fentazo.auctions.util.AuthController.getInstance().clearTokens();
        }
        restartEventBusMainThreadDelivery();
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
        closeEarlierTestsActivities();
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

    /**
     * Call from @After in a class with several tests: drops the app's default EventBus, so the next
     * test's application makes a fresh one. The old one keeps the ended test's subscribers, and its
     * main-thread poster stays stuck when a test ends with a delivery queued on the reset looper
     * (then no onEventMainThread handler runs in later tests).
     */
    public static void dropEventBus() {
        try {
            java.lang.reflect.Field field = de.greenrobot.event.EventBus.class.getDeclaredField("defaultInstance");
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper (and waits for background jobs) until the condition holds or 20 s pass. */
    public static boolean waitUntil(BooleanSupplier condition) {
        closeEarlierTestsActivities();
        long end = System.currentTimeMillis() + 20000;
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

    private static final java.util.List<org.robolectric.android.controller.ActivityController<?>> LAUNCHED = new java.util.ArrayList<>();
    private static Object lastApplication;

    /**
     * Activities launched by earlier tests stay resumed (and on the app's static EventBus, and
     * Crouton's queue) unless stopped: stops them, so that they don't take this test's events.
     */
    private static void closeEarlierTestsActivities() {
        if (lastApplication == RuntimeEnvironment.getApplication()) {
            return;
        }
        lastApplication = RuntimeEnvironment.getApplication();
        for (java.util.Iterator<org.robolectric.android.controller.ActivityController<?>> it = LAUNCHED.iterator(); it.hasNext();) {
            org.robolectric.android.controller.ActivityController<?> c = it.next();
            if (c.get().getApplication() != RuntimeEnvironment.getApplication()) {
                it.remove();
                try {
                    c.pause().stop();
                } catch (RuntimeException ignored) {
                    // already paused or stopped by the test
                }
            }
        }
        try {
            de.keyboardsurfer.android.widget.crouton.Crouton.cancelAllCroutons();
        } catch (RuntimeException ignored) {
            // a crouton of a window that is gone
        }
        restartEventBusMainThreadDelivery();
    }

    /**
     * The static EventBus hands main-thread events to the main looper one message at a time and
     * sends no new message while it thinks one is pending. A test that ends with one pending leaves
     * it dropped by Robolectric's looper reset, and no later test would get a main-thread event:
     * starts the delivery again.
     */
    private static void restartEventBusMainThreadDelivery() {
        try {
            // Only an EventBus that exists already (made by an earlier test) can be stuck.
            java.lang.reflect.Field instance = de.greenrobot.event.EventBus.class.getDeclaredField("defaultInstance");
            instance.setAccessible(true);
            Object bus = instance.get(null);
            if (bus == null) {
                return;
            }
            java.lang.reflect.Field posterField = de.greenrobot.event.EventBus.class.getDeclaredField("mainThreadPoster");
            posterField.setAccessible(true);
            android.os.Handler poster = (android.os.Handler) posterField.get(bus);
            java.lang.reflect.Field active = poster.getClass().getDeclaredField("handlerActive");
            active.setAccessible(true);
            java.lang.reflect.Field queueField = poster.getClass().getDeclaredField("queue");
            queueField.setAccessible(true);
            Object queue = queueField.get(poster);
            java.lang.reflect.Field head = queue.getClass().getDeclaredField("head");
            head.setAccessible(true);
            synchronized (poster) {
                boolean pending;
                synchronized (queue) {
                    pending = head.get(queue) != null;
                }
                active.setBoolean(poster, pending);
                if (pending) {
                    poster.sendMessage(poster.obtainMessage());
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the activity an intent names, as the system would. */
    public static <T extends Activity> T launch(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            closeEarlierTestsActivities();
            org.robolectric.android.controller.ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
            LAUNCHED.add(controller);
            return controller.setup().visible().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
