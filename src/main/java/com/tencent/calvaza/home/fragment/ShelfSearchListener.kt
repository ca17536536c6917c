/*
 * Routes clicks from the search screen through the shelf controller. Book results open the lecture
 * page, the comic reader or the book detail page. Author, tag, category, publisher and lecture
 * suggestions open new search or list fragments. A suggested book is first fetched by id through
 * controller.bindObservable, so its navigation happens later, in the success callback. Book opens
 * also send analytics reports, with extra events for some kinds of book.
 */
package com.tencent.calvaza.home.fragment

import android.util.Log

import com.tencent.calvaza.book.BookEntrance
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.book.BookService
import com.tencent.calvaza.book.detail.fragment.BookDetailFrom
import com.tencent.calvaza.book.detail.model.BookDetailEntranceData
import com.tencent.calvaza.lecture.fragment.BookLectureFragment
import com.tencent.calvaza.lecture.fragment.BookLectureFrom
import com.tencent.calvaza.lecture.fragment.LectureConstructorData
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.store.fragment.CategoryBookListWithMenuFragment
import com.tencent.calvaza.storesearchservice.domain.SearchBookInfo
import com.tencent.calvaza.storeSearch.fragment.SearchFragment
import com.tencent.calvaza.storesearchservice.domain.SearchFrom
import com.tencent.calvaza.storeSearch.view.SuggestDetail
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

class ShelfSearchListener(val controller: ShelfController) : SearchFragment.SearchOnclickListener {
    override fun onBookClick(searchBookInfo: SearchBookInfo, keyword: String?) {
        var bookInfo = searchBookInfo.bookInfo
        // Lecture books go to the lecture page keyed by id; the Book cast and the comic check
        // below apply only to non-lecture results.
        if (searchBookInfo.isLectureBook) {
            controller.startFragment(BookLectureFragment(LectureConstructorData(bookInfo.bookId, BookLectureFrom.BookStoreSearch)))
        } else {
            val from = BookDetailFrom.BookStore_Search_Word
            val book = bookInfo as Book
            // Comic books skip the detail page and open the reader directly, passing only the id
            // and the search source.
            if (BookHelper.isComicBook(book)) {
                BookEntrance.gotoComicReadFragment(controller.mParent.requireContext(), bookInfo.bookId, from.source)
            } else {
                BookEntrance.gotoBookDetailFragment(controller.mParent, book, BookDetailEntranceData(from, from.source.completeSource()))
            }
            // This report does not depend on the comic branch above, so it is sent on either
            // navigation path.
            if (BookHelper.isMPArticleBook(book) || BookHelper.isPenguinVideo(book)) {
                OsslogCollect.logReport(OsslogDefine.OfficialArticle.Booksearch_MP_clk)
            }
        }
        // Sent for every result click, lecture or not.
        OsslogCollect.logReport(OsslogDefine.BookDetail.OPEN_BookSearch)
    }

    override fun onSuggestBookClick(bookId: String, keyword: String?, extra: String?, isLocalHistory: Boolean) {
        // An empty id returns before any request or report.
        if (bookId.isEmpty()) {
            return
        }
        // Navigation waits for getBookInfo to emit a Book; on failure only a log line is written
        // and no page opens.
        controller.bindObservable(WRKotlinService.of(BookService::class.java).getBookInfo(bookId), { book: Book ->
            val from = BookDetailFrom.BookStore_Suggest_Word
            BookEntrance.gotoBookDetailFragment(controller.mParent, book, BookDetailEntranceData(from, from.source.completeSource()))
            if (BookHelper.isMPArticleBook(book)) {
                // isLocalHistory decides which article event is reported: a history entry or a
                // related suggestion.
                if (isLocalHistory) {
                    OsslogCollect.logReport(OsslogDefine.OfficialArticle.SearchRecording_MP_clk)
                } else {
                    OsslogCollect.logReport(OsslogDefine.OfficialArticle.SearchRelated_MP_clk)
                }
            }
            OsslogCollect.logReport(OsslogDefine.BookDetail.OPEN_BookSearch)
        }, { throwable: Throwable ->
            WRLog.log(Log.ERROR, ShelfController.TAG,"onSuggestBookClick failed", throwable)
        })
        // This report runs right after the request is bound, whatever its later outcome.
        OsslogCollect.logReport(OsslogDefine.BookDetail.OPEN_BookSearch)
    }
    override fun onSuggestAuthorClick(author: String?, author2: String?, keyword: String?) {
        // A null author becomes an empty string; the other arguments pass through as given.
        controller.startFragment(SearchFragment.createSearchFragmentForAuthor(
                author ?: "", author2, keyword, SearchFrom.SEARCH_FROM_STORE, ""))
    }
    override fun onSuggestTagClick(tag: String?, tag2: String?, tagType: Int) {
        controller.startFragment(SearchFragment.createSearchFragmentForTag(
                tag, tag2, tagType, SearchFrom.SEARCH_FROM_STORE))
    }

    override fun onSuggestCategoryClick(detail: SuggestDetail, maxCategory: String?, subCategory: String?, categoryType: Int, categoryId: String) {
        // Subcategories open a category search; top-level categories open the category book list
        // for categoryId.
        if (detail.isSubCategory) {
            controller.startFragment(SearchFragment.createSearchFragmentForCategory(detail.isSubCategory, subCategory,
                    categoryType, categoryId, SearchFrom.SEARCH_FROM_STORE))
        } else {
            controller.startFragment(CategoryBookListWithMenuFragment(categoryId))
        }
    }

    override fun onSuggestPressClick(publisher: String?) {
        controller.startFragment(SearchFragment.createSearchFragmentForPublisher(publisher, SearchFrom.SEARCH_FROM_STORE, true, ""))
    }

    override fun onSuggestLectureClick(bookId: String, keyword: String?) {
        controller.startFragment(BookLectureFragment(LectureConstructorData(bookId, BookLectureFrom.BookStoreSearch)))
    }


}
