/*
 * Turns an AudioItem into a PlayItem based on the identifiers it carries: album with track, book
 * with chapter, or book with review. Otherwise the result is null.
 */
package com.tencent.calvaza.ds.player

import com.tencent.calvaza.audio.itor.AudioItem

fun AudioItem.parsePlayItem(): PlayItem? {
    val safeAlbumId = albumId
    // A non-empty album id decides the type outright, so a missing track id gives null instead of
    // falling back to the book fields.
    if (!safeAlbumId.isNullOrEmpty()) {
        val trackId = trackId
        if (trackId == null) {
            return null
        }
        return TrackPlayItem(safeAlbumId, trackId)
    }
    val safeBookId = bookId
    if (safeBookId.isNullOrEmpty()) {
        return null
    }
    val chapter = chapter
    // A chapter takes precedence over a review id, so an item with both becomes a ChapterPlayItem.
    if (chapter != null) {
        val chapterUid = chapter.chapterUid
        return ChapterPlayItem(safeBookId, chapterUid)
    }
    val safeReviewId = reviewId
    if (safeReviewId.isNullOrEmpty()) {
        return null
    }
    return ReviewPlayItem(safeBookId, safeReviewId, mpListType)
}

/**
 * The same parse in plain-function form, as the player bar and toolbar call it.
 */
@JvmName("parsePlayItemOf")
fun parsePlayItem(item: AudioItem): PlayItem? = item.parsePlayItem()

fun parsePlayItem(status: RnGetPlayStatusResult): PlayItem? = status.parsePlayItem()
