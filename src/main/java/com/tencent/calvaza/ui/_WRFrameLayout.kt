package com.tencent.calvaza.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.qmuiteam.qmui.layout.QMUIFrameLayout

/**
 * A frame layout with the WR layouts' behaviour (a QMUI layout: radius, border, dividers, shadow; alpha on press or disable off by default) for Anko-style building.
 * Children built inside its Anko block take their layout params from the lparams helpers below.
 */
@Suppress("ClassName")
open class _WRFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : QMUIFrameLayout(context, attrs, defStyleAttr) {

    init {
        // Both alpha behaviours are off by default, as in WRConstraintLayout; callers may turn
        // them on again.
        setChangeAlphaWhenDisable(false)
        setChangeAlphaWhenPress(false)
    }

    fun <T : View> T.lparams(
        width: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
        height: Int = ViewGroup.LayoutParams.WRAP_CONTENT
    ): T {
        this.layoutParams = FrameLayout.LayoutParams(width, height)
        return this
    }

    /**
     * init runs on the new params before they are set, so margins and rules set there are in
     * place when the view receives them.
     */
    inline fun <T : View> T.lparams(
        width: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
        height: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
        init: FrameLayout.LayoutParams.() -> Unit
    ): T {
        val params = FrameLayout.LayoutParams(width, height)
        params.init()
        this.layoutParams = params
        return this
    }

    fun <T : View> T.lparams(width: Int, height: Int, gravity: Int): T {
        this.layoutParams = FrameLayout.LayoutParams(width, height, gravity)
        return this
    }

    inline fun <T : View> T.lparams(width: Int, height: Int, gravity: Int, init: FrameLayout.LayoutParams.() -> Unit): T {
        val params = FrameLayout.LayoutParams(width, height, gravity)
        params.init()
        this.layoutParams = params
        return this
    }
}
