package com.zalratec.core;

/**
 * Kind of event a reader frame reports (DeviceState.protocolVersion).
 */
public enum EventType {
    EVENT_MSR_UNKNOWN,
    EVENT_MSR_CARD_DATA,
    EVENT_MSR_DATA_ERROR,
    EVENT_MSR_CANCEL_KEY,
    EVENT_MSR_BACKSPACE_KEY,
    EVENT_MSR_ENTER_KEY;
}
