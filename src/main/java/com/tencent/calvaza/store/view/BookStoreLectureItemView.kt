/*
 * Fills one book-store card from the book integration at a given position of a banner: a title, an
 * author line, an intro and a cover image that loads asynchronously. render sets the text views,
 * cancels any earlier cover load, then calls renderCover. renderCover stores the new image request
 * in mSubscription. recycle cancels that request and releases the cover view, so a reused card
 * never shows a late image from an earlier binding.
 */
package com.tencent.calvaza.store.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View

import butterknife.R

import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.util.e_2
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.store.model.BookIntegration
import com.tencent.calvaza.store.model.BookStoreBanner
import com.tencent.calvaza.ui.BookCoverView
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.base.Recyclable
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.imgloader.CoverTarget
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.ui.qqface.WRQQFaceView
import com.tencent.calvaza.user.UserHelper

import rx.Subscription

class BookStoreLectureItemView(context: Context): QMUILinearLayout(context), Recyclable {

    /**
     * The cover request still in flight, or null. It is replaced on each renderCover call and
     * cancelled by render and recycle.
     */
    private var mSubscription: Subscription? = null
    private val mTitleTv: WRQQFaceView by bindView(R.id.title)
    private val mAuthorTv: WRQQFaceView by bindView(com.tencent.calvaza.eink.R.id.author)
    private val mIntroTv: WRQQFaceView by bindView(com.tencent.calvaza.eink.R.id.intro)
    private val mBookCoverView: BookCoverView by bindView(com.tencent.calvaza.eink.R.id.book_cover)

    /**
     * The bindView properties resolve their children from this layout, so they can only be used
     * after the inflate call below. That is why mBookCoverView is first touched after it.
     */
    init {
        orientation = HORIZONTAL
        setClipToPadding(false)
        val paddingLeft = e_2.a(getContext(), 20)
        val paddingTop = e_2.a(getContext(), 19)
        val paddingBottom = e_2.a(getContext(), 18)

        setBackgroundResource(com.tencent.calvaza.ui.R.color.app_bg_lighten)
        setPadding(paddingLeft, paddingTop, paddingLeft, paddingBottom)
        LayoutInflater.from(context).inflate(com.tencent.calvaza.eink.R.layout.book_store_lecture_item_view, this)
        radius = resources.getDimensionPixelSize(com.tencent.calvaza.eink.R.dimen.common_card_radius)
        setChangeAlphaWhenPress(true)
        // Clipping is turned off on both the cover view and this card, so content drawn past their
        // bounds is not cut off.
        mBookCoverView.setClipChildren(false)
        setClipChildren(false)

    }

    private fun renderCover(bookIntegration: BookIntegration?, imageFetcher: ImageFetcher) {
        // With no integration, the cover falls back to the default drawable and both icon kinds
        // are cleared. No image request is started, so mSubscription keeps its previous value.
        if (bookIntegration == null) {
            mBookCoverView.setBookCover(Drawables.cover())
            mBookCoverView.showPresellIcon(false, false)
            mBookCoverView.showCenterIcon(0, 0)
            return
        }

        val target = CoverTarget(mBookCoverView.getCoverView())
        mSubscription = imageFetcher.getCover(bookIntegration.getCover(), Covers.Size.Small, target)
        mBookCoverView.showPresellIcon(BookHelper.isPreSell(bookIntegration), false)
        BookHelper.renderStoreBookCover(bookIntegration, mBookCoverView)
    }

    override fun recycle() {
        mSubscription?.unsubscribe()
        mBookCoverView.recycle()
    }

    /**
     * When the banner, or its integration at position, is null, nothing is changed and the card
     * keeps whatever the last binding showed.
     */
    fun render(banner: BookStoreBanner?, imageFetcher: ImageFetcher, position: Int) {
        if (banner == null) return
        val integration = banner.getBookIntegration(position)
        integration?.run {
            mTitleTv.text = title
            var introTxt = intro
            // Lecture books show the speaker and, when present, the episode count. For example,
            // lectureCount "12" yields "讲书人 <name> · 共12集". The lecture introduction also replaces
            // the book intro, but only when it is non-empty.
            if (isLectureBook) {
                val lectureInfo = bookLectureExtra.lectureInfo
                if (lectureInfo != null) {
                    var authorText = "讲书人 " + UserHelper.getUserNameShowForMySelf(lectureInfo.user)
                    val lectureCount = lectureInfo.lectureCount
                    if(!lectureCount.isNullOrEmpty()) {
                        authorText += " · 共${lectureCount}集"
                    }
                    mAuthorTv.text = authorText
                    if (!lectureInfo.lectureIntroduction.isNullOrEmpty()) {
                        introTxt = lectureInfo.lectureIntroduction
                    }
                }
            } else if (BookHelper.isMPArticleBook(integration))  {
                mAuthorTv.text = "公众号文章合集"
            } else {
               mAuthorTv.text = author
            }
            mIntroTv.text = introTxt
            mBookCoverView.visibility = View.VISIBLE
            // The old request is cancelled before a new one is issued, so an earlier book's cover
            // cannot overwrite this one.
            mSubscription?.run {
                unsubscribe()
            }
            renderCover(integration, imageFetcher)
        }
    }
}
