/*
 * Renders a fixed 428×616 article cover card onto a Canvas; subclasses supply the title and
 * picture layout. render() stores the cover, starts async loads for the avatar and picture, and
 * counts expected, loaded and failed bitmaps. Each load result stores a bitmap and shader, then
 * fires onNeedInvalidate and, once every started load has resolved, onAllBitmapLoaded. draw() then
 * paints the background, avatar and name, picture and title in that order, sharing one Paint,
 * Matrix and Rect as scratch, so a step must not rely on Paint state left by an earlier one. Tools
 * holds the line-breaking and baseline helpers.
 */
package com.tencent.calvaza.officialarticle.view

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.font.FontRepo
import com.tencent.calvaza.imgloader.BitmapTarget
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.model.domain.MPCover
import com.tencent.weread.qr.R
import com.tencent.calvaza.ui.base.Drawables

abstract class MPCoverStyle {


    var onPicLoaded: ((Bitmap) -> Unit)? = null
    var onAllBitmapLoaded: ((success: Boolean) -> Unit)? = null
    var onNeedInvalidate: (() -> Unit)? = null
    /**
     * Runs after render() and after every load result, so listeners are asked to repaint each
     * time. Once loaded plus failed equals bitmapCount, onAllBitmapLoaded gets true only if
     * nothing failed. With no URLs, bitmapCount is 0 and it fires at once with true from render().
     */
    private fun selfOnNeedInvalidate() {
        onNeedInvalidate?.invoke()
        val loadedCount = loadedBitmapCount + loadFailedBitmapCount
        if (loadedCount == bitmapCount) {
            onAllBitmapLoaded?.invoke(loadFailedBitmapCount == 0)
        }
    }

    protected val rect1 = Rect()

    /**
     * Scratch oval bounds for the half-circle picture shape, built on first use.
     */
    protected val rect2: RectF by lazy { RectF() }

    /**
     * Shared scratch matrix that centre-crops the avatar and picture shaders; it is reset before
     * each use.
     */
    protected val transformMatrix = Matrix()

