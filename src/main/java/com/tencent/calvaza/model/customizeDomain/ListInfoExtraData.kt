/*
 * Holds the chapter total, current offset and share count, all zero by default.
 */
package com.tencent.calvaza.model.customizeDomain

/**
 * 听书数据，其中包括章节总数，当前offset, 分享数
 */
class ListInfoExtraData {
    var chapterTotalCount: Int = 0
    var offset: Int = 0
    var shareCount: Int = 0
}
