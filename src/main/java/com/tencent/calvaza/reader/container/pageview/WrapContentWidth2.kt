/*
 * A function object that changes a LinearLayout.LayoutParams to wrap-content width, leaving its
 * height, margins and weight unchanged.
 */
package com.tencent.calvaza.reader.container.pageview

import android.widget.LinearLayout

import org.jetbrains.anko.wrapContent

private object WrapContentWidth2 : (LinearLayout.LayoutParams) -> Unit {
    override fun invoke(modifyLinearLayoutParams: LinearLayout.LayoutParams) {
        modifyLinearLayoutParams.width = wrapContent
    }
}
