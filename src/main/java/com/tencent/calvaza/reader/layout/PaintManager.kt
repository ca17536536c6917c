/*
 * Builds and holds the shared paints the reader uses to draw body text, titles, header, footer and
 * decorations such as underlines and selection. The init block runs once, on first use of the
 * object: it reads the saved setting, sizes the four body and title paints and applies the saved
 * typeface. The setters then change size, stroke weight and typeface on those same instances, so
 * every caller that keeps a returned paint sees the change. Header, footer and induce paints get
 * their text size set again on every read.
 */
package com.tencent.calvaza.reader.layout

import android.content.Context
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.text.TextPaint
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.dimen
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.sp
import com.tencent.qbar.R
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.font.FontRepo
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.reader.font.FontSizeService
import com.tencent.calvaza.reader.font.FontTypeManager
import com.tencent.calvaza.storage.ReaderSQLiteStorage
import com.tencent.calvaza.util.DrawUtils

object PaintManager {
    private val enTextPaint by lazy {
        TextPaint().apply {
            isAntiAlias = true
        }
    }
    private val textPaint by lazy {
        TextPaint().apply {
            isAntiAlias = true
        }
    }
    private val titlePaint by lazy {
        TextPaint().apply {
            isAntiAlias = true
        }
    }
    private val enTitlePaint by lazy {
        TextPaint().apply {
            isAntiAlias = true
        }
    }
    /**
     * Set up eagerly while the object loads, unlike the lazy paints; this works because mContext
     * is a getter with no backing field, so it is usable before its declaration.
     */
    private val headerTextPaint: TextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(mContext, R.color.black)
    }
    private val footerTextPaint: TextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(mContext, R.color.black)
    }
    private val induceTextPaint: TextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(mContext, R.color.black)
    }
    /**
     * Draws a 1dp outline only, since the style is STROKE.
     */
    val reviewInduceBgPaint: Paint by lazy {
        Paint().apply {
            isAntiAlias = true
            color = ContextCompat.getColor(mContext, R.color.black)
            strokeWidth = mContext.dip(1).toFloat()
            style = Paint.Style.STROKE
        }
    }
    val selectionPaint: Paint by lazy {
        Paint().apply {
            color = ContextCompat.getColor(mContext, R.color.black_4)
        }
    }

    val pageViewMaskPaint: Paint by lazy {
        Paint().apply {
            color = ContextCompat.getColor(mContext, R.color.white_12)
        }
    }

    val underlinePaint: Paint by lazy {
        Paint().apply {
            strokeWidth = mContext.dimen(com.tencent.calvaza.eink.R.dimen.reader_text_underline_height).toFloat()
            color = ContextCompat.getColor(mContext, R.color.black)
        }
    }

    val emphasisUnderlinePaint: Paint by lazy {
        Paint().apply {
            color = ContextCompat.getColor(mContext, R.color.black_4)
        }
    }

    val underlineDotPaint: Paint by lazy {
        Paint().apply {
            setStyle(Paint.Style.STROKE)
            isAntiAlias = true
            strokeWidth = mContext.dimen(com.tencent.calvaza.eink.R.dimen.reader_text_underline_height).toFloat()
            // Gives dashes 3dp long with 3dp gaps, starting at phase 0.
            pathEffect = DashPathEffect(floatArrayOf(DrawUtils.dip2px(3F).toFloat(), DrawUtils.dip2px(3F).toFloat()), 0F)
            color = ContextCompat.getColor(mContext, R.color.black)
        }
    }

    val bookNameUnderlineDotPaint: Paint by lazy {
        Paint().apply {
            setStyle(Paint.Style.STROKE)
            isAntiAlias = true
            strokeWidth = mContext.dimen(com.tencent.calvaza.eink.R.dimen.reader_text_underline_height).toFloat()
            pathEffect = DashPathEffect(floatArrayOf(DrawUtils.dip2px(3F).toFloat(), DrawUtils.dip2px(3F).toFloat()), 0F)
            color = ContextCompat.getColor(mContext, R.color.black_8)
        }
    }

    /**
     * Sets the text size from the current FontSizeManager scaling of 12 on each read and returns
     * the same instance, so reading this getter also resets its size.
     */
    val headerPaint: TextPaint
        get() {
            headerTextPaint.textSize = mContext.sp(FontSizeManager.toFontSize(12)).toFloat()
            return headerTextPaint
        }

    val footerPaint: TextPaint
        get() {
            footerTextPaint.textSize = mContext.sp(FontSizeManager.toFontSize(12)).toFloat()
            return footerTextPaint
        }

    val reviewInduceTextPaint: TextPaint
        get() {
            induceTextPaint.textSize = mContext.sp(FontSizeManager.toFontSize(10)).toFloat()
            return induceTextPaint
        }

    /**
     * Fetched from the application context on every access rather than cached.
     */
    private val mContext: Context
        get() = WRApplicationContext.sharedContext()

    fun getTextSizeSp(level: Int, isEn: Boolean): Int {
        // toInt truncates toward zero, so 17.8sp becomes 17.
        return FontSizeService.getFontSizeInSp(level, isEn).toInt()
    }

    fun setFontWeightLevel(level: Int) {
        val fontWeights = FontTypeManager.getInstance().fontWeight
        // A level at or past the end of the weight table leaves every paint unchanged.
        if (level >= fontWeights.size) {
            return
        }
        val fontWeight = fontWeights[level]
        // Only the title paint is switched to FILL_AND_STROKE here; the stroke width below is set
        // on both the text and title paints.
        titlePaint.style = Paint.Style.FILL_AND_STROKE
        textPaint.strokeWidth = fontWeight
        titlePaint.strokeWidth = fontWeight
    }

    fun setTextSizeLevel(level: Int, isEn: Boolean) {
        val px = FontSizeService.getFontSizeInPx(level, isEn)
        val titleFontSizeDeltaPx = FontTypeManager.getInstance().titleFontSizeDelta
        textPaint(isEn).textSize = px.toFloat()
        // The title is the body size plus the title delta, so a body size of 20px with a delta of
        // 4px gives a 24px title.
        titlePaint(isEn).textSize = (px + titleFontSizeDeltaPx).toFloat()
    }

    fun setTypeface(fontName: String?, isEn: Boolean) {
        // A null font name leaves all typefaces as they are.
        if (fontName == null) {
            return
        }
        val fontProvider = if (isEn) {
            FontRepo.getReaderReadyEnFontProvider(fontName)
        } else {
            FontRepo.getReaderReadyFontProvider(fontName)
        }
        val typeface = fontProvider.typeface()
        textPaint.typeface = typeface
        titlePaint.typeface = typeface
        // Going through the headerPaint and footerPaint getters also resets their text size before
        // the typeface is set.
        headerPaint.typeface = typeface
        footerPaint.typeface = typeface
    }

    fun textPaint(isEn: Boolean): Paint {
        return if (isEn) enTextPaint else textPaint
    }

    fun titlePaint(isEn: Boolean): Paint {
        return if (isEn) enTitlePaint else titlePaint
    }

    init {
        // Apply the saved font size level and typeface to the reader paints.
        val sqLiteStorage = ReaderSQLiteStorage.sharedInstance()
        // The !! throws if the storage instance is null, which would fail the first access to this
        // object.
        val setting = sqLiteStorage!!.setting
        var lastSelectFontSizeIndex = setting.fontSize
        // Only indexes 0 to 11 are kept; any other stored value, such as 15 or -1, falls back to
        // 0.
        if (lastSelectFontSizeIndex < 0 || lastSelectFontSizeIndex >= 12) {
            lastSelectFontSizeIndex = 0
        }
        val fontSizeInPx = FontSizeService.getFontSizeInPx(lastSelectFontSizeIndex, false)
        val fontSizeInPx2 = FontSizeService.getFontSizeInPx(lastSelectFontSizeIndex, true)
        // The Chinese paints and the English paints are sized from the same level, each with its
        // own pixel size.
        textPaint.textSize = fontSizeInPx.toFloat()
        enTextPaint.textSize = fontSizeInPx2.toFloat()
        titlePaint.textSize = (fontSizeInPx + FontTypeManager.getInstance().titleFontSizeDelta).toFloat()
        enTitlePaint.textSize = (fontSizeInPx2 + FontTypeManager.getInstance().titleFontSizeDelta).toFloat()
        // Only the typeface for the current language is loaded here, from the matching saved font
        // name.
        if (FontTypeManager.getInstance().currentIsEn) {
            FontTypeManager.getInstance().setTextTypeface(setting.enFontName, true)
            setTypeface(setting.enFontName, true)
        } else {
            FontTypeManager.getInstance().setTextTypeface(setting.fontName, false)
            setTypeface(setting.fontName, false)
        }
    }
}
