/*
 * Book update state; update time starts at 0, while chapter index and sync key start at -1.
 */
package com.tencent.calvaza.book.domain

class BookUpdate {
    /**
     * 最后更新时间
     */
    var updateTime = 0
    /**
     * 最后一章节索引
     */
    var lastChapterIdx = -1
    /**
     * 同步标识
     */
    var synckey: Long = -1
    var bookId: String? = null
}
