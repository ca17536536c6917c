/*
 * Holds the character range visible on screen and the chapter ids it covers; -1 marks an unset
 * bound.
 */
package com.tencent.calvaza.reader.container.pageview

import java.util.ArrayList

/**
 * 当前视图中可见的所有章（subposedPart）的信息
 * startPosInChar 相对于baseChapter（而不是subposedPart）起始字符的偏移量（刨去空字符外的偏移量）
 * endPosInChar 相对于baseChapter（而不是subposedPart）起始字符的偏移量（刨去空字符外的偏移量）
 */
class VisibleInterval {
    var startPosInChar = -1
    var endPosInChar = -1
    var chapterUidList: ArrayList<Int> = ArrayList()
}
