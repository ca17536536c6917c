/*
 * Builds and posts the app's push notifications from a NotificationItem. showNotification sends
 * items with a media URL to BigPicNotificationHelper. All other items go through
 * builderNorNotifyBuilder, which fills in the text, channel, icons, a click intent to
 * LauncherActivity and a dismiss broadcast; initNotificationFlag then sets the flags before the
 * notification is posted. computeNotifId gives one integer per type and key, used as the
 * notification id and as the request code of both PendingIntents, so a later item with the same
 * type and key replaces the earlier one. On API 26 and later, initNotificationChannel must already
 * have created the channel named by getChannelId, or posted notifications do not appear.
 */
package com.tencent.calvaza.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.tencent.calvaza.LauncherActivity;
import com.tencent.calvaza.WRApplicationContext;
import com.tencent.calvaza.brandutil.BrandUtil;
import com.tencent.calvaza.preferences.MultiProcessPrefs;
import com.tencent.calvaza.prefs.Preferences;
import com.tencent.calvaza.push.notify.NotificationItem;
import com.tencent.calvaza.push.notify.NotifyType;
import com.tencent.calvaza.util.WRLog;

import java.util.Map;

import moai.core.utilities.Badges;
import moai.io.Hashes;
import moai.rx.R;

public class NotificationHelper {
    /**
     * Extra keys carried by the click and dismiss intents. NotifyService puts
     * PUSH_INTENT_KEY_SELECT_STORY into the item's extra map, and the whole map travels in the
     * bundle stored under PUSH_INTENT_KEY_PUSH_BUNDLE.
     */
    public static final String PUSH_INTENT_KEY_REVIEW_ID = "review_id";
    public static final String PUSH_INTENT_KEY_REVIEW_TYPE = "review_type";
    public static final String PUSH_INTENT_KEY_COMMENT_ID = "comment_id";
    public static final String PUSH_INTENT_KEY_STORY_FEED_OFFSET = "story_feed_offset";
    public static final String PUSH_INTENT_KEY_STORY_FEED_HINTS = "story_feed_hints";
    public static final String PUSH_INTENT_KEY_SELECT_STORY = "select_story";
    public static final String PUSH_INTENT_KEY_LIKE_TYPE = "like_type";
    public static final String PUSH_INTENT_KEY_BOOK_ID = "bookId";
    public static final String PUSH_INTENT_KEY_LOG_ONLY = "log_only";
    public static final String PUSH_INTENT_KEY_MESSAGE_TYPE = "message_type";
    public static final String PUSH_INTENT_KEY_TYPE = "type";
    public static final String PUSH_INTENT_KEY_PUSH_UNIQUE_KEY = "unique_key";
    public static final String PUSH_INTENT_KEY_PUSH = "push";
    public static final String PUSH_INTENT_KEY_PUSHWAKE = "push_wake";
    public static final String PUSH_INTENT_KEY_PUSH_X = "x";
    public static final String PUSH_INTENT_KEY_PUSH_BUNDLE = "bundle";
    public static final String PUSH_INTENT_KEY_COLLAGE_ID = "collage_id";
    public static final String PUSH_INTENT_KEY_BOOK_TYPE = "book_type";
    public static final String PUSH_INTENT_KEY_BOOK_INVENTORY_ID = "book_inventory_id";
    public static final String PUSH_INTENT_KEY_DISCOVER_DISC9 = "discover_disc9";
    public static final String PUSH_INTENT_KEY_DISCOVER_DISC6 = "discover_disc6";
    public static final String PUSH_INTENT_KEY_PROGRESS_REVIEW_ID = "progress_review_id";

