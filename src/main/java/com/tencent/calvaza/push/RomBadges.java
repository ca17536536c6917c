/*
 * Updates the launcher's app-icon badge count together with a notification, choosing one
 * launcher-specific mechanism by the device ROM. setRomBadges is the single public entry: it asks
 * RomBrandUtil which ROM is running and passes the application context to one private setter. Each
 * setter sends its badge count through a broadcast, a content-provider call or reflection on the
 * notification, then posts the notification or cancels it when the count is zero. On a ROM that
 * matches none of the checks, nothing happens, not even the notification post.
 * getLauncherClassName supplies the launcher activity name to the setters that need it.
 */
package com.tencent.calvaza.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.tencent.calvaza.WRApplicationContext;
import com.tencent.calvaza.push.rompush.RomBrandUtil;

import java.util.List;

public class RomBadges {
    private static final String TAG = "RomBadges";
    /**
     * Volatile so that a thread reading it outside the lock sees a fully constructed instance.
     */
    private static volatile RomBadges instance;

    /**
     * Double-checked locking: the lock is taken only while the instance is still null, and the
     * second check stops two racing threads from each creating an instance.
     */
    public static RomBadges getInstance() {
        if (instance == null) {
            synchronized (RomBadges.class) {
                if (instance == null) {
                    instance = new RomBadges();
                }
                // Returning inside the lock hands back the instance this thread just created or
                // the one another thread set first.
                return instance;
            }
        }
        return instance;
    }

    /**
     * Returns true only when at least one broadcast receiver matches the intent, so no broadcast
     * is sent that no receiver would handle.
     */
    private boolean canResolveBroadcast(Context context, Intent intent) {
        List<ResolveInfo> list = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        if (list == null) return false;
        if (list.size() <= 0) return false;
        return true;
    }

