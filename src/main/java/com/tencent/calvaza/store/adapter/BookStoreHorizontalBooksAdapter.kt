/*
 * Shows a row of book covers, taken either from an explicit book list given to a secondary
 * constructor or from a banner's integrated books. The row is capped at the calculator's
 * coverCount, and the calculator also supplies the gap and horizontal padding. Each bind renders
 * the book and then runs itemFormatter so callers can customise the view. Clicks on ArchiveBooks
 * go to onBookshelfClick; other books log a recent-book or section event, depending on
 * isRecentBook, before going to onBookClick.
 */
package com.tencent.calvaza.store.adapter

import android.content.Context
import android.view.ViewGroup

import com.alibaba.android.vlayout.m.g_2
import com.alibaba.android.vlayout.m.j
import com.tencent.calvaza.shelfservice.model.HomeShelf
import com.tencent.calvaza.shelfservice.model.ArchiveBooks
import com.tencent.calvaza.bookshelf.view.WRShelfItemSizeCalculator
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.store.cursor.BookStoreClickCallback
import com.tencent.calvaza.store.model.BookStoreBanner
import com.tencent.calvaza.store.view.BookStoreBookItemView
import com.tencent.calvaza.ui.recyclerview.VH
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.ui.kotlin.onClick
import com.tencent.calvaza.util.log.kvlog.KVLog

// 如果需要自定义 default calculator 及 layoutHelper 可以重写 bookCoverCountCalculator 参数
class BookStoreHorizontalBooksAdapter(context: Context, banner: BookStoreBanner?,
                                      imageFetcher: ImageFetcher,
                                      callback: BookStoreClickCallback,
                                      private val bookCoverCountCalculator: WRShelfItemSizeCalculator = WRShelfItemSizeCalculator.bookstoreDefaultCalculator(context))
	: BookStoreRecyclerAdapter(context, banner ?: BookStoreBanner(), imageFetcher, callback) {

  /**
   * When non-null, this list takes precedence over the banner in both getItemCount and
   * onBindViewHolder. It is assigned only in the secondary constructors' bodies, after init has
   * run.
   */
  private var books: List<Book>? = null

  /**
   * Per-position view type; a null lambda or a null result falls back to 23.
   */
  var itemViewType: ((Int) -> Int?)? = null

  /**
   * Runs after render on every bind with the view, book and position; the default does nothing.
   */
  var itemFormatter: (BookStoreBookItemView, Book, Int) -> Unit = { _, _, _ -> Unit}

  constructor(context: Context, books: List<Book>, imageFetcher: ImageFetcher, callback: BookStoreClickCallback) :
      this(context, null, imageFetcher, callback) {
    this.books = books
  }

  constructor(context: Context, books: List<Book>, imageFetcher: ImageFetcher,
              callback: BookStoreClickCallback, bookCoverCountCalculator: WRShelfItemSizeCalculator) :
      this(context, null, imageFetcher, callback, bookCoverCountCalculator) {
    this.books = books
  }

  init {
    with(mContext.resources) {
      setPadding(
        bookCoverCountCalculator.horizontalPadding, getDimensionPixelSize(R.dimen.book_cover_bg_margin_negative),
        bookCoverCountCalculator.horizontalPadding, 0
      )
    }
  }

  var callback: BookStoreClickCallback = callback

  var isRecentBook: Boolean = false

  override fun createLayoutHelper(): j {
    val gridLayoutHelper = g_2(bookCoverCountCalculator.coverCount)
    gridLayoutHelper.a(false)
    gridLayoutHelper.e(bookCoverCountCalculator.gap)
    return gridLayoutHelper
  }

  /**
   * With coverCount 4, six books give 4 and two books give 2; when books is null, super's count is
   * capped instead.
   */
  override fun getItemCount(): Int {
    return Math.min(bookCoverCountCalculator.coverCount,
      books?.size ?: super.getItemCount())
  }

  override fun getItemViewType(position: Int): Int {
    return itemViewType?.invoke(position) ?: 23
  }

  override fun onBindViewHolder(holder: VH, position: Int) {
    val bookItemView = holder.itemView as BookStoreBookItemView
    // The getItemCount cap keeps the position within range of books; in the banner path, !! throws
    // if getBookIntegration returns null.
    val book = books?.get(position) ?: bookStoreBanner.getBookIntegration(position)!!
    bookItemView.render(book, mImageFetcher)
    itemFormatter(bookItemView, book, position)
    bookItemView.onClick {
      if (book is ArchiveBooks) {
        mCallback.onBookshelfClick(book)
      } else {
        if (isRecentBook) {
          KVLog.BookStore.BookStore_RecentBook_Clk.report()
        } else {
          KVLog.BookStore.BookStore_OpenSectionHome.report(bookStoreBanner.type.toString())
        }
        mCallback.onBookClick(book)
      }
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, position: Int): VH {
    val bookItem = BookStoreBookItemView(parent.context)
    return VH(bookItem)
  }


}
