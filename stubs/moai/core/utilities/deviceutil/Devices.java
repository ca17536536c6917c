// Stand-in for the moai framework's Devices (the maker's, not served): written from the project's callers.
package moai.core.utilities.deviceutil;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.UUID;

/** Device facts: screen size and density, build fields, device ids, e-ink detection. */
public final class Devices {

    private static volatile DeviceInfo sInfo;

    private Devices() {
    }

    public static DeviceInfo getDeviceInfos(Context context) {
        DeviceInfo info = sInfo;
        if (info == null) {
            info = new DeviceInfo();
            info.BRAND = Build.BRAND;
            info.MODEL = Build.MODEL;
            info.MANUFACTURER = Build.MANUFACTURER;
            info.DEVICE = Build.DEVICE;
            info.PRODUCT = Build.PRODUCT;
            info.releaseVersion = Build.VERSION.RELEASE;
            info.sdkIntVersion = Build.VERSION.SDK_INT;
            info.APP_DEVICE_ID = md5(androidId(context) + "|" + Build.FINGERPRINT);
            sInfo = info;
        }
        return info;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    public static float getDensity(Context context) {
        return metrics(context).density;
    }

    /** The density scale (1.0, 2.0, 3.0 ...). */
    public static float getScreenScale(Context context) {
        return metrics(context).density;
    }

    /** "width*height" in pixels, the short side first. */
    public static String getReadableResolution(Context context) {
        DisplayMetrics m = metrics(context);
        int w = Math.min(m.widthPixels, m.heightPixels);
        int h = Math.max(m.widthPixels, m.heightPixels);
        return w + "*" + h;
    }

    /** A system property (android.os.SystemProperties), or def when unset or unreadable. */
    @SuppressLint("PrivateApi")
    public static String getBuildProperty(String key, String def) {
        try {
            Class<?> sp = Class.forName("android.os.SystemProperties");
            Method get = sp.getMethod("get", String.class, String.class);
            Object v = get.invoke(null, key, def);
            return v == null ? def : (String) v;
        } catch (Throwable e) {
            return def;
        }
    }

    /**
     * Whether the screen is e-ink: the brand or model names a known e-ink maker, or the build
     * property that e-ink readers set is present.
     */
    public static boolean isEInk() {
        String s = (Build.BRAND + " " + Build.MANUFACTURER + " " + Build.MODEL).toLowerCase(Locale.ROOT);
        if (s.contains("onyx") || s.contains("boox") || s.contains("eink") || s.contains("e-ink")
                || s.contains("hanvon") || s.contains("dasung") || s.contains("kindle")) {
            return true;
        }
        return !getBuildProperty("ro.eink.supported", "").isEmpty();
    }

    /** The string that tells this device from others: Android id, and the build's fixed fields. */
    public static String getDiffDeviceStrV2(Context context) {
        return androidId(context) + "|" + Build.BRAND + "|" + Build.MODEL + "|" + Build.MANUFACTURER
                + "|" + Build.DEVICE + "|" + Build.PRODUCT + "|" + Build.HARDWARE;
    }

    /** A device id (32 hex digits) made from the app's package and the device string. */
    public static String generateDeviceIdV2(Context context, String diffDeviceStr) {
        return md5(context.getPackageName() + "|" + diffDeviceStr);
    }

    /** A random id for this install, kept in the app's preferences once made. */
    public static String generateInstallId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("moai_devices", Context.MODE_PRIVATE);
        String id = prefs.getString("install_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("install_id", id).apply();
        }
        return id;
    }

    /** A bitmap of the activity's window, or null when the context is no activity or it fails. */
    public static Bitmap takeScreenShot(Context context) {
        if (!(context instanceof Activity)) {
            return null;
        }
        try {
            View decor = ((Activity) context).getWindow().getDecorView();
            int w = decor.getWidth();
            int h = decor.getHeight();
            if (w <= 0 || h <= 0) {
                return null;
            }
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            decor.draw(new android.graphics.Canvas(bitmap));
            return bitmap;
        } catch (Throwable e) {
            return null;
        }
    }

    private static String androidId(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Throwable e) {
            return "";
        }
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
