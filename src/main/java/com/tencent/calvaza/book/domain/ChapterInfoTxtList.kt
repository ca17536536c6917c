/*
 * A book's chapter list plus sync key; id and list may be null.
 */
package com.tencent.calvaza.book.domain

import com.tencent.calvaza.model.domain.Chapter

class ChapterInfoTxtList {
    var bookId: String? = null
    var chapters: List<Chapter>? = null
    var syncKey: Int = 0
}
