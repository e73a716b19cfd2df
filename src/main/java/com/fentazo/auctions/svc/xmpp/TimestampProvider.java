package com.fentazo.auctions.svc.xmpp;

import com.fentazo.auctions.svc.xmpp.packets.TimestampMessage;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/** Parses &lt;timestamp&gt;seconds&lt;/timestamp&gt; into a TimestampMessage. */
public class TimestampProvider implements PacketExtensionProvider {

    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
        TimestampMessage message = new TimestampMessage();
        message.a = ProviderUtils.parseLong(ProviderUtils.read(parser).text);
        return message;
    }
}
