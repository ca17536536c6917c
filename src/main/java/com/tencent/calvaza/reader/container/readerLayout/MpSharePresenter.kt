/*
 * Adds an entry to a share bottom sheet that saves or removes an MP article. When tapped, it asks
 * the server to save or remove the article, mirrors the change in local storage, reports the
 * event, shows a toast and flips mpArticleSaved. The same shared state (shareReview,
 * shareReviewId, mpArticleSaved) also drives the other actions: building a share link, sharing
 * title plus link as text, and sending the article to a user. The entry is offered, and the toggle
 * runs, only while mpArticleSaved is non-null.
 */
package com.tencent.calvaza.reader.container.readerLayout

import android.content.Context
import android.util.Log
import android.view.View

import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.tencent.calvaza.book.BookService
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.home.storyFeed.util.StoryUIHelper
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.officialarticle.model.OfficialArticleService
import com.tencent.calvaza.officialarticle.model.ReadOfficialArticleResult
import com.tencent.calvaza.review.detail.fragment.BaseReviewRichDetailFragment
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.share.ShareChapterURLBuilder
import com.tencent.calvaza.share.SharePresent
import com.tencent.calvaza.util.Toasts
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine
import com.tencent.calvaza.modulecontext.ModuleContext

import rx.Observable

interface MpSharePresenter: SharePresent{

    /**
     * Null hides the save/remove entry and makes the toggle do nothing; true means the article is
     * already saved, and the flag flips after each successful toggle.
     */
    var mpArticleSaved: Boolean?

    var from: BaseReviewRichDetailFragment.RichDetailFrom

    var shareBook: Book

    /**
     * Passed as the id to the read, delete and save service calls, separately from shareReview.
     */
    var shareReviewId: String

    var shareReview: ReviewWithExtra?

    fun gotoBookDetail(bookId: String )


    override fun addExtraItem(context: Context, builder: QMUIBottomSheet.BottomGridSheetBuilder) {
        val saveToMP = mpArticleSaved
        // The current flag picks which label is shown: true offers removal, false offers saving.
        if (saveToMP != null) {
            if (saveToMP) {
                builder.a(R.drawable.icon_more_operation_collection_remove,
                        context.getString(R.string.remove_from_mp_record), 1)
            } else {
                builder.a(R.drawable.icon_more_operation_collection_add,
                        context.getString(R.string.save_to_mp_record), 1)
            }
        }
    }

    override fun onSheetItemClick(context: Context, itemView: View) {
        val tag = itemView.tag as String
        // Both labels lead to the same toggle, which reads mpArticleSaved itself to decide whether
        // to save or remove.
        if (tag == context.getString(R.string.save_to_mp_record)
                || tag == context.getString(R.string.remove_from_mp_record)) {
            collectMPArticleToMPSet()
        }
    }


    companion object {
        /**
         * 允许时拼出文章的分享链接，否则返回传入的链接
         */
        fun getShareUrl(review: ReviewWithExtra, defaultUrl: String?, selectContent: String?,
                        withCalvaZaShareUrl: Boolean): String?{
            // For example, with withCalvaZaShareUrl false and no storyFeedMeta, a link is built
            // with empty hints and offset "0".
            var shareUrl: String? = defaultUrl
            // When withCalvaZaShareUrl is false the link is always built. When it is true, the link
            // is built only if StoryUIHelper allows it, and otherwise defaultUrl is returned
            // unchanged.
            val useShareUrl: Boolean = !withCalvaZaShareUrl || StoryUIHelper.canShareCalvazaMpContent()
            if (useShareUrl) {

                val builder = ShareChapterURLBuilder.of(review.reviewId)
                        .addParam("dataType", ShareChapterURLBuilder.Companion.DataTypeVal.MP.value)
                        .addParam("hints", review.storyFeedMeta?.hints.orEmpty(), true)
                        .addParam("offset", "" + (review.storyFeedMeta?.offset ?: 0))
                // selectedContent is appended only for non-empty text, so a null or empty
                // selection leaves it out of the link.
                if (selectContent != null && selectContent.isNotEmpty()) {
                    builder.addParam("selectedContent", selectContent , true)
                }
                shareUrl = builder.build()
            }
            return shareUrl
        }
    }

    /**
     * 取得分享标题后，连同链接交给回调去分享
     */
    fun getShareUrlAndThenShare(review: ReviewWithExtra, mpUrl: String, callback: (shareTitle: String, shareUrl: String)->Unit) {
        val shareTitle = StoryUIHelper.getStoryShareTitle(review)
        // A null title is passed on as an empty string rather than stopping the share.
        callback(shareTitle ?: "",  mpUrl)
    }

    private fun shareToOther() {
        // Returns silently when there is no review or no MP url; otherwise it shares the title and
        // the url separated by a newline.
        val reviewWithExtra = shareReview ?: return
        val mpUrl = reviewWithExtra.mpInfo?.url ?: return
        getShareUrlAndThenShare(reviewWithExtra, mpUrl) {
            shareTitle, shareUrl -> shareToOther(shareTitle + "\n" + shareUrl)
        }
    }

