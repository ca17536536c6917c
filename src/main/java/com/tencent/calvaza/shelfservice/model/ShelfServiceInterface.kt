/*
 * Declares the bookshelf service contract: look-ups and writes of shelf items, books and archives
 * keyed by a vid and a book id, plus add, remove, sync, archive and read-time operations that
 * report through rx.Observable or RenderObservable. Synchronous methods return their answer
 * directly. The Observable variants, such as isBookInMyShelfAsync next to isBookInMyShelf, deliver
 * theirs to subscribers.
 */
package com.tencent.calvaza.shelfservice.model

import android.database.Cursor

import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.FriendShelfItem
import com.tencent.calvaza.model.domain.ShelfItem
import com.tencent.calvaza.renderkit.RenderObservable

import java.util.Date

import rx.Observable

interface ShelfServiceInterface {
    fun getShelfBooksByUpdateTime(dateLimit: Date, count: Int): List<ShelfBook>

    fun addLocalBookToBookShelf(localBook: Book)

    fun isSupportForShelfShow(book: Book): Boolean

    /**
     * type defaults to 0, so callers that omit it look up the type-0 item.
     */
    fun getFriendShelfItem(vid: String, bookId: String, type: Int = 0): FriendShelfItem?

    fun addBookToShelf(book: Book?, type: Int, checkShelfLimit: Boolean = false, promptId: String = ""): Observable<Boolean>

    /**
     * bookId may be null. checkShelfLimit defaults to false, so a limit check is only asked for
     * when the caller passes true.
     */
    fun addBookToShelfByBookId(bookId: String?, type: Int, checkShelfLimit: Boolean = false, promptId: String = ""): Observable<Boolean>

    fun updateBookTime(bookId: String, changeUpdate: Boolean = true)

    fun saveShelfItem(item: ShelfItem)

    /**
     * bookIds is nullable, and the same attr is applied to every id given for this vid and type.
     */
    fun replaceShelfItemOfflineAttr(bookIds: Iterable<String>?, vid: String, attr: Int, type: Int)

    fun resendOfflineShelf()

    /**
     * Ordinary and lecture book ids are passed as separate nullable lists, while toRemove switches
     * the operation's direction for archiveId.
     */
    fun archiveBooks(vid: String, bookIds: List<String>?, lectureBookIds: List<String>?, archiveId: Int, toRemove: Boolean)

    fun deleteArchives(archiveIds: List<Int>)

    fun isSupportOfflineBook(book: Book): Boolean

    fun getMyShelfForSelect(): List<ShelfBook>

    fun syncAllBookChapterInfoInShelf()

    fun isBookInShelf(vid: String, bookId: String, type: Int): Boolean

    fun getShelfForSelect(vid: String): List<ShelfBook>

    fun getShelfOffline(vid: String): List<ShelfItem>?

    fun removeShelfItems(bookIds: Iterable<String>?, vid: String?, type: Int)

    fun syncMyShelfFromH5(): Observable<Boolean>

    /**
     * The emitted Boolean is nullable, so subscribers must handle null as well as true and false.
     */
    fun deleteArchive(archiveId: Int, shelfBooks: List<ShelfBook>?): Observable<Boolean?>

    fun renameArchive(archiveId: Int, archiveName: String): Observable<Boolean?>

    fun isLectureBookInMyShelf(bookId: String): Boolean

    fun syncMyShelf(vid: String, forceRefresh: Boolean = false): Observable<Boolean>

    fun getMyShelfBooksForPreload(count: Int): Observable<List<Book>>

    fun isBookInMyShelfAsync(bookId: String): Observable<Boolean>

    fun archiveShelf(bookIds: List<String>, lectureBookIds: List<String>, archiveId: Int, archiveName: String): Observable<Boolean?>

    fun isBookInMyShelf(bookId: String): Boolean

    //获取自己书架信息
    fun getMyShelf(): RenderObservable<HomeShelf>

    fun getHomeShelfArchiveBooks(): Observable<List<ArchiveBooks>>

    /**
     * count defaults to Int.MAX_VALUE, so leaving it out asks for no practical cap.
     */
    fun getLocalMyShelf(vid: String, count: Int = Int.MAX_VALUE): Observable<HomeShelf>

    fun getMyHomeShelfForSelect(): HomeShelf

    fun removeBookFromShelf(book: Book, type: Int, deleteBook: Boolean = false): Observable<Boolean>

    /**
     * This overload removes a list of ShelfBook entries by archiveId rather than a single book by
     * type. deleteBook again defaults to false.
     */
    fun removeBookFromShelf(shelfBooks: List<ShelfBook>, archiveId: Int, deleteBook: Boolean = false): Observable<Boolean>

    fun getBookShelfItem(vid: String, bookId: String): ShelfItem?

    fun getLectureShelfItem(vid: String, bookId: String): ShelfItem?

    fun resendOfflineArchive()

    fun removeShelfByVid(vid: String)

    fun getShelfItem(vid: String, bookId: String, type: Int): ShelfItem?

    fun getArchiveByArchiveId(vid: String, archiveId: Int, count: Int = Int.MAX_VALUE): ArchiveBooks?

    fun removeArchives()

    fun isSupportBook(book: Book): Boolean

    /**
     * Void? items carry no value, so only completion or error tells the caller the outcome.
     */
    fun updateLecturReadTime(bookId: String): Observable<Void?>

    fun updateShelfItem(bookId: String)

    fun getMyShelfBookCount(): Int

    fun updateShelfBookReadTime(bookId: String): Observable<Void?>

    /**
     * These Cursor helpers are member extensions, so they can only be called where a
     * ShelfServiceInterface instance is the implicit receiver, such as inside an implementation or
     * a with(service) block.
     */
    fun Cursor.loop(block: () -> Unit)

    fun Cursor.loopIndex(block: (Int) -> Unit)

    fun Cursor.moveAndLoop(block: (cursor: Cursor) -> Unit)

    fun Cursor.moveToFirst(block: () -> Unit)

    fun updateMPBookShelfItem(show: Int)

    fun updateShelfItemUpdated(bookId: String, type: Int, updated: Boolean)

}
