/*
 * Builds a rounded, black-bordered horizontal control with two text segments, position 0 and
 * position 1, and paints one of them as selected with white text on black. A tap on a segment only
 * reports its position to listener. The highlight moves only when the owner then calls
 * updateSelectIndex, which stores the index and repaints both segments through updateSelectUI.
 */
package com.tencent.calvaza.officialarticle.view

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.ui.toStateList
import com.tencent.calvaza.ui.base.WRTextView

/**
 * 公众号收藏tab 页面
 */
class MpTabView: QMUILinearLayout {
    /**
     * Nullable, so taps made before a listener is set are dropped.
     */
    var listener: MpTabViewListener? = null
    /**
     * Only 0 is special: any other value, even an out-of-range one, highlights the second segment.
     */
    private var selectIndex = 0
    private val selectColor = Color.WHITE
    private val selectBgColor = ColorDrawable(Color.BLACK)
    /**
     * Reading context here works because the superclass constructor has already run. These
     * properties sit above init, so they are set before init calls updateSelectUI.
     */
    private val unSelectColor = ContextCompat.getColorStateList(context, R.color.eink_mp_tab_text_color)
    private val unSelectBgColor = ColorDrawable(Color.WHITE).toStateList(ColorDrawable(Color.BLACK))
    private val mpCollectView: WRTextView
    private val mpFloatView: WRTextView

    constructor(context: Context): super(context)

    constructor(context: Context, attrs: AttributeSet): super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int): super(context, attrs, defStyleAttr)

    init {
        mpCollectView = WRTextView(context).apply {
            id = QMUIViewHelper.generateViewId()
            textSize = FontSizeManager.toFontSize(13F)
            gravity = Gravity.CENTER
            text = "文章收藏"
            typeface = Typeface.DEFAULT_BOLD
            // A radius much larger than the segment height rounds each segment into a pill.
            radius = dip(100)
            setPadding(0, dip(6F), 0, dip(6F))
            onClick {
                // This does not change selectIndex; the listener must call updateSelectIndex for
                // the highlight to move.
                listener?.clickItem(0)
            }
        }
        mpFloatView = WRTextView(context).apply {
            id = QMUIViewHelper.generateViewId()
            textSize = FontSizeManager.toFontSize(13F)
            gravity = Gravity.CENTER
            text = "微信浮窗文章"
            typeface = Typeface.DEFAULT_BOLD
            radius = dip(100)
            setPadding(0, dip(6F), 0, dip(6F))
            onClick {
                listener?.clickItem(1)
            }
        }
        this.apply {
            borderColor = Color.BLACK
            borderWidth = dip(1)
            radius = dip(35)
            orientation = HORIZONTAL
            setPadding(dip(3), dip(3), dip(3), dip(3))
            // Zero width with weight 1 on both children splits the row into two equal halves
            // whatever the text lengths.
            addView(mpCollectView, LinearLayout.LayoutParams(0, wrapContent).also { it.weight = 1F })
            addView(mpFloatView, LinearLayout.LayoutParams(0, wrapContent).also { it.weight = 1F })
            updateSelectUI()
        }
    }


    /**
     * Each branch styles both segments, so the segment that was selected before loses its black
     * background and white text.
     */
    private fun updateSelectUI() {
        if (selectIndex == 0) {
            mpCollectView.setTextColor(selectColor)
            mpCollectView.background = selectBgColor
            mpFloatView.setTextColor(unSelectColor)
            mpFloatView.background = unSelectBgColor
        } else {
            mpFloatView.setTextColor(selectColor)
            mpFloatView.background = selectBgColor
            mpCollectView.setTextColor(unSelectColor)
            mpCollectView.background = unSelectBgColor
        }
    }

    fun updateSelectIndex(index: Int) {
        selectIndex = index
        updateSelectUI()
    }

    interface  MpTabViewListener {
        fun clickItem(position: Int)
    }
}
