/*
 * Draws one cover style onto a canvas: a bold white title of up to three lines, a vertical
 * gradient panel from the two colors in domainColor, and a circular avatar. The avatar is cropped
 * from avatarBitmap through avatarShader, or is a plain filled circle when there is no bitmap.
 * Every step reuses the inherited paint and transformMatrix, so each one sets its own color, style
 * and shader first and clears the shader afterwards. onDrawPic draws nothing.
 */
package com.tencent.calvaza.officialarticle.view

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.Typeface

import com.tencent.calvaza.model.domain.MPCover

class MPCoverStyle6: MPCoverStyle() {

    init {
        // Every piece of text drawn with the shared paint in this style is bold from construction
        // on.
        paint.typeface = Typeface.DEFAULT_BOLD
    }

    private val avatarLeft = 72
    private val avatarTop = 36
    private val avatarSize = 150
    /**
     * With the values above, the avatar center is (72 + 75, 36 + 75) = (147, 111).
     */
    private val avatarCenterX = avatarLeft + avatarSize / 2f
    private val avatarCenterY = avatarTop + avatarSize / 2f

    private val titleTextSize = 45
    private val titleColor = Color.WHITE
    /**
     * Passed to Tools.breakLineLimitCount; its size of 3 also caps how many title lines are drawn.
     */
    private val titleBreakPoints = intArrayOf(6, 6, 5)
    private val titleTop = 250
    private val titleLineSpacingExtra = 10
    private val titleMarginLeft = 66f

    /**
     * Top edge of the gradient panel; paddingBottom below is its inset from COVER_HEIGHT.
     */
    private val paddingTop = 111
    private val paddingBottom = 35

    /**
     * Draws one title line at the fixed left margin and, when asked, puts the inherited ellipsize
     * text right after the line's measured width.
     */
    private fun onDrawLine(
        text: String,
        canvas: Canvas,
        paint: Paint,
        fm: Paint.FontMetricsInt,
        baseline: Float,
        needEllipsize: Boolean) {
        val x = titleMarginLeft
        canvas.drawText(text, x, baseline, paint)
        if (needEllipsize) {
            val width = Tools.getStringWidth(text, paint)
            canvas.drawText(ellipsize, x + width, baseline, paint)
        }
    }

    override fun onDrawTitle(mpCover: MPCover, canvas: Canvas) {
        mpCover.title?.also { title ->
            paint.color = titleColor
            paint.textSize = titleTextSize.toFloat()
            paint.style = Paint.Style.FILL
            val fontMetricsInt = paint.fontMetricsInt
            // Ascent is negative, so this is the full glyph height of one line.
            val lineHeight = fontMetricsInt.descent - fontMetricsInt.ascent
            val lines = Tools.breakLineLimitCount(title, titleBreakPoints)
            // For example, 5 broken lines give displayLines = 3 and displayEllipsize = true, so
            // only the third drawn line gets the ellipsis.
            val displayLines = minOf(lines.size, titleBreakPoints.size)
            var displayEllipsize = displayLines < lines.size
            var baseline = Tools.firstLineBaselineBelowY(titleTop, fontMetricsInt, displayLines, titleLineSpacingExtra)

            lines.subList(0, displayLines).forEachIndexed { index, line ->
                onDrawLine(line, canvas, paint, fontMetricsInt, baseline, index == displayLines - 1 && displayEllipsize)
                // Each following baseline moves down by the glyph height plus 10 px of extra
                // spacing.
                baseline += lineHeight + (titleLineSpacingExtra)
            }
        }
    }

