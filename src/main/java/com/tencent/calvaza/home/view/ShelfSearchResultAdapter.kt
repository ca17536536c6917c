/*
 * Feeds a RecyclerView laid out by FlexboxLayoutManager with the results of a bookshelf search
 * held in a ShelfSearchBookList. With an empty keyword it shows only the shelf books as fixed-size
 * grid cells. With a keyword it builds a flat list: a shelf header, the matching shelf books or an
 * empty placeholder, a store header, suggestion rows, store books and a load-more row.
 * getItemCount, getItemViewType and getItem each walk that same section order on their own, so a
 * change to one must be mirrored in the other two. render swaps keyword and data together and
 * redraws, while clicks and load-more requests go out through ActionListener.
 */
package com.tencent.calvaza.home.view

import android.content.Context
import android.graphics.Typeface
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayoutManager
import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.util.p
import com.tencent.calvaza.aidl.R
import com.tencent.calvaza.audio.player.AudioPlayUi
import com.tencent.calvaza.shelfservice.model.HomeShelf
import com.tencent.calvaza.shelfservice.model.ArchiveBooks
import com.tencent.calvaza.shelfservice.model.ShelfBook
import com.tencent.calvaza.bookshelf.view.ArchiveShelfItemView
import com.tencent.calvaza.bookshelf.view.HomeShelfItemView
import com.tencent.calvaza.bookshelf.view.ShelfGridAdapter
import com.tencent.calvaza.bookshelf.view.WRShelfItemSizeCalculator
import com.tencent.calvaza.home.view.shelfsearch.ShelfSearchBookList
import com.tencent.calvaza.store.cursor.BookListViewHelper
import com.tencent.calvaza.storesearchservice.domain.SearchBookInfo
import com.tencent.calvaza.storeSearch.view.BookStoreSearchSuggestRowItemView
import com.tencent.calvaza.storeSearch.view.SmallSearchBookResultListItemWrap
import com.tencent.calvaza.storeSearch.view.SuggestDetail
import com.tencent.calvaza.ui.BookListSmallItemView
import com.tencent.calvaza.ui.base.Recyclable
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.ui.LoadMoreItemView
import com.tencent.calvaza.util.WRLog

/**
 * listener may be null; every callback below goes through ?. and is then silently dropped.
 */
class ShelfSearchResultAdapter(val context: Context, val listener: ActionListener?): RecyclerView.Adapter<ShelfSearchResultAdapter.VH>() {
    internal val _TAG = ShelfSearchResultAdapter::class.java.simpleName
    /**
     * Stays null until render is called; getItemCount then returns 0, getItem returns null and
     * getItemViewType returns LoadMore.
     */
    private var data: ShelfSearchBookList? = null

    /**
     * When false, getRecordListItemCount reports zero rows, so the store section holds only the
     * header, books and load-more.
     */
    private var needShowSuggestions = true
    /**
     * One fetcher serves every suggestion row and shelf list item bound here, so blockImageFetch
     * pauses or resumes image loading for all of them at once.
     */
    private var mImageFetcher: ImageFetcher = ImageFetcher(context)
    /**
     * Read at bind time to pick the error or loading look of the load-more row. While it is true,
     * attaching that row does not start a request; loadMore clears it.
     */
    var loadMoreError = false

    /**
     * An empty keyword switches every lookup below to grid mode, which holds shelf books only.
     */
    private var mSearchKeyword = ""

    init {
        // getItemId returns the position itself, so an id names a slot in the list rather than a
        // particular book.
        setHasStableIds(true)
    }

    fun blockImageFetch(block: Boolean){
        mImageFetcher.blockFetcher(block)
    }
    /**
     * Words to highlight in store results and shelf list items; empty when no data has been
     * rendered.
     */
    private fun getHighLightParts(): List<String> = data?.parts ?: emptyList()

    /**
     * Packs suggestions COLUMN_NUMBER to a row, rounding up: with a column count of 3, 7
     * suggestions give ceil(7/3) = 3 rows, the last holding one item.
     */
    private fun getRecordListItemCount(): Int{
        val data = this.data ?: return 0
        return if (needShowSuggestions) {
            Math.ceil(data.suggestDetails.size.toDouble() / BookStoreSearchSuggestRowItemView.COLUMN_NUMBER).toInt()
        } else 0
    }

