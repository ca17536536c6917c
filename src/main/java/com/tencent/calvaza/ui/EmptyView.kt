/*
 * Drives an overlay for empty, loading or error states: it inflates its own layout, then shows a
 * content wrapper holding an optional image, one of two spinners, a title, a detail line, a button
 * and a tips line, or instead one caller-supplied custom view. Each show overload resets every
 * part, hiding the custom view and blanking whatever it does not use, and then makes the whole
 * view visible, so nothing from an earlier state lingers. hide() makes the view GONE and clears
 * the same parts. Every setter changes only its own child, so calls made after a show call adjust
 * that state in place.
 */
package com.tencent.calvaza.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.qmuiteam.qmui.widget.QMUILoadingView
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.tencent.calvaza.eink.R

open class EmptyView @JvmOverloads constructor(context: Context, attrs:AttributeSet? = null, defStyleAttr:Int = 0): FrameLayout(context, attrs, defStyleAttr) {
    protected val mWrapperView: LinearLayout by bindView(R.id.empty_view_wrap)
    protected val mCustomImageView: ImageView by bindView(R.id.empty_view_custom_image)
    protected val mCustomLoadingView: InfiniteLoadingView by bindView(R.id.empty_view_custom_loading)
    protected val mQMUILoadingView: QMUILoadingView by bindView(R.id.empty_view_custom_qmui_loading)
    protected val mTitleTextView: TextView by bindView(R.id.empty_view_title)
    protected val mDetailTextView: TextView by bindView(R.id.empty_view_detail)
    protected val mButton: QMUIRoundButton by bindView(R.id.empty_view_button)
    protected val mTipsTextView: TextView by bindView(R.id.empty_view_tips)
    /**
     * Extra child added by setCustomView; while it is null, showCustomView does nothing.
     */
    protected var mCustomPopulateView: View? = null

    /** The empty view's action button (e.g. "retry"), which holds the current retry action. */
    val retryButton: QMUIRoundButton
        get() = mButton

    /**
     * The layout must be in place before any bound child is touched, so the inflate runs before
     * the button is configured.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.empty_view, this, true)
        mButton.setChangeAlphaWhenPress(false)
    }

    val isShowing: Boolean
        get() = visibility == View.VISIBLE

    /**
     * True if either spinner is visible, whichever one setLoadingShowing last picked.
     */
    val isLoading: Boolean
        get() = mCustomLoadingView.visibility == View.VISIBLE
                    || mQMUILoadingView.visibility == View.VISIBLE

    /**
     * Without an image the wrapper stays vertically centred; the spinner is the non-list one, and
     * the button appears only when btnMsg is non-null.
     */
    fun show(loading: Boolean, emptyInfo: String?, detail: String?, btnMsg: String?, listener: OnClickListener?) {
        showCustomView(false)
        setCustomImage(null as Drawable?)
        setLoadingShowing(loading, false)
        setTitleText(emptyInfo)
        setDetailText(detail)
        setButton(btnMsg, listener)
        setTipsViewText(null)
        show()
    }

    /**
     * A non-null imageSrc moves the content wrapper to the top of this view.
     */
    fun show(imageSrc: Drawable?, loading: Boolean, emptyInfo: String?, detail: String?, btnMsg: String?, listener: OnClickListener?) {
        showCustomView(false)
        setCustomImage(imageSrc)
        setLoadingShowing(loading, false)
        setTitleText(emptyInfo)
        setDetailText(detail)
        setButton(btnMsg, listener)
        setTipsViewText(null)
        show()
    }

    /**
     * Shows only the spinner; with loading false the view becomes visible but blank.
     */
    fun show(loading: Boolean) {
        showCustomView(false)
        setCustomImage(null as Drawable?)
        setLoadingShowing(loading, false)
        setTitleText(null)
        setDetailText(null)
        setButton(null, null)
        setTipsViewText(null)
        show()
    }

