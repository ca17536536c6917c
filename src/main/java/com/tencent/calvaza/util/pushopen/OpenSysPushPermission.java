/*
 * Builds the intent for this app's notification settings and starts it from the app context held
 * by ModuleContext. If no activity handles that intent, it falls back to the app's details page.
 * If neither page exists, the failure is only logged and nothing opens. One instance is created
 * lazily and shared.
 */
package com.tencent.calvaza.util.pushopen;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.tencent.calvaza.modulecontext.ModuleContext;
import com.tencent.calvaza.util.WRLog;

/**
 * Opens the system panel where the user turns this app's notifications on: the app's notification
 * settings where the system has them, else the app's details page.
 */
public class OpenSysPushPermission {
    private static final String TAG = "OpenSysPushPermission";

    /**
     * Being volatile lets the unlocked null check in getInstance see an instance that is fully
     * built.
     */
    private static volatile OpenSysPushPermission sInstance;

    public static OpenSysPushPermission getInstance() {
        if (sInstance == null) {
            synchronized (OpenSysPushPermission.class) {
                if (sInstance == null) {
                    sInstance = new OpenSysPushPermission();
                }
            }
        }
        return sInstance;
    }

    private OpenSysPushPermission() {
    }

    public void openPushPermissionPanel() {
        Context context = ModuleContext.INSTANCE.getApp().getContext();
        String packageName = context.getPackageName();
        Intent intent;
        // From Android O on, the platform constants name the settings action and the package
        // extra.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName);
        } else {
            // Below O the same panel is asked for by its literal action string, with the package
            // and the uid as extras.
            intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", packageName);
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
        }
        // The context comes from ModuleContext, not from a caller's screen, so NEW_TASK lets the
        // start succeed from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            WRLog.log(5, TAG, "no notification settings panel, open the app details", e);
            Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null));
            details.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(details);
            } catch (ActivityNotFoundException e2) {
                // When the details page is missing too, the failure is logged at error level and
                // the method returns with nothing opened.
                WRLog.log(6, TAG, "no app details panel", e2);
            }
        }
    }
}
