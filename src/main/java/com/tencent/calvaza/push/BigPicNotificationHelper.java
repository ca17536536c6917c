/*
 * Posts a system notification that shows an image. showBigPicNotification asks WRImgLoader to load
 * the item's media URL into a BitmapTarget. When the bitmap is rendered, that target builds either
 * a standard big-picture notification or one with custom RemoteViews layouts.
 * needCustomNotification returns false, so only the standard path runs.
 */
package com.tencent.calvaza.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;

import com.google.common.base.Strings;
import com.tencent.calvaza.brandutil.BrandUtil;
import com.tencent.calvaza.imgloader.BitmapTarget;
import com.tencent.calvaza.imgloader.WRImgLoader;
import com.tencent.calvaza.preferences.MultiProcessPrefs;
import com.tencent.calvaza.prefs.Preferences;
import com.tencent.calvaza.push.notify.NotificationItem;

import moai.core.utilities.Badges;

public class BigPicNotificationHelper {
    /**
     * This is a lazily created shared instance. volatile lets the double-checked lock in helper()
     * publish a fully built object to other threads.
     */
    public volatile static BigPicNotificationHelper instance;

    public static BigPicNotificationHelper helper(){
        if (instance == null){
            synchronized (BigPicNotificationHelper.class){
                if (instance == null){
                    instance = new BigPicNotificationHelper();
                }
            }
        }
        return instance;
    }

    /**
     * With a null bitmap, the notification is still posted, but without a large icon, auto-cancel
     * or big-picture style.
     */
    private void showOriBigPicNotification(Context context,Bitmap bitmap, NotificationItem item) {
        Notification.Builder builder = NotificationHelper.builderNorNotifyBuilder(context, item);
        if (bitmap != null) {
            builder.setLargeIcon(bitmap).setAutoCancel(true);
            Notification.BigPictureStyle bigPictureStyle = new Notification.BigPictureStyle()
                .bigPicture(bitmap);
            builder.setStyle(bigPictureStyle);
        }
        NotificationHelper.addNotifyChannelId(builder);
        Notification notification = builder.build();
        // The flags are set after build() on the built Notification object, before it is posted.
        NotificationHelper.initNotificationFlag(notification);
        // The id is the current time in milliseconds cut down to an int, so each call normally
        // posts a separate notification instead of replacing an earlier one.
        final int notifId = (int) System.currentTimeMillis();
        ((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(notifId, notification);
        // The MIUI badge count is attached only on newer MIUI versions and only when the stored
        // count is above zero.
        if (BrandUtil.isMIUIVersionHigherV5()) {
            if (Preferences.of(MultiProcessPrefs.class).getBadgeNumber() > 0) {
                Badges.getInstance().setBadgeOfMIUI(notification, Preferences.of(MultiProcessPrefs.class).getBadgeNumber());
            }
        }
    }

    /**
     * 使用自定义布局的大图通知
     */
    private void showCustomBigPicNotification(Context context, Bitmap bitmap, NotificationItem item) {
        Notification.Builder builder = NotificationHelper.builderNorNotifyBuilder(context, item);
        // This is the collapsed layout. It shows the title, the subtitle and the bitmap.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), com.tencent.calvaza.eink.R.layout.big_pic_notification_custom);
        String title;
        // A null or empty item title falls back to the app name string.
        if (Strings.isNullOrEmpty(item.getTitle())) {
            title = context.getString(moai.rx.R.string.app_name);
        } else {
            title = item.getTitle();
        }
        remoteViews.setTextViewText(com.tencent.calvaza.eink.R.id.title_big_pic_notify_custom, title);
        remoteViews.setTextViewText(com.tencent.calvaza.eink.R.id.content_big_pic_notify_custom, item.getSubTitle());
        remoteViews.setImageViewBitmap(com.tencent.calvaza.eink.R.id.img_big_pic_notify_custom, bitmap);

        // The expanded layout sets only the subtitle and the bitmap, so no title text is written
        // into it.
        RemoteViews remoteViewsBig = new RemoteViews(context.getPackageName(), com.tencent.calvaza.eink.R.layout.big_pic_notification_custom_big);
        remoteViewsBig.setTextViewText(com.tencent.calvaza.eink.R.id.content_big_pic_notify_custom, item.getSubTitle());
        remoteViewsBig.setImageViewBitmap(com.tencent.calvaza.eink.R.id.img_big_pic_notify_custom, bitmap);

        builder.setContent(remoteViews)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setShowWhen(true);
        builder.setCustomBigContentView(remoteViewsBig);

        NotificationHelper.addNotifyChannelId(builder);
        Notification notification = builder.build();
        // Unlike the standard path, the id here comes from the item's type and key, so posting the
        // same item again replaces its notification.
        final int notificationId = NotificationHelper.computeNotifId(item.getType(), item.getNotifKey());
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(notificationId, notification);
    }

    /**
     * 发起大图通知
     */
    public void showBigPicNotification(final Context context, final NotificationItem item){
        // The notification is posted from renderBitmap, so nothing appears until the loader
        // delivers a bitmap.
        BitmapTarget bitmapTarget = new BitmapTarget() {

            @Override
            protected void renderBitmap(Bitmap bitmap) {
                if (needCustomNotification()){
                    showCustomBigPicNotification(context, bitmap, item);
                }else {
                    showOriBigPicNotification(context, bitmap, item);
                }
            }

            // Nothing is shown while the image is loading.
            @Override
            protected void renderPlaceHolder(@Nullable Drawable placeHolderDrawable) {
            }
        };

        // The load is asynchronous, so this method returns before any notification is posted.
        WRImgLoader.INSTANCE.getOriginal(context, item.getMedia_url()).into(bitmapTarget);

    }

    /**
     * 自定义布局的大图通知当前未启用
     */
    private boolean needCustomNotification(){
        return false;
    }
}
