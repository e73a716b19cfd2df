package com.fentazo.auctions.svc.xmpp.packets;

import org.jivesoftware.smack.packet.PacketExtension;

/** The server's clock, in seconds, stamped on a message. */
public class TimestampMessage implements PacketExtension {

    public static final String ELEMENT = "timestamp";
    public static final String NAMESPACE = "http://xmpp.quickable.com/auctionv1/datetime";

    /** Server time in seconds. */
    public long a;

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
        return "<" + ELEMENT + " xmlns=\"" + NAMESPACE + "\">" + a + "</" + ELEMENT + ">";
    }
}
