/*
 * Logs a chapter list download failure at level 3. It then shows the retry view, whose click
 * repeats the download through this action.
 */
package com.tencent.calvaza.gift.fragment

import com.tencent.calvaza.util.WRLog

internal class ChapterErrorAction(val fragment: BookBuyGiftFragment) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        WRLog.log(3, BookBuyGiftFragment.TAG, "downloadChapterListAndRenderBuy err:" + it.toString())
        fragment.showRetryView(ChapterRetryClickListener(this))
    }
}
