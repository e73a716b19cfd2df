package com.fentazo.auctions.svc;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.fentazo.auctions.svc.xmpp.XmppUserRecord;
import com.fentazo.auctions.svc.xmpp.packets.AuctionEventsMessage;
import com.fentazo.auctions.svc.xmpp.packets.AuctionInfoMessage;
import com.fentazo.auctions.svc.xmpp.BidIqProvider;
import com.fentazo.auctions.svc.xmpp.BidMessageProvider;
import com.fentazo.auctions.svc.xmpp.AuctionInfoProvider;
import com.fentazo.auctions.svc.xmpp.BidErrorProvider;
import com.fentazo.auctions.svc.xmpp.RoomInfoProvider;
import com.fentazo.auctions.svc.xmpp.UserInfoProvider;
import com.fentazo.auctions.svc.xmpp.TimestampProvider;
import com.fentazo.auctions.svc.xmpp.MessagePacketFilter;
import com.fentazo.auctions.svc.xmpp.packets.BidMessage;
import com.fentazo.auctions.svc.xmpp.packets.TimestampMessage;
import com.fentazo.auctions.svc.xmpp.packets.UserQueryIQ;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackAndroid;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.PacketExtension;

public class XmppService extends Service implements Handler.Callback, ConnectionListener, PacketListener {

    public static final String TAG = "XmppService";

    XMPPConnection mConnection;

    String mServerUrl = "xmpp-demo.bidding-service.example";

    PacketCollector mPacketCollector;

    private SmackAndroid mSmackAndroid;

    private Handler mHandler;

    private Messenger mServiceMessenger;

    private Messenger mClientMessenger;

    private ArrayList<String> mConnectedUsers;

    private HashMap<String, XmppUserRecord> mUserRecords;

    private Looper mLooper;

    private Queue<Message> mPendingMessages = new LinkedList<Message>();

    private boolean mDestroyed;

    private String mUsername = null;

    private String mPassword = null;

