/*
 * Wraps a list of BookUpdate entries, which is empty by default.
 */
package com.tencent.calvaza.book

class BookUpdateList {
    var data: List<BookUpdate> = ArrayList()
}
