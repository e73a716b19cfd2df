package com.bbpos.audio;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits hex text into BER-TLV items: multi-byte tags (low five bits all set in the first byte,
 * high bit set in each following byte but the last) and short or 0x81/0x82 long lengths.
 * Constructed items are not opened. A truncated item throws.
 */
final class TlvParser {

    private TlvParser() {
    }

    static List<Tlv> parse(String hex) {
        byte[] data = ByteCodec.hexToBytes(hex);
        List<Tlv> items = new ArrayList<Tlv>();
        int i = 0;
        while (i < data.length) {
            int tagStart = i;
            if ((data[i++] & 0x1F) == 0x1F) {
                while ((data[i] & 0x80) != 0) {
                    i++;
                }
                i++;
            }
            String tag = hex.substring(tagStart * 2, i * 2).toUpperCase();
            int length = data[i++] & 0xFF;
            if (length == 0x81) {
                length = data[i++] & 0xFF;
            } else if (length == 0x82) {
                length = ((data[i] & 0xFF) << 8) | (data[i + 1] & 0xFF);
                i += 2;
            }
            if (i + length > data.length) {
                throw new IllegalArgumentException("TLV " + tag + " truncated");
            }
            items.add(new Tlv(tag, length, hex.substring(i * 2, (i + length) * 2).toUpperCase()));
            i += length;
        }
        return items;
    }

    /** The first item with this tag, or null. */
    static Tlv findTag(List<Tlv> items, String tag) {
        for (Tlv item : items) {
            if (item.tag.equalsIgnoreCase(tag)) {
                return item;
            }
        }
        return null;
    }
}
