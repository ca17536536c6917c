/*
 * Wraps a mutable list of BookTag entries that starts empty.
 */
package com.tencent.calvaza.book.model

import java.util.ArrayList

class BookTagList {
    var tags: MutableList<BookTag> = ArrayList()
}
