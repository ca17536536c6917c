/*
 * Static helpers for QR scanning: screen size lookups, an autofocus check and a camera index
 * lookup used when opening the camera, and a check of whether a still image holds a code. That
 * check builds its own QbarNative scanner, turns the bitmap into a one-byte-per-pixel gray buffer
 * with transBitmap, scans it and releases the scanner.
 */
package com.tencent.calvaza.qrcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;

import com.tencent.qbar.QbarNative;
import com.tencent.calvaza.util.WRLog;

import java.util.List;

public class QRScanUtil {
    private static final String TAG = "QRScanUtil";
    /**
     * These tags are compared only in cameraIndex; they are not Camera API constants.
     */
    static final int BACK_CAMERA = 1002;
    private static final int FRONT_CAMERA = 1001;

    public static int getScreenHeight(Context ctx) {
        return ctx.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Context ctx) {
        return ctx.getResources().getDisplayMetrics().widthPixels;
    }


    static boolean isSupportAutoFocus(Camera.Parameters cameraParams) {
        List<String> focusmodels = cameraParams.getSupportedFocusModes();

        for (int i = 0; i < focusmodels.size(); i++) {
            if (focusmodels.get(i).equals(Camera.Parameters.FOCUS_MODE_AUTO)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first camera index with the requested facing, or 0 when none matches or the tag
     * is unknown.
     */
    static int cameraIndex(int cameraType) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int frontIndex = -1;
        int backIndex = -1;
        if (cameraType == FRONT_CAMERA) {
            int cameraCount = Camera.getNumberOfCameras();
            for (int cameraIndex = 0; cameraIndex < cameraCount; cameraIndex++) {
                Camera.getCameraInfo(cameraIndex, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    frontIndex = cameraIndex;
                    break;
                }
            }
            return frontIndex != -1 ? frontIndex : 0;
        } else if (cameraType == BACK_CAMERA) {
            int cameraCount = Camera.getNumberOfCameras();
            for (int cameraIndex = 0; cameraIndex < cameraCount; cameraIndex++) {
                Camera.getCameraInfo(cameraIndex, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    backIndex = cameraIndex;
                    break;
                }
            }
            return backIndex != -1 ? backIndex : 0;
        }
        return 0;
    }

    /**
     * Returns false when the file cannot be decoded into a bitmap.
     */
    public static boolean imageHasQRCode(String imagePath) {
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        if (bitmap == null) {
            return false;
        }
        return imageHasQRCode(bitmap);
    }

    /**
     * Returns false if scanner init returns a negative code; otherwise returns true only for a
     * positive scan result.
     */
    public static boolean imageHasQRCode(Bitmap bitmap) {

        QbarNative qbarNative = new QbarNative();

        int ret = qbarNative.init(0, 0, "ANY", "UTF-8");
        WRLog.log(3, TAG, "imageHasQRCode " + ret);
        if (ret < 0) {
            return false;
        }

        int[] types = new int[2];
        types[0] = 2;
        types[1] = 1;

        qbarNative.setReaders(types, 2);

        byte[] buffer = new byte[bitmap.getWidth() * bitmap.getHeight()];

        transBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), buffer);

        ret = qbarNative.scanImage(buffer, bitmap.getWidth(), bitmap.getHeight(), 0);
        qbarNative.release();
        return ret > 0;
    }

    /**
     * getPixels fills pix row by row with packed ARGB ints. The weights 38, 75 and 15 add up to
     * 128, so the shift by 7 divides by 128 and keeps results in 0–255: white gives 255*128 >> 7 =
     * 255, and pure red gives 255*38 >> 7 = 75. The byte cast keeps the bits, so values above 127
     * read as negative. The return value is always 1.
     */
    private static int transBitmap(Bitmap bitmap, int widthToScan, int heightToScan, byte[] buffer) {
        // 将 ARGB 像素转换为灰度值
        int[] pix = new int[widthToScan * heightToScan];
        bitmap.getPixels(pix, 0, widthToScan, 0, 0, widthToScan, heightToScan);
        int length = pix.length;
        for (int i = 0; i < length; i++) {
            int RGBA = pix[i];
            int r = ((RGBA & 0x00ff0000) >> 16);
            int g = ((RGBA & 0x0000ff00) >> 8);
            int b = ((RGBA & 0x000000ff));
            buffer[i] = (byte) ((r * 38 + g * 75 + b * 15) >> 7);
        }
        return 1;
    }
}
