/*
 * A frame layout that owns a single ChatEditorInputLayout. Each of the three constructors creates
 * it with the view's own context and adds it as a child that matches the parent width and wraps
 * its height. getInputViewIsVisible is true only when that child is VISIBLE, not when it is
 * INVISIBLE or GONE.
 */
package com.tencent.calvaza.chat.view.render

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import com.tencent.calvaza.ui._WRFrameLayout

class ChatEditorContainer : _WRFrameLayout{
    val inputLayout: ChatEditorInputLayout

    constructor(context: Context): super(context) {
        inputLayout = ChatEditorInputLayout(getContext())
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        addView(inputLayout, FrameLayout.LayoutParams(-1, -2))
    }

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        inputLayout = ChatEditorInputLayout(getContext())
        addView(inputLayout, FrameLayout.LayoutParams(-1, -2))
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        inputLayout = ChatEditorInputLayout(getContext())
        addView(inputLayout, FrameLayout.LayoutParams(-1, -2))
    }

    fun hideImageButton() {

    }

    fun showNormalStatus() {

    }

    fun showInputStatus() {

    }

    fun getInputViewIsVisible(): Boolean {
        return inputLayout.visibility == View.VISIBLE
    }

}
