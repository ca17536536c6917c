/*
 * Glide bitmap transformation that cuts a square out of an image and can then round its corners.
 * The square is positioned and sized by fractions of the image's width and height. The crop
 * rectangle comes from clipCoverRect in the companion. ID is built from the four fractions and
 * drives equality, hashing and the disk cache key, so Glide can reuse cached results of the same
 * crop.
 */
package com.tencent.calvaza.imgloader.glide

import android.graphics.Bitmap
import android.util.Log
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import com.tencent.calvaza.easylog.ELog
import java.security.MessageDigest

class SquareTransform(val x: Float, val y: Float, val w: Float, val h: Float, val radius: Int = 0) : BitmapTransformation() {

    /**
     * Built from x, y, w and h in init; equals, hashCode and updateDiskCacheKey all read it.
     */
    private val ID: String
    private val ID_BYTES: ByteArray


    init {
        this.ID = "com.tencent.calvaza.glide.transform.SquareTransform:" + x + "-" + y + "-" + w + "-" + h
        this.ID_BYTES = ID.toByteArray(Key.CHARSET)
    }

    override fun equals(o: Any?): Boolean {
        return o is SquareTransform && o.ID == ID
    }

    override fun hashCode(): Int {
        return ID.hashCode()
    }

    /**
     * If the crop fails, the source bitmap comes back unchanged. outWidth and outHeight are not
     * used.
     */
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        var ret: Bitmap
        try {
            val rect = clipCoverRect(toTransform.width, toTransform.height, x, y, w, h)
            ret = Bitmap.createBitmap(toTransform, rect[0], rect[1], rect[2], rect[3], null, false)
        } catch (e: Exception) {
            ELog.log(Log.ERROR, TAG, "Exception when trying to orient image", e)
            return toTransform
        }
        // if rounding fails, the cropped bitmap is still returned
        try {
            if (radius > 0) {
                ret = TransformationUtils.roundedCorners(pool, ret, radius)
            }
        } catch (e: Exception) {
            ELog.log(Log.ERROR, TAG, "Exception when trying to orient image", e)
        }

        return ret
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID_BYTES)
    }

    companion object {

        private const val TAG = "SquareTransform"

        // 中心裁剪保留尽量多的图形像素
        fun clipCoverRect(srcWidth: Int, srcHeight: Int, x: Float, y: Float, w: Float, h: Float): IntArray {
            // Fractions above 1 are capped to the whole side. The square's side is the shorter of
            // the two resulting spans.
            val width = w.coerceAtMost(1f) * srcWidth
            val height = h.coerceAtMost(1f) * srcHeight
            val size = minOf(width, height)

            val rect = IntArray(4)
            // Centres the square on the point (x, y), then clamps it so it stays inside the image.
            // For a 200x100 source with x=y=0.5 and w=h=1, size is 100, left is 100-50=50 and top
            // is 50-50=0, giving a 100x100 crop at (50,0).
            rect[0] = (x * srcWidth - size / 2)
                    .coerceAtLeast(0f)
                    .coerceAtMost(srcWidth - size)
                    .toInt()
            rect[1] = (y * srcHeight - size / 2)
                    .coerceAtLeast(0f)
                    .coerceAtMost(srcHeight - size)
                    .toInt()
            rect[2] = size.toInt()
            rect[3] = size.toInt()

            return rect
        }
    }
}
