/*
 * Abstract FrameLayout for chat bubbles. Its background is the subclass drawable, switching to a
 * black variant when pressed, and 6dp of padding sits on the arrow side. init calls the abstract
 * methods while the superclass is still being built, so overrides must return constants that don't
 * depend on subclass fields.
 */
package com.tencent.calvaza.chat.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.tencent.qbar.R
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.toStateList

abstract class ChatBubbleLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    protected abstract fun getBubbleRes():Int
    protected abstract fun isArrowLeft():Boolean
    /**
     * This must stay above init, because initializers run in order and it would still be 0 when
     * the padding is set.
     */
    private val mArrowWidth = QMUIDisplayHelper.dp2px(context, 6)

    protected var mIsNeedAddArrowDrawable = true

    fun setIsNeedAddArrowDrawable(mIsNeedAddArrowDrawable: Boolean) {
        this.mIsNeedAddArrowDrawable = mIsNeedAddArrowDrawable
        invalidate()
    }

    init {
        val drawable = Drawables.getDrawable(context,getBubbleRes(),R.color.black)
        val bubbleBackground = ContextCompat.getDrawable(context, getBubbleRes())?.toStateList(pressedDrawable = drawable)
        background = bubbleBackground
        if(isArrowLeft()) setPadding(mArrowWidth,0,0,0) else setPadding(0,0,mArrowWidth,0)
    }
}
