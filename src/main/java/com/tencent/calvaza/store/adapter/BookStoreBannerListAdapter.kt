/*
 * Shows a book-store banner section as one loop-banner row. onCreateViewHolder builds the
 * container view and attaches exposure logging for two cases: when a page is selected, and when
 * the view is attached to the window again. onBindViewHolder passes the banner and image fetcher
 * to the loop banner and forwards item clicks, with the page index, to the inherited click
 * listener. Both logging paths read the banner stored on the loop banner view, so nothing is
 * logged while that banner is null.
 */
package com.tencent.calvaza.store.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.vlayout.m.i
import com.alibaba.android.vlayout.m.j
import com.tencent.calvaza.store.cursor.BookStoreClickCallback
import com.tencent.calvaza.store.model.BookStoreBanner
import com.tencent.calvaza.store.view.BookStoreBannerViewContainerView
import com.tencent.calvaza.ui.recyclerview.VH
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.ui.loopbanner.LoopBannerAdapter
import com.tencent.calvaza.ui.loopbanner.listener.OnPageChangeListener
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

class BookStoreBannerListAdapter(context: Context, bookStoreBanner: BookStoreBanner, imageFetcher: ImageFetcher, callback: BookStoreClickCallback) : BookStoreRecyclerAdapter(context, bookStoreBanner, imageFetcher, callback) {
    override fun createLayoutHelper(): j {
        return i()
    }

    override fun getItemCount(): Int {
        // A showItemCount of zero or less hides the section; any positive count gives exactly one
        // row, because the whole banner is rendered inside that single view.
        return if (bookStoreBanner.showItemCount > 0) 1 else 0
    }

    override fun onBindViewHolder(holder: VH, i: Int) {
        val bookStoreBannerViewContainerView = holder.itemView as BookStoreBannerViewContainerView
        bookStoreBannerViewContainerView.loopBannerView.render(bookStoreBanner, mImageFetcher)
        // The listener is set again on every bind, so clicks report against the banner bound last.
        // The index passed on is the loop banner's item index, unchanged.
        bookStoreBannerViewContainerView.loopBannerView.setOnItemClickListener(object : LoopBannerAdapter.OnItemClickListener {
            override fun onItemClick(i: Int) {
                mOnItemClickListener.onItemClick(bookStoreBanner, i)
            }
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): VH {
        val bookStoreBannerViewContainerView = BookStoreBannerViewContainerView(mContext)
        // Log a banner exposure whenever a page becomes selected
        bookStoreBannerViewContainerView.loopBannerView.setOnPageChangeListener(object : OnPageChangeListener {
            override fun onPageSelected(i: Int) {
                // A null banner item for the selected index skips both logs. Otherwise the code
                // writes one per-banner exposure carrying bannerId and one aggregate exposure.
                bookStoreBannerViewContainerView.loopBannerView.mBookStoreBanner?.let { banner ->
                    val bannerItem = banner.getBannerItem(i)
                    if (bannerItem != null) {
                        OsslogCollect.logBookstore(OsslogDefine.BookStore.BOOKSTORE_BANNEREXPOSURE, bannerItem.bannerId)
                        OsslogCollect.logBookstore(OsslogDefine.BookStore.BookStore_BannerExp_All)
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView?, i: Int, i2: Int) {}

            override fun onScrollStateChanged(recyclerView: RecyclerView?, i: Int) {}
        })
        // Log an exposure of the current banner page when the view is attached again
        bookStoreBannerViewContainerView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(view: View) {
                if (view is BookStoreBannerViewContainerView) {
                    val bookStoreBannerViewContainerView = view
                    // On reattach, the page already on screen is logged, because no page selection
                    // happens in that case.
                    val currentItem = bookStoreBannerViewContainerView.loopBannerView.getCurrentItem()
                    bookStoreBannerViewContainerView.loopBannerView.mBookStoreBanner?.let { banner ->
                        val bannerItem = banner.getBannerItem(currentItem)
                        if (bannerItem != null) {
                            OsslogCollect.logBookstore(OsslogDefine.BookStore.BOOKSTORE_BANNEREXPOSURE, bannerItem.bannerId)
                            OsslogCollect.logBookstore(OsslogDefine.BookStore.BookStore_BannerExp_All)
                        }
                    }
                }
            }

            override fun onViewDetachedFromWindow(view: View) {}
        })
        // The values -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the banner takes full width
        // and its own height.
        bookStoreBannerViewContainerView.layoutParams = RecyclerView.LayoutParams(-1, -2)
        return VH(bookStoreBannerViewContainerView)
    }

    override fun getItemViewType(i: Int): Int {
        // Every position reports the same view type constant, 4.
        return 4
    }
}
