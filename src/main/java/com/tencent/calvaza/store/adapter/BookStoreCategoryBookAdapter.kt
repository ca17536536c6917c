/*
 * Fills a grid of ranking columns from a category banner. Each bound position takes one category
 * item from the banner. Its chart-title image is loaded into the column's title view and sized
 * from the item's own dimensions. Its books are rendered into the column's book views with 1-based
 * ranks. Book clicks and the view-all click go to the shared callback, and every bind logs an
 * exposure event for the banner type.
 */
package com.tencent.calvaza.store.adapter

import android.content.Context
import android.view.ViewGroup

import com.alibaba.android.vlayout.m.g_2
import com.alibaba.android.vlayout.m.j
import com.qmuiteam.qmui.util.e_2
import com.tencent.calvaza.store.cursor.BookStoreClickCallback
import com.tencent.calvaza.store.model.BookStoreBanner
import com.tencent.calvaza.store.view.BookStoreColumnView
import com.tencent.calvaza.ui.recyclerview.VH
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.ui.imgloader.WRImageViewTarget
import com.tencent.calvaza.ui.kotlin.onClick
import com.tencent.calvaza.util.log.kvlog.KVLog

class BookStoreCategoryBookAdapter(context: Context, bookStoreBanner: BookStoreBanner,
								   imageFetcher: ImageFetcher,
								   callback: BookStoreClickCallback) :
		BookStoreRecyclerAdapter(context, bookStoreBanner, imageFetcher, callback) {

  override fun createLayoutHelper(): j {
    // The helper is built with 2, and its f call receives the first value of mPaddings.
    val gridLayoutHelper = g_2(2)
    gridLayoutHelper.a(false)
    gridLayoutHelper.f(mPaddings.get(0))
    gridLayoutHelper.g(e_2.a(8))
    return gridLayoutHelper
  }

  override fun onBindViewHolder(holder: VH, position: Int) {
    val columnView = holder.itemView as BookStoreColumnView
    bookStoreBanner.getCategoryItem(position).let { item ->
      item ?: return@let
      val chartTitle = item.ranklistCover.chartTitle
      mImageFetcher.getOriginal(chartTitle, WRImageViewTarget(columnView.titleImageView))
      // Both sizes must be positive to be applied; a title reported as 120 wide and 0 high gets -1
      // for both width and height.
      if (item.ranklistCover.chartTitleWidth > 0 && item.ranklistCover.chartTitleHeight > 0) {
        columnView.titleImageView.preferredWidth = item.ranklistCover.chartTitleWidth
        columnView.titleImageView.preferredHeight = item.ranklistCover.chartTitleHeight
      } else {
        columnView.titleImageView.preferredWidth = -1
        columnView.titleImageView.preferredHeight = -1
      }
      columnView.bookItemViews.forEachIndexed { index, bookView ->
        bookView.apply {
          // getOrNull skips views past the end of item.books, so those views get no new render or
          // click handler; the rank is index + 1, so the first view shows 1.
          item.books.getOrNull(index)?.let { book ->
            render(book, mImageFetcher, index + 1)
            onClick {
              KVLog.BookStore.BookStore_OpenSectionHome.report(bookStoreBanner.type.toString())
              mCallback.onBookClick(book)
            }
          }
        }
      }
      columnView.viewAllView.onClick {
        mCallback.onRankListClick(bookStoreBanner, item)
      }
    }
    // This sits outside the let, so it is logged even when getCategoryItem returns null.
    KVLog.BookStore.BookStore_OpenSectionExp.report(bookStoreBanner.type.toString())
  }

  override fun onCreateViewHolder(parent: ViewGroup, position: Int): VH {
    val columnView = BookStoreColumnView(parent.context, 3)
    return VH(columnView)
  }


  override fun getItemViewType(position: Int): Int {
    return 16
  }
}
