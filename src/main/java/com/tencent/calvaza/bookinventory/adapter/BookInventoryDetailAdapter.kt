/*
 * Flattens a book inventory into one ListView row sequence. The order is the inventory's books,
 * then a book-count row (or a separator row when there are no books), then an optional
 * praise-and-repost avatar row. When hot comments exist, a header, the hot comments and a second
 * header follow, and the inventory's own comments come last. getCount, getItemViewType, getItem
 * and getView each walk this same order by subtracting section sizes from the position, so a
 * change to one section must be mirrored in all four and in firstNormalCommentPos. setData
 * replaces the state and refreshes the list, and user actions go up through
 * BookInventoryDetailListener or the ListView's own item click listener.
 */
package com.tencent.calvaza.bookinventory.adapter

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.tencent.calvaza.R
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.bookinventory.fragment.BookInventoryFuncAggregationFragment
import com.tencent.calvaza.bookinventory.view.BookInventoryBookItemView
import com.tencent.calvaza.bookinventory.view.BookInventoryDetailSeparatorView
import com.tencent.calvaza.model.customize.BookInventory
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookInventoryComment
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.util.log.osslog.OssSourceFrom
import com.tencent.calvaza.review.view.ReviewCommentHeaderItemView
import com.tencent.calvaza.review.view.ReviewCommentItemViewWithAvatar
import com.tencent.calvaza.ui.avatar.PraiseAndRepostAvatarsView
import com.tencent.calvaza.util.DateUtil
import com.tencent.calvaza.util.log.osslog.OsslogCollect

import com.tencent.calvaza.util.DensityUtil

import java.util.ArrayList
import java.util.Date

/**
 * Must be shown in a ListView, since getView casts its parent to one.
 */
class BookInventoryDetailAdapter(private val mContext: Context) : BaseAdapter() {

    /**
     * Working copy built by setData; its list fields are new lists, so later edits to the caller's
     * inventory lists do not change the rows shown.
     */
    private var mBookInventory = BookInventory()

    /**
     * Hot comments shown ahead of the regular comments; kept exactly as passed to setData.
     */
    private var mHotComments: List<BookInventoryComment> = ArrayList()

    /**
     * Every call through this listener is null-safe, so with no listener set those actions do
     * nothing and deleteBook reports false.
     */
    var listener: BookInventoryDetailListener? = null

    private fun getBookCount(): Int {
        // A null list counts as zero, so position arithmetic never fails on missing data.
        val books = mBookInventory.books
        return if (books != null) books.size else 0
    }

    private fun getCommentCount(): Int {
        val comments = mBookInventory.comments
        return if (comments != null) comments.size else 0
    }

    private fun getPraiseAndRepostCount(): Int {
        // Positive when either likes or shares exist; this one test decides whether the avatar row
        // takes a position in every calculation below.
        return mBookInventory.shareCount + mBookInventory.likedCount
    }

    private fun getHeaderCount(): Int {
        // The two header rows, one above hot comments and one above regular comments, appear only
        // together and only when hot comments exist.
        return if (mHotComments.isNotEmpty()) 2 else 0
    }

    override fun getCount(): Int {
        // The constant 1 is the book-count or separator row, which is always present. Example: 3
        // books, 4 comments, 2 hot comments and some likes give 3+4+1+2+2+1 = 13 rows.
        return getBookCount() + getCommentCount() + 1 + getHeaderCount() + mHotComments.size + if (getPraiseAndRepostCount() > 0) 1 else 0
    }

    private fun getCommentAreaPos(pos: Int): Int {
        // Turns a list position into an offset counted from just after the count/separator row and
        // the avatar row; e.g. with 3 books and the avatar row, position 5 becomes 5-3-1-1 = 0,
        // the first header or first comment.
        var commentAreaPos = pos - getBookCount() - 1
        // 点赞和转发 Item 位置需要 -1
        if (getPraiseAndRepostCount() > 0) {
            commentAreaPos--
        }
        return commentAreaPos
    }

