/*
 * Declares the book-related HTTP endpoints as a Retrofit service interface, and each method
 * returns an RxJava 1 Observable that makes the call once it is subscribed. GET methods place
 * their arguments in the query string with @Query, while POST methods marked @JSONEncoded name
 * each argument with @JSONField instead. Several endpoints are reached through more than one
 * method, and these differ only in the extra parameters they send: /book/search, /book/info,
 * /book/readinfo, /book/notfound, trans/pdfepub and /comm/record. Kotlin default values on
 * parameters apply only to Kotlin callers, and Retrofit sends whatever value the call ends up
 * with.
 */
package com.tencent.calvaza.bookservice.model

import com.alibaba.fastjson.JSONObject
import com.tencent.calvaza.book.domain.BookChapterReadContent
import com.tencent.calvaza.book.domain.BookInfoList
import com.tencent.calvaza.book.domain.BookPayTimeList
import com.tencent.calvaza.book.domain.BookPromote
import com.tencent.calvaza.book.domain.BookTagList
import com.tencent.calvaza.book.domain.BookUpdateList
import com.tencent.calvaza.book.domain.EnBookTranslateRes
import com.tencent.calvaza.book.domain.EnReference
import com.tencent.calvaza.book.domain.ReaderTips
import com.tencent.calvaza.book.domain.RemindWords
import com.tencent.calvaza.book.domain.ShareProgressData
import com.tencent.calvaza.book.domain.SubscribeResult
import com.tencent.calvaza.bookservice.domain.BookTransRecord
import com.tencent.calvaza.bookservice.domain.StatusResult
import com.tencent.calvaza.model.customize.BookFoot
import com.tencent.calvaza.model.customize.BookUnderline
import com.tencent.calvaza.model.customize.TrailValue
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import com.tencent.calvaza.store.domain.BookContentInfo

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.JSONEncoded
import retrofit2.http.JSONField
import retrofit2.http.POST
import retrofit2.http.Query

import rx.Observable

interface BaseBookService {
    @POST("/book/infos")
    @JSONEncoded
    fun GetBookInfos(@JSONField("bookIds") bookIds: Iterable<String>): Observable<BookInfoList>

    @POST("/book/secret")
    @JSONEncoded
    fun AddSecretBook(@JSONField("bookIds") bookIds: List<String>,
                      @JSONField("albumIds") albumIds: List<String>, @JSONField("private") secret: Int): Observable<BooleanResult>

    /**
     * Paged search inside one book, where maxIdx and count bound the page. fragmentSize defaults
     * to 100. It shares its path with contentCountSearch and contentLocate, and all three parse
     * the same ContentSearchResultListInterface.
     */
    @GET("/book/search")
    fun contentSearch(@Query("bookId") bookId: String,
                      @Query("keyword") keyword: String,
                      @Query("maxIdx") maxSearchIdx: Int,
                      @Query("count") count: Int,
                      @Query("fragmentSize") fragmentSize: Int = 100): Observable<ContentSearchResultListInterface>

    /**
     * The same GET as contentSearch, but it sends no maxIdx or count, and onlyCount defaults to 1.
     */
    @GET("/book/search")
    fun contentCountSearch(@Query("bookId") bookId: String,
                           @Query("keyword") keyword: String,
                           @Query("onlyCount") onlyCount: Int = 1,
                           @Query("fragmentSize") fragmentSize: Int = 100): Observable<ContentSearchResultListInterface>

    /**
     * Unlike the two GET searches, this one POSTs to /book/search and carries a BookContentInfo as
     * a body field. isLocate defaults to 1.
     */
    @POST("/book/search")
    @JSONEncoded
    fun contentLocate(@JSONField("bookId") bookId: String,
                      @JSONField("keyword") keyword: String,
                      @JSONField("bookContentInfo") bookContentInfo: BookContentInfo,
                      @JSONField("isLocate") isLocate: Int = 1): Observable<ContentSearchResultListInterface>


    /**
     * The three /book/info overloads add one query parameter at a time, first myzy and then
     * source, on top of bookId. Each one parses a BookPromote.
     */
    @GET("/book/info")
    fun GetBookInfo(@Query("bookId") bookId: String): Observable<BookPromote>

    @GET("/book/info")
    fun GetBookInfo(@Query("bookId") bookId: String,
                    @Query("myzy") myzy: Int): Observable<BookPromote>

    @GET("/book/info")
    fun GetBookInfo(@Query("bookId") bookId: String, @Query("myzy") myzy: Int, @Query("source") source: String): Observable<BookPromote>

    @GET("/reader/tips")
    fun getReaderTips(@Query("bookId") bookId: String,
                      @Query("from") from: String): Observable<ReaderTips>

    /**
     * The three Iterables are sent as separate JSON arrays. Nothing here pairs an id with its
     * chapter index or synckey, so any match by position depends on the caller building them in
     * the same order.
     */
    @POST("/book/lastchapteridx")
    @JSONEncoded
    fun GetBookUpdate(@JSONField("bookIds") bookIds: Iterable<String>,
                      @JSONField("lastChapterIdxs") chapterIdx: Iterable<Int>,
                      @JSONField("synckeys") synckeys: Iterable<Long>): Observable<BookUpdateList>

    /**
     * The path has no leading slash, so Retrofit resolves it against the base URL's path rather
     * than the host root. The same applies to book/chapterread and trans/pdfepub.
     */
    @GET("book/tags")
    fun GetBookTags(@Query("bookId") bookId: String): Observable<BookTagList>