    /**
     * Sends the count to the launcher's badge provider with the package and launcher activity
     * names, then posts or cancels the notification. Any exception is logged and swallowed, so the
     * notification step is skipped if the provider call fails.
     */
    private void setBadgeOfHuaWei(Context context, Notification notification, int notifyId, int count) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("package", context.getPackageName());
            bundle.putString("class", this.getLauncherClassName(context));
            bundle.putInt("badgenumber", count);
            // If the provider is missing, the call throws and the catch below handles it.
            context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, bundle);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
            // A count of 0 cancels the notification rather than posting one with an empty badge.
            if (count == 0) {
                notificationManager.cancel(notifyId);
                return;
            }
            notificationManager.notify(notifyId, notification);
            return;
        }
        catch (Exception exception) {
            exception.printStackTrace();
            Log.e("RomBadges", "Error setBadgeOfHuaWei(): " + exception.toString());
            return;
        }
    }

    /**
     * Prefers a broadcast when some receiver handles it. Otherwise it writes the count through a
     * badge content provider and then posts or cancels the notification. Only the provider path
     * touches the notification; the broadcast path leaves it as it is.
     */
    private void setBadgeOfOppo(Context context, Notification notification, int notifyId, int count) {
        try {
            Intent intent = new Intent("com.oppo.unsettledevent");
            intent.putExtra("pakeageName", context.getPackageName());
            intent.putExtra("number", count);
            intent.putExtra("upgradeNumber", count);
            // The broadcast is sent only if a receiver is registered, which decides between the
            // two paths.
            if (this.canResolveBroadcast(context, intent)) {
                context.sendBroadcast(intent);
            } else {
                // no receiver for the broadcast, fall back to the badge provider
                try {
                    Bundle bundle = new Bundle();
                    bundle.putInt("app_badge_count", count);
                    context.getContentResolver().call(Uri.parse("content://com.android.badge/badge"), "setAppBadgeCount", null, bundle);
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
                    if (count == 0) {
                        notificationManager.cancel(notifyId);
                        return;
                    }
                    notificationManager.notify(notifyId, notification);
                    return;
                }
                catch (Throwable throwable) {
                    Log.e("RomBadges", "Error setBadgeOfOppo(in): " + throwable.toString());
                }
                return;
            }
            return;
        }
        catch (Exception exception) {
            Log.e("RomBadges", "Error setBadgeOfOppo(out): " + exception.toString());
            return;
        }
    }

    /**
     * Used for two ROM families. It returns early when no launcher activity name is found, because
     * the broadcast carries that name. After the broadcast the notification is posted, or
     * cancelled for a count of 0.
     */
    private void setBadgeOfSamsung(Context context, Notification notification, int notifyId, int count) {
        String launcherClassName = this.getLauncherClassName(context);
        // Returning here skips both the badge and the notification update.
        if (launcherClassName == null) {
            return;
        }
        try {
            Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            intent.putExtra("badge_count", count);
            intent.putExtra("badge_count_package_name", context.getPackageName());
            intent.putExtra("badge_count_class_name", launcherClassName);
            context.sendBroadcast(intent);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
            if (count == 0) {
                notificationManager.cancel(notifyId);
                return;
            }
            notificationManager.notify(notifyId, notification);
            return;
        }
        catch (Exception exception) {
            exception.printStackTrace();
            Log.e("SAMSUNG Badge error", "set Badge failed");
            return;
        }
    }

    /**
     * Broadcasts the count with the package and launcher activity names, then posts or cancels the
     * notification; failures are logged and swallowed.
     */
    private void setBadgeOfVivo(Context context, Notification notification, int notifyId, int count) {
        try {
            Intent intent = new Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
            intent.putExtra("packageName", context.getPackageName());
            intent.putExtra("className", this.getLauncherClassName(context));
            intent.putExtra("notificationNum", count);
            context.sendBroadcast(intent);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
            if (count == 0) {
                notificationManager.cancel(notifyId);
                return;
            }
            notificationManager.notify(notifyId, notification);
            return;
        }
        catch (Exception exception) {
            exception.printStackTrace();
            Log.e("RomBadges", "Error setBadgeOfVivo(): " + exception.toString());
            return;
        }
    }

    /**
     * The whole update runs 550 ms later on the calling thread's Looper; new Handler() requires
     * that thread to have one. The count is written onto the notification by reflection before it
     * is posted.
     */
    private void setBadgeOfXiaomi(final Context context, final Notification notification, final int notifyId, final int count) {
        // Delaying lets the badge update run after the caller returns, on that thread's message
        // queue.
        new Handler().postDelayed(new Runnable(){

            @Override
            public void run() {
                // MIUI keeps the badge count on the notification's extraNotification object
                try {
                    Object extraNotification = notification.getClass().getDeclaredField("extraNotification").get(notification);
                    extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class).invoke(extraNotification, count);
                }
                catch (Exception exception) {
                    exception.printStackTrace();
                    Log.e("RomBadges", "Error setBadgeOfXiaomi(): " + exception.toString());
                }
                // Reached even when the reflective step failed, so the notification is still
                // posted or cancelled without a badge count.
                NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
                if (count != 0) {
                    notificationManager.notify(notifyId, notification);
                    return;
                }
                notificationManager.cancel(notifyId);
            }
        }, 550L);
    }

    /**
     * Finds this app's MAIN/LAUNCHER activity: first with MATCH_DEFAULT_ONLY (65536), then again
     * with no flags if that finds nothing.
     */
    private String getLauncherClassName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.setPackage(context.getPackageName());
        intent.addCategory("android.intent.category.LAUNCHER");
        ResolveInfo resolveInfo = packageManager.resolveActivity(intent, 65536);
        ResolveInfo resolveInfo2 = resolveInfo;
        if (resolveInfo != null) return resolveInfo2.activityInfo.name;
        // The second lookup result is used without a null check.
        resolveInfo2 = packageManager.resolveActivity(intent, 0);
        return resolveInfo2.activityInfo.name;
    }

    /**
     * The order of checks decides which setter runs when several ROM tests could match: the first
     * matching branch wins and the method returns.
     */
    public void setRomBadges(Notification notification, int notifyId, int count) {
        if (RomBrandUtil.isXiaomiRom()) {
            this.setBadgeOfXiaomi(WRApplicationContext.sharedInstance(), notification, notifyId, count);
            return;
        }
        if (RomBrandUtil.isHuaweiRom()) {
            this.setBadgeOfHuaWei(WRApplicationContext.sharedInstance(), notification, notifyId, count);
            return;
        }
        // The same broadcast setter serves both of these ROM families.
        if (RomBrandUtil.isSamsungRom() || RomBrandUtil.isLgRom()) {
            this.setBadgeOfSamsung(WRApplicationContext.sharedInstance(), notification, notifyId, count);
            return;
        } else if (RomBrandUtil.isVivoRom()) {
            this.setBadgeOfVivo(WRApplicationContext.sharedInstance(), notification, notifyId, count);
            return;
        } else {
            // A device matching none of the checks falls through here and returns without posting
            // the notification.
            if (!RomBrandUtil.isOppoRom()) return;
            {
                this.setBadgeOfOppo(WRApplicationContext.sharedInstance(), notification, notifyId, count);
                return;
            }
        }
    }

}
