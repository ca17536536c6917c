/*
 * Lets the user pick books from their own shelf: either one book that is returned at once, or
 * several books confirmed through the bottom toolbar. The init block fills the selection or
 * exclusion list from the config and builds a WRFuture that loads the shelf rows. render takes
 * that result once, keeps it in mData and hands it to the shared SelectSearchBookAdapter. Typing
 * in the adapter's search field switches the same adapter to store-search results through
 * doSearch, and clearing the text calls render again to bring back the shelf list. Both click
 * listeners write into mSelectedBooks, and choices leave through setFragmentResult under
 * RESULT_BOOK_ID followed by popBackStack.
 */
package com.tencent.calvaza.home.fragment

import android.text.Editable
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tencent.calvaza.bookinventory.BookInventoryCommonHelper
import com.tencent.calvaza.bookshelfsearch.fragment.ShelfSearchBookList
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.home.view.ShelfCommonHelper
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.shelfservice.model.ArchiveBooks
import com.tencent.calvaza.shelfservice.model.ShelfBook
import com.tencent.calvaza.store.adapter.SelectSearchBookAdapter
import com.tencent.calvaza.storeSearch.adapter.SearchBookAdapter
import com.tencent.calvaza.storeSearch.adapter.SearchBookListForAdapter
import com.tencent.calvaza.storeSearch.view.BookStoreAuthorItemView
import com.tencent.calvaza.storeSearch.view.SearchSuggestEvent
import com.tencent.calvaza.storesearchservice.domain.AuthorIntro
import com.tencent.calvaza.storeSearch.model.StoreSearchService.FilterType
import com.tencent.calvaza.storesearchservice.domain.SearchBookInfo
import com.tencent.calvaza.storesearchservice.domain.SearchFrom
import com.tencent.calvaza.storesearchservice.domain.SuggestItemType
import com.tencent.calvaza.ui.base.MatchParentLinearLayoutManager
import com.tencent.calvaza.ui.base.Recyclable
import com.tencent.calvaza.ui.base.WRFuture
import com.tencent.calvaza.ui.base.WRKotlinKnife
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.emptyView.EmptyView
import com.tencent.calvaza.ui.recyclerview.NoBlinkItemAnimator
import com.tencent.calvaza.ui.topbar.TopBar
import com.tencent.calvaza.ui.topbar.TopBarShadowHelper
import com.tencent.calvaza.util.WRUIUtil
import java.util.TreeSet
import rx.Subscriber

open class ShelfSelectFragment(config: ShelfSelectFragmentConfig) : CalvaZaFragment() {
    /**
     * Inflated without a parent on first access. onCreateView binds the delegated views against
     * this root, so those views can only be used after that bind.
     */
    val mBaseView: View by lazy {
        LayoutInflater.from(context).inflate(R.layout.shelf_select_fragment, null)
    }

    /**
     * The adapter copies isMuti and hideLecture into its own Config when it is first created, so
     * reassigning this later does not change the adapter's mode.
     */
    var config: ShelfSelectFragmentConfig = config

    private val mListView: RecyclerView by bindView(R.id.shelf_select_list_view)

    private val mToolbar by bindView<ViewGroup>(R.id.toolbar)

    private val mEmptyView by bindView<EmptyView>(R.id.shelf_select_emptyView)

    private val mTopBar by bindView<TopBar>(R.id.topbar)

    /**
     * Shelf rows that passed mFilter. render fills this once and reuses it whenever the search
     * text is cleared.
     */
    private val mData = mutableListOf<ShelfBook>()
    /**
     * Null until the first render. Once it holds non-empty books, later renders skip rebuilding
     * it.
     */
    private var shelfBookList: ShelfSearchBookList? = null
    private var mFilter: Filter? = null

    /**
     * Pending shelf load built by prepareData. render reads its result with get once and then sets
     * this back to null.
     */
    private var mShelfItems: WRFuture<MutableList<ShelfBook>>? = null
    /**
     * render drops rows for which filter returns true. While mFilter is null, every row is kept.
     */
    fun interface Filter {
        fun filter(book: Book?): Boolean
    }

