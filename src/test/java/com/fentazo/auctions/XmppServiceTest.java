package com.fentazo.auctions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.fentazo.auctions.svc.XmppService;
import com.fentazo.auctions.svc.xmpp.XmppUserRecord;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.auctions.AuctionsServer;
import stubs.auctions.XmppServer;

/**
 * XmppService on the XMPP stand-in: nothing in the app binds it (no screen reads its messages), so
 * the test is its client, as a bound service's client would be: it binds with the account, registers
 * its Messenger and hears the connection and the user-info answer.
 */
@RunWith(RobolectricTestRunner.class)
public class XmppServiceTest {

    private static XmppServer xmpp;
    private static XmppService service;

    @BeforeClass
    public static void servers() throws Exception {
        AuctionsServer server = StandIns.startServer();
        // Smack 3.2.1 reaches a host on 5222 after an SRV look-up: the look-up stays on this machine
        System.setProperty("java.naming.provider.url", "dns://127.0.0.1:9");
        xmpp = new XmppServer(5222, server.xmppAccounts());
    }

    @AfterClass
    public static void stop() throws Exception {
        xmpp.stop();
    }

    /** The bound service ends, as when its client unbinds: it signs off. */
    @After
    public void unbind() {
        if (service != null) {
            service.onDestroy();
            service = null;
        }
    }

    @Test
    public void signsInAndHearsWhoIsInTheRoom() throws Exception {
        List<Message> heard = bindAs(StandIns.USER, StandIns.PASSWORD);
        assertTrue(StandIns.waitUntil(() -> find(heard, 102) != null));
        Message connected = find(heard, 1);
        assertTrue(connected.getData().getBoolean("com.fentazo.auctions.IsConnected"));
        String jid = connected.getData().getString("com.fentazo.auctions.CurrentUserJID");
        assertEquals("ada@example.com@127.0.0.1/auction:1", jid);
        android.os.Bundle users = find(heard, 102).getData();
        users.setClassLoader(XmppUserRecord.class.getClassLoader());
        ArrayList<XmppUserRecord> records = users.getParcelableArrayList("com.fentazo.auctions.UserMetaData");
        assertEquals("Ada Collector", records.get(0).name);
    }

    @Test
    public void hearsWhoJoinsTheRoom() throws Exception {
        List<Message> heard = bindAs(StandIns.USER, StandIns.PASSWORD);
        assertTrue(StandIns.waitUntil(() -> find(heard, 102) != null));
        LiveSaleTest.newRegisteredBidder("eve@example.com", "104");
        XmppService ada = service;
        List<Message> eve = bindAs("eve@example.com", "secret456");
        assertTrue(StandIns.waitUntil(() -> find(eve, 102) != null));
        // Ada's service hears Eve join, and asks who she is
        assertTrue(StandIns.waitUntil(() -> names(heard).contains("Other Bidder")));
        Message room = find(heard, 101);
        assertTrue(room.getData().getStringArrayList("com.fentazo.auctions.CurrentUserList")
                .contains("eve@example.com@127.0.0.1/auction:1"));
        ada.onDestroy();
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        List<Message> heard = bindAs(StandIns.USER, "wrong");
        assertTrue(StandIns.waitUntil(() -> find(heard, 1) != null));
        // the socket stays open, but no one is signed in and no user info comes
        assertFalse(find(heard, 1).getData().getBoolean("com.fentazo.auctions.IsConnected"));
        assertNull(find(heard, 1).getData().getString("com.fentazo.auctions.CurrentUserJID"));
        assertNull(find(heard, 102));
    }

    /** Points the service's host setting here, binds it with the account and registers a client. */
    private static List<Message> bindAs(String user, String password) throws Exception {
        File setting = new File(RuntimeEnvironment.getApplication().getFilesDir(), ".quickDebugXMPP");
        try (FileWriter w = new FileWriter(setting)) {
            w.write(xmpp.host());
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XmppService.class);
        intent.putExtra("u", user);
        intent.putExtra("p", password);
        service = Robolectric.buildService(XmppService.class, intent).create().get();
        IBinder binder = service.onBind(intent);
        List<Message> heard = new java.util.concurrent.CopyOnWriteArrayList<>();
        Message register = Message.obtain(null, 1);
        register.replyTo = new Messenger(new Handler(Looper.getMainLooper(), m -> heard.add(Message.obtain(m))));
        new Messenger(binder).send(register);
        return heard;
    }

    /** The names in the last user list the service sent. */
    private static String names(List<Message> heard) {
        StringBuilder names = new StringBuilder();
        for (Message m : heard) {
            if (m.what == 102) {
                names.setLength(0);
                m.getData().setClassLoader(XmppUserRecord.class.getClassLoader());
                for (XmppUserRecord r : m.getData().<XmppUserRecord>getParcelableArrayList("com.fentazo.auctions.UserMetaData")) {
                    names.append(r.name).append('\n');
                }
            }
        }
        return names.toString();
    }

    private static Message find(List<Message> heard, int what) {
        for (Message m : heard) {
            if (m.what == what) {
                return m;
            }
        }
        return null;
    }
}
