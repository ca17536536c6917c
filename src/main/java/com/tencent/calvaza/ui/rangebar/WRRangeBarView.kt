/*
 * A white single-thumb slider that reports a chosen tick index through onRangeBarChange, with two
 * side controls that move the thumb one tick down or up. The primary constructor builds two hidden
 * icons, two hidden labels and the bar. Each secondary constructor first runs it through
 * this(context), then shows one pair of side controls, sets the tick count and places the bar
 * between that pair. Only the right thumb index is reported, and every side control passes 0 as
 * the left index. Changes not flagged as from the user are reported on each change, while a drag
 * is reported once, on release.
 */
package com.tencent.calvaza.ui.rangebar

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.onClick
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.ui.RangeBar
import com.tencent.calvaza.ui.WRRangBar
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.util.WRUIHelper
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

open class WRRangeBarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : _QMUIConstraintLayout(context, attrs, defStyle) {
    /**
     * Receives the right thumb index, which is the only moving thumb in single-thumb mode. The
     * empty default lets the listener fire before a caller assigns this.
     */
    var onRangeBarChange: (Int) -> Unit = {}

    protected lateinit var mLeftImageView: ImageView
    protected lateinit var mRightImageView: ImageView
    protected lateinit var mLeftTextView: TextView
    protected lateinit var mRightTextView: TextView
    lateinit var rangeBar: WRRangBar

    private val mOnRangeBarChangeListener = object : RangeBar.OnRangeBarChangeListener {
        // Right index captured when a touch starts, so release can tell whether the drag ended
        // anywhere new; -1 until the first touch.
        private var mSizeBeforeChanged = -1
        override fun onIndexChange(rangeBar: RangeBar?, leftThumbIndex: Int, rightThumbIndex: Int, fromUser: Boolean) {
            // User drags are skipped here so that one drag across several ticks gives a single
            // callback from onStopIndexChangeTouch instead of one per tick.
            if (!fromUser) {
                onRangeBarChange(rightThumbIndex)
            }
        }

        override fun onStartIndexChangeTouch(rangeBar: RangeBar?, leftThumbIndex: Int, rightThumbIndex: Int, hitThumb: Boolean) {
            mSizeBeforeChanged = rightThumbIndex
        }

        override fun onStopIndexChangeTouch(rangeBar: RangeBar?, leftThumbIndex: Int, rightThumbIndex: Int) {
            // Example: a touch starts at index 3 and is dragged to 5 and back to 3, so nothing is
            // reported; had it been released at 4, the callback would get 4.
            if (rightThumbIndex != mSizeBeforeChanged) {
                onRangeBarChange(rightThumbIndex)
            }
        }
    }

    init {
        imageView {
            mLeftImageView = this
            id = View.generateViewId()
            visibility = View.GONE
            onClick {
                // Clamps at the first tick: with the right index at 0, this sets 0 again rather
                // than -1.
                rangeBar.setThumbIndices(0, Math.max(rangeBar.rightIndex - 1, 0))
            }
        }.lparams(dimen(R.dimen.font_dialog_rangebar_icon_size), WRUIHelper.getDrawableHeight(dimen(R.dimen.font_dialog_rangebar_icon_size), (1.toFloat()))) {
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        }
        imageView {
            mRightImageView = this
            id = View.generateViewId()
            visibility = View.GONE
            onClick {
                // Clamps at the last tick: with tickCount 5 and the right index at 4, min(5, 4)
                // keeps it at 4.
                rangeBar.setThumbIndices(0, Math.min(rangeBar.rightIndex + 1, rangeBar.tickCount - 1))
            }
        }.lparams(dimen(R.dimen.font_dialog_rangebar_icon_size), WRUIHelper.getDrawableHeight(dimen(R.dimen.font_dialog_rangebar_icon_size), (1.toFloat()))) {
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
        }
        textView {
            mLeftTextView = this
            id = View.generateViewId()
            textSize = WRUIHelper.textSize(context, 15.toFloat())
            gravity = Gravity.CENTER_VERTICAL
            visibility = View.GONE
            onClick {
                rangeBar.setThumbIndices(0, Math.max(rangeBar.rightIndex - 1, 0))
            }
        }.lparams(wrapContent, wrapContent) {
            topToTop = constraintParentId
            bottomToBottom = constraintParentId
            leftToLeft = constraintParentId
        }
        textView {
            mRightTextView = this
            id = View.generateViewId()
            textSize = WRUIHelper.textSize(context, 15.toFloat())
            gravity = Gravity.CENTER_VERTICAL
            visibility = View.GONE
            onClick {
                rangeBar.setThumbIndices(0, Math.min(rangeBar.rightIndex + 1, rangeBar.tickCount - 1))
            }
        }.lparams(wrapContent, wrapContent) {
            topToTop = constraintParentId
            bottomToBottom = constraintParentId
            rightToRight = constraintParentId
        }
        // The click handlers above read rangeBar only when clicked, which is after init has
        // assigned it, so the lateinit property is set by then.
        rangeBar = WRRangBar(context).apply {
            setSingleThumbMode(true)
            setDrawConnetionLine(false)
            setTicksMode(0)
            setOnRangeBarChangeListener(mOnRangeBarChangeListener)
            setBarWeight(dip(1).toFloat())
            setBarColor(ContextCompat.getColor(context, com.tencent.qbar.R.color.black_8))
            setTickHeight(context.resources.getDimension(R.dimen.reader_rangebar_height_tick_height))
            setThumbIcon(R.drawable.icon_slider_knob)
            setThumbImagePressed(R.drawable.icon_slider_knob_pressed)
        }.lparams(width = 0, height = dimen(com.tencent.calvaza.ui.R.dimen.rangebar_height)) {
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            leftMargin = dip(4)
            rightMargin = dip(4)
        }
        backgroundColor = ContextCompat.getColor(context, com.tencent.qbar.R.color.white)
        // The bar is built with its constructor rather than the Anko builders that added the other
        // four children, so it has to be added by hand.
        addView(rangeBar)
    }

    constructor(context: Context, @DrawableRes leftDrawableId: Int,
                @DrawableRes rightDrawableId: Int, tickCount: Int)
            : this(context) {
        mLeftImageView.visibility = View.VISIBLE
        mLeftImageView.setImageDrawable(ContextCompat.getDrawable(context, leftDrawableId))
        mRightImageView.visibility = View.VISIBLE
        mRightImageView.setImageDrawable(ContextCompat.getDrawable(context, rightDrawableId))
        // Runs after init, so all lateinit views already exist and the bar is already attached
        // with its initial layout params.
        rangeBar.tickCount = tickCount
        // The cast relies on init having given the bar ConstraintLayout params. Assigning them
        // back through layoutParams triggers a new layout pass, so the added anchors take effect.
        rangeBar.layoutParams = (rangeBar.layoutParams as ConstraintLayout.LayoutParams).apply {
            leftToRight = mLeftImageView.id
            rightToLeft = mRightImageView.id
        }
    }

    constructor(context: Context, leftText: CharSequence, rightText: CharSequence, tickCount: Int)
            : this(context) {
        mLeftTextView.visibility = View.VISIBLE
        mLeftTextView.text = leftText
        mRightTextView.visibility = View.VISIBLE
        mRightTextView.text = rightText
        rangeBar.tickCount = tickCount
        // Same anchoring as the icon constructor, but against the wrap-content labels, so the
        // bar's width depends on the length of both texts.
        rangeBar.layoutParams = (rangeBar.layoutParams as ConstraintLayout.LayoutParams).apply {
            leftToRight = mLeftTextView.id
            rightToLeft = mRightTextView.id
        }
    }
}
