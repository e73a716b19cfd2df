package com.fentazo.auctions.svc.xmpp.packets;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/** The server's answer to a bid: the amount taken, or (element quick-error) why it was refused. */
public class BidIQ extends IQ {

    public static final String NAMESPACE = "http://xmpp.quickable.com/auctionv1/bid";

    public String element = "bid";

    public String amount;

    public String error;

    @Override
    public String getChildElementXML() {
        StringBuilder xml = new StringBuilder();
        xml.append('<').append(element).append(" xmlns=\"").append(NAMESPACE).append("\">");
        if (amount != null) {
            xml.append("<amount>").append(StringUtils.escapeForXML(amount)).append("</amount>");
        }
        if (error != null) {
            xml.append("<text>").append(StringUtils.escapeForXML(error)).append("</text>");
        }
        xml.append("</").append(element).append('>');
        return xml.toString();
    }
}
