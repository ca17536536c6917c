/*
 * An Anko DSL builder: it creates a BottomSheetBookInfoView, runs init on it and adds it to the
 * enclosing view manager.
 */
package com.tencent.calvaza.reader.container.view

import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.bottomSheetBookInfoView(init: BottomSheetBookInfoView.() -> Unit): BottomSheetBookInfoView {
    return ankoView({ BottomSheetBookInfoView(it) }, 0, init)
}
