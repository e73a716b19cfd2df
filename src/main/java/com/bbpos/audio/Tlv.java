package com.bbpos.audio;

/**
 * One BER-TLV item: its tag and value as upper-case hex, and the value's length in bytes.
 */
final class Tlv {

    final String tag;
    final int length;
    final String value;

    Tlv(String tag, int length, String value) {
        this.tag = tag;
        this.length = length;
        this.value = value;
    }
}
