/*
 * Declares a single query, isTouchOnBlack, answered per MotionEvent.
 */
package com.tencent.calvaza.reader.container.view

import android.view.MotionEvent

interface IPopupBlackHandler {
    fun isTouchOnBlack(ev: MotionEvent): Boolean
}
