/*
 * Adds banner, top-tip and incentive data to the base reader tips. Static checks decide whether
 * lecture tips may play and whether membership tips may show for a review or a chapter. Each check
 * reads only its arguments, the current clock and login state.
 */
package com.tencent.calvaza.reader.domain

import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.membership.model.BannerInfo
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.pay.fragment.MemberShipPresenter
import com.tencent.calvaza.reader.container.pageview.ReaderBookFootPresenter
import com.tencent.calvaza.review.ReviewHelper
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.util.DateUtil

/** The base's tips (book id, share and lecture tips, free-read flags) plus banners and incentives. */
class ReaderTips : com.tencent.calvaza.book.domain.ReaderTips() {
    var banner: BannerInfo? = null

    var topTips: BannerInfo? = null

    var incentiveInfo: IncentiveInfo? = null

    fun canShowShareChapterTips(shelfType: ReaderBookFootPresenter.ShelfType): Boolean {
        // Tips show only when the shelf type is NOTHING and the text is non-empty; a null text
        // counts as length 0.
        return shelfType == ReaderBookFootPresenter.ShelfType.NOTHING && (shareChapterTips?.length ?: 0 > 0)
    }

    override fun toString(): String {
        return "ReaderTips:{" +
                "shareChapterTips=" + shareChapterTips +
                ',' +
                "banner=" + banner +
                ',' +
                "topTips=" + topTips +
                ",lecture=" + lectureTips +
                ',' +
                "canFreeRead=" + canFreeRead +
                ",readAfterPay:" + readAfterPay
    }

    companion object {
        fun canPlayLectureTips(bookExtra: BookExtra): Boolean {
            // True when the expiry is unset (0), still in the future, or earlier than
            // DateUtil.midnight(); for example, expired = 0 always allows playing.
            val expired = bookExtra.playLectureTipsExpired
            return expired == 0L ||
                    System.currentTimeMillis() < expired ||
                    expired < DateUtil.midnight()
        }

        /**
         * Every condition must hold: a sell review that is not paid, sold out, free or
         * limited-free, supports membership, and has a logged-in account.
         */
        fun canShowTips(review: ReviewWithExtra): Boolean {
            return ReviewHelper.isSellReview(review) &&
                    !ReviewHelper.isPaid(review) &&
                    !ReviewHelper.isSoldOut(review) &&
                    !ReviewHelper.isFreeReview(review) &&
                    !ReviewHelper.isLimitFreeReview(review) &&
                    ReviewHelper.isSupportMemberShip(review) &&
                    AccountManager.hasLoginAccount()
        }

        /**
         * A null book gives false. A paid chapter, or one priced 0, passes only for buy-unit
         * books. For example, chapter.paid = true on a book that is not buy-unit returns false.
         */
        fun canShowTips(book: Book?, chapter: Chapter): Boolean {
            return (book != null && !BookHelper.isSoldOut(book)
                    && !BookHelper.isPaid(book)
                    && (!chapter.paid || BookHelper.isBuyUnitBook(book))
                    && !BookHelper.isLimitedFree(book)
                    && !BookHelper.isFree(book)
                    && (chapter.price != 0f || BookHelper.isBuyUnitBook(book))
                    && MemberShipPresenter.canBookFreeReading(book))
        }
    }

}
