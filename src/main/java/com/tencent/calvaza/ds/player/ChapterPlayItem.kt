/*
 * Represents one book chapter played through text-to-speech as a PlayItem. Identity is the book id
 * plus the chapter uid, while list membership, cover, order and scheme depend on the book alone.
 * Title and cover come from suspend calls to the album and book services.
 */
package com.tencent.calvaza.ds.player

import com.tencent.calvaza.ds.album.AlbumService
import com.tencent.calvaza.ds.album.PlayListType
import com.tencent.calvaza.ds.book.ReadBookService

class ChapterPlayItem(
    val bookId: String,
    val chapterUid: Int
): PlayItem {
    override val playListType: PlayListType
        get() = PlayListType.tts
    override val remoteId: String
        get() = bookId

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // An exact class check keeps equals symmetric with any subclass.
        if (other?.javaClass != ChapterPlayItem::class.java) return false

        other as ChapterPlayItem

        return this.bookId == other.bookId && this.chapterUid == other.chapterUid
    }

    override suspend fun getCover(): String? {
        return AlbumService.getOrSyncAlbumInfo(bookId).cover
    }

    override fun hashCode(): Int {
        // Mixes both fields, so items that are equal under equals share a hash.
        return bookId.hashCode() * 31 + chapterUid
    }

    override suspend fun getOrder(): Int? {
        return AlbumService.getAlbumPlayOrder(bookId)
    }

    override suspend fun getTitle(): String? {
        return try {
            val chapter = ReadBookService.getOrSyncChapter(bookId, chapterUid)
            val title = chapter.title
            // An empty title falls back to a chapter-number label built from chapterIdx, and any
            // failure yields null.
            if (title.isNullOrEmpty()) "第${chapter.chapterIdx}章" else title
        } catch (e: Throwable) { null }
    }

    override fun isSameList(other: PlayItem): Boolean {
        // Chapters of the same book count as one list, whatever their uid.
        if (other is ChapterPlayItem) {
            return bookId == other.bookId
        }
        return false
    }

    override fun parseScheme(): String {
        return "calvaza://whPlayerPage?bookId=$bookId&forceTts=1&animation=present&style=0"
    }

    override fun toString(): String {
        return "ChapterPlayItem(bookId='$bookId', chapterUid=$chapterUid)"
    }
}
