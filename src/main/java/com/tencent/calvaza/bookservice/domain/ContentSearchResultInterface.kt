/*
 * Contract for a content-search hit: chapter and position fields, keywords, and an abstract mapped
 * to JSON key "abstract" plus dataAbs. Highlight ranges default to the display abstract.
 */
package com.tencent.calvaza.bookservice.domain

import com.alibaba.fastjson.annotation.JSONField

interface ContentSearchResultInterface {
    var searchIdx: Int

    var chapterUid: Int

    var keywordStart: Int

    var absStart: Int

    var absEnd: Int

    var keyword: List<String>

    @get:JSONField(name = "abstract")
    @set:JSONField(name = "abstract")
    var abs: String?

    var dataAbs: String?

    /**
     * return: value in [List]
     *      first: 关键词在摘要的起始位置
     *      second: 关键词在摘要内的结束位置
     */
    fun getHighLightList(showUI: Boolean = true): List<Pair<Int, Int>>

    val firstHighLightHtmlPos: Int
}
