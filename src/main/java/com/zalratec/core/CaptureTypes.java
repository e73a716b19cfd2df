package com.zalratec.core;

/**
 * Types the SDK captures with; DeviceType names every reader model it can drive.
 */
public final class CaptureTypes {

    private CaptureTypes() {
    }

    /** The reader models, by transport: audio jack, USB, RS-232, Bluetooth and BLE. */
    public enum DeviceType {
        DEVICE_AUGUSTA,
        DEVICE_BTMAG,
        DEVICE_BTPAY,
        DEVICE_BTPAY_USB,
        DEVICE_KIOSK_III,
        DEVICE_MINISMART_II,
        DEVICE_NEO2_BT,
        DEVICE_NEO2_USB,
        DEVICE_SECUREMAG,
        DEVICE_SECUREMAG_KB,
        DEVICE_UNIJACK,
        DEVICE_UNIMAG,
        DEVICE_UNIMAG_PRO,
        DEVICE_UNIPAY,
        DEVICE_UNIPAY_I_V,
        DEVICE_UNIPAY_I_V_USB,
        DEVICE_UNIPAY_USB,
        DEVICE_UNKNOWN,
        DEVICE_VENDI,
        DEVICE_VP2000,
        DEVICE_VP3300_AJ,
        DEVICE_VP3300_AJ_USB,
        DEVICE_VP3300_BT,
        DEVICE_VP3300_BT_USB,
        DEVICE_VP3300_COM,
        DEVICE_VP3300_USB,
        DEVICE_VP8800,
        DEVICE_VP8800_BT;
    }
}
