package com.lantafen.bluetooth;

/**
 * Marker type handed to the reader controllers by their handlers.
 */
public interface ReaderToken
{
}
