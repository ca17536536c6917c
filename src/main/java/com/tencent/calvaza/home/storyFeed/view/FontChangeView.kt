/*
 * A rounded, shadowed panel where the user picks a font size level. The level can be set with a
 * single-thumb range bar, or with small and large icons that move it one step at a time. The
 * thumb's right index is the level. Each user change is reported to one FontChangeListener, while
 * the fontLevel setter moves the thumb silently. Child views are bound by id from the inflated
 * layout, so all wiring happens in onFinishInflate.
 */
package com.tencent.calvaza.home.storyFeed.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.rangebar.RangeBar
import org.jetbrains.anko.dimen

class FontChangeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        QMUILinearLayout(context, attrs, defStyleAttr) {
    /**
     * Stays null until a caller sets listener; every notification uses a null-safe call, so
     * changes made before then are dropped.
     */
    private var mListener: FontChangeListener? = null

    private val mFontRangeBar by bindView<RangeBar>(R.id.font_change_rangebar)
    private val mFontIconSmall by bindView<ImageView>(R.id.icon_font_size_small)
    private val mFontIconBig by bindView<ImageView>(R.id.icon_font_size_large)
    private val titleView by bindView<TextView>(moai.wetex.R.id.title)
    val mUnDeployIv by bindView<AppCompatImageView>(R.id.undeploy)

    init {
        this.setBackgroundColor(ContextCompat.getColor(context, com.tencent.weread.qr.R.color.config_color_white))
        val radius = context.dimen(com.tencent.weread.qr.R.dimen.common_bottom_toolbar_radius)
        this.setRadiusAndShadow(radius, 3,
                context.dimen(com.tencent.qbar.R.dimen.shadow_bottom_toolbar_size), 1f)
        // Shows only the top divider, drawn in the bar separator color.
        this.onlyShowTopDivider(0, 0, 1,
                ContextCompat.getColor(context, com.tencent.weread.qr.R.color.config_color_separator_for_bar))
        orientation = VERTICAL
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Wiring happens here rather than in init because the bound child views only exist once
        // the layout has been inflated.
        FontSizeManager.fontAdaptive(titleView) { textSize = FontSizeManager.toFontSize(16f) }
        // In single-thumb mode only the right index carries the level; every call in this class
        // passes 0 as the left index.
        mFontRangeBar.setSingleThumbMode(true)
        mFontRangeBar.setDrawConnetionLine(false)
        mFontRangeBar.setTicksMode(0)
        mFontRangeBar.setOnRangeBarChangeListener(object : RangeBar.OnRangeBarChangeListener {
            // Index at the start of a touch, so only real changes are reported
            private var mSizeBeforeChanged:Int  = 0
            override fun onStopIndexChangeTouch(rangeBar: RangeBar?, leftThumbIndex: Int, rightThumbIndex: Int) {
            }

            override fun onStartIndexChangeTouch(rangeBar: RangeBar?, leftThumbIndex: Int, rightThumbIndex: Int, hitThumb: Boolean) {
                mSizeBeforeChanged = rightThumbIndex
            }

            override fun onIndexChange(rangeBar: RangeBar?, leftThumbIndex: Int, rightThumbIndex: Int, fromUser: Boolean) {
                // Skips a change that lands on the tick where the touch began, so tapping the
                // current thumb reports nothing.
                if (rightThumbIndex != mSizeBeforeChanged) {
                    mListener?.onSelectFontLevel(rightThumbIndex)
                }
            }

        })
        mFontIconSmall.setOnClickListener {
            // Steps down one level unless the level is already 0; for example, from level 2 the
            // thumb moves to 1 and 1 is reported.
            if (mFontRangeBar.rightIndex > 0) {
                mFontRangeBar.setThumbIndices(0, mFontRangeBar.rightIndex - 1)
                mListener?.onSelectFontLevel(mFontRangeBar.rightIndex)
            }
        }

        mFontIconBig.setOnClickListener {
            // Steps up one level unless the thumb is on the last tick; with 5 ticks, level 4 is
            // the top and a click there does nothing.
            if (mFontRangeBar.rightIndex < mFontRangeBar.tickCount - 1) {
                mFontRangeBar.setThumbIndices(0, mFontRangeBar.rightIndex + 1)
                mListener?.onSelectFontLevel(mFontRangeBar.rightIndex)
            }
        }
    }

    /**
     * Setting it only moves the thumb; the setter itself never calls the listener.
     */
    var fontLevel: Int
        get() = mFontRangeBar.rightIndex
        set(fontLevel) {
            mFontRangeBar.setThumbIndices(0, fontLevel)
        }

    var listener: FontChangeListener?
        get() = mListener
        set(listener) {
            mListener = listener
        }


    /**
     * Never consumes the back press, so the caller carries on with its own back handling.
     */
    fun onBackPressed(): Boolean {
        return false
    }

    interface FontChangeListener {
        fun onSelectFontLevel(fontLevel: Int)
    }
}
