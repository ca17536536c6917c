/*
 * Callable that parses a count text and passes it, with true, to the action handler's total
 * chapter count refresh.
 */
package com.tencent.calvaza.comic

import java.util.concurrent.Callable

internal class ComicFragmentRefreshChapterCountAction(private val countText: String, val fragment: ComicFragment) : Callable<Unit> {
    @Override
    override fun call() {
        // Text that is not an integer makes parseInt throw NumberFormatException.
        fragment.mActionHandler.refreshChapterTotalCount(Integer.parseInt(countText), true)
    }

}
