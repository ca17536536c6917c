/*
 * Applies loaded chapters and album info. Non-null chapters feed the adapter and fill both caches,
 * then a scroll to the playing chapter is scheduled. The header always gets the count.
 */
package com.tencent.calvaza.ds.fragment

import androidx.lifecycle.lifecycleScope
import com.tencent.calvaza.ds.album.AlbumInfo
import com.tencent.calvaza.ds.album.ChapterVO
import com.tencent.calvaza.ds.book.ReadBookService
import com.tencent.calvaza.model.domain.Chapter

internal fun WhCatalogueFragment.applyCatalogue(pair: Pair<List<Chapter>?, AlbumInfo?>) {
    val chapters = pair.first
    if (chapters != null) {
        val book = BookWithChapterVO(pair.second, pair.first)
        adapter.updateData(book)
        cacheBookWithChapterVO = book
        // A null chapter list in the combined object leaves an empty cache, so later index lookups
        // find nothing.
        cacheChapterVOList = book.chapterList?.map {
            ChapterVO(with(ReadBookService) { it.asInfo })
        } ?: emptyList()
        // The flag is checked again after 200 ms, and any earlier scroll job is cancelled so only
        // one runs.
        mRecyclerView.postDelayed({
            if (shouldScrollToPlayPosition) {
                scrollToCurrentJob?.cancel()
                scrollToCurrentJob = lifecycleScope.launchWhenResumed {
                    scrollToPlayPositionDelayed()
                }
            }
        }, 200L)
    }
    // A null list renders as 0.
    val size = pair.first?.size ?: 0
    headerView.render(size)
}
