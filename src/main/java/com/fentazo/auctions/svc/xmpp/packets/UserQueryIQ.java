package com.fentazo.auctions.svc.xmpp.packets;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/** Asks for (type get) or carries (type result) the details of one room user. */
public class UserQueryIQ extends IQ {

    public static final String ELEMENT = "query";
    public static final String NAMESPACE = "http://xmpp.quickable.com/auctionv1/user-info";

    /** The user's JID. */
    public String a_5;

    /** The user's display name, in a result. */
    public String b;

    public UserQueryIQ() {
    }

    public UserQueryIQ(String userJid) {
        this.a_5 = userJid;
        setType(Type.GET);
    }

    @Override
    public String getChildElementXML() {
        StringBuilder xml = new StringBuilder();
        xml.append('<').append(ELEMENT).append(" xmlns=\"").append(NAMESPACE).append("\"");
        if (a_5 != null) {
            xml.append(" jid=\"").append(StringUtils.escapeForXML(a_5)).append('"');
        }
        xml.append('>');
        if (b != null) {
            xml.append("<name>").append(StringUtils.escapeForXML(b)).append("</name>");
        }
        xml.append("</").append(ELEMENT).append('>');
        return xml.toString();
    }
}
