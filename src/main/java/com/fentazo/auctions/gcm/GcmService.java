package com.fentazo.auctions.gcm;

import android.content.Intent;
import android.os.Bundle;

import com.fentazo.auctions.svc.node.PushNotification;
import com.fentazo.auctions.util.LogUtil;
import com.fentazo.auctions.util.NotificationUtil;
import com.google.android.gms.gcm.a;

public class GcmService extends a {

    @Override
    public final void a(final Bundle bundle) {

        LogUtil.LOGD("GcmService", "GCM Message = " + bundle);
        if (!bundle.isEmpty()) {

            PushNotification notification = new PushNotification(bundle);

            if (notification.isBroadcastMessage()) {
                // broadcast the message
                Intent intent = new Intent();
                intent.setAction(PushNotification.class.getName());
                intent.putExtra(PushNotification.ARG_NOTIFICATION, notification);
                sendOrderedBroadcast(intent, null);
            } else {
                NotificationUtil.sendNotification(getApplicationContext(), notification);
            }
        }
    }
}
