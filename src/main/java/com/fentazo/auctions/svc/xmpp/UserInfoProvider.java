package com.fentazo.auctions.svc.xmpp;

import com.fentazo.auctions.svc.xmpp.packets.UserQueryIQ;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/** Parses a user-info &lt;query jid="..."&gt;&lt;name/&gt;&lt;/query&gt; into a UserQueryIQ. */
public class UserInfoProvider implements IQProvider {

    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {
        UserQueryIQ iq = new UserQueryIQ();
        iq.a_5 = parser.getAttributeValue(null, "jid");
        iq.b = ProviderUtils.read(parser).child("name");
        return iq;
    }
}
