/*
 * Builds QR code bitmaps or drawables for a string, sized by screen density, on top of
 * QRUtil.encode with fixed format, error level, charset and version arguments.
 */
package com.tencent.qbar

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.util.UIUtil

object QrCodeGenerateUtil {
    fun genQrCodeBitmap(url: String, onColor: Int, offColor: Int): Bitmap? {
        return genQrCodeBitmap(url, qrCodeSize(), onColor, offColor)
    }


    fun genQrCodeDrawable(url: String, onColor: Int, offColor: Int): Drawable? {
        val qrCode = genQrCodeBitmap(url, qrCodeSize(), onColor, offColor)
        return if (qrCode != null) {
            val qrCodeDrawable = BitmapDrawable(ModuleContext.app.context.resources,
                    qrCode)
            // A drawable has empty bounds until they are set, so this makes it draw at the
            // bitmap's pixel size.
            qrCodeDrawable.setBounds(0, 0, qrCode.width, qrCode.height)
            qrCodeDrawable
        } else {
            null
        }
    }

    fun qrCodeSize(): Int {
        // Density must match exactly; e.g. 3.0 gives 150dp, while 2.5 falls to the 100dp default.
        return when (UIUtil.DeviceInfo.DENSITY) {
            4.0f -> UIUtil.dpToPx(200)
            3.5f -> UIUtil.dpToPx(175)
            3.0f -> UIUtil.dpToPx(150)
            2.0f -> UIUtil.dpToPx(100)
            else -> UIUtil.dpToPx(100)
        }
    }

    fun genQrCodeBitmap(url: String, qrCodeSize: Int, onColor: Int, offColor: Int): Bitmap? {
        // Any throwable from encoding becomes null, so callers see every failure only as a null
        // bitmap.
        return try {
            QRUtil.encode(
                    url,
                    qrCodeSize,
                    qrCodeSize,
                    12,
                    0,
                    "UTF-8",
                    -1, onColor, offColor)
        } catch (e: Throwable) {
            null
        }
    }
}
