/*
 * Flags and status strings for a book's type display, translation and traditional-simplified
 * state; the status strings default to null.
 */
package com.tencent.calvaza.book.domain

class BookOtherType {
    /**
     * 是否展示该类型
     */
    var showType: Boolean = false
    /**
     * 类型
     */
    var type: String = ""
    /**
     * 转换状态
     */
    var translateStatus: String? = null
    /**
     * 是否已经转换
     */
    var translateDone: Boolean = false
    /**
     * 是否展示状态
     */
    var cht2sShowType: Boolean = false
    /**
     * 繁简状态
     */
    var cht2sStatus: String? = null
}
