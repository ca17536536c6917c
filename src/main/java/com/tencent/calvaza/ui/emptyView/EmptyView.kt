/*
 * Shows placeholder states (loading, message, action button, tips or a caller-supplied view)
 * inside a FrameLayout built from the empty_view layout. Every show overload first resets the
 * custom view, image, title, detail, button and tips, then fills in only what it was given and
 * makes the view visible. hide() makes it GONE and clears the same pieces, except the custom
 * image. Text views are hidden whenever their text is null or blank. A custom view is added beside
 * the wrapper and stays GONE until showCustomView(true) clears the standard pieces and reveals it.
 */
package com.tencent.calvaza.ui.emptyView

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
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.ui.R
import com.tencent.calvaza.ui.base.bindView

open class EmptyView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {

    /**
     * Loading flag, set by setLoading and setLoadingShowing; the public isLoading() also requires
     * the view to be visible.
     */
    private var isLoading: Boolean = false

    /**
     * These ids come from R.layout.empty_view, which init inflates into this view.
     */
    protected val mWrapperView: LinearLayout by bindView(R.id.empty_view_wrap)
    protected val mCustomImageView: ImageView by bindView(R.id.empty_view_custom_image)
    protected val mTitleTextView: TextView by bindView(R.id.empty_view_title)
    protected val mDetailTextView: TextView by bindView(R.id.empty_view_detail)
    protected val mButton: QMUIRoundButton by bindView(R.id.empty_view_button)
    protected val mTipsTextView: TextView by bindView(R.id.empty_view_tips)

    /** The empty view's action button (e.g. "retry"), which holds the current retry action. */
    val retryButton: QMUIRoundButton
        get() = mButton

    /**
     * The setter only stores the reference; setCustomView is what attaches the view as a child.
     */
    protected var mCustomPopulateView: View? = null
        set(mCustomPopulateView) {
            field = mCustomPopulateView
        }

    /**
     * A flag left true reads as false once the view is GONE or INVISIBLE.
     */
    fun isLoading():Boolean{
        return isShowing && isLoading
    }

    fun setLoading(isLoading: Boolean) {
        this.isLoading = isLoading
    }

    val isShowing: Boolean
        get() = visibility == View.VISIBLE

    init {

        // attachToRoot is true, so the layout's children become children of this FrameLayout, and
        // the wrapper gets FrameLayout.LayoutParams, which the later casts rely on.
        LayoutInflater.from(context).inflate(R.layout.empty_view, this, true)
        mButton.setChangeAlphaWhenPress(false)
        // Base sizes of 15 and 14 are passed through FontSizeManager.toFontSize inside
        // fontAdaptive callbacks.
        FontSizeManager.fontAdaptive(mTitleTextView) { setTextSize(FontSizeManager.toFontSize(15f)) }
        FontSizeManager.fontAdaptive(mDetailTextView) { setTextSize(FontSizeManager.toFontSize(14f)) }
        FontSizeManager.fontAdaptive(mButton) { setTextSize(FontSizeManager.toFontSize(15f)) }
        FontSizeManager.fontAdaptive(mTipsTextView) { setTextSize(FontSizeManager.toFontSize(14f)) }
    }

