/*
 * Holds a chapter-info response with one entry per book. The data and updated setters both copy
 * each incoming entry into a new ChapterList, so stored entries are always that type.
 */
package com.tencent.calvaza.chapterservice.model

import com.tencent.calvaza.chapter.domain.ChapterListInterface
import com.tencent.calvaza.modelComponent.network.GlobalListInfo

class ChapterInfoList : GlobalListInfo<ChapterListInterface>() {
    override var data: List<ChapterListInterface>? = null
        set(value) {
            field = value?.map { ChapterList(it) }
        }

    override var updated: List<ChapterListInterface>? = null
        set(value) {
            field = value?.map { ChapterList(it) }
        }

    var isChapterPaidChanged: Boolean? = false
}
