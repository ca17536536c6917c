package com.tencent.calvaza.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.tencent.calvaza.ui.layout.WRConstraintLayout

/**
 * A WRConstraintLayout (alpha on press, radius, border, dividers) for Anko-style building.
 * Children built inside its Anko block take their layout params from the lparams helpers below.
 */
@Suppress("ClassName")
open class _WRConstraintLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WRConstraintLayout(context, attrs, defStyleAttr) {

    fun <T : View> T.lparams(
        width: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
        height: Int = ViewGroup.LayoutParams.WRAP_CONTENT
    ): T {
        this.layoutParams = ConstraintLayout.LayoutParams(width, height)
        return this
    }

    /**
     * init runs on the new params before they are set, so margins and rules set there are in
     * place when the view receives them.
     */
    inline fun <T : View> T.lparams(
        width: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
        height: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
        init: ConstraintLayout.LayoutParams.() -> Unit
    ): T {
        val params = ConstraintLayout.LayoutParams(width, height)
        params.init()
        this.layoutParams = params
        return this
    }
}
