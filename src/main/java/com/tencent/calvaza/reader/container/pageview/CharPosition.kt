package com.tencent.calvaza.reader.container.pageview

/**
 * 字符在整本书所有全局页面中的全局描述字段
 * 包括：[chapterUid] 所属的章节
 * [page] 在章节分页后的第X页
 * [position] 在第X页(含标签)中的第几个字符
 */
data class CharPosition internal constructor(val chapterUid: Int, val page: Int, val position: Int)
