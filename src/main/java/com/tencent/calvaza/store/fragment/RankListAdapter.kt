/*
 * Drives a RecyclerView showing a ranked list of books for one category. The rows are one header
 * (a cover image when the category has a ranklistCover, otherwise its title as text), then one row
 * per book, then a load-more row while canLoadMore is true. setData replaces the category and
 * books, and acceptMoreData appends a further page; both redraw the whole list with
 * notifyDataSetChanged. getItemCount, getItemViewType, getItem and getBookPosition all map a
 * position by subtracting headerCount and then mBooks.size, so they must agree on this layout.
 * Binding a book row sets its click logging and callback, and attaching it to the window logs an
 * exposure.
 */
package com.tencent.calvaza.store.fragment

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tencent.calvaza.model.domain.Category
import com.tencent.calvaza.store.adapter.AbstractSearchCursorAdapter
import com.tencent.calvaza.store.view.BookStoreRankBookItemView
import com.tencent.calvaza.store.view.BookStoreRankHeaderImageView
import com.tencent.calvaza.store.view.BookStoreRankHeaderTextView
import com.tencent.calvaza.storeservice.domain.BookIntegration
import com.tencent.calvaza.ui.recyclerview.VH
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.ui.imgloader.WRImageViewTarget
import com.tencent.calvaza.ui.kotlin.IAdapterLoadMore
import com.tencent.calvaza.util.log.osslog.OssSourceAction
import com.tencent.calvaza.util.log.osslog.OssSourceFrom
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

class RankListAdapter(context: Context, private val imageFetcher: ImageFetcher, var storeType: Int) : RecyclerView.Adapter<VH>(), IAdapterLoadMore {

    /**
     * Called with the tapped book after the click has been logged in onBindViewHolder.
     */
    var onItemClick: ((BookIntegration) -> Unit)? = null
    /**
     * Forwarded from the inner adapter of the other-categories row created in onCreateViewHolder.
     */
    var onCategoryClick: ((Category) -> Unit)? = null
    var onTabClickListener: ((Category) -> Unit)? = null

    var onFinishReadingShareClickListener: (() -> Unit)? = null
    var actionListener: AbstractSearchCursorAdapter.ActionListener? = null

    /**
     * Backing list for the book rows, where index i is shown at adapter position i + headerCount.
     */
    private val mBooks = mutableListOf<BookIntegration>()
    private var mCategory: Category? = null
    private val mOtherCategories = mutableListOf<Category>()
    private val mSubCategories = arrayListOf<Category>()
    /**
     * Number of rows before the first book; every position calculation subtracts this.
     */
    private val headerCount: Int = 1
    private val canShowOtherCategories: Boolean
        get() = false

    override var canLoadMore = false
    override var loadFailed = false
    override var doLoadMore: ((Int) -> Unit)? = null

    /**
     * These view types are set to 100 and 101 so they cannot clash with the ITEM_TYPE_ constants
     * below, which run from 0 to 5.
     */
    override var itemTypeLoadFinish = 100
    override var itemTypeLoadMore = 101

    companion object {
        private const val ITEM_TYPE_UNKNOW = 0
        private const val ITEM_TYPE_HEADER = 1
        private const val ITEM_TYPE_HEADER_TEXT = 2
        private const val ITEM_TYPE_HEADER_IMAGE = 3
        private const val ITEM_TYPE_BOOK = 4
        private const val ITEM_TYPE_OTHER_CATEGORY = 5
    }

    /**
     * Returns the book for a book row and null for the header row. With 3 books and canLoadMore
     * true, position 0 gives null, positions 1 to 3 give mBooks[0..2], and position 4 (the loading
     * row) gives null.
     */
    private fun getItem(pos: Int): Any? {
        var adaterPos = pos
        if (adaterPos < headerCount) {// header
            return null
        }
        adaterPos -= headerCount
        if (adaterPos < mBooks.size) {// book
            return mBooks[adaterPos]
        }
        adaterPos -= mBooks.size
        if (canLoadMore) { // 跳过 loading 以及加载更多
            adaterPos --
        }

        if (canShowOtherCategories && adaterPos == 0) { // 用于展示其它分类
            return mOtherCategories
        }
        return null
    }