    /**
     * setCustomImage is not called, so a custom image and the wrapper gravity it set stay until
     * the next show.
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

    fun show() {
        this.visibility = View.VISIBLE
    }

    fun show(loading: Boolean) {
        showCustomView(false)
        setCustomImage(null)
        setTitleText(null)
        setDetailText(null)
        setButton(null, null)
        setTipsViewText(null)
        // With loading true, this sets the title to the loading string.
        setLoadingShowing(loading, false)
        show()
    }

    fun show(loading: Boolean, titleText: String?, detailText: String?, buttonText: String?,
             onButtonClickListener: View.OnClickListener?) {
        showCustomView(false)
        setCustomImage(null)
        setTitleText(titleText)
        setDetailText(detailText)
        setButton(buttonText, onButtonClickListener)
        setTipsViewText(null)
        // This runs after setTitleText, so show(true, "A", ...) displays the loading string rather
        // than "A".
        setLoadingShowing(loading, false)
        show()
    }

    fun show(drawable: Drawable?, loading: Boolean, titleText: String?, detailText: String?, buttonText: String?,
             onButtonClickListener: View.OnClickListener?) {
        showCustomView(false)
        setCustomImage(drawable)
        setTitleText(titleText)
        setDetailText(detailText)
        setButton(buttonText, onButtonClickListener)
        setTipsViewText(null)
        setLoadingShowing(loading, false)
        show()
    }

    /**
     * Also moves the wrapper to TOP or back to CENTER_VERTICAL via setCustomImageViewShowing.
     */
    fun setCustomImage(drawable: Drawable?){
        if (drawable != null) {
            setCustomImageViewShowing(true)
            mCustomImageView.setImageDrawable(drawable)
        } else {
            setCustomImageViewShowing(false)
        }
    }

    /**
     * Loading is cleared before the title is set, so the given title always survives.
     */
    fun show(titleText: String?, detailText: String?) {
        showCustomView(false)
        setCustomImage(null)
        setLoadingShowing(false, false)
        setTitleText(titleText)
        setDetailText(detailText)
        setButton(null, null)
        setTipsViewText(null)
        show()
    }

    fun showTipsViewText(text: String) {
        showCustomView(false)
        setCustomImage(null)
        setLoadingShowing(false, false)
        setTitleText(null)
        setDetailText(null)
        setButton(null, null)
        setTipsViewText(text)
        show()
    }

    fun showTitle(titleText: String) {
        show(false, titleText, null, null, null)
    }

    fun showDetail(detailText: String) {
        show(false, null, detailText, null, null)
    }

    fun showTitleAndDetail(titleText: String, detailText: String) {
        show(false, titleText, detailText, null, null)
    }

    fun showButton(buttonText: String, onButtonClickListener: View.OnClickListener) {
        show(false, null, null, buttonText, onButtonClickListener)
    }

    fun showTitleAndButton(titleText: String, buttonText: String,
                           onButtonClickListener: View.OnClickListener) {
        show(false, titleText, null, buttonText, onButtonClickListener)
    }

    fun showDetailAndButton(detailText: String, buttonText: String,
                            onButtonClickListener: View.OnClickListener) {
        show(false, null, detailText, buttonText, onButtonClickListener)
    }

    fun show(titleText: String, detailText: String, buttonText: String,
             onButtonClickListener: View.OnClickListener) {
        show(false, titleText, detailText, buttonText, onButtonClickListener)
    }

    /**
     * Empty hook for subclasses; nothing in this class calls it.
     */
    open fun setLoadingStart(start: Boolean, isQMUILoadingView: Boolean = false) {

    }

    /**
     * Passing false only clears the flag and leaves the current title in place. isQMUILoadingView
     * is ignored here.
     */
    open fun setLoadingShowing(show: Boolean, isQMUILoadingView: Boolean = false) {
        if (show) {
            setTitleText(resources.getString(R.string.loading))
        }
        isLoading = show
    }

    fun setTitleText(text: String?) {
        mTitleTextView.text = text
        // Blank text such as "  " is still assigned but hides the view, so it takes no space.
        mTitleTextView.visibility = if (text == null || text.isBlank()) View.GONE else View.VISIBLE
    }

    fun setDetailText(text: String?) {
        mDetailTextView.text = text
        mDetailTextView.visibility = if (text == null || text.isBlank()) View.GONE else View.VISIBLE
    }

    fun setButton(text: String?, onClickListener: View.OnClickListener?) {
        mButton.text = text
        mButton.visibility = if (text == null || text.isBlank()) View.GONE else View.VISIBLE
        // The listener is always replaced, so a null listener removes the previous click action.
        mButton.setOnClickListener(onClickListener)
    }

