package com.tencent.calvaza.book.model

import com.tencent.calvaza.modelComponent.networkDomain.GlobalListInfo

class ChapterInfoList : GlobalListInfo<ChapterList>() {
    private var data: MutableList<ChapterList>? = null

    private var updated: MutableList<ChapterList>? = null

    var isChapterPaidChanged: Boolean = false

    override fun getData(): MutableList<ChapterList>? {
        return data
    }

    override fun getUpdated(): MutableList<ChapterList>? {
        return updated
    }

    override fun setData(data: MutableList<out ChapterList>?) {
        // Unchecked cast: erasure lets any list through at runtime, and null is kept as null.
        this.data = data as MutableList<ChapterList>?
    }

    override fun setUpdated(updated: MutableList<out ChapterList>?) {
        this.updated = updated as MutableList<ChapterList>?
    }
}
