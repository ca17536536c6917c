/*
 * Holds process-wide build and version settings. A static initializer reads app.properties once
 * through PropertiesUtil when the class loads, turning values into boolean flags and comma-split
 * test lists that plain getters return. Version helpers lazily read the installed package's
 * versionName and cache its dotted parts in static fields, using null or -1 to mean not yet
 * computed. A pair of methods keyed by the fixed version code records in shared preferences
 * whether this version has launched before.
 */
package com.tencent.calvaza.build;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.common.a.ai;
import com.tencent.calvaza.WRApplicationContext;
import com.tencent.calvaza.util.PropertiesUtil;

import java.util.Properties;

public class AppConfig {
    /**
     * Each flag defaults to false and changes only when its key passes the emptiness check.
     */
    private static boolean BETA = false; //是否为beta包
    private static boolean LIMITED = false; //是否为limited编译包
    private static boolean AUTO_TEST = false; // 是否为自动化测试包
    private static boolean QR_LOGIN = false; // 是否使用二维码登录
    private static boolean COVTEST = false; // 是否使用覆盖率测试
    private static boolean AUTOCAPTURE = false; // 是否使用抓包测试
    private static boolean CRASH_INIT = false; // 是否初始化crash组件
    private static boolean WETEST = false; //是否是WETEST测试角色
    private static String appVersionName = null; //应用版本名
    private static String majorMinorVersion = null; //应用版本主版本和小版本
    private static String[] vids = null; // vid 配置，逗号分割
    private static String[] refreshTokens = null; // refresh token 配置，逗号分割

    private static int majorVersion = -1; //主版本
    private static int minorVersion = -1; //小版本
    private static int fixVersion = -1; //修订号

    static {
        Properties prop = PropertiesUtil.getProperties(WRApplicationContext.sharedInstance(), "app.properties");
        String buildbeta = (String) prop.get("beta");
        if (!ai.isNullOrEmpty(buildbeta)) {
            // The comparison is case-sensitive: only the exact string "true" enables a flag, and
            // "TRUE" or "yes" set it false.
            BETA = buildbeta.equals("true");
        }

        String buildLimited = (String) prop.get("limited");
        if (!ai.isNullOrEmpty(buildLimited)) {
            LIMITED = buildLimited.equals("true");
        }

        String autotest = (String) prop.get("autotest");
        if (!ai.isNullOrEmpty(autotest)) {
            AUTO_TEST = autotest.equals("true");
        }

        String qrlogin = (String) prop.get("qrlogin");
        if (!ai.isNullOrEmpty(qrlogin)) {
            QR_LOGIN = qrlogin.equals("true");
        }

        String covtest = (String) prop.get("covtest");
        if (!ai.isNullOrEmpty(covtest)) {
            COVTEST = covtest.equals("true");
        }

        String capture = (String) prop.get("capture");
        if (!ai.isNullOrEmpty(capture)) {
            AUTOCAPTURE = capture.equals("true");
        }

        String crashInit = (String) prop.get("crashInit");
        if (!ai.isNullOrEmpty(crashInit)) {
            CRASH_INIT = crashInit.equals("true");
        }

        String wetest = (String) prop.get("wetest");
        if(!ai.isNullOrEmpty(wetest)){
            WETEST = wetest.equals("true");
        }

        String vid = (String) prop.get("vids");
        if (!ai.isNullOrEmpty(vid)) {
            // The split does not trim, so "a, b" yields "a" and " b"; the array stays null when
            // the key is absent.
            vids = vid.split(",");
        }

        String refreshToken = (String)prop.get("refreshTokens");
        if (!ai.isNullOrEmpty(refreshToken)) {
            refreshTokens = refreshToken.split(",");
        }
    }


    public static String getAppVersion() {
        if (appVersionName == null) {
            PackageManager manager = WRApplicationContext.sharedInstance().getPackageManager();
            PackageInfo info;
            try {
                info = manager.getPackageInfo(WRApplicationContext.sharedInstance().getPackageName(), 0);
                appVersionName = info.versionName;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return appVersionName == null ? "" : appVersionName;
    }
    public static String getMajorMinorVersion() {
        if (majorMinorVersion == null || majorMinorVersion.equals("")) {
            // Example: "3.2.1" gives "3.2", and a missing minor part gives "3.-1". An empty cached
            // result is recomputed.
            majorMinorVersion = getMajorVersion() + "." + getMinorVersion();
        }
        return majorMinorVersion;
    }

    private static int getMajorVersion() {
        // -1 means not yet parsed. A version without this part leaves it at -1 and reparses on
        // every call, and a non-numeric part makes parseInt throw NumberFormatException.
        if (majorVersion == -1) {
            String[] versions = getAppVersion().split("\\.");
            if (versions.length != 0) {
                majorVersion = Integer.parseInt(versions[0]);
            }
        }
        return majorVersion;
    }

    private static int getMinorVersion() {
        // Follows the same caching rule as getMajorVersion, using the second dotted part.
        if (minorVersion == -1) {
            String[] versions = getAppVersion().split("\\.");
            if (versions.length >= 2) {
                minorVersion = Integer.parseInt(versions[1]);
            }
        }
        return minorVersion;
    }

    public static int getFixVersion() {
        // Takes the third dotted part, e.g. 1 for "3.2.1".
        if (fixVersion == -1) {
            String[] versions = getAppVersion().split("\\.");
            if (versions.length >= 3) {
                fixVersion = Integer.parseInt(versions[2]);
            }
        }
        return fixVersion;
    }

    public static int getAppVersionCode() {
        return 10140759;
    }

    public static String getBuildVersion() {
        // Rereads the properties on each call instead of using the static initializer's copy, and
        // returns null when numberversion is absent.
        Properties prop = PropertiesUtil.getProperties(WRApplicationContext.sharedInstance(), "app.properties");
        return (String) prop.get("numberversion");
    }

    /**
     * 判断是否为首次打开指定版本。这里记录的是每个版本的首次打开记录
     */
    public static boolean versionFirstLaunch(){
        // Shares the key "launched_" plus getAppVersionCode() in the device preferences with
        // setVersionFirstLaunch, so a new version code starts unlaunched; this keeps returning
        // true until setVersionFirstLaunch is called.
        return !WRApplicationContext.sharedInstance()
                .getSharedPreferences("device", Context.MODE_PRIVATE)
                .getBoolean("launched_" + getAppVersionCode(), false);
    }

    @SuppressLint("CommitPrefEdits")
    public static void setVersionFirstLaunch() {
        // apply writes asynchronously, so in-process reads see true at once although the flag may
        // not yet be on disk.
        WRApplicationContext.sharedInstance()
                .getSharedPreferences("device", Context.MODE_PRIVATE).edit()
                .putBoolean("launched_" + getAppVersionCode(), true).apply();
    }

    public static boolean isBeta() {
        return BETA;
    }
    public static boolean isLimited() {
        return LIMITED;
    }
    public static boolean isCovtest() {
        return COVTEST;
    }
    public static boolean isAutoCapture() { return AUTOCAPTURE; }
    public static boolean isWeTest(){return WETEST;}
    public static boolean isCrashInit() {
        return CRASH_INIT;
    }
    public static boolean isAutoTest() {
        return AUTO_TEST;
    }

    public static boolean isQrLogin() {
        return QR_LOGIN;
    }
    /**
     * Returns the stored array itself, or null when vids was not configured.
     */
    public static String[] getVidsForTest() {
        return vids;
    }

    public static String[] getRefreshTokensForTest() {
        return refreshTokens;
    }
}
