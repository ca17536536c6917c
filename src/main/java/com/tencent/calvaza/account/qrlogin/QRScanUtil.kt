/*
 * Reports whether a bitmap contains a code readable by QbarNative. imageHasQRCode creates a fresh
 * scanner for each call, converts the bitmap to one gray byte per pixel through transBitmap, and
 * scans that buffer.
 */
package com.tencent.calvaza.account.qrlogin

import android.graphics.Bitmap

import com.tencent.qbar.QbarNative
import com.tencent.calvaza.util.WRLog

object QRScanUtil {

    private val TAG = "QRScanUtil"

    // Converts the ARGB pixels into weighted grayscale bytes for the scanner
    private fun transBitmap(bitmap: Bitmap, width: Int, height: Int, data: ByteArray): Int {
        // getPixels fills this array row by row with width as the stride, so index i maps to x = i
        // % width, y = i / width.
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        for (i in 0 until width * height) {
            val pix = pixels[i]
            // The weights 15 + 75 + 38 sum to 128, so the shift by 7 divides by 128; for white,
            // 3825 + 19125 + 9690 = 32640, and 32640 >> 7 = 255.
            val B = (pix and 0xff) * 15
            val G = (pix and 0xff00 shr 8) * 75
            val R = (pix and 0xff0000 shr 16) * 38
            data[i] = (B + G + R shr 7).toByte()
        }
        return 1
    }

    fun imageHasQRCode(bmp: Bitmap): Boolean {
            val qbarNative = QbarNative()
            val initRet = qbarNative.init(0, 0, "ANY", "UTF-8")
            WRLog.log(3, TAG, "imageHasQRCode $initRet")
            // A negative init result returns false without scanning anything.
            if (initRet < 0) {
                return false
            }
            qbarNative.setReaders(intArrayOf(2, 1), 2)
            // The buffer holds exactly width * height bytes, matching the loop bound in
            // transBitmap.
            val data = ByteArray(bmp.width * bmp.height)
            transBitmap(bmp, bmp.width, bmp.height, data)
            val r = qbarNative.scanImage(data, bmp.width, bmp.height, 0)
            qbarNative.release()
            // Only a positive scan result counts as found.
            return if (r > 0) true else false
    }

}
