/*
 * Shows the rank-list categories of a BookStoreBanner as a grid of cards, one card for each item
 * the banner shows. createLayoutHelper fits as many columns as the screen width allows, keeping
 * each card between 140 and 200 dp wide, and turns the width left over into gaps. onBindViewHolder
 * renders each category into a BookStoreRankListItemView and sends clicks to the shared item click
 * listener with the banner and position. Each time a card is attached it logs a rank-list
 * exposure.
 */
package com.tencent.calvaza.store.adapter

import android.content.Context
import android.view.ViewGroup

import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.GridLayoutHelper
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.tencent.calvaza.store.cursor.BookStoreClickCallback
import com.tencent.calvaza.store.model.BookStoreBanner
import com.tencent.calvaza.ui.recyclerview.VH
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

class BookStoreRankListAdapter (context: Context,
                                bookStoreBanner: BookStoreBanner,
                                imageFetcher: ImageFetcher,
                                callback: BookStoreClickCallback)
    : BookStoreRecyclerAdapter(context, bookStoreBanner, imageFetcher, callback) {

    override fun getItemViewType(position: Int) = 16

    override fun getItemCount(): Int {
        return bookStoreBanner.showItemCount
    }

    override fun createLayoutHelper(): LayoutHelper {
        val itemMinWidth = QMUIDisplayHelper.dp2px(mContext, 140)
        val itemMaxWidth = QMUIDisplayHelper.dp2px(mContext, 200)
        // The first and third entries of mPaddings are taken off the screen width before columns
        // are fitted.
        val contentWidth = QMUIDisplayHelper.getScreenWidth(mContext) - mPaddings[0] - mPaddings[2]
        var columnSpace = QMUIDisplayHelper.dp2px(mContext, 12)
        var columnCount = 1
        // If the content is narrower than the minimum card width, the grid stays at one column
        // with the default 12dp gap.
        if (contentWidth >= itemMinWidth) {
            // Adding one gap lets n columns and n-1 gaps divide evenly. With density 1 and
            // contentWidth 1000: fix = 1012, columns = 1012/152 = 6, columnWidth = 168, which is
            // not over 212, so gap = (1000 - 156*6)/5 = 12.
            val fixContentWidth = contentWidth + columnSpace
            columnCount = fixContentWidth / (itemMinWidth + columnSpace)
            val columnWidth = fixContentWidth / columnCount
            // Example: contentWidth 250 gives fix 262 and 1 column 262 wide, which is over 212, so
            // columns = 262/212 = 1 and the gap becomes (250 - 200)/1 = 50.
            if (columnWidth > itemMaxWidth + columnSpace) {
                /* 列宽超过最大宽度，按最大宽度重新计算列数 */
                columnCount = fixContentWidth / (itemMaxWidth + columnSpace)
                // Math.max keeps the divisor at least 1 when only one column fits.
                columnSpace = (contentWidth - itemMaxWidth * columnCount) / Math.max(1, columnCount - 1)
            } else {
                columnSpace = (contentWidth - (columnWidth - columnSpace) * columnCount) / Math.max(1, columnCount - 1)
            }
        }
        val gridLayoutHelper = GridLayoutHelper(columnCount)
        // Keeps the cards in a short last row at column width instead of stretching them.
        gridLayoutHelper.setAutoExpand(false)
        gridLayoutHelper.setHGap(columnSpace)
        // The same computed gap is used between rows, so the spacing is even in both directions.
        gridLayoutHelper.setVGap(columnSpace)
        return gridLayoutHelper
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val itemView = BookStoreRankListItemView(mContext)
        return VH(itemView)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates BookStoreRankListItemView.
        val itemView = holder.itemView as BookStoreRankListItemView
        bindItemViewTag(itemView, position)
        val item = bookStoreBanner.getCategoryItem(position)
        // When getCategoryItem returns null, neither render nor the click listener is applied, so
        // a recycled card keeps what it had before.
        item?.let {
            itemView.render(it, mImageFetcher)
            itemView.setOnClickListener {
                // The position is captured when the card is bound and passed to the listener
                // together with the whole banner.
                mOnItemClickListener.onItemClick(bookStoreBanner, position)
            }
        }
    }

    override fun onViewAttachedToWindow(holder: VH) {
        super.onViewAttachedToWindow(holder)
        // This runs on every attach, so a card that scrolls out of view and back is logged again.
        OsslogCollect.logBookstore(OsslogDefine.BookStore.BookStore_Show_RankList)
    }
}
