/*
 * Draws the default cover, which shows only an avatar and a name. The avatar is 180 px, centered
 * horizontally, and cropped from the bitmap through avatarShader with a border; without a bitmap,
 * Drawables.mediumAvatar() fills the same square. The name is then wrapped to the width between
 * the paddings and to at most nameMaxLine lines. The title and picture hooks draw nothing.
 */
package com.tencent.calvaza.officialarticle.view

import android.graphics.Canvas
import android.graphics.Paint

import androidx.core.content.ContextCompat

import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.model.domain.MPCover
import com.tencent.weread.qr.R
import com.tencent.calvaza.ui.base.Drawables

class MPCoverStyleDefault: MPCoverStyle() {
    override fun onDrawTitle(mpCover: MPCover, canvas: Canvas) {

    }

    override fun onDrawAvatarAndName(mpCover: MPCover, canvas: Canvas) {
        val avatarSize = 180
        // Centers the square horizontally; avatarCenterY of 240 equals 150 + 180/2.
        val avatarLeft = (Companion.COVER_WIDTH - avatarSize) / 2
        val avatarTop = 150
        val avatarCenterX = Companion.COVER_WIDTH / 2
        val avatarCenterY = 240

        var avatarBitmap = avatarBitmap
        if (avatarBitmap != null) {
            // Center-crop scale: the larger factor makes the shorter side fill 180 px and overflow
            // the other side evenly.
            val scale = maxOf(avatarSize / avatarBitmap.width.toFloat(), avatarSize / avatarBitmap.height.toFloat())

            transformMatrix.reset()
            transformMatrix.setScale(scale, scale)
            transformMatrix.postTranslate(avatarLeft + (avatarSize - avatarBitmap.width * scale)/2, avatarTop + (avatarSize - avatarBitmap.height * scale)/2)
            paint.shader = avatarShader
            paint.shader.setLocalMatrix(transformMatrix)
            paint.style = Paint.Style.FILL
            canvas.drawCircle(avatarCenterX.toFloat(), avatarCenterY.toFloat(), avatarSize / 2f, paint)
            paint.shader = null
            paint.strokeWidth = avatarBorderWidth
            paint.color = avatarBorderColor
            paint.style = Paint.Style.STROKE
            canvas.drawCircle(avatarCenterX.toFloat(), avatarCenterY.toFloat(), (avatarSize - 2f * avatarBorderWidth) / 2, paint)
        }

        if (avatarBitmap == null) {
            // Fallback when there is no bitmap, drawn into the same 180 px square.
            val avatarDrawable = Drawables.mediumAvatar()
            avatarDrawable.setBounds(avatarLeft, avatarTop, avatarLeft + avatarSize, avatarTop + avatarSize)
            avatarDrawable.draw(canvas)
        }

        // name
        mpCover.name?.also { name ->
            paint.color = ContextCompat.getColor(WRApplicationContext.sharedContext(), R.color.config_color_gray_0)
            paint.textSize = 57f
            paint.style = Paint.Style.FILL

            val lineLeft = padding
            val lineRight = Companion.COVER_WIDTH - padding
            // The usable width is COVER_WIDTH minus padding on both sides.
            val maxWidth = lineRight - lineLeft
            val lines = Tools.breakLinesLimitWidth(name, paint, maxWidth.toFloat(), nameMaxLine)

            // Ascent is negative, so subtracting it puts the top of the first line's glyphs at y =
            // 357.
            var baseline = 357f - paint.fontMetricsInt.ascent
            // Lines advance by the text size (57) plus nameLineSpacingExtra, not by the
            // font-metric height.
            val lineHeight = paint.textSize

            lines.forEach { line ->
                canvas.drawText(line.first, lineLeft.toFloat(), baseline, paint)
                baseline += (lineHeight + nameLineSpacingExtra)
            }
            paint.shader = null
        }
    }

    /**
     * The default style draws no picture.
     */
    override fun onDrawPic(mpCover: MPCover, canvas: Canvas) {

    }
}