    // In search mode the list is: shelf header, shelf books (or an empty holder),
    // store header, suggestion rows, store books, load more.
    private fun getItem(position: Int): Any? {
        // Returns null for headers, the empty placeholder, the load-more slot and any position
        // past the store books. Callers therefore cast with as? and log when the cast yields
        // nothing.
        val data = this.data ?: return null
        var remain = position
        val shelfBooks = data.shelfBooks
        if (mSearchKeyword.isNotEmpty()) {
            when (remain) {
                0 -> return null
                else -> remain -= 1
            }
            // The shelf section takes one slot per matching shelf book, or a single placeholder
            // slot when none matched.
            if (shelfBooks.isNotEmpty()) {
                if (remain < shelfBooks.size) return shelfBooks[remain]
                else remain -= shelfBooks.size
            } else {
                if (remain == 0) return null
                else remain -= 1
            }
            when (remain) {
                0 -> return null
                else -> remain -= 1
            }
            val recordCount = getRecordListItemCount()
            if (remain < recordCount) {
                // Slices the suggestions for one row. With a column count of 3 and 7 suggestions,
                // row 1 gives start 3 and end min(7, 6) = 6; row 2 gives start 6 and end min(7, 9)
                // = 7, a one-item list.
                val start = remain * BookStoreSearchSuggestRowItemView.COLUMN_NUMBER
                val end = Math.min(data.suggestDetails.size, start + BookStoreSearchSuggestRowItemView.COLUMN_NUMBER)
                return data.suggestDetails.subList(start, end)
            } else {
                remain -= recordCount
            }

            val books = data.books
            if (remain < books.size)
                return books[remain]
            else {
                return null
            }
        } else if (remain < shelfBooks.size){
            return shelfBooks[remain]
        }
        return null
    }

    /**
     * Example: keyword set, 2 shelf books, 2 suggestion rows, 5 store books and more to load gives
     * 2 + 1 + 2 + 5 + 1 + 1 = 12.
     */
    override fun getItemCount(): Int {
        val data = this.data ?: return 0
        val shelfBooks = data.shelfBooks
        var count = shelfBooks.size
        // Without a keyword only shelf books are counted, with no headers and no load-more.
        if (mSearchKeyword.isNotEmpty()) count += 1
        else return count

        if (shelfBooks.isEmpty()) {
            count += 1
        }
        val recordCount = getRecordListItemCount()
        count += recordCount

        val books = data.books
        count += books.size
        // The store header is counted only when the store section has rows or books.
        if (recordCount > 0 || books.size > 0)
            count += 1
        // The load-more slot exists only while the data reports more pages.
        if (data.isHasMore) count += 1
        return count
    }

    /**
     * True when any suggestion row or store book exists; shelf matches are ignored.
     */
    fun hasSearchReuslt(): Boolean {
        return getRecordListItemCount() > 0 || (data?.books?.size ?: 0) > 0
    }

    fun getSearchAdapterData(): ShelfSearchBookList? = data

    fun getSearchKeyword(): String = mSearchKeyword