    /**
     * Appends a further page to the current books without changing mCategory.
     */
    fun acceptMoreData(books: List<BookIntegration>, canLoadMore: Boolean) {
        mBooks.addAll(books)   // 拷贝到容器
        this.canLoadMore = canLoadMore
        notifyDataSetChanged()
    }

    /**
     * Returns the live backing list rather than a copy, so changes made by the caller show up in
     * the adapter.
     */
    fun getAllBooks() :List<BookIntegration>{
        return mBooks
    }

    /**
     * Turns a book id into an adapter position. With one header, the book at list index 2 is at
     * position 3. Returns -1 for a null id or for no match.
     */
    fun getBookPosition(bookId: String?) :Int{
        if(bookId == null){
            return -1
        }
        val index = mBooks.indexOfFirst { it.bookId == bookId }
        return if(index >= 0){
            index + headerCount
        }else{
            -1
        }
    }

    /**
     * With no books the count is 0, so even the header is hidden. With 3 books and canLoadMore
     * true, the count is 1 + 3 + 1 = 5.
     */
    override fun getItemCount(): Int {
        var count = 0
        if (mBooks.isEmpty()) {
            return 0
        }
        // header
        count += headerCount

        // books
        count += mBooks.size

        // loading/other cagegory
        if (canLoadMore) {
            count++
        } else if (canShowOtherCategories) {
            count++
        }

        return count
    }

    /**
     * The header's type depends on mCategory: the image header needs ranklistCover, and the text
     * header is used otherwise, including before setData has been called.
     */
    override fun getItemViewType(position: Int): Int {
        if (position < headerCount) {
            return if (null != mCategory && null != mCategory!!.ranklistCover) ITEM_TYPE_HEADER_IMAGE else ITEM_TYPE_HEADER_TEXT
        }

        var realPos = position - headerCount
        if (realPos < mBooks.size) {
            return ITEM_TYPE_BOOK
        }

        realPos -= mBooks.size

        // The first position after the books is given the load-more type; getItemCount only counts
        // that row while canLoadMore is true.
        if (realPos == 0) { // 用于展示loading
            return getLoadMoreType()
        }
        realPos--

        if (canShowOtherCategories && realPos == 0) { // 更多分类
            return ITEM_TYPE_OTHER_CATEGORY
        }
        return ITEM_TYPE_UNKNOW
    }

    /**
     * Gives the last position while more can be loaded, for example 4 with 3 books; otherwise it
     * gives -1.
     */
    fun getLoadMorePos(): Int {
        if (itemCount > 0 && canLoadMore) {
            if (canShowOtherCategories) {
                return itemCount - 1 - mOtherCategories.size
            }
            return itemCount - 1
        }
        return -1
    }

    /**
     * Replaces the category and every book, so it starts a new list, unlike acceptMoreData, which
     * appends.
     */
    fun setData(category: Category, books: List<BookIntegration>, canLoadMore: Boolean) {
        mCategory = category
        mBooks.clear()
        mBooks.addAll(books)   // 拷贝到容器
        this.canLoadMore = canLoadMore
        notifyDataSetChanged()
    }


    fun setOtherCategories(categories: List<Category>) {
        mOtherCategories.clear()
        mOtherCategories.addAll(categories)
        notifyDataSetChanged()
    }

    fun setSubCategories(subCategories: List<Category>) {
        mSubCategories.clear()
        mSubCategories.addAll(subCategories)
        notifyDataSetChanged()
    }

    /**
     * Only asks for a rebind and does not replace the stored entry, so the row redraws from the
     * object already in mBooks. The header at position 0 is refreshed too. An unknown book id does
     * nothing.
     */
    fun updateBook(book: BookIntegration) {

        val notifyItemPos = mBooks.indexOfFirst { it.bookId == book.bookId }
        if (notifyItemPos > -1) {
            notifyItemChanged(notifyItemPos + headerCount)
            // also refresh the header
            notifyItemChanged(0)
        }
    }

