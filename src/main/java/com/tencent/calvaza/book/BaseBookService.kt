/*
 * Retrofit interface for book endpoints: in-book search, book info, update checks, similar books,
 * tags, reader tips and ads, footers, share data, the secret flag and pay times. Each method
 * returns an RxJava 1 Observable of the decoded body, except getShareQRCode, which returns the raw
 * Response. GET methods send their arguments as query parameters, while JSONEncoded POST methods
 * build a JSON body from the JSONField names. Several methods share a path and differ only in
 * their parameters and result type.
 */
package com.tencent.calvaza.book

import com.tencent.calvaza.book.domain.BookPromote
import com.tencent.calvaza.book.domain.RemindWords
import com.tencent.calvaza.book.domain.ShareProgressData
import com.tencent.calvaza.book.domain.SubscribeResult
import com.tencent.calvaza.book.model.BookChapterReadContent
import com.tencent.calvaza.book.model.BookInfoList
import com.tencent.calvaza.book.model.BookPayTimeList
import com.tencent.calvaza.book.model.BookTagList
import com.tencent.calvaza.book.model.ContentSearchResultList
import com.tencent.calvaza.book.model.InterestBookList
import com.tencent.calvaza.storesearchservice.model.SimilarSearchBookList
import com.tencent.calvaza.model.customizeDomain.BookFoot
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import com.tencent.calvaza.reader.domain.ReaderAdBanner
import com.tencent.calvaza.reader.domain.ReaderTips

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.JSONEncoded
import retrofit2.http.JSONField
import retrofit2.http.POST
import retrofit2.http.Query

import rx.Observable

interface BaseBookService {

    @GET("/book/search")
    fun contentSearch(
        @Query("bookId") bookId: String,
        @Query("keyword") keyword: String,
        @Query("maxIdx") maxIndex: Int,
        @Query("count") count: Int): Observable<ContentSearchResultList>

    @JSONEncoded
    @POST("/book/infos")
    fun GetBookInfos(@JSONField("bookIds") bookIds: Iterable<String>): Observable<BookInfoList>

    /**
     * One of three GetBookInfo overloads on /book/info, chosen by argument count; fromServer is
     * sent under the name myzy.
     */
    @GET("/book/info")
    fun GetBookInfo(
            @Query("bookId") bookId: String,
            @Query("myzy") fromServer: Int,
            @Query("source") source: String): Observable<BookPromote>

    /**
     * The three Iterables go out as separate JSON arrays; nothing here checks that they have the
     * same length.
     */
    @JSONEncoded
    @POST("/book/lastchapteridx")
    fun GetBookUpdate(
            @JSONField("bookIds") bookIds: Iterable<String>,
            @JSONField("lastChapterIdxs") lastChapterIndexes: Iterable<Int>,
            @JSONField("synckeys") syncKeys: Iterable<Long>
    ) : Observable<BookUpdateList>

    @GET("/book/info")
    fun GetBookInfo(@Query("bookId") bookId: String): Observable<BookPromote>

    @GET("/book/info")
    fun GetBookInfo(
            @Query("bookId") bookId: String,
            @Query("myzy") fromServer: Int): Observable<BookPromote>

    /**
     * This path has no leading slash, so Retrofit resolves it relative to the base URL's path,
     * while slashed paths resolve from the host root.
     */
    @GET("book/chapterread")
    fun GetChapterReadContent(@Query("bookId") bookId: String, @Query("reviewId") reviewId: String): Observable<BookChapterReadContent>

    @JSONEncoded
    @POST("/book/notfound")
    fun NotFound(@JSONField("title") title: String, @JSONField("author") author: String): Observable<BooleanResult>

    /**
     * Posts to the same /book/notfound as NotFound but adds globalId and decodes the reply as
     * SubscribeResult.
     */
    @JSONEncoded
    @POST("/book/notfound")
    fun subscribeBook(@JSONField("globalId") globalId: String, @JSONField("title") title: String, @JSONField("author") author: String): Observable<SubscribeResult>

    @GET("/book/similar")
    fun similar(
            @Query("bookId") bookId: String,
            @Query("maxIdx") maxIdx: Int,
            @Query("count") count: Int): Observable<SimilarSearchBookList>

    /**
     * Shares /book/similar with similar but sends a different query set and decodes the reply as
     * InterestBookList.
     */
    @GET("/book/similar")
    fun interest(
            @Query("bookId") bookId: String,
            @Query("count") count: Int,
            @Query("recommendList") recommendList: Int,
            @Query("isPromote") isPromote: Int): Observable<InterestBookList>

    /**
     * Also lacks a leading slash, so it resolves relative to the base URL path like
     * GetChapterReadContent.
     */
    @GET("book/tags")
    fun GetBookTags(@Query("bookId") bookId: String): Observable<BookTagList>

    @GET("/reader/tips")
    fun getReaderTips(@Query("bookId") bookId: String, @Query("from") from: String): Observable<ReaderTips>

    @GET("/book/readinfo")
    fun getShareFinishedBookInfo(
            @Query("bookId") bookId: String,
            @Query("finishedBookCount") finishedBookCount: Int,
            @Query("finishedBookIndex") finishedBookIndex: Int,
            @Query("finishedDate") finishedDate: Int,
            @Query("noteCount") noteCount: Int,
            @Query("readingBookIndex") readingBookIndex: Int): Observable<ShareProgressData>

    @GET("/book/readinfo")
    fun getShareQRCode(
                        @Query("qrCode") qrCode: Int,
                        @Query("appid") appid: String,
                        @Query("scene") scene: String,
                        @Query("page") page: String,
                        @Query("width") width: Int): Observable<Response<ResponseBody>>

    @GET("/reading/remindWords")
    fun getRemindWords(): Observable<RemindWords>

    @GET("/reader/ad")
    fun getReaderAd(@Query("bookId") bookId: String): Observable<ReaderAdBanner>

    @GET("/book/footer")
    fun getBookFoot(@Query("bookId") bookId: String): Observable<BookFoot>

    /**
     * The private flag is sent as an Int under the JSON name private.
     */
    @JSONEncoded
    @POST("/book/secret")
    fun AddSecretBook(@JSONField("bookIds") bookIds: List<String>, @JSONField("private") isPrivate: Int): Observable<BooleanResult>

    /**
     * bookIds is a single String, unlike the Iterable lists elsewhere, so the caller must join any
     * list of ids before the call.
     */
    @GET("/book/paytime")
    fun getBooksPayTime(@Query("bookIds") bookIds: String): Observable<BookPayTimeList>

    /**
     * Recommends a book to the discover feed (isCancel 0) or takes it back (isCancel 1), in the
     * shape of the book list's /booklist/shareToDiscover; private carries the book's secret flag as
     * /book/secret names it.
     */
    // Path worked out from the name (no file shows it).
    @JSONEncoded
    @POST("/book/shareToDiscover")
    fun RecommendBookToDiscover(@JSONField("bookId") bookId: String, @JSONField("isCancel") isCancel: Int, @JSONField("private") isPrivate: Int): Observable<BooleanResult>
}
