/*
 * Declares the remote chapter-info requests. Every method posts a JSON body to the same
 * /book/chapterInfos path and emits a ChapterInfoList. The overloads differ only in which optional
 * per-book lists (paid counts, prices or update times) go along with bookIds and synckeys.
 * ChapterService.loadBooksChapters picks one by which lists it has.
 */
package com.tencent.calvaza.chapterservice.model

import retrofit2.http.JSONEncoded
import retrofit2.http.JSONField
import retrofit2.http.POST

import rx.Observable

interface BaseChapterService {
    /**
     * Only this form sends updateTimes, which are left out when null.
     */
    @POST(value = "/book/chapterInfos")
    @JSONEncoded
    fun GetChapterInfos(@JSONField("bookIds") bookIds: Iterable<String>, @JSONField("synckeys") synckeys: Iterable<Long>, @JSONField("updateTimes") updateTimes: Iterable<Long>?=null):Observable<ChapterInfoList>

    @POST(value = "/book/chapterInfos")
    @JSONEncoded
    fun GetChapterInfos(@JSONField("bookIds") bookIds: Iterable<String>, @JSONField("synckeys") synckeys: Iterable<Long>, @JSONField("paidCount") paidCounts: Iterable<Int>, @JSONField("price") prices: Iterable<Double>):Observable<ChapterInfoList>

    @POST(value = "/book/chapterInfos")
    @JSONEncoded
    fun GetChapterInfosWithPaidCount(@JSONField("bookIds") bookIds: Iterable<String>, @JSONField("synckeys") synckeys: Iterable<Long>, @JSONField("paidCount") paidCounts: Iterable<Int>):Observable<ChapterInfoList>

    @POST(value = "/book/chapterInfos")
    @JSONEncoded
    fun GetChapterInfosWithPrice(@JSONField("bookIds") bookIds: Iterable<String>, @JSONField("synckeys") synckeys: Iterable<Long>, @JSONField("price") prices: Iterable<Double>):Observable<ChapterInfoList>
}
