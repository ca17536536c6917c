/*
 * Drives a RecyclerView of store search results built from a single SearchBookListForAdapter held
 * in data. The rows run in a fixed order: an optional author block, then the suggested words, then
 * the books, then a trailing load-more row. getItemViewType, getItem and getItemCount walk that
 * same order and must stay in step, each subtracting the earlier sections' sizes to find an index
 * inside the current one. setData and reset replace or extend data and refresh the list;
 * onBindViewHolder picks its behaviour by the runtime class of the view made in onCreateViewHolder
 * and forwards taps to listener. Adding a book to the shelf first saves it through BookService on
 * a background scheduler, then adds it to the shelf and shows a toast on the main thread.
 */
package com.tencent.calvaza.storeSearch.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.kotlin.onClick
import com.tencent.calvaza.bookservice.model.BookService
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.store.cursor.BookListViewHelper
import com.tencent.calvaza.storeSearch.domain.SearchBook
import com.tencent.calvaza.storeSearch.view.BookStoreAuthorItemView
import com.tencent.calvaza.storeSearch.view.BookStoreAuthorView
import com.tencent.calvaza.storeSearch.view.BookStoreSearchHistoryItemView
import com.tencent.calvaza.storeSearch.view.BookStoreSearchSuggestItemView
import com.tencent.calvaza.storeSearch.view.SearchBookResultListItem
import com.tencent.calvaza.storeSearch.view.SmallSearchBookResultListItemWrap
import com.tencent.calvaza.storesearchservice.domain.AuthorIntro
import com.tencent.calvaza.storesearchservice.domain.SearchBookInfo
import com.tencent.calvaza.storesearchservice.domain.SuggestItemType
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.LoadMoreItemView
import com.tencent.calvaza.util.WRLog
import org.jetbrains.anko.dip
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

