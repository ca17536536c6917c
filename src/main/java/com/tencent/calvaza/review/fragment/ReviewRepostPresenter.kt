/*
 * Adds shared repost and quote actions to any implementer that supplies a context, fragment
 * starting, observable binding and the callbacks. shareReview builds a menu from the shareFlag
 * bits, and its items lead to doRepost or doQuote. doRepost first changes the review locally, then
 * binds the server request, and it keeps the share view unclickable until that request emits. It
 * reports the change through onRepost and the time spent through onRepostCostTime.
 */
package com.tencent.calvaza.review.fragment

import android.view.View
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogMenuItemView
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fragment.base.ContextProvider
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.review.write.fragment.WriteReviewFragment
import com.tencent.calvaza.singlereviewservice.model.SingleReviewService
import rx.Observable

/**
 * 公共组件-转发逻辑presenter，使用该presenter需要实现 [ContextProvider]
 */
interface ReviewRepostPresenter : ContextProvider {

    fun <T : Any> onBindObservable(obs: Observable<T>, onNext: (T) -> Unit)

    fun onQuoteFinish(resultCode: Int, data: HashMap<String, Any>)

    fun onQuoteBegin(review: ReviewWithExtra)

    fun onRepost(review: ReviewWithExtra, isRepost: Boolean)

    fun onStartFragment(fragment: CalvaZaFragment)

    /**
     * Default is a no-op, so implementers only override it if they record timings.
     */
    fun onRepostCostTime(time: Long) {}

    var currentAuthor: User

    var repostReviewRequestId: String

    /**
     * 引用转发操作
     */
    fun doQuote(review: ReviewWithExtra) {
        // The write screen is started before onQuoteBegin is told about the quote.
        onStartFragment(WriteReviewFragment(repostReviewRequestId, review))
        onQuoteBegin(review)
    }

    /**
     * 转发操作
     */
    fun doRepost(review: ReviewWithExtra, shareView: View) {
        val start = System.currentTimeMillis()
        val author = currentAuthor
        // A null repostBy becomes a new list, which is stored back on the review further down.
        val repostBy: MutableList<User> = review.repostBy ?: arrayListOf()
        val isRepost = !review.isReposted

        // The action toggles the current state; the count changes only when the list really
        // changed, so removing an author who is absent leaves it alone.
        if (isRepost) {
            if (repostBy.add(author)) {
                review.repostCount = review.repostCount + 1
            }
        } else {
            if (repostBy.remove(author)) {
                // The count never drops below zero, for example 0 with a successful remove stays
                // 0.
                review.repostCount = Math.max(review.repostCount - 1, 0)
            }
        }

        review.repostBy = repostBy
        review.isReposted = isRepost

        // Blocks repeated taps while the request runs; it is made clickable again only in the
        // onNext callback.
        shareView.isClickable = false

        val repostObservable = Observable
                .fromCallable {
                    WRKotlinService.of<SingleReviewService>().repostReview(review, isRepost)
                }
        onBindObservable(repostObservable) { _ ->
            shareView.isClickable = true
        }

        // onRepost gets the locally updated review right after binding, without waiting for the
        // server result.
        onRepost(review, isRepost)

        // The elapsed time covers the work up to here; whether it includes the request depends on
        // how onBindObservable schedules it.
        onRepostCostTime(System.currentTimeMillis() - start)
    }

    fun shareReview(review: ReviewWithExtra?, shareFlag: Int, shareView: View, isShareFM: Boolean) {
        // A null review shows no dialog.
        if (review == null) {
            return
        }

        val builder = QMUIDialog.MenuDialogBuilder(context)

        val repostString: String = if (review.isReposted) {
            context.resources.getString(R.string.timeline_cancel_repost)
        } else {
            context.resources.getString(R.string.timeline_repost)
        }


        // bit 1: repost item
        if (shareFlag and 1 > 0) {
            // Flag 1 shows only this item, 2 only the quote item, 3 both.
            val repostItem = QMUIDialogMenuItemView.TextItemView(context, repostString)
            // Only the repost wording gets the blue colour; the cancel wording keeps the default.
            if (repostString == context.resources.getString(R.string.timeline_repost)) {
                repostItem.setTextColor(context.resources.getColor(com.tencent.calvaza.qr.R.color.config_color_blue))
            }
            builder.addItem(repostItem) { dialog, _ ->
                doRepost(review, shareView)
                dialog.dismiss()
            }
        }

        // bit 2: quote item
        if (shareFlag and 2 > 0) {
            // review.type picks one of three quote labels; any type other than the two checked
            // uses the review label.
            val quoteString: String = if (review.type == 9) {
                context.resources.getString(R.string.timeline_quote_article)
            } else if (review.type == 17) {
                context.resources.getString(R.string.timeline_quote_chatstory)
            } else {
                context.resources.getString(R.string.timeline_quote_review)
            }
            builder.addItem(quoteString) { dialog, _ ->
                doQuote(review)
                dialog.dismiss()
            }
        }

        // The dialog is shown even if no flag bit added an item.
        builder.show()
    }

}
