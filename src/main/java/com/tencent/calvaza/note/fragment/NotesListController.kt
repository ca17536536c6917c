/*
 * Builds a notes list screen for a parent fragment: a search-capable scroll layout wraps an
 * AccountNotesView, and an Rx stream that combines notes read from the DB with a note sync feeds
 * it. onCreateView must run first to set up the views. initDataSource then subscribes on a
 * background scheduler, delivers on the main thread, and adds the subscription to the parent's
 * set. Each received list is stored in mNoteInfos, which the search dispatcher scans in memory
 * after search() queues a keyword. List changes and search results go back to the host through the
 * optional Listener.
 */
package com.tencent.calvaza.note.fragment

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter

import com.tencent.calvaza.noteservice.domain.BookNotesInfoIntegration
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.modelComponent.networkDomain.BookList
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.note.model.NoteService
import com.tencent.calvaza.note.view.AccountNotesSearchItemView
import com.tencent.calvaza.note.view.AccountNotesView
import com.tencent.calvaza.note.view.IncrementalDataListView
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.search.LocalSearchHelper
import com.tencent.calvaza.search.LocalSearchResultItem
import com.tencent.calvaza.store.adapter.AbstractSearchResultAdapter
import com.tencent.calvaza.ui.CommonSearchScrollLayout
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.ui.renderkit.RenderListener
import com.tencent.calvaza.ui.renderkit.RenderObservable
import com.tencent.calvaza.ui.renderkit.RenderSubscriber
import com.tencent.calvaza.user.friend.fragment.SearchDispatcher
import com.tencent.calvaza.util.log.osslog.OssSourceFrom
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

import moai.rx.ObservableResult

import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers

/**
 * mParent supplies the context, navigation, keyboard hiding and the subscription set. When it is
 * an AccountNotesFragment, it also supplies the top bar.
 */
class NotesListController(private val mParent: CalvaZaFragment) {
    protected var mListener: Listener? = null

    /**
     * Holds the latest list received by NotesSubscriber and is null until the first emission.
     * Searches read its data directly, and the empty-render check treats null the same as an empty
     * list.
     */
    private var mNoteInfos: BookList<BookNotesInfoIntegration>? = null

    private var mTopBarAlphaBeginOffset = 0

    private var mTopBarAlphaTargetOffset: Int = 0

    /**
     * Built lazily from the parent's context on first use; later calls reuse the same instance.
     */
    private val mSearchScrollLayout: CommonSearchScrollLayout by lazy {
        CommonSearchScrollLayout(mParent.context)
    }

    private val mNotesView: AccountNotesView by lazy { AccountNotesView(mParent.context) }

    private val mSearchDispatcher: AccountNotesSearchDispatcher by lazy { AccountNotesSearchDispatcher() }

    /**
     * Every call site checks for a null listener first, so registering one through setListener is
     * optional.
     */
    interface Listener {
        fun onListDataChanged(b: Boolean)

        fun onSearchResultEmpty()

        fun onSearchResult(adapter: BaseAdapter)

        fun onSearchBarClick()
    }

