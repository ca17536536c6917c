/*
 * Adapts a ViewShelf to a grid and keeps the selection and render mode used when editing the
 * shelf. Subclasses supply item views through createItemView, and getView renders each book with
 * the current mode and a state bitmask. Checked books are held in mCheckBooks, which is cleared
 * when the mode returns to NORMAL. setData only swaps the list, so the caller decides when to
 * refresh.
 */
package com.tencent.calvaza.bookshelf.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import com.tencent.calvaza.bookshelf.model.ViewShelfAdapter
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.shelfservice.model.ArchiveBooks
import com.tencent.calvaza.shelfservice.model.ShelfBook
import com.tencent.calvaza.shelfservice.model.ViewShelf

import kotlin.jvm.JvmOverloads

import rx.Scheduler

abstract class ShelfGridAdapter @JvmOverloads constructor(
        protected var context: Context
        ,scheduler: Scheduler? = null): BaseAdapter() {

    enum class RenderMode {
        NORMAL // 正常浏览
        , RenderMode
        , EDIT_OFFLINE // 批量离线下载
        , EDIT_MANAGER // 批量管理
    }

    /**
     * The list starts empty, so count is 0 until setData is called.
     */
    protected var mBookList: ViewShelf = ViewShelfAdapter.empty()
    /**
     * mCheckBooks holds the books themselves, not positions, so a selection can survive a reorder
     * of the list. The add paths here check contains first, so each book is listed at most once.
     */
    val mCheckBooks: MutableList<ShelfBook> = arrayListOf()
    private var mRenderMode = RenderMode.NORMAL
    protected abstract fun createItemView(context: Context, position: Int) : ShelfItemView

    fun blockImageFetch(toBlock: Boolean) {
        WRImgLoader.blockImgLoader(context, toBlock)
    }

    /**
     * Out-of-range positions and null items are ignored; every other call refreshes the grid, even
     * when nothing changed.
     */
    open fun checkPosition(position: Int, checked: Boolean) {
        if (position < 0 || position >= count) {
            return
        }
        val book = getItem(position) ?: return
        if (checked) {
            if (!mCheckBooks.contains(book)) {
                mCheckBooks.add(book)
            }
        } else {
            if (mCheckBooks.contains(book)) {
                mCheckBooks.remove(book)
            }
        }
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return mBookList.count
    }

    override fun getItem(position: Int): ShelfBook? {
        return mBookList.getItem(position)
    }

    override fun getItemId(position: Int): Long {
        return mBookList.getItemId(position)
    }

    /**
     * Stable ids are safe here only because getItemId comes from the ViewShelf for each book.
     */
    override fun hasStableIds(): Boolean {
        return true
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled view is reused only if it is a ShelfItemView; otherwise the subclass builds a
        // new one. A null item leaves the view unrendered.
        val itemView: ShelfItemView = if (convertView != null && convertView is ShelfItemView) convertView
        else createItemView(context, position)

        val book = getItem(position)
        book?.let {
            // Bit 0x01 means checked, and it is set only while editing; bit 0x02 means the list is
            // a search result. For example, a checked book in a searched list in edit mode gets
            // state 3.
            val state: Int = (if (this.isEditing && mCheckBooks.contains(book)) 0x01 else 0x00) or (if (mBookList.searched()) 0x02 else 0x00)
            itemView.render(book, mRenderMode, state)
        }
        return itemView
    }

    val isEditing: Boolean
        get() = mRenderMode == RenderMode.EDIT_OFFLINE || mRenderMode == RenderMode.EDIT_MANAGER

    fun isCheckedPosition(position: Int): Boolean {
        if (position < 0 || position >= count) {
            return false
        }
        getItem(position)?.let {
            return mCheckBooks.contains(it)
        }
        return false
    }

    fun setAllChecked(checkAll: Boolean) {
        if (checkAll) {
            // Select-all skips ArchiveBooks entries and books that are already checked.
            mBookList.bookList.forEach{ book ->
                if (book !is ArchiveBooks && !mCheckBooks.contains(book)) {
                    mCheckBooks.add(book)
                }
            }
        } else {
            mCheckBooks.clear()
        }
        notifyDataSetChanged()
    }

    /**
     * No notifyDataSetChanged here, so the caller must trigger the refresh after swapping the
     * list.
     */
    fun setData(bookList: ViewShelf) {
        mBookList = bookList
    }

    fun trigerRenderMode(mode: RenderMode) {
        if (mRenderMode == mode) {
            return
        }
        // Returning to NORMAL drops the selection; switching between the two edit modes keeps it.
        if (mode == RenderMode.NORMAL) {
            mCheckBooks.clear()
        }
        mRenderMode = mode
        notifyDataSetChanged()
    }

}
