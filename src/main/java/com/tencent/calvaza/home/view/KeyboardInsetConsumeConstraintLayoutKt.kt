/*
 * Adjusts a height measure spec for the bottom area of the window that is hidden. This happens
 * only on e-ink launcher builds that are neither SFB.isOnyxThirdGeneration nor SFB.isRK devices.
 * Other devices get the spec back unchanged.
 */
@file:JvmName("KeyboardInsetConsumeConstraintLayoutKt")

package com.tencent.calvaza.home.view

import android.view.View
import android.view.ViewGroup

import com.qmuiteam.qmui.util.QMUIWindowHelper
import com.tencent.calvaza.eink.sfb.SFB
import com.tencent.calvaza.modulecontext.ModuleContext

fun ViewGroup.handleKeyBoard(heightMeasureSpec: Int) = if (
        ModuleContext.isEinkLauncher() &&
        !SFB.isOnyxThirdGeneration() &&
        !SFB.isRK()
) {
    var newHeightMeasureSpec = heightMeasureSpec
    // 窗口底部可见区域被遮挡时，把测量高度减去被遮挡的部分
    val insets = QMUIWindowHelper.unSafeGetWindowVisibleInsets(this)
    val paddingBottom = insets?.let { it.bottom } ?: 0
    val heightSize = View.MeasureSpec.getSize(heightMeasureSpec)
    // Changes the spec only when the inset is positive and smaller than the height. For example, a
    // height of 1000 with an inset of 300 gives EXACTLY 700, while an inset of 0 or 1000 leaves
    // the spec as it was.
    if (paddingBottom in 1 until heightSize) {

        newHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                heightSize - paddingBottom,
                View.MeasureSpec.EXACTLY
        )
    }
    newHeightMeasureSpec
} else {
    heightMeasureSpec
}
