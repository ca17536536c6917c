package com.tencent.calvaza.chapterservice.model

import com.tencent.calvaza.chapter.domain.ChapterListInterface
import com.tencent.calvaza.modelComponent.network.GlobalListInfo

/**
 * Every list element passed to the setters is re-wrapped as a ChapterList, so stored items are
 * never the instances handed in.
 */
class ChapterInfoList : GlobalListInfo<ChapterListInterface>() {
    private var data: List<ChapterListInterface>? = null
    private var updated: List<ChapterListInterface>? = null
    /**
     * Nullable, but false until set.
     */
    private var isChapterPaidChanged: Boolean? = false

    override fun getData(): List<ChapterListInterface>? {
        return data
    }

    override fun getUpdated(): List<ChapterListInterface>? {
        return updated
    }

    fun isChapterPaidChanged(): Boolean? {
        return isChapterPaidChanged
    }

    fun setChapterPaidChanged(isChapterPaidChanged: Boolean?) {
        this.isChapterPaidChanged = isChapterPaidChanged
    }

    override fun setData(value: List<ChapterListInterface>?) {
        // A null list stays null; an empty list stays empty.
        this.data = value?.map { ChapterList(it) }
    }

    override fun setUpdated(value: List<ChapterListInterface>?) {
        this.updated = value?.map { ChapterList(it) }
    }
}
