/*
 * Builds a centered vertical price block for a pay dialog, with a large title line and an optional
 * small bold subtitle beneath it. Both child views are created and added in init, so every setter
 * here works on views that already exist. Callers fill the block through setTitle and setSubTitle.
 * setPriceTextSize(false) and setSubTitleStyle restyle it afterwards, and the two var properties
 * only forward to those methods.
 */
package com.tencent.calvaza.pay.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.tencent.qbar.R
import com.tencent.calvaza.font.FontRepo
import com.tencent.calvaza.font.TextTools
import com.tencent.calvaza.fontsize.FontSizeManager.fontAdaptive
import com.tencent.calvaza.fontsize.FontSizeManager.toFontSize
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.qqface.WRQQFaceView
import org.jetbrains.anko.dip
import org.jetbrains.anko.sp

class PayDialogPriceItemView : _QMUILinearLayout {

    private val titleView: WRQQFaceView
    private val subTitleView: TextView

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        orientation = VERTICAL
        // Only the bottom padding is set here. setPriceTextSize(false) later adds top padding and
        // keeps this bottom value.
        setPadding(0, 0, 0, dip(6))
        titleView = WRQQFaceView(context).apply {
            setGravity(Gravity.CENTER_HORIZONTAL)

            setTextColor(ContextCompat.getColor(context, R.color.black))
            fontAdaptive {
                setTextSize(sp(toFontSize(34)))
            }
            setTypeface(FontRepo.getTypefaceIfReady("CalvaZaLS-Medium.otf"))

            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.CENTER
            }
        }
        addView(titleView)

        subTitleView = TextView(context).apply {
            gravity = Gravity.CENTER_HORIZONTAL

            setTextColor(ContextCompat.getColor(context, R.color.black))
            fontAdaptive {
                textSize = toFontSize(12f)
            }
            typeface = Typeface.DEFAULT_BOLD
            // The subtitle stays hidden until setSubTitle gets non-empty text. While it is GONE,
            // its 9dp top margin takes no space either.
            visibility = View.GONE

            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.CENTER
                topMargin = dip(9)
            }
        }
        addView(subTitleView)
    }

    /**
     * Changes only the top padding and keeps the 6dp bottom padding set in init.
     */
    private fun setPaddingTop(padding: Int) {
        setPadding(paddingLeft, padding, paddingRight, paddingBottom)
    }

    /** Property form of setPriceTextSize; reads back the last value given (true until then). */
    var priceTextSize: Boolean = true
        /**
         * The initial true is stored without running this setter, so construction never calls
         * setPriceTextSize.
         */
        @JvmName("priceTextSizeAssign") set(value) {
            field = value
            setPriceTextSize(value)
        }

    /**
     * Only false has an effect. It switches to text mode with 14dp top padding, a 24-size title,
     * text style 4 and a 4dp gap above the subtitle. True changes nothing, so once switched, the
     * view never returns to the number layout.
     */
    fun setPriceTextSize(isNumberRatherThenText: Boolean) {
        if (!isNumberRatherThenText) {
            setPaddingTop(dip(14))
            titleView.fontAdaptive {
                setTextSize(sp(toFontSize(24)))
            }
            TextTools.setTextStyle(4, titleView)

            // Edits the params object created in init in place instead of replacing it.
            val mlp = subTitleView.layoutParams as ViewGroup.MarginLayoutParams
            mlp.topMargin = dip(4)
        }
    }


    fun setSubTitle(text: CharSequence?) {
        subTitleView.text = text
        // Null and empty text both hide the subtitle, and any other text shows it.
        subTitleView.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    fun setSubTitleClickListener(onClickListener: View.OnClickListener?) {
        subTitleView.setOnClickListener(onClickListener)
    }

    fun setSubTitleStyle(config: (TextView) -> Unit) {
        // Runs the config once, right away. Later setSubTitle calls do not re-apply it, and
        // setSubTitle can override any visibility the config set.
        config(subTitleView)
    }

    /** Property form of setSubTitleStyle; reads back the last config given. */
    var subTitleStyle: (TextView) -> Unit = {}
        /**
         * As with priceTextSize, the default {} is stored without calling the setter.
         */
        @JvmName("subTitleStyleAssign") set(value) {
            field = value
            setSubTitleStyle(value)
        }

    /**
     * Only the title text changes. Its size and style stay as init or setPriceTextSize left them.
     */
    fun setTitle(text: CharSequence) {
        titleView.text = text
    }
}
