/*
 * Renders one small book cell in the book store: a cover plus up to three text lines whose
 * contents depend on the banner's UI type. For lecture books, a tap on the cover passes this view
 * to onLectureListenClick. render fills everything from a BookIntegration, while the audio
 * callbacks only swap the cover's centre icon: 3 while loading, 2 once started, and 1 when paused
 * or stopped. Cover loads share mSubscription, which recycle clears along with the cover.
 */
package com.tencent.calvaza.store.view

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import com.qmuiteam.qmui.alpha.QMUIAlphaRelativeLayout
import com.tencent.calvaza.audio.player.AudioPlayUi
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.store.model.BookIntegration
import com.tencent.calvaza.store.model.BookStoreBanner
import com.tencent.calvaza.ui.AudioPlayUIAction
import com.tencent.calvaza.ui.BookCoverView
import com.tencent.calvaza.ui.base.Recyclable
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.util.WRUIUtil
import rx.subscriptions.CompositeSubscription

/**
 * 书店推荐的小书 Item 实现
 */
class BookStoreSmallBookItemView(context: Context) : QMUIAlphaRelativeLayout(context), Recyclable, AudioPlayUIAction {
    private val mBookCoverView: BookCoverView by bindView(R.id.bookstore_small_book_cover)
    private val mLine1View: TextView by bindView(R.id.bookstore_small_line1)
    private val mLine2View: TextView by bindView(R.id.bookstore_small_line2)
    private val mLine3View: TextView by bindView(R.id.bookstore_small_line3)
    override var mAudioId: String

    /**
     * Collects the subscriptions handed to the cover renderer, so that recycle can cancel them
     * together.
     */
    private val mSubscription = CompositeSubscription()
    var onLectureListenClick: ((AudioPlayUi) -> Unit)? = null

    private fun showLine3(visible: Boolean) {
        mLine3View.visibility = if (visible) VISIBLE else GONE
    }

    init {
        clipChildren = false
        clipToPadding = false
        // Inflation has to come before the cover setup below, since mBookCoverView refers to a
        // child of this inflated layout.
        LayoutInflater.from(context).inflate(R.layout.bookstore_small_book_item, this, true)
        setPadding(0, resources.getDimensionPixelSize(R.dimen.bookstore_small_item_padding_vertical),
               0, resources.getDimensionPixelSize(R.dimen.bookstore_small_item_padding_vertical))
        mBookCoverView.setCoverSize(Covers.Size.Small)
        mBookCoverView.setCoverEnableFadeIn(true)
        mAudioId = ""
    }

    override fun loading(duration: Int) {
        mBookCoverView.showCenterIcon(3)
    }

    override fun onPaused(duration: Int) {
        mBookCoverView.showCenterIcon(1)
    }

    override fun recycle() {
        // clear unsubscribes the pending loads but leaves the composite usable, so the view can
        // render again after recycling.
        mSubscription.clear()
        mBookCoverView.recycle()
    }

    fun render(bookStoreBanner: BookStoreBanner, integration: BookIntegration?, imageFetcher: ImageFetcher) {
        // With a null integration nothing is updated, and the views keep what they showed before.
        if (integration != null) {
            mLine1View.text = integration.title
            showLine3(true)
            // A null author becomes an empty string, and surrounding whitespace is trimmed.
            var line2Text: CharSequence = integration.author?.trim() ?: ""
            // 两列分类书单中的讲书同样显示讲书人名字
            if ((bookStoreBanner.authorType == 1
                    || bookStoreBanner.bannerUIType == BookStoreBanner.UIType.Category2ColumnLimitFree
                    || bookStoreBanner.bannerUIType == BookStoreBanner.UIType.Category2ColumnBook)
                    && integration.isLectureBook) {
                val lectureUserName = BookHelper.getLectureUserName(integration)
                // A null or empty lecturer name leaves the trimmed author on the second line.
                if (lectureUserName != null && lectureUserName.length != 0) {
                    line2Text = lectureUserName
                }
            }
            mLine2View.text = line2Text
            // The third line depends on the banner type: grid-mix, novel and audio-novel banners
            // show the second-level category, the limit banners show their price text, and
            // Category2ColumnBook shows a listening or reading count.
            val line3Text = when(bookStoreBanner.bannerUIType) {
                BookStoreBanner.UIType.BOOKS_GRID_MIX ->
                    BookHelper.getBookSecondCategory(integration)
                BookStoreBanner.UIType.LIMIT_FREE ->
                    WRUIUtil.makeBookStoreLimitFreePriceText(integration)
                BookStoreBanner.UIType.LIMIT_DISCOUNT ->
                    WRUIUtil.makeBookStoreLimitDiscountPriceText(integration)
                BookStoreBanner.UIType.NOVEL,
                BookStoreBanner.UIType.AUDIO_NOVEL ->
                    BookHelper.getBookSecondCategory(integration)
                BookStoreBanner.UIType.LIMIT_ZYDY ->
                    WRUIUtil.makeBookStoreLimitZYDYPriceText(integration)
                BookStoreBanner.UIType.Category2ColumnLimitFree ->
                    WRUIUtil.makeBookStoreLimitFreePriceText(integration)
                BookStoreBanner.UIType.Category2ColumnBook -> {
                    if (integration.isLectureBook) {
                        // A missing lecture extra counts as 0. For example, a listening count of 0
                        // yields null, while any positive count is formatted by
                        // formatNumberToTenThousand into the bookstore_listening_count string.
                        val listeningCount = integration.bookLectureExtra?.lectureInfo?.listening ?: 0
                        if (listeningCount > 0) {
                            resources.getString(R.string.bookstore_listening_count)
                                .format(WRUIUtil.formatNumberToTenThousand(listeningCount))
                        } else null
                    } else {
                        val readingCount = integration.bookExtra?.reading ?: 0
                        if (readingCount > 0) {
                            resources.getString(R.string.bookstore_reading_count)
                                .format(WRUIUtil.formatNumberToTenThousand(readingCount))
                        } else null
                    }
                }
                else -> ""
            }
            mLine3View.text = line3Text
            mBookCoverView.renderArticleOrNormalCover(integration, imageFetcher, mSubscription)
            BookHelper.renderStoreBookCover(integration, mBookCoverView)
            if (integration.isLectureBook) {
                mBookCoverView.setOnClickListener {
                    onLectureListenClick?.invoke(this)
                }
            } else {
                // setOnClickListener also makes a view clickable, so a cell that last showed a
                // lecture book is made unclickable again here.
                mBookCoverView.isClickable = false
            }
        }
    }

    override fun start(duration: Int) {
        mBookCoverView.showCenterIcon(2)
    }

    override fun stop() {
        mBookCoverView.showCenterIcon(1)
    }
}
