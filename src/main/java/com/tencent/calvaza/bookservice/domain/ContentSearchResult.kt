/*
 * Holds one content-search hit and computes keyword highlight ranges in either the display
 * abstract (abs) or dataAbs. Ranges are cached per variant, and assigning abs drops the display
 * cache. The secondary constructor copies every field from another result.
 */
package com.tencent.calvaza.bookservice.domain

import com.alibaba.fastjson.annotation.JSONField

class ContentSearchResult() : ContentSearchResultInterface {
    override var searchIdx: Int = 0
    override var chapterUid: Int = 0
    override var keywordStart: Int = 0
    override var absStart: Int = 0
    override var absEnd: Int = 0
    override var keyword: List<String> = ArrayList()
    /*
      有时候服务端会返回一些奇怪的字符，比如用了sign符号如`<sup>`。。。。。。
      会导致数据和UI不一致，每次拿出来要展示的时候判断是不是在lList里面
     */
    private var dataList: MutableList<Pair<Int, Int>>? = null
    /**
     * Cached ranges for abs and dataAbs respectively; null means not computed yet. Empty results
     * are never stored, so they are recomputed on each call.
     */
    private var uiList: MutableList<Pair<Int, Int>>? = null

    @get:JSONField(name = "abstract")
    @set:JSONField(name = "abstract")
    override var abs: String? = null
        set(value) {
            field = value
            // Display ranges are derived from abs, so they must be recomputed after it changes.
            uiList = null
        }
    override var dataAbs: String? = null

    override val firstHighLightHtmlPos: Int
        get() = keywordStart

    override fun getHighLightList(showUI: Boolean): List<Pair<Int, Int>> {
        val tList =
                if (showUI) {
                    uiList
                } else {
                    dataList
                }

        tList?.let {
            return it
        }

        val list = ArrayList<Pair<Int, Int>>()

        var tAbs = (if (showUI) abs else dataAbs)
        tAbs?.let { abs ->
            keyword.filter {
                // Empty keywords are dropped because an empty string would match at start every
                // time and the loop would never advance.
                it.isNotEmpty()
            }.takeIf { it.isNotEmpty() }?.let {
                var start = 0
                do {
                    // Case-insensitive search for the earliest match of any keyword at or after
                    // start. Example: abs "Cat and cat" with keyword ["cat"] gives (0,3), then
                    // (8,11), then null; range ends are exclusive.
                    val i = abs.findAnyOf(it, start, true)
                    i?.let { pair ->
                        list.add(Pair(pair.first, pair.first + pair.second.length))
                        // Resuming after the match means overlapping hits are skipped.
                        start = pair.first + pair.second.length
                    }
                } while (i != null)
            }
        }

        if (list.isNotEmpty()) {
            if (showUI) {
                uiList = list
            } else {
                dataList = list
            }
        }

        return list
    }

    override fun toString(): String {
        return "{searchIdx:$searchIdx," +
                "chapterUid:$chapterUid," +
                "keywordStart:$keywordStart," +
                "absStart:$absStart," +
                "absEnd:$absEnd," +
                "keyword$keyword," +
                "abs:$abs," +
                "dataAbs:$dataAbs}"
    }

    constructor(result: ContentSearchResultInterface) : this() {
        searchIdx = result.searchIdx
        chapterUid = result.chapterUid
        keyword = result.keyword
        keywordStart = result.keywordStart
        absEnd = result.absEnd
        absStart = result.absStart
        abs = result.abs
        dataAbs = result.dataAbs
    }
}
