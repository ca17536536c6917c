/*
 * Shows a banner's books as small book cells, starting at a data offset so cell i stands for
 * banner item mDataIndexOffset + i. Binding takes one of two paths. Category banners read from the
 * books of their first category item. Other banners read through getBookIntegration. Either path
 * renders the cell, wires the listen button to mCallback and logs an exposure when the book has an
 * id. Every click goes to mOnItemClickListener with the offset position. Only adapters built with
 * the LIMIT_ZYDY UI type also log clicks on the first two positions.
 */
package com.tencent.calvaza.store.adapter

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.vlayout.m.g_2
import com.alibaba.android.vlayout.m.j
import com.tencent.calvaza.aidl.R
import com.tencent.calvaza.store.cursor.BookStoreClickCallback
import com.tencent.calvaza.store.model.BookIntegration
import com.tencent.calvaza.store.model.BookStoreBanner
import com.tencent.calvaza.store.view.BookStoreSmallBookItemView
import com.tencent.calvaza.ui.recyclerview.VH
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.util.log.osslog.OssSourceFrom
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine
import kotlin.p.e_2

/**
 * just show 2 cols
 */
class BookStoreBookGridMixNormalRowAdapter : BookStoreRecyclerAdapter {
    /**
     * offset of the first item in the banner's data
     */
    private val mDataIndexOffset: Int

    /* 对应 LIMIT_ZYDY 的类型要做些独有的逻辑 */
    private var mUiType : BookStoreBanner.UIType? = null

    /**
     * Leaves mUiType null, so clicks log only through mOnItemClickListener and never add the
     * LIMIT_ZYDY click logs.
     */
    constructor(context: Context, bookStoreBanner: BookStoreBanner, imageFetcher: ImageFetcher,
                callback: BookStoreClickCallback, mDataIndexOffset: Int)
            : super(context, bookStoreBanner, imageFetcher, callback) {
        this.mDataIndexOffset = mDataIndexOffset
    }

    /**
     * Delegates to the offset constructor first, then stores the UI type that turns on the
     * LIMIT_ZYDY click logging in onBindViewHolder.
     */
    constructor(context: Context, bookStoreBanner: BookStoreBanner, imageFetcher: ImageFetcher,
                callback: BookStoreClickCallback, dataIndexOffset: Int, uiType: BookStoreBanner.UIType)
            : this(context, bookStoreBanner, imageFetcher, callback, dataIndexOffset) {
        this.mUiType = uiType
    }

    override fun createLayoutHelper() : j {
        val layoutHelper = g_2(2)
        layoutHelper.a(false)
        // The helper takes the pixel size of R.dimen.content_padding_horizontal, read from the
        // adapter's context resources.
        layoutHelper.f(mContext.resources.getDimensionPixelSize(R.dimen.content_padding_horizontal))
        return layoutHelper
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val item = BookStoreSmallBookItemView(parent.context)
        // Cells fill the parent's width and size their height to their content.
        item.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return VH(item)
    }

    override fun onBindViewHolder(holder: VH, i: Int) {
        // With an offset of 2, cell 0 maps to banner item 2, so in the non-category path it shows
        // the third book and its click reports position 2.
        val realPos = mDataIndexOffset + i
        val view = holder.itemView as BookStoreSmallBookItemView
        bindItemViewTag(view, i)

        if(bookStoreBanner.bannerDateType === BookStoreBanner.DBDataType.CATEGORY) {
            // 数据结构不同，这里做兼容
            val banner = bookStoreBanner.getCategoryItem(0)
            // The category path looks books up by the raw cell index i, not realPos. A missing
            // category item or a null books list leaves book null, so nothing is rendered or
            // logged.
            val book = banner?.books?.let { e_2.b(it, i) }
            if (book is BookIntegration) {
                view.render(bookStoreBanner, book, mImageFetcher)
                view.onLectureListenClick = {
                    mCallback.onLectureListenClick(book, bookStoreBanner.type, it)
                }
            }
            // A lecture exposure is logged with the section source, whose suffix is set to the
            // banner type, whenever the book exists and has a non-empty id.
            if((book != null) && !book.bookId.isNullOrEmpty()) {
                OsslogCollect.logBookLectureExposure(OssSourceFrom.BookStore_Section.apply { suffix = bookStoreBanner.type.toString() }, book.bookId, "")
            }
        }else{
            // A null result leaves the cell unrendered, with no listen handler and no exposure
            // log.
            val book = bookStoreBanner.getBookIntegration(realPos)
            if (book != null) {
                view.render(bookStoreBanner, book, mImageFetcher)
                view.onLectureListenClick = {
                    mCallback.onLectureListenClick(book, bookStoreBanner.type, it)
                }
                if (!book.bookId.isNullOrEmpty()) {
                    OsslogCollect.logNewBookDetailExposure(OssSourceFrom.BookStore_Section, bookStoreBanner.type.toString(), book.bookId)
                }
            }
        }

        // The click listener is set even when no book was found, and it always reports realPos.
        view.setOnClickListener {
            mOnItemClickListener.onItemClick(bookStoreBanner, realPos)
            // The extra logs fire only when the UI type is LIMIT_ZYDY and realPos is 0 or 1. Any
            // other position or type logs nothing more.
            if (null!= mUiType) {
                // LIMIT_ZYDY 模板额外上报前两个位置的点击
                if (mUiType == BookStoreBanner.UIType.LIMIT_ZYDY) {
                    if (realPos == 0) {
                        OsslogCollect.logBookstore(OsslogDefine.BookStore.BookStore_ZYDY_First_Click)
                    } else if (realPos == 1) {
                        OsslogCollect.logBookstore(OsslogDefine.BookStore.BookStore_ZYDY_Second_Click)
                    }
                }
            }
        }
    }

    /**
     * showItemCount 6 with offset 2 gives 4 cells. An offset past the count gives 0, not a
     * negative number.
     */
    override fun getItemCount() = Math.max(0, bookStoreBanner.showItemCount - mDataIndexOffset)

    /**
     * Every cell uses view type 8.
     */
    override fun getItemViewType(i: Int) = 8
}
