/*
 * Mutable holder pairing a shelf book with an archive id and a visibility flag.
 */
package com.tencent.calvaza.shelfservice.domain

import com.tencent.calvaza.shelfservice.model.ShelfBook

class MpReadRecord {
    var book: ShelfBook? = null
    var archiveId = 0
    var isShow = false
}