    /**
     * Keyword and data are replaced before the refresh because every count and lookup reads both.
     */
    fun render(keyword: String, data: ShelfSearchBookList) {
        mSearchKeyword = keyword
        this.data = data
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        var bindData: Any? = null
        val item = getItem(position)
        // Both edit render modes count as editing; store rows are then disabled and dimmed, and
        // checked shelf books get a flag bit.
        val isInEditMode = mRenderMode == ShelfGridAdapter.RenderMode.EDIT_OFFLINE || mRenderMode == ShelfGridAdapter.RenderMode.EDIT_MANAGER
        // Bit 1 is set only for a ShelfBook found in checkedItems while editing. Bit 2 is OR-ed in
        // for every item. The value goes to the shelf views' render methods.
        var flag = if (item != null && item is ShelfBook && isInEditMode && checkedItems.contains(item)) {
            1
        } else 0
        flag = flag or 2
        // The branch is chosen by the view class built in onCreateViewHolder, not by the view
        // type.
        when (val itemView = holder.itemView) {
            is SmallSearchBookResultListItemWrap -> {
                val searchBookInfo = getItem(position) as? SearchBookInfo
                if (searchBookInfo != null) {
                    bindData = searchBookInfo
                    val wrap = itemView
                    // The last argument is false only for the final adapter position.
                    wrap.render(searchBookInfo, mSearchKeyword, getHighLightParts(), position < itemCount-1)
                    // Handlers are set again on every bind so they capture this position's result
                    // and the current keyword, not those of a recycled earlier item.
                    wrap.onSeeMoreClick = { listener?.onSeeMoreClick(mSearchKeyword, searchBookInfo) }
                    wrap.onLectureListenClick = { button -> listener?.onLecturePlayButtonClick(searchBookInfo, button) }
                    itemView.setOnClickListener { view ->
                        WRLog.log(Log.DEBUG, _TAG, "bookOnClick:" + searchBookInfo.bookInfo.bookId + "," + searchBookInfo.bookInfo.title)
                        listener?.onClickBookItem(view, mSearchKeyword, searchBookInfo)
                    }
                    // While editing, store results cannot be tapped and are drawn at half opacity.
                    wrap.setEnabled(!isInEditMode)
                    wrap.setAlpha(if (isInEditMode) 0.5f else 1f)
                }
                // Logged when the position does not resolve to a SearchBookInfo, for example after
                // the data changed under a stale holder.
                if (bindData == null) {
                    WRLog.log(Log.DEBUG, _TAG, "get searchBookInfo null, position: " + position)
                }
            }
            is BookStoreSearchSuggestRowItemView -> {
                val suggestDetails = getItem(position) as? List<SuggestDetail>
                if (suggestDetails != null) {
                    bindData = suggestDetails
                    val view = itemView
                    // The row reports the single SuggestDetail tapped, together with the whole row
                    // view.
                    view.render(suggestDetails, mImageFetcher, mSearchKeyword, getHighLightParts()) { suggestDetail ->
                        listener?.onClickSuggestItem(itemView, suggestDetail)
                    }
                    view.setEnabled(!isInEditMode)
                    view.setAlpha(if (isInEditMode) 0.5f else 1f)
                }
                if (bindData == null) {
                    WRLog.log(Log.DEBUG, _TAG, "get SuggestDetail null, position: " + position)
                }
            }
            is HomeShelfItemView -> {
                val shelfBook = getItem(position) as? ShelfBook
                if (shelfBook != null) {
                    bindData = shelfBook
                    // Layout params are set again on every bind from WRShelfItemSizeCalculator,
                    // not only when the view is created.
                    itemView.setLayoutParams(FlexboxLayoutManager.LayoutParams(WRShelfItemSizeCalculator.shelfItemWidth(context), WRShelfItemSizeCalculator.shelfItemHeight(context)))
                    // mRenderMode and flag decide how the cell draws its edit and checked state.
                    itemView.render(shelfBook, mRenderMode, flag)
                }
                if (bindData == null) {
                    WRLog.log(Log.DEBUG, _TAG, "get ShelfBook null, position: " + position)
                }
            }
            is ArchiveShelfItemView -> {
                val shelfBook = getItem(position) as? ShelfBook
                if (shelfBook != null) {
                    bindData = shelfBook
                    itemView.setLayoutParams(FlexboxLayoutManager.LayoutParams(WRShelfItemSizeCalculator.shelfItemWidth(context), WRShelfItemSizeCalculator.shelfItemHeight(context)))
                    itemView.render(shelfBook, mRenderMode, flag)
                }
                if (bindData == null) {
                    WRLog.log(Log.DEBUG, _TAG, "get Archive ShelfBook null, position: " + position)
                }
            }
            is BookListSmallItemView -> {
                val shelfBook = getItem(position) as? ShelfBook
                if (shelfBook != null) {
                    bindData = shelfBook
                    // Keyword and highlight parts let the list item mark the matched text in the
                    // shelf book.
                    itemView.renderWithKeyWork(shelfBook, mRenderMode, flag, mImageFetcher, mSearchKeyword, getHighLightParts())
                    // The position and the edit state are captured at bind time and are passed to
                    // the listener as they were then.
                    itemView.setOnClickListener { view -> listener?.onClickShelfBookItem(view, position, mRenderMode == ShelfGridAdapter.RenderMode.EDIT_OFFLINE || mRenderMode == ShelfGridAdapter.RenderMode.EDIT_MANAGER, shelfBook) }
                    itemView.setOnLongClickListener(View.OnLongClickListener { view ->
                        listener?.onShelfBookItemLongClick(view, shelfBook)
                        // Returning true consumes the long press, so no normal click follows it.
                        return@OnLongClickListener true
                    })
                }
                if (bindData == null) {
                    WRLog.log(Log.DEBUG, _TAG, "get ShelfBook null, position: " + position)
                }
            }
            is LoadMoreItemView -> {
                // The row shows whichever state loadMoreError holds at bind time.
                if (loadMoreError) {
                    itemView.showError(true, true)
                } else {
                    itemView.showLoading(true)
                }
                // Tapping retries through loadMore, which clears the error before asking for the
                // next page.
                itemView.setOnClickListener { loadMore() }
            }
            else -> {
                // Other views are left as built; only the store header follows the edit-mode
                // dimming, while the shelf header and the empty placeholder do not.
                when (getItemViewType(position)) {
                    ItemType.BookStoreHeader.ordinal -> {
                        itemView.setEnabled(!isInEditMode)
                        itemView.setAlpha(if (isInEditMode) 0.5f else 1f)
                    }
                }
            }
        }
    }

