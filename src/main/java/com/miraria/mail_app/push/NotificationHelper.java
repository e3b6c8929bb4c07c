/*
 * Turns push data into a posted Android notification and keeps the launcher badge in step.
 * showFromBundle filters by login state, fills a PushNotificationObj, updates the badge from its
 * new count and posts the notification. The posted notification carries tap, Reply and Forward
 * intents back to the activity with the item parcelled as NOTIFICATION_ITEM, and a local broadcast
 * announces it. The static pendingNotification is the hand-off slot between MainActivity, which
 * fills it from those intents, and NotificationPlugin, which empties it. The channel id is read
 * from manifest meta-data and cached.
 */
package com.miraria.mail_app.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.TypedValue;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.miraria.mail_app.MainActivity;
import com.miraria.mailapp.R;

import java.util.Date;
import java.util.Locale;

import app.core.AppPreferences;

import me.leolin.shortcutbadger.ShortcutBadger;

public class NotificationHelper {

    /**
     * Filled by MainActivity.handleIntent and read and cleared by NotificationPlugin's
     * getLastNotification, so it holds at most the latest tapped item.
     */
    public static PushNotificationObj pendingNotification;
    /**
     * Cached by getChannelId; stays null if the meta-data key is absent, in which case every call
     * looks it up again.
     */
    private static String channelId;

    public static void clearAll(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
        AppPreferences.setBadgeCount(0);
        ShortcutBadger.applyCount(context, 0);
    }

    /**
     * Maps a single uppercase letter A to Z to an opaque ARGB avatar colour; anything else,
     * including the ? fallback, digits and symbols, gets the default.
     */
    private static int colorForLetter(String letter) {
        switch (letter) {
            case "A":
                return 0xff1abc9c;
            case "B":
                return 0xff16a085;
            case "C":
                return 0xfff1c40f;
            case "D":
                return 0xfff39c12;
            case "E":
                return 0xff2ecc71;
            case "F":
                return 0xff27ae60;
            case "G":
                return 0xff27ae60;
            case "H":
                return 0xffd35400;
            case "I":
                return 0xff3498db;
            case "J":
                return 0xff2980b9;
            case "K":
                return 0xffe74c3c;
            case "L":
                return 0xffc0392b;
            case "M":
                return 0xff9b59b6;
            case "N":
                return 0xff8e44ad;
            case "O":
                return 0xffbdc3c7;
            case "P":
                return 0xff34495e;
            case "Q":
                return 0xff2c3e50;
            case "R":
                return 0xff95a5a6;
            case "S":
                return 0xff7f8c8d;
            case "T":
                return 0xffec87bf;
            case "U":
                return 0xffd870ad;
            case "V":
                return 0xfff69785;
            case "W":
                return 0xff9ba37e;
            case "X":
                return 0xffb49255;
            case "Y":
                return 0xffb49255;
            case "Z":
                return 0xffa94136;
            default:
                return 0xff009cf3;
        }
    }

