package com.fentazo.auctions.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fentazo.auctions.svc.node.PushNotification;
import com.fentazo.auctions.util.NotificationUtil;

/**
 * Last receiver of the ordered push broadcast that GcmService sends for broadcast messages. A
 * screen that shows the message itself registers with a higher priority and aborts the broadcast;
 * otherwise the message ends here and is posted as a system notification.
 */
public class GcmDefaultReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PushNotification notification = intent.getParcelableExtra(PushNotification.ARG_NOTIFICATION);
        NotificationUtil.sendNotification(context, notification);
    }
}
