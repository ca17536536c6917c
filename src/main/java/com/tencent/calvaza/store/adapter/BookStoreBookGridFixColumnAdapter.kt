/*
 * Shows a banner's books as a grid with a fixed column count. The grid can be capped at mMaxCount
 * items and can start at itemIndexOffset within the banner. createLayoutHelper computes
 * mItemWidth, and onBindViewHolder applies that width to each item, so binding before the helper
 * is created leaves the width at 0. For each row, onBindViewHolder maps the adapter position to a
 * banner index and looks up the book through getBookIntegration. It then hands the book to an item
 * view whose onRender fills in the title and subtitle, sets cover clicks and writes exposure logs.
 */
package com.tencent.calvaza.store.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.vlayout.m.g_2
import com.alibaba.android.vlayout.m.j
import com.qmuiteam.qmui.util.e_2
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.store.cursor.BookStoreClickCallback
import com.tencent.calvaza.store.model.BookIntegration
import com.tencent.calvaza.store.model.BookStoreBanner
import com.tencent.calvaza.store.view.BookStoreColumnBookItemView
import com.tencent.calvaza.ui.antitremble.AntiTrembleClickListener
import com.tencent.calvaza.ui.recyclerview.VH
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.util.WRUIUtil
import com.tencent.calvaza.util.log.osslog.OssSourceFrom
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import kotlin.math.min

open class BookStoreBookGridFixColumnAdapter(context: Context, bookStoreBanner: BookStoreBanner, imageFetcher: ImageFetcher, callback: BookStoreClickCallback, private val mColumnCount: Int, private val mMaxCount: Int, private val mHGap: Int, private val mRenderListener: RenderListener?, private val itemIndexOffset: Int = 0) : BookStoreRecyclerAdapter(context, bookStoreBanner, imageFetcher, callback) {
    private var mItemWidth: Int = 0

    interface RenderListener {
        val itemLayout: Int

        fun onRender(textView: TextView, textView2: TextView, bookStoreBanner: BookStoreBanner, bookIntegration: BookIntegration)
    }

    override fun createLayoutHelper(): j {
        val gridLayoutHelper = g_2(mColumnCount)
        val screenSize = e_2.e(mContext) - mPaddings[0] - mPaddings[2]
        // Example: with an available width of 1000, 3 columns and a gap of 20, the width is (1000
        // - 2*20) / 3 = 320. Integer division drops any remainder.
        mItemWidth = (screenSize - (mColumnCount - 1) * mHGap) / mColumnCount
        gridLayoutHelper.f(mHGap)
        gridLayoutHelper.a(false)
        return gridLayoutHelper as j
    }

    /**
     * CATEGORY banners take their books from the first category item, and an index past that list
     * returns null. A missing category item throws NullPointerException instead of returning null.
     * Every other data type delegates to banner.getBookIntegration. Subclasses may override this
     * lookup.
     */
    protected open fun getBookIntegration(banner: BookStoreBanner, i: Int): BookIntegration? {
        var bookIntegration: BookIntegration? = null
        if (bookStoreBanner.bannerDateType == BookStoreBanner.DBDataType.CATEGORY) {
            val categoryItem = banner.getCategoryItem(0)
            if (categoryItem != null) {
                val books = categoryItem.books
                if (i < books.size) {
                    // This cast throws if an element of books is not a BookIntegration.
                    bookIntegration = books[i] as BookIntegration
                }
            } else {
                throw NullPointerException()
            }
        } else {
            bookIntegration = banner.getBookIntegration(i)
        }
        return bookIntegration
    }

    override fun getItemCount(): Int {
        val showItemCount = bookStoreBanner.showItemCount - itemIndexOffset
        // Example: showItemCount 10 and offset 4 give 6 items, and mMaxCount 3 then caps that at
        // 3. A mMaxCount of 0 or less means no cap.
        return if (mMaxCount > 0) min(showItemCount, mMaxCount) else showItemCount
    }