    /**
     * Does nothing below API 26, where channels do not exist. Creating an existing channel again
     * does not reset the user's settings for it, so showNotification can call this before every
     * post.
     */
    public static void createChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String title = context.getString(R.string.channel_common_push_notification_title);
            String desc = context.getString(R.string.channel_common_push_notification_desc);
            NotificationChannel notificationChannel = new NotificationChannel(getChannelId(context), title, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setShowBadge(true);
            notificationChannel.setDescription(desc);
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            if (manager != null) {
                manager.createNotificationChannel(notificationChannel);
            }
        }
    }

    /**
     * Draws a filled 40dp circle with the letter in white over it; at a density of 2.0 the bitmap
     * is 80 by 80 pixels with radius 40. The text size is a fixed 72 pixels regardless of density.
     */
    private static Bitmap createAvatar(Context context, String letter, int color) {
        int avatarSize = dpToPx(context, 40);
        Bitmap bitmap = Bitmap.createBitmap(avatarSize, avatarSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        float radius = avatarSize / 2f;

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawCircle(radius, radius, radius, paint);

        Rect textBounds = new Rect();
        paint.setColor(Color.WHITE);
        paint.setTextSize(72);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.getTextBounds(letter, 0, letter.length(), textBounds);
        // Text is drawn from its baseline, so adding half the glyph height to the centre lowers
        // the letter to sit roughly centred vertically; the half comes from an integer division of
        // the bounds height.
        canvas.drawText(letter, radius, (int) (radius + textBounds.height() / 2), paint);

        return bitmap;
    }

    private static int dpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /**
     * Reads the id from the application meta-data key CHANNEL_COMMON_PUSH_NOTIFICATION on first
     * use. If the package lookup fails or the meta-data bundle is null, the stack trace is printed
     * and a RuntimeException is thrown.
     */
    public static String getChannelId(Context context) {
        if (TextUtils.isEmpty(channelId)) {
            try {
                PackageManager manager = context.getPackageManager();
                ApplicationInfo applicationInfo = manager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle bundle = applicationInfo.metaData;
                channelId = bundle.getString("CHANNEL_COMMON_PUSH_NOTIFICATION");
                return channelId;
            } catch (PackageManager.NameNotFoundException | NullPointerException e) {
                e.printStackTrace();
                throw new RuntimeException();
            }
        } else {
            return channelId;
        }

    }

    /**
     * The shared bundle gets this action's reply and forward flags just before Intent.putExtras
     * copies its entries, so each intent keeps its own pair even though the next call changes the
     * bundle. The three intents of one notification share a request code but differ in action, so
     * the system keeps them as separate PendingIntents; FLAG_UPDATE_CURRENT refreshes the extras
     * of an existing match, and FLAG_ONE_SHOT lets each be sent once.
     */
    private static PendingIntent createActionIntent(Context context, Class<?> activityClass, String action, Bundle data, int requestCode, boolean reply, boolean forward) {
        Intent intent = new Intent(context, activityClass);
        // CLEAR_TOP with SINGLE_TOP delivers the tap to an existing activity through onNewIntent
        // instead of creating another instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setAction(action);
        data.putBoolean("reply", reply);
        data.putBoolean("forward", forward);
        intent.putExtras(data);
        int flags = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT;
        return PendingIntent.getActivity(context, requestCode, intent, flags);
    }

    /**
     * Nothing is shown unless the user is logged in, except the cEMER data type, which is shown
     * even when logged out. Only the listed payload keys are copied; missing keys stay null, and
     * setDocId turns a missing docId into an empty string.
     */
    static void showFromBundle(Context context, Bundle data) {
        if (data != null && (AppPreferences.isLoggedIn() || "cEMER".equals(data.getString("datatype")))) {
            PushNotificationObj notificationObj = new PushNotificationObj();
            notificationObj.setSender(data.getString("sender"));
            notificationObj.setTitle(data.getString("title"));
            notificationObj.setDataType(data.getString("datatype"));
            notificationObj.setNew(data.getString("new"));
            notificationObj.setSrcHost(data.getString("srchost"));
            notificationObj.setBody(data.getString("body"));
            notificationObj.setArticleNo(data.getString("article_no"));
            notificationObj.setDocId(data.getString("docId"));

            applyNewCount(context, notificationObj.getNew(), notificationObj.getDataType());

            showNotification(context, notificationObj);
        }
    }

    /**
     * Shared with the React Native front-end's PushNotificationHelper.
     */
    public static void applyNewCount(Context context, String mNew, String dataType) {
            // An empty or missing value counts as 0, while a non-numeric one makes
            // Integer.parseInt throw NumberFormatException. The count replaces the stored badge
            // rather than adding to it, and cEMER pushes leave the badge alone.
            int pushCount = 0;
            if (!TextUtils.isEmpty(mNew)) {
                pushCount = Integer.parseInt(mNew);
            }
            if (!"cEMER".equals(dataType)) {
                AppPreferences.setBadgeCount(pushCount);
                ShortcutBadger.applyCount(context, pushCount);
            }
    }

    private static void showNotification(Context context, PushNotificationObj notificationItemObj) {
        // Always targets MainActivity, whose handleIntent understands the three actions used
        // below.
        showNotification(context, MainActivity.class, notificationItemObj, notificationItemObj.getSender(), notificationItemObj.getTitle(), notificationItemObj.getBody());
    }

    /**
     * Builds and posts the notification whose tap and Reply / Forward actions open activityClass
     * with the item as NOTIFICATION_ITEM. Shared with the React Native front-end.
     */
    public static void showNotification(Context context, Class<?> activityClass, Parcelable notificationItemObj, String sender, String title, String _body) {
        createChannel(context);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, getChannelId(context));
        builder.setAutoCancel(true);
        // A missing sender falls back to the app name and a missing title to Untitled; the sender
        // becomes the heading line and the mail title the text line.
        String _sender = sender;
        if (_sender == null) {
            _sender = context.getString(R.string.app_name);
        }
        String _title = title != null ? title : "Untitled";

        // content title
        builder.setContentTitle(_sender);
        // content text
        builder.setContentText(_title);
        // ticker
        builder.setTicker(_title);
        // small icon
        builder.setSmallIcon(R.mipmap.ic_launcher);

        // large picture icon
        String _senderShort = _sender.replaceAll("&lt;", "");
        // The replacements are regular expressions, hence the escaped bracket characters;
        // stripping quotes and opening brackets means a sender such as &quot;support&quot; yields
        // the letter S.
        _senderShort = _senderShort.replaceAll("<", "");
        _senderShort = _senderShort.replaceAll("&quot;", "");
        _senderShort = _senderShort.replaceAll("\"", "");
        _senderShort = _senderShort.replaceAll("\\(", "");
        _senderShort = _senderShort.replaceAll("\\[", "");
        String letter = "?";
        if (!TextUtils.isEmpty(_senderShort)) {
            // Only the first remaining character is used, uppercased before the colour lookup.
            letter = _senderShort.substring(0, 1).toUpperCase();
        }
        builder.setLargeIcon(createAvatar(context, letter, colorForLetter(letter)));

        // style
        builder.setStyle(new NotificationCompat.BigTextStyle().setSummaryText(AppPreferences.getSummaryText())
                .bigText(String.format(Locale.ENGLISH, "%s\n\n%s", _title, _body != null ? _body : ""))
                .setBigContentTitle(_sender));

        // time display
        builder.setWhen(System.currentTimeMillis());
        builder.setDefaults(Notification.DEFAULT_ALL);

        Bundle bundle = new Bundle();
        bundle.putParcelable("NOTIFICATION_ITEM", notificationItemObj);

        // Seconds since the epoch, reduced below Integer.MAX_VALUE to fit an int: a time of
        // 5,000,123 ms gives 5000. It serves both as the PendingIntent request code and as the
        // notification id, so two notifications posted within the same second share an id and the
        // later replaces the earlier.
        int requestCode = (int) (new Date().getTime() / 1000L % Integer.MAX_VALUE);

        // Add forward action
        String forward = context.getString(R.string.common_forward);
        PendingIntent forwardPendingIntent = createActionIntent(context, activityClass, "com.miraria.mailapp.ACTION_NOTIFICATION_FORWARD_TOUCH", bundle, requestCode, false, true);
        NotificationCompat.Action forwardAction = new NotificationCompat.Action.Builder(
                -1, forward, forwardPendingIntent)
                .setAllowGeneratedReplies(true)
                .build();
        builder.addAction(forwardAction);

        // Add reply action
        String reply = context.getString(R.string.common_reply);
        PendingIntent replyPendingIntent = createActionIntent(context, activityClass, "com.miraria.mailapp.ACTION_NOTIFICATION_REPLY_TOUCH", bundle, requestCode, true, false);
        NotificationCompat.Action replyAction = new NotificationCompat.Action.Builder(
                -1, reply, replyPendingIntent)
                .setAllowGeneratedReplies(true)
                .build();
        builder.addAction(replyAction);

        // A plain tap carries neither the reply nor the forward flag and opens the item with
        // ACTION_NOTIFICATION_TOUCH.
        PendingIntent contentPendingIntent = createActionIntent(context, activityClass, "com.miraria.mailapp.ACTION_NOTIFICATION_TOUCH", bundle, requestCode, false, false);

        Notification notification = builder.build();
        notification.contentIntent = contentPendingIntent;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.notify(requestCode, notification);
        }

        // Picked up by MainActivity's receiver, which tells Dart a new notification arrived; sent
        // even when no notification manager was available to post it.
        Intent intent = new Intent("com.miraria.mailapp.ACTION_NOTIFICATION_RECEIVED");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

}
