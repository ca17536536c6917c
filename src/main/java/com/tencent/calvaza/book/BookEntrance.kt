/*
 * Routes a book to a screen chosen by its kind. The public entry points check their input and hand
 * the book to getBookDetailFragment, whose branches run in a fixed order: unsupported books only
 * notify BookUnSupportWatcher observers, article books go to WRReadBookHelper, comics and videos
 * are passed over, and direct-read or on-market normal books reach gotoBookReadFragment. Comics
 * open through gotoComicReadFragment instead, which starts the reader directly. The review-based
 * entry first builds a Book from a BookReview.
 */
package com.tencent.calvaza.book

import com.tencent.calvaza.ReaderFragmentActivity
import com.tencent.calvaza.book.detail.model.BookDetailEntranceData
import com.tencent.calvaza.book.detail.model.BookEntranceListener
import com.tencent.calvaza.book.fragment.BookFrom
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.commonwatcher.BookUnSupportWatcher
import com.tencent.calvaza.feature.FeatureDirectToReadBook
import com.tencent.calvaza.fragment.base.BaseFragmentActivity
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookReview
import com.tencent.calvaza.store.domain.BookContentInfo
import com.tencent.calvaza.util.WRReadBookHelper

import moai.core.watcher.Watchers
import moai.feature.Features