    fun show(emptyInfo: String?, detail: String?) {
        showCustomView(false)
        setCustomImage(null as Drawable?)
        setLoadingShowing(false, false)
        setTitleText(emptyInfo)
        setDetailText(detail)
        setButton(null, null)
        setTipsViewText(null)
        show()
    }

    /**
     * Shows only the tips line; an empty text leaves the view visible but blank.
     */
    fun showTipsViewText(text: String) {
        showCustomView(false)
        setCustomImage(null as Drawable?)
        setLoadingShowing(false, false)
        setTitleText(null)
        setDetailText(null)
        setButton(null, null)
        setTipsViewText(text)
        show()
    }

    /**
     * With true, every standard part is blanked first so only the custom view appears; with false,
     * only the custom view is hidden and the other parts keep their state.
     */
    fun showCustomView(show: Boolean) {
        val customView = mCustomPopulateView
        if (customView == null) {
            return
        }
        if (show) {
            setCustomImage(null as Drawable?)
            setLoadingShowing(false, false)
            setTitleText(null)
            setDetailText(null)
            setButton(null, null)
            setTipsViewText(null)
            customView.setVisibility(View.VISIBLE)
            show()
        } else {
            customView.setVisibility(View.GONE)
        }
    }

    /**
     * Only changes visibility; the content set earlier stays as it is.
     */
    fun show() {
        visibility = View.VISIBLE
    }

    /**
     * Clears the same parts as the show overloads except the custom image, which the next show
     * call resets.
     */
    fun hide() {
        visibility = View.GONE
        showCustomView(false)
        setLoadingShowing(false, false)
        setTitleText(null)
        setDetailText(null)
        setButton(null, null)
        setTipsViewText(null)
    }

    /**
     * On null the image view is hidden but keeps its old drawable.
     */
    fun setCustomImage(src: Drawable?) {
        if (src != null) {
            setCustomImageViewShowing(true)
            mCustomImageView.setImageDrawable(src)
        } else {
            setCustomImageViewShowing(false)
        }
    }

    /**
     * uselist picks the spinner: true shows the QMUI one, false the custom one, and the other is
     * forced GONE so that at most one is visible. Only visibility changes here, and animation is
     * driven separately by setLoadingStart.
     */
    @JvmOverloads
    open fun setLoadingShowing(loading: Boolean, uselist: Boolean = false) {
        if (uselist) {
            mCustomLoadingView.visibility = View.GONE
            mQMUILoadingView.visibility = if (loading) View.VISIBLE else View.GONE
        } else {
            mQMUILoadingView.visibility = View.GONE
            mCustomLoadingView.visibility = if (loading) View.VISIBLE else View.GONE
        }
    }

    /**
     * Pass the same uselist as to setLoadingShowing so that the visible spinner is the one started
     * or stopped.
     */
    @JvmOverloads
    open fun setLoadingStart(start: Boolean, uselist: Boolean = false) {
        if (start) {
            if (uselist) mQMUILoadingView.start() else mCustomLoadingView.start()
        } else {
            if (uselist) mQMUILoadingView.stop() else mCustomLoadingView.stop()
        }
    }

    /**
     * Affects only the non-list spinner.
     */
    fun setBookLoadingViewAlpha(alpha: Float) {
        mCustomLoadingView.setAlpha(alpha)
    }

