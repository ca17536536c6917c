package com.tencent.calvaza.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.qmuiteam.qmui.layout.QMUIPriorityLinearLayout

/**
 * A QMUIPriorityLinearLayout (children measured by priority) for Anko-style building.
 * Children built inside its Anko block take their layout params from the lparams helpers below.
 */
@Suppress("ClassName")
open class _QMUIPriorityLinearLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : QMUIPriorityLinearLayout(context, attrs, defStyleAttr) {

    fun <T : View> T.lparams(
        width: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
        height: Int = ViewGroup.LayoutParams.WRAP_CONTENT
    ): T {
        this.layoutParams = QMUIPriorityLinearLayout.LayoutParams(width, height)
        return this
    }

    /**
     * init runs on the new params before they are set, so margins and rules set there are in
     * place when the view receives them.
     */
    inline fun <T : View> T.lparams(
        width: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
        height: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
        init: QMUIPriorityLinearLayout.LayoutParams.() -> Unit
    ): T {
        val params = QMUIPriorityLinearLayout.LayoutParams(width, height)
        params.init()
        this.layoutParams = params
        return this
    }

    fun <T : View> T.lparams(width: Int, height: Int, weight: Float): T {
        this.layoutParams = QMUIPriorityLinearLayout.LayoutParams(width, height, weight)
        return this
    }

    inline fun <T : View> T.lparams(width: Int, height: Int, weight: Float, init: QMUIPriorityLinearLayout.LayoutParams.() -> Unit): T {
        val params = QMUIPriorityLinearLayout.LayoutParams(width, height, weight)
        params.init()
        this.layoutParams = params
        return this
    }
}
