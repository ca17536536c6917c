/*
 * Dims the text view to half opacity while it is disabled or pressed. Each flag setter, and each
 * change of the pressed or enabled state, recomputes alpha through refreshAlpha, and the disabled
 * case takes priority over the pressed one.
 */
package com.tencent.calvaza.ui.emojicon

import android.content.Context
import android.util.AttributeSet

/**
 * An EmojiconTextView that dims while pressed (and while disabled), for tappable titles.
 */
open class AlphaEmojiconTextView : EmojiconTextView {

    private var mChangeAlphaWhenPress = true
    private var mChangeAlphaWhenDisable = true

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun setChangeAlphaWhenPress(changeAlphaWhenPress: Boolean) {
        mChangeAlphaWhenPress = changeAlphaWhenPress
        refreshAlpha()
    }

    fun setChangeAlphaWhenDisable(changeAlphaWhenDisable: Boolean) {
        mChangeAlphaWhenDisable = changeAlphaWhenDisable
        refreshAlpha()
    }

    override fun setPressed(pressed: Boolean) {
        super.setPressed(pressed)
        refreshAlpha()
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        refreshAlpha()
    }

    /**
     * With both flags on, a view that is disabled and pressed gets DISABLED_ALPHA. With the
     * disable flag off, it falls through to the pressed check and gets PRESSED_ALPHA; in every
     * other case alpha returns to 1.
     */
    private fun refreshAlpha() {
        alpha = when {
            mChangeAlphaWhenDisable && !isEnabled -> DISABLED_ALPHA
            mChangeAlphaWhenPress && isPressed -> PRESSED_ALPHA
            else -> 1f
        }
    }

    companion object {
        private const val PRESSED_ALPHA = 0.5f
        private const val DISABLED_ALPHA = 0.5f
    }
}