    /**
     * Builds one view per ItemType ordinal. The view's class later selects its branch in
     * onBindViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view: View = when (viewType) {
            ItemType.Book.ordinal -> {
                val searchResultItem = SmallSearchBookResultListItemWrap(context).apply {
                    layoutParams = FlexboxLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    // Search result rows draw a gradient divider at their bottom edge.
                    showBottomGradientDivider = true
                }
                searchResultItem
            }
            ItemType.BookStoreHeader.ordinal -> {
                WRTextView(context).apply {
                    // Store header text, "found the following in the bookstore".
                    text = "在书城中找到以下内容"
                    textSize = 14f
                    setTextColor(ContextCompat.getColor(context, R.color.config_color_gray_1))
                    typeface = Typeface.DEFAULT_BOLD
                    setPadding(h.b(context, 16), 0 ,0 ,0)
                    layoutParams = FlexboxLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h.b(context, 40))
                    gravity = Gravity.CENTER_VERTICAL or Gravity.LEFT
                }
            }
            ItemType.Record.ordinal -> {
                BookStoreSearchSuggestRowItemView(context).apply {
                    layoutParams = FlexboxLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    p.g(this, h.b(context, 12))
                    p.d(this, h.b(context, 2))
                }
            }
            ItemType.LoadMore.ordinal -> {
                // The load-more view comes from BookListViewHelper.loadMoreItemView and is not
                // built here; only its layout params are set.
                BookListViewHelper.loadMoreItemView.apply {
                    val itemHeight = h.a(context, com.tencent.calvaza.eink.R.dimen.loadmore_item_height)
                    layoutParams = FlexboxLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight)
                }
            }
            ItemType.ShelfBookHeader.ordinal -> {
                WRTextView(context).apply {
                    // Shelf header text, "my bookshelf".
                    text = "我的书架"
                    textSize = 14f
                    setTextColor(ContextCompat.getColor(context, R.color.config_color_gray_3))
                    typeface = Typeface.DEFAULT_BOLD
                    setPadding(h.b(context, 16), 0 , 0 , 0)
                    layoutParams = FlexboxLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h.b(context, 40))
                    gravity = Gravity.CENTER_VERTICAL or Gravity.LEFT
                }
            }
            ItemType.ShelfEmptyHolder.ordinal -> {
                WRTextView(context).apply {
                    layoutParams = FlexboxLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    // Placeholder text shown when no shelf book matched, "no related books found".
                    text = "没有找到相关书籍"
                    textSize = 14f
                    setTextColor(ContextCompat.getColor(context, R.color.config_color_gray_1))
                    layoutParams = FlexboxLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h.b(context, 96))
                    gravity = Gravity.CENTER
                }
            }
            ItemType.ShelfBook.ordinal -> {
                HomeShelfItemView(context).apply {
                    // Grid cells get a fixed width and height from WRShelfItemSizeCalculator
                    // before initView runs.
                    layoutParams = FlexboxLayoutManager.LayoutParams(WRShelfItemSizeCalculator.shelfItemWidth(context), WRShelfItemSizeCalculator.shelfItemHeight(context))
                    this.initView(context)
                }
            }
            ItemType.ShelfBookCategory.ordinal -> {
                // Archive entries use their own cell class but share the same cell size as
                // ordinary shelf books.
                ArchiveShelfItemView(context).apply {
                    layoutParams = FlexboxLayoutManager.LayoutParams(WRShelfItemSizeCalculator.shelfItemWidth(context), WRShelfItemSizeCalculator.shelfItemHeight(context))
                    this.initView(context)
                }
            }
            ItemType.ShelfBookInSearch.ordinal -> {
                // Shelf matches in search mode are full-width list rows rather than grid cells.
                BookListSmallItemView(context).apply {
                    layoutParams = FlexboxLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                }
            }
            else -> {
                // Unknown view types get an empty View, which onBindViewHolder leaves untouched.
                View(context)
            }
        }
        return VH(view)
    }

    /**
     * The error flag is cleared before the request, so the next bind of the row shows loading
     * until loadMoreError is set to true again.
     */
    private fun loadMore(){
        WRLog.log(Log.DEBUG, _TAG, "loadMore")
        loadMoreError = false
        listener?.onLoadMore()
    }

