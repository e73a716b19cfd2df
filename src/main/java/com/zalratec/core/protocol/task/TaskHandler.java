package com.zalratec.core.protocol.task;

/**
 * Gets the frames the audio channel decodes while no command waits for them (a swipe).
 */
public interface TaskHandler {
    void onFrame(byte[] frame);
}
