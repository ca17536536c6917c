/*
 * Pairs a chapter item with its book id and converts it into MpInfo and ReviewMpContent.
 */
package com.tencent.calvaza.ds.mp

data class MpChapterItemWithBookId(
    val bookId: String,
    val reviewId: String,
    val createTime: Long = 0,
    val mpInfo: SimpleMpInfo
) {
    constructor(bookId: String, item: MpChapterItem) : this(
        bookId = bookId,
        reviewId = item.reviewId,
        createTime = item.createTime,
        mpInfo = item.mpInfo,
    )

    /**
     * Copies pay type, picture URL and title from mpInfo, and uses createTime, 0 by default, as
     * time.
     */
    fun asMpInfo() = MpInfo(
        payType = mpInfo.payType,
        picUrl = mpInfo.picUrl,
        time = createTime,
        title = mpInfo.title,
    )

    fun asReviewMpContent() = ReviewMpContent(reviewId, bookId, asMpInfo(), 16)
}
