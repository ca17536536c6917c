/*
 * User subclass that carries search record counts and text.
 */
package com.tencent.calvaza.store.domain

import com.tencent.calvaza.model.domain.User

class RecordInfo : User() {
    var ebookCount = 0
    var lectureCount = 0
    var recordType = 0
    var searchType = 0
    var word = ""
    var bookId = ""
    var title = ""
    var recordDesc = ""
}
