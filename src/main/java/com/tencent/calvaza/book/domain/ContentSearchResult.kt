/*
 * One in-book search hit, locating the keyword both in its chapter and in the returned excerpt.
 */
package com.tencent.calvaza.book.domain

import com.alibaba.fastjson.annotation.JSONField

class ContentSearchResult {
    var searchIdx = 0 // 查询结果的序号
    var chapterUid = 0 // 所在章节
    var location = 0 // 在章节offset
    var absLocation = 0 // 在abs中的offset
    var keywordLength = 0 // 查询关键词长度
    /**
     * Read from the JSON key "abstract"; absLocation and keywordLength locate the hit inside this
     * text, which may be null.
     */
    @JSONField(name = "abstract")
    var abs: String? = null

    override fun toString(): String {
        return ("searchIdx:" + searchIdx + ",chapterUid:" + chapterUid
                + ",location:" + location + ",absLocation:" + absLocation
                + ",keywordLength:" + keywordLength + ",abs:" + abs)
    }

}
