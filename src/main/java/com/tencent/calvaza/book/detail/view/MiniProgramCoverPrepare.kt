/*
 * Draws a book cover into a white bitmap 750 wide and 600 high. The cover is scaled without
 * distortion, centred and given a thin border, and an optional drawable is centred on top. Private
 * helpers encode a bitmap as a JPEG data URI and build a key from an id, a rating and two counts.
 */
package com.tencent.calvaza.book.detail.view

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.Base64
import com.tencent.calvaza.util.DrawableUtils
import java.io.ByteArrayOutputStream

class MiniProgramCoverPrepare{

    private fun convertBitmapToBase64(bitmap: Bitmap): String {
        val stream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)

        return "data:image/jpeg;base64," + Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT)
    }

    /**
     * The rating is scaled by 2/10 and rounded, so 80 gives "16"; zero or a negative rating gives
     * "0".
     */
    private fun getShareKey(id: String?, rating: Int, total_favor: Int, total_impress: Int): String {
        var ratingKey = "0"
        if (rating > 0) {
            ratingKey = String.format("%.0f", Math.rint((rating * 2f / 10f).toDouble()).toFloat())
        }
        var favorKey = getValueShareKey(total_favor.toFloat())
        var impressKey = getValueShareKey(total_impress.toFloat())
        return id + "_" + ratingKey + "_" + favorKey + "_" + impressKey
    }

    /**
     * For integer input value*2 is already whole, so the key is value/10 below 100, value/50 below
     * 1000, value/100 below 10000 and value/1000 from there up. It is printed with no decimals: 45
     * gives 4.5, which prints as "5".
     */
    private fun getValueShareKey(value: Float): String {
        var key = "0"
        if (value <= 0) {
            key = "0"
        } else {
            if (value >= 10000) {
                key = String.format("%.0f", Math.rint((value * 2f).toDouble()).toFloat() / 2000f)
            } else if (value >= 1000) {
                key = String.format("%.0f", Math.rint((value * 2f).toDouble()).toFloat() / 200f)
            } else if (value >= 100) {
                key = String.format("%.0f", Math.rint((value * 2f).toDouble()).toFloat() / 100f)
            } else {
                key = String.format("%.0f", Math.rint((value * 2f).toDouble()).toFloat() / 20f)
            }
        }
        return key
    }

    fun createCoverForMiniProgram(cover: Bitmap, drawable: Drawable? = null) : Bitmap{
        val wWidth = 600
        val wHeigth = 600

        // The width is 1.25 times the height, giving 750 by 600. If the bitmap cannot be created
        // or the cover has no size, the cover itself is returned.
        val bResizeDegreeWithHeight = (wWidth * 1.25f).toInt()
        val bWriteCover = DrawableUtils.createBitmap(bResizeDegreeWithHeight, wHeigth, Bitmap.Config.ARGB_8888, 1)
        if (bWriteCover != null && cover.width > 0 && cover.height > 0) {
            val bwidth = cover.width
            val bheight = cover.height
            val canvas = Canvas(bWriteCover)
            canvas.drawColor(Color.WHITE)
            val ratio = bwidth * 1f / bheight
            var bReWidth = bResizeDegreeWithHeight
            var bReHeigth = wHeigth
            // A cover narrower than 1.25 fills the height, otherwise it fills the width. For
            // example, 300x400 has a ratio of 0.75, so it is drawn at 450x600 starting at x 150, y
            // 0.
            if (ratio < 1.25f) {
                bReWidth = (wHeigth * ratio).toInt()
            } else {
                bReHeigth = (bResizeDegreeWithHeight / ratio).toInt()
            }
            val xStart = (bResizeDegreeWithHeight - bReWidth) / 2
            val yStart = (wHeigth - bReHeigth) / 2
            val src = Rect(0, 0, bwidth, bheight)
            val dst = Rect(xStart, yStart, xStart + bReWidth, yStart + bReHeigth)
            canvas.drawBitmap(cover, src, dst, null)
            //add border
            val paint = Paint()
            paint.style = Paint.Style.STROKE
            paint.color = 0x1a000000
            paint.strokeWidth = 1f
            dst.inset(1,1)
            canvas.drawRect(dst, paint)

            drawable?.apply {
                // The drawable keeps its minimum size and is centred on the cover image. Its
                // position is clamped so it never starts above or left of the canvas.
                var left = bReWidth /2 + xStart - minimumWidth/2
                if(left < 0){
                    left =0;
                }
                var top = bReHeigth / 2 + yStart - minimumHeight/2
                if(top < 0){
                    top = 0
                }
                setBounds(left, top, left + minimumWidth, top + minimumHeight)
                draw(canvas)
            }
            return bWriteCover
        }else{
            return cover
        }
    }
}
