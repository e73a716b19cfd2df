package com.fentazo.auctions.svc.xmpp.packets;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/** The state of the room's auction. */
public class AuctionInfoMessage implements PacketExtension {

    public static final String ELEMENT = "auction";
    public static final String NAMESPACE = "http://xmpp.quickable.com/auctionv1/auction-info";

    /** Start time, server clock, in seconds. */
    public long a;

    /** Start time on the local clock, in ms (set by the receiver). */
    public long b;

    /** Starting price. */
    public String c;

    /** Winning price. */
    public String d;

    /** Winner's JID. */
    public String e;

    /** Status. */
    public String f;

    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    @Override
    public String toXML() {
        StringBuilder xml = new StringBuilder();
        xml.append('<').append(ELEMENT).append(" xmlns=\"").append(NAMESPACE).append("\">");
        xml.append("<start-time>").append(a).append("</start-time>");
        append(xml, "starting-price", c);
        append(xml, "winning-price", d);
        append(xml, "winner", e);
        append(xml, "status", f);
        xml.append("</").append(ELEMENT).append('>');
        return xml.toString();
    }

    private static void append(StringBuilder xml, String name, String value) {
        if (value != null) {
            xml.append('<').append(name).append('>').append(StringUtils.escapeForXML(value))
                    .append("</").append(name).append('>');
        }
    }
}
