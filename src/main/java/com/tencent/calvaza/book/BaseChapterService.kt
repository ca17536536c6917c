/*
 * Retrofit interface for a single endpoint, /book/chapterInfos, posted as JSON. Its four methods
 * differ only in which extra arrays go with bookIds and synckeys: price, paidCount, both or
 * neither. Each emits a ChapterInfoList through an Observable. synckeys elements are nullable
 * Longs, so a book may be sent without a key.
 */
package com.tencent.calvaza.book

import com.tencent.calvaza.book.model.ChapterInfoList

import retrofit2.http.JSONEncoded
import retrofit2.http.JSONField
import retrofit2.http.POST

import rx.Observable

interface BaseChapterService {
    /**
     * Sends prices as Doubles under price; the count and order of the lists are up to the caller.
     */
    @JSONEncoded
    @POST("/book/chapterInfos")
    fun GetChapterInfosWithPrice(@JSONField("bookIds") bookIds: Iterable<String>,
                                 @JSONField("synckeys") keys: Iterable<Long?>,
                                 @JSONField("price") prices: Iterable<Double>): Observable<ChapterInfoList>

    @JSONEncoded
    @POST("/book/chapterInfos")
    fun GetChapterInfosWithPaidCount(@JSONField("bookIds") bookIds: Iterable<String>, @JSONField("synckeys") keys: Iterable<Long?>, @JSONField("paidCount") paidCounts: Iterable<Int>): Observable<ChapterInfoList>

    @JSONEncoded
    @POST("/book/chapterInfos")
    fun GetChapterInfos(@JSONField("bookIds") bookIds: Iterable<String>, @JSONField("synckeys") keys: Iterable<Long?>): Observable<ChapterInfoList>

    /**
     * Sends both extra arrays; the two GetChapterInfos overloads differ only in whether paidCount
     * and price are included.
     */
    @JSONEncoded
    @POST("/book/chapterInfos")
    fun GetChapterInfos(@JSONField("bookIds") bookIds: Iterable<String>, @JSONField("synckeys") keys: Iterable<Long?>, @JSONField("paidCount") paidCounts: Iterable<Int>,
                        @JSONField("price") prices: Iterable<Double>): Observable<ChapterInfoList>
}
