package com.tencent.calvaza.ui

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.annotation.ColorInt

/**
 * A linear layout with the WR layouts' behaviour (alpha on press or disable off by default, radius, border, dividers, shadow through the QMUI layout helper) for Anko-style building.
 * Children built inside its Anko block take their layout params from the lparams helpers below.
 */
@Suppress("ClassName")
open class _WRLinearLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val mLayoutHelper: com.qmuiteam.qmui.layout.a = com.qmuiteam.qmui.layout.a(context, attrs, 0, this)

    private var mAlphaViewHelper: com.qmuiteam.qmui.alpha.a? = null

    private val alphaViewHelper: com.qmuiteam.qmui.alpha.a
        get() = mAlphaViewHelper ?: com.qmuiteam.qmui.alpha.a(this).also { mAlphaViewHelper = it }

    init {
        // Both alpha behaviours are off by default, as in WRConstraintLayout; callers may turn
        // them on again.
        setChangeAlphaWhenDisable(false)
        setChangeAlphaWhenPress(false)
    }

    fun setChangeAlphaWhenDisable(changeAlphaWhenDisable: Boolean) {
        alphaViewHelper.a(changeAlphaWhenDisable)
    }

    fun setChangeAlphaWhenPress(changeAlphaWhenPress: Boolean) {
        alphaViewHelper.b(changeAlphaWhenPress)
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        alphaViewHelper.a(this, enabled)
    }

    override fun setPressed(pressed: Boolean) {
        super.setPressed(pressed)
        alphaViewHelper.b(this, pressed)
    }

    /**
     * The helper paints border and dividers after the children, so they lie on top.
     */
    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        mLayoutHelper.a(canvas, width, height)
        mLayoutHelper.a(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSpecToChildren = mLayoutHelper.b(widthMeasureSpec)
        val heightSpecToChildren = mLayoutHelper.a(heightMeasureSpec)
        super.onMeasure(widthSpecToChildren, heightSpecToChildren)
        val widthSpecSelf = mLayoutHelper.b(widthSpecToChildren, measuredWidth)
        val heightSpecSelf = mLayoutHelper.a(heightSpecToChildren, measuredHeight)
        if (widthSpecToChildren != widthSpecSelf || heightSpecToChildren != heightSpecSelf) {
            super.onMeasure(widthSpecSelf, heightSpecSelf)
        }
    }

    /**
     * Keeps the helper's current border width and changes only the radius.
     */
    fun setRadius(radius: Int) {
        setRadius(radius, mLayoutHelper.a())
    }

    fun setRadius(radius: Int, borderWidth: Int) {
        mLayoutHelper.a(radius, borderWidth, mLayoutHelper.e(), mLayoutHelper.c())
    }

    fun setRadiusAndShadow(radius: Int, shadowElevation: Int, shadowAlpha: Float) {
        mLayoutHelper.a(radius, shadowElevation, shadowAlpha)
    }

    fun setRadiusAndShadow(radius: Int, borderWidth: Int, shadowElevation: Int, shadowAlpha: Float) {
        mLayoutHelper.a(radius, borderWidth, shadowElevation, shadowAlpha)
    }

    fun setShadowAlpha(shadowAlpha: Float) {
        mLayoutHelper.a(shadowAlpha)
    }

    fun setShadowElevation(shadowElevation: Int) {
        mLayoutHelper.j(shadowElevation)
    }

    fun setBorderWidth(borderWidth: Int) {
        mLayoutHelper.setBorderWidth(borderWidth)
        invalidate()
    }

    fun setBorderColor(@ColorInt borderColor: Int) {
        mLayoutHelper.setBorderColor(borderColor)
        invalidate()
    }

    fun setUseThemeGeneralShadowElevation() {
        mLayoutHelper.k()
    }

    fun onlyShowTopDivider(insetLeft: Int, insetRight: Int, dividerHeight: Int, dividerColor: Int) {
        mLayoutHelper.d(insetLeft, insetRight, dividerHeight, dividerColor)
        invalidate()
    }

    fun onlyShowBottomDivider(insetLeft: Int, insetRight: Int, dividerHeight: Int, dividerColor: Int) {
        mLayoutHelper.a(insetLeft, insetRight, dividerHeight, dividerColor)
        invalidate()
    }

    fun onlyShowLeftDivider(insetTop: Int, insetBottom: Int, dividerWidth: Int, dividerColor: Int) {
        mLayoutHelper.b(insetTop, insetBottom, dividerWidth, dividerColor)
        invalidate()
    }

    fun onlyShowRightDivider(insetTop: Int, insetBottom: Int, dividerWidth: Int, dividerColor: Int) {
        mLayoutHelper.c(insetTop, insetBottom, dividerWidth, dividerColor)
        invalidate()
    }

    fun updateTopDivider(dividerTopHeight: Int, dividerTopInsetLeft: Int, dividerTopInsetRight: Int, dividerTopColor: Int) {
        mLayoutHelper.i(dividerTopHeight, dividerTopInsetLeft, dividerTopInsetRight, dividerTopColor)
        invalidate()
    }

    fun updateBottomDivider(dividerBottomHeight: Int, dividerBottomInsetLeft: Int, dividerBottomInsetRight: Int, dividerBottomColor: Int) {
        mLayoutHelper.f(dividerBottomHeight, dividerBottomInsetLeft, dividerBottomInsetRight, dividerBottomColor)
        invalidate()
    }

    fun <T : View> T.lparams(
        width: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
        height: Int = ViewGroup.LayoutParams.WRAP_CONTENT
    ): T {
        this.layoutParams = LinearLayout.LayoutParams(width, height)
        return this
    }

    /**
     * init runs on the new params before they are set, so margins and rules set there are in
     * place when the view receives them.
     */
    inline fun <T : View> T.lparams(
        width: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
        height: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
        init: LinearLayout.LayoutParams.() -> Unit
    ): T {
        val params = LinearLayout.LayoutParams(width, height)
        params.init()
        this.layoutParams = params
        return this
    }

    fun <T : View> T.lparams(width: Int, height: Int, weight: Float): T {
        this.layoutParams = LinearLayout.LayoutParams(width, height, weight)
        return this
    }

    inline fun <T : View> T.lparams(width: Int, height: Int, weight: Float, init: LinearLayout.LayoutParams.() -> Unit): T {
        val params = LinearLayout.LayoutParams(width, height, weight)
        params.init()
        this.layoutParams = params
        return this
    }
}
