package com.fentazo.auctions.svc.xmpp.packets;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/** A bid carried in a chat message: who bid (a, a JID) and how much (b). */
public class BidMessage implements PacketExtension {

    public static final String ELEMENT = "bid";
    public static final String NAMESPACE = "http://xmpp.quickable.com/auctionv1/bid";

    /** The bidder's JID. */
    public String a;

    /** The amount, as the server writes it. */
    public String b;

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
        if (a != null) {
            xml.append("<bidder>").append(StringUtils.escapeForXML(a)).append("</bidder>");
        }
        if (b != null) {
            xml.append("<amount>").append(StringUtils.escapeForXML(b)).append("</amount>");
        }
        xml.append("</").append(ELEMENT).append('>');
        return xml.toString();
    }
}
