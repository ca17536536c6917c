package com.tencent.calvaza.ui.topbar

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageButton

/**
 * The image button of top bars and tool bars. It dims while pressed or disabled once touch alpha is
 * on (setImageDrawable turns it on, setImageDrawableWithOutTouchAlpha leaves it as it is), and a
 * top bar's tint colour tints its icon.
 */
open class WRImageButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageButton(context, attrs, defStyleAttr), TopBarTintInf {

    private var mTouchAlphaEnable = false
    private var mTintColor = 0
    private var mHasTintColor = false

    /**
     * Makes the button dim while pressed or disabled.
     */
    fun setTouchAlphaEnable() {
        mTouchAlphaEnable = true
        refreshAlpha()
    }

    override fun setImageDrawable(drawable: Drawable?) {
        setImageDrawableWithOutTouchAlpha(drawable)
        mTouchAlphaEnable = true
        refreshAlpha()
    }

    /**
     * Sets the icon without turning touch alpha on; a tint set earlier still applies.
     */
    fun setImageDrawableWithOutTouchAlpha(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        if (mHasTintColor) {
            applyTint()
        }
    }

    override fun setTintColor(color: Int) {
        mHasTintColor = true
        mTintColor = color
        applyTint()
    }

    /**
     * An image button shows no title; the bar's title colour leaves it unchanged.
     */
    override fun setTitleColor(color: Int) = Unit

    override fun setPressed(pressed: Boolean) {
        super.setPressed(pressed)
        refreshAlpha()
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        refreshAlpha()
    }

    private fun applyTint() {
        drawable?.mutate()?.setColorFilter(mTintColor, PorterDuff.Mode.SRC_IN)
        invalidate()
    }

    private fun refreshAlpha() {
        alpha = when {
            !mTouchAlphaEnable -> 1f
            !isEnabled -> DISABLED_ALPHA
            isPressed -> PRESSED_ALPHA
            else -> 1f
        }
    }

    companion object {
        private const val PRESSED_ALPHA = 0.5f
        private const val DISABLED_ALPHA = 0.5f
    }
}
