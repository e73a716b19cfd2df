package com.fentazo.auctions.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the app under Robolectric, its host here: the manifest's launcher activity (or the one
 * named), following the activities that each one starts, and prints the last screen's view tree.
 * Arguments: [activity class name] [--png FILE]. Unless the auctions.rest.url property names a
 * server, it starts the REST stand-in of stubs/ and points the app's settings at it.
 */
public final class Start {

    public static void main(String[] args) {
        for (int i = 0; i < args.length; i++) {
            if ("--png".equals(args[i]) && i + 1 < args.length) {
                System.setProperty(StartHost.PNG, args[++i]);
            } else {
                System.setProperty(StartHost.ACTIVITY, args[i]);
            }
        }
        try {
            Class.forName("com.fentazo.auctions.ui.SplashScreenActivity");
        } catch (ClassNotFoundException e) {
            System.err.println("The app is not in the build yet (see README: parts left out); nothing to start.");
            System.exit(2);
        }
        if (System.getProperty("auctions.rest.url") == null) {
            try {
                stubs.auctions.AuctionsServer server = stubs.auctions.AuctionsServer.start(0);
                System.setProperty("auctions.rest.url", server.url());
                System.setProperty("stripe.api.base", server.url().replace("/api/", "/stripe"));
                System.setProperty(StartHost.TIMED_SOCKET, server.timedSocketUrl());
                System.out.println("== REST stand-in at " + server.url());
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        // The app logs every HTTP exchange in full; the view tree is what the start prints.
        java.util.logging.Logger.getLogger("").setLevel(java.util.logging.Level.WARNING);
        Result result = new JUnitCore().run(StartHost.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
