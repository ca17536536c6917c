/*
 * Deferred page refresh that redraws the reader layout, then refreshes the chapter at the current
 * position.
 */
package com.tencent.calvaza.comic

class ComicFragmentRefreshPageAction(private val listener: ComicFragmentPageChangedListener) : () -> Unit {
    override fun invoke() {
        listener.fragment.mReaderLayout.notifyDataSetChanged()
        listener.fragment.refreshChapterAtCurrentPosition()
    }
}
