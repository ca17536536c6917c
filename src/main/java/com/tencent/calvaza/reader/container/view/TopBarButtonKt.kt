@file:JvmName("TopBarButtonKt")

package com.tencent.calvaza.reader.container.view

import android.view.ViewManager
import kotlin.Unit
import org.jetbrains.anko.custom.ankoView

/**
 * Anko DSL builder. Theme 0 keeps the parent's context, and a null imgSize uses the default size.
 */
inline fun ViewManager.topBarButton(imgSize: Int? = null, init: TopBarButton.() -> Unit): TopBarButton {
    return ankoView({ TopBarButton(it, imgSize) }, 0, init)
}

/** The property form of [TopBarButton.setText], as `text = "..."` in the builder block. */
var TopBarButton.text: String
    get() = imageView.contentDescription?.toString() ?: ""
    set(value) = setText(value)