    fun onCreateView(context: Context): View {
        mTopBarAlphaTargetOffset = context.resources.getDimensionPixelSize(com.tencent.calvaza.ui.R.dimen.topbar_seperator_alpha_target_offset)
        mNotesView.setEmptyPrompt(context.resources.getString(com.tencent.calvaza.eink.R.string.account_note_empty_prompt), null, null, null)
        mNotesView.setLoadMoreEnable(false)
        mNotesView.listListener = NoteListListener()
        // The view starts in the loading state before any data source is bound.
        mNotesView.showLoading()

        mSearchScrollLayout.enableOverPull = false
        mSearchScrollLayout.setActionListener(object : CommonSearchScrollLayout.ActionListener {
            override fun onSearchBarClick() {
                if (mListener != null) {
                    mListener!!.onSearchBarClick()
                }
            }
        })
        // While loading, this reports that the child can scroll up, so the layout does not treat
        // the list as being at its top. Otherwise it defers to the list's own position.
        mSearchScrollLayout.setChildScrollUpCallback { view, view1 -> if (mNotesView.isLoading()) true else mNotesView.canScrollUp() }
        mSearchScrollLayout.addView(mNotesView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return mSearchScrollLayout
    }

    fun initDataSource() {
        val service = WRKotlinService.of(NoteService::class.java)
        // fetch() on the DB-plus-sync RenderObservable yields the stream that NotesSubscriber
        // renders. This method also runs from onReFetchData, and each call adds another
        // subscription.
        val observable = RenderObservable(service.getMyNotesFromDB(), service.syncMyNotes()).fetch()
        bindObservable(observable, NotesSubscriber(mNotesView))
    }

    fun onSearchModeChanged(searchMode: Boolean) {
        if (searchMode) {
            // Entering search mode ends any pull in progress before the layout is disabled.
            mSearchScrollLayout.finishRefresh()
        }
        mSearchScrollLayout.isEnabled = !searchMode
    }

    fun scrollToTop() {
        mNotesView.smoothScrollTop()
    }

    fun search(target: String) {
        // The dispatcher calls search() below, and the outcome arrives in onSearched.
        mSearchDispatcher.addSearch(target)
    }

    fun setCanSearch(canSearch: Boolean) {
        mSearchScrollLayout.isEnabled = canSearch
    }

    private fun <T> bindObservable(observable: Observable<T>, subscriber: Subscriber<T>) {
        // Work runs on the background scheduler and callbacks run on the main thread, where the
        // views are touched. The subscription's lifetime is owned by the parent's subscription
        // set.
        mParent.subscription.add(observable.subscribeOn(WRSchedulers.background()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber))
    }

    fun setListener(listener: Listener) {
        mListener = listener
    }

    protected inner class NoteListListener : IncrementalDataListView.ListListener<BookNotesInfoIntegration> {
        override fun onDataChanged(b: Boolean) {
            if (mListener != null) {
                mListener!!.onListDataChanged(b)
            }
        }

        override fun onLoadMore() {
            // do nothing
        }

        /**
         * A retry from the list re-runs the whole DB-plus-sync fetch.
         */
        override fun onReFetchData() {
            initDataSource()
        }

        /**
         * Only when the first visible child is at position 0 is its negated top a scroll distance.
         * For example, a top of -24 px passes 24 to the top bar. Once row 0 scrolls off, the last
         * alpha set is kept.
         */
        override fun onScroll(absListView: AbsListView, i: Int, i1: Int, i2: Int) {
            if (mParent is AccountNotesFragment) {
                val topBar = mParent.topBar
                val view = absListView.getChildAt(0)
                // Only the first list item drives the top bar divider alpha
                if (view != null && absListView.getPositionForView(view) == 0) {
                    topBar.computeAndSetDividerAlpha(-view.top)
                }
            }
        }

        override fun onItemClick(t: BookNotesInfoIntegration?) {
            if (t == null) {
                return
            }

            val book = t.bookNotesInfo.book
            // A missing book still opens BookNotesFragment, with an empty id.
            val bookId = book?.bookId ?: ""
            mParent.startFragment(BookNotesFragment(bookId))
            OsslogCollect.logReport(OsslogDefine.MyNotes.Notebook_Enter_Book)
        }

        override fun onItemDelete(info: BookNotesInfoIntegration) {}
    }

    private inner class NotesSubscriber : RenderSubscriber<BookList<BookNotesInfoIntegration>> {
        constructor(render: RenderListener<in BookList<BookNotesInfoIntegration>>) {
            renderListener = render
        }

        /**
         * An empty render is wanted while nothing has been received or the last list had no
         * content.
         */
        override fun isNeedRenderEmpty(): Boolean {
            return mNoteInfos == null || mNoteInfos!!.isContentEmpty()
        }

        override fun isRenderNeed(bookList: BookList<BookNotesInfoIntegration>): Boolean {
            return !bookList.isContentEmpty()
        }

        override fun onDataReceive(arg: ObservableResult<BookList<BookNotesInfoIntegration>>) {
            // An empty first emission keeps the loading indicator up instead of the empty prompt.
            // Later empty lists only replace the stored one.
            if (mNoteInfos == null && arg.result.isContentEmpty()) {
                mNotesView.showLoading()
            }
            mNoteInfos = arg.result
        }

    }

    /**
     * Recycled rows are reused when they are already AccountNotesSearchItemView instances. One
     * ImageFetcher serves every row of this adapter.
     */
    inner class SearchResultAdapter(context: Context, data: List<LocalSearchResultItem<BookNotesInfoIntegration>>) : AbstractSearchResultAdapter<LocalSearchResultItem<BookNotesInfoIntegration>>(data) {

        private val mImageFetcher: ImageFetcher = ImageFetcher(context)

        override fun getView(i: Int, view: View?, viewGroup: ViewGroup): View {
            val accountNotesSearchItemView = if (view is AccountNotesSearchItemView) {
                view
            } else {
                AccountNotesSearchItemView(mParent.requireActivity())
            }
            val item = getItem(i) as LocalSearchResultItem<BookNotesInfoIntegration>

            accountNotesSearchItemView.setSearchResultItem(item)
            accountNotesSearchItemView.render(item.data, mImageFetcher)
            // The listener captures this row's item, so a reused view opens the book it currently
            // shows.
            accountNotesSearchItemView.setOnClickListener {
                mParent.hideKeyBoard()
                val bookId = item.data.bookNotesInfo.book.bookId

                mParent.startFragment(BookNotesFragment(bookId!!))
            }

            // An exposure is logged every time a row with a non-empty book id is bound, including
            // rebinds while scrolling.
            val notesData = item.data?.bookNotesInfo?.book?.bookId
            if (!notesData.isNullOrEmpty()) {
                OsslogCollect.logNewBookDetailExposure(OssSourceFrom.BookNote, "", notesData)
            }

            return accountNotesSearchItemView
        }
    }

    inner class AccountNotesSearchDispatcher : SearchDispatcher<LocalSearchResultItem<BookNotesInfoIntegration>>() {
        private var mSearchResultAdapter: AbstractSearchResultAdapter<LocalSearchResultItem<BookNotesInfoIntegration>>? = null

        /**
         * Runs on whatever thread subscribes to search(). For each book it matches target against
         * the title, the author and the optional titleMadarinLatin and authorMadarinLatin fields,
         * passing the list index along. Items without a book or without a match are skipped, and
         * sort() orders the rest by their natural ordering.
         */
        fun loadAndSearch(target: String): SearchDispatcher.SearchResult<LocalSearchResultItem<BookNotesInfoIntegration>> {
            val result = mutableListOf<LocalSearchResultItem<BookNotesInfoIntegration>>()
            val data = mNoteInfos!!.data
            data?.forEachIndexed { index, any ->
                val item = any as BookNotesInfoIntegration
                val book = item.bookNotesInfo.book
                if (book != null) {
                    (LocalSearchHelper.search(index, target, book.title, item.bookExtra?.titleMadarinLatin, book.author, item.bookExtra?.authorMadarinLatin, item))?.let {
                        result.add(it)
                    }
                }
            }
            result.sort()

            return SearchDispatcher.SearchResult(target, result)
        }


        override fun onSearched(result: SearchDispatcher.SearchResult<LocalSearchResultItem<BookNotesInfoIntegration>>) {
            // An empty match list leaves the previous adapter untouched.
            if (result.result.isEmpty()) {
                if (mListener != null) {
                    mListener!!.onSearchResultEmpty()
                }
            } else {
                // The existing adapter gets the new data, and one is created only on the first
                // non-empty result. The listener receives the same adapter instance each time.
                mSearchResultAdapter = mSearchResultAdapter?.apply {
                    setData(result.result)
                } ?: SearchResultAdapter(mParent.context, result.result)
                if (mListener != null) {
                    mListener!!.onSearchResult(mSearchResultAdapter!!)
                }
            }
        }

        override fun search(target: String): Observable<SearchDispatcher.SearchResult<LocalSearchResultItem<BookNotesInfoIntegration>>> {
            OsslogCollect.logReport(OsslogDefine.MyNotes.Notebook_Search)
            // fromCallable defers the scan until subscription, so the dispatcher chooses its
            // thread. The search event is logged once per call, before any scanning.
            return Observable.fromCallable { loadAndSearch(target) }
        }
    }

}
