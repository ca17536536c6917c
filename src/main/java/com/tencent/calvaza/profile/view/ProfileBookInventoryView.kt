/*
 * A profile section that lists book inventories, at most MAX_SHOW_COUNT of them. Each row has a
 * title, an optional description, a book count and a cover strip. Rows are created lazily, cached
 * and reused across render calls; rows beyond the current count are hidden, not removed. Clicks go
 * to the section listener when it is a ProfileBookInventoryListener. render sets the title, the
 * rows and a "view all" footer built from totalCount, so set totalCount before calling render.
 */
package com.tencent.calvaza.profile.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.customizeDomain.BookInventory
import com.tencent.calvaza.ui.WRMutiBookCoverClipView
import com.tencent.calvaza.ui.WRSectionContainerView
import com.tencent.calvaza.ui.emojicon.EmojiconTextView
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.ui.qqface.WRQQFaceView

import java.util.ArrayList

class ProfileBookInventoryView(context: Context) : WRSectionContainerView(context) {

    /**
     * Rows already added to the section, in display order; the list only grows, so its size is the
     * largest count shown so far.
     */
    private val mCacheInventoryItemViews = ArrayList<View>()
    var totalCount: Int = 0

    private fun createItemView(): View {
        val layoutInflater = LayoutInflater.from(context)
        // Inflated with this view for layout params but not attached; setBookInventory attaches it
        // through addMiddleItemView.
        val parent = layoutInflater.inflate(R.layout.book_inventory_list_item, this, false)
        val viewHolder = ItemViewHolder()
        with (viewHolder, {
            mTitleView = parent.findViewById(R.id.title)
            mDescView = parent.findViewById(R.id.desc)
            mInfoView = parent.findViewById(R.id.info)
            mShowCovers = parent.findViewById(R.id.show_covers)
            mShowCovers?.init(0, MAX_SHOW_COUNT)
        })

        // The holder is kept in the tag so renderItemView can reach the child views without
        // looking them up again.
        parent.tag = viewHolder
        return parent
    }

    private fun renderItemView(currItemView: View, inventory: BookInventory, isLast: Boolean, fetcher: ImageFetcher) {
        val viewHolder = currItemView.tag as ItemViewHolder
        viewHolder.mTitleView?.text = inventory.name
        if (inventory.description.isNullOrEmpty()) {
            viewHolder.mDescView?.visibility = View.GONE
        } else {
            viewHolder.mDescView?.text = inventory.description
            viewHolder.mDescView?.visibility = View.VISIBLE
        }
        val books = inventory.books
        val bookListCount = books?.size
        viewHolder.mInfoView?.text = "${bookListCount}本书"
        viewHolder.mShowCovers?.setBooks(books, fetcher)

        // The listener captures this inventory and is replaced on every render, so a reused row
        // reports the inventory it currently shows.
        currItemView.setOnClickListener {v ->
            if (mListener != null && mListener is ProfileBookInventoryListener) {
                (mListener as ProfileBookInventoryListener).onClickItem(inventory)
            }
        }
    }

    private fun setBookInventory(list: List<BookInventory>, fetcher: ImageFetcher) {
        // 最多显示 MAX_SHOW_COUNT 个
        val showCount = (if (list.size > MAX_SHOW_COUNT) MAX_SHOW_COUNT else list.size)
        // With two cached rows and a one-item list, deltaSize is -1, so nothing is created and the
        // second row is hidden below; with no cache and five items, showCount is 2 and two rows
        // are created.
        val deltaSize = showCount - mCacheInventoryItemViews.size
        if (deltaSize > 0) {
            val addSize = deltaSize
            for (index in 0 until addSize) {
                val currItemView = createItemView()
                addMiddleItemView(currItemView)
                mCacheInventoryItemViews.add(currItemView)
            }
        }

        val availableSize = mCacheInventoryItemViews.size
        for (index in 0 until availableSize) {
            val currItemView = mCacheInventoryItemViews[index]
            if (index < showCount) {
                currItemView.visibility = View.VISIBLE
                renderItemView(currItemView, list[index], index == showCount - 1, fetcher)
            } else {
                currItemView.visibility = View.GONE
            }
        }
    }

    fun render(bookInventoryList: List<BookInventory>, imageFetcher: ImageFetcher) {

        setTitle(resources.getString(R.string.book_inventory))

        setBookInventory(bookInventoryList, imageFetcher)

        // The footer appears only when the list is longer than what is shown; it prints totalCount
        // rather than the list size, so a 3-item list with totalCount 10 shows 10.
        if (bookInventoryList.size > MAX_SHOW_COUNT) {
            val footer = String.format(resources.getString(R.string.book_inventory_view_all), totalCount)
            setFooterText(footer)
        }  else {
            setFooterText(null)
        }
    }

    interface ProfileBookInventoryListener : WRSectionContainerViewListener {

        fun onClickItem(item: BookInventory)
    }

    private class ItemViewHolder {
        internal var mTitleView: EmojiconTextView? = null
        internal var mDescView: WRQQFaceView? = null
        internal var mInfoView: TextView? = null
        internal var mShowCovers: WRMutiBookCoverClipView? = null
    }


    companion object {
        /**
         * Caps both the number of rows shown and the cover strip's configured limit.
         */
        private val MAX_SHOW_COUNT = 2
    }
}
