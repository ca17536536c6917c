/*
 * Renders a string into a code bitmap or drawable through QbarNative.encode. The overloads narrow
 * down to the four-argument genQrCodeBitmap: a theme id is first mapped to a text and background
 * colour pair, and the edge length comes from qrCodeSize unless one is passed in. The drawable
 * variants wrap the bitmap and give it bounds.
 */
package com.tencent.calvaza.account.qrlogin

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

import com.tencent.qbar.QbarNative
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.reader.theme.ThemeManager
import com.tencent.calvaza.util.UIUtil

object QrCodeGenerateUtil {

    fun genQrCodeBitmap(url: String,
            themeId: Int): Bitmap? {
        // These defaults hold for any theme id other than the three matched below.
        var textColor = -13288378
        var backgroundColor = -460550
        when (themeId) {
            R.xml.reader_black -> {
                textColor = -14869217
                backgroundColor = -9144196
            }
            R.xml.reader_yellow -> {
                textColor = -12895947
                backgroundColor = -659494
            }
            R.xml.reader_green -> {
                textColor = -13616847
                backgroundColor = -4133434
            }
        }
        return genQrCodeBitmap(url, textColor, backgroundColor)
    }

    /**
     * Density must match exactly; for example, 2.5 falls through to else and gives the same 100dp
     * as density 2.
     */
    fun qrCodeSize(): Int {
        return when (UIUtil.DeviceInfo.DENSITY) {
            2f -> UIUtil.dpToPx(100)
            3f -> UIUtil.dpToPx(150)
            3.5f -> UIUtil.dpToPx(175)
            4f -> UIUtil.dpToPx(200)
            else -> UIUtil.dpToPx(100)
        }
    }

    fun genQrCodeBitmap(url: String, textColor: Int, backgroundColor: Int): Bitmap? {
        return genQrCodeBitmap(url, qrCodeSize(), textColor, backgroundColor)
    }

    /**
     * Any Throwable from the encoder is swallowed, so callers must handle a null result.
     */
    fun genQrCodeBitmap(url: String, qrCodeSize: Int, textColor: Int, backgroundColor: Int): Bitmap? {
        try {
            return QbarNative.encode(url, qrCodeSize, qrCodeSize, 12, 0, "UTF-8", -1, textColor, backgroundColor)
        } catch (ignored: Throwable) {

        }
        return null
    }

    @JvmOverloads
    fun genQrCodeDrawable(url: String, themeId: Int = ThemeManager.getInstance().currentThemeResId): Drawable? {
        val bitmap = genQrCodeBitmap(url, themeId)
        return if (bitmap != null) {
            val ret = BitmapDrawable(WRApplicationContext.sharedInstance().resources, bitmap)
            // Bounds are set to the bitmap's pixel size so the drawable can be drawn without being
            // measured first.
            ret.setBounds(0, 0, bitmap.width, bitmap.height)
            ret
        } else {
            null
        }
    }

    /**
     * Skips theme lookup and applies the given colours directly.
     */
    fun genQrCodeDrawable(url: String, textColor: Int, backgroundColor: Int): Drawable? {
        val bitmap = genQrCodeBitmap(url, textColor, backgroundColor)
        return if (bitmap != null) {
            val ret = BitmapDrawable(WRApplicationContext.sharedInstance().resources, bitmap)
            ret.setBounds(0, 0, bitmap.width, bitmap.height)
            ret
        } else {
            null
        }
    }
}
