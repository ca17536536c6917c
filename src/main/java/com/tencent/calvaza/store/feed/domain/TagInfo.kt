/*
 * A tag entry holding an id, tag text and schema string.
 */
package com.tencent.calvaza.store.feed.domain

/**
 * 标签信息
 *
 */
class TagInfo {
    var id: Int = 0

    var tag: String = ""

    var schema: String = ""
}
