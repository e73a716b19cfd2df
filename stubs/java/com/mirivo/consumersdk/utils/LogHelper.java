/*
 * Stand-in for the log helper of a card-tokenizing SDK that no registry serves
 * (com.mirivo.consumersdk): only the members that the project calls.
 */
package com.mirivo.consumersdk.utils;

public final class LogHelper {

    public enum LogLevel { DEBUG, INFO, ERROR }
}
