/*
 * Wraps a ChapterInfo as a TrackListItem: the book id, item id and title come from the chapter,
 * and every other member returns a fixed zero, false or null.
 */
package com.tencent.calvaza.ds.album

import com.tencent.calvaza.ds.book.ChapterInfo
import com.tencent.calvaza.ds.mp.MpListType

data class ChapterVO(
    val info: ChapterInfo,
    override val isNew: Boolean = false,
): TrackListItem {
    override val authorVid: Long
        get() = 0L

    override val bookOrAlbumId: String = info.bookId

    override val duration: Long
        get() = 0L

    override val mpListType: MpListType?
        get() = null
    override val type: Int?
        get() = null

    /**
     * Stored when the object is built, as the string form of chapterUid.
     */
    override val itemId: String = info.chapterUid.toString()

    override val isMemberPayType: Boolean
        get() = false

    override val isTrialPayType: Boolean
        get() = false

    override val title: String = info.title

    override val likeCount: Int
        get() = 0

    override val reviewCount: Int
        get() = 0

    override val updateTime: Long
        get() = 0L
    /**
     * Every chapter is reported with the tts play list type.
     */
    override val playListType: PlayListType
        get() = PlayListType.tts
}