    /**
     * 发送给用户
     */
    fun sendMPArticleToUser(user: User) {
        val reviewWithExtra = shareReview ?: return
        val bookId = reviewWithExtra.belongBookId
        // The book comes from a fetch by belongBookId, else the first related book, else
        // shareBook.
        val bookObservable: Observable<Book> =
                if (!bookId.isNullOrEmpty()) {
                    WRKotlinService.of(BookService::class.java).getBookInfo(bookId)
                } else if (reviewWithExtra.relatedBooks.isNotEmpty()) {
                    Observable.just(reviewWithExtra.relatedBooks.first())
                } else {
                    Observable.just(shareBook)
                }

        // A failure while getting the book is swallowed, while a failure while sending shows a
        // toast and is logged.
        bookObservable.subscribeOn(WRSchedulers.background())
                .subscribe({ book ->
                    StoryUIHelper.sendMessageToScheme(reviewWithExtra, book, user) {
                        shareObservable ->
                        bindObservable(shareObservable, {  }, { exception ->
                            Toasts.s("发送失败，请重试")
                            WRLog.log(Log.ERROR, loggerTag, "Error on send article to friend ", exception)
                        })
                    }
                }, {error: Throwable? -> })

    }

    /**
     * 动态收藏或取消收藏mp文章
     */
    private fun collectMPArticleToMPSet() {
        val reviewWithExtra = shareReview
        // 只处理类型为 16 或 18 的书评
        if (reviewWithExtra == null || ((reviewWithExtra.type != 16 && reviewWithExtra.type != 18))) return
        val articleUrl = reviewWithExtra.mpInfo?.url
        // A missing or empty article url stops here, before any network call.
        if (articleUrl == null || articleUrl.isEmpty()) return

        // The flag is captured once, so every later branch agrees on whether this run removes or
        // saves.
        val isAlreadyCollect: Boolean = mpArticleSaved ?: return

        // shareReview is read again inside flatMap; if any of url, cover, title or mpName is null,
        // the stream is empty and no toast appears.
        val observable = Observable.just(shareReview).flatMap {
             review ->
            val url = review!!.mpInfo.url
            val coverImg = review.mpInfo.cover
            val nick = review.mpInfo.title
            val mpName = review.mpInfo.mpName
            if (url != null && coverImg != null && nick != null && mpName != null) {
                // The last argument is 1 when removing and 0 when saving.
                WRKotlinService.of(OfficialArticleService::class.java).read(shareReviewId,
                        url, nick, coverImg, mpName, if (isAlreadyCollect) 1 else 0)
            } else {
                Observable.empty<ReadOfficialArticleResult>()
            }
        }.map { result ->
            if (result.isSuccess()) {

                // Local storage changes only after the server reports success: removing deletes
                // the local copy by url, and saving stores mpInfo.
                if (isAlreadyCollect) {
                    shareReview?.mpInfo?.url?.let {
                        WRKotlinService.of(OfficialArticleService::class.java).delLocalOfficialArticle(shareReviewId, it)
                    }
                } else {
                    shareReview?.let { review ->
                        WRKotlinService.of(OfficialArticleService::class.java).saveMpArticle(shareReviewId, review.mpInfo)
                    }
                }
            }
            return@map result.isSuccess()
        }.doOnNext { isSuccess -> if (isSuccess) {
            if (isAlreadyCollect) {
                OsslogCollect.logReport(OsslogDefine.OfficialArticle.mp_article_removeFromRecord)
            } else {
                OsslogCollect.logReport(OsslogDefine.OfficialArticle.mp_article_saveInRecord)
            }
                }
            }

        bindObservable(observable, {
            isSuccess -> if (isSuccess) {
                if (isAlreadyCollect) {
                    Toasts.s("取消收藏成功")
                } else {
                    Toasts.s("收藏成功，可在 书架-文章收藏 中查看")
                }
                // Flipping the flag only on success makes the next sheet offer the opposite
                // action.
                mpArticleSaved = !isAlreadyCollect
                updateMyShelfMpReadTime()
            } else {
                if (isAlreadyCollect) {
                    Toasts.s("取消失败,请稍后重试。")
                } else {
                    Toasts.s("收藏失败,请稍后重试。")
                }
            }
        }, {
            // Errors from the service chain end here with a generic toast and a log entry.
            throwable ->
            Toasts.s("保存失败,请稍后重试!")
            WRLog.log(Log.ERROR, loggerTag, "error collectMPArticleToMPSet() ", throwable)
        })
    }

    /**
     * 更新书架的文章收藏时间
     */
    private fun updateMyShelfMpReadTime() {
        // Runs in the background; on success SHELF_UPDATE_TIME is stamped with the current time in
        // milliseconds, and on failure the error is only logged.
        WRKotlinService.of(OfficialArticleService::class.java).updateShelfMpTime(null)
                .subscribeOn(WRSchedulers.background())
                .subscribe({ r ->
                    ModuleContext.SHELF_UPDATE_TIME = System.currentTimeMillis()
                }, { throwable ->
                    WRLog.log(Log.ERROR, loggerTag, "error updateMyShelfMpReadTime()", throwable)
                })
    }
}
