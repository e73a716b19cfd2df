package com.zalratec.core;

/**
 * Encryption of the card data a reader delivers (DeviceState.transport).
 */
public enum EncryptType {
    CAPTURE_ENCRYPT_TYPE_NONE,
    CAPTURE_ENCRYPT_TYPE_TDES,
    CAPTURE_ENCRYPT_TYPE_AES,
    CAPTURE_ENCRYPT_TRANS_ARMOR,
    CAPTURE_ENCRYPT_TYPE_VOLTAGE,
    CAPTURE_ENCRYPT_TYPE_VISA_FPE,
    CAPTURE_ENCRYPT_TYPE_VERIFONE_FPE;
}
