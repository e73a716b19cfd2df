/*
 * Fixed build switches: debug output is on and the log level is DEBUG.
 */
package com.mirivo.config;

import com.mirivo.consumersdk.utils.LogHelper;

/**
 * SDK build configuration.
 */
public final class SdkConfig {

    public static final boolean debugEnabled =
            Boolean.parseBoolean("true");

    public static final LogHelper.LogLevel logLevel = LogHelper.LogLevel.DEBUG;
}
