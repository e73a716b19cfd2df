package com.fentazo.auctions.svc.xmpp;

import com.fentazo.auctions.svc.xmpp.packets.BidIQ;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/** Parses the server's &lt;bid&gt; answer into a BidIQ. */
public class BidIqProvider implements IQProvider {

    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {
        BidIQ iq = new BidIQ();
        iq.amount = ProviderUtils.read(parser).child("amount");
        return iq;
    }
}