    @Override
    public boolean handleMessage(final Message msg) {

        Message msgToSend;

        switch (msg.what) {
            case 0:
                mClientMessenger = msg.replyTo;
                break;
            case 1:
                Log.i(TAG, "registering... " + msg.replyTo);
                mClientMessenger = msg.replyTo;

                synchronized (mPendingMessages) {
                    if (mPendingMessages.size() > 0) {
                        Log.i(TAG, "There are messages in the queue...");
                    }

                    while (mPendingMessages.size() > 0) {
                        msgToSend = mPendingMessages.poll();
                        try {
                            Log.i(TAG, " sending..." + msgToSend);
                            mClientMessenger.send(msgToSend);
                        } catch (RemoteException e) {
                            Log.e(TAG,
                                    "Failed to register client.. client disappeared when trying to send confirmation", e);
                        }
                    }
                }
                break;

            case 2:
                String text = (String) msg.obj;
                Log.i(TAG, "Sending a message...");
                if (mConnection != null && mConnection.isConnected()) {
                    org.jivesoftware.smack.packet.Message chat = new org.jivesoftware.smack.packet.Message();
                    chat.setFrom(mConnection.getUser());
                    chat.setTo("bank");
                    chat.setBody(text);

                    mConnection.sendPacket(chat);
                }
                break;

            case 3:
                final String amount = (String) msg.obj;

                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        String user = mConnection.getUser();
                        org.jivesoftware.smack.packet.Message chat = new org.jivesoftware.smack.packet.Message();
                        BidMessage bidMessage = new BidMessage();
                        bidMessage.b = amount;

                        while (!mDestroyed) {
                            bidMessage.a = user;

                            chat.setFrom(user);
                            chat.setTo("bank");
                            chat.getPacketID();
                            chat.addExtension((PacketExtension) bidMessage);
                            mConnection.sendPacket(chat);

                            try {
                                // randomize the interval a bit.
                                Thread.sleep((int) (100 + 1000 * Math.random()));
                            } catch (InterruptedException ie) {
                            }

                            user = mConnectedUsers.get((int) (mConnectedUsers.indexOf(user) * Math.random()));
                        }
                    }
                }).start();
                break;

            default:
                return false;
        }

        return true;
    } // hadnleMessage

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate()");

        HandlerThread ht = new HandlerThread("XmppServiceThread");
        ht.start();
        mLooper = ht.getLooper();

        mHandler = new Handler(mLooper, this);
        mServiceMessenger = new Messenger(mHandler);
        mConnectedUsers = new ArrayList<String>();
        mUserRecords = new HashMap<String, XmppUserRecord>();

        final File f = getFilesDir();

        if (f != null) {
            File[] files = f.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return f.equals(dir) && ".quickDebugXMPP".equals(filename);
                }
            });

            if (files != null && files.length == 1) {
                File debugFile = files[0];
                if (debugFile.canRead()) {
                    FileInputStream stream = null;
                    try {
                        stream = new FileInputStream(debugFile);
                        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));

                        String URL_REGEX = "^[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]";

                        String line = reader.readLine();
                        Pattern p = Pattern.compile(URL_REGEX);
                        Matcher m = p.matcher(line);
                        if (m.matches()) {
                            mServerUrl = line;
                        }
                        reader.close();
                    } catch (Exception e) {
                        Log.w(TAG, "Unable to read debug file", e);
                    }
                }
            }
        }
        Log.i(TAG, "mServerURL = " + mServerUrl);

        mSmackAndroid = SmackAndroid.init(this.getApplicationContext());

        ProviderManager.getInstance();
        ProviderManager.getInstance().addExtensionProvider("timestamp", "http://xmpp.quickable.com/auctionv1/datetime",
                new TimestampProvider());
        ProviderManager.getInstance().addExtensionProvider("auction", "http://xmpp.quickable.com/auctionv1/auction-info",
                new AuctionInfoProvider());
        ProviderManager.getInstance().addExtensionProvider("events", "http://xmpp.quickable.com/auctionv1/room-info",
                new RoomInfoProvider());
        ProviderManager.getInstance().addIQProvider("query", "http://xmpp.quickable.com/auctionv1/user-info",
                new UserInfoProvider());
        ProviderManager.getInstance().addIQProvider("bid", "http://xmpp.quickable.com/auctionv1/bid",
                new BidIqProvider());
        ProviderManager.getInstance().addIQProvider("quick-error", "http://xmpp.quickable.com/auctionv1/bid",
                new BidErrorProvider());
        ProviderManager.getInstance().addExtensionProvider("bid", "http://xmpp.quickable.com/auctionv1/bid",
                new BidMessageProvider());

    }

    private void requestUserInfo(String userJID) {
        IQ userInfoRequest = new UserQueryIQ(userJID);
        if (mConnection != null && mConnection.isConnected()) {
            Log.i(TAG, "[sendUserQueryRequest] requesting info on " + userJID);
            mConnection.sendPacket(userInfoRequest);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy()");

        mDestroyed = true;

        if (mPacketCollector != null) {
            mPacketCollector.cancel();
        }
        if (mSmackAndroid != null) {
            mSmackAndroid.onDestroy();
        }

        if (mConnection != null) {
            mConnection.removePacketListener(this);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mConnection.disconnect();
                    Log.i(TAG, "Disconnected XMPPConnection.");
                }
            }).start();
        }

        mLooper.quit();

        Log.i(TAG, "Stopping Service...");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.d(TAG, "LowMemoryAlert");
    }

    final void connect() {

        XMPPException exception = null;

        if (mConnection.isConnected()) {
            // already connected.
            // -- we could also check here if we are authenticated as well.
            return;
        }

        try {
            mConnection.connect();
            mConnection.addConnectionListener(this);
            mConnection.addPacketListener(new PacketListener() {
                @Override
                public void processPacket(Packet packet) {
                    Log.i(TAG, " packet recv'd = " + packet);
                }
            }, null);

            mConnection.addPacketListener(this, new MessagePacketFilter());

            Log.i(TAG, "Logging in as " + mUsername);
            mConnection.login(mUsername, mPassword, "auction:1");

            mConnectedUsers.add(mConnection.getUser());
            requestUserInfo(mConnection.getUser());

        } catch (XMPPException e) {
            exception = e;
            Log.e(TAG, "Error connecting:" + e.getMessage());
        }

        Bundle bundle = new Bundle();

        // Connected only when the connection and the login both succeeded: a refused login leaves the
        // socket open with no one signed in.
        if (exception == null) {
            bundle.putString("com.fentazo.auctions.CurrentUserJID", mConnection.getUser());
            bundle.putBoolean("com.fentazo.auctions.IsConnected", true);
        } else {
            bundle.putBoolean("com.fentazo.auctions.IsConnected", false);
            bundle.putSerializable("com.fentazo.auctions.Error", exception);
        }
        sendToClient(1, bundle);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mUsername = extras.getString("u");
            mPassword = extras.getString("p");
        }

        if (mConnection == null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mConnection = new XMPPConnection(mServerUrl);
                    } catch (Exception e) {
                        Log.e(TAG, "onBind():", e);
                    }
                    connect();
                }
            }).start();
        } else {
            connect();
        }

        return mServiceMessenger.getBinder();
    }

    @Override
    public void reconnectionSuccessful() {
        Log.i(TAG, "Reconnected successfully...");
    }

    @Override
    public void reconnectionFailed(Exception e) {
        Log.e(TAG, "Reconnection Failed:" + e.getMessage());
    }

    @Override
    public void reconnectingIn(int seconds) {
        Log.d(TAG, "reconning in..." + seconds + "s");
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        Log.e(TAG, "connection closed:" + e.getMessage());
    }

    @Override
    public void connectionClosed() {
        Log.e(TAG, "connection has been closed.");
    }

    @Override
    public void processPacket(Packet packet) {
        Log.i(TAG, "[processPacket] processing:" + packet);

        Bundle bundle = null;

        if (packet instanceof IQ) {
            if (packet instanceof UserQueryIQ) {
                UserQueryIQ userInfoPacket = (UserQueryIQ) packet;
                Log.i(TAG, "[processPacket] UserQueryIQ for " + userInfoPacket.a_5);

                String userJid = userInfoPacket.a_5;
                XmppUserRecord xmppUser = mUserRecords.get(userJid);

                if (xmppUser != null) {
                    xmppUser.updateFields(userInfoPacket);
                } else {
                    xmppUser = new XmppUserRecord(userInfoPacket);
                }
                mUserRecords.put(userJid, xmppUser);

                ArrayList<XmppUserRecord> userList = new ArrayList<XmppUserRecord>();
                userList.addAll(mUserRecords.values());
                bundle = new Bundle();
                bundle.setClassLoader(getClassLoader());
                bundle.putParcelableArrayList("com.fentazo.auctions.UserMetaData", userList);
                sendToClient(102, bundle);
            }
        } else if (packet instanceof org.jivesoftware.smack.packet.Message) {
            org.jivesoftware.smack.packet.Message message = (org.jivesoftware.smack.packet.Message) packet;

            if (message.getBody(null) != null && message.getExtensions().size() == 0) {
                Log.i(TAG, "[processPacket] identified: Message");
                bundle = new Bundle();

                bundle.putString("com.fentazo.auctions.Message.FromJID", message.getFrom());
                bundle.putString("com.fentazo.auctions.Message.Body", message.getBody(null));
                sendToClient(104, bundle);
            }

            //
            // one or more of the extensions
            //
            long serverTime = 0;
            PacketExtension ex;

            ex = packet.getExtension("timestamp", "http://xmpp.quickable.com/auctionv1/datetime");
            if (ex instanceof TimestampMessage) {
                Log.i(TAG, "[processPacket] identified: TimestampMessage");
                TimestampMessage timestamp = (TimestampMessage) ex;
                serverTime = timestamp.a;

                if (bundle == null) {
                    bundle = new Bundle();
                }
                bundle.putLong("com.fentazo.auctions.Timestamp.Timestamp", ((TimestampMessage) ex).a);
            }

            ex = packet.getExtension("bid", "http://xmpp.quickable.com/auctionv1/bid");
            if (ex instanceof BidMessage) {
                Log.i(TAG, "[processPacket] identified: BidMessage");

                BidMessage bidMessage = (BidMessage) ex;
                if (bundle == null) {
                    bundle = new Bundle();
                }
                bundle.putString("com.fentazo.auctions.BidMessage.Amount", bidMessage.b);
                bundle.putString("com.fentazo.auctions.BidMessage.Bidder", bidMessage.a);
                sendToClient(105, bundle);
            }

            ex = packet.getExtension("auction", "http://xmpp.quickable.com/auctionv1/auction-info");
            if (ex instanceof AuctionInfoMessage) {
                Log.i(TAG, "[processPacket] indentified: AuctionInfoMessage");

                AuctionInfoMessage auctionInfo = (AuctionInfoMessage) ex;

                auctionInfo.b = System.currentTimeMillis()
                        + (long) (auctionInfo.a - serverTime) * 1000;


                if (bundle == null) {
                    bundle = new Bundle();
                }

                bundle.putLong("com.fentazo.auctions.localStartTime", auctionInfo.b);
                bundle.putString("com.fentazo.auctions.startingPrice", auctionInfo.c);
                bundle.putString("com.fentazo.auctions.winner", auctionInfo.e);
                bundle.putString("com.fentazo.auctions.winningPrice", auctionInfo.d);
                bundle.putString("com.fentazo.auctions.status", auctionInfo.f);

                sendToClient(103, bundle);
            }

            ex = packet.getExtension("events", "http://xmpp.quickable.com/auctionv1/room-info");
            if (ex instanceof AuctionEventsMessage) {
                Log.i(TAG, "[processPacket] identified: AuctionEventsMessage");

                AuctionEventsMessage events = (AuctionEventsMessage) ex;

                for (String userRemoved : (List<String>) events.b) {
                    mConnectedUsers.remove(userRemoved);
                    mUserRecords.remove(userRemoved);
                }

                for (String userAdded : (List<String>) events.a) {
                    if (!mConnectedUsers.contains(userAdded)) {
                        mConnectedUsers.add(userAdded);
                        requestUserInfo(userAdded);
                    }
                }

                if (events.b.size() > 0 || events.a.size() > 0) {
                    if (bundle == null) {
                        bundle = new Bundle();
                    }
                    bundle.putStringArrayList("com.fentazo.auctions.CurrentUserList", mConnectedUsers);
                    sendToClient(101, bundle);

                }
            }

        }
    }

    final void sendToClient(int what, Bundle data) {
        boolean sent = false;
        Message msg = Message.obtain(null, what);

        msg.setData(data);
        Log.i(TAG, "[sendDataToActivity] sending=" + msg);

        if (mClientMessenger != null) {
            sent = true;
            try {
                mClientMessenger.send(msg);
            } catch (RemoteException e) {
                Log.e(TAG, "Failed to send message to Client : " + what + " msg=" + msg, e);
            }
        }
        if (!sent) {
            Log.i(TAG, "[sendDataToActivity] Missing Client. Queuing up message for next client.");
            synchronized (mPendingMessages) {
                mPendingMessages.add(msg);
            }
        }
    }
}
