/*
 * A list row for a public-account article linked to a book, built on TimelineMpRecommendView. The
 * init block sets the background, the horizontal padding, and the cover's corner, border and size.
 * render then fills in the cover image, the article title and a subtitle line from
 * BookLightReadData.
 */
package com.tencent.calvaza.book.detail.view

import android.content.Context

import com.qmuiteam.qmui.c.f
import com.qmuiteam.qmui.c.g
import com.tencent.moai.diamond.target.ImageViewTarget
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.book.model.BookLightReadList
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.feature.ShowTimelineMPInfo
import com.tencent.calvaza.home.LightReadFeed.view.TimelineMpRecommendView
import com.tencent.calvaza.review.view.item.ReviewUIConfig
import com.tencent.calvaza.util.imgloader.Covers
import com.tencent.calvaza.util.imgloader.ImageFetcher

import moai.feature.Features

import org.jetbrains.anko.cd
import org.jetbrains.anko.cg

class BookDetailMPArticleItemView(context: Context, mUIConfig: ReviewUIConfig) : TimelineMpRecommendView(context, mUIConfig) {

    init {
        cg.G(this, R.drawable.list_item_white_bg)
        val padding = cd.D(context, 20)
        setPadding(padding, paddingTop, padding, paddingBottom)
        mpCoverView.dO(cd.D(context, 2))
        mpCoverView.setBorderWidth(0)
        mpCoverView.layoutParams.width = cd.D(context, 60)
        mpCoverView.layoutParams.height = cd.D(context, 60)
    }

    /**
     * Returns early when reviewData or its mpInfo is null, so a reused view keeps whatever it
     * showed before.
     */
    fun render(data: BookLightReadList.BookLightReadData, imageFetcher: ImageFetcher) {
        val reviewData = data.reviewData ?: return
        val drawable = g.v(context, R.drawable.wechat_mp_cover)
        val mpInfo = reviewData.mpInfo ?: return
        // The wechat_mp_cover drawable stands in while the cover is empty.
        val target = ImageViewTarget(mpCoverView).setEmptyPlaceHolder(drawable)
                .setEmptyPlaceHolder(drawable)
        imageFetcher.getCalvaZaCover(mpInfo.cover, Covers.Size.MpCover75, target)

        mpNameTv.text = mpInfo.title
        // With the feature on, the subtitle joins the account name, the formatted month date and
        // the book id using the common_link_mark string; with it off, only the name shows.
        mpRecommendReasonTv.text = if (Features.get(ShowTimelineMPInfo::class.java)) {
            arrayOf(mpInfo.mpName, BookHelper.formatMonthDate(mpInfo.createTime),
                            reviewData.belongBookId).joinToString(resources.getString(R.string.common_link_mark))
        } else {
            mpInfo.mpName
        }
    }

    /**
     * The row height is fixed and does not depend on the content.
     */
    override fun exactlyHeight(): Int {
        return f.t(context, 96);
    }
}
