/*
 * Runs the shared store search screen against the shelf. A new search is sent to a
 * ShelfSearchViewModel, while load-more requests still go through the parent's paging. Results
 * come back through the view model's LiveData into the parent's onSearchLoaded or onSearchError.
 * The adapter's callbacks open the reader or an author or publisher search page. The view model is
 * created in onCreate, so it must exist before onActivityCreated observes it or any doSearch call
 * reaches it.
 */
package com.tencent.calvaza.bookshelfsearch.fragment

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.qmuiteam.qmui.kotlin.dip
import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.book.BookEntrance
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.storeSearch.adapter.SearchBookAdapter
import com.tencent.calvaza.storeSearch.fragment.SearchFragment
import com.tencent.calvaza.storeSearch.view.BookStoreAuthorItemView
import com.tencent.calvaza.storeSearch.view.SuggestDetail
import com.tencent.calvaza.storeSearch.view.SuggestTypeConverter
import com.tencent.calvaza.storesearchservice.domain.AuthorIntro
import com.tencent.calvaza.storesearchservice.domain.SearchBookInfo
import com.tencent.calvaza.storesearchservice.domain.SearchFrom
import com.tencent.calvaza.storesearchservice.domain.SuggestItemType
import com.tencent.calvaza.util.WRReadBookHelper
import org.jetbrains.anko.modifyLinearLayoutParams

/**
 * fromShelf is passed unchanged to ShelfSearchBookAdapter; the parent is always built with
 * SEARCH_FROM_SHELF.
 */
class ShelfSearchFragment(val fromShelf: Boolean) : SearchFragment(SearchFrom.SEARCH_FROM_SHELF) {

    private lateinit var mViewModel: ShelfSearchViewModel

    /**
     * A new search saves the keyword to account settings and to the keyword handler, then asks the
     * view model; its answer arrives later through the searchBookList observer.
     */
    override fun doSearch(suggestDetail: SuggestDetail, isLoadMore: Boolean, hideLoading: Boolean, storeType: Int) {
        if (isLoadMore) {
            super.doSearch(suggestDetail, isLoadMore, hideLoading, storeType)
        } else {
            if (!hideLoading) {
                updatePage(PAGE_TYPE_STORE_SEARCH_CONTENT_LOADING)
            }
            // Kept so onLoadMore can run doSearch again with the same detail.
            currentSearchItem = suggestDetail
            val keyword = suggestDetail.keyword
            updateTopbarSearchable(suggestDetail, keyword)
            AccountSettingManager.getInstance().addSearchKeyword(keyword)
            // onLoadMoreClick reads this keyword, so it must be set before any results can be
            // shown.
            mSearchKeywordEventHandler.currentKeyword = keyword
            mViewModel.search(keyword)
        }
    }

