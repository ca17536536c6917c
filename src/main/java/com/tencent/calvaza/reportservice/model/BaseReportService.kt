/*
 * Declares the HTTP endpoints the report layer calls, as Retrofit-annotated methods. Each method
 * maps its parameters to JSON body fields (POST) or query parameters (GET) by the string in each
 * annotation, and returns an RxJava 1 Observable of the decoded reply. Four methods share POST
 * /book/read: one for books not on the shelf, two shelf overloads and a finish marker. They differ
 * only in the fields they send. Every /book/read call and the batch upload carry timestamp, random
 * and signature together.
 */
package com.tencent.calvaza.reportservice.model

import com.tencent.calvaza.model.customize.ReadStatus
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import com.tencent.calvaza.reportservice.domain.BaseBookReadPostBody
import com.tencent.calvaza.reportservice.domain.BookReadResult
import com.tencent.calvaza.reportservice.domain.EncryptParam
import com.tencent.calvaza.reportservice.domain.Hour
import com.tencent.calvaza.reportservice.domain.ProgressResult

import retrofit2.http.GET
import retrofit2.http.JSONEncoded
import retrofit2.http.JSONField
import retrofit2.http.POST
import retrofit2.http.Query

import rx.Observable

interface BaseReportService {
    /**
     * Reports time for a book that is not on the shelf, so no chapter position or overall progress
     * is sent. lectureTextTime is a Long while the other times are Int. Every parameter from
     * wordCount onward has a default, and defaults declared in an interface can't be redefined by
     * an implementation.
     */
    @JSONEncoded
    @POST("/book/read")
    fun ReadBookNotInShelf(
            @JSONField("bookId") bookId: String,
            @JSONField("reviewId") reviewId: String,
            @JSONField("readingTime") readingTime: Int,
            @JSONField("ttsTime") ttsTime: Int,
            @JSONField("lectureTime") lectureTime: Int,
            @JSONField("lectureTextTime") lectureTextTime: Long,
            @JSONField("novalTime") novalTime: Int,
            @JSONField("voiceType") voiceType: Int,
            @JSONField("timestamp") timestamp: Long,
            @JSONField("random") random: Int,
            @JSONField("signature") signature: String,
            @JSONField("autoTime") autoTime: Int,
            @JSONField("chapterProgress") chapterProgress: Int,
            @JSONField("wordCount") wordCount: Int = 0,
            @JSONField("hours") hours: List<Hour>? = null,
            @JSONField("deviceId") deviceId: String? = null,
            @JSONField("risk") risk: Int? = null,
            @JSONField("appId") appId: String? = null,
            @JSONField("recordCreateTimeZone") recordCreateTimeZone: String? = null
    ): Observable<BooleanResult>

    /**
     * Sends both chapterProgress and overall progress, plus an optional currentProgress. This
     * overload shares its name with the next one, and a positional call resolves by type at each
     * position. Here position 12 is progress (Int), but in the next overload it is appId (String).
     */
    @JSONEncoded
    @POST("/book/read")
    fun ReadBookInShelf(
            @JSONField("bookId") bookId: String,
            @JSONField("chapterUid") chapterUid: Int,
            @JSONField("chapterIdx") chapterIdx: Int,
            @JSONField("reviewId") reviewId: String,
            @JSONField("chapterOffset") chapterOffset: Int,
            @JSONField("readingTime") readingTime: Int,
            @JSONField("ttsTime") ttsTime: Int,
            @JSONField("lectureTime") lectureTime: Int,
            @JSONField("lectureTextTime") lectureTextTime: Long,
            @JSONField("novalTime") novalTime: Int,
            @JSONField("chapterProgress") chapterProgress: Int,
            @JSONField("progress") progress: Int,
            @JSONField("appId") appId: String,
            @JSONField("installId") installId: String,
            @JSONField("bookVersion") bookVersion: Int,
            @JSONField("summary") summary: String,
            @JSONField("isLecture") isLecture: Int,
            @JSONField("voiceType") voiceType: Int,
            @JSONField("timestamp") timestamp: Long,
            @JSONField("random") random: Int,
            @JSONField("signature") signature: String,
            @JSONField("autoTime") autoTime: Int,
            @JSONField("isStoryFeed") isStoryFeed: Int = 0,
            @JSONField("wordCount") wordCount: Int = 0,
            @JSONField("curType") curType: String? = null,
            @JSONField("hours") hours: List<Hour>? = null,
            @JSONField("deviceId") deviceId: String? = null,
            @JSONField("risk") risk: Int? = null,
            @JSONField("recordCreateTimeZone") recordCreateTimeZone: String? = null,
            @JSONField("currentProgress") currentProgress: Int? = null
    ): Observable<BooleanResult>

