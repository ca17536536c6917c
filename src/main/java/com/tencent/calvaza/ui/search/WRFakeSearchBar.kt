/*
 * Draws a search bar that cannot be edited: a rounded, bordered frame holding one bold,
 * single-line label with a search icon on its left. The init block runs for every constructor. It
 * builds the label through Anko, fixes the label's height to the search-bar dimension, then picks
 * a large, small or default icon by device size. setTextSize, setTextHeight, setIcon and hint each
 * change only that label, so they all rely on init having created it first.
 */
package com.tencent.calvaza.ui.search

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewManager
import android.widget.FrameLayout
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.ui.R
import com.tencent.calvaza.ui._QMUIFrameLayout
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.util.isLargeDevice
import com.tencent.calvaza.util.isSmallDevice
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.integer
import org.jetbrains.anko.wrapContent

class WRFakeSearchBar : _QMUIFrameLayout {
    /**
     * Created in init and the only child; it holds the text, the left icon and the state-dependent
     * text colour.
     */
    private val titleTextView: WRTextView

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        setRadius(-1)
        borderWidth = context.dimen(com.tencent.qbar.R.dimen.list_divider_height)
        borderColor = ContextCompat.getColor(context, R.color.border_color)
        background = ContextCompat.getDrawable(context, com.tencent.qbar.R.drawable.eink_s_normal_bg_drawable)
        setPadding(context.dimen(R.dimen.wr_search_bar_paddingLeft), 0, context.dimen(R.dimen.wr_search_bar_paddingRight), 0)
        titleTextView = ankoView({ WRTextView(it) }, 0) {
            gravity = Gravity.CENTER_VERTICAL
            // Lets the label take on the frame's pressed and focused state, so the colour-state
            // list set below follows the frame's background.
            isDuplicateParentStateEnabled = true
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            typeface = android.graphics.Typeface.DEFAULT_BOLD
            setText(com.tencent.calvaza.eink.R.string.search)
            setTextColor(ContextCompat.getColorStateList(context, com.tencent.calvaza.eink.R.color.eink_s_search_hint_color))
            // The size comes from an integer resource passed through FontSizeManager.toFontSize
            // inside fontAdaptive, the same path that setTextSize uses later.
            FontSizeManager.fontAdaptive(this) {
                setTextSize(FontSizeManager.toFontSize((context.integer(R.integer.wr_search_text_size)).toFloat()))
            }
            compoundDrawablePadding = context.dimen(R.dimen.wr_search_bar_icon_marginRight)
        }
        // Replaces the params Anko gave when adding the view: wrap-content width and a fixed
        // search-bar height, within which the label centres its text vertically.
        titleTextView.layoutParams = FrameLayout.LayoutParams(wrapContent, context.dimen(R.dimen.wr_search_bar_height))
        val mContext = context
        // Large is checked before small, so a context that reports both gets the large icon.
        if (context.isLargeDevice()){
            setIcon(R.drawable.icon_search_large)
        } else if (mContext.isSmallDevice()) {
            setIcon(R.drawable.icon_search_small)
        } else {
            setIcon(R.drawable.icon_search)
        }

    }

    /**
     * The given size is passed through toFontSize before it reaches the label.
     */
    fun setTextSize(size: Float) {
        FontSizeManager.fontAdaptive(titleTextView) {
            titleTextView.setTextSize(FontSizeManager.toFontSize(size))
        }
    }

    /**
     * 设置文字高度
     */
    fun setTextHeight(height: Int) {
        // A new params object keeps wrap-content width but drops anything else that was set on the
        // old params.
        titleTextView.layoutParams = FrameLayout.LayoutParams(wrapContent, height)
    }

    fun setIcon(@DrawableRes drawableId: Int) {
        // mutate() keeps the tint below from reaching other users of the same drawable; if the
        // lookup yields null, the label's left drawable is cleared, and the other three sides are
        // always set to none.
        val drawable = QMUIDrawableHelper.getVectorDrawable(context, drawableId)?.mutate()
        drawable?.setTintList(ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color_without_disable))
        titleTextView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
    }

    /**
     * Reads and writes the label's text, which starts as the search string resource.
     */
    var hint: CharSequence
        get() = titleTextView.text
        set(text) {
            titleTextView.text = text
        }
}

/**
 * Creates the bar, runs init on it, then adds it to the receiving view manager.
 */
inline fun ViewManager.wrFakeSearchBar(styleRes: Int = 0, init: WRFakeSearchBar.() -> Unit): WRFakeSearchBar =
    ankoView({ WRFakeSearchBar(it) }, 0, init)
