package com.tencent.weread.ui

import android.view.ViewManager
import android.widget.LinearLayout

import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.toolBarButton(orientation: Int = LinearLayout.VERTICAL,
                                     imgSize: Int? = null,
                                     init: ToolBarButton.() -> Unit): ToolBarButton {
    // Theme 0 leaves the parent's context unwrapped, and orientation and imgSize go straight to
    // the constructor.
    return ankoView({ ToolBarButton(it, orientation, imgSize) }, theme = 0, init = init)
}
