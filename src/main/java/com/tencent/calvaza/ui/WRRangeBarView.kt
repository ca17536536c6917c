/*
 * Builds a one-row slider: a range bar with an icon or a text label on each side, and clicking a
 * side view moves the bar's right thumb one tick down or up. The init block creates all four side
 * views hidden, plus the bar. Each secondary constructor then shows one pair and places the bar
 * between them. Bar changes reach callers through onRangeBarChange, and a drag is reported once,
 * when it ends.
 */
package com.tencent.calvaza.ui

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.arch.h
import com.tencent.calvaza.ui.kotlin.constraintParentId
import com.tencent.calvaza.ui.kotlin.onClick
import com.tencent.calvaza.util.WRUIHelper
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.imageView
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent
import kotlin.math.max
import kotlin.math.min

class WRRangeBarView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : _WRConstraintLayout(context, attrs, defStyle) {
    protected lateinit var mLeftImageView: ImageView
    protected lateinit var mRightImageView: ImageView
    protected lateinit var mLeftTextView: TextView
    protected lateinit var mRightTextView: TextView

    /**
     * Receives only the right thumb index, because the side views always pin the left index to 0.
     */
    var onRangeBarChange: (Int) -> Unit = {}
    // Reports programmatic index changes right away; touch changes only once the touch ends on a different index
    private val mOnRangeBarChangeListener = object : RangeBar.OnRangeBarChangeListener {
        // Holds the right index captured when a touch begins and is -1 before any touch; the index
        // at touch end is compared against it.
        private var mSizeBeforeChanged = -1
        override fun onIndexChange(rangeBar: RangeBar?, leftIndex: Int, rightIndex: Int, fromUser: Boolean) {
            if (!fromUser) {
                onRangeBarChange(rightIndex)
            }
        }

        override fun onStartIndexChangeTouch(rangeBar: RangeBar?, leftIndex: Int, rightIndex: Int, fromUser: Boolean) {
            mSizeBeforeChanged = rightIndex
        }

        override fun onStopIndexChangeTouch(rangeBar: RangeBar?, leftIndex: Int, rightIndex: Int) {
            // A drag that comes back to its starting tick produces no callback: start at 2, move
            // to 4, release at 2, and 2 == 2 skips onRangeBarChange.
            if (rightIndex != mSizeBeforeChanged) {
                onRangeBarChange(rightIndex)
            }
        }
    }

    lateinit var rangeBar: WRRangBar
    /**
     * The body runs after the init block has built every view, so it only shows the icons, sets
     * the tick count and anchors the bar between them.
     */
    constructor(context: Context, @DrawableRes leftIconRes: Int, @DrawableRes rightIconRes: Int, tickCount: Int) : this(context) {
        mLeftImageView.visibility = View.VISIBLE
        mLeftImageView.setImageDrawable(ContextCompat.getDrawable(context, leftIconRes))
        mRightImageView.visibility = View.VISIBLE
        mRightImageView.setImageDrawable(context.getDrawable(rightIconRes))
        rangeBar.tickCount = tickCount
        // The bar's width is 0, so these left and right anchors decide how far it spans;
        // reassigning layoutParams applies the edited constraints.
        val lp = rangeBar.layoutParams as ConstraintLayout.LayoutParams
        lp.leftToRight = mLeftImageView.id
        lp.rightToLeft = mRightImageView.id
        rangeBar.layoutParams = lp
    }

    /**
     * Text-label form of the icon constructor, with the two labels as the bar's anchors.
     */
    constructor(context: Context, leftText: CharSequence, rightText: CharSequence, tickCount: Int) : this(context) {
        mLeftTextView.visibility = View.VISIBLE
        mLeftTextView.text = leftText
        mRightTextView.visibility = View.VISIBLE
        mRightTextView.text = rightText
        rangeBar.tickCount = tickCount
        val lp = rangeBar.layoutParams as ConstraintLayout.LayoutParams
        lp.leftToRight = mLeftTextView.id
        lp.rightToLeft = mRightTextView.id
        rangeBar.layoutParams = lp
    }

