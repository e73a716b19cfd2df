/*
 * Turns a PushNotification into a posted Android notification. sendNotification maps the push's
 * event type to a fixed notification id and picks the screen a tap opens. It then builds a
 * big-text notification with the push attached to the intent and posts it tagged with the affected
 * row id. Pushes about a lot that carry a row id open the single-pane lot review for that lot; all
 * others open the splash screen.
 */
package com.fentazo.auctions.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.fentazo.auctions.LotItemReviewFragment;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiURLs;
import com.fentazo.auctions.svc.node.PushNotification;
import com.fentazo.auctions.ui.ItemReviewBaseActivity;
import com.fentazo.auctions.ui.ItemReviewSinglePaneActivity;
import com.fentazo.auctions.ui.SplashScreenActivity;

import java.util.Objects;

public class NotificationUtil {
    /**
     * Used for event types that match none of the known constants, so such pushes with the same
     * tag replace one another.
     */
    private final static int DEFAULT_NOTIFICATION_ID = 1;

    /**
     * One id per event type; together with the tag, the id decides which posted notification a new
     * push replaces.
     */
    private static int ID_NEW_UPCOMING_EVENT = 2;
    private static int ID_WATCHED_ITEM_UPCOMING = 3;
    private static int ID_AUCTION_BEGINS = 4;
    private static int ID_AUCTION_REG_APPROVED = 5;

    private static int ID_AUCTION_LOT_WON = 6;
    private static int ID_AUCTION_LOT_LOST = 7;
    private static int ID_AUCTION_LOT_ABSENTEE_BID = 8;
    
    private static int ID_WATCHED_LOT_ON_SALE_SOON = 9;
    private static int ID_OUTBID_NOTIFICATION = 10;

    /**
     * Extra key under which lot-bound intents carry the notification id.
     */
    public static final String ARG_NOTIFICATION_ID = "notificationID";

    public static void sendNotification(Context context, PushNotification pushNotification)
    {
        // A null push, or a push without message text, is dropped and nothing is posted.
        if (pushNotification == null) {
            return;
        }

        final String messageText = pushNotification.getMessage();
        if (messageText == null) {
            return;
        }

        final String eventType = pushNotification.getEventType();
        final String affectedId = pushNotification.getAffectedRowId();
        final String contentTitle = pushNotification.getTitle();

        int notificationId = getIdByEventType(eventType);

        Intent intent;

        // Opening the lot screen needs both a row id and a lot-related event type. For example, an
        // outbid push gets id 10, which isPushRelatedToLot does not accept, so it opens the splash
        // screen.
        if (affectedId != null && isPushRelatedToLot(notificationId))
        {
            intent = new Intent(context, ItemReviewSinglePaneActivity.class);
            intent.putExtra(ItemReviewBaseActivity.ARG_ITEM_TYPE, ItemReviewBaseActivity.ARG_ITEM_TYPE_LOT);
            // The lot screen receives both the API URL built from the row id and the row id
            // itself.
            intent.putExtra(LotItemReviewFragment.URL_KEY, AuctionsApiURLs.getLotURL(affectedId));
            intent.putExtra(LotItemReviewFragment.LOT_ITEM_ID_KEY, affectedId);
            intent.putExtra(ARG_NOTIFICATION_ID, notificationId);
        }
        else
        {
            intent = new Intent(context, SplashScreenActivity.class);
        }

        // Falls back to the app name when the push has no title.
        final CharSequence titleMessage = contentTitle == null ? context.getString(R.string.app_name) : contentTitle;

        // The second argument is the notification channel id.
        NotificationCompat.Builder notificationCompatBuilder =
                new NotificationCompat.Builder(context, "com.fentazo.auctions.bidalotcoinauction");
        // Requests the platform's default sound, vibration and lights.
        // DEFAULT_ALL includes the lights default, which sets FLAG_SHOW_LIGHTS
        notificationCompatBuilder.setDefaults(Notification.DEFAULT_ALL);

        NotificationCompat.Builder builder = notificationCompatBuilder
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(titleMessage);

        if (messageText != null)
        {
            NotificationCompat.BigTextStyle style =
                    new NotificationCompat.BigTextStyle()
                            .bigText(messageText);
            builder.setStyle(style);
        }

        // Added after the branch, so both the lot screen and the splash screen receive the push.
        intent.putExtra(PushNotification.ARG_NOTIFICATION, pushNotification);
        // The request code follows the notification's tag and id, so each notification keeps its
        // own PendingIntent and extras; a push that replaces a notification updates its intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, Objects.hash(affectedId, notificationId), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        // Removes the notification when the user taps it.
        builder.setAutoCancel(true);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with the same tag and id replaces the earlier notification. For example, a won
        // push for one lot replaces an earlier won push for that lot, but not its lost push or
        // another lot's won push.
        manager.notify(affectedId, notificationId, builder.build());
    }

    /**
     * Each comparison has the constant on the left, so a null event type matches none and gives
     * DEFAULT_NOTIFICATION_ID.
     */
    private static int getIdByEventType(String eventType)
    {
        if (PushNotification.MSG_AUCTION_BEGINS.equals(eventType)) {
            return ID_AUCTION_BEGINS;
        } else if (PushNotification.MSG_NEW_UPCOMING_EVENT.equals(eventType)) {
            return ID_NEW_UPCOMING_EVENT;
        } else if (PushNotification.MSG_WATCHED_ITEM_UPCOMING.equals(eventType)) {
            return ID_WATCHED_ITEM_UPCOMING;
        } else if (PushNotification.MSG_AUCTION_REG_APPROVED.equals(eventType)) {
            return ID_AUCTION_REG_APPROVED;
        } else if (PushNotification.MSG_AUCTION_LOT_WON.equals(eventType)) {
            return ID_AUCTION_LOT_WON;
        } else if (PushNotification.MSG_AUCTION_LOT_LOST.equals(eventType)) {
            return ID_AUCTION_LOT_LOST;
        } else if (PushNotification.MSG_AUCTION_LOT_ABSENTEE_BID.equals(eventType)) {
            return ID_AUCTION_LOT_ABSENTEE_BID;
        } else if (PushNotification.MSG_WATCHED_LOT_ON_SALE_SOON.equals(eventType)) {
            return ID_WATCHED_LOT_ON_SALE_SOON;
        } else if (PushNotification.MSG_OUTBID_NOTIFICATION.equals(eventType)) {
            return ID_OUTBID_NOTIFICATION;
        } else {
            return DEFAULT_NOTIFICATION_ID;
        }
    }

    /**
     * Only the absentee-bid, lost, won and watched-lot-on-sale-soon ids count as lot pushes.
     */
    private static boolean isPushRelatedToLot(int notificationId)
    {
        return  notificationId == ID_AUCTION_LOT_ABSENTEE_BID
                || notificationId == ID_AUCTION_LOT_LOST
                || notificationId == ID_AUCTION_LOT_WON
                || notificationId == ID_WATCHED_LOT_ON_SALE_SOON;
    }
}
