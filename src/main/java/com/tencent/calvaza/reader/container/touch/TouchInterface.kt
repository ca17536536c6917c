/*
 * Touch-handling contract whose members all default to doing nothing or returning false, so
 * implementers override only the phases they need.
 */
package com.tencent.calvaza.reader.container.touch

import android.view.MotionEvent

interface TouchInterface {

    fun interceptTouch(ev: MotionEvent): Boolean {
        return false
    }

    fun iteratorIntercept(ev: MotionEvent): Boolean {
        return false
    }

    fun onLogicTouchEvent(ev: MotionEvent): Boolean {
        return false
    }

    fun cancel() {
    }

    fun resetTouch() {
    }
}