    /**
     * Uses the same endpoint as the overload above. It has no progress or currentProgress field,
     * and chapterProgress comes right after chapterOffset.
     */
    @JSONEncoded
    @POST("/book/read")
    fun ReadBookInShelf(
            @JSONField("bookId") bookId: String,
            @JSONField("chapterUid") chapterUid: Int,
            @JSONField("chapterIdx") chapterIdx: Int,
            @JSONField("reviewId") reviewId: String,
            @JSONField("chapterOffset") chapterOffset: Int,
            @JSONField("chapterProgress") chapterProgress: Int,
            @JSONField("readingTime") readingTime: Int,
            @JSONField("ttsTime") ttsTime: Int,
            @JSONField("lectureTime") lectureTime: Int,
            @JSONField("lectureTextTime") lectureTextTime: Long,
            @JSONField("novalTime") novalTime: Int,
            @JSONField("appId") appId: String,
            @JSONField("installId") installId: String,
            @JSONField("bookVersion") bookVersion: Int,
            @JSONField("summary") summary: String,
            @JSONField("isLecture") isLecture: Int,
            @JSONField("voiceType") voiceType: Int,
            @JSONField("timestamp") timestamp: Long,
            @JSONField("random") random: Int,
            @JSONField("signature") signature: String,
            @JSONField("autoTime") autoTime: Int,
            @JSONField("isStoryFeed") isStoryFeed: Int = 0,
            @JSONField("wordCount") wordCount: Int = 0,
            @JSONField("curType") curType: String? = null,
            @JSONField("hours") hours: List<Hour>? = null,
            @JSONField("deviceId") deviceId: String? = null,
            @JSONField("risk") risk: Int? = null,
            @JSONField("recordCreateTimeZone") recordCreateTimeZone: String? = null
    ): Observable<BooleanResult>

    /**
     * Marks a book finished through /book/read. It sends the position, summary, progress and
     * readingTime, but no TTS, lecture or hourly fields. Unlike the other /book/read calls, it
     * decodes the reply as BookReadResult. Yes/no values here and elsewhere, such as finish and
     * isResendReadingInfo, are Ints.
     */
    @JSONEncoded
    @POST("/book/read")
    fun ReadBookMarkFinishReading(
            @JSONField("bookId") bookId: String,
            @JSONField("bookVersion") bookVersion: Int,
            @JSONField("finish") finish: Int,
            @JSONField("appId") appId: String,
            @JSONField("chapterUid") chapterUid: Int,
            @JSONField("chapterIdx") chapterIdx: Int,
            @JSONField("chapterOffset") chapterOffset: Int,
            @JSONField("summary") summary: String,
            @JSONField("progress") progress: Int,
            @JSONField("readingTime") readingTime: Int,
            @JSONField("isResendReadingInfo") isResendReadingInfo: Int,
            @JSONField("timestamp") timestamp: Long,
            @JSONField("random") random: Int,
            @JSONField("signature") signature: String,
            @JSONField("curType") curType: String? = null
    ): Observable<BookReadResult>

    /**
     * The key comes from the annotation, not the parameter name, so from goes out as source. This
     * call carries no timestamp, random or signature fields.
     */
    @JSONEncoded
    @POST("/logReport")
    fun logReportBookAction(
            @JSONField("bookId") bookId: String,
            @JSONField("action") action: String,
            @JSONField("source") from: String,
            @JSONField("bookType") bookType: Int): Observable<BooleanResult>

    /**
     * The list goes out as the books field, with a single timestamp, random and signature for the
     * whole batch rather than one set per book.
     */
    @JSONEncoded
    @POST("/book/batchUploadProgress")
    fun batchUploadProgress(
            @JSONField("books") booksProgresses: List<BaseBookReadPostBody>,
            @JSONField("timestamp") timestamp: Long,
            @JSONField("random") random: Int,
            @JSONField("signature") signature: String,
            @JSONField("recordCreateTimeZone") recordCreateTimeZone: String? = null
    ): Observable<BooleanResult>

    /**
     * status, finishInfo, isCancel and auto are all Ints, with auto defaulting to 0. The reply
     * decodes to ReadStatus.
     */
    @JSONEncoded
    @POST("/book/markstatus")
    fun ReadBookMarkStatus(
            @JSONField("bookId") bookId: String,
            @JSONField("status") status: Int,
            @JSONField("finishInfo") finishInfo: Int,
            @JSONField("isCancel") isCancel: Int,
            @JSONField("auto") auto: Int = 0): Observable<ReadStatus>

    /**
     * Sends token as an Int query parameter; the reply decodes to EncryptParam.
     */
    @GET("/config")
    fun syncEncryptParam(@Query("token") token: Int): Observable<EncryptParam>

    /**
     * ProgressResult is also the element type that
     * ReportServiceInterface.syncProgressAndReadingData returns.
     */
    @GET("/book/getProgress")
    fun LoadProgress(@Query("bookId") bookId: String): Observable<ProgressResult>
}
