/*
 * Declares the note operations on bookmarks, underlines, reviews and notebook lists. Syncs and
 * server writes return rx Observables, while lookups return lists or a nullable Bookmark directly.
 */
package com.tencent.calvaza.noteservice.model

import android.database.Cursor

import com.tencent.calvaza.model.customizeDomain.RefMpInfo
import com.tencent.calvaza.model.domain.Bookmark
import com.tencent.calvaza.modelComponent.network.BookList
import com.tencent.calvaza.noteservice.domain.BookMarkNote
import com.tencent.calvaza.noteservice.domain.BookNotesInfoIntegration
import com.tencent.calvaza.noteservice.domain.Note
import com.tencent.calvaza.renderkit.RenderObservable
import com.tencent.calvaza.review.domain.RangedReview

import rx.Observable

interface NoteServiceInterface {
    fun syncBookNotes(bookId: String ): Observable<Boolean>
    fun syncBookMarkList(bookId : String) : Observable<BookmarkList>
    fun getUnderline(bookmarkId: String?): Bookmark?
    fun getUnderLinesInMpReview(bookId: String, reviewId: String): List<BookMarkNote>
    fun getUnderlinesInBookChapter(bookId: String, chapterUid: Int): List<BookMarkNote>
    fun getUnderLinesInMp(bookId: String): List<BookMarkNote>
    fun syncMyNotes(): Observable<Boolean>
    fun removeUnderLines(underLineIds: List<String>)
    fun deleteBookmarkFromDB(bookmarkIds: List<String>?)
    fun deleteBookmarksByBookId(bookId: String)
    fun resendOfflineBookmark()
    /**
     * These Cursor helpers are member extensions, so callers can use them only where an
     * implementing instance is in scope, such as inside the implementation itself.
     */
    fun Cursor.loopIndex(block: (Int) -> Unit)
    fun Cursor.moveAndLoop(block: (Cursor) -> Unit)
    fun Cursor.loop(block: () -> Unit)
    fun Cursor.moveToFirst(block: () -> Unit)
    fun getBookmarks(bookId: String): List<BookMarkNote>
    fun getLocalMyBookChapterReview(bookId: String, chapterUid: Int): List<RangedReview>
    fun resetBookNoteSyncKey(bookId: String)
    fun getLocalBookNotes(bookId: String): Observable<List<Note>>
    /**
     * getBookNotes returns a RenderObservable, whereas getLocalBookNotes returns a plain
     * Observable of the same note list type.
     */
    fun getBookNotes(bookId: String): RenderObservable<List<Note>>
    fun updateBookmark(bookmarkId: String, style : Int): Observable<Boolean>
    fun removeBookmark(bookmark: Bookmark): Observable<Boolean>
    /**
     * Unlike removeBookmark, the argument may be null and the element type of the result is left
     * open.
     */
    fun removeBookmarks(bookmarks: List<Bookmark>?): Observable<*>
    fun getMyNotesFromDB(): Observable<BookList<BookNotesInfoIntegration>?>
    /**
     * addUnderLine and addMpUnderLine take a caller-supplied bookMarkId, while addBookMark takes a
     * position instead of a range.
     */
    fun addUnderLine(bookId: String, bookMarkId: String, chapterUid: Int, chapterIdx: Int, range: String, markText: String, chapterTitle: String, style: Int, translate: String?): Observable<String>
    fun addBookMark(bookId: String, position: Int, chapterUid: Int, chapterIdx: Int, markText: String, chapterTitle: String): Observable<String>
  fun addMpUnderLine(bookId: String, bookMarkId: String, reviewId: String, range: String, markText: String, style: Int, refMpInfo: RefMpInfo): Observable<String>
}
