/*
 * Lays out a reminder banner with either one icon or a pair of icons next to two lines of text,
 * filled from a render-data object. The views are looked up and the inflated padding is recorded
 * in onFinishInflate. The view must therefore be inflated before render is called, because the
 * constructors alone leave the lateinit fields unset. The notch-inset hook adds the safe insets on
 * left, right and bottom to the recorded padding. It runs on attach, and on configuration changes
 * when official notch support is absent.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.layout.QMUIConstraintLayout
import com.qmuiteam.qmui.util.QMUINotchHelper
import com.qmuiteam.qmui.widget.INotchInsetConsumer
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fontsize.FontSizeManager
import org.jetbrains.anko.dip
import org.jetbrains.anko.modifyConstraintLayoutParam

class ReaderRemindView : QMUIConstraintLayout, INotchInsetConsumer {
    private lateinit var mImageFirstView: ImageView
    private lateinit var mImageOneView: ImageView
    private lateinit var mImageSecondView: ImageView
    private lateinit var mTextFirstView: TextView
    private lateinit var mTextSecondView: TextView
    /**
     * These hold the padding as inflated, so each inset update adds to the original values instead
     * of stacking on padding already widened.
     */
    private var mOriginPaddingLeft: Int = 0
    private var mOriginPaddingRight: Int = 0
    private var mOriginPaddingTop: Int = 0
    private var mOriginPaddingBottom: Int = 0
    private var mRenderData: ReaderTopBannerRenderData? = null

    override fun notifyInsetMaybeChanged(): Boolean {
        // Only left, right and bottom get a safe inset; top keeps its original padding. Example:
        // an original left padding of 16 px with a 40 px left inset gives 56 px.
        setPadding(mOriginPaddingLeft + QMUINotchHelper.getSafeInsetLeft(this), mOriginPaddingTop,
                mOriginPaddingRight + QMUINotchHelper.getSafeInsetRight(this),
                mOriginPaddingBottom + QMUINotchHelper.getSafeInsetBottom(this))
        return true
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        notifyInsetMaybeChanged()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // When official notch support is reported, nothing is done here; otherwise the padding is
        // recomputed after the configuration change.
        if (!QMUINotchHelper.isNotchOfficialSupport()) {
            notifyInsetMaybeChanged()
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Captured before any inset is applied, so the later padding math starts from the inflated
        // values.
        mOriginPaddingLeft = paddingLeft
        mOriginPaddingRight = paddingRight
        mOriginPaddingTop = paddingTop
        mOriginPaddingBottom = paddingBottom
        mImageOneView = findViewById(R.id.image_one_view)
        mImageFirstView = findViewById(R.id.image_first_line_view)
        mImageSecondView = findViewById(R.id.image_first_second_view)
        mTextFirstView = findViewById(R.id.text_first_line_view)
        mTextSecondView = findViewById(R.id.text_second_line_view)
        FontSizeManager.fontAdaptive(mTextFirstView) { textSize = FontSizeManager.toFontSize(15f) }
        FontSizeManager.fontAdaptive(mTextSecondView) { textSize = FontSizeManager.toFontSize(11f) }
        mTextFirstView.setTextColor(ContextCompat.getColor(context, com.tencent.qbar.R.color.black))
        mTextSecondView.setTextColor(ContextCompat.getColor(context, com.tencent.qbar.R.color.black))
    }

    fun render(renderData: ReaderTopBannerRenderData) {
        mRenderData = renderData
        // A positive single-icon id wins: that icon shows alone and both paired views are hidden.
        // Any id of zero or below falls back to the pair.
        if (renderData.singleIconResId > 0) {
            mImageOneView.setImageResource(renderData.singleIconResId)
            mImageOneView.visibility = View.VISIBLE
            mImageFirstView.visibility = View.GONE
            mImageSecondView.visibility = View.GONE
        } else {
            mImageFirstView.setImageResource(renderData.icon1ResId)
            mImageSecondView.setImageResource(renderData.icon2ResId)
            mImageOneView.visibility = View.GONE
            mImageFirstView.visibility = View.VISIBLE
            mImageSecondView.visibility = View.VISIBLE
            // When both paired ids are zero, the icon views stay visible with no image set from
            // this data. Both text lines then get a 5 dp left margin.
            if (renderData.icon1ResId == 0 && renderData.icon2ResId == 0) {
                mTextFirstView.modifyConstraintLayoutParam {
                    leftMargin = context.dip(5)
                }
                mTextSecondView.modifyConstraintLayoutParam {
                    leftMargin = context.dip(5)
                }
            }
        }
        // Both text lines are set in every case, after the icon branch.
        mTextFirstView.text = renderData.firstLine
        mTextSecondView.text = renderData.secondLine
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
