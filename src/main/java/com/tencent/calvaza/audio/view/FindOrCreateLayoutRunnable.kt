/*
 * Runnable that clears a view's translation and places it by left and bottom margins instead,
 * reading the view through a Ref only when run.
 */
package com.tencent.calvaza.audio.view

import android.view.View
import android.view.ViewGroup

import kotlin.jvm.internal.Ref

private class FindOrCreateLayoutRunnable(private val viewRef: Ref.ObjectRef<View>, private val lp: ViewGroup.MarginLayoutParams, private val left: Int, private val bottom: Int) : Runnable {
    override fun run() {
        viewRef.element.translationX = 0F
        viewRef.element.translationY = 0F
        lp.let {
            it.leftMargin = left
            it.bottomMargin = bottom
        }
        viewRef.element.layoutParams = lp
    }
}
