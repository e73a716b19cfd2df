package com.fentazo.auctions.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the app under Robolectric, its host here: the manifest's launcher activity (or the one
 * named), following the activities that each one starts, and prints the last screen's view tree.
 * Arguments: [activity class name] [--png FILE]. README gives the command.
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
        Result result = new JUnitCore().run(StartHost.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
