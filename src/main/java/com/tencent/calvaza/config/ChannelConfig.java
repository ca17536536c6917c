/*
 * Works out the app's distribution channel id once and answers channel questions by comparing it
 * with fixed numbers. getChannelId fills a static cache on first use: auto-test mode gives 19999,
 * otherwise ChannelManager reads it from the application context. Every other check except
 * isTOSChannel goes through that cached value. isChannelIsCorrect pairs six channel ids with a
 * package name and passes only if that package is installed.
 */
package com.tencent.calvaza.config;

import android.content.pm.PackageInfo;

import com.tencent.calvaza.WRApplicationContext;

import java.util.List;

import moai.channel.ChannelManager;
import moai.core.utilities.deviceutil.Devices;

public class ChannelConfig {
    /**
     * -1 means "not resolved yet"; if the lookup itself returns -1, nothing is cached and the
     * lookup runs again on the next call.
     */
    private static int channelid = -1;

    public static int getChannelId() {
        if (channelid == -1) {
            if (AppConfig.INSTANCE.isAutoTest()) {
                channelid = 19999;
            } else {
                channelid = ChannelManager.getChannelV2(WRApplicationContext.sharedInstance());
            }
        }
        return channelid;
    }

    public static boolean isInnerBeat() {
        // Any negative id counts, including a -1 the lookup could not improve on.
        return getChannelId() < 0;
    }

    public static boolean isYingYongBaoChannel() {
        return getChannelId() == 11;
    }

    public static boolean isBeta() {
        return getChannelId() == 101;
    }

    public static boolean isGooglePlayChannel() {
        return getChannelId() == 1;
    }

    public static boolean isTOSChannel() {
        // Does not use the channel id; it reads a system build property, so a device with the
        // property unset gets false.
        String roSBrand = Devices.getBuildProperty("ro.qrom.build.brand", "");
        return roSBrand != null && roSBrand.equalsIgnoreCase("tos");
    }

    public static boolean isMOAAN() {
        return getChannelId() == 907;
    }

    /**
     * Ids outside the six listed, such as 1 or 101, always return true without any package check.
     */
    public static boolean isChannelIsCorrect() {
        if (getChannelId() == 11) {
            return isPackageExist("com.tencent.android.qqdownloader");
        } else if (getChannelId() == 6) {
            return isPackageExist("com.huawei.appmarket");
        } else if (getChannelId() == 9) {
            return isPackageExist("com.oppo.market");
        } else if (getChannelId() == 7) {
            return isPackageExist("com.bbk.appstore");
        } else if (getChannelId() == 8) {
            return isPackageExist("com.meizu.mstore");
        } else if (getChannelId() == 12) {
            return isPackageExist("com.xiaomi.market");
        }
        return true;
    }

    private static boolean isPackageExist(String pkg) {
        // Flag 0 asks for basic package info; a null list is treated as "installed" so the check
        // never fails for lack of data.
        List<PackageInfo> apps = WRApplicationContext.sharedInstance().getPackageManager().getInstalledPackages(0);
        if (apps == null) {
            return true;
        }
        for (int i = 0; i < apps.size(); i++) {
            if (pkg.equals(apps.get(i).packageName)) {
                return true;
            }
        }
        return false;
    }

}
