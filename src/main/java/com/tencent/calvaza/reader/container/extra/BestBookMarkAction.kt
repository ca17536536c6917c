/*
 * Source of best-mark data for the reader: lists sorted by hotness or by chapter, a size, and
 * per-chapter and per-page marks. Every member has a default: null LiveData, an empty list, a
 * no-op sync, or an Observable emitting one empty list.
 */
package com.tencent.calvaza.reader.container.extra

import androidx.lifecycle.LiveData
import rx.Observable

interface BestBookMarkAction {
    val allListSortByHot:LiveData<List<RangedBestMarkContent>>? get() = null
    val allListSortByChapter:LiveData<List<RangedBestMarkContent>>? get() = null
    val allListSize: LiveData<Int>? get() = null
    fun getChapterBestBookMarks(chapterUid: Int): LiveData<List<RangedBestMarkContent>>? = null
    fun getPageBestBookMarks(chapterUid: Int, page: Int): List<BestBookMarkUIData> {return arrayListOf()}
    fun syncBestBookMarks() {}
    fun syncBestBookMarksObservable(): Observable<List<RangedBestMarkContent>> {
        return Observable.just<List<RangedBestMarkContent>>(mutableListOf())
    }
}
