/*
 * Wraps a TopBar in a QMUI frame layout so that the frame, not the bar, paints the app background
 * and the bottom divider that serves as the top bar's shadow. The init block makes the inner bar
 * transparent and turns its own divider off. It then enables this layout's bottom divider at alpha
 * 0, so nothing shows until a scroll handler raises it. Button, title and view calls are forwarded
 * straight to topBar. Divider and background alpha stay on this layout, and TopBarShadowHelper
 * drives them through TopBarAlphaInf.
 */
package com.tencent.calvaza.ui.topbar

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.WindowInsets
import android.widget.Button
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.layout.QMUIFrameLayout
import com.tencent.calvaza.ui.R
import com.tencent.calvaza.util.ShadowTools

class TopBarLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        QMUIFrameLayout(context, attrs, defStyleAttr), TopBarTintInf, TopBarAlphaInf {
    /**
     * Child added in init; the forwarding methods below all call this instance.
     */
    val topBar: TopBar

    init {
        topBar = TopBar(context)
        // Alpha 0 hides the bar's own background, so this layout's app_bg color, set below, shows
        // behind it.
        topBar.setBackgroundAlpha(0)
        // The bar's own divider is off because this layout draws the bottom divider itself.
        topBar.setDividerEnabled(false)
        addView(topBar, FrameLayout.LayoutParams(matchParent, wrapContent))
        this.setBackgroundColor(ContextCompat.getColor(this.context, R.color.app_bg))
        // Order matters: the divider first gets its full height and is then made invisible, so
        // later scroll updates only change its alpha, not its size.
        setDividerEnabled(true)
        setDividerAlpha(0)
    }

    fun addLeftBackImageButton(): WRImageButton {
        return topBar.addLeftBackImageButton()
    }

    fun addLeftCloseImageButton(): WRImageButton {
        return topBar.addLeftCloseImageButton()
    }

    fun addLeftImageButton(drawableResId: Int, viewId: Int): WRImageButton {
        return topBar.addLeftImageButton(drawableResId, viewId)
    }

    fun addLeftTextButton(buttonText: String, viewId: Int): Button {
        return topBar.addLeftTextButton(buttonText, viewId)
    }

    fun addLeftTextButton(stringResId: Int, viewId: Int): Button {
        return topBar.addLeftTextButton(stringResId, viewId)
    }

    fun addLeftUndeployImageButton(): WRImageButton {
        return topBar.addLeftUndeployImageButton()
    }

    fun addLeftView(view: View, viewId: Int) {
        return topBar.addLeftView(view, viewId)
    }

    fun addLeftView(view: View, viewId: Int, layoutParams: RelativeLayout.LayoutParams) {
        return topBar.addLeftView(view, viewId, layoutParams)
    }

    fun addRightImageButton(drawableResId: Int, viewId: Int): WRImageButton {
        return topBar.addRightImageButton(drawableResId, viewId)
    }

    fun addRightImageButton(drawableResId: Int, viewId: Int, width: Int): WRImageButton {
        return topBar.addRightImageButton(drawableResId, viewId, width)
    }

    fun addRightTextButton(buttonText: String, viewId: Int): Button {
        return topBar.addRightTextButton(buttonText, viewId)
    }

    fun addRightTextButton(stringResId: Int, viewId: Int): Button {
        return topBar.addRightTextButton(stringResId, viewId)
    }

    fun addRightView(view: View, viewId: Int) {
        return topBar.addRightView(view, viewId)
    }

    fun addRightView(view: View, viewId: Int, layoutParams: RelativeLayout.LayoutParams) {
        return topBar.addRightView(view, viewId, layoutParams)
    }

    fun animateTitleView(show: Boolean) {
        return topBar.animateTitleView(show)
    }

    /**
     * Binary mapping from offset to divider alpha: 0 keeps it hidden, and any other value,
     * negative ones included, gives 255. For example, offset 12 sets and returns 255, and offset 0
     * sets and returns 0.
     */
    override fun computeAndSetDividerAlpha(currentOffset: Int): Int {
        if (currentOffset == 0) {
            setDividerAlpha(0)
        } else {
            setDividerAlpha(255)
        }
        return if (currentOffset == 0) 0 else 255
    }

