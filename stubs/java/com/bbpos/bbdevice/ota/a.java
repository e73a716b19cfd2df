/*
 * Stand-in for the device maker's over-the-air update controller (com.bbpos.bbdevice.ota, served
 * by no registry): only the calls the project makes when it ends an update session. No update
 * service exists here, so they do nothing.
 */
package com.bbpos.bbdevice.ota;

public final class a {

    private a() {
    }

    /** Detaches the update session from its context and listener. */
    public static void a(Object context, Object listener) {
    }

    /** Ends the update session, with a message for its listener. */
    public static void a(boolean stopped, String message) {
    }
}
