/*
 * Runs the block on its view when posted, skipping it once the view is detached from its window.
 */
package com.tencent.calvaza.ui.kotlin

import android.view.View

class DebounceAction(val view: View, var block: (View) -> Unit) : Runnable {

    override fun run() {
        if (view.isAttachedToWindow) {
            block(view)
        }
    }

}
