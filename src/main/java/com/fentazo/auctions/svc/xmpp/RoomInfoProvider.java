package com.fentazo.auctions.svc.xmpp;

import com.fentazo.auctions.svc.xmpp.packets.AuctionEventsMessage;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/** Parses the room's &lt;events&gt; (joined / left JIDs) into an AuctionEventsMessage. */
public class RoomInfoProvider implements PacketExtensionProvider {

    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
        AuctionEventsMessage message = new AuctionEventsMessage();
        for (String[] child : ProviderUtils.read(parser).children) {
            if ("joined".equals(child[0])) {
                message.a.add(child[1]);
            } else if ("left".equals(child[0])) {
                message.b.add(child[1]);
            }
        }
        return message;
    }
}
