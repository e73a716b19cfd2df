package com.fentazo.auctions.svc.xmpp.packets;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/** Who joined (a) and who left (b) the room, as JIDs. */
public class AuctionEventsMessage implements PacketExtension {

    public static final String ELEMENT = "events";
    public static final String NAMESPACE = "http://xmpp.quickable.com/auctionv1/room-info";

    public List<String> a = new ArrayList<String>();

    public List<String> b = new ArrayList<String>();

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
        for (String jid : a) {
            xml.append("<joined>").append(StringUtils.escapeForXML(jid)).append("</joined>");
        }
        for (String jid : b) {
            xml.append("<left>").append(StringUtils.escapeForXML(jid)).append("</left>");
        }
        xml.append("</").append(ELEMENT).append('>');
        return xml.toString();
    }
}
