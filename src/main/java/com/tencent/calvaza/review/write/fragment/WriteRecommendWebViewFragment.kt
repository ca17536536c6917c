/*
 * Edits and sends a rating-plus-text recommendation for one book, reusing the review editor it
 * extends with an empty third constructor argument. The rating bar starts at the ratingNum passed
 * in. Input counts as valid when either a rating or some trimmed text is present. For books that
 * BookHelper.isOuterBookWithOutReview flags, sendReview builds the request itself and posts it
 * through SingleReviewService.sendOuterBookReview; every other book goes through the parent's
 * sendReview.
 */
package com.tencent.calvaza.review.write.fragment

import android.util.Log
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.util.log.osslog.OssSourceFrom
import com.tencent.calvaza.singlereviewservice.model.AddReviewBuilder
import com.tencent.calvaza.singlereviewservice.model.SingleReviewService
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.ui.webview.WRRichEditor
import com.tencent.calvaza.util.WRLog

class WriteRecommendWebViewFragment(requestId: String, bookId: String, var ratingNum: Int = 0,
                                    val ossSourceFrom: OssSourceFrom? = null)
    : WriteReviewWebViewFragment(requestId, bookId, "") {

    override fun initRatingBar() {
        super.initRatingBar()
        // Set after the parent's setup, so the preset rating is the last value written to the bar.
        mRatingBar.currentNumber = ratingNum
    }

    override fun isInputLegal(): Boolean {
        // Example: rating 0 with text that specialTrim reduces to empty gives false; rating 3 with
        // no text gives true.
        return mRatingBar.currentNumber != 0 || (WRRichEditor.specialTrim(mReviewTextContent).length > 0)
    }

    override fun sendReview() {
        if (BookHelper.isOuterBookWithOutReview(mBook)) {
            val builder = AddReviewBuilder()
            val atUsers = atUsers
            var content = ""
            val rating = getRating()
            // Plain-text reviews send an empty HTML content. Otherwise the HTML is trimmed, then
            // topic links and then @-user links get their attributes rewritten.
            if (!isPlainText()) {
                var html = WRRichEditor.specialTrimForHtml(mReviewHtmlContent)
                html = updateTopicLinkAttr(html)
                content = updateAtUserLinkAttr(html)
            }
            // A zero rating leaves the builder's star unset.
            if (rating > 0) {
                builder.setStar(rating)
            }
            if (mReviewTitle.isShown) {
                builder.setTitle(mReviewTitle.text.toString())
            }
            // An outer-book review is not tied to any chapter: the range and chapter title are
            // empty, and the chapter uid and index are Integer.MIN_VALUE.
            builder.setBook(mBook).setContent(mReviewTextContent).setRange("")
                    .setChapterUid(Integer.MIN_VALUE).setChapterIdx(Integer.MIN_VALUE).setChapterTitle("")
                    .setSecretType(mSecretTextView.mState).setHtmlContent(content)
            bindObservable(WRKotlinService.of(SingleReviewService::class.java)
                    .sendOuterBookReview(builder), {
                        Toasts.l("点评成功")
                        popBackStack()
                        // Runs after the success toast and the pop, and only for books marked
                        // secret.
                        if (mBook?.secret == true) {
                            mSecretTextView.mState = 2
                        }
                    }) { throwable ->
                        WRLog.log(Log.ERROR, TAG, "Error on send outer book review ", throwable)
                        Toasts.l("点评失败，请检查网络后重试")
                    }
        } else {
            super.sendReview()
        }
    }


}
