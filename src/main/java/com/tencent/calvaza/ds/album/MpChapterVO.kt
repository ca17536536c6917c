/*
 * Wraps one article item as a TrackListItem, copying its id, title and creation time and fixing
 * every other track field at a default.
 */
package com.tencent.calvaza.ds.album

import com.tencent.calvaza.ds.mp.MpChapterItemWithBookId
import com.tencent.calvaza.ds.mp.MpListType

/**
 * 公众号单篇文章
 */
data class MpChapterVO(
    val bookId: String,
    val item: MpChapterItemWithBookId,
    override val mpListType: MpListType?,
) : TrackListItem {
    /**
     * Comes from item.bookId, not from the bookId constructor argument; nothing here checks that
     * the two match.
     */
    override val bookOrAlbumId = item.bookId
    override val itemId = item.reviewId
    override val title = item.mpInfo.title
    /**
     * A null mpListType gives mp; any non-null value gives mpList.
     */
    override val playListType = if (mpListType == null) PlayListType.mp else PlayListType.mpList
    override val updateTime = item.createTime
    /**
     * These keep their initial values: the setters are private, and nothing in this class assigns
     * them.
     */
    override var type: Int? = null
        private set
    override var isNew: Boolean = false
        private set
    override var reviewCount: Int = 0
        private set
    override var likeCount: Int = 0
        private set
    override var duration: Long = 0
        private set
    override var isMemberPayType: Boolean = false
        private set
    override var isTrialPayType: Boolean = false
        private set
    override var authorVid: Long = 0
        private set
}
