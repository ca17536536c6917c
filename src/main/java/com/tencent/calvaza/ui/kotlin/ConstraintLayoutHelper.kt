package com.tencent.calvaza.ui.kotlin

import androidx.constraintlayout.widget.ConstraintLayout

/**
 * The parent-alignment helpers of ConstraintLayoutParams.kt in call-with-argument form, for the
 * views that call them as ConstraintLayoutHelper.alignParentXxx(lp).
 */
object ConstraintLayoutHelper {
    @JvmStatic
    fun alignParentHorizontally(lp: ConstraintLayout.LayoutParams) = lp.alignParentHor()

    @JvmStatic
    fun alignParentHor(lp: ConstraintLayout.LayoutParams) = lp.alignParentHor()

    @JvmStatic
    fun alignParentVer(lp: ConstraintLayout.LayoutParams) = lp.alignParentVer()

    @JvmStatic
    fun alignParentAll(lp: ConstraintLayout.LayoutParams) = lp.alignParent4()

    /** Top and left edges on the parent's. */
    @JvmStatic
    fun alignParentLeftTop(lp: ConstraintLayout.LayoutParams) {
        lp.leftToLeft = constraintParentId
        lp.topToTop = constraintParentId
    }

    /** Top and right edges on the parent's. */
    @JvmStatic
    fun alignParentRightTop(lp: ConstraintLayout.LayoutParams) {
        lp.rightToRight = constraintParentId
        lp.topToTop = constraintParentId
    }
}
