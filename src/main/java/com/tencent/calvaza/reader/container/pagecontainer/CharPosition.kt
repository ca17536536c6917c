package com.tencent.calvaza.reader.container.pagecontainer

/**
 * 页面中char的位置
 *
 * @property chapterUid 章节uid
 * @property page 页号
 * @property position 位置
 */
data class CharPosition(val chapterUid: Int, val page: Int, val position: Int)
