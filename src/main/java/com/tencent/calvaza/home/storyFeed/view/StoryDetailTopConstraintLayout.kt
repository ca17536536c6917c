/*
 * A constraint layout that reports no scroll of its own: current scroll and range are zero,
 * consumeScroll returns the amount passed in, and notifier injection and scroll save or restore do
 * nothing.
 */
package com.tencent.calvaza.home.storyFeed.view

import android.content.Context
import android.os.Bundle
import com.qmuiteam.qmui.nestedScroll.b_2
import com.qmuiteam.qmui.nestedScroll.c_2
import com.tencent.calvaza.ui.layout.WRConstraintLayout

open class StoryDetailTopConstraintLayout(context: Context) : WRConstraintLayout(context), c_2 {
    override fun getCurrentScroll(): Int = 0

    override fun consumeScroll(shouldConsume: Int): Int = shouldConsume

    override fun getScrollOffsetRange(): Int = 0

    override fun injectScrollNotifier(notifier: b_2.a?) {
    }

    override fun saveScrollInfo(bundle: Bundle) {
    }

    override fun restoreScrollInfo(bundle: Bundle) {
    }
}
