/*
 * Holds a mutable list of book updates, starting empty through Guava's list factory.
 */
package com.tencent.calvaza.book.domain

import com.google.common.collect.Lists

class BookUpdateList {
    var data: MutableList<BookUpdate> = Lists.newArrayList()
}
