/*
 * Factory functions named like ProgressInfo build one from book or lecture progress, copying
 * shared fields and stamping a source type.
 */
package com.tencent.calvaza.book.domain

import com.tencent.calvaza.kvDomain.customize.BookProgressInfo
import com.tencent.calvaza.model.customizeDomain.ProgressInfo

/**
 * Book variant copies chapter position and book version; type defaults to LOCAL_READ.
 */
inline fun ProgressInfo(progressInfo: BookProgressInfo, type: ProgressInfo.Type = ProgressInfo.Type.LOCAL_READ): ProgressInfo {
    val pInfo = ProgressInfo()
    pInfo.chapterUid = progressInfo.chapterUid
    pInfo.chapterOffset = progressInfo.chapterOffset
    pInfo.appId = progressInfo.appId
    pInfo.bookVersion = progressInfo.bookVersion
    pInfo.summary = progressInfo.summary
    pInfo.updateTime = progressInfo.updateTime
    pInfo.type =  type
    return pInfo
}

/**
 * Lecture variant copies offset and reviewId instead of chapter fields, which keep ProgressInfo
 * defaults; the lecture's progress value is not carried over.
 */
inline fun ProgressInfo(progressInfo: LectureProgressInfo, type: ProgressInfo.Type = ProgressInfo.Type.LOCAL_LECTURE): ProgressInfo {
    val pInfo = ProgressInfo()
    pInfo.appId = progressInfo.appId
    pInfo.summary = progressInfo.summary
    pInfo.updateTime = progressInfo.updateTime
    pInfo.offset = progressInfo.offset
    pInfo.reviewId = progressInfo.reviewId
    pInfo.type =  type
    return pInfo
}
