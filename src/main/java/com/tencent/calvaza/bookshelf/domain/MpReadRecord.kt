/*
 * Mutable holder pairing a show flag and an archive ID with an optional shelf book.
 */
package com.tencent.calvaza.bookshelf.domain

import com.tencent.calvaza.shelfservice.model.ShelfBook

/**
 * 公众号阅读记录，记录是否需要展现
 */
class MpReadRecord {
    var isShow = false
    var archiveId = 0
    var book:ShelfBook? = null
}
