/*
 * Contract for the offline service. It maps OfflineAction and status codes, tests status values
 * and syncs download progress. It reads, updates and deletes OfflineBook records by bookId and
 * type, and starts or stops offline for books, lecture books and tts books. It also declares
 * Cursor iteration helpers.
 */
package com.tencent.calvaza.offline.model

import android.database.Cursor
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.OfflineBook
import com.tencent.calvaza.model.domain.OfflineLecture
import rx.Observable

interface OfflineServiceInterface {

    /**
     * finish defaults to true, so callers pass it only when the action is not finished.
     */
    fun transformOfflineStatus(action: OfflineAction, status: Int, finish: Boolean = true): Int

    fun isOfflined(status: Int?): Boolean

    fun isOfflining(status: Int?): Boolean

    fun isCanOffline(status: Int?): Boolean

    fun syncDownloadProgress(book: Book)

    fun syncDownloadProgress(book: Book, offlineBook: OfflineBook)

    fun checkNeedTip(books: List<Book>, lectureBooks: List<Book>, reCal: Boolean): Observable<Long>

    fun updateOffline(book: OfflineBook)

    val allOfflineBook: List<OfflineBook>

    val allOfflineLecture: List<OfflineLecture>

    /**
     * OfflineBookDownload.downloadNext takes this list as its own pending list and then removes
     * items from it and clears it, so it must be mutable.
     */
    val nextOfflineBooks: MutableList<OfflineBook>

    fun getOfflineBook(bookId: String, type: Int): OfflineBook?

    fun updateOfflineStatus(offlineBook: OfflineBook?, bookId: String, offlineType: Int, offlineStatus: Int)

    fun deleteOfflineByBookIdAndType(bookId: String, type: Int)

    fun offlineBook(book: Book, offlineInMobile: Boolean): Observable<Boolean>

    fun offlineBooks(books: List<Book>,
                     lectureBooks: List<Book>,
                     ttsBooks: List<Book>,
                     offline: Boolean,
                     offlineInMobile: Boolean): Observable<Boolean>

    /**
     * Lecture and tts lists default to empty lists, so callers can stop plain books alone.
     */
    fun stopOfflineBooks(books: List<Book>,
                         lectureBooks: List<Book> = mutableListOf(),
                         ttsBooks: List<Book> = mutableListOf()): Observable<Boolean>

    fun stopOfflineBook(book: Book): Observable<Boolean>

    fun Cursor.loop(block : () -> Unit)

    fun Cursor.loopIndex(block : (Int) -> Unit)

    fun Cursor.moveAndLoop(block : (Cursor) -> Unit)

    fun Cursor.moveToFirst(block : () -> Unit)

}
