package com.tencent.calvaza.push.rompush;

import android.os.Build;

import com.tencent.calvaza.brandutil.BrandUtil;

/**
 * Which maker's system the phone runs, as the push side needs it (launcher badges, the makers'
 * own push channels). Brand and maker (Build.BRAND / Build.MANUFACTURER) decide, as in
 * {@link BrandUtil}; a ColorOS property also counts as OPPO.
 */
public final class RomBrandUtil {

    private RomBrandUtil() {
    }

    private static boolean brandOrMakerIs(String... names) {
        String brand = Build.BRAND == null ? "" : Build.BRAND;
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        for (String name : names) {
            if (name.equalsIgnoreCase(brand) || name.equalsIgnoreCase(maker)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isXiaomiRom() {
        return BrandUtil.isXiaomi();
    }

    /** Huawei and its Honor line share EMUI. */
    public static boolean isHuaweiRom() {
        return brandOrMakerIs("huawei", "honor");
    }

    public static boolean isSamsungRom() {
        return BrandUtil.isSamsung();
    }

    /** LG reports itself as "lge" (and sometimes "lg"). */
    public static boolean isLgRom() {
        return brandOrMakerIs("lge", "lg");
    }

    public static boolean isVivoRom() {
        return BrandUtil.isVivo();
    }

    /** OPPO and its OnePlus / realme lines run ColorOS. */
    public static boolean isOppoRom() {
        return BrandUtil.isColorOS() || brandOrMakerIs("oppo", "oneplus", "realme");
    }
}
