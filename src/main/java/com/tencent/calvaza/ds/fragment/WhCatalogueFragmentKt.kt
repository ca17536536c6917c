/*
 * Predicates that compare a player status with catalogue items, or with an earlier status, to
 * decide highlighting and whether the playing content changed.
 */
package com.tencent.calvaza.ds.fragment

import com.tencent.calvaza.ds.album.TrackListItem
import com.tencent.calvaza.ds.player.RnGetPlayStatusResult
import com.tencent.calvaza.ds.player.RnPlayerStatus

/**
 * Either playListId or bookId may match bookOrAlbumId, so both albums and books are covered.
 */
internal fun RnGetPlayStatusResult.isCurrentPlayAlbum(
    track: TrackListItem
) =
    this.playListId == track.bookOrAlbumId || this.bookId == track.bookOrAlbumId

/**
 * A trackId match alone is enough. A chapter or review match also requires bookId to equal
 * bookOrAlbumId.
 */
internal fun RnGetPlayStatusResult.isCurrentPlayItem(
    track: TrackListItem
) =
    this.trackId == track.itemId || (
        (this.chapterUid.toString() == track.itemId || this.reviewId == track.itemId) &&
            this.bookId == track.bookOrAlbumId
        )

/**
 * A null old status counts as a change, as does any differing id or list type. Other fields, such
 * as elapse or status, are ignored.
 */
internal fun RnGetPlayStatusResult.isPlayContentChange(oldStatus: RnGetPlayStatusResult?) =
    oldStatus == null ||
        oldStatus?.playListId != this.playListId ||
        oldStatus?.playListType != playListType ||
        oldStatus?.bookId != bookId ||
        oldStatus?.chapterUid != chapterUid ||
        oldStatus?.trackId != trackId ||
        oldStatus?.reviewId != reviewId

/**
 * Loading also counts as playing.
 */
internal fun RnGetPlayStatusResult.isPlaying() =
    this.status == RnPlayerStatus.playing || this.status == RnPlayerStatus.loading
