/*
 * Lets the user search the store to pick a book for a review, and sends the chosen book id back to
 * whoever opened the search. Tapping a book result returns at once. Author, book, lecture and
 * category suggestions first open a list fragment for result, while press and tag suggestions open
 * an ordinary store search instead. When MutiPopBackData is given, its requestCode and
 * fromFragment drive the return; otherwise REQUEST_WRITE_REVIEW is used and onFragmentResult
 * passes the child's answer up.
 */
package com.tencent.calvaza.review.write.fragment

import com.tencent.calvaza.bookservice.model.BookService
import com.tencent.calvaza.home.fragment.MutiPopBackData
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.storeSearch.fragment.SearchFragment
import com.tencent.calvaza.storeSearch.view.SearchSuggestEvent
import com.tencent.calvaza.storeSearch.view.SuggestDetail
import com.tencent.calvaza.storesearchservice.domain.SearchBookInfo
import com.tencent.calvaza.storesearchservice.domain.SearchFrom

class WriteReviewSearchFragment @JvmOverloads constructor(searchFrom: SearchFrom = SearchFrom.SEARCH_FROM_WRITE_REVIEW, private val mMutiPopBackData: MutiPopBackData?) : SearchFragment(searchFrom) {

    init {
        this.setSearchOnclickListener(object : SearchOnclickListener {
            override fun onBookClick(searchBookInfo: SearchBookInfo, str: String?) {
                val bookInfo = searchBookInfo.bookInfo
                val map = HashMap<String, Any?>()
                map["book_id"] = bookInfo.bookId
                // Result code -1 with a map holding only book_id.
                setFragmentResult(-1, map)
                val mMutiPopBackData = this@WriteReviewSearchFragment.mMutiPopBackData
                // Inside run, fromFragment comes from MutiPopBackData, so the stack is popped back
                // to that fragment; without it only this search is popped.
                mMutiPopBackData?.run {
                    popBackStack(fromFragment)
                } ?:
                        this@WriteReviewSearchFragment.popBackStack()
            }

            override fun onSuggestAuthorClick(author: String?, name: String?, extra: String?) {
                val mMutiPopBackData = this@WriteReviewSearchFragment.mMutiPopBackData
                mMutiPopBackData?.run {
                    // Hands the same MutiPopBackData and its requestCode to the author list; a
                    // null author is sent as an empty string.
                    startFragmentForResult(
                        WriteReviewAuthorBookListFragment(author
                            ?: "", this), requestCode)
                } ?:
                        startFragmentForResult(WriteReviewAuthorBookListFragment(
                            author ?: "",
                            null), REQUEST_WRITE_REVIEW)
            }

            override fun onSuggestBookClick(bookId: String, title: String?, extra: String?, isHot: Boolean) {
                val list = ArrayList<Book>()
                // Uses the locally stored Book when the DB has one, otherwise a bare Book with
                // only title and bookId, so the list always holds exactly one entry.
                val of = (WRKotlinService.of(BookService::class.java).getBookInfoFromDB(bookId)) ?:
                        Book().apply {
                            this.title = title
                            this.bookId = bookId
                        }
                list.add(of)
                val mMutiPopBackData = this@WriteReviewSearchFragment.mMutiPopBackData
                mMutiPopBackData?.run {
                    startFragmentForResult(WriteReviewArrayBookListFragment(
                        list, this), requestCode)
                } ?: startFragmentForResult(WriteReviewArrayBookListFragment(
                    list, null),
                    REQUEST_WRITE_REVIEW)
            }

            override fun onSuggestCategoryClick(detail: SuggestDetail, name: String?, extra: String?, categoryPosition: Int, categoryId: String) {
                val mMutiPopBackData = this@WriteReviewSearchFragment.mMutiPopBackData
                mMutiPopBackData?.run {
                    startFragmentForResult(WriteReviewCategoryBookListFragment(categoryId,
                        this), requestCode)
                } ?: startFragmentForResult(WriteReviewCategoryBookListFragment(categoryId,
                    null), REQUEST_WRITE_REVIEW)
            }

            override fun onSuggestLectureClick(bookId: String, s: String?) {
                // Lecture suggestions reuse the book path with an empty extra and isHot false.
                this.onSuggestBookClick(bookId, s, "", false)
            }

            override fun onSuggestPressClick(s: String?) {
                // Press and tag suggestions open a store search with startFragment rather than for
                // result, so nothing comes back here.
                startFragment(createSearchFragmentForPublisher(s,
                    SearchFrom.SEARCH_FROM_STORE, true, ""))
            }

            override fun onSuggestTagClick(s: String?, s1: String?, i: Int) {
                startFragment(createSearchFragmentForTag(s, s1, i, SearchFrom.SEARCH_FROM_STORE))
            }
        })
    }

    override fun onFragmentResult(i: Int, i2: Int, hashMap: HashMap<String, Any>?) {
        super.onFragmentResult(i, i2, hashMap)
        // Only answers to REQUEST_WRITE_REVIEW (100) are relayed with the same result code; a
        // child opened under MutiPopBackData's requestCode reaches only super unless that code is
        // also 100.
        if (i == REQUEST_WRITE_REVIEW) {
            // The map is copied into a HashMap<String, Any?>, and a null map stays null.
            setFragmentResult(i2, hashMap?.let { HashMap<String, Any?>(it) })
        }
    }

    override fun onInitSearchKeywordEvent(): SearchSuggestEvent {
        return SearchSuggestEvent(context, this.mSearchSuggestListView, this.mSearchEventCallback)
    }

    companion object {
        const val REQUEST_WRITE_REVIEW = 100
    }
}
