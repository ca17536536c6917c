/*
 * Builds the top part of a review detail screen. It has an avatar-and-user-info header, plus
 * whatever footer and delegate views the host assigns. A font size is derived from the reader's
 * stored font setting at construction and pushed to the header and, when present, to a
 * RichReviewDetailTopBottomView footer and a NormalContentView delegate. render reapplies that
 * size, fills all three views from one review and sets the footer's top padding. Book taps from
 * the header go straight to callback.
 */
package com.tencent.calvaza.review.detail.view

import android.content.Context
import com.qmuiteam.qmui.nestedScroll.QMUIContinuousNestedTopDelegateLayout
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.reader.font.FontSizeService
import com.tencent.calvaza.review.ReviewUIHelper
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.storage.ReaderSQLiteStorage
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip

class ReviewDetailTopView(context: Context, val callback: ReviewDetailViewCallback)
    : QMUIContinuousNestedTopDelegateLayout(context), AvatarWithUserInfoLayout.AvatarWithUserInfoListener {

    private val paddingHor = context.dimen(R.dimen.review_detail_padding_horizontal)
    private var fontSizeFollowReader = 17
    private val avatarWithUserInfoLayout = AvatarWithUserInfoLayout(context).apply {
        id = QMUIViewHelper.generateViewId()
        // Top padding is 10dp more than bottom, e.g. 24dp top and 14dp bottom.
        val paddingVer = context.dip(14)
        val paddingTop = context.dip(10) + paddingVer
        setPadding(paddingHor, paddingTop, paddingHor, paddingVer)
        setListener(this@ReviewDetailTopView)
    }

    init {
        headerView = avatarWithUserInfoLayout
        calculateFontSize()
    }

    private fun calculateFontSize() {
        // When storage or its setting is null, nothing runs and the size stays at its default of
        // 17.
        ReaderSQLiteStorage.sharedInstance()?.setting?.let {
            // Out-of-range stored levels fall back to level 0
            val result = if (it.fontSize < 0 || it.fontSize >= 12) 0 else it.fontSize
            // The reader's font size in px, less 3dp, and never below 14. For example, 30px less
            // 6px gives 24, while 16px less 6px gives 10 and is raised to 14.
            fontSizeFollowReader = FontSizeService.getFontSizeInPx(result, false).minus(context.dip(3)).coerceAtLeast(14)
            avatarWithUserInfoLayout.refreshFontSize(fontSizeFollowReader)
            (footerView as? RichReviewDetailTopBottomView)?.refreshFontSize(fontSizeFollowReader)
            (delegateView as? NormalContentView)?.refreshFontSize(fontSizeFollowReader)
        }
    }

    private fun renderAuthorView(review: ReviewWithExtra) {
        val actionText = ReviewUIHelper.getUserActionString(context, review, false)
        // Only reviews of type 4 pass their star value; every other type passes -1.
        val star = if(review.type == 4) review.star else -1
        // When the review has no vid but carries book info, the subtitle shows the book's author
        // instead of the reviewer's vDesc.
        val vDesc = if (ReviewUIHelper.emptyVidButExitsBookInfo(review)) review.book.author else review.author.vDesc
        avatarWithUserInfoLayout.render(review, actionText, star, vDesc)
    }

    override fun gotoBookDetail(book: Book) {
        callback.gotoBookDetail(book)
    }

    /**
     * The screen's actions for headers that also show a lecture or a quoted author: opening the
     * lecture of a review and an author's profile.
     */
    interface Callback : ReviewDetailViewCallback {
        fun gotoLecture(review: ReviewWithExtra)
        fun goToProfile(user: User)
    }

    /**
     * The font size is pushed again here so a footer or delegate assigned after construction also
     * gets it before rendering.
     */
    fun render(review: ReviewWithExtra) {
        (footerView as? RichReviewDetailTopBottomView)?.refreshFontSize(fontSizeFollowReader)
        (delegateView as? NormalContentView)?.refreshFontSize(fontSizeFollowReader)

        renderAuthorView(review)
        (footerView as? RichReviewDetailTopBottomView)?.render(review)
        (delegateView as? NormalContentView)?.render(review)

        val footer = footerView
        if(footer != null) {
            // A NormalContentView delegate puts the footer flush against it with no top padding;
            // otherwise the footer gets 18dp.
            if(delegateView is NormalContentView) {
                QMUIViewHelper.setPaddingTop(footer, 0)
            }else {
                QMUIViewHelper.setPaddingTop(footer, context.dip(18))
            }
        }
    }
}
