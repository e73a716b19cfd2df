package com.fentazo.auctions.svc.xmpp;

import com.fentazo.auctions.svc.xmpp.packets.UserQueryIQ;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

/** Lets through the packets XmppService handles: chat messages and user-info answers. */
public class MessagePacketFilter implements PacketFilter {

    @Override
    public boolean accept(Packet packet) {
        return packet instanceof Message || packet instanceof UserQueryIQ;
    }
}
