package com.zalratec.core;

/**
 * Runs the reader's second-response handling with the stored value.
 */
final class SecondResponseTask implements Runnable {

    private final int value;
    final CardReader reader;

    SecondResponseTask(CardReader reader, int arg) {
        this.reader = reader;
        this.value = arg;
    }

    @Override
    public final void run() {
        // Always passes 1 and null as the remaining arguments.
        reader.processSecondResponse(value, 1, null);
    }
}
