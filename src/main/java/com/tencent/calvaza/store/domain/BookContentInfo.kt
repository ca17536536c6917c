/*
 * Book content hit. Chapter fields stay -1 until set.
 */
package com.tencent.calvaza.store.domain

import com.alibaba.fastjson.annotation.JSONField

class BookContentInfo {
    companion object {
        const val UNDEFINED = -1
    }

    @get:JSONField(name = "abstract")
    @set:JSONField(name = "abstract")
    var abs: String? = null
    var searchWord: String? = null
    var keyword: List<String> = arrayListOf()
    var chapterUid = UNDEFINED
    var chapterIdx = UNDEFINED
    var chapterTitle = ""


    val searchKeyWord: String?
        get() = if (searchWord?.isNotEmpty() == true) searchWord else keyword.firstOrNull()
}