    override fun onDrawAvatarAndName(mpCover: MPCover, canvas: Canvas) {
        // The panel is drawn only when domainColor is set; first is the top color and second the
        // bottom color.
        domainColor?.also { colors ->
            val bgRect = Rect(padding, paddingTop, Companion.COVER_WIDTH - padding, Companion.COVER_HEIGHT - paddingBottom)
            paint.color = colors.first
            // The x coordinate stays the same at both ends, so the gradient runs only vertically;
            // CLAMP repeats the end colors past its ends.
            val shader = LinearGradient(padding.toFloat(), paddingTop.toFloat(), padding.toFloat(), (Companion.COVER_HEIGHT - paddingBottom).toFloat(),
                colors.first, colors.second, Shader.TileMode.CLAMP)
            paint.shader = shader
            transformMatrix.reset()
            transformMatrix.postTranslate(padding.toFloat(), paddingTop.toFloat())
            paint.shader.setLocalMatrix(transformMatrix)
            paint.style = Paint.Style.FILL
            canvas.drawRect(bgRect, paint)
            // The shader is cleared so later fills use plain colors.
            paint.shader = null
            paint.color = Color.WHITE
        }

        var avatarBitmap = avatarBitmap
        if (avatarBitmap != null) {
            val width = avatarBitmap.width
            val height = avatarBitmap.height
            // This is a center-crop scale: a 300×200 bitmap gets max(0.5, 0.75) = 0.75 and becomes
            // 225×150, then is shifted to x = 72 + (150 − 225)/2 = 34.5, y = 36.
            val scale = maxOf(avatarSize / width.toFloat(), avatarSize / height.toFloat())

            transformMatrix.reset()
            transformMatrix.setScale(scale, scale)
            transformMatrix.postTranslate(avatarLeft + (avatarSize - width * scale)/2, avatarTop + (avatarSize - height * scale)/2)
            paint.shader = avatarShader
            paint.shader.setLocalMatrix(transformMatrix)
            paint.style = Paint.Style.FILL
            // The circle limits the bitmap shader to the avatar disc.
            canvas.drawCircle(avatarCenterX, avatarCenterY, avatarSize / 2f, paint)
            paint.shader = null
            paint.strokeWidth = avatarBorderWidth
            paint.color = avatarBorderColor
            paint.style = Paint.Style.STROKE
            // The radius is reduced by the border width so the centered stroke stays inside the
            // 150 px disc.
            canvas.drawCircle(avatarCenterX, avatarCenterY, (avatarSize - 2f * avatarBorderWidth) / 2, paint)
        } else {
            // 背景
            paint.style = Paint.Style.FILL
            paint.color = avatarDefaultColor
            // Shifting 150 right by 1 gives a radius of 75.
            canvas.drawCircle(avatarCenterX, avatarCenterY, (avatarSize shr 1).toFloat(), paint)
        }

        // Both branches end by drawing this border ring.
        paint.strokeWidth = avatarBorderWidth
        paint.color = avatarBorderColor
        paint.style = Paint.Style.STROKE
        canvas.drawCircle(avatarCenterX, avatarCenterY, (avatarSize - 2f * avatarBorderWidth) / 2, paint)
    }

    object FrameColor {
        val beginColor1 = 0xFFFC2F74L
        val endColor1 = 0xFFFC8E71L

        val beginColor2 = 0xFFFB594FL
        val endColor2 = 0xFFFEA261L

        val beginColor3 = 0xFFFF9B17L
        val endColor3 = 0xFFFFCB30L

        val beginColor4 = 0xFF3ED130L
        val endColor4 = 0xFF5EEBC5L

        val beginColor5 = 0xFF39A0FFL
        val endColor5 = 0xFF34DFE4L

        val beginColor6 = 0xFF718AFFL
        val endColor6 = 0xFF3FCAFFL

        val beginColor7 = 0xFF7D8EFFL
        val endColor7 = 0xFFB99AFFL
    }

    /**
     * Seven begin/end color pairs, kept in the same order as the numbered FrameColor fields.
     */
    private val frameColors = arrayListOf(
        Pair(FrameColor.beginColor1, FrameColor.endColor1),
        Pair(FrameColor.beginColor2, FrameColor.endColor2),
        Pair(FrameColor.beginColor3, FrameColor.endColor3),
        Pair(FrameColor.beginColor4, FrameColor.endColor4),
        Pair(FrameColor.beginColor5, FrameColor.endColor5),
        Pair(FrameColor.beginColor6, FrameColor.endColor6),
        Pair(FrameColor.beginColor7, FrameColor.endColor7),
    )

    /**
     * This style draws no picture.
     */
    override fun onDrawPic(mpCover: MPCover, canvas: Canvas) {

    }
}
