/*
 * Drives a RecyclerView bookshelf with up to three kinds of rows: an optional toolbar title at
 * position 0, one row per shelf item (a book or an archive category), and a footer that shows book
 * counts. render() sends a new HomeShelf either to diffAndNotify, which diffs it against a stored
 * snapshot with DiffCallback, or to renderEmptyView. Selection lives in checkBooks and is drawn
 * only in edit modes. ShelfState updates reach update(), which switches mRenderMode through
 * triggerRenderMode. TTS playback state is kept in private fields and applied while binding book
 * rows.
 */
package com.tencent.calvaza.bookshelf

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.tencent.calvaza.bookshelf.view.ArchiveShelfItemView
import com.tencent.calvaza.bookshelf.view.BookShelfFooterInfoView
import com.tencent.calvaza.bookshelf.view.HomeShelfItemView
import com.tencent.calvaza.bookshelf.view.ShelfGridAdapter
import com.tencent.calvaza.bookshelf.view.ShelfItemView
import com.tencent.calvaza.bookshelf.view.ShelfToolBar
import com.tencent.calvaza.home.fragment.ShelfState
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.shelfservice.model.ArchiveBooks
import com.tencent.calvaza.shelfservice.model.HomeShelf
import com.tencent.calvaza.shelfservice.model.ShelfBook
import com.tencent.calvaza.ui.antitremble.AntiTrembleClickListener
import com.tencent.calvaza.ui.base.Recyclable
import com.tencent.calvaza.ui.recyclerview.VH
import com.tencent.calvaza.util.WRCoverSizeCalculator
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.dip
import org.jetbrains.anko.info
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

/**
 * The includingTitle flag shifts every shelf index by one because it reserves position 0 for a
 * ShelfToolBar. onEditAction runs when that toolbar's edit button is clicked. As a
 * ShelfState.StateListener, the adapter lets shelf state changes switch its render mode.
 */
