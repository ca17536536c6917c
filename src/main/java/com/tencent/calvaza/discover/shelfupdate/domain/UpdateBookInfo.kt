/*
 * Adds a nullable chapter title to the fields of ShelfBook.
 */
package com.tencent.calvaza.discover.shelfupdate.domain

import com.tencent.calvaza.shelfservice.model.ShelfBook

class UpdateBookInfo : ShelfBook() {
    var chapterTitle: String? = null
}
