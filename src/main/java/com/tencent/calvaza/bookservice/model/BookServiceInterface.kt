/*
 * Declares the book service contract that callers work against: lookups and saves for Book and
 * BookExtra records, reading data, content search, chapter underlines, sharing and common records.
 * Methods that return plain values or Unit hand back their result directly, while those that
 * return an rx Observable deliver it through a subscription. Several methods are overloaded by a
 * single id versus a list, or by a Book versus its id. Default arguments let callers leave off
 * trailing flags. The Cursor helpers near the end are member extensions, so they resolve only
 * where an instance of this interface is an implicit receiver.
 */
package com.tencent.calvaza.bookservice.model

import android.database.Cursor

import com.alibaba.fastjson.JSONObject
import com.tencent.calvaza.book.domain.BookPromote
import com.tencent.calvaza.book.domain.BookUpdateList
import com.tencent.calvaza.book.domain.ReaderTips
import com.tencent.calvaza.book.domain.ShareProgressData
import com.tencent.calvaza.book.domain.TranslateMode
import com.tencent.calvaza.bookservice.domain.ContentSearchResultInterface
import com.tencent.calvaza.bookservice.domain.RangedUnderLine
import com.tencent.calvaza.bookservice.domain.ReadConfigInterface
import com.tencent.calvaza.model.customize.BookFoot
import com.tencent.calvaza.model.customize.TrailValue
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.model.domain.Chapter
import moai.rx.ObservableResult
import com.tencent.calvaza.storage.ReaderStorageInterface
import com.tencent.calvaza.store.domain.BookContentInfo

import okhttp3.ResponseBody

import retrofit2.Response

import rx.Observable

interface BookServiceInterface {

    fun subscribe(bookId: String, title: String, author: String): Observable<Int>

    /**
     * trial defaults to false, so a three-argument call is the non-trial case; the Boolean comes
     * back directly rather than through an Observable.
     */
    fun transToTranslateMode(book: Book, open: Boolean, translateMode: TranslateMode, trial: Boolean = false): Boolean

    fun getBook(bookId: String): Book?

    fun loadBookInfo(bookId: String): Observable<ObservableResult<Book>>

    fun loadBookInfoWithGift(book: Book): Observable<Book>

    fun loadAuthorFlyleaf(book: Book): Observable<Book>

    fun loadAuthorReview(bookId: String): Observable<Book>

    fun getBookInfoFromDB(bookId: String): Book?

    fun getBookInfo(bookId: String): Observable<Book>

    fun getNetworkBookInfoWithExtra(bookId: String,
                                    source: String?): Observable<Book>

    fun getLocalBookInfo(bookId: String): Observable<Book>

    /**
     * The vararg accepts any number of ids, including none, and all the resulting books come
     * through one Observable<Book>.
     */
    fun getNetworkBookInfo(vararg bookIds: String): Observable<Book>

    /**
     * fromPdf defaults to false, so existing two-argument callers keep the non-PDF path.
     */
    fun getMyReadingData(bookId: String,
                         fromNetwork: Boolean,
                         fromPdf: Boolean = false): Observable<BookExtra>

    /**
     * The raw Retrofit Response is returned, so the caller checks the status itself and reads the
     * ResponseBody, which OkHttp requires to be closed once consumed.
     */
    fun getShareQRCode(qrCode: Int, appid: String, scene: String, page: String, width: Int): Observable<Response<ResponseBody>>

    /**
     * scene defaults to 0 when omitted.
     */
    fun getBookRemainTime(bookId: String, chapterUid: Int, chapterPercent: Int, scene: Int = 0): Observable<JSONObject>

    fun getBooks(bookIds: List<String>): MutableList<Book>

    fun saveBookInfo(book: Book?)

    fun saveBook(book: Book)

    fun saveBookAsync(book: Book)

    fun getBookById(id: Int): Book?

    fun addSecretBook(bookIds: List<String>, albumIds: List<String>, secret: Boolean): Observable<Boolean>

    fun addSecretBook(bookId: String, secret: Boolean): Observable<Boolean>

    /**
     * All four parameters are nullable, and storage and config default to null, so callers may
     * pass only the chapter and book.
     */
    fun reTypeSetting(chapter: Chapter?, book: Book?,
                      storage: ReaderStorageInterface? = null,
                      config :ReadConfigInterface? = null):
            Observable<Int>

    fun listBooks(bookIds: List<String>): Observable<MutableList<Book>>