    /**
     * Builds the launch intent for a tapped notification. The push flag, type name, unique key and
     * sequence value go in as top-level extras, and every entry of the extra map is copied as a
     * string into one Bundle. With a null map no bundle extra is added.
     */
    public static Intent createClickIndent(NotificationItem notifyItem) {
        final Intent intent = new Intent(WRApplicationContext.sharedContext(), LauncherActivity.class);
        intent.putExtra(NotificationHelper.PUSH_INTENT_KEY_PUSH, true);
        intent.putExtra(NotificationHelper.PUSH_INTENT_KEY_TYPE, notifyItem.getType().name());
        intent.putExtra(NotificationHelper.PUSH_INTENT_KEY_PUSH_UNIQUE_KEY, notifyItem.getNotifKey());
        intent.putExtra(NotificationHelper.PUSH_INTENT_KEY_PUSH_X, notifyItem.getSeqX());
        if (notifyItem.getExtraMsg() != null) {
            Bundle bundle = new Bundle();
            for (Map.Entry<String, String> entry : notifyItem.getExtraMsg().entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
            intent.putExtra(PUSH_INTENT_KEY_PUSH_BUNDLE, bundle);
        }
        return intent;
    }


    /**
     * Bare launch intent that only marks the start as coming from a push; initNormalPendingIntent
     * uses it when no item is given.
     */
    public static Intent createClickIndent() {
        final Intent intent = new Intent(WRApplicationContext.sharedContext(), LauncherActivity.class);
        intent.putExtra(NotificationHelper.PUSH_INTENT_KEY_PUSH, true);
        return intent;
    }

    public static void showNotification(Context context, NotificationItem notifyItem){
        // Any non-empty media URL takes the big-picture path, which posts the notification itself,
        // so nothing below runs for it.
        if (!Strings.isNullOrEmpty(notifyItem.getMedia_url())) {
            BigPicNotificationHelper.helper().showBigPicNotification(context, notifyItem);
            return;
        }

        Notification notify = generateNormalNotification(context, notifyItem);
        // This id matches the PendingIntent request codes, so posting an item whose type and key
        // were seen before updates that notification instead of adding a second one.
        int notifyId = NotificationHelper.computeNotifId(notifyItem.getType(), notifyItem.getNotifKey());
        final NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notifyId, notify);

        // The badge number is read from MultiProcessPrefs, where NotifyService writes it. It is
        // attached to this notification only when it is positive and the device passes this brand
        // check.
        if (BrandUtil.isMIUIVersionHigherV5()) {
            WRLog.log(Log.INFO, "NotificationHelper", "show notification badgeNumber " + Preferences.of(MultiProcessPrefs.class).getBadgeNumber());
            if (Preferences.of(MultiProcessPrefs.class).getBadgeNumber() > 0) {
                Badges.getInstance().setBadgeOfMIUI(notify, Preferences.of(MultiProcessPrefs.class).getBadgeNumber());
            }
        }
    }

    public static int computeNotifId(final NotifyType notifType, final String notifKey){
        // Hashes the enum ordinal joined to the key: ordinal 2 and key "abc" hash the string
        // "2_abc", and a null key becomes "2_null" through string concatenation. Because the
        // ordinal is used, reordering the NotifyType constants changes every id.
        return Hashes.BKDRHashInt(notifType.ordinal() + "_" + notifKey);
    }

    private static Notification generateNormalNotification(Context context, NotificationItem notifyItem){
        // Whatever flags and priority the builder sets are overwritten afterwards by
        // initNotificationFlag.
        final Notification.Builder builder = builderNorNotifyBuilder(context, notifyItem);

        final Notification notification = builder.build();
        NotificationHelper.initNotificationFlag(notification);
        return notification;
    }

