package com.fentazo.auctions.svc.xmpp;

import android.os.Parcel;
import android.os.Parcelable;

import com.fentazo.auctions.svc.xmpp.packets.UserQueryIQ;

/** A user in the XMPP room, as the user-info query described them. */
public class XmppUserRecord implements Parcelable {

    public String jid;

    public String name;

    public XmppUserRecord(UserQueryIQ userInfo) {
        updateFields(userInfo);
    }

    protected XmppUserRecord(Parcel in) {
        jid = in.readString();
        name = in.readString();
    }

    public void updateFields(UserQueryIQ userInfo) {
        jid = userInfo.a_5;
        if (userInfo.b != null) {
            name = userInfo.b;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(jid);
        dest.writeString(name);
    }

    public static final Creator<XmppUserRecord> CREATOR = new Creator<XmppUserRecord>() {
        @Override
        public XmppUserRecord createFromParcel(Parcel in) {
            return new XmppUserRecord(in);
        }

        @Override
        public XmppUserRecord[] newArray(int size) {
            return new XmppUserRecord[size];
        }
    };
}