    override fun onCreateViewHolder(parentView: ViewGroup, viewType: Int): VH {
        // The load-more check comes first because its types (100 and 101) come from
        // IAdapterLoadMore rather than from the constants here.
        val holder = if (isLoadMoreType(viewType)) {
            val loadingView = createLoadMoreView(parentView.context, viewType)
            loadingView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            VH(loadingView)
        } else if (viewType == ITEM_TYPE_HEADER_IMAGE) {
            val imageView = BookStoreRankHeaderImageView(parentView.context)
            imageView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            VH(imageView)
        } else if (viewType == ITEM_TYPE_HEADER_TEXT) {
            val headerTextView = BookStoreRankHeaderTextView(parentView.context)
            headerTextView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            VH(headerTextView)
        } else if (viewType == ITEM_TYPE_BOOK) { //book
            val bookView = BookStoreRankBookItemView(parentView.context)
            bookView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            VH(bookView)
        } else if (viewType == ITEM_TYPE_OTHER_CATEGORY) { // 其他分类
            val otherCategoriesItemView = RankListOtherCategoryItemView(parentView.context)
            otherCategoriesItemView.mItemAdapter.onItemClick = {
                onCategoryClick?.invoke(it)
            }
            VH(otherCategoriesItemView)
        } else {
            // Any other type gets an empty View, so an unexpected type still has a holder.
            VH(View(parentView.context))
        }
        return holder
    }

    override fun onViewAttachedToWindow(holder: VH) {
        super.onViewAttachedToWindow(holder)
        // checkLoadMore is given the type and position of every row as it appears, before the
        // book-only exposure logging.
        checkLoadMore(holder.itemViewType, holder.adapterPosition)
        if (holder.itemViewType == ITEM_TYPE_BOOK) {
            val item = getItem(holder.adapterPosition)
            if (item is BookIntegration) {
                // RankList_RankListId is a shared object whose suffix is changed in place before
                // each log call.
                OsslogCollect.logNewOssClickStream(OssSourceFrom.RankList_RankListId.apply {
                    suffix = mCategory?.categoryId
                }, "BookDetail", OssSourceAction.NewOssAction.NewOss_Exposure, item.bookId)
            }
        }
    }

    override fun onBindViewHolder(viewHolder: VH, pos: Int) {
        val holder = viewHolder
        val position = pos
        // The type is worked out again from the position instead of being read from the holder.
        val itemViewType = getItemViewType(position)
        if (itemViewType == ITEM_TYPE_HEADER_IMAGE) {
            val headerImageView = holder.itemView as BookStoreRankHeaderImageView
            // mCategory must have a non-null ranklistCover here, which getItemViewType ensured
            // when it chose the image type; its chartTitle is passed as the image source.
            imageFetcher.getOriginal(mCategory?.ranklistCover!!.chartTitle, WRImageViewTarget(headerImageView.imageView))
            return
        } else if (getItemViewType(position) == ITEM_TYPE_HEADER_TEXT) {
            val headerTextView = holder.itemView as TextView
            headerTextView.text = mCategory?.title
            return
        }
        val itemView = holder.itemView
        if (itemView is BookStoreRankBookItemView) {
            val item = getItem(position)
            if (item is BookIntegration) {
                // Passes the book's zero-based rank and whether it is the last loaded book, for
                // example index 2 with true when there are 3 books.
                itemView.render(item, position - headerCount, position - headerCount == mBooks.size - 1)

                // Replaced on every bind so the listener captures the book now at this position.
                // The logging only runs when mCategory is set, but onItemClick is called either
                // way.
                itemView.setOnClickListener {
                    mCategory?.run {
                        OsslogCollect.logBookstore(OsslogDefine.BookStore.RankList_Book_Click, categoryId)
                        OsslogCollect.logNewOssClickStream(OssSourceFrom.RankList_RankListId.apply {
                            suffix = mCategory?.categoryId
                        }, "BookDetail",
                                OssSourceAction.NewOssAction.NewOss_Open, item.bookId)
                    }
                    onItemClick?.invoke(item)
                }
            }
        } else if (itemView is RankListOtherCategoryItemView) {
            if (mOtherCategories.isNotEmpty()) {
                itemView.render(mOtherCategories,imageFetcher )
            }
        } else {
            // The fallback branch covers the load-more row; tapping it calls doLoadMore with its
            // position.
            renderLoadMoreView(itemView)
            holder.itemView.setOnClickListener { v -> doLoadMore?.invoke(position) }
        }
    }
}