    override val needCheckTopDivider = false
    override val scrollToTopAfterLoad = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // mViewModel is lateinit, so a doSearch that arrives before onCreate would throw.
        mViewModel = ViewModelProvider(this).get(ShelfSearchViewModel::class.java)
        mViewModel.init()
    }

    override fun onCreateView(): View {
        val view = super.onCreateView()
        // Adds 24dp of padding on the left and right only; the top and bottom stay at zero.
        mSearchBooksListView.setPadding(view.dip(24), 0, view.dip(24), 0)
        mSearchBooksListContainer.modifyLinearLayoutParams {
            topMargin = view.dip(8)
        }
        return view
    }

    override fun onInitSearchBookListAdapter(): SearchBookAdapter {
        return ShelfSearchBookAdapter(requireActivity(), fromShelf).apply {
            // A shelf hit sets RESULT_OK with EMPTY_RESULT, then opens the reader with the matched
            // content info.
            this.onShelfBookClick = { book, bookContentInfo ->
                KVLog.EInkLauncher.Bookshelf_Search_Bookshelf_Touch.report()
                hideKeyBoard()
                WRReadBookHelper.ReadBook(this@ShelfSearchFragment, book, {
                    setFragmentResult(Activity.RESULT_OK, EMPTY_RESULT)
                    BookEntrance.gotoBookReadFragment(this@ShelfSearchFragment, book.bookId, book.type, searchInfo = bookContentInfo)
                })
            }
            // Loading more of one section goes through the view model with the stored keyword, not
            // through the parent's doSearch paging.
            this.onLoadMoreClick = { simpleSearchPart ->
                mViewModel.loadMore(mSearchKeywordEventHandler.currentKeyword, simpleSearchPart)
            }
            // If the author has no user info, an empty name and id are passed; avatar and extra
            // are always empty here.
            this.onAuthorClick = { author ->
                val user = author.userInfo
                val name = user?.name?.trim() ?: ""
                val userId = user?.authorId?.trim() ?: ""
                val avatar = ""
                val extra = ""
                startFragment(createSearchFragmentForAuthor(name, userId, avatar, SearchFrom.SEARCH_FROM_SHELF, extra))
            }
            this.listener = object : SearchBookAdapter.ActionListener {
                override fun onBookClick(searchBookInfo: SearchBookInfo, indexInList: Int) {
                    KVLog.EInkLauncher.Bookshelf_Search_Bookshelf_Touch.report()
                    hideKeyBoard()
                    val book = searchBookInfo.bookInfo
                    WRReadBookHelper.ReadBook(this@ShelfSearchFragment, book, {
                        // The search info is passed only when its abs is non-empty; otherwise the
                        // reader opens the book without it.
                        if (!searchBookInfo.bookContentInfo?.abs.isNullOrEmpty()) {
                            BookEntrance.gotoBookReadFragment(this@ShelfSearchFragment, book.bookId, book.type, searchInfo = searchBookInfo.bookContentInfo)
                        } else {
                            BookEntrance.gotoBookReadFragment(this@ShelfSearchFragment, book.bookId, book.type)
                        }
                    })
                }

                override fun onLoadMore() {
                    // Posted to the view's queue; if the view is already gone, nothing runs.
                    this@ShelfSearchFragment.view?.post {
                        doSearch(currentSearchItem, true)
                    }
                }

                override fun onSuggestClick(searchBookInfo: SearchBookInfo) {
                    hideKeyBoard()
                    // A suggestion without recordInfo does nothing; only the author and press
                    // types open another page, and any other type is ignored.
                    val recordInfo = searchBookInfo.recordInfo ?: return
                    when (SuggestTypeConverter.convertSuggestType(recordInfo.recordType)) {
                        SuggestItemType.search_author -> {
                            startFragment(createSearchFragmentForAuthor(recordInfo.word.trim(),recordInfo.userVid, recordInfo.avatar, SearchFrom.SEARCH_FROM_SHELF, ""))
                        }
                        SuggestItemType.search_press -> {
                            startFragment(createSearchFragmentForPublisher(recordInfo.word.trim(), SearchFrom.SEARCH_FROM_SHELF, true, ""))
                        }
                        else -> {}
                    }
                }
                override fun onSuggestWordClick(word: String) {
                    onClickSuggestWord(word)
                }
                // These callbacks do nothing on the shelf search page.
                override fun onSeeMoreClick(searchBookInfo: SearchBookInfo) {}
                override fun onItemClick(user: User) {}
                override fun onClickAuthorBaike(info: AuthorIntro) {}
                override fun onFollowButtonClick(user: User, view: BookStoreAuthorItemView) {}
            }
        }
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The search bar stays disabled until the shelf has been loaded
        mViewModel.shelfLoaded.observe(viewLifecycleOwner, Observer {waitEnable ->
            if (!mSearchBar.isEnabled){
                // The bar is enabled, focused and given the keyboard only on a true value while it
                // is disabled; false or later values change nothing.
                if (waitEnable){
                    mSearchBar.isEnabled = waitEnable
                    mSearchBar.requestFocus()
                    showKeyBoard()
                }
            }
        })
        mViewModel.searchBookList.observe(viewLifecycleOwner, Observer {
            // The error page appears only when the list is empty and marked failed; an empty list
            // without a failure still goes to onSearchLoaded.
            if (it.isEmpty() && it.searchBookFailed) {
                onSearchError(false, null)
            } else {
                onSearchLoaded(false, it, true, true)
            }
        })
    }

    override fun onSuggestItemClick(detail: SuggestDetail, fromHistory: Boolean) {
        hideKeyBoard()
        // The flag is set before doSearch starts a new, non-load-more search for this detail.
        detail.isNeedShowLastSuggestDetailOnResultList = true
        doSearch(detail, false)
    }

    companion object {
        const val TAG = "ShelfSearchFragment"
    }

}
