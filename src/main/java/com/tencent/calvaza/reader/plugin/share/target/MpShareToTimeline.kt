/*
 * Shares selected text as a book-digest review through an optional review action, then shows a
 * toast.
 */
package com.tencent.calvaza.reader.plugin.share.target

import android.content.Context
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.mp.MpReviewActionImpl
import com.tencent.calvaza.review.view.ReviewSharePicture
import com.tencent.calvaza.util.Toasts

class MpShareToTimeline(var reviewAction: MpReviewActionImpl?) : MPShareTextTarget {

    override fun doShare(context: Context, review: Review, start: Int, end: Int, book: Book, text: String) {
        ReviewSharePicture.currentSharePicType = 7
        // Each img tag in the text is replaced by a fixed placeholder before sending. When
        // reviewAction is null, nothing is sent, but the toast still shows.
        reviewAction?.newBookDigitReview(start, end, text.replace("(<img)(.*?)(src=\")(.*?)(\")(.*?>)".toRegex(), "[插图]"))
        Toasts.toast(R.string.reader_finish_share_timeline, 0, 80)
    }

    override fun titleResId(): Int {
        return R.string.digest_share
    }
}
