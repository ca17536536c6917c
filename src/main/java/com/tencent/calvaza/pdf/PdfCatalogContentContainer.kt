/*
 * Frame layout for the catalog sheet content: after insets are applied, a nonzero bottom padding
 * clears left, right and bottom padding, keeping only the top.
 */
package com.tencent.calvaza.pdf

import android.content.Context
import android.view.WindowInsets
import com.qmuiteam.qmui.layout.QMUIFrameLayout

class PdfCatalogContentContainer(context: Context) : QMUIFrameLayout(context) {
    override fun onApplyWindowInsets(insets: WindowInsets?): WindowInsets {
        val windowInsets = super.onApplyWindowInsets(insets)
        if (paddingBottom != 0) {
            setPadding(0, paddingTop, 0, 0)
        }
        return windowInsets
    }
}
