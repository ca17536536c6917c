/*
 * Supplies a QMUI continuous-nested top view that never scrolls itself: consumeScroll hands every
 * pixel back as unconsumed, current scroll and offset range are always 0, and the notifier and
 * saved state are ignored, so the bottom view takes all the scrolling.
 */
package com.tencent.calvaza.ui

import android.content.Context
import android.os.Bundle
import com.qmuiteam.qmui.layout.QMUIConstraintLayout
import com.qmuiteam.qmui.nestedScroll.IQMUIContinuousNestedScrollCommon
import com.qmuiteam.qmui.nestedScroll.IQMUIContinuousNestedTopView

open class EmptyTopConstraintLayout(context: Context) : QMUIConstraintLayout(context), IQMUIContinuousNestedTopView {
    override fun consumeScroll(dyUnconsumed: Int): Int {
        return dyUnconsumed
    }

    override fun restoreScrollInfo(bundle: Bundle) {}

    override fun getCurrentScroll(): Int {
        return 0
    }

    override fun saveScrollInfo(bundle: Bundle) {}

    override fun injectScrollNotifier(notifier: IQMUIContinuousNestedScrollCommon.OnScrollNotifier?) {}

    override fun getScrollOffsetRange(): Int {
        return 0
    }
}
