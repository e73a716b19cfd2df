/*
 * Stand-in for the device maker's controller types (com.bbpos.bbdevice001, served by no
 * registry): only the enums and code constants that the project maps.
 */
package com.bbpos.bbdevice001;

public class DeviceController {

    public enum CardEntryMode {
        SWIPE, INSERT, TAP, SWIPE_OR_INSERT, SWIPE_OR_TAP, INSERT_OR_TAP, SWIPE_OR_INSERT_OR_TAP,
        MANUAL_PAN_ENTRY, QR_CODE
    }

    public enum WorkingKeyMode {
        BY_DEVICE_16_BYTES_RANDOM_NUMBER, BY_DEVICE_8_BYTES_RANDOM_NUMBER, BOTH,
        BY_SERVER_16_BYTES_WORKING_KEY, BY_SERVER_8_BYTES_WORKING_KEY, STORED_IN_DEVICE_16_BYTES_KEY
    }

    public enum KeyType { TEK, TAK, TPK }

    public enum EncryptionMode {
        TDES_ECB, TDES_CBC, AES_ECB, AES_CBC, MAC_ANSI_X9_9, MAC_ANSI_X9_19, MAC_METHOD_1, MAC_METHOD_2
    }

    public enum PaddingMode { ZERO_PADDING, PKCS7 }

    public enum TlvStatus {
        SUCCESS, TAG_NOT_FOUND, INVALID_LENGTH, INVALID_TLV_FORMAT, BOOTLOADER_NOT_SUPPORTED,
        TAG_NOT_ALLOWED_TO_ACCESS, USER_DEFINED_DATA_NOT_ENALBLED, TAG_NOT_WRITTEN_CORRECTLY, INVALID_VALUE
    }

    public static final class CardDetectionState {
        public static final int WAITING_FOR_CARD = 1;
        public static final int CARD_DETECTED = 2;
        public static final int WAITING_CARD_REMOVAL = 3;
        public static final int CARD_REMOVED = 4;
        public static final int TIMEOUT = 5;
        public static final int CARD_NOT_SUPPORTED = 6;
        public static final int MULTIPLE_CARD_DETECTED = 7;
    }

    public static final class SessionError {
        public static final int FIRMWARE_NOT_SUPPORTED = 1;
        public static final int INVALID_SESSION = 2;
        public static final int INVALID_VENDOR_TOKEN = 3;
        public static final int SESSION_NOT_INITIALIZED = 4;
    }

    public static final class VasResult {
        public static final int SUCCESS = 1;
        public static final int VAS_DATA_NOT_FOUND = 2;
        public static final int VAS_DATA_NOT_ACTIVATED = 3;
        public static final int USER_INTERVENTION_REQUIRED = 4;
        public static final int INCORRECT_COMMAND_DATA = 5;
        public static final int UNSUPPORTED_APP_VERSION = 6;
        public static final int NON_VAS_CARD_DETECTED = 7;
    }
}
