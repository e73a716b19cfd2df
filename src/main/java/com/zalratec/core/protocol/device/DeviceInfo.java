package com.zalratec.core.protocol.device;

import android.content.Context;
import android.os.Build;

import com.zalratec.core.ReaderListener;

/**
 * The phone the SDK runs on, as logged when the link starts.
 */
public final class DeviceInfo {
    public final String manufacturer;
    public final String model;

    public DeviceInfo(ReaderListener listener, Context context) {
        this.manufacturer = Build.MANUFACTURER;
        this.model = Build.MODEL;
    }
}