    /**
     * Walks the sections in display order, consuming one position per fixed row; any position past
     * the second header falls through to a regular comment.
     */
    override fun getItemViewType(pos: Int): Int {
        val bookCount = getBookCount()
        if (pos < bookCount) {
            return TYPE_ITEM_BOOK
        }
        val commentPos: Int = pos - bookCount
        if (commentPos == 0) {
            // With no books the fixed row is a separator instead of the count text.
            return if (bookCount > 0) TYPE_ITEM_BOOK_COUNT else TYPE_ITEM_SEPARATOR
        } else {
            var currentPos: Int = commentPos - 1
            if (getPraiseAndRepostCount() > 0) {
                if (currentPos == 0) {
                    return TYPE_ITEM_PRAISE_AND_REPOST_AVATAR
                }
                currentPos--
            }
            if (getHeaderCount() > 0) {
                if (currentPos == 0) {
                    return TYPE_ITEM_COMMENT_HEADER
                }
                currentPos--
                if (currentPos < mHotComments.size) {
                    return TYPE_ITEM_COMMENT
                }
                // Right after the hot comments comes the second header, which introduces the
                // regular comments.
                if (currentPos - mHotComments.size == 0) {
                    return TYPE_ITEM_COMMENT_HEADER
                }
            }
        }
        return TYPE_ITEM_COMMENT
    }

    fun hasBookCountShowView(): Boolean {
        return getBookCount() > 0
    }

    fun hasPraiseAndRepostView(): Boolean {
        return getPraiseAndRepostCount() > 0
    }

    /**
     * Position of the first regular comment: books, count row, avatar row, header, hot comments,
     * header. E.g. 3 books, an avatar row and 2 hot comments give 3+2+2+1+1 = 9; 3 books with
     * neither gives 4.
     */
    val firstNormalCommentPos: Int
        get() = getBookCount() + getHeaderCount() + mHotComments.size + 1 + if (getPraiseAndRepostCount() > 0) 1 else 0

    /**
     * Mirrors getItemViewType's walk but returns the backing object: a Book or
     * BookInventoryComment for data rows, null for count/separator, avatar and header rows.
     * Offsets past the comment list also give null through elementAtOrNull.
     */
    override fun getItem(i: Int): Any? {
        val bookCount = getBookCount()
        if (i < bookCount) {
            return mBookInventory.books!![i]
        }
        var currentPos = i - bookCount
        if (currentPos == 0) {
            return null
        }
        currentPos -= 1
        if (getPraiseAndRepostCount() > 0) {
            if (currentPos == 0) {
                return null
            }
            currentPos--
        }
        if (getHeaderCount() > 0) {
            if (currentPos == 0) {
                return null
            }
            currentPos--
            if (currentPos < mHotComments.size) {
                return mHotComments[currentPos]
            }
            currentPos -= mHotComments.size
            if (currentPos == 0) {
                return null
            }
            currentPos -= 1
        }
        val comments = mBookInventory.comments
        return if (comments != null) comments.elementAtOrNull(currentPos) else null
    }

    /**
     * Every row reports id 0, and the click forwarding in getView also passes 0.
     */
    override fun getItemId(i: Int): Long {
        return 0
    }


    /**
     * Six types numbered 0 to 5 in the companion; ListView needs each getItemViewType result to be
     * below this count.
     */
    override fun getViewTypeCount(): Int {
        return TYPE_ITEM_COUNT
    }

