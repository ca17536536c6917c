package com.tencent.calvaza.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.qmuiteam.qmui.layout.QMUILinearLayout

/**
 * A linear layout with the WR layouts' behaviour (a QMUI layout: radius, border, dividers, shadow; alpha on press or disable off by default) for Anko-style building.
 * Children built inside its Anko block take their layout params from the lparams helpers below.
 */
@Suppress("ClassName")
open class _WRLinearLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : QMUILinearLayout(context, attrs, defStyleAttr) {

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
