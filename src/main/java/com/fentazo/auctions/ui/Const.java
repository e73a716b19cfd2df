package com.fentazo.auctions.ui;

/** Timings shared by the screens of this package. */
public final class Const {

    /** How long a paused live sale room waits (ms) before it counts as left. */
    public static final long DELAY_ACTIVITY_POST_DESTROY_DELAY = 60000L;

    /** The tick (ms) of that wait. */
    public static final long DELAY_ACTIVITY_POST_DESTROY_TICK = 1000L;

    private Const() {
    }
}
