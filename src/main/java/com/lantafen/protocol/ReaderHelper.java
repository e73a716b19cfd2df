package com.lantafen.protocol;

/**
 * Helper a TaskManager may be given for device-specific task setup; the manager is built without
 * one, so it declares nothing yet.
 */
public interface ReaderHelper {
}
