/*
 * Auto-scrolling loop banner where each page is a BookStoreBannerImageView showing one Banner's
 * cover. render stores the BookStoreBanner and ImageFetcher and hands the banner list to setData.
 * It turns on auto-turning and the page indicator only when there is more than one banner. Holders
 * read both stored fields with !!, so render must run before any page is bound.
 */
package com.tencent.calvaza.store.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.tencent.moai.diamond.target.ImageViewTarget
import com.tencent.calvaza.model.domain.Banner
import com.tencent.calvaza.store.model.BookStoreBanner
import com.tencent.calvaza.ui.R
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.ui.loopbanner.LoopBannerAdapter
import com.tencent.calvaza.ui.loopbanner.LoopBannerView

class BookStoreBannerView : LoopBannerView<Banner> {
    /**
     * 调用setData前必须先设置此BookStoreBanner
     */
    var mBookStoreBanner: BookStoreBanner? = null
        /**
         * Only render assigns this, so outside code can read it but cannot replace it.
         */
        private set(value) {
            field = value
        }

    private var mImageFetcher: ImageFetcher? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Each page gets its own BookStoreBannerImageView; the WRAP_CONTENT height is overridden by
     * that view's width-to-height rule.
     */
    override fun createHolderCreator(): LoopBannerAdapter.ViewHolderCreator {
        return object : LoopBannerAdapter.ViewHolderCreator {
            override fun createHolder(parent: View, viewType: Int): ItemHolder {
                val context = parent.context
                val view = BookStoreBannerImageView(context).apply {
                    layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                            RecyclerView.LayoutParams.WRAP_CONTENT)
                }
                return ItemHolder(view)
            }
        }
    }

    fun render(bookStoreBanner: BookStoreBanner, imageFetcher: ImageFetcher) {
        mBookStoreBanner = bookStoreBanner
        mImageFetcher = imageFetcher
        val banners = bookStoreBanner.banners
        setData(banners)

        // 设置轮播及轮播环数量
        if (banners.size > 1) {
            // With 0 or 1 banner, turning is never started here and the indicator is hidden.
            startTurning(5000)
            showPageIndicator(true)
        } else {
            showPageIndicator(false)
        }
    }

    /**
     * Loads the cover and tags the page view with the banner type, its position and the whole
     * BookStoreBanner, so code holding the view can read them back.
     */
    inner class ItemHolder(itemView: View) : LoopBannerAdapter.Holder<Banner>(itemView) {
        override fun updateUI(data: Banner, position: Int) {

            val bannerImageView = itemView as BookStoreBannerImageView
            // This load is not kept in any subscription, so nothing here cancels it when the page
            // is rebound.
            mImageFetcher!!.getOriginal(data.cover, ImageViewTarget(bannerImageView).enableFadeIn(true))

            val banner = itemView as BookStoreBannerImageView
            banner.tag = mBookStoreBanner!!.type
            itemView.setTag(R.id.bookstore_adapter_position, position)
            itemView.setTag(R.id.bookstore_adapter_banner, mBookStoreBanner)
        }
    }
}
