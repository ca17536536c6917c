/*
 * Feeds a RecyclerView with a ranking list: one header row at position 0, one row per book, and a
 * load-more row while more pages exist. The header is an image when the category has a rank-list
 * cover and text otherwise. setData replaces the category and books, and acceptMoreData appends a
 * page; both set canLoadMore and redraw the whole list. getItemViewType maps each position to a
 * type, onCreateViewHolder builds the matching view, and onBindViewHolder fills it and wires its
 * click to onItemClick or doLoadMore. onViewAttachedToWindow runs the load-more check and logs an
 * exposure when a book row appears.
 */
package com.tencent.calvaza.store.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.model.domain.Category
import com.tencent.calvaza.util.log.osslog.OssSourceAction
import com.tencent.calvaza.util.log.osslog.OssSourceFrom
import com.tencent.calvaza.store.view.BookStoreRankBookItemView
import com.tencent.calvaza.store.view.BookStoreRankHeaderImageView
import com.tencent.calvaza.store.view.BookStoreRankHeaderTextView
import com.tencent.calvaza.storeservice.domain.BookIntegration
import com.tencent.calvaza.ui.kotlin.IAdapterLoadMore
import com.tencent.calvaza.ui.recyclerview.VH
import com.tencent.calvaza.util.log.osslog.OsslogCollect

class RankListAdapter(var storeType: Int): RecyclerView.Adapter<VH>(), IAdapterLoadMore {

    companion object {
    	private const val ITEM_TYPE_UNKNOW = 0
    	private const val ITEM_TYPE_HEADER_TEXT = ITEM_TYPE_UNKNOW + 1
    	private const val ITEM_TYPE_HEADER_IMAGE = ITEM_TYPE_HEADER_TEXT + 1
    	private const val ITEM_TYPE_BOOK = ITEM_TYPE_HEADER_IMAGE + 1
	}

    var onItemClick: ((bookIntegration: BookIntegration) -> Unit)? = null

    /**
     * A single header row comes first, so the book at mBooks index i sits at adapter position i +
     * 1.
     */
    private val headerCount = 1
    private val mBooks: MutableList<BookIntegration> = ArrayList()

    /** How many books the list holds now (headers and the load-more row not counted). */
    val bookListCount: Int
        get() = mBooks.size
    private var mCategory: Category? = null
    
    // for loadmore
    override var canLoadMore: Boolean = false
    override var loadFailed: Boolean = false
    override var itemTypeLoadMore: Int = 101
    override var itemTypeLoadFinish: Int = 100
    override var doLoadMore: ((currentPosition: Int) -> Unit)? = null

    

    /**
     * Maps an adapter position back to its book: position 3 gives mBooks[2], while the header and
     * load-more positions give null.
     */
    private fun getItem(position: Int): Any? {
		if (position < headerCount) {
			return null
		}
		val i = position - headerCount
		if (i < mBooks.size) {
			return mBooks.get(i)
		}
		return null
	}

    fun acceptMoreData(books : List<BookIntegration>, hasMore: Boolean) {
        // Appending before deduplicating keeps the current order, so existing [A, B] plus a page
        // [B, C] becomes [A, B, C].
        mBooks.addAll(books)
		// drop books already present, keeping the first occurrence of each bookId
		val distinctBooks = mBooks.distinctBy { it.bookId }
		mBooks.clear()
		mBooks.addAll(distinctBooks)
		canLoadMore = hasMore
		notifyDataSetChanged()
	}

    override fun checkLoadMore(itemViewType: Int, adapterPosition: Int) {
		super<IAdapterLoadMore>.checkLoadMore(itemViewType, adapterPosition)
	}

    override fun createLoadMoreView(context: Context, viewType: Int): View {
		return super<IAdapterLoadMore>.createLoadMoreView(context, viewType)
	}

    // getBookListCount() is the getter of the bookListCount property above.

	fun getBookPosition(bookId: String?): Int {
		// Returns the adapter position of the first book with this bookId, or -1. For example, a
		// match at mBooks index 4 returns 5.
		if (bookId == null) {
			return -1
		}
        var i = -1
        for ((index, item) in mBooks.withIndex()) {
            if (item.bookId==bookId) {
                i = index
                break
            }
        }
		return if (i >= 0) {
			headerCount + i
		} else -1
	}

    override fun getItemCount(): Int {
		// An empty book list shows nothing, not even the header. For example, 10 books with
		// canLoadMore give 1 + 10 + 1 = 12 rows.
		return if (mBooks.isEmpty()) 0 else (headerCount + mBooks.size) + (if (canLoadMore) 1 else 0)
	}

