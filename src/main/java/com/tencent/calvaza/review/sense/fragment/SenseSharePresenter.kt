/*
 * Gives default sharing behaviour for a review to a SharePresent implementer, which sets
 * shareReviewId and shareReview before any share. Sharing to chat builds an in-app review link and
 * sends it through ChatService, adding a book named after the review and the picked user. Sharing
 * out uses the review's share title, description, url and icon.
 */
package com.tencent.calvaza.review.sense.fragment

import android.content.Context
import android.util.Log
import com.tencent.calvaza.chat.model.ChatService
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.share.SharePresent
import com.tencent.calvaza.util.Toasts
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.imgloader.Covers
import com.tencent.calvaza.util.log.osslog.OsslogDefine

interface SenseSharePresenter: SharePresent {
    var shareReviewId: String
    var shareReview: ReviewWithExtra?
    override fun selectFriendAndSend(context: Context) {
        // Each picked user is sent the article through sendMPArticleToUser.
        selectFriendAndSend { sendMPArticleToUser(it) }
        logReport(OsslogDefine.ReviewDetail.SHARE_LINK_TO_CHAT)
    }

    fun sendMPArticleToUser(user: User) {
        // Nothing is sent when shareReview is null.
        shareReview?.apply {
            val url =
                    "calvaza://reviewDetail?reviewId=%1\$s&reviewType=%2\$d&style=1".format(shareReviewId, type)
            WRKotlinService.of<ChatService>().sendSendArticle(
                    shareReview?.senseExtra?.shareTitle?:"",
                    shareReview?.senseExtra?.shareDesc?:"",
                    url,
                    shareReviewId)
                    .compose(WRKotlinService.of<ChatService>().addBook(Book().apply {
                        title = shareReview?.senseExtra?.name
                    }))
                    .compose(WRKotlinService.of<ChatService>().toUser(user.userVid))
                    .bindObservable({}, { e: Throwable ->
                        Toasts.s("发送失败，请重试")
                        WRLog.log(Log.ERROR, loggerTag, "Error on send article to friend ", e)
                    })
        }
    }

    override fun getShareCover(): String? {
        return shareReview?.senseExtra?.shareIcon
    }

    override fun getShareCoverSize() = Covers.Size.Original

    override fun shareToWx(toSession: Boolean) {
        val shareTitle = shareReview?.senseExtra?.shareTitle
        val shareDesc = shareReview?.senseExtra?.shareDesc
        val shareUrl = shareReview?.senseExtra?.url
        // The share happens only when title, description and url are all present, but the log
        // below is reported either way.
        if (shareTitle != null && shareDesc!= null && shareUrl != null) {
            shareToWeChat(toSession, shareTitle, shareDesc, shareUrl, mSmallCover)
        }
        if (toSession) {
            logReport(OsslogDefine.ReviewDetail.SHARE_LINK_TO_WECHAT_SESSION)
        } else {
            logReport(OsslogDefine.ReviewDetail.SHARE_LINK_TO_WECHAT_MOMENT)
        }
    }

    /**
     * 不提供分享到微博和 QQ 空间
     * @return Boolean
     */
    override fun grantShareToWeiboAndQzone(): Boolean {
        return false
    }

}
