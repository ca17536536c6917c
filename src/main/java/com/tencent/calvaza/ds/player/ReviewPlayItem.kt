/*
 * Identifies a review to play by book id and review id, plus an optional MpListType that decides
 * between the mp and mpList play list types. Cover and title come from MpService by review id.
 * Play order comes from AlbumService, keyed by the list type's paramBookId when there is one and
 * by the book id otherwise.
 */
package com.tencent.calvaza.ds.player

import com.tencent.calvaza.ds.album.AlbumService
import com.tencent.calvaza.ds.album.PlayListType
import com.tencent.calvaza.ds.mp.MpListType
import com.tencent.calvaza.ds.mp.MpService
import com.tencent.calvaza.ds.mp.paramBookId

class ReviewPlayItem(
    val bookId: String,
    val reviewId: String,
    val mpListType: MpListType?
) : PlayItem {
    override val playListType: PlayListType =
        if (mpListType == null) PlayListType.mp else PlayListType.mpList

    override val remoteId: String
        get() = bookId

    override fun parseScheme(): String {
        // The param book id is looked up but not used for the scheme.
        mpListType?.paramBookId
        return ""
    }

    override suspend fun getCover(): String? {
        return MpService.getOrSyncMpInfo(reviewId).picUrl
    }

    override suspend fun getOrder(): Int? {
        val paramBookId = mpListType?.paramBookId ?: bookId
        return AlbumService.getAlbumPlayOrder(paramBookId)
    }

    override suspend fun getTitle(): String? {
        // Unlike getCover, a failure to get the MP info yields null here instead of propagating.
        return runCatching {
            MpService.getOrSyncMpInfo(reviewId).title
        }.getOrNull()
    }

    override fun isSameList(other: PlayItem): Boolean {
        return if (other !is ReviewPlayItem) {
            false
        } else {
            // List types are compared by identity, so items share a list only when they hold the
            // same MpListType instance; without a list type, items match by book id alone.
            if (mpListType != null) {
                mpListType === other.mpListType
            } else {
                other.mpListType == null && bookId == other.bookId
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as ReviewPlayItem
        if (bookId != other.bookId) return false
        if (reviewId != other.reviewId) return false
        return mpListType == other.mpListType
    }

    override fun hashCode(): Int {
        var result = bookId.hashCode()
        result = 31 * result + reviewId.hashCode()
        result = 31 * result + (mpListType?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ReviewPlayItem(bookId='$bookId', reviewId='$reviewId', mpListType=$mpListType)"
    }
}