    public static void addNotifyChannelId(Notification.Builder builder){
        // Channel ids exist only from API 26, so older builders are left without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(getChannelId());
        }
    }

    public static void initNotificationChannel() {
        // Creates a default-importance channel with badges enabled and no sound, under the same id
        // that getChannelId hands to the builders. If the system service is null, nothing is
        // created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(getChannelId(), "com.tencent.weread",
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setShowBadge(true);
            channel.setSound(null, null);
            NotificationManager notificationManager = (NotificationManager) WRApplicationContext.sharedContext().getSystemService(
                    Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    public static String getChannelId() {
        // The channel id depends on a BrandUtil device check. Builders and initNotificationChannel
        // both call this, so they always agree on the id for the same device.
        if (BrandUtil.isSamsung()) {
            return "channel_calvaza_samsung";
        } else {
            return "channel_calvaza";
        }
    }

    /**
     * Same as the framework overload, for NotificationCompat builders.
     */
    public static void addNotifyChannelId(NotificationCompat.Builder builder){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(getChannelId());
        }
    }

    public static Notification.Builder initBuilderIcons(Notification.Builder builder, Context context){
        // The small icon is the white logo for the status bar; the large icon is decoded from the
        // launcher resource on every call.
        builder.setSmallIcon(com.tencent.weread.qr.R.drawable.icon_notification_white_logo);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), com.tencent.weread.qr.R.drawable.ic_launcher));
        return builder;
    }

    public static void initNotificationFlag(Notification notification){
        // This is a plain assignment, so any flags the builder set are replaced. FLAG_AUTO_CANCEL
        // removes the notification when it is tapped, and FLAG_INSISTENT makes its sound repeat
        // until the user responds.
        notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;
        // Systems before API 26 use this priority; newer ones take the channel importance instead.
        notification.priority = Notification.PRIORITY_DEFAULT;
    }

    private static void initDeleteIntent(Notification.Builder builder, NotifyType pushType, String notifKey, long seqX){
        // Swiping the notification away sends a broadcast to DismissNotificationBroadCast carrying
        // the same type, key and sequence extras as the click intent.
        final Intent dismissIntent = new Intent(WRApplicationContext.sharedContext(), DismissNotificationBroadCast.class);
        dismissIntent.putExtra(NotificationHelper.PUSH_INTENT_KEY_PUSH, true);
        dismissIntent.putExtra(NotificationHelper.PUSH_INTENT_KEY_TYPE, pushType.name());
        dismissIntent.putExtra(NotificationHelper.PUSH_INTENT_KEY_PUSH_UNIQUE_KEY, notifKey);
        dismissIntent.putExtra(NotificationHelper.PUSH_INTENT_KEY_PUSH_X, seqX);
        // The request code equals the notification id, so each notification gets its own
        // PendingIntent, and FLAG_UPDATE_CURRENT refreshes the extras when the same id is posted
        // again. FLAG_IMMUTABLE is required for PendingIntents on API 31 and later.
        builder.setDeleteIntent(
                PendingIntent.getBroadcast(
                        WRApplicationContext.sharedContext(),
                        NotificationHelper.computeNotifId(pushType, notifKey),
                        dismissIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE
                )
        );
    }

    private static void initNormalPendingIntent(Notification.Builder builder, NotificationItem notifyItem) {
        final Intent clickIntent;
        // With a null item the request code stays 0, so all such click intents share one
        // PendingIntent whose extras are replaced on each update.
        int notifyId = 0;
        if (notifyItem != null) {
            clickIntent = createClickIndent(notifyItem);
            notifyId = NotificationHelper.computeNotifId(notifyItem.getType(), notifyItem.getNotifKey());
        } else {
            clickIntent = createClickIndent();
        }
        final PendingIntent clickPendingIntent =
                PendingIntent.getActivity(WRApplicationContext.sharedContext(), notifyId, clickIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(clickPendingIntent);
    }

    public static Notification.Builder builderNorNotifyBuilder(Context context, final NotificationItem notifyItem){
        final Notification.Builder builder = new Notification.Builder(context);
        // Falls back to the app name when the title is null or empty.
        String pushTitle = Strings.isNullOrEmpty(notifyItem.getTitle()) ? context.getString(R.string.app_name) : notifyItem.getTitle();

        builder.setContentTitle(pushTitle);
        // A null subtitle becomes an empty text line.
        builder.setContentText(Strings.nullToEmpty(notifyItem.getSubTitle()));
        if (!Strings.isNullOrEmpty(notifyItem.getContentInfo())) {
            builder.setContentInfo(notifyItem.getContentInfo());
        }
        if (notifyItem.getMsgs() != null) {
            // The expanded text joins the message list with newlines and drops null entries, so
            // ["a", null, "b"] becomes "a\nb"; an empty list gives empty expanded text.
            builder.setStyle(new Notification.BigTextStyle().bigText(Joiner.on("\n").skipNulls().join(notifyItem.getMsgs())));
        }
        NotificationHelper.addNotifyChannelId(builder);

        NotificationHelper.initBuilderIcons(builder, context);
        NotificationHelper.initNormalPendingIntent(builder, notifyItem);
        // notifyItem must be non-null here, since its title, type and key are read without checks.
        NotificationHelper.initDeleteIntent(builder, notifyItem.getType(), notifyItem.getNotifKey(), notifyItem.getSeqX());
        return builder;
    }
}
