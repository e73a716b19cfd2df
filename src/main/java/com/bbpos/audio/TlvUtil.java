package com.bbpos.audio;

import java.util.Hashtable;

/**
 * TLV helpers for reader data: length fields, and tables keyed by the names of known tags.
 */
final class TlvUtil {

    /** Tag, name pairs; a tag not listed keeps its hex as key. Text tags are read as ASCII. */
    private static final String[][] NAMES = {
            { "5A", "maskedPAN" }, { "5F20", "cardholderName" }, { "5F24", "expiryDate" },
            { "5F30", "serviceCode" }, { "57", "track2" }, { "9F02", "amount" }, { "5F2A", "currencyCode" },
            { "C0", "pinKsn" }, { "C1", "trackKsn" }, { "C2", "emvKsn" }, { "C4", "uid" },
            { "DF01", "formatID" } };

    private TlvUtil() {
    }

    /** BER length field as hex: one byte below 128, else 81 or 82 and the length. */
    static String encodeLength(int length) {
        if (length < 0x80) {
            return String.format("%02X", length);
        } else if (length < 0x100) {
            return String.format("81%02X", length);
        }
        return String.format("82%04X", length & 0xFFFF);
    }

    static Hashtable<String, String> parseTlv(String tlv) {
        Hashtable<String, String> table = new Hashtable<String, String>();
        for (Tlv item : TlvParser.parse(tlv)) {
            String key = item.tag;
            for (String[] name : NAMES) {
                if (name[0].equals(item.tag)) {
                    key = name[1];
                }
            }
            String value = item.value;
            if (key.equals("cardholderName")) {
                value = new String(ByteCodec.hexToBytes(value)).trim();
            }
            table.put(key, value);
        }
        return table;
    }
}
