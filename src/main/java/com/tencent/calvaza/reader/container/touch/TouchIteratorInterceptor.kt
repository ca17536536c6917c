/*
 * Single-method contract exposing iteratorIntercept on its own, without the other touch phases.
 */
package com.tencent.calvaza.reader.container.touch

import android.view.MotionEvent

interface TouchIteratorInterceptor {

    fun iteratorIntercept(ev: MotionEvent): Boolean
}
