/*
 * Builds QR code images for a URL with the native Qbar encoder and returns them as a Bitmap or as
 * a Drawable sized to that bitmap. Calls pass down through the overloads: a theme resource id
 * picks a foreground and background color pair, the color pair gets a size based on screen
 * density, and the four-argument method runs the native encode. Any Throwable from the native call
 * gives null, and the Drawable wrappers then return null as well.
 */
package com.tencent.calvaza.qrcode;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.tencent.qbar.QbarNative;
import com.tencent.calvaza.WRApplicationContext;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.reader.theme.ThemeManager;
import com.tencent.calvaza.util.UIUtil;

public class QrCodeGenerateUtil {
    public static Drawable genQrCodeDrawable(String url) {
        // The theme is read from ThemeManager at call time, so the colors follow whatever reader
        // theme is active when the code is generated.
        return genQrCodeDrawable(url, ThemeManager.getInstance().getCurrentThemeResId());
    }

    public static Drawable genQrCodeDrawable(String url, int theme) {
        Bitmap bitmap = genQrCodeBitmap(url, theme);
        if (bitmap != null) {
            Drawable drawable = new BitmapDrawable(WRApplicationContext.sharedInstance().getResources(), bitmap);
            // Bounds are set to the bitmap's own pixel size so the drawable has a usable size even
            // when no view or layout sets bounds on it.
            drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            return drawable;
        }
        return null;
    }

    public static Drawable genQrCodeDrawable(String url, int fore, int back) {
        Bitmap bitmap = genQrCodeBitmap(url, fore, back);
        if (bitmap != null) {
            Drawable drawable = new BitmapDrawable(WRApplicationContext.sharedInstance().getResources(), bitmap);
            drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            return drawable;
        }
        return null;
    }

    public static Bitmap genQrCodeBitmap(String url, int theme) {
        int fore = 0, back = 0;
        // Any theme id other than the three reader themes, including 0, falls through to the
        // default dark-on-light pair.
        switch (theme) {
            case R.xml.reader_yellow:
                fore = 0xFF3B3935;
                back = 0xFFF5EFDA;
                break;
            case R.xml.reader_black:
                fore = 0xFF1D1D1F;
                back = 0xFF74787C;
                break;
            case R.xml.reader_green:
                fore = 0xFF303931;
                back = 0xFFC0EDC6;
                break;
            default:
                fore = 0xFF353C46;
                back = 0xFFF8F8FA;
                break;
        }

        return genQrCodeBitmap(url, fore, back);
    }

    public static Bitmap genQrCodeBitmap(String url, int fore, int back) {
        return genQrCodeBitmap(url, qrCodeSize(), fore, back);
    }

    public static Bitmap genQrCodeBitmap(String url, int size, int fore, int back) {
        Bitmap bitmap = null;
        try {
            // The same size is passed for both width and height, so the code is always square.
            // Catching Throwable also covers linkage errors from the JNI layer, and in that case
            // bitmap stays null.
            bitmap = QbarNative.encode(url, size, size, 12, 0, "UTF-8", 0xFFFFFFFF, fore, back);
        } catch (Throwable ignore) {
            // 忽略 JNI 异常
        }
        return bitmap;
    }

    public static int qrCodeSize() {
        float density = UIUtil.DeviceInfo.DENSITY;
        // Density is compared for exact float equality, so only 2.0, 3.0, 3.5 and 4.0 change the
        // size. For example, 3.0 gives 150 dp, while 2.75 or 1.5 keep the default of 100 dp.
        int size = UIUtil.dpToPx(100);
        if (density == 2.0f) {
            size = UIUtil.dpToPx(100);
        } else if (density == 3.0f) {
            size = UIUtil.dpToPx(150);
        } else if (density == 3.5f) {
            size = UIUtil.dpToPx(175);
        } else if (density == 4.0f) {
            size = UIUtil.dpToPx(200);
        }

        return size;
    }
}
