package com.fentazo.auctions.svc.xmpp;

import com.fentazo.auctions.svc.xmpp.packets.BidMessage;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/** Parses a &lt;bid&gt; carried in a message into a BidMessage. */
public class BidMessageProvider implements PacketExtensionProvider {

    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
        ProviderUtils.Element element = ProviderUtils.read(parser);
        BidMessage message = new BidMessage();
        message.a = element.child("bidder");
        message.b = element.child("amount");
        return message;
    }
}