    companion object{
        const val RESULT_BOOK_ID: String = "book_id"
        /**
         * Selection limit passed to showMaxCountToast before any book is added in multi mode.
         */
        const val maxBooksCount: Int = 2000

        private const val REQUEST_FOR_SELECT_SEARCH_BOOK: Int = 1000
        private const val REQUEST_WRITE_REVIEW: Int = 100
    }

    /**
     * Created on first access, which comes after the init block has replaced mSelectedBooks or
     * mExcludeBooks. The Config below therefore holds the same list instances the fragment
     * mutates, so the adapter sees selection changes without copying.
     */
    private val mAdapter: SelectSearchBookAdapter by lazy {
        val adapter = SelectSearchBookAdapter( requireContext(), object : SelectSearchBookAdapter.Config {

            override var isMulti: Boolean = this@ShelfSelectFragment.config.isMuti

            override var needShowAuthorInfo: Boolean = false

            override var needShowHighlight: Boolean = true

            override var needShowSuggestions: Boolean = false

            override var showDivider: Boolean = false

            override var useLargeBook: Boolean = false

            override var hideLecture: Boolean = this@ShelfSelectFragment.config.hideLecture

            override val selectedBooks: MutableList<Book> = mSelectedBooks

            override val excludeBooks: MutableList<Book> = mExcludeBooks

        })

        adapter!!.listener = object : SearchBookAdapter.ActionListener {
            override fun onSeeMoreClick(searchBookInfo: SearchBookInfo) {

            }

            // Posted to the root view so the next page is requested on a later main-thread pass
            // instead of inside the adapter's own callback. It reuses the adapter's stored keyword
            // with isLoadMore true.
            override fun onLoadMore() {
                val baseView = mBaseView!!
                baseView.post(Runnable {
                    doSearch(adapter!!.mSearchKeyword, true)
                })
            }

            override fun onBookClick(searchBookInfo: SearchBookInfo, index: Int) {

                val book = searchBookInfo.bookInfo
                // For a search result in multi mode, clicking a selected book removes it, matching
                // with lecture info. Otherwise the book is added unless showMaxCountToast reports
                // the limit, in which case the click returns without refreshing.
                if (adapter!!._config.isMulti) {
                    if (!ShelfCommonHelper.deleteBookIfExitWithLectureInfo(mSelectedBooks, book)) {
                        if (BookInventoryCommonHelper.showMaxCountToast(mSelectedBooks.size, maxBooksCount)){
                            return
                        }
                        mSelectedBooks.add(book)
                    }
                    updateSelectStatus()
                } else {
                    val intent = HashMap<String, Any>()
                    val book = searchBookInfo.bookInfo;
                    intent[RESULT_BOOK_ID] = book.bookId;
                    setFragmentResult(android.app.Activity.RESULT_OK, intent)
                    popBackStack()
                }

            }

            override fun onClickAuthorBaike(authorIntro: AuthorIntro) {

            }

            override fun onFollowButtonClick(user: User, itemView: BookStoreAuthorItemView) {

            }

            override fun onItemClick(user: User) {

            }

            override fun onSuggestClick(info: SearchBookInfo) {

            }

            override fun onSuggestWordClick(word: String) {

            }

        }

        adapter!!.actionListener = (object : SelectSearchBookAdapter.ActionListener {
                // Handles clicks on shelf rows. toChecked is the state the row is moving to, and
                // it matters only for archive rows.
                override fun onItemClick(shelfBook: ShelfBook,
                                         position: Int, toChecked: Boolean, view: View) {
                    if (adapter!!._config.isMulti) { // 多选
                        if (shelfBook is ArchiveBooks) { // 点击归档
                            val list = shelfBook.list;
                            // Each book in the archive is brought to toChecked: selected books are
                            // removed when unchecking, unselected books are added when checking,
                            // and books already in the wanted state are left alone. Example:
                            // archive [A, B] with A selected and toChecked true means only B is
                            // added.
                            list.forEach({ it ->
                                if (ShelfCommonHelper.containBookWithLectureInfo(mSelectedBooks, it)){
                                    if (!toChecked){
                                        ShelfCommonHelper.deleteBookIfExitWithLectureInfo(mSelectedBooks, it)
                                    }
                                }else{
                                    if (toChecked){
                                        if (BookInventoryCommonHelper.showMaxCountToast(mSelectedBooks.size, maxBooksCount)){
                                            updateSelectStatus()
                                            // Because forEach is inline, this return leaves
                                            // onItemClick itself. Books before the limit stay
                                            // selected, the rest of the archive is skipped, and
                                            // the subtitle has already been refreshed just above.
                                            return;
                                        }
                                        mSelectedBooks.add(it)
                                    }
                                }
                            })
                        }else{
                            if (!ShelfCommonHelper.deleteBookIfExitWithLectureInfo(mSelectedBooks, shelfBook)) {
                                if (BookInventoryCommonHelper.showMaxCountToast(mSelectedBooks.size, maxBooksCount)){
                                    updateSelectStatus()
                                    return
                                }
                                mSelectedBooks.add(shelfBook)
                            }
                        }
                        updateSelectStatus()
                    } else {
                        // In single mode an archive row only groups books, and clicking it does
                        // nothing.
                        if (shelfBook is ArchiveBooks){

                        }else {
                            val intent = HashMap<String, Any>()

                            val bookId = shelfBook.bookId;
                            intent[RESULT_BOOK_ID] = bookId;
                            setFragmentResult(android.app.Activity.RESULT_OK, intent);

                            popBackStack()
                        }
                    }
                }

                override fun afterTextChanged(s: Editable) {

                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                }

                // Every text change starts a new search. An empty string makes doSearch call
                // render and show the shelf again.
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    doSearch(s.toString(), false);
                }

                override fun onClearClick() {

                }

                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        hideKeyBoard()
                    }
                    // Returning true consumes every editor action, not only the search action.
                    return true;
                }

            })
        adapter!!
    }

    /**
     * In single mode these are books hidden from the list. In multi mode this list stays empty and
     * config.excludeBooks goes into mSelectedBooks instead, so those books appear preselected and
     * are returned with the rest.
     */
    internal var mExcludeBooks = mutableListOf<Book>()
    internal var mSelectedBooks = mutableListOf<Book>()
    /**
     * Runs after the property initializers above and before any access to mAdapter, so the adapter
     * receives these reassigned lists.
     */
    init {
        if(config!!.isMuti){
            mSelectedBooks = config.excludeBooks.toMutableList()
        }else{
            mExcludeBooks = config.excludeBooks.toMutableList()
        }

        prepareData(config.excludeBooks)
    }

    /**
     * Empty text restores the shelf list through render. Otherwise a store search runs, and its
     * results replace or extend the adapter data according to isLoadMore, with the adapter's
     * getMaxIdx passed as the position to continue from.
     */
    internal fun doSearch(text: String, isLoadMore: Boolean){
        if(text.isEmpty()){
            render(0)
        }else {
            bindObservable(SearchSuggestEvent.doSearch(text, "", "", "", SuggestItemType.search_normal,
                0, 20, isLoadMore, mAdapter.getMaxIdx(),  SearchFrom.SEARCH_FROM_FAKE_BOOK_SHELF, "", 0, 0, FilterType.NONE.value, ""),
                object : Subscriber<SearchBookListForAdapter>() {
                    override fun onCompleted() {}

                    // Errors are dropped, so a failed search leaves the current rows on screen.
                    override fun onError(throwable: Throwable) {}

                    override fun onNext(list: SearchBookListForAdapter) {
                        mAdapter.setData(list, isLoadMore, text, false, true)
                    }
                })
        }
    }

    private fun initToolbar() {
        if(config!!.isMuti){
            mToolbar?.visibility = View.VISIBLE
            mToolbar.setOnClickListener(View.OnClickListener { view: View? ->
                val intent = HashMap<String, Any>()
                // In multi mode RESULT_BOOK_ID carries an array of Book objects, while single-mode
                // results put one bookId under the same key. Receivers must read it according to
                // the mode.
                intent[RESULT_BOOK_ID] = mSelectedBooks.toTypedArray();
                setFragmentResult(android.app.Activity.RESULT_OK, intent);
                popBackStack()
            })
        }else{
            mToolbar?.visibility = View.GONE
        }

    }

    private fun initTopBar() {
        mTopBar!!.setTitle(config.titleId)
        updateTopBarSubTitle()
        val back = mTopBar.addLeftBackImageButton()
        if (back != null) {
            back.setOnClickListener { popBackStack() }
        }

        // Tapping the top bar scrolls the list back to the top, starting from the first visible
        // row.
        mTopBar.setOnClickListener {
            val layoutManager = mListView?.layoutManager
            val firstItem = (layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
            WRUIUtil.scrollRecyclerViewToTop(mListView, firstItem, 35)
        }
    }

    /**
     * Builds a WRFuture whose init loads the shelf rows. render later reads the result with get.
     * Rich mode groups books under their archive rows, and the other mode uses the flat select
     * list.
     */
    private fun prepareData(excludeBooks: List<Book>?) {

        mShelfItems = if (config!!.isRich) {
            object : WRFuture<MutableList<ShelfBook>>() {
                override fun init(): MutableList<ShelfBook> {
                    val shelfService = ServiceHolder.shelfService()
                    val shelf = shelfService.getMyHomeShelfForSelect()
                    // An empty shelf yields an empty list, which later makes render show the empty
                    // view.
                    if (shelf.isEmpty) return mutableListOf<ShelfBook>()

                    shelf.setCurIndex(0)
                    val items = mutableListOf<ShelfBook>()
                    var archiveLists = shelf.archiveLists
                    // Flattens archives into rows. Each archive object is inserted once, just
                    // before its first kept book, and is followed by its books. With hideLecture
                    // set, books with a non-zero shelfType are skipped, so an archive whose books
                    // are all skipped never appears. Example: archive X holding a (type 0) and b
                    // (type 1), with hideLecture set, gives the rows [X, a].
                    archiveLists.forEach({ archiveList ->
                        val list = archiveList.list
                        list.forEach({
                            if (config.hideLecture && it.shelfType != 0) {

                            } else {
                                if (!items.contains(archiveList))
                                    items.add(archiveList)
                                items.add(it)
                            }
                        })
                    })
                    // Exclusion applies only in single mode. A row is removed when its bookId
                    // equals the bookId of any excluded book. Example: excluded ids {A} and rows
                    // [A, B] give [B].
                    if (excludeBooks != null && !excludeBooks.isEmpty() && !config!!.isMuti) {
                        // A TreeSet orders and deduplicates by ShelfBook's natural ordering, so a
                        // row matched by several excluded books is collected once.
                        val exist = TreeSet<ShelfBook>();
                        items.forEach { it ->
                            excludeBooks.forEach { book ->
                                if ((it as ShelfBook).bookId == book.bookId) {
                                    exist.add(it as ShelfBook)
                                    // This labeled return ends only the current excluded-book
                                    // iteration. The scan goes on with the next excluded book.
                                    return@forEach
                                }
                            }
                        }

                        items.removeAll(exist)
                    }
                    return items
                }
            }
        } else {
            object : WRFuture<MutableList<ShelfBook>>() {
                override fun init(): MutableList<ShelfBook> {
                    val shelfService = ServiceHolder.shelfService()
                    val items = shelfService.getMyShelfForSelect().toMutableList()
                    // Applies the same single-mode exclusion as in rich mode, here to the flat
                    // shelf list without archive rows.
                    if (excludeBooks != null && !excludeBooks.isEmpty() && !config!!.isMuti) {
                        val exist = TreeSet<ShelfBook>();
                        items.forEach { it ->
                            excludeBooks.forEach { book ->
                                if ((it as ShelfBook).bookId == book.bookId) {
                                    exist.add(it as ShelfBook)
                                    return@forEach
                                }
                            }
                        }

                        items.removeAll(exist)
                    }
                    return items
                }
            }
        }
    }

    internal fun updateSelectStatus() {
        updateTopBarSubTitle()
        mAdapter?.notifyDataSetChanged()
    }

    private fun updateTopBarSubTitle() {
        if (!config!!.isMuti) {
            mTopBar.setSubTitle(R.string.timeline_shelf_select_subTitle)
        } else {

            // In multi mode mExcludeBooks stays empty, so the count shown is in effect the
            // selection size. For example, three selected books format the count string with 3.
            if (mExcludeBooks.isEmpty() && mSelectedBooks.isEmpty()) {
                mTopBar.setSubTitle(R.string.bookshelf_checked_book_zero)
            } else {
                val selectedCount = mSelectedBooks.size
                val excludeCount = mExcludeBooks.size


                mTopBar.setSubTitle(String.format(
                    getString(R.string.bookshelf_checked_book_count), selectedCount + excludeCount))

            }
        }

    }

    override fun render(refreshState: Int) {
        // True when no list exists yet or its books are null or empty. In that case the list is
        // loaded from the future or rebuilt from mData.
        if (shelfBookList == null || shelfBookList?.shelfBooks?.isEmpty() != false) {
            if (mShelfItems != null) {
                for (book in mShelfItems!!.get()) {
                    if (mFilter?.filter(book) != true) {
                        mData!!.add(book)
                    }
                }
                // Clearing the future makes the load happen once. A later rebuild reuses mData as
                // it stands.
                mShelfItems = null
            }
            shelfBookList = ShelfSearchBookList()
            shelfBookList?.shelfBooks = mData
        }

        // A non-empty shelf goes to the adapter with an empty keyword. An empty shelf shows the
        // empty view instead.
        if (!shelfBookList?.shelfBooks?.isEmpty()!!) {
            mAdapter?.setData(shelfBookList!!, false, "", false, true)
        } else {
            renderEmptyView()
        }
    }

    override fun refreshData(): Int {
        return 0
    }

    override fun onCreateView(): View {
        // Must run before the init helpers below, because they use bindView delegates resolved
        // against mBaseView.
        WRKotlinKnife.bind(this, mBaseView)
        initTopBar()
        initToolbar()
        mListView!!.setLayoutManager(MatchParentLinearLayoutManager(context).also { it.setOrientation(LinearLayoutManager.VERTICAL) })
        mListView!!.setItemAnimator(NoBlinkItemAnimator())
        mListView!!.setAdapter(mAdapter)
        // In single mode the toolbar is hidden, so the list drops its bottom margin.
        if (!config!!.isMuti) {
            val layoutParams = mListView.getLayoutParams()
            if (layoutParams is ViewGroup.MarginLayoutParams) {
                layoutParams.bottomMargin = 0
            }
        }
        TopBarShadowHelper.init(mTopBar, mListView)
        mListView!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Image fetching is blocked while the list moves and resumes when it is idle.
                // Starting a drag also closes the keyboard.
                mAdapter?.blockImageFetch(newState != RecyclerView.SCROLL_STATE_IDLE)
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    hideKeyBoard()
                }
            }
        })
        // Holders that implement Recyclable get recycle() called when the RecyclerView recycles
        // them.
        mListView!!.setRecyclerListener { holder: RecyclerView.ViewHolder? ->
            if (holder is Recyclable) {
                (holder as Recyclable)!!.recycle()
            }
        }
        return mBaseView
    }

    /**
     * Results of the two child requests are passed straight through as this fragment's own result,
     * with the same result code and data.
     */
    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: HashMap<String, Any?>?) {
        super.onFragmentResult(requestCode, resultCode, data)
        when(requestCode){
            REQUEST_WRITE_REVIEW ->{
                setFragmentResult(resultCode,data)
            }
            REQUEST_FOR_SELECT_SEARCH_BOOK ->{
               setFragmentResult(resultCode,data)
            }
        }
    }
    /**
     * Shown when the shelf has no rows. The list and the confirm toolbar are hidden, and the title
     * prompts the user to search the store for books to add.
     */
    protected fun renderEmptyView() {
        mEmptyView.visibility = View.VISIBLE
        mEmptyView!!.setTitleText("在书城中搜索想要添加的书籍")
        mListView!!.visibility = View.GONE
        mToolbar!!.visibility = View.GONE
    }

    protected fun hideEmptyView() {
        mEmptyView.visibility = View.GONE
    }
}
