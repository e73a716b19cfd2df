package com.fentazo.auctions.svc.xmpp;

import com.fentazo.auctions.svc.xmpp.packets.AuctionInfoMessage;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/** Parses the room's &lt;auction&gt; info into an AuctionInfoMessage. */
public class AuctionInfoProvider implements PacketExtensionProvider {

    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
        ProviderUtils.Element element = ProviderUtils.read(parser);
        AuctionInfoMessage message = new AuctionInfoMessage();
        message.a = ProviderUtils.parseLong(element.child("start-time"));
        message.c = element.child("starting-price");
        message.d = element.child("winning-price");
        message.e = element.child("winner");
        message.f = element.child("status");
        return message;
    }
}
