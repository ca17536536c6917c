/*
 * Integer bookmark type codes; BookMarkNote formats type 1 as underline and every other type as a
 * bookmark.
 */
package com.tencent.calvaza.noteservice.domain

object BookMarkType {
    const val ADD_BOOK_MARK_TYPE_BOOK_MARK = 0
    const val ADD_BOOK_MARK_TYPE_UNDER_LINE = 1
}