    /**
     * Kotlin runs property initializers and init blocks in source order, so
     * mOnRangeBarChangeListener is already set when it is handed to the bar below. The click
     * lambdas read rangeBar only when a click happens, and by then it has been assigned.
     */
    init {
        mLeftImageView = imageView {
            id = View.generateViewId()
            onClick {
                // Clamped at 0: a rightIndex of 3 becomes 2, and 0 stays 0.
                rangeBar.setThumbIndices(0, max(rangeBar.rightIndex - 1, 0))
            }
            visibility = View.GONE
        }.lparams(h.a(context, R.dimen.font_dialog_rangebar_icon_size), WRUIHelper.getDrawableHeight(h.a(context, R.dimen.font_dialog_rangebar_icon_size), 1.0f)) {
            topToTop = ConstraintSet.PARENT_ID
            bottomToBottom = ConstraintSet.PARENT_ID
        }

        mRightImageView = imageView {
            id = View.generateViewId()
            onClick {
                // Clamped at the last tick: with tickCount 5 and rightIndex 4, min(5, 4) keeps the
                // thumb at 4.
                rangeBar.setThumbIndices(0, min(rangeBar.rightIndex + 1, rangeBar.tickCount - 1))
            }
            visibility = View.GONE
        }.lparams(h.a(context, R.dimen.font_dialog_rangebar_icon_size), WRUIHelper.getDrawableHeight(h.a(context, R.dimen.font_dialog_rangebar_icon_size), 1.0f)) {
            topToTop = ConstraintSet.PARENT_ID
            bottomToBottom = ConstraintSet.PARENT_ID
            rightToRight = ConstraintSet.PARENT_ID
        }

        mLeftTextView = textView {
            id = View.generateViewId()
            textSize = WRUIHelper.textSize(context, 15f)
            gravity = Gravity.CENTER_VERTICAL
            visibility = View.GONE
            onClick {
                rangeBar.setThumbIndices(0, max(rangeBar.rightIndex - 1, 0))
            }
        }.lparams(wrapContent, wrapContent) {
            topToTop = constraintParentId
            bottomToBottom = constraintParentId
            leftToLeft = constraintParentId
        }

        mRightTextView = textView {
            id = View.generateViewId()
            textSize = WRUIHelper.textSize(context, 15f)
            gravity = Gravity.CENTER_VERTICAL
            visibility = View.GONE
            onClick {
                rangeBar.setThumbIndices(0, min(rangeBar.rightIndex + 1, rangeBar.tickCount - 1))
            }
        }.lparams(wrapContent, wrapContent) {
            topToTop = constraintParentId
            bottomToBottom = constraintParentId
            rightToRight = constraintParentId
        }

        // The bar is built with its constructor rather than the DSL, so only the addView at the
        // end of this block attaches it.
        rangeBar = WRRangBar(context).apply {
            setSingleThumbMode(true)
            setDrawConnetionLine(false)
            setTicksMode(0)
            setOnRangeBarChangeListener(mOnRangeBarChangeListener)
            setBarWeight(h.b(context, 1).toFloat())
            setBarColor(ContextCompat.getColor(context, R.color.half_black))
            setTickHeight(context.resources.getDimension(R.dimen.reader_rangebar_height_tick_height))
            setThumbIcon(R.drawable.icon_slider_knob)
            setThumbImagePressed(R.drawable.icon_slider_knob_pressed)
        }.lparams(0, h.a(context, R.dimen.rangebar_height)) {
            topToTop = ConstraintSet.PARENT_ID
            bottomToBottom = ConstraintSet.PARENT_ID
            leftMargin = h.b(context, 4)
            rightMargin = h.b(context, 4)
        }

        backgroundColor = ContextCompat.getColor(context, R.color.white)
        addView(rangeBar)
    }
}