    /**
     * The divider carries the shadow, so both follow one alpha.
     */
    fun setDividerAndShadowAlpha(alpha: Int) {
        setDividerAlpha(alpha)
    }

    /**
     * Delegates entirely to computeAndSetDividerAlpha; there is no separate shadow state, so the
     * returned value is the divider alpha, 0 or 255.
     */
    fun computeAndSetDividerAndShadowAlpha(currentOffset: Int): Int {
        return computeAndSetDividerAlpha(currentOffset)
    }

    fun handleTitleContainerVisibilityIfNeeded() {
        return topBar.handleTitleContainerVisibilityIfNeeded()
    }

    override fun onApplyWindowInsets(insets: WindowInsets): WindowInsets {
        return super.onApplyWindowInsets(insets)
    }

    fun removeAllLeftViews() {
        return topBar.removeAllLeftViews()
    }

    fun removeAllRightViews() {
        return topBar.removeAllRightViews()
    }

    fun removeCenterViewAndTitleView() {
        return topBar.removeCenterViewAndTitleView()
    }

    /**
     * Changes the alpha of the background drawable that init sets from app_bg; it does not touch
     * topBar's own background alpha.
     */
    override fun setBackgroundAlpha(alpha: Int) {
        getBackground().setAlpha(alpha)
    }

    fun setCenterView(view: View) {
        return topBar.setCenterView(view)
    }

    /**
     * Applies only to the inner topBar; this layout's own clipChildren setting is left unchanged
     * by this call.
     */
    override fun setClipChildren(clipChildren: Boolean) {
        return topBar.setClipChildren(clipChildren)
    }

    /**
     * Maps to QMUI's bottom divider alpha (0 to 255). It only has a visible effect once
     * setDividerEnabled(true) has given the divider a height.
     */
    override fun setDividerAlpha(alpha: Int) {
        setBottomDividerAlpha(alpha)
    }

    /**
     * Disabling does not remove the divider; it sets the divider height to 0 px, while enabling
     * uses topbar_divider_height. Both insets are 0, so the line spans the full width.
     */
    fun setDividerEnabled(enabled: Boolean) {
        onlyShowBottomDivider(0, 0,
                if (enabled) getResources().getDimensionPixelSize(R.dimen.topbar_divider_height) else 0
                , ContextCompat.getColor(this.context, R.color.divider))
    }

    fun setEmojiTitle(title: CharSequence?): TextView {
        return topBar.setEmojiTitle(title)
    }

    fun setSubTitle(resId: Int) {
        return topBar.setSubTitle(resId)
    }

    fun setSubTitle(subTitle: CharSequence?): TextView {
        return topBar.setSubTitle(subTitle)
    }

    override fun setTintColor(tintColor: Int) {
        return topBar.setTintColor(tintColor)
    }

    fun setTitle(resId: Int): TextView {
        return topBar.setTitle(resId)
    }

    fun setTitle(title: CharSequence?): TextView {
        return topBar.setTitle(title)
    }

    /**
     * Both accessors are renamed on the JVM because the default setter setTitle(CharSequence?)
     * would clash with the setTitle(CharSequence?) function above, which returns a TextView.
     */
    @get:JvmName("titleText") @set:JvmName("titleText")
    var title: CharSequence?
        get() = topBar.title
        set(value) {
            topBar.setTitle(value)
        }

    override fun setTitleColor(titleColor: Int) {
        return topBar.setTitleColor(titleColor)
    }

    fun setTitleGravity(gravity: Int) {
        return topBar.setTitleGravity(gravity)
    }

    fun showTitleView(toShow: Boolean) {
        return topBar.showTitleView(toShow)
    }

    override fun alphaTitleView(alpha: Float) {
        topBar.alphaTitleView(alpha)
    }

    companion object {

        val SHADOW_ELEVATION = ShadowTools.SHADOW_ELEVATION

        /**
         * Fractional bounds from 0.0f to 0.15f, unlike the 0 to 255 integer alpha used by the
         * divider methods.
         */
        const val SHADOW_ALPHA_MIN = 0.0f
        const val SHADOW_ALPHA_MAX = 0.15f
    }
}
