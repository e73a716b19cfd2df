package com.bbpos.audio;

import java.util.Hashtable;

/**
 * After a 100 ms pause, cut short if interrupted, this calls onDataTable with null.
 */
final class devices$1 implements Runnable {

    final devices this$0;

    devices$1(devices outer) {
        this.this$0 = outer;
    }

    @Override
    public final void run() {
        try {
            Thread.sleep(100L);
        } catch (InterruptedException e) {
            ;
        }

        this.this$0.listener.onDataTable(Hashtable.class.cast((Object) null));
    }
}