    /**
     * Scrolling the load-more row into view asks for the next page automatically. After an error
     * this stops, so a failing request is not repeated on every attach and the user must tap to
     * retry.
     */
    override fun onViewAttachedToWindow(holder: VH) {
        when (holder.itemView){
            is LoadMoreItemView -> {
                if (!loadMoreError) {
                    loadMore()
                }
            }
        }
    }

    override fun onViewRecycled(holder: VH) {
        super.onViewRecycled(holder)
        val view = holder.itemView
        // Views that implement Recyclable get the chance to release their content before the
        // holder is reused.
        if (view is Recyclable){
            view.recycle()
        }
    }

    /**
     * Example with a keyword, 2 shelf books, 2 suggestion rows and 5 store books: position 0 is
     * the shelf header, 1–2 shelf books, 3 the store header, 4–5 rows, 6–10 books and 11
     * load-more.
     */
    override fun getItemViewType(position: Int): Int {
        val data = this.data ?: return ItemType.LoadMore.ordinal
        val shelfBooks = data.shelfBooks
        val searchKeyword = mSearchKeyword
        var remain = position
        if (searchKeyword.isNotEmpty()) {
            when (remain) {
                0 -> return ItemType.ShelfBookHeader.ordinal
                else -> remain -= 1
            }
            if (shelfBooks.isNotEmpty()) {
                if (remain < shelfBooks.size) return ItemType.ShelfBookInSearch.ordinal
                else remain -= shelfBooks.size
            } else {
                when (remain) {
                    0 -> return ItemType.ShelfEmptyHolder.ordinal
                    else -> remain -= 1
                }
            }
            when (remain) {
                0 -> return ItemType.BookStoreHeader.ordinal
                else -> remain -= 1
            }
            val recordCount = getRecordListItemCount()
            if (remain < recordCount) return ItemType.Record.ordinal
            else remain -= recordCount
            val books = data.books
            if (remain < books.size)
                return ItemType.Book.ordinal
            else {
                // Every position past the store books maps to LoadMore.
                return ItemType.LoadMore.ordinal
            }
        }
        // In grid mode ArchiveBooks entries become category cells and all other shelf books become
        // plain cells; the position indexes shelfBooks directly.
        return if (shelfBooks[position] is ArchiveBooks) ItemType.ShelfBookCategory.ordinal else ItemType.ShelfBook.ordinal
    }

    /**
     * searchIdx of the last store book, or 0 when there is no data or no store book.
     */
    val maxIdx: Int
        get() {
            val books = data?.books ?: return 0
            return books.lastOrNull()?.searchIdx ?: 0
        }

    /**
     * NORMAL by default. EDIT_OFFLINE and EDIT_MANAGER put binds into edit mode; callers must
     * rebind for a change to show.
     */
    var mRenderMode: ShelfGridAdapter.RenderMode = ShelfGridAdapter.RenderMode.NORMAL

    /**
     * The id equals the position, matching the stable-id setting in init.
     */
    override fun getItemId(position: Int) = position.toLong()

    /**
     * Callbacks fired from the click handlers set in onBindViewHolder and from loadMore.
     */
    interface ActionListener {
        fun onLoadMore()

        fun onClickBookItem(view: View, searchKeyword: String, searchBookInfo: SearchBookInfo)

        fun onClickSuggestItem(view: View, suggestDetail: SuggestDetail)

        fun hideKeyboard()

        fun onClickShelfBookItem(view: View, position: Int, editMode: Boolean, bookItem: ShelfBook)

        fun onShelfBookItemLongClick(view: View, bookItem: ShelfBook)

        fun onLecturePlayButtonClick(shelfBook: ShelfBook, button: AudioPlayUi)

        fun onLecturePlayButtonClick(searchBookInfo: SearchBookInfo, button: AudioPlayUi)

        fun onSeeMoreClick(keyword: String, bookInfo: SearchBookInfo)
    }

    /**
     * Ordinals serve as the view type integers, so getItemViewType and onCreateViewHolder must
     * both go through ordinal.
     */
    enum class ItemType {
        Book,
        BookStoreHeader,
        Record,
        LoadMore,
        ShelfBookHeader,
        ShelfBook,
        ShelfEmptyHolder,
        ShelfBookCategory,
        ShelfBookInSearch
    }

    /**
     * Matched with contains, so ShelfBook equality decides which cells are flagged checked; it
     * matters only in the edit render modes.
     */
    var checkedItems: List<ShelfBook> = ArrayList()

    /**
     * A plain holder: binding reads holder.itemView and switches on its class.
     */
    class VH(view: View) : RecyclerView.ViewHolder(view)
}