open class SearchBookAdapter(var context: Context,
                             var config: Config) : RecyclerView.Adapter<SearchBookAdapter.ViewHolder>() {

    /**
     * Flags read while laying out and binding rows; setData overwrites needShowSuggestions on
     * every call.
     */
    interface Config {
        var useLargeBook: Boolean
        var needShowSuggestions: Boolean
        var needShowHighlight: Boolean
        var needShowAuthorInfo: Boolean
        var showDivider: Boolean
    }

    /**
     * Callbacks for taps and row events; onBookAddToShelf and onBookShow have empty default
     * bodies, so implementers may leave them out.
     */
    interface ActionListener : BookStoreAuthorItemView.BookStoreAuthorViewListener {
        fun onSuggestClick(info: SearchBookInfo)
        fun onSuggestWordClick(word: String)
        fun onLoadMore()
        fun onBookClick(searchBookInfo: SearchBookInfo, index: Int)
        fun onSeeMoreClick(searchBookInfo: SearchBookInfo)
        fun onClickAuthorBaike(authorIntro: AuthorIntro)
        fun onBookAddToShelf(info: SearchBook) {}
        fun onBookShow(view: View, info: SearchBook) {}
    }

    /**
     * All flags off: small book rows, no keyword highlighting and no author row.
     */
    class DefaultConfig : Config {
        override var useLargeBook: Boolean = false
        override var needShowSuggestions: Boolean = false
        override var needShowHighlight: Boolean = false
        override var needShowAuthorInfo: Boolean = false
        override var showDivider: Boolean = false
    }

    /**
     * Holds only the item view; binding dispatches on that view's class, not on the view type.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Every callback is invoked with ?., so taps do nothing until a listener is set.
     */
    var listener : ActionListener? = null

    /**
     * Null before the first setData and after reset; while null the count is 0 and every position
     * reports ITEM_TYPE_UNKNOWN.
     */
    protected var data: SearchBookListForAdapter? = null
    /**
     * Used for highlighting and as the author placeholder text when no author info is present.
     */
    var mSearchKeyword: String = ""
    /**
     * When true, one extra row is appended after the books.
     */
    private val canLoadMore: Boolean
        get() = data?.isHasMore?:false

    protected val highLightParts: List<String>
        get() = data?.parts ?: emptyList()

    /**
     * Forwards the block flag to WRImgLoader for this adapter's context.
     */
    fun blockImageFetch(block : Boolean){
        WRImgLoader.blockImgLoader(context , block)
    }

    /**
     * Checks the passed item's authors and authorinfos, but the search type is read from data.
     * Example: with needShowAuthorInfo on, both lists empty and a search_author type, the row
     * still appears and binding renders the keyword placeholder.
     */
    fun shouldShowAuthorView(item:SearchBookListForAdapter): Boolean {
        if(!config.needShowAuthorInfo){
            return false
        }
        return item.authors.isNotEmpty() || item.authorinfos.isNotEmpty() || data?.currentSearchType == SuggestItemType.search_author
    }

    /**
     * Example: author row shown, 2 suggest words, 3 books, more to load. Position 0 is the author
     * row, 1–2 suggest, 3–5 books, 6 load-more, 7 rows in total, as getItemCount counts. Position
     * 4 becomes 3 after the author row, then 1 after the suggestions, so it is books[1].
     */
    override fun getItemViewType(position: Int): Int {
        var position = position
        data?.let {
            if (shouldShowAuthorView(it)){
                if (position == 0) {
                    return ITEM_TYPE_AUTHORINFO
                }
                position--
            }
            val suggestWordItemCount = suggestWordItemCount()
            if (position < suggestWordItemCount) {
                return ITEM_TYPE_SUGGEST
            } else {
                position -= suggestWordItemCount
                val books = it.books
                if (position < books.size) {
                    return when {
                        // A book without an id is shown as a record row rather than a book row.
                        books[position].bookInfo.bookId.isNullOrEmpty() -> {
                            ITEM_TYPE_RECORD
                        }
                        else -> bookItemViewType
                    }
                } else {
                    position -= books.size
                    if (canLoadMore && position == 0) {
                        return ITEM_TYPE_LOADMORE
                    }
                }
            }
        }
        // Reached when data is null or the position lies past the load-more row.
        return ITEM_TYPE_UNKNOWN
    }

    /**
     * Open so subclasses can choose another view type for books that have an id.
     */
    open val bookItemViewType: Int
        get() = if (config.useLargeBook) ITEM_TYPE_LARGE_BOOK else ITEM_TYPE_BOOK

    /**
     * Uses the same walk as getItemViewType; the author row, the load-more row and any
     * out-of-range position yield null.
     */
    open fun getItem(position: Int): Any? {
        var position = position
        data?.let {
            if (shouldShowAuthorView(it)) {
                if (position == 0) {
                    return null
                } else {
                    position--
                }
            }
            val suggestWordItemCount = suggestWordItemCount()
            if (position < suggestWordItemCount) {
                val suggestWords = data!!.suggestWords
                return suggestWords[position]
            } else {
                position -= suggestWordItemCount
            }
            var books = it.books
            if (position < books.size) {
                return books[position]
            } else {
                position -= books.size
            }
        }

        return null
    }

    /**
     * Adds the section sizes in the same order the position walk subtracts them.
     */
    override fun getItemCount(): Int {
        var count = 0
        data?.let {
            if (shouldShowAuthorView(it)){
                count ++
            }
            count += suggestWordItemCount()
            count += it.books.size
            if (canLoadMore) {
                count += 1
            }
        }
        return count
    }

    /**
     * searchIdx of the last book held, or 0 when there are none; since load-more appends, this is
     * the last book of the latest page.
     */
    fun getMaxIdx(): Int {
        return data?.books?.lastOrNull()?.searchIdx ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        var itemView: View
        when (viewType) {
            ITEM_TYPE_BOOK -> {
                itemView = SmallSearchBookResultListItemWrap(context)
            }

            ITEM_TYPE_AUTHORINFO -> {
                itemView = LayoutInflater.from(context).inflate(com.tencent.calvaza.eink.R.layout.bookstore_author_view, parent, false)
            }

            ITEM_TYPE_LARGE_BOOK -> {
                itemView = SearchBookResultListItem(context)
            }

            ITEM_TYPE_LOADMORE -> {
                // The load-more view comes from BookListViewHelper rather than being built here;
                // tapping it requests the next page.
                val loadMoreView = BookListViewHelper.loadMoreItemView
                loadMoreView.showLoading(false)
                loadMoreView.setOnClickListener {
                    listener?.onLoadMore()
                }
                itemView = loadMoreView
            }

            ITEM_TYPE_RECORD -> {
                itemView = BookStoreSearchSuggestItemView(context)
            }

            ITEM_TYPE_SUGGEST -> {
                itemView = LayoutInflater.from(context).inflate(com.tencent.calvaza.eink.R.layout.bookstore_search_suggest_item, parent, false)
            }

            // Plain Views match no branch in onBindViewHolder, so these rows stay blank.
            ITEM_TYPE_UNKNOWN -> {
                itemView = View(context)
            }

            else -> {
                itemView = View(context)
            }
        }

        return ViewHolder(itemView)
    }

    /**
     * A view whose class matches none of the branches below is left exactly as created.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val holderView = holder.itemView
        if (holderView is SearchBookResultListItem) {
            val item = getItem(position)
            val info = item as? SearchBookInfo
            if (info != null) {
                val book = info.bookInfo
                // The second argument tells the row whether the book is already on the shelf.
                holderView.render(info, ServiceHolder.shelfService().isBookInMyShelf(book.bookId))
                holderView.setOnClickListener {
                    WRLog.log(Log.DEBUG, TAG, "bookOnClick:" + info.bookInfo.bookId + "," + info.bookInfo.title)
                    // Reports the book's own searchIdx, not its adapter position.
                    listener?.onBookClick(info, info.searchIdx)
                }
                listener?.onBookShow(holderView, book)
                // The intro view doubles as the add-to-shelf control; it must exist on this item.
                val bookIntroView : WRTextView = holderView.mBookIntroView!!
                //加入书架
                bookIntroView.onClick {
                    // Taps are ignored when the book is already on the shelf.
                    if(!ServiceHolder.shelfService().isBookInMyShelf(book.bookId)){
                        KVLog.EInkLauncher.Bookstore_Author_Add_to_Bookshelf_Touch.report()
                        listener?.onBookAddToShelf(book)

                        // saveBook runs on the background scheduler, and any error turns into
                        // false through onErrorReturn, so the subscriber receives a flag instead
                        // of an error.
                        Observable.fromCallable {
                            WRKotlinService.of(BookService::class.java).saveBook(book)
                            true
                        }.subscribeOn(WRSchedulers.background()).onErrorReturn { false }.subscribe {
                            if (it){
                                // Passes 1 for lecture books and 0 otherwise; results are observed
                                // on the main thread so the toast and refresh run on the UI.
                                ServiceHolder.shelfService()
                                        .addBookToShelf(book, if (info.isLectureBook()) 1 else 0, true).subscribeOn(WRSchedulers.background()).onErrorReturn { false }.observeOn(AndroidSchedulers.mainThread())
                                        .subscribe {
                                            if (it) {
                                                Toasts.s(com.tencent.calvaza.eink.R.string.book_detail_btn_addtoshelf_added)
                                                // Rebinding this position re-reads shelf state, so
                                                // the row then renders as on the shelf.
                                                notifyItemChanged(position)
                                            } else {
                                                Toasts.s(com.tencent.calvaza.eink.R.string.book_detail_btn_addtoshelf_error)
                                            }
                                        }
                            }else{
                                // This subscriber has no observeOn, so the failure toast is posted
                                // to the view to reach the UI thread.
                                holderView.post { Toasts.s(com.tencent.calvaza.eink.R.string.book_detail_btn_addtoshelf_error) }
                            }
                        }
                    }
                }
            }
            if (info == null) {
                WRLog.log(Log.ERROR, TAG, "onBindViewHolder, position: $position")
            }
        } else if (holderView is SmallSearchBookResultListItemWrap) {
            val item = getItem(position)
            val info = item as? SearchBookInfo
            if (info != null) {
                // Without highlighting, an empty keyword and null parts are passed. The last
                // argument is false only for the final row, e.g. position 4 when itemCount is 5.
                if (config.needShowHighlight){
                    holderView.render(info, mSearchKeyword, highLightParts,
                            position < itemCount - 1)
                }else{
                    holderView.render(info, "", null, position < itemCount - 1)
                }

                //全部点击事件
                holderView.onSeeMoreClick = { listener?.onSeeMoreClick(info) }
                holderView.setOnClickListener {
                    WRLog.log(Log.DEBUG, TAG, "bookOnClick:" + info.bookInfo.bookId + "," + info.bookInfo.title)
                    listener?.onBookClick(info, info.searchIdx)
                }
            }
            if (info == null) {
                WRLog.log(Log.ERROR, TAG, "onBindViewHolder, position: $position")
            }
        } else if (holderView is BookStoreSearchSuggestItemView) {
            val item = getItem(position)
            val info = item as? SearchBookInfo
            if (info != null) {
                holderView.render(info, mSearchKeyword, highLightParts)
                holderView.onClick {
                    listener?.onSuggestClick(info)
                }
                // Draws a 1dp bottom divider on every row except the last, which gets height 0.
                holderView.onlyShowBottomDivider(holderView.paddingLeft, holderView.paddingRight, if (position < itemCount - 1)
                    context.dip(1) else 0, ContextCompat.getColor(context, com.tencent.qbar.R.color.divider))
            }
            if (info == null) {
                WRLog.log(Log.ERROR, TAG, "onBindViewHolder get details error, position: $position")
            }
        } else if (holderView is BookStoreAuthorView) {
            val maybeAuthorList = data?.authorinfos
            // Cleared first because a recycled view still holds the author items of its previous
            // binding.
            holderView.clear()
            // With no author info, a single item shows the search keyword instead.
            if (null == maybeAuthorList || maybeAuthorList.isEmpty()){
                val textItem = holderView.createAndAddAuthorIntroItemView()
                textItem?.render(mSearchKeyword)
            }else {
                for(item : AuthorIntro in maybeAuthorList){
                    val itemView = holderView.createAndAddAuthorIntroItemView()
                    itemView?.render(item)
                    itemView?.authorBaikeTextView?.setOnClickListener {
                        listener?.onClickAuthorBaike(item)
                    }
                }
            }
        } else if (holderView is BookStoreSearchHistoryItemView) {
            // Only String items get an icon, text and tap; the background is set either way and
            // differs for the last row.
            var str: String? = null
            val item = getItem(position)
            if (item is String) {
                str = item
            }
            if (str != null) {
                holderView.setIcon(com.tencent.weread.qr.R.drawable.icon_search_small)
                holderView.setLine1Text(str)
                holderView.setOnClickListener { listener?.onSuggestWordClick(str!!) }
            }
            holderView.setBackground(ContextCompat.getDrawable(context, if (position == itemCount - 1)
                com.tencent.qbar.R.drawable.eink_s_normal_bg_drawable else com.tencent.calvaza.eink.R.drawable.eink_s_bookstore_list_divider_bg_color))
        }else if (holderView is LoadMoreItemView) {
            val textView = holderView
            // Shows the loading text each time the row is bound.
            textView.showTips(context.getString(com.tencent.weread.qr.R.string.loading))
        }
    }

    /**
     * Size of suggestWords, or 0 when data or the list is null.
     */
    fun suggestWordItemCount(): Int {
        data?.let {
            return it.suggestWords?.size ?: 0
        }
        return 0
    }

    /**
     * Attaching the load-more row requests the next page without a tap, and does so again on each
     * later attach.
     */
    override fun onViewAttachedToWindow(holder: ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder.itemView is LoadMoreItemView){
            listener?.onLoadMore()
        }
    }

    /**
     * Also true when data is null or holds no books.
     */
    fun isAllOuterBook(): Boolean {
        data?.let {
            if (!it.books.isNullOrEmpty()){
                for (info in it.books){
                    if (!SearchBookInfo.isSearchBookInfoOuter(info)){
                        return false
                    }
                }
            }
        }
        return true
    }

    /**
     * Clears results and keyword so the list shows no rows.
     */
    fun reset() {
        data = null
        mSearchKeyword = ""
        notifyDataSetChanged()
    }

    /**
     * On load-more, only the books and isHasMore of the new page are merged; suggestions, authors
     * and highlight parts stay from the first page. If nothing was loaded yet, the page is taken
     * whole. Otherwise data becomes the passed object itself, so later appends change that same
     * object.
     */
    open fun setData(searchBookList: SearchBookListForAdapter, isLoadMore: Boolean, searchKeyword: String, needShowSuggestion: Boolean, isSearch : Boolean) {

        if (isLoadMore) {
            if (data != null) {
                data?.appendBooks(searchBookList.books)
                data?.isHasMore = searchBookList.isHasMore
            } else {
                data = searchBookList
            }
        } else {
            data = searchBookList
        }

        mSearchKeyword = searchKeyword
        config.needShowSuggestions = needShowSuggestion
        notifyDataSetChanged()
    }

    /**
     * Distinct view type ids used by getItemViewType and onCreateViewHolder; TAG marks this
     * adapter's log lines.
     */
    companion object {
        const val ITEM_TYPE_BOOK = 0
        const val ITEM_TYPE_LARGE_BOOK = 1
        const val ITEM_TYPE_LOADMORE = 2
        const val ITEM_TYPE_RECORD = 3
        const val ITEM_TYPE_AUTHORINFO = 4
        const val ITEM_TYPE_SUGGEST = 5
        const val ITEM_TYPE_UNKNOWN = 6

        private const val TAG = "SearchBookAdapter"
    }


}