    @GET("book/chapterread")
    fun GetChapterReadContent(@Query("bookId") bookId: String,
                              @Query("reviewId") reviewId: String): Observable<BookChapterReadContent>

    @GET("/book/readinfo")
    fun GetShareFinishedBookInfo(@Query("bookId") bookId: String,
                                 @Query("finishedBookCount") finishedBookCount: Int,
                                 @Query("finishedBookIndex") finishedBookIndex: Int,
                                 @Query("finishedDate") finishedDate: Int,
                                 @Query("noteCount") noteCount: Int,
                                 @Query("readingBookIndex") readingBookIndex: Int,
                                 @Query("readingDetail") readingDetail: Int): Observable<ShareProgressData>

    /**
     * Uses the same path as GetShareFinishedBookInfo, but it returns the raw
     * Response<ResponseBody>. The caller therefore reads the status and the body bytes itself, and
     * must close the body.
     */
    @GET("/book/readinfo")
    fun GetShareQRCode(@Query("qrCode") qrCode: Int,
                       @Query("appid") appid: String,
                       @Query("scene") scene: String,
                       @Query("page") page: String,
                       @Query("width") width: Int): Observable<Response<ResponseBody>>

    @GET("/book/paytime")
    fun getBooksPayTime(@Query("bookIds") bookIds: String): Observable<BookPayTimeList>

    /**
     * 获取阅读期间的提示语
     */
    @GET("/reading/remindWords")
    fun getRemindWords(): Observable<RemindWords>

    @GET("/book/similar")
    fun interest(@Query("bookId") bookId: String,
                 @Query("count") count: Int,
                 @Query("recommendList") recommendList: Int,
                 @Query("isPromote") isPromote: Int,
                 @Query("sessionId") sessionId: String = ""): Observable<InterestBookListInterface>

    /**
     * NotFound and subscribeBook both POST to /book/notfound. subscribeBook also sends the id
     * under "globalId" and parses a SubscribeResult instead of a BooleanResult.
     */
    @JSONEncoded
    @POST("/book/notfound")
    fun NotFound(@JSONField("title") title: String,
                 @JSONField("author") author: String): Observable<BooleanResult>

    @JSONEncoded
    @POST("/book/notfound")
    fun subscribeBook(@JSONField("globalId") bookId: String,
                      @JSONField("title") title: String,
                      @JSONField("author") author: String): Observable<SubscribeResult>

    /**
     * The reply stays a fastjson JSONObject, so callers read its fields by name. scene defaults to
     * 0.
     */
    @GET("/predict/readtime")
    fun bookRemainTime(@Query("bookId") bookId: String, @Query("chapterUid") chapterUid: Int,
                       @Query("chapterPercent") chapterPercent: Int, @Query("scene") scene: Int = 0): Observable<JSONObject>

    @GET("/book/footer")
    fun getBookFoot(@Query("bookId") bookId: String): Observable<BookFoot>

    @GET("/book/underlines")
    fun BookUnderlines(@Query("bookId") bookId: String, @Query("chapterUid") chapterUid: Int, @Query("synckey") synckey: Long): Observable<BookUnderline>

    @POST("/book/setting")
    @JSONEncoded
    fun bookSetting(@JSONField("bookIds") bookId: List<String>, @JSONField("hideReview") hideReview: Int): Observable<BooleanResult>

    @POST("/en/bookread")
    @JSONEncoded
    fun EnReadBook(@JSONField("bookId") bookId: String, @JSONField("read") read: List<EnBookTranslateRes.EnBookTranslateStatus>, @JSONField("reference") reference: EnReference, @JSONField("freeTrial") freeTrial: Int): Observable<EnBookTranslateRes>

    @GET("trans/pdfepub")
    fun transPdfEpub(@Query("cbid") bookId: String, @Query("transFormat") transFormat: String = "epubTranslate", @Query("uid") uid: Int, @Query("offset") offset: Int? = null, @Query("pollPdf2Epub") pollPdf2Epub: Int? = null): Observable<BookTransRecord>

    /**
     * Calling transPdfEpub with only a book id reaches this overload, because the other overload
     * has no default for uid. This one sends transType and parses a BooleanResult.
     */
    @GET("trans/pdfepub")
    fun transPdfEpub(@Query("cbid") bookId: String, @Query("transFormat") transFormat: String = "epubTranslate", @Query("transType") transType: String = "epubTranslate"): Observable<BooleanResult>

    @GET("/pdf2epub/notify")
    fun bookTransNotify(@Query("cbid") bookId: String): Observable<StatusResult>

    /**
     * The three /comm/record methods share one path and are told apart by the cmd field. Here a
     * key with "get" reads one TrailValue.
     */
    @POST("/comm/record")
    @JSONEncoded
    fun CommonRecordGet(@JSONField("key") key: String, @JSONField("cmd") cmd: String = "get"): Observable<TrailValue>

    /**
     * Writes a TrailValue with cmd "set", sending a timestamp and a signature along with it. The
     * reply is a list of strings.
     */
    @POST("/comm/record")
    @JSONEncoded
    fun CommonRecordSet(@JSONField("key") key: String,
                        @JSONField("value") value: TrailValue,
                        @JSONField("timestamp") timestamp: Long,
                        @JSONField("signature") signature: String,
                        @JSONField("cmd") cmd: String = "set"): Observable<List<String>>

    /**
     * Sends only cmd, with no key, and parses the reply as a map from key to TrailValue.
     */
    @POST("/comm/record")
    @JSONEncoded
    fun CommonRecordAll(@JSONField("cmd") cmd: String = "get"): Observable<Map<String, TrailValue>>
}
