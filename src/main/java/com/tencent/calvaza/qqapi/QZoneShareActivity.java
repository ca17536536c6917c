package com.tencent.calvaza.qqapi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.tencent.calvaza.WRApplicationContext;
import com.tencent.calvaza.util.WRLog;

/**
 * The QZone share entry. The share sheets offer the QZone item only where a client that can take
 * the share (QQ or the QZone app) is installed; this tells them.
 */
public final class QZoneShareActivity {
    private static final String TAG = "QZoneShareActivity";
    private static final String[] CLIENT_PACKAGES = {"com.tencent.mobileqq", "com.qzone"};

    private QZoneShareActivity() {
    }

    /**
     * True when QQ or the QZone app is installed. As with the Weibo check, only "package not
     * found" counts as absent; any other failure is logged and counted as installed.
     */
    public static boolean isQZoneInstalled() {
        PackageManager packageManager = WRApplicationContext.sharedInstance().getPackageManager();
        for (String pkg : CLIENT_PACKAGES) {
            try {
                if (packageManager.getPackageInfo(pkg, 0) != null) {
                    return true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // not this one; try the next client
            } catch (Exception e) {
                WRLog.log(Log.DEBUG, TAG, "check isQZoneInstalled fail:" + e);
                return true;
            }
        }
        return false;
    }

    /**
     * Sends the picture file to the first installed client (QQ, else the QZone app) as an image
     * share. Returns false when neither is installed or the client cannot be started.
     */
    public static boolean shareImage(Activity activity, String imagePath) {
        PackageManager packageManager = activity.getPackageManager();
        for (String pkg : CLIENT_PACKAGES) {
            try {
                packageManager.getPackageInfo(pkg, 0);
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.setPackage(pkg);
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + imagePath));
            try {
                activity.startActivity(intent);
                return true;
            } catch (Exception e) {
                WRLog.log(Log.ERROR, TAG, "shareImage to " + pkg + " fail:" + e);
                return false;
            }
        }
        return false;
    }
}