    /**
     * Reuses the recycled view only when it is already the right class and binds the row's data.
     * For every type it then rewires click and long-click listeners, because a recycled view still
     * holds listeners bound to its former position.
     */
    override fun getView(pos: Int, view: View?, parent: ViewGroup): View {
        var convertView: View? = view
        when (getItemViewType(pos)) {
            TYPE_ITEM_BOOK -> {
                if (convertView == null || convertView !is BookInventoryBookItemView) {
                    convertView = BookInventoryBookItemView(mContext)
                }
                // Book rows come first, so the list position is also the index into books.
                val book = mBookInventory.books!![pos]
                // Logs an exposure each time a book row is bound, including re-binding while
                // scrolling.
                OsslogCollect.logNewBookDetailExposure(OssSourceFrom.BookInventory, "", book.bookId)
                val bookItemView: BookInventoryBookItemView = convertView as BookInventoryBookItemView
                bookItemView.listener = object : BookInventoryBookItemView.BookInventoryBookItemListener {
                    override fun deleteBook(book: Book?): Boolean {
                        // Deletion is forwarded only when the account manager reports the
                        // inventory author as the current user; otherwise the item view gets
                        // false.
                        return if (AccountManager.getInstance().isMySelf(mBookInventory.author)) listener?.deleteBook(book)
                                ?: false
                        else false
                    }

                    override fun goToBookDetail(book: Book?) {
                        listener?.gotoBookDetail(book)
                    }

                    override fun onClickDelete(position: Int) {
                    }

                    override fun goWriteReview(position: Int) {
                    }

                }
                bookItemView.render(book)
            }
            TYPE_ITEM_COMMENT -> {
                if (view !is ReviewCommentItemViewWithAvatar) {
                    convertView = ReviewCommentItemViewWithAvatar(mContext)
                }
                // Finds the comment's index within its own section so the first hot comment and
                // the first regular comment get the top divider. Example with 2 hot comments and
                // offsets header 0, hot 1 and 2, header 3, regular 4: offset 4 becomes 3, exceeds
                // 2, and drops by 3 to 0.
                var commentPos = getCommentAreaPos(pos)
                if (mHotComments.isNotEmpty()) {
                    // 热评区时刻要 -1
                    commentPos--
                    if (commentPos > mHotComments.size) {
                        // 评论区时刻时要 -1
                        commentPos -= mHotComments.size + 1
                    }
                }
                // Index 0 marks the first row of a section; its first divider flag is true only
                // when there are no hot comments.
                if (commentPos == 0) {
                    (convertView as ReviewCommentItemViewWithAvatar).showDividerTop(mHotComments.isEmpty(), true)
                } else {
                    (convertView as ReviewCommentItemViewWithAvatar).showDividerTop(true, false)
                }
                val item: Any? = getItem(pos)
                if (item is BookInventoryComment) {
                    (convertView as ReviewCommentItemViewWithAvatar).let {
                        it.setData(item)
                        it.listener = object : ReviewCommentItemViewWithAvatar.ActionListener {
                            override fun commentLike(commentId: String, rootView: View?) {
                                listener?.commentLike(commentId, rootView)
                                // Asks the list to re-bind its rows after the listener has handled
                                // the like.
                                notifyDataSetChanged()
                            }

                            override fun gotoProfile(user: User) {
                                listener?.gotoProfile(user)
                            }
                        }
                    }
                }
            }
            TYPE_ITEM_PRAISE_AND_REPOST_AVATAR -> {
                if (view !is PraiseAndRepostAvatarsView) {
                    convertView = PraiseAndRepostAvatarsView(mContext)
                    // Padding is applied only when the view is created; recycled instances keep
                    // it.
                    convertView.setPadding(mContext.getResources().getDimensionPixelSize(R.dimen.book_inventory_item_margin_lr), DensityUtil.dip2px(mContext, 7), mContext.getResources().getDimensionPixelSize(R.dimen.book_inventory_item_margin_lr), DensityUtil.dip2px(mContext, 15))
                }
                // One entry per non-zero count, likes before shares, so the row shows one or two
                // groups.
                val dataset = ArrayList<PraiseAndRepostAvatarsView.ItemData>()
                if (mBookInventory.likedCount > 0) {
                    val praiseItemData: PraiseAndRepostAvatarsView.ItemData = PraiseAndRepostAvatarsView.ItemData(R.drawable.icon_book_inventory_praise, mContext.getString(2131690744), mContext.getString(2131690745), mBookInventory.likes, mBookInventory.likedCount)
                    praiseItemData.onClickListener = View.OnClickListener {
                        listener?.gotoFuncAggregation(BookInventoryFuncAggregationFragment.TARGET.PRAISE)
                    }
                    dataset.add(praiseItemData)
                }
                if (mBookInventory.shareCount > 0) {
                    val repostItemData: PraiseAndRepostAvatarsView.ItemData = PraiseAndRepostAvatarsView.ItemData(R.drawable.icon_book_inventory_repost, mContext.getString(2131690746),
                            mContext.getString(2131690747), mBookInventory.shares, mBookInventory.shareCount)
                    repostItemData.onClickListener = View.OnClickListener {
                        listener?.gotoFuncAggregation(BookInventoryFuncAggregationFragment.TARGET.REPOST)
                    }
                    dataset.add(repostItemData)
                }
                (convertView as PraiseAndRepostAvatarsView).setData(dataset)
            }
            // The header passes true only when its comment-area offset is 0, i.e. the header above
            // hot comments; the one above regular comments passes false.
            TYPE_ITEM_COMMENT_HEADER -> {
                if (convertView !is ReviewCommentHeaderItemView) {
                    convertView = ReviewCommentHeaderItemView(mContext)
                }
                (convertView as ReviewCommentHeaderItemView).render(getCommentAreaPos(pos) == 0)
            }
            // The separator's flag is false only when it is the last row, meaning no avatar row or
            // comments follow it.
            TYPE_ITEM_SEPARATOR -> {
                if (convertView !is BookInventoryDetailSeparatorView) {
                    convertView = BookInventoryDetailSeparatorView(mContext)
                }
                (convertView as BookInventoryDetailSeparatorView).setDrawColor(pos != count - 1)
            }
            TYPE_ITEM_BOOK_COUNT -> {
                // A new FrameLayout is built on every call, so this row type never reuses
                // convertView.
                val layout = FrameLayout(mContext)
                convertView = layout
                val countView: TextView = TextView(mContext)
                countView.setTextSize(12f)
                val layoutParams: FrameLayout.LayoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                layoutParams.topMargin = DensityUtil.dip2px(mContext, 6)
                layoutParams.leftMargin = mContext.getResources().getDimensionPixelSize(R.dimen.book_inventory_item_margin_lr)
                layoutParams.rightMargin = mContext.getResources().getDimensionPixelSize(R.dimen.book_inventory_item_margin_lr)
                layoutParams.bottomMargin = DensityUtil.dip2px(mContext, 22)
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL
                layout.addView(countView, layoutParams)
                countView.let {
                    // The string resource is formatted with the book count and the update time,
                    // using the current date when the inventory has none.
                    val text: String = mContext.getResources().getString(R.string.book_inventory_count)
                    it.setText(String.format(text, getBookCount().toString(),
                            DateUtil.getFormat_yyyyMMddWhileNotThisYear(
                                    mBookInventory.updateTime ?: Date())))
                    it.setTextColor(ContextCompat.getColor(mContext, R.color.app_color_grey_5))
                }
            }
        }
        // The cast throws if the adapter is placed in anything other than a ListView.
        val parentListView: ListView = parent as ListView
        // Forwards taps to the ListView's item click listener, adding the header view count
        // because ListView positions include its header views while pos does not.
        convertView!!.setOnClickListener(View.OnClickListener { view ->
            parentListView.getOnItemClickListener()
                    ?.onItemClick(parentListView, view, parentListView.getHeaderViewsCount() + pos, 0)
        })
        // Long-pressing a hot or regular comment opens the comment dialog and consumes the event;
        // other rows, or no listener, return false so the press is not consumed.
        convertView.setOnLongClickListener(View.OnLongClickListener { view: View ->
            if (getItemViewType(pos) == TYPE_ITEM_COMMENT) {
                val comment: Any? = getItem(pos)
                if (comment is BookInventoryComment) {
                    if (listener != null) {
                        listener?.showCommentDialog(comment)
                        return@OnLongClickListener true
                    }
                }
            }
            false
        })
        return convertView
    }