class BookEntrance {
    companion object {
        /**
         * Uploaded books qualify even with the feature off; any other book needs all three checks
         * to pass, so with FeatureDirectToReadBook off a non-uploaded book gets false.
         */
        private fun isDirectToReadBook(book: Book): Boolean {
            if (book.isUpload) {
                return true
            }
            val isDirectToReadFeatureOpen: Boolean = Features.get(FeatureDirectToReadBook::class.java)
            return isDirectToReadFeatureOpen && BookHelper.isBuyUnitChapters(book) && !BookHelper.isOuterBookWithReview(book)
        }

        private fun getBookDetailFragment(
                book: Book,
                data: BookDetailEntranceData,
                listener: BookEntranceListener?,
                fromFragment: CalvaZaFragment,
                requestCode: Int = -1): CalvaZaFragment? {
            // app 不支持该类型
            if (!BookHelper.isAppSupportBook(book)) {
                // Every registered BookUnSupportWatcher is notified, and no screen is opened for
                // the book.
                Watchers.of(BookUnSupportWatcher::class.java).bookUnSupport()
            } else if (BookHelper.isComicBook(book)) {
                // 漫画类型不做处理
            } else if (BookHelper.isMPArticleBook(book) || BookHelper.isKBArticleBook(book)) {
                // Articles are handed to WRReadBookHelper with an empty callback, so nothing runs
                // after it finishes.
                WRReadBookHelper.ReadBook(fromFragment, book, { })
            } else if (BookHelper.isPenguinVideo(book)) {
                // 视频类型不做处理
            } else if (isDirectToReadBook(book) || book.isNormalBook && BookHelper.isOnMarket(book)) {
                // requestCode is passed on, so calls from the for-result entry end in
                // startActivityForResult.
                gotoBookReadFragment(fromFragment, book.bookId, book.type, requestCode)
            }
            return null
        }

        @JvmStatic
        @JvmOverloads
        fun gotoBookDetailFragment(fragment: CalvaZaFragment,
                                   book: Book?,
                                   data: BookDetailEntranceData = BookDetailEntranceData(),
                                   listener: BookEntranceListener? = null) {

            // A null book or a null or empty id returns before any routing, so nothing opens.
            if (book == null || book.bookId.isNullOrEmpty()) {
                return
            }

            getBookDetailFragment(book, data, listener, fragment)
        }

        @JvmStatic
        @JvmOverloads
        fun gotoBookDetailFragmentForResult(fragment: CalvaZaFragment,
                                            book: Book?,
                                            requestCode: Int,
                                            data: BookDetailEntranceData = BookDetailEntranceData(),
                                            listener: BookEntranceListener? = null) {

            // Only null is rejected here; requestCode is carried into the routing.
            if (book == null) {
                return
            }

            getBookDetailFragment(book, data, listener, fragment, requestCode);
        }

        /**
         * Opens a comic straight in the reader (comics have no detail page); [source] is the page
         * the comic was opened from.
         */
        @JvmStatic
        @Suppress("UNUSED_PARAMETER")
        fun gotoComicReadFragment(context: android.content.Context, bookId: String, source: com.tencent.calvaza.util.log.osslog.OssSourceFrom?) {
            // The intent always uses the comic type constant, whatever else is known about the
            // book.
            context.startActivity(com.tencent.calvaza.ReaderFragmentActivity.createIntentForReadBook(context, bookId, BookHelper.BOOK_TYPE_COMIC))
        }

        /** The same from a screen: opens the comic from the fragment's activity (nothing when detached). */
        @JvmStatic
        fun gotoComicReadFragment(fragment: androidx.fragment.app.Fragment, bookId: String, source: com.tencent.calvaza.util.log.osslog.OssSourceFrom?) {
            val context = fragment.activity ?: return
            gotoComicReadFragment(context as android.content.Context, bookId, source)
        }

        @JvmStatic
        @JvmOverloads
        fun gotoBookReadFragment(fragment: CalvaZaFragment,
                                 bookId: String, bookType: Int,
                                 requestCode: Int = -1,
                                 searchInfo: BookContentInfo? = null,
                                 chapterUid: Int = Integer.MIN_VALUE,
                                 bookFrom: BookFrom = BookFrom.Default) {
            // This activity builds the intent and, when no request code is given, also starts it.
            val context = (fragment.activity) as BaseFragmentActivity
            // A non-null searchInfo takes precedence: that intent gets neither chapterUid nor
            // bookFrom. Without it, Integer.MIN_VALUE means no chapter, so the intent opens the
            // book with only bookFrom; any other value opens that chapter.
            val intent = if (searchInfo == null) {
                if (chapterUid == Integer.MIN_VALUE) {
                    ReaderFragmentActivity.createIntentForReadWithFrom(context, bookId, bookType, bookFrom)
                } else {
                    ReaderFragmentActivity.createIntentForReadBookWithChapterUidWithFrom(context, bookId, bookType, chapterUid, bookFrom)
                }
            } else ReaderFragmentActivity.createIntentForReadBookWithSearch(context, bookId, bookType, searchInfo)

            // -1 means no result is wanted; any other code goes through the fragment, so the
            // result comes back to that fragment.
            if (requestCode != -1) {
                fragment.startActivityForResult(intent, requestCode)
            } else {
                context.startActivity(intent)
            }
        }

        @JvmStatic
        @JvmOverloads
        fun gotoBookDetailFragment(fragment: CalvaZaFragment,
                                   bookReview: BookReview?,
                                   data: BookDetailEntranceData = BookDetailEntranceData(),
                                   listener: BookEntranceListener? = null) {
            if (bookReview == null) {
                return
            }

            // A new Book gets only the review fields below; everything else keeps the Book
            // defaults.
            val book = Book()
            book.bookId = bookReview.bookId
            book.title = bookReview.title
            book.bookStatus = bookReview.bookStatus
            book.version = bookReview.version
            book.author = bookReview.author
            book.cover = bookReview.cover
            book.format = bookReview.format
            book.soldout = bookReview.soldout
            // Review types map as 2 to chatstory, 4 to MP article, 6 to an immediate return that
            // opens nothing, and any other value to normal; for example, type 3 becomes a normal
            // book.
            if (bookReview.type == 2) { // chatstory.
                book.type = BookHelper.BOOK_TYPE_CHATSTORY
            } else if (bookReview.type == 4) { // mp
                book.type = BookHelper.BOOK_TYPE_MP_ARTICLE
            } else if (bookReview.type == 6) {
                return
            } else {
                book.type = BookHelper.BOOK_TYPE_NORMAL
            }
            book.payType = bookReview.payType
            // The built book goes through the same routing as the Book entry, but without its
            // bookId emptiness check.
            getBookDetailFragment(book, data, listener, fragment)
        }
    }
}
