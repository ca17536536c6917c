/*
 * Reacts to a new play order in the catalogue fragment. It recomputes the next item to play for
 * the current list type, stores the new order, and then refreshes the list adapter and the header.
 * A null order changes nothing.
 */
package com.tencent.calvaza.ds.fragment

import com.tencent.calvaza.ds.album.ChapterVO
import com.tencent.calvaza.ds.album.PlayListType
import com.tencent.calvaza.ds.book.ReadBookService

private fun WhCatalogueFragment.onPlayOrderChanged(playOrder: PlayOrder?) {
    if (playOrder != null) {
        tracksProgressInfo.nextTrackId = when (playListType) {
            PlayListType.album -> {
                getNextPlayTrackId(
                    trackItems = cacheAlbumWithTracksVO?.tracks,
                    currentPlayedTrackId = tracksProgressInfo.rnGetPlayStatusResult?.trackId,
                    order = playOrder.order
                )
            }

            PlayListType.tts -> {
                // Rebuilds cacheChapterVOList from the cached book's chapters, wrapping each
                // chapter as a ChapterVO. With no cached book, the list becomes empty.
                cacheChapterVOList = cacheBookWithChapterVO
                    ?.chapterList
                    ?.map {
                        ChapterVO(with(ReadBookService) { it.asInfo })
                    } ?: listOf()
                // With no stored status, chapterUid.toString() yields the string "null", not a
                // null value.
                getNextPlayTrackId(
                    trackItems = cacheChapterVOList,
                    currentPlayedTrackId = tracksProgressInfo.rnGetPlayStatusResult?.chapterUid.toString(),
                    order = viewModel.playOrder.value?.order ?: tracksProgressInfo.order
                )
            }

            PlayListType.mp, PlayListType.mpList -> {
                getNextPlayTrackId(
                    trackItems = cacheMpChapterVOList,
                    currentPlayedTrackId = tracksProgressInfo.rnGetPlayStatusResult?.reviewId,
                    order = viewModel.playOrder.value?.order ?: tracksProgressInfo.order
                )
            }
        }
        // The order is stored only after the lookup. As a result, the tts and mp branches fall
        // back to the previous order when the view model holds none.
        tracksProgressInfo.order = playOrder.order
        // The adapter receives the updated info before the header re-renders the order.
        adapter.notifyPlayProgress(tracksProgressInfo)
        headerView.renderPlayOrder(playOrder.order)
    }
}