    /**
     * A null inventory becomes an empty one. After cloneFrom, the four lists are replaced by new
     * mutable copies, while hotComments is stored as given. notifyDataSetChanged makes the
     * ListView recompute counts and positions.
     */
    fun setData(bookInventory: BookInventory?, hotComments: List<BookInventoryComment>) {
        mBookInventory = BookInventory().apply {
            if (bookInventory != null) {
                cloneFrom(bookInventory)
                this.comments = bookInventory.comments?.toCollection(mutableListOf())
                this.likes = bookInventory.likes?.toCollection(mutableListOf())
                this.books = bookInventory.books?.toCollection(mutableListOf())
                this.shares = bookInventory.shares?.toCollection(mutableListOf())
            }
        }
        mHotComments = hotComments
        notifyDataSetChanged()
    }

    companion object {
        /**
         * Type values must stay distinct and below TYPE_ITEM_COUNT; only the book and comment
         * types are public.
         */
        private const val TYPE_ITEM_BOOK_COUNT = 2
        private const val TYPE_ITEM_COMMENT_HEADER = 5
        private const val TYPE_ITEM_PRAISE_AND_REPOST_AVATAR = 4
        private const val TYPE_ITEM_SEPARATOR = 3
        private const val TYPE_ITEM_COUNT = 6
        const val TYPE_ITEM_BOOK = 0
        const val TYPE_ITEM_COMMENT = 1
    }

    /**
     * Adds book navigation, book deletion, praise/repost aggregation and the comment dialog to the
     * comment item actions.
     */
    interface BookInventoryDetailListener : ReviewCommentItemViewWithAvatar.ActionListener {
        fun gotoBookDetail(book: Book?)
        /**
         * The result is handed back to the book item view as the outcome of its delete request.
         */
        fun deleteBook(book: Book?): Boolean
        fun gotoFuncAggregation(target: BookInventoryFuncAggregationFragment.TARGET)
        fun showCommentDialog(comment: BookInventoryComment)
    }
}