@Suppress("LeakingThis")
abstract class BaseShelfAdapter(
        val context: Context,
        var includingTitle: Boolean,
        val onEditAction: (() -> Unit)?,
        val archiveId: Int = 0,
) : RecyclerView.Adapter<VH>(), ShelfState.StateListener, AnkoLogger {

    companion object {
        private const val TAG = "BaseShelfAdapter"
    }

    /**
     * Each index is the value returned from getItemViewType, and onCreateViewHolder maps it back
     * to a view class.
     */
    enum class ITEMTYPE(var index: Int) {
        Book(0),
        Category(1),
        FooterDescription(2),
        Title(3),
    }

    /**
     * Compares two shelf snapshots row by row, with each adapter position shifted by
     * preInsertCount before it is looked up in a shelf. Positions that fall outside a shelf, such
     * as the footer, map to null.
     */
    class DiffCallback(val oldHomeShelf: HomeShelf?, val newHomeShelf: HomeShelf?, val oldListCount: Int, val newListCount: Int,
                       val preInsertCount: Int)
        : DiffUtil.Callback(), AnkoLogger {

        /**
         * Two out-of-range positions count as the same row, so the footer keeps its identity. A
         * book paired with null is never the same, and nothing matches when either shelf is null.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            if (oldHomeShelf != null && newHomeShelf != null) {
                val oldPos = oldItemPosition - preInsertCount
                val oldShelfBook =
                        if (oldPos < 0 || oldPos >= oldHomeShelf.count) {
                            null
                        } else {
                            oldHomeShelf.getItem(oldPos)
                        }
                val newPos = newItemPosition - preInsertCount
                val newShelfBook =
                        if (newPos < 0 || newPos >= newHomeShelf.count) {
                            null
                        } else {
                            newHomeShelf.getItem(newPos)
                        }

                if (oldShelfBook != null && newShelfBook != null) {
                    return oldShelfBook.isSameItem(newShelfBook)
                } else if (oldShelfBook == null && newShelfBook == null) {
                    return true
                }
            }

            return false
        }

        /**
         * Unlike areItemsTheSame, a null pair returns false here, so rows without a book are
         * always rebound after a diff.
         */
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            if (oldHomeShelf != null && newHomeShelf != null) {
                val oldPos = oldItemPosition - preInsertCount
                val oldShelfBook =
                        if (oldPos < 0 || oldPos >= oldHomeShelf.count) {
                            null
                        } else {
                            oldHomeShelf.getItem(oldPos)
                        }
                val newPos = newItemPosition - preInsertCount
                val newShelfBook =
                        if (newPos < 0 || newPos >= newHomeShelf.count) {
                            null
                        } else {
                            newHomeShelf.getItem(newPos)
                        }

                if (oldShelfBook != null && newShelfBook != null) {
                    return oldShelfBook.isSameContent(newShelfBook)
                }
            }

            return false
        }

        override fun getOldListSize(): Int {
            return oldListCount
        }

        override fun getNewListSize(): Int {
            return newListCount
        }
    }

    /**
     * Counts the shelf's items plus one footer row, added only when the footer is enabled and the
     * shelf is not empty. A null shelf gives 0.
     */
    private fun getItemCount(homeShelf: HomeShelf?): Int {
        return homeShelf?.let {
            it.count + if (showFooterInfoView && it.count > 0) 1 else 0
        } ?: 0
    }

    /**
     * Rows without a book, such as the title or the footer, count as unchecked.
     */
    private fun isCheckedPosition(position: Int): Boolean {
        return getItem(position)?.let { checkBooks.contains(it) } ?: false
    }

    fun blockImageFetch(toBlock: Boolean) {
        WRImgLoader.blockImgLoader(context, toBlock)
    }

    /**
     * Ignores positions outside the adapter's range. checkBooks is a set, so checking the same
     * book twice keeps a single entry. The row is redrawn even when the position holds no book.
     */
    open fun checkPosition(position: Int, checked: Boolean) {
        if (position < 0 || position >= itemCount) {
            return
        }

        getItem(position)?.let {
            if (checked) {
                if (!checkBooks.contains(it)) {
                    checkBooks.add(it)
                }
            } else {
                if (checkBooks.contains(it)) {
                    checkBooks.remove(it)
                }
            }
        }

        notifyItemChanged(position)
    }

    /**
     * The first call has no snapshot, so it does a full refresh. Later calls diff against the
     * previous snapshot with no pre-inserted rows. The copy is stored after dispatching, so the
     * next call diffs against this shelf.
     */
    open fun diffAndNotify(homeShelf: HomeShelf) {
        this.homeShelf = homeShelf
        if (oldHomeShelf == null) {
            notifyDataSetChanged()
        } else {
            val result = DiffUtil.calculateDiff(DiffCallback(oldHomeShelf, this.homeShelf,
                    getItemCount(oldHomeShelf), getItemCount(), 0))
            result.dispatchUpdatesTo(this)
        }
        oldHomeShelf = HomeShelf.copy(homeShelf)
    }

    /**
     * Converts an adapter position to a shelf index by removing the title row. Example: with a
     * title and 3 books, positions 1 to 3 map to indices 0 to 2, and position 4 (the footer) gives
     * null.
     */
    fun getItem(rawPosition: Int): ShelfBook? {
        var position = rawPosition
        if (includingTitle) {
            position -= 1
        }

        return homeShelf?.let {
            if (position >= it.count) {
                null
            } else {
                it.getItem(position)
            }
        }
    }

    /**
     * Title row plus the shelf rows. Example: 3 books with footer and title give 3 + 1 + 1 = 5.
     */
    override fun getItemCount(): Int {
        return getItemCount(homeShelf) + if (includingTitle) {
            1
        } else {
            0
        }
    }

    /**
     * The title check comes first, so with a null shelf and a title the single row is still the
     * title. The last position is always typed as the footer.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            position == 0 && includingTitle -> ITEMTYPE.Title.index
            position == itemCount - 1 -> ITEMTYPE.FooterDescription.index
            else -> when (getItem(position)) {
                is ArchiveBooks -> ITEMTYPE.Category.index
                else -> ITEMTYPE.Book.index
            }
        }
    }

    open fun getLayoutParams(width: Int, height: Int): ViewGroup.LayoutParams = RecyclerView.LayoutParams(width, height)

    open fun isStoreItem(position: Int): Boolean = false

    /**
     * Rows that hold an ArchiveBooks are the category rows that onCreateViewHolder builds as
     * ArchiveShelfItemView.
     */
    fun isArchiveItem(position: Int): Boolean = getItem(position) is ArchiveBooks

    /**
     * Compares only sizes. With a null shelf the null size never equals the set size, so this is
     * false.
     */
    val isCheckedAll: Boolean
        get() = homeShelf?.bookList?.size == checkBooks.size

    fun isEditing(): Boolean {
        return mRenderMode == ShelfGridAdapter.RenderMode.EDIT_MANAGER || mRenderMode == ShelfGridAdapter.RenderMode.EDIT_OFFLINE
    }

    /**
     * The elvis operator binds tighter than ==, so a null shelf counts as empty.
     */
    fun isEmpty(): Boolean {
        return homeShelf?.count ?: 0 == 0
    }

    /**
     * A shelf with a total count of 0 is treated the same as null and clears the list.
     */
    open fun render(homeShelf: HomeShelf?) {
        if (homeShelf != null && homeShelf.getTotalCount() > 0) {
            diffAndNotify(homeShelf)
        } else {
            renderEmptyView()
        }
    }

    /**
     * oldHomeShelf is kept, so the next non-empty render diffs against the last shown snapshot.
     */
    fun renderEmptyView() {
        homeShelf = null
        notifyDataSetChanged()
    }

    /**
     * Checking adds every book from bookList to checkBooks. Unchecking empties the set. Both cases
     * redraw every row.
     */
    open fun setAllChecked(checkAll: Boolean) {
        val homeShelf = homeShelf ?: return
        if (checkAll) {
            homeShelf.bookList.forEach {
                checkBooks.add(it)
            }
        } else {
            checkBooks.clear()
        }
        notifyDataSetChanged()
    }

    /**
     * Returns the new checked state. An unchecked or bookless row becomes checked.
     */
    fun toggleCheckItem(position: Int): Boolean {
        val itemChecked = !isCheckedPosition(position)
        checkPosition(position, itemChecked)
        return itemChecked
    }

    /**
     * Only the position recorded during the last bind of the playing book is refreshed. It stays
     * at -1 until such a bind happens.
     */
    open fun updateTTSDuration(triple: Triple<Long, Long, Boolean>) {
        ttsDurationInfo = triple
        if (ttsBookPosition >= 0) {
            notifyItemChanged(ttsBookPosition)
        }
    }

    /**
     * A full refresh happens only when the incoming book has the same bookId as the stored one. A
     * different book or null is stored without redrawing.
     */
    open fun updateTTSPlayingBook(book: Book?) {
        val needUpdate = book != null && ttsBookInfo?.bookId == book.bookId
        ttsBookInfo = book
        if (needUpdate) {
            notifyDataSetChanged()
        }
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val itemView = holder.itemView
        if (itemView is BookShelfFooterInfoView) {
            // The footer gets regular and secret counts that add up to the total. Example: total
            // 10 with 3 secret gives setBookCount(7, 3).
            val allCount = Math.max(0, homeShelf?.getTotalCount() ?: 0)
            val normalCount = allCount - (homeShelf?.computeSecreteCount() ?: 0)
            itemView.setBookCount(normalCount, allCount - normalCount)
            return
        }
        // The toolbar is rebound on every bind, so the edit callback is set again each time.
        if (itemView is ShelfToolBar) {
            itemView.onEditClick {
                onEditAction?.invoke()
            }
            return
        }
        getItem(position)?.let { shelfBook ->
            // bit flags for ShelfItemView.render: 1 = checked while editing, 2 = search result
            var renderFlag = if (isEditing() && checkBooks.contains(shelfBook)) 1 else 0
            // Example: a checked book in edit mode on a searched shelf gets flag 1 + 2 = 3.
            renderFlag += if (homeShelf?.searched() == true) 2 else 0
            info { "$TAG bindViewHolder, position: $position, itemView: $itemView, ${itemView.hashCode()}" }
            if (itemView is ShelfItemView) {
                itemView.render(shelfBook, mRenderMode, renderFlag)
            }
            if (itemView is HomeShelfItemView) {
                // Binding the playing book records its position for updateTTSDuration. The third
                // element of the triple is the playing flag, and the other two are passed to the
                // view as they stand.
                if (shelfBook.bookId == ttsBookInfo?.bookId) {
                    ttsBookPosition = position
                    itemView.renderTTSPlaying(ttsDurationInfo?.third == true, ttsDurationInfo?.first, ttsDurationInfo?.second)
                } else {
                    itemView.renderTTSPlaying(false)
                }
            }
            // The listener passes the tts flag as true only when the tapped view is a
            // HomeShelfItemView that reports it is playing.
            itemView.setOnClickListener(object : AntiTrembleClickListener() {
                override fun onAntiTrembleClick(view: View): Boolean {
                    actionListener?.onItemClick(shelfBook, view, view is HomeShelfItemView && view.ttsPlaying())
                    return false
                }
            })
            // Without a listener, the long press returns false and is not consumed.
            itemView.setOnLongClickListener { v -> actionListener?.onItemLongClick(shelfBook, v) ?: false }
        }
    }

    /**
     * Unknown view types fall back to a HomeShelfItemView without initView.
     */
    override fun onCreateViewHolder(viewHolder: ViewGroup, viewType: Int): VH {
        info { "$TAG createViewHolder, viewType: $viewType, viewHolder: $viewHolder" }
        val contentView = when (viewType) {
            ITEMTYPE.Book.index -> HomeShelfItemView(context).apply { initView(context) }
            ITEMTYPE.Category.index -> ArchiveShelfItemView(context).apply { initView(context) }
            ITEMTYPE.FooterDescription.index -> BookShelfFooterInfoView(context).apply {
                layoutParams = getLayoutParams(matchParent, wrapContent)
            }
            ITEMTYPE.Title.index -> ShelfToolBar(context).apply {
                // The toolbar height is 56dp minus (24 − 6 − 4)dp minus coverBgMargin, which comes
                // to about 42dp plus coverBgMargin.
                val itemHeight = context.dip(56)
                val coverPaddingTop = context.dip(24) -
                        context.dip(6) -
                        WRCoverSizeCalculator.coverBgMargin -
                        context.dip(4)
                layoutParams = getLayoutParams(matchParent, itemHeight - coverPaddingTop)
            }
            else -> HomeShelfItemView(context)
        }

        return VH(contentView)
    }

    /**
     * Gives views that implement Recyclable a chance to release their state when their holder is
     * reused.
     */
    override fun onViewRecycled(holder: VH) {
        super.onViewRecycled(holder)
        val itemView = holder.itemView
        if (itemView is Recyclable) {
            itemView.recycle()
        }
    }

    /**
     * Manager mode is checked before offline mode, so it wins if a state reports both.
     */
    override fun update(state: ShelfState) {
        when {
            state.isManagerMode() -> triggerRenderMode(ShelfGridAdapter.RenderMode.EDIT_MANAGER)
            state.isOfflineMode() -> triggerRenderMode(ShelfGridAdapter.RenderMode.EDIT_OFFLINE)
            else -> triggerRenderMode(ShelfGridAdapter.RenderMode.NORMAL)
        }
    }

    /**
     * The adapter supplies the bound ShelfBook, and on clicks it also supplies whether the tapped
     * row was playing TTS.
     */
    interface ActionListener {
        /**
         * 绑定点击事件
         */
        fun onItemClick(shelfBook: ShelfBook?, view: View, tts: Boolean = false)

        /**
         * 绑定长按事件
         *
         * @return 长按事件是否被消费
         */
        fun onItemLongClick(shelfBook: ShelfBook?, view: View): Boolean
    }

    /**
     * A null value means the shelf is empty, and getItem and the count methods all read from this
     * field.
     */
    protected var homeShelf: HomeShelf? = null
    /**
     * This is the diff baseline that diffAndNotify replaces after each dispatch.
     */
    protected var oldHomeShelf: HomeShelf? = null
    private var ttsBookInfo: Book? = null
    private var ttsDurationInfo: Triple<Long, Long, Boolean>? = null // 分别是时长和当前播放进度
    /**
     * A LinkedHashSet keeps the selection in the order the books were checked.
     */
    val checkBooks: MutableSet<ShelfBook> = LinkedHashSet()
    var actionListener: ActionListener? = null
    protected var mRenderMode = ShelfGridAdapter.RenderMode.NORMAL
    /**
     * When this is false, getItemCount(HomeShelf) leaves out the footer row.
     */
    protected var showFooterInfoView = true
    private var ttsBookPosition = -1 // 当前正在播放的item位置，用于只刷新该位置

    /**
     * Setting the same mode again does nothing. Returning to NORMAL drops the selection. Every
     * row's render depends on the mode, so the whole list is refreshed.
     */
    protected fun triggerRenderMode(mode: ShelfGridAdapter.RenderMode) {
        if (mRenderMode == mode) {
            return
        }
        if (mode == ShelfGridAdapter.RenderMode.NORMAL) {
            checkBooks.clear()
        }
        mRenderMode = mode
        notifyDataSetChanged()
    }
}
