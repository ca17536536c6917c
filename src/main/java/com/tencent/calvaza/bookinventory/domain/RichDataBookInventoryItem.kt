/*
 * Pairs inventory detail with a synckey, which defaults to 0.
 */
package com.tencent.calvaza.bookinventory.domain

//封装 增量更新返回的同步数据 节点
class RichDataBookInventoryItem {
    var booklist: BookInventoryDetail? = null
    var synckey: Long = 0
}
