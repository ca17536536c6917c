/*
 * Adapts a no-argument action into a View click callback that ignores the view.
 */
package com.tencent.calvaza.store.fragment

import android.view.View

private class ClickActionListener(private val clickAction: () -> Unit) : (View) -> Unit {
    override fun invoke(view: View) {
        clickAction()
    }
}