    /**
     * With an image, the wrapper is pinned to the top so the image and text stack from there;
     * without one it is centred vertically. The cast requires the wrapper's params to be
     * FrameLayout.LayoutParams.
     */
    fun setCustomImageViewShowing(show: Boolean) {
        mCustomImageView.visibility = if (show) View.VISIBLE else View.GONE
        if (show) {
            (mWrapperView.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.TOP
        } else {
            (mWrapperView.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER_VERTICAL
        }
    }

    /**
     * A null or empty title hides the view; the text is still assigned.
     */
    fun setTitleText(title: String?) {
        mTitleTextView.text = title
        mTitleTextView.setVisibility(if (title != null && title.length > 0) View.VISIBLE else View.GONE)
    }

    /**
     * spacing is extra pixels added to each line, with the multiplier kept at 1.
     */
    fun setTitleLineSpacing(spacing: Int) {
        mTitleTextView.setLineSpacing(spacing.toFloat(), 1.0f)
    }

    fun setDetailText(detail: String?) {
        mDetailTextView.text = detail
        mDetailTextView.visibility = if (detail != null && detail.length > 0) View.VISIBLE else View.GONE
    }

    fun setTitleColor(color: Int) {
        mTitleTextView.setTextColor(color)
    }

    fun setDetailColor(color: Int) {
        mDetailTextView.setTextColor(color)
    }

    fun setButtonColor(color: Int) {
        mButton.setTextColor(color)
    }

    /**
     * Unlike the text setters, an empty btnMsg still shows the button and only null hides it; the
     * listener replaces any earlier one.
     */
    fun setButton(btnMsg: String?, listener: OnClickListener?) {
        mButton.text = btnMsg
        mButton.visibility = if (btnMsg != null) View.VISIBLE else View.GONE
        mButton.setOnClickListener(listener)
    }

    /** Colours both loading spinners (whichever setLoadingShowing picks shows in this colour). */
    fun setLoadingColor(color: Int) {
        mCustomLoadingView.setColor(color)
        mQMUILoadingView.setColor(color)
    }

    /** The tips line under the content, as set by setTipsViewText (hidden when empty). */
    var tip: String?
        get() = mTipsTextView.text?.toString()
        set(value) = setTipsViewText(value)

    /**
     * A null or empty value hides the tips line.
     */
    fun setTipsViewText(tips: String?) {
        mTipsTextView.text = tips
        mTipsTextView.visibility = if (tips != null && tips.length > 0) View.VISIBLE else View.GONE
    }

    /**
     * Any previous custom view is removed from its parent first, so passing the same view again
     * re-adds it rather than failing. The new view gets full width, wrap height and vertical
     * centring unless params are given, and it stays GONE until showCustomView(true).
     */
    @JvmOverloads
    fun setCustomView(view: View, params: FrameLayout.LayoutParams? = null) {
        val currentView = mCustomPopulateView
        if (currentView != null) {
            if (currentView.parent != null) {
                (currentView.parent as ViewGroup).removeView(mCustomPopulateView)
            }
        }
        mCustomPopulateView = view
        var layoutParams = params
        if (layoutParams == null) {
            layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
            layoutParams.gravity = Gravity.CENTER_VERTICAL
        }
        addView(mCustomPopulateView, layoutParams)
        mCustomPopulateView!!.visibility= View.GONE
    }

    /**
     * leftMargin is also used as rightMargin, so the detail text is inset evenly on both sides.
     */
    fun setDetailViewMargin(topMargin: Int, leftMargin: Int) {
        val params = mDetailTextView.layoutParams as MarginLayoutParams
        params.topMargin = topMargin
        params.leftMargin = leftMargin
        params.rightMargin = leftMargin
    }

    /**
     * TextView reads this value in sp.
     */
    fun setDetailTextSize(sizeDp: Int) {
        mDetailTextView.textSize = sizeDp.toFloat()
    }

    /**
     * Extra pixels are added to each line, with the multiplier kept at 1.
     */
    fun setDetailTextLineSpaceingExtra(spaceing: Int) {
        mDetailTextView.setLineSpacing(spaceing.toFloat(), 1.0f)
    }

    /**
     * Any later show call resets this through setCustomImage to TOP or CENTER_VERTICAL.
     */
    fun setContentWrapGravity(gravity: Int) {
        (mWrapperView.layoutParams as FrameLayout.LayoutParams).gravity = gravity
    }

    fun setContentWrapMarginTop(marginTop: Int) {
        (mWrapperView.layoutParams as FrameLayout.LayoutParams).topMargin = marginTop
    }

    fun setContentWrapMarginBottom(marginBottom: Int) {
        (mWrapperView.layoutParams as FrameLayout.LayoutParams).bottomMargin = marginBottom
    }
}