    fun getBookFootInfo(bookId: String): Observable<BookFoot>

    fun isBookFinishReading(bookId: String): Boolean

    fun updateBookFinishReading(bookId: String, isFinished: Boolean)

    fun bookShowReview(bookId: String, show: Boolean): Observable<Boolean>

    fun deleteBookInfo(book: Book)

    /**
     * The list overload returns a MutableList, while the single-id overload below returns a
     * nullable BookExtra.
     */
    fun getBookExtra(bookIds: List<String>): MutableList<BookExtra>

    fun getBookExtra(bookId: String): BookExtra?

    fun saveBookExtra(book: Book?, bookPromote: BookPromote)

    fun saveBookExtra(bookExtra: BookExtra?)

    fun saveBookExtraAsync(bookExtra: BookExtra?)

    fun syncReaderTips(bookId: String, from:String): Observable<ReaderTips>

    /**
     * A non-null Cursor is returned, and whoever finishes with it must close it.
     */
    fun getLectureListCursor(bookId: String, userVid: String): Cursor

    /**
     * Overloaded so a caller can pass either a nullable Book or just its id.
     */
    fun getBookCurrentVersion(book: Book?): Int

    fun getBookCurrentVersion(bookId: String): Int

    /**
     * count defaults to 3 and sessionId has a default, so only bookId is required.
     */
    fun getPromoteBookList(bookId: String, count: Int = 3, sessionId: String = ""): Observable<InterestBookListInterface>

    /**
     * The Observable may emit null, so subscribers must handle a missing result.
     */
    fun contentLocatePos(bookId: String, info: BookContentInfo): Observable<ContentSearchResultInterface?>

    fun contentSearch(bookId: String, keyword: String): Observable<ContentSearchResultListInterface>

    fun contentCountSearch(bookId: String, keyword: String): Observable<ContentSearchResultListInterface>

    /**
     * oldData is nullable and mutable, so the caller may pass null when it has no earlier results.
     */
    fun contentSearchLoadMore(bookId: String, keyword: String, oldData: MutableList<ContentSearchResultInterface>?):
            Observable<ContentSearchResultListInterface>

    fun updateBookSoldOut(bookId: String, soldOut: Int)

    fun getBookUpdate(bookIds: Iterable<String>,
                      chapterIdx: Iterable<Int>,
                      synckeys: Iterable<Long>): Observable<BookUpdateList>

    fun updateBookSubscribeIdx(book: Book, idx: Int)

    fun downloadAuthorFlyleaf(bookId: String, authorFlyleafUrl: String)

    fun getShareFinishedBookInfo(bookId: String, finishedBookCount: Int, finishedBookIndex: Int,
                                 finishedDate: Int, noteCount: Int, readingBookIndex: Int, readingDetail: Int): Observable<ShareProgressData>

    fun updateBookOfflineStatus(bookId: String, type: Int, offlineStatus: Int)

    /**
     * Read-only to callers; each implementation decides whether the getter returns a stored or a
     * freshly built config.
     */
    val onlyReadConfig: ReadConfigInterface

    fun clearBookData(bookId: String)
    fun getBookChapterUnderLines(bookId: String, chapterUid: Int): List<RangedUnderLine>

    fun syncBookChapterUnderLines(bookId: String, chapterUid: Int): Observable<Boolean>

    fun saveMpBookReadRecord(bookId: String, mpTitle: String, reviewId: String, finishReading: Boolean)

    fun saveBookReadRecord(bookId: String)

    fun updateBookHasNewReviews(id: Int, hasNewReviews: Boolean)

    fun getBookPayTime(bookId: String): Observable<BookExtra>

    /**
     * Member extensions differ only in their block: moveToFirst and loop take no argument,
     * loopIndex receives an Int index, and moveAndLoop runs with the Cursor as receiver so the
     * block can call its getters directly.
     */
    fun Cursor.moveToFirst(block: () -> Unit)

    fun Cursor.loop(block: () -> Unit)

    fun Cursor.loopIndex(block: (idx: Int) -> Unit)

    fun Cursor.moveAndLoop(block: Cursor.() -> Unit)

    /**
     * Takes a command, a key and a list of string values, and emits a list of strings.
     */
    fun commonRecordSet(cmd: String, key: String, value: List<String>): Observable<List<String>>

    fun commonRecordGet(key: String): Observable<TrailValue>

    fun commonRecordGetAll(): Observable<Map<String, TrailValue>>

}
