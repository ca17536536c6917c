/*
 * Shows an ad banner in the reader: a logo image beside one or two lines of text, all built in
 * code inside one inner constraint layout. The init block creates the views once, and render later
 * fills them from a ReaderTopBannerRenderData. The logo loads asynchronously, and each non-null
 * bitmap both resizes the logo and reapplies updateTheme with the current theme. Colors that
 * updateTheme sets replace the text colors set in init. The frame's own padding is reset by
 * notifyInsetMaybeChanged, which runs on attach and on some configuration changes.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.a
import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.util.i
import com.qmuiteam.qmui.util.p
import com.qmuiteam.qmui.widget.b_2
import com.tencent.moai.diamond.target.ImageViewTarget
import com.tencent.calvaza.reader.theme.ThemeManager
import com.tencent.calvaza.reader.theme.ThemeViewInf
import com.tencent.calvaza.ui.R
import com.tencent.calvaza.ui._WRConstraintLayout
import com.tencent.calvaza.ui._WRFrameLayout
import com.tencent.calvaza.ui.base.RatioImageView
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.imgloader.WRImgLoader

class ReaderTopBannerRestAdView : _WRFrameLayout, ThemeViewInf, b_2 {
    private lateinit var logoView: RatioImageView
    private lateinit var titleView: TextView
    private lateinit var subTitleView: TextView
    /**
     * Used when both title and description are shown.
     */
    private val titleTextSizeSingleLine = 13f
    /**
     * Used when only one text is shown, so the title may wrap onto its two lines.
     */
    private val titleTextSizeMultiLine = 12f

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Runs for both constructors, so the lateinit views exist before render or updateTheme can
     * touch them.
     */
    init {
        setBackgroundColor(a.a(context, R.color.config_color_reader_white_09))
        val layout = _WRConstraintLayout(context).apply {
            setPadding(h.b(context, 16), h.b(context, 8), h.b(context, 16), h.b(context, 6))
            val logoId = p.a()
            // Ids are made before any view is created so that the title can constrain itself to
            // the subtitle before the subtitle is added.
            val titleId = View.generateViewId()
            val subTitleId = View.generateViewId()
            logoView = RatioImageView(context).apply {
                id = logoId
                scaleType = ImageView.ScaleType.CENTER_INSIDE
                layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                    topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    // Pinned to the left edge; the top and bottom constraints together center the
                    // logo vertically.
                    bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                }
            }
            addView(logoView)
            // computed outside the params block, whose field "h" would hide the helper class
            val titleMargin = h.b(context, 12)
            titleView = WRTextView(context).apply {
                id = titleId
                setTextColor(a.a(context, R.color.memberCard_button_text))
                setTextSize(titleTextSizeMultiLine)
                maxLines = 2
                setLineSpacing(h.b(context, 2).toFloat(), 1f)
                ellipsize = TextUtils.TruncateAt.END
                // width 0: sized by its constraints
                layoutParams = ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    leftMargin = titleMargin
                    leftToRight = logoId
                    rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
                    topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    // This constraint and the subtitle's topToBottom form a vertical chain between
                    // the parent's top and bottom, so the texts are centered as one block. When
                    // the subtitle is GONE, the title is centered alone.
                    bottomToTop = subTitleId
                    rightMargin = titleMargin
                }
            }
            addView(titleView)
            val subTitleTopMargin = h.b(context, 3)
            subTitleView = WRTextView(context).apply {
                id = subTitleId
                setTextColor(a.a(context, R.color.memberCard_button_text))
                setTextSize(10f)
                setSingleLine(true)
                ellipsize = TextUtils.TruncateAt.END
                layoutParams = ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    // The subtitle takes the title's left and right edges, so both lines share the
                    // same width.
                    leftToLeft = titleId
                    rightToRight = titleId
                    topToBottom = titleId
                    bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                    topMargin = subTitleTopMargin
                }
            }
            addView(subTitleView)
        }
        addView(layout)
        layout.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun notifyInsetMaybeChanged():Boolean {
        // Arguments go in setPadding order (left, top, right, bottom). The method returns true in
        // every case.
        setPadding(i.c(this), i.f(this), i.e(this), i.b(this))
        return true
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        notifyInsetMaybeChanged()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Padding is refreshed only when i.a() is false.
        if (!i.a()){
            notifyInsetMaybeChanged()
        }
    }

    fun render(renderData: ReaderTopBannerRenderData) {
        // Any other banner type returns early, leaving the current content on screen.
        if (renderData.type != ReaderTopBannerType.RestAd) {
            return
        }
        // A missing banner or one failing isLegal also leaves the views unchanged.
        val safeLet = renderData.readerAdBanner?:return
        if (!safeLet.isLegal()) return
        val iconUrl = safeLet.icon
        val requestBuilder = WRImgLoader.getInstance().getOriginal(context,iconUrl)
        requestBuilder.into(object : ImageViewTarget(logoView) {
            override fun renderBitmap(imageView: ImageView, bitmap: Bitmap?) {
                super.renderBitmap(imageView, bitmap)
                if (imageView is RatioImageView){
                    // Zero-sized bitmaps are skipped, which keeps the ratio from dividing by zero.
                    // For a 200x100 bitmap the ratio becomes 2.0. A bitmap taller than the 40-unit
                    // cap has its height capped, and otherwise the height wraps.
                    if (bitmap != null && bitmap.width > 0 && bitmap.height > 0){
                        val maxHeight = h.b(this@ReaderTopBannerRestAdView.context, 40)
                        imageView.layoutParams.height = if (bitmap.height > maxHeight) maxHeight else ViewGroup.LayoutParams.WRAP_CONTENT
                        imageView.ratio = bitmap.width.toFloat() / bitmap.height
                    }
                }
                if (bitmap != null ){
                    val themeManager = ThemeManager.getInstance()
                    updateTheme(themeManager.getCurrentThemeResId())
                }
            }
        })
        // Null or empty strings are dropped, keeping order. With an empty title and a description
        // of "X", the list is ["X"] and "X" goes in the title view.
        val texts = sequenceOf(safeLet.title, safeLet.desc).filter {
            !it.isNullOrEmpty()
        }.toList()
        val textSeat = texts.size
        // When neither text is present, neither branch runs and the old texts stay.
        when (textSeat) {
            2 -> {
                titleView.text = texts.get(0)
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSizeSingleLine)
                subTitleView.text = texts.get(1)
                subTitleView.visibility = View.VISIBLE
            }
            1 -> {
                titleView.text = texts[0]
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSizeMultiLine)
                subTitleView.visibility = View.GONE
            }
        }
    }

    override fun updateTheme(themeId: Int) {
        super.updateTheme(themeId)
        // The logo is dimmed to half alpha only under the reader_black theme.
        val iconAlpha: Float = if (themeId == com.tencent.calvaza.eink.R.xml.reader_black) 0.5f else 1f
        logoView.alpha = iconAlpha
        // Both text colors derive from theme color 3, passed through h.a with 0.6 for the title
        // and 0.4 for the subtitle.
        val primaryColor = h.a(ThemeManager.getInstance().getColorInTheme(themeId, 3), 0.6f)
        val secondColor = h.a(ThemeManager.getInstance().getColorInTheme(themeId, 3), 0.4f)
        titleView.setTextColor(primaryColor)
        subTitleView.setTextColor(secondColor)
        p.b(this, ThemeManager.getInstance().getColorInTheme(themeId, 9))
    }
}
