/*
 * Declares the Retrofit HTTP calls that load and report a book's reading progress, log book
 * actions, mark a book finished and fetch an EncryptParam config, each returning an RxJava
 * Observable that makes the request when subscribed. GET calls put their arguments in the query
 * string. POST calls are marked @JSONEncoded and tag each argument with the JSON key it is sent
 * under. Several differently shaped calls share /book/read and two share /book/uploadProgress, so
 * only the set of keys sent tells those requests apart. The timestamp, random and signature values
 * come from the caller; nothing here computes them.
 */
package com.tencent.calvaza.book

import com.tencent.calvaza.book.domain.BaseBookReadPostBody
import com.tencent.calvaza.book.domain.EncryptParam
import com.tencent.calvaza.book.domain.LectureProgressInfo
import com.tencent.calvaza.book.domain.ProgressResult
import com.tencent.calvaza.book.domain.ReadProgressInfo
import com.tencent.calvaza.kvDomain.customize.BookProgressInfo
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult

import retrofit2.http.GET
import retrofit2.http.JSONEncoded
import retrofit2.http.JSONField
import retrofit2.http.POST
import retrofit2.http.Query

import rx.Observable

interface BaseReportService {
    @GET("/book/getProgress")
    fun LoadProgress(@Query("bookId") bookId: String): Observable<ProgressResult>

    /**
     * Shares /book/read with the ReadBook* calls below, but sends only bookId and returnProgress
     * and parses the reply as ReadProgressInfo instead of a BooleanResult.
     */
    @POST("/book/read")
    @JSONEncoded
    fun GetReadBookProgress(@JSONField("bookId") bookId: String, @JSONField("returnProgress") returnProgress: Int): Observable<ReadProgressInfo>

    @POST("/logReport")
    @JSONEncoded
    fun logReportBookAction(@JSONField("bookId") bookId: String, @JSONField("action") action: String, @JSONField("source") source: String, @JSONField("bookType") bookType: Int): Observable<BooleanResult>

    @GET("/config")
    fun syncEncryptParam(@Query("token") token: Int): Observable<EncryptParam>

    /**
     * Sends progress for several books in one request: the list goes under "books", with a single
     * timestamp, random and signature covering the whole batch.
     */
    @POST("/book/batchUploadProgress")
    @JSONEncoded
    fun batchUploadProgress(@JSONField("books") books: List<BaseBookReadPostBody>, @JSONField("timestamp") timestamp: Long, @JSONField("random") random: Int, @JSONField("signature") signature: String): Observable<BooleanResult>

    @POST("/book/setfinish")
    @JSONEncoded
    fun ReadBookForceMarkFinish(@JSONField("bookId") bookId: String, @JSONField("isCancel") isCancel: Int): Observable<BooleanResult>

    /**
     * Same path as UploadTTSProgress; only the payload key, "lecture" here and "tts" there,
     * separates the two uploads.
     */
    @POST("/book/uploadProgress")
    @JSONEncoded
    fun UploadLectureProgress(@JSONField("bookId") bookId: String, @JSONField("lecture") lecture: LectureProgressInfo): Observable<BooleanResult>

    @POST("/book/uploadProgress")
    @JSONEncoded
    fun UploadTTSProgress(@JSONField("bookId") bookId: String, @JSONField("tts") tts: BookProgressInfo): Observable<BooleanResult>

    /**
     * Sends the finish flag through /book/read along with the chapter position, progress, reading
     * time and the signing fields.
     */
    @POST("/book/read")
    @JSONEncoded
    fun ReadBookMarkFinishReading(@JSONField("bookId") bookId: String, @JSONField("bookVersion") bookVersion: Int, @JSONField("finish") finish: Int, @JSONField("appId") appId: String, @JSONField("chapterUid") chapterUid: Int, @JSONField("chapterIdx") chapterIdx: Int, @JSONField("chapterOffset") chapterOffset: Int, @JSONField("summary") summary: String, @JSONField("progress") progress: Int, @JSONField("readingTime") readingTime: Int, @JSONField("isResendReadingInfo") isResendReadingInfo: Int, @JSONField("timestamp") timestamp: Long, @JSONField("random") random: Int, @JSONField("signature") signature: String): Observable<BooleanResult>

    /**
     * One of two overloads with this name. This one has 19 parameters and no "progress" key; the
     * next has 20 and adds "progress", so Kotlin picks between them by the argument list.
     */
    @POST("/book/read")
    @JSONEncoded
    fun ReadBookInShelf(@JSONField("bookId") bookId: String, @JSONField("chapterUid") chapterUid: Int, @JSONField("chapterIdx") chapterIdx: Int, @JSONField("reviewId") reviewId: String, @JSONField("chapterOffset") chapterOffset: Int, @JSONField("chapterProgress") chapterProgress: Int, @JSONField("readingTime") readingTime: Int, @JSONField("ttsTime") ttsTime: Int, @JSONField("lectureTime") lectureTime: Int, @JSONField("novalTime") novalTime: Int, @JSONField("appId") appId: String, @JSONField("bookVersion") bookVersion: Int, @JSONField("summary") summary: String, @JSONField("isLecture") isLecture: Int, @JSONField("voiceType") voiceType: Int, @JSONField("timestamp") timestamp: Long, @JSONField("random") random: Int, @JSONField("signature") signature: String, @JSONField("isStoryFeed") isStoryFeed: Int): Observable<BooleanResult>

    @POST("/book/read")
    @JSONEncoded
    fun ReadBookInShelf(@JSONField("bookId") bookId: String, @JSONField("chapterUid") chapterUid: Int, @JSONField("chapterIdx") chapterIdx: Int, @JSONField("reviewId") reviewId: String, @JSONField("chapterOffset") chapterOffset: Int, @JSONField("readingTime") readingTime: Int, @JSONField("ttsTime") ttsTime: Int, @JSONField("lectureTime") lectureTime: Int, @JSONField("novalTime") novalTime: Int, @JSONField("chapterProgress") chapterProgress: Int, @JSONField("progress") progress: Int, @JSONField("appId") appId: String, @JSONField("bookVersion") bookVersion: Int, @JSONField("summary") summary: String, @JSONField("isLecture") isLecture: Int, @JSONField("voiceType") voiceType: Int, @JSONField("timestamp") timestamp: Long, @JSONField("random") random: Int, @JSONField("signature") signature: String, @JSONField("isStoryFeed") isStoryFeed: Int): Observable<BooleanResult>

    /**
     * For a book that is not on the shelf: no chapter position, appId or bookVersion, only the
     * time counters, reviewId and voiceType plus the signing fields.
     */
    @POST("/book/read")
    @JSONEncoded
    fun ReadBookNotInShelf(@JSONField("bookId") bookId: String, @JSONField("reviewId") reviewId: String, @JSONField("readingTime") readingTime: Int, @JSONField("ttsTime") ttsTime: Int, @JSONField("lectureTime") lectureTime: Int, @JSONField("novalTime") novalTime: Int, @JSONField("voiceType") voiceType: Int, @JSONField("timestamp") timestamp: Long, @JSONField("random") random: Int, @JSONField("signature") signature: String): Observable<BooleanResult>
}