    override fun getItemViewType(position: Int): Int {
        if (position < headerCount) {
            // The literals 1, 2 and 3 equal the companion's ITEM_TYPE_HEADER_TEXT,
            // ITEM_TYPE_HEADER_IMAGE and ITEM_TYPE_BOOK, and onCreateViewHolder and
            // onBindViewHolder test for the same numbers.
            return if (mCategory?.getRanklistCover() != null) 2 else 1
        } else {
            val i = position - headerCount
            if (i < mBooks.size) {
                return 3
            }
            // Only the row right after the last book gets the load-more type. Any position beyond
            // it falls back to 0.
            return if (i - mBooks.size == 0) {
                getLoadMoreType()
            } else 0
        }
    }

    /**
     * With 10 books and canLoadMore this is 11, the last row. It is -1 when no load-more row is
     * shown.
     */
    val loadMorePos: Int get() {
		return if (getItemCount() <= 0 || !canLoadMore) -1 else getItemCount() - 1
	}

    override fun getLoadMoreType(): Int {
		return super<IAdapterLoadMore>.getLoadMoreType()
	}

    override fun isLoadMoreType(viewType: Int): Boolean {
		return super<IAdapterLoadMore>.isLoadMoreType(viewType)
	}

    override fun renderLoadMoreView(view: View) {
		super<IAdapterLoadMore>.renderLoadMoreView(view)
	}

    fun setData(category: Category, books: List<BookIntegration>, hasMore: Boolean) {
		mCategory = category
		mBooks.clear()
		mBooks.addAll(books)
		this.canLoadMore = hasMore
		notifyDataSetChanged()
	}

    override fun onBindViewHolder(viewHolder: VH, pos: Int) {
        val itemView = viewHolder.itemView
        if (getItemViewType(pos) == 2) {
            // The !! holds because type 2 is only returned when getRanklistCover() is non-null.
            WRImgLoader.getOriginal(itemView.context, mCategory?.getRanklistCover()!!.chartTitle)
                .into((itemView as BookStoreRankHeaderImageView).imageView)
        } else if (getItemViewType(pos) == 1) {
            (itemView as BookStoreRankHeaderTextView).textView.text = mCategory?.getTitle()
        } else if (itemView is BookStoreRankBookItemView) {
            val item = getItem(pos)
            if (item != null && item is BookIntegration) {
                (itemView as BookStoreRankBookItemView).render(item, pos - headerCount, (pos - headerCount) == mBooks.size-1)
                itemView.setOnClickListener{
                    if (mCategory != null) {
                        // The rank list id is set as the click source suffix before onItemClick
                        // runs.
                        OssSourceFrom.RankList_RankListId.setSuffix(mCategory?.categoryId ?: "")
                    }
                    onItemClick?.invoke(item)
                }
            }
        } else {
            // Any remaining row is drawn as the load-more row, and tapping it passes its position
            // to doLoadMore.
            renderLoadMoreView(itemView)
            itemView.setOnClickListener {
                doLoadMore?.invoke(pos)
            }
        }
    }

    override fun onCreateViewHolder(parentView: ViewGroup, viewType: Int): VH {
        val view = when {
			// Load-more types are tested first, so they win over the numbered row types.
			isLoadMoreType(viewType) -> createLoadMoreView(parentView.context, viewType)
			viewType == 2 -> BookStoreRankHeaderImageView(parentView.context)
			viewType == 1 -> BookStoreRankHeaderTextView(parentView.context)
			viewType == 3 -> BookStoreRankBookItemView(parentView.context)
			else -> View(parentView.context)
		}
        return VH(view)
    }

    override fun onViewAttachedToWindow(holder: VH) {
        super.onViewAttachedToWindow(holder)
        // Every attach hands the row's type and position to the IAdapterLoadMore check, so the
        // load-more row coming into view reaches it.
        checkLoadMore(holder.itemViewType, holder.adapterPosition)
        if (holder.itemViewType == 3) {
            val item = getItem(holder.adapterPosition)
            if (item != null && item is BookIntegration) {
                val osslogFrom = OssSourceFrom.RankList_RankListId
                osslogFrom.setSuffix(mCategory?.categoryId ?: "")
                // Logged on every attach, so a book row scrolled away and back is logged again.
                OsslogCollect.logNewOssClickStream(osslogFrom, "BookDetail", OssSourceAction.NewOssAction.NewOss_Exposure, item.getBookId())
            }
        }
    }

}
