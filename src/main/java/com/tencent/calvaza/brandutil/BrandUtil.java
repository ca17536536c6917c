package com.tencent.calvaza.brandutil;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Which phone maker and system skin the app runs on, for the places where they behave differently
 * (notification badges on MIUI, Samsung's notification style, ColorOS's push settings page, Vivo's
 * audio track release) and for the user agent / TTS request ("WRBrand/...").
 */
public final class BrandUtil {
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String KEY_COLOROS_VERSION = "ro.build.version.opporom";

    private static String sMiuiVersionName;
    private static String sColorOsVersion;
    private static boolean sPropsRead;

    private BrandUtil() {
    }

    /** The brand as the device reports it (Build.BRAND), never null. */
    public static String getBrandName() {
        String brand = Build.BRAND;
        return brand == null ? "" : brand;
    }

    private static boolean brandOrMakerIs(String name) {
        return name.equalsIgnoreCase(Build.BRAND == null ? "" : Build.BRAND)
                || name.equalsIgnoreCase(Build.MANUFACTURER == null ? "" : Build.MANUFACTURER);
    }

    public static boolean isSamsung() {
        return brandOrMakerIs("samsung");
    }

    public static boolean isVivo() {
        return brandOrMakerIs("vivo");
    }

    public static boolean isXiaomi() {
        return brandOrMakerIs("xiaomi") || brandOrMakerIs("redmi");
    }

    /** MIUI of version V5 or later ("V5", "V6", ..., "V12"...). */
    public static boolean isMIUIVersionHigherV5() {
        readProps();
        int version = leadingNumber(sMiuiVersionName);
        return version >= 5;
    }

    /** Any ColorOS (OPPO's skin, which reports its version in ro.build.version.opporom). */
    public static boolean isColorOS() {
        readProps();
        return !TextUtils.isEmpty(sColorOsVersion) || brandOrMakerIs("oppo");
    }

    /** ColorOS 4 or later ("V4.0", "V5.2" ...). */
    public static boolean isColorOSV4() {
        readProps();
        return leadingNumber(sColorOsVersion) >= 4;
    }

    /** The first number in a version string like "V12" or "V4.0.1"; -1 when there is none. */
    private static int leadingNumber(String version) {
        if (TextUtils.isEmpty(version)) {
            return -1;
        }
        String s = version.trim().toUpperCase(Locale.ROOT);
        int i = 0;
        while (i < s.length() && !Character.isDigit(s.charAt(i))) {
            i++;
        }
        int start = i;
        while (i < s.length() && Character.isDigit(s.charAt(i))) {
            i++;
        }
        if (start == i) {
            return -1;
        }
        try {
            return Integer.parseInt(s.substring(start, i));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static synchronized void readProps() {
        if (sPropsRead) {
            return;
        }
        sMiuiVersionName = systemProperty(KEY_MIUI_VERSION_NAME);
        sColorOsVersion = systemProperty(KEY_COLOROS_VERSION);
        sPropsRead = true;
    }

    /** android.os.SystemProperties.get(key), or "" where it cannot be read. */
    private static String systemProperty(String key) {
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method get = cls.getMethod("get", String.class);
            Object value = get.invoke(null, key);
            return value == null ? "" : value.toString();
        } catch (Throwable e) {
            return "";
        }
    }
}
