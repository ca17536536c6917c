/*
 * Finishes a cursor reload by redrawing the reader layout, then refreshing the chapter at the
 * current position.
 */
package com.tencent.calvaza.comic

internal class ComicFragmentChapterReloadCompletion(
        private val listener: ComicFragmentChapterListListener) : (Unit) -> Unit {
    override fun invoke(it: Unit) {
        listener.fragment.mReaderLayout.notifyDataSetChanged()
        listener.fragment.refreshChapterAtCurrentPosition()
    }
}