    fun setCustomImageViewShowing(show: Boolean) {
        // The wrapper's params are changed in place: TOP when an image is shown so content sits
        // below it, CENTER_VERTICAL otherwise.
        mCustomImageView.visibility = if (show) View.VISIBLE else View.GONE
        if (show) {
            (mWrapperView.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.TOP
        } else {
            (mWrapperView.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER_VERTICAL
        }
    }

    /**
     * Any gravity set here is overwritten by the next setCustomImage call, which every show
     * overload makes.
     */
    fun setContentWrapGravity(gravity: Int) {
        (mWrapperView.layoutParams as FrameLayout.LayoutParams).gravity = gravity
    }

    fun setContentWrapMarginBottom(marginBottom: Int) {
        (mWrapperView.layoutParams as FrameLayout.LayoutParams).bottomMargin = marginBottom
    }

    fun setContentWrapMarginTop(marginTop: Int) {
        (mWrapperView.layoutParams as FrameLayout.LayoutParams).topMargin = marginTop
    }

    fun setTitleLineSpacing(lineSpacing: Int) {
        // The value is added as extra pixels between lines with a multiplier of 1.
        mTitleTextView.setLineSpacing(lineSpacing.toFloat(), 1f)
    }

    fun setDetailTextLineSpaceingExtra(lineSpaceingExtra: Int) {
        // Same as the title: extra pixels, multiplier 1.
        mDetailTextView.setLineSpacing(lineSpaceingExtra.toFloat(), 1f)
    }

    fun setDetailViewMargin(marginTop: Int, marginHorizontal: Int) {
        // Left and right margins both get marginHorizontal; the params are changed in place and
        // take effect on the next layout pass.
        val layoutParams = mDetailTextView.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.topMargin = marginTop
        layoutParams.leftMargin = marginHorizontal
        layoutParams.rightMargin = marginHorizontal
    }

    fun setDetailTextSize(textSize: Int) {
        // TextView.setTextSize(float) reads the value as sp, and this size is not passed through
        // FontSizeManager.
        mDetailTextView.textSize = textSize.toFloat()
    }

    // getRetryButton() is the getter of the retryButton property above.

    fun showCustomView(show: Boolean) {
        // Without a custom view both show and hide are no-ops, and the view's visibility is left
        // alone.
        if (mCustomPopulateView == null) {
            return
        }
        if (!show) {
            mCustomPopulateView!!.visibility = View.GONE
            return
        }
        // Standard pieces are cleared, but the wrapper itself stays visible, leaving an empty
        // wrapper under the custom view.
        setCustomImage(null)
        setLoadingShowing(false, false)
        setTitleText(null)
        setDetailText(null)
        setButton(null, null)
        setTipsViewText(null)
        mCustomPopulateView!!.visibility = View.VISIBLE
        show()
    }

    @JvmOverloads
    fun setCustomView(view: View, lp: FrameLayout.LayoutParams? = null) {
        // Removes the previous custom view from its parent so only one is attached at a time.
        if (mCustomPopulateView != null) {
            if (mCustomPopulateView!!.parent != null) {
                (mCustomPopulateView!!.parent as ViewGroup).removeView(mCustomPopulateView)
            }
        }
        mCustomPopulateView = view
        // Default params: full width, content height, centered vertically.
        val params = lp ?: FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.CENTER_VERTICAL
        }
        addView(mCustomPopulateView, params)
        // Starts hidden; showCustomView(true) reveals it.
        mCustomPopulateView!!.visibility = View.GONE
    }

    fun setTipsViewText(text:String?) {
        mTipsTextView.text = text
        // Same null-or-blank rule as the title and detail.
        mTipsTextView.visibility = if (text == null || text.isBlank()) View.GONE else View.VISIBLE
    }
}
