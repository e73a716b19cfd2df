package com.fentazo.auctions.svc.xmpp;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the element the parser stands on (Smack hands providers the parser at the element's start
 * tag) into its text and its children's name/text pairs, up to and including its end tag.
 */
final class ProviderUtils {

    private ProviderUtils() {
    }

    static final class Element {
        String text = "";
        final List<String[]> children = new ArrayList<String[]>();

        String child(String name) {
            for (String[] c : children) {
                if (c[0].equals(name)) {
                    return c[1];
                }
            }
            return null;
        }
    }

    static Element read(XmlPullParser parser) throws Exception {
        Element element = new Element();
        String elementName = parser.getName();
        int depth = parser.getDepth();
        String childName = null;
        StringBuilder childText = new StringBuilder();
        StringBuilder text = new StringBuilder();
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG && parser.getDepth() == depth + 1) {
                childName = parser.getName();
                childText.setLength(0);
            } else if (event == XmlPullParser.TEXT) {
                if (childName != null) {
                    childText.append(parser.getText());
                } else if (parser.getDepth() == depth) {
                    text.append(parser.getText());
                }
            } else if (event == XmlPullParser.END_TAG) {
                if (parser.getDepth() == depth + 1 && childName != null) {
                    element.children.add(new String[]{childName, childText.toString().trim()});
                    childName = null;
                } else if (parser.getDepth() == depth && elementName.equals(parser.getName())) {
                    break;
                }
            } else if (event == XmlPullParser.END_DOCUMENT) {
                break;
            }
        }
        element.text = text.toString().trim();
        return element;
    }

    static long parseLong(String s) {
        if (s == null || s.length() == 0) {
            return 0;
        }
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return (long) Double.parseDouble(s.trim());
        }
    }
}