    /**
     * If the bold font lookup yields null, the medium font is tried instead; that result may also
     * be null.
     */
    protected val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).also {
        it.typeface = FontRepo.getTypefaceIfReady("SourceHanSerifCN-Bold.otf") ?: run{
            FontRepo.getTypefaceIfReady("SourceHanSerifCN-Medium_FDK_motify_strip.otf")
        }
    }

    protected val padding = 36

    protected var picBitmap: Bitmap? = null
    protected var picShader: BitmapShader? = null

    private val avatarSize = 75
    private val avatarLeft = padding
    private val avatarTop = padding
    private val avatarCenterX = avatarLeft + avatarSize / 2f
    private val avatarCenterY = avatarTop + avatarSize / 2f
    protected val avatarBorderWidth = 1F
    protected val avatarBorderColor = 0x1A000000.toInt()
    protected val avatarDefaultColor = 0xffe8f3fd.toInt()

    private val nameTextSize = 45
    private val nameMarginLeft = 27
    private val nameMarginTopSingleLine = 42
    private val nameMarginTopMultiLine = 30
    protected val nameLineSpacingExtra = 12
    protected val nameMaxLine = 2


    protected var avatarBitmap: Bitmap? = null
    protected var avatarShader: BitmapShader? = null
    /**
     * Set to the same fixed semi-transparent black for both entries on every avatar result,
     * whether or not a bitmap arrived.
     */
    protected var domainColor: Pair<Int, Int>? = null

    protected var mpCover: MPCover? = null
    private var bitmapCount = 0
    private var loadedBitmapCount = 0
    private var loadFailedBitmapCount = 0

    init {
        paint.isAntiAlias = true
    }

    /**
     * Counters are reset before any load starts, so load callbacks count against this cover's
     * total. A null cover clears mpCover, so draw() paints nothing, and returns without any
     * callback.
     */
    fun render(cover: MPCover?) {

        bitmapCount = 0
        loadedBitmapCount = 0
        loadFailedBitmapCount = 0
        mpCover = cover
        if (cover == null) {
            return
        }
        if (!cover.avatar.isNullOrEmpty()) {
            bitmapCount += 1
            WRImgLoader.getAvatar(WRApplicationContext.sharedContext(), cover.avatar).into(object : MPBitmapTarget() {
                override fun renderBitmap(bitmap: Bitmap) {
                    onAvatarLoaded(bitmap)
                }

                override fun renderPlaceHolder(errorDrawable: Drawable?) {
                    onAvatarLoaded(null)
                }
            })
        }
        if (!cover.pic.isNullOrEmpty()) {
            bitmapCount += 1
            WRImgLoader.getOriginal(WRApplicationContext.sharedContext(), cover.pic).into(object : MPBitmapTarget() {
                override fun renderBitmap(bitmap: Bitmap) {
                    onPicLoaded(bitmap)
                }

                override fun renderPlaceHolder(errorDrawable: Drawable?) {
                    onPicLoaded(null)
                }
            })
        }
        selfOnNeedInvalidate()
    }

    protected open fun onPicLoaded(bitmap: Bitmap?) {
        picBitmap = bitmap
        // MIRROR tiling only shows where the centre-crop matrix leaves the target rect uncovered.
        picShader = bitmap?.let { BitmapShader(it, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR) }
        if (bitmap != null) {
            onPicLoaded?.invoke(bitmap)
        }
        selfOnNeedInvalidate()
    }

    protected open fun onAvatarLoaded(bitmap: Bitmap?) {
        avatarBitmap = bitmap
        avatarShader = bitmap?.let { BitmapShader(it, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR) }
        domainColor = Color.parseColor("#C0000000") to Color.parseColor("#C0000000")
        selfOnNeedInvalidate()
    }

    /**
     * Each counter is bumped before delegating to super, so any callback reached from super
     * already sees the updated count in selfOnNeedInvalidate.
     */
    private abstract inner class MPBitmapTarget : BitmapTarget() {
        override fun onResourceReady(bitmap: Bitmap) {
            loadedBitmapCount += 1
            super.onResourceReady(bitmap)
        }

        override fun onLoadFailed(errorDrawable: Drawable?) {
            loadFailedBitmapCount += 1
            super.onLoadFailed(errorDrawable)
        }
    }

    protected abstract fun onDrawTitle(cover: MPCover, canvas: Canvas)
    protected abstract fun onDrawPic(cover: MPCover, canvas: Canvas)

    /**
     * Draws the avatar as a centre-cropped disc with a thin border, or the default avatar drawable
     * if no bitmap loaded, then up to two lines of name text to its right.
     */
    protected open fun onDrawAvatarAndName(mpCover: MPCover, canvas: Canvas) {

        if (avatarBitmap != null) {
            // Centre-crop scale: a 150×100 avatar gives max(0.5, 0.75) = 0.75, so it becomes
            // 112.5×75 and is shifted left by 18.75 to centre it, trimming the sides.
            val scale = Math.max(avatarSize / avatarBitmap!!.width.toFloat(), avatarSize / avatarBitmap!!.height.toFloat())
            transformMatrix.reset()
            transformMatrix.setScale(scale, scale)
            transformMatrix.postTranslate(avatarLeft + (avatarSize - avatarBitmap!!.width * scale) / 2f, avatarTop + (avatarSize - avatarBitmap!!.height * scale) / 2f)
            paint.shader = avatarShader
            paint.shader.setLocalMatrix(transformMatrix)
            paint.style = Paint.Style.FILL
            canvas.drawCircle(avatarCenterX, avatarCenterY, avatarSize / 2f, paint)
            paint.shader = null
            paint.strokeWidth = avatarBorderWidth
            paint.color = avatarBorderColor
            paint.style = Paint.Style.STROKE
            // Radius (75 − 2)/2 = 36.5 keeps the 1-pixel stroke inside the 37.5 disc.
            canvas.drawCircle(avatarCenterX, avatarCenterY, (avatarSize - 2 * avatarBorderWidth) / 2f, paint)
        }

        if (avatarBitmap == null) {
            val drawable = Drawables.mediumAvatar()
            drawable.setBounds(avatarLeft, avatarTop, avatarLeft + avatarSize, avatarTop + avatarSize)
            drawable.draw(canvas)
        }
        if (mpCover.name != null) {
            paint.color = ContextCompat.getColor(WRApplicationContext.sharedContext(), R.color.config_color_gray_0)
            paint.textSize = nameTextSize.toFloat()
            paint.style = Paint.Style.FILL
            val left = avatarLeft + avatarSize + nameMarginLeft
            // 428 − 36 − (36 + 75 + 27) = 254 pixels are available for the name.
            val maxWidth = COVER_WIDTH - padding - left
            val lines = Tools.breakLinesLimitWidth(mpCover.name ?: "", paint, maxWidth.toFloat(), nameMaxLine)
            // Subtracting the negative ascent puts the glyph tops at the margin; two-line names
            // start higher (30 instead of 42) so the block stays near the avatar.
            var baseline = (if (lines.size > 1) nameMarginTopMultiLine else nameMarginTopSingleLine) - paint.fontMetricsInt.ascent.toFloat()
            val h = paint.textSize
            lines.forEach {
                canvas.drawText(it.first, left.toFloat(), baseline, paint)
                // Each following line moves down by textSize + 12, that is 57 at size 45.
                baseline += h + nameLineSpacingExtra
            }
            paint.shader = null
        }

    }


    protected fun onDrawBackground(canvas: Canvas) {
        rect1.set(0, 0, COVER_WIDTH, COVER_HEIGHT)
        paint.color = Color.WHITE
        paint.style = Paint.Style.FILL
        canvas.drawRect(rect1, paint)
    }


    /**
     * Later steps paint over earlier ones, so the picture and title drawn by subclasses lie above
     * the avatar and name.
     */
    fun draw(canvas: Canvas) {
        val cover = mpCover ?: return

        onDrawBackground(canvas)

        onDrawAvatarAndName(cover, canvas)

        onDrawPic(cover, canvas)

        onDrawTitle(cover, canvas)
    }

    /**
     * Fills rect with the picture, centre-cropped the same way as the avatar, or with white when
     * no picture loaded.
     */
    protected fun drawPic(canvas: Canvas, rect: Rect, isCircle: Boolean = false){
        if(picBitmap != null) {
            val scale = Math.max(rect.width() / picBitmap!!.width.toFloat(), rect.height() / picBitmap!!.height.toFloat())
            transformMatrix.reset()
            transformMatrix.setScale(scale, scale)
            transformMatrix.postTranslate(rect.left + (rect.width() - picBitmap!!.width * scale) / 2f, rect.top + (rect.height() - picBitmap!!.height * scale) / 2f)
            paint.shader = picShader
            paint.shader.setLocalMatrix(transformMatrix)
            paint.style = Paint.Style.FILL
            drawPicShape(isCircle, this, rect, canvas, paint)
            paint.shader = null
        }

        if (picBitmap == null) {
            paint.color = Color.WHITE
            drawPicShape(isCircle, this, rect, canvas, paint)
        }
    }

    /**
     * The circle case draws a 180° wedge from 90° to 270°, the left half of the oval inscribed in
     * viewRect; the rect case fills viewRect.
     */
    private fun drawPicShape(isCircle: Boolean, style: MPCoverStyle, viewRect: Rect, canvas: Canvas, paint: Paint) {
        if (isCircle) {
            style.rect2.set(viewRect.left.toFloat(), viewRect.top.toFloat(), viewRect.right.toFloat(), viewRect.bottom.toFloat())
            canvas.drawArc(style.rect2, 90F, 180F, true, paint)
        } else {
            canvas.drawRect(viewRect, paint)
        }
    }


    companion object {
        val COVER_WIDTH = 428
        val COVER_HEIGHT = 616
        val ellipsize = "…"
        private val styleClasses = arrayListOf<Class<out MPCoverStyle>>(
                MPCoverStyle0::class.java,
                MPCoverStyle1::class.java,
                MPCoverStyle2::class.java,
                MPCoverStyle3::class.java,
                MPCoverStyle4::class.java,
                MPCoverStyle5::class.java,
                MPCoverStyle6::class.java
        )

        /**
         * The index wraps around the seven classes, so 9 gives 9 % 7 = 2, MPCoverStyle2.
         */
        fun classFromIndex(index: Int): Class<out MPCoverStyle> {
            return styleClasses[index % styleClasses.size]
        }

    }

    // Nested in the class (not its companion) so the style subclasses name it as plain Tools.
    object Tools {

            /**
             * Matches closing punctuation, both ASCII and full-width, which should not start a new
             * line.
             */
            private fun shouldCharStayInLineEnd(char: Char): Boolean {
                val stayChars = ".。!！？?;；,，)）>》}”」]"
                return stayChars.indexOf(char) > -1
            }

            // A punctuation char stays at the line end, unless the next maxCharCount chars are all punctuation too
            private fun shouldStayInLineEnd(str: String, index: Int, maxCharCount: Int): Boolean {
                var result = shouldCharStayInLineEnd(str[index])
                // Near the end of the string, where fewer than maxCharCount characters follow,
                // only the single-character check decides.
                if (result && maxCharCount > 0 && maxCharCount + index < str.length) {
                    result = false
                    for (i in (index + 1) .. (index + maxCharCount)) {
                        if (!shouldCharStayInLineEnd(str[i])) {
                            result = true
                            break
                        }
                    }
                }
                return result
            }

            private fun isLineCountEnough(list: List<Triple<String, Float, Boolean>>, maxLines: Int): Boolean {
                return list.size >= maxLines
            }

            /**
             * Splits str into lines whose limits are given in full-width characters; a char above
             * 127 counts 2 units and ASCII counts 1, so each limit is doubled. Text left after the
             * last limit becomes one extra line, so n limits give up to n + 1 lines. Example:
             * limits [3] and "ab中文字x" count 1, 2, 4, 6; 字 would reach 8 > 6 and is not
             * punctuation, so the result is "ab中文" and "字x".
             */
            fun breakLineLimitCount(str: String, charCounts: IntArray): List<String> {
                if (charCounts.isEmpty()) {
                    return listOf(str)
                }
                val complexCharCountLimitArray = charCounts.map { it * 2 }
                val index = arrayListOf(0)
                var curCharCount = 0
                var lineIndex = 0
                var i = 0
                while (i < str.length && lineIndex < complexCharCountLimitArray.size) {
                    val currentCount = if (str[i].toInt() > 127) 2 else 1
                    val addedCharCount = curCharCount + currentCount
                    if (addedCharCount > complexCharCountLimitArray[lineIndex]) {
                        // 检测如果下一个词从这里被截断了，考虑要不要留在本行行尾
                        val keepInCurrentLine = if (i < str.length) {
                            shouldStayInLineEnd(str, i, 2)
                        } else {
                            false
                        }
                        if (keepInCurrentLine) {
                            // 标点不能被截断
                        } else {
                            // index holds the start offset of each line; the substrings are cut
                            // between consecutive offsets.
                            index.add(i)
                            lineIndex++
                            curCharCount = currentCount
                        }
                    } else {
                        curCharCount = addedCharCount
                    }
                    i++
                }

                val result = arrayListOf<String>()
                index.forEachIndexed { localIndex, _ ->
                    result.add(str.substring(index[localIndex], if (localIndex < index.size - 1) index[localIndex + 1] else str.length))
                }
                return result
            }

            /**
             * Breaks str into lines no wider than width using per-character widths from paint,
             * stopping once maxLines lines exist. Each Triple holds the line text, its width, and
             * whether more text followed it or, for the last line, whether it still exceeds width.
             * Example with width 100 and 40-pixel chars: 40, 80, then 120 > 100, so the first line
             * is the first two chars, width 80, flagged true.
             */
            fun breakLinesLimitWidth(str: String, paint: Paint, width: Float, maxLines: Int = Int.MAX_VALUE): List<Triple<String, Float, Boolean>> {

                val result = arrayListOf<Triple<String, Float, Boolean>>()
                val length = str.length
                val widthArr = FloatArray(length)
                paint.getTextWidths(str, widthArr)
                var curWidth = 0F
                var start = 0
                var end = 0
                while (end < length) {
                    val addedCurWidth = curWidth + widthArr[end]
                    if (addedCurWidth > width) {
                        val line = str.substring(start, end)
                        result.add(Triple(line, curWidth, true))
                        curWidth = 0F
                        start = end
                        if (isLineCountEnough(result, maxLines)) {
                            break
                        }
                    } else {
                        curWidth = addedCurWidth
                    }
                    end++
                }

                // The tail is added only if the line limit was not reached; otherwise the text
                // after the last full line is dropped and that line's true flag marks the cut.
                if (!isLineCountEnough(result, maxLines)) {
                    if (start < length) {
                        val line = str.substring(start)
                        var count = 0F
                        for (index in start until length) {
                            count += widthArr[index]
                        }
                        result.add(Triple(line, count, count > width))
                    }
                }

                return result
            }

            /**
             * Block height is lineCount × (descent − ascent) plus spacing between lines; the
             * returned first baseline makes the block end at startY.
             */
            fun firstLineBaselineAboveY(startY: Int, fontMetricsInt: Paint.FontMetricsInt, lineCount: Int, lineSpacingExtra: Int): Float {
                val textHeight = lineCount * (fontMetricsInt.descent - fontMetricsInt.ascent) + (Math.max(0, lineCount - 1)) * lineSpacingExtra
                return (startY - textHeight).toFloat() + (fontMetricsInt.leading - fontMetricsInt.ascent)
            }

            fun firstLineBaselineBelowY(startY: Int, fontMetricsInt: Paint.FontMetricsInt, lineCount: Int, lineSpacingExtra: Int): Float {
                // Places the first line's top at startY; lineCount and lineSpacingExtra do not
                // affect the result.
                return startY.toFloat() + (fontMetricsInt.leading - fontMetricsInt.ascent)
            }

            /**
             * Centres the block vertically between startY and endY; with metrics ascent −40,
             * descent 10, leading 0, two lines and spacing 10, height is 110, so a 0 to 200 range
             * gives baseline 0 + 45 + 40 = 85.
             */
            fun firstLineBaselineCenterIn(startY: Int, endY: Int, fontMetricsInt: Paint.FontMetricsInt, lineCount: Int, lineSpacingExtra: Int): Float {
                val textHeightSum = lineCount * (fontMetricsInt.descent - fontMetricsInt.ascent) + (Math.max(0, lineCount - 1)) * lineSpacingExtra
                return startY + (Math.abs(endY - startY) - textHeightSum) / 2F + (fontMetricsInt.leading - fontMetricsInt.ascent)
            }

            fun getStringWidth(str: String, paint: Paint): Float {
                // Sums per-character widths, the same measure breakLinesLimitWidth uses.
                return FloatArray(str.length).also { paint.getTextWidths(str, it) }.sum()
            }
        }



}
