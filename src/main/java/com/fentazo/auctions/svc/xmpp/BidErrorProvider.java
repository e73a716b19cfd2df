package com.fentazo.auctions.svc.xmpp;

import com.fentazo.auctions.svc.xmpp.packets.BidIQ;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/** Parses the server's &lt;quick-error&gt; refusal of a bid into a BidIQ of type error. */
public class BidErrorProvider implements IQProvider {

    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {
        BidIQ iq = new BidIQ();
        iq.element = parser.getName();
        ProviderUtils.Element element = ProviderUtils.read(parser);
        iq.amount = element.child("amount");
        iq.error = element.child("text") != null ? element.child("text") : element.text;
        iq.setType(IQ.Type.ERROR);
        return iq;
    }
}
