/*
 * One paper-book label: a display name and an integer type.
 */
package com.tencent.calvaza.book.domain.paperBook

class Label {
    /**
     * 纸书标签名称
     */
    var name: String? = null
    /**
     * 纸书标签类型
     */
    var type: Int? = null
}
