/*
 * Draws QR codes through the native QbarNative library and checks bitmaps for them. encode lets
 * the native side fill a blank ARGB bitmap, crops the white margin with removeBitmapSpace, then
 * recolours the code with setQrCodeWithColor. imageHasQRCode turns a bitmap into one grey byte per
 * pixel via transBitmap and runs a scanner that is created, set up, used and released within the
 * call.
 */
package com.tencent.qbar

import android.graphics.Bitmap
import android.graphics.Color
import com.tencent.calvaza.easylog.ELog

object QRUtil {
    private const val TAG = "QRScanUtil"
    /**
     * Any pixel not exactly Color.WHITE becomes color and only pure white becomes bgColor, written
     * row-major at y * width + x into a new bitmap, so the input is left as it was.
     */
    private fun setQrCodeWithColor(bitmap: Bitmap, color: Int, bgColor: Int): Bitmap {
        val colors = IntArray(bitmap.width * bitmap.height)
        val width = bitmap.width
        val height = bitmap.height
        for (i in 0 until height) {
            for (j in 0 until width) {
                if (bitmap.getPixel(j, i) != Color.WHITE) {
                    colors[i * width + j] = color
                } else {
                    colors[i * width + j] = bgColor
                }
            }
        }
        return Bitmap.createBitmap(
                bitmap.width,
                bitmap.height,
                Bitmap.Config.ARGB_8888
        ).apply {
            setPixels(
                    colors, 0 /* offset */, width /* stride */, 0, 0, width, height
            )
        }
    }


    private fun transBitmap(bp: Bitmap, w: Int, h: Int, result: ByteArray): Int {
        val pp = IntArray(w * h)
        bp.getPixels(pp, 0, w, 0, 0, w, h)
        for (i in pp.indices) {
            val r = pp[i] shr 16 and 0xff
            val g = pp[i] shr 8 and 0xff
            val b = pp[i] and 0xff
            // The weights 38 + 75 + 15 sum to 128, so the shift by 7 yields a weighted mean in
            // 0..255; pure red gives 255 * 38 shr 7 = 75.
            val s = (r * 38 + g * 75 + b * 15) shr 7

            result[i] = s.toByte()
        }


        return 1
    }

    fun encode(content: String, width: Int, height: Int,
               format: Int,
               errorLevel: Int,
               encode: String?,
               version: Int, onColor: Int, offColor: Int): Bitmap? {
        val now = System.currentTimeMillis()
        val bp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        var result :Bitmap ?= null
        val re = QbarNative.encodeBitmap(content, bp, width, height, format, errorLevel, encode, version)
        // A non-positive native result leaves result null. If a step below throws, result keeps
        // the last bitmap assigned to it, e.g. the uncropped bp.
        if (re > 0) {
            result = bp
            try {
                result = removeBitmapSpace(result)
                result = setQrCodeWithColor(result!!, onColor, offColor)
            } catch (e: Throwable) {
                ELog.log(
                        6,
                        "QBar",
                        "removeBitmapSpace ",
                        e
                )
            }
            ELog.log(4, "Qbar", "encode $content width:$width height:$height cost ${(System.currentTimeMillis() - now)} ms")
        }
        return result
    }

    fun imageHasQRCode(bmp: Bitmap): Boolean {
        val qbarNative = QbarNative()
        val re = qbarNative.init(0, 0, "ANY", "UTF-8")
        ELog.log(3, "StoryUIHelper", "imageHasQRCode $re")
        if (re < 0) {
            return false
        }
        qbarNative.setReaders(intArrayOf(2, 1), 2)

        // One byte per pixel, since transBitmap writes w * h entries.
        val result = ByteArray(bmp.width * bmp.height)
        transBitmap(bmp, bmp.width, bmp.height, result)
        val rs = qbarNative.scanImage(result, bmp.width, bmp.height, 0)
        qbarNative.release()
        // Only a positive scan result counts as a found code.
        return rs > 0
    }

    /**
     * Finds the bounding box of all non-white pixels; when there are none, minX stays above maxX,
     * width turns negative and the input is returned as is.
     */
    fun removeBitmapSpace(bitmap: Bitmap?): Bitmap? {
        return if (bitmap != null) {
            var minX = bitmap.width
            var minY = bitmap.height
            var maxX = 0
            var maxY = 0

            for (x in 0 until bitmap.width) {
                for (y in 0 until bitmap.height) {
                    if (bitmap.getPixel(x, y) != Color.WHITE) {
                        if (x < minX) minX = x
                        if (x > maxX) maxX = x
                        if (y < minY) minY = y
                        if (y > maxY) maxY = y
                    }
                }
            }
            val width = maxX - minX
            val height = maxY - minY
            if (height >= 0 && width >= 0) {
                Bitmap.createBitmap(bitmap, minX, minY, width, height, null, true)
            } else {
                bitmap
            }
        } else {
            null
        }
    }


}
