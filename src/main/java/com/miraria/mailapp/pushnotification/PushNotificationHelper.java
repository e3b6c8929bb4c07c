package com.miraria.mailapp.pushnotification;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.miraria.mail_app.push.NotificationHelper;
import com.miraria.mailapp.MainActivity;
import com.miraria.mailapp.model.PushNotificationItem;

/**
 * The React Native front-end's push notifications. Channel, badge and the notification itself are
 * the Flutter front-end's NotificationHelper; here the item is a PushNotificationItem and the
 * intents open this front-end's MainActivity.
 */
public class PushNotificationHelper {

    public static void init(Context context) {
        NotificationHelper.createChannel(context);
    }

    public static String getChannelId(Context context) {
        return NotificationHelper.getChannelId(context);
    }

    /**
     * Cancels the shown notifications; the badge is left to the caller.
     */
    public static void clearNotifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
    }

    /**
     * The mail screen is in front: the notifications it now shows are cleared.
     */
    public static void setForeground(Activity activity) {
        clearNotifications(activity);
    }

    public static void showNotification(Context context, Bundle data) {
        PushNotificationItem item = new PushNotificationItem(data.getString("sender"), data.getString("title"),
                data.getString("datatype"), data.getString("new"), data.getString("article_no"), data.getString("srchost"));
        item.setBody(data.getString("body"));
        NotificationHelper.applyNewCount(context, item.getNew(), item.getDataType());
        NotificationHelper.showNotification(context, MainActivity.class, item, item.getSender(), item.getTitle(), item.getBody());
    }
}
