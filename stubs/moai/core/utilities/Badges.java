// Stand-in for the moai framework's Badges (the maker's, not served): written from the project's callers.
package moai.core.utilities;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The number on the launcher icon. Launchers that take the common badge broadcast
 * (android.intent.action.BADGE_COUNT_UPDATE) get it; MIUI reads it from the notification's
 * extraNotification.setMessageCount.
 */
public final class Badges {

    private static final Badges INSTANCE = new Badges();

    private int mCount;

    private Badges() {
    }

    public static Badges getInstance() {
        return INSTANCE;
    }

    public int getBadgeCount() {
        return mCount;
    }

    public void setBadgeCount(Context context, int count) {
        mCount = Math.max(0, count);
        ComponentName launcher = launcherComponent(context);
        if (launcher == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", mCount);
        intent.putExtra("badge_count_package_name", launcher.getPackageName());
        intent.putExtra("badge_count_class_name", launcher.getClassName());
        context.sendBroadcast(intent);
    }

    public void resetBadgeCount(Context context) {
        setBadgeCount(context, 0);
    }

    /** Puts the count on a notification the MIUI way; does nothing elsewhere. */
    public void setBadgeOfMIUI(Notification notification, int count) {
        mCount = Math.max(0, count);
        try {
            Field field = notification.getClass().getDeclaredField("extraNotification");
            Object extra = field.get(notification);
            if (extra != null) {
                Method m = extra.getClass().getDeclaredMethod("setMessageCount", int.class);
                m.invoke(extra, mCount);
            }
        } catch (Throwable ignored) {
            // not MIUI
        }
    }

    private static ComponentName launcherComponent(Context context) {
        Intent main = new Intent(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        main.setPackage(context.getPackageName());
        try {
            for (ResolveInfo ri : context.getPackageManager().queryIntentActivities(main, 0)) {
                return new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
            }
        } catch (Throwable ignored) {
        }
        return null;
    }
}
