/*
 * Tag text, type and a click flag.
 */
package com.tencent.calvaza.book.domain

class BookTag {
    var noClick: Int = 0 //是否可以点击 0：可以点击 其他：不可点击

    /**
     * True only when noClick is exactly 0.
     */
    val clickable: Boolean
        get() = noClick == 0

    var tag: String = ""
    var type: Int = 0
}
