/*
 * Wraps a single ChatEditorInputLayout, full width and as tall as its content, and exposes it as
 * inputLayout so callers can reach it.
 */
package com.tencent.calvaza.chat.view

import android.content.Context
import android.widget.FrameLayout
import androidx.compose.runtime.internal.StabilityInferred
import com.tencent.calvaza.ui._QMUIFrameLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

@StabilityInferred(parameters = 0)
class ChatEditorContainer(context: Context): _QMUIFrameLayout(context) {
    val inputLayout = ChatEditorInputLayout(context)

    init {
        addView(inputLayout, FrameLayout.LayoutParams(matchParent, wrapContent))
    }
}