    override fun onBindViewHolder(holder: VH, i: Int) {
        val bookStoreColumnBookItemView = holder.itemView as BookStoreColumnBookItemView
        // The tag, the data lookup and the click report all use the banner index, not the adapter
        // position. For example, adapter row 0 with offset 4 reports index 4.
        val curPosition = i + itemIndexOffset
        bindItemViewTag(bookStoreColumnBookItemView, curPosition)
        val bookIntegration = getBookIntegration(bookStoreBanner, curPosition)
        bookStoreColumnBookItemView.setOnClickListener(object : AntiTrembleClickListener() {
            override fun onAntiTrembleClick(view: View): Boolean {
                mOnItemClickListener.onItemClick(bookStoreBanner, curPosition)
                return false
            }
        })
        bookStoreColumnBookItemView.setItemWidth(mItemWidth)
        bookStoreColumnBookItemView.render(bookStoreBanner, bookIntegration, mImageFetcher, mColumnCount)
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): VH {
        // The view is an anonymous subclass, so its onRender can reach the adapter's context and
        // callback.
        val bookStoreColumnBookItemView = object : BookStoreColumnBookItemView(parent.context) {
            override fun onRender(banner: BookStoreBanner, bookIntegration: BookIntegration) {
                val bookStoreColumnItemView = this
                when (banner.bannerUIType) {
                    // These UI types show the author, trimmed, or an empty string when there is
                    // none. When authorType is 1 and the book is a lecture book with a non-empty
                    // lecturer name, that line is replaced by the lecturer label and the name.
                    BookStoreBanner.UIType.RECOMMEND, BookStoreBanner.UIType.CategoryTodayHotReading -> {
                        mBookTitleView.setText(bookIntegration.title)
                        var author: String = bookIntegration.author?.trim() ?: ""
                        if (banner.authorType == 1 && bookIntegration.isLectureBook) {
                            val lectureUserName = BookHelper.getLectureUserName(bookIntegration)
                            if (!lectureUserName.isNullOrEmpty()) {
                                author = StringBuilder().append("讲书人").append(" · ").append(lectureUserName).toString()
                            }
                        }
                        mBookAuthorView.setText(author)
                    }
                    else -> {
                        mBookTitleView.setText(bookIntegration.title)
                        if (bookIntegration.isLectureBook) {
                            // Any missing link in the chain counts as 0, and a count of 0 clears
                            // the text.
                            val listening = bookIntegration.bookLectureExtra?.lectureInfo?.listening ?: 0
                            if (listening > 0) {
                                val format = this@BookStoreBookGridFixColumnAdapter.mContext.resources.getString(R.string.bookstore_listening_info)
                                mBookAuthorView.setText(String.format(format, WRUIUtil.formatNumberToTenThousand(listening.toLong())))
                            } else {
                                mBookAuthorView.setText(null)
                            }
                        } else if (bookIntegration.bookExtra != null) {
                            val reading = bookIntegration.bookExtra.reading
                            if (reading > 0) {
                                val format = this@BookStoreBookGridFixColumnAdapter.mContext.resources.getString(R.string.bookstore_reading_info)
                                mBookAuthorView.setText(String.format(format, WRUIUtil.formatNumberToTenThousand(reading.toLong())))
                            } else {
                                mBookAuthorView.setText(null)
                            }
                        }
                    }
                }
                // Only lecture books get a clickable cover, which calls onLectureListenClick with
                // the banner type and this view. For other books the cover is marked not
                // clickable.
                if (bookIntegration.isLectureBook) {
                    bookStoreColumnItemView.mBookCoverView.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            mCallback.onLectureListenClick(bookIntegration, banner.type, bookStoreColumnItemView)
                        }
                    })
                } else {
                    bookStoreColumnItemView.mBookCoverView.isClickable = false
                }
                // An exposure is logged on every render whose book has a non-empty bookId. For
                // lecture books the source suffix is set to the banner type before logging; other
                // books pass the banner type as a separate argument.
                if (bookIntegration.isLectureBook) {
                    if (!bookIntegration.bookId.isNullOrEmpty()) {
                        val from = OssSourceFrom.BookStore_Section
                        from.suffix = banner.type.toString()
                        OsslogCollect.logBookLectureExposure(from, bookIntegration.bookId, "")
                    }
                } else if (!bookIntegration.bookId.isNullOrEmpty()) {
                    OsslogCollect.logNewBookDetailExposure(OssSourceFrom.BookStore_Section, banner.type.toString(), bookIntegration.bookId)
                }
            }

            override fun getLayoutId(): Int {
                return R.layout.book_grid_item_store_recommend
            }
        }
        // Both dimensions are WRAP_CONTENT, and the bound item width sets the actual size.
        bookStoreColumnBookItemView.layoutParams = RecyclerView.LayoutParams(-2, -2)
        return VH(bookStoreColumnBookItemView)
    }

    override fun getItemViewType(i: Int): Int {
        // Every position reports the same view type constant, 11.
        return 11
    }
}
