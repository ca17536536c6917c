/*
 * Adds story-specific items and click handling to a share bottom sheet, for classes that also act
 * on a book's private-reading state. The implementer supplies the book, review, detail view model
 * and current author. addExtraItem puts extra items into the sheet, and onSheetItemClick routes
 * each tapped item by its string tag to reposting, quoting, font changing or private reading, and
 * sends a report and a log for reposts and quotes. getShareUrl builds the chapter link used in
 * share text, and the remaining overrides forward to a named parent's default implementation.
 */
package com.tencent.calvaza.home.storyFeed.util

import android.content.Context
import android.view.View

import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.home.storyFeed.model.StoryDetailViewModel
import com.tencent.calvaza.home.storyFeed.model.StoryFeedService
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.share.ShareChapterURLBuilder
import com.tencent.calvaza.share.SharePresent
import com.tencent.calvaza.util.action.BookSecretAction
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

interface StoryChapterSharePresenter : SharePresent, BookSecretAction {
    var shareBook: Book
    var shareReview: ReviewWithExtra?

    var shareStoryDetailViewModel: StoryDetailViewModel

    var shareCurrentAuthor: User

    /**
     * Empty default hooks that implementers override to react to the font, quote and book-detail
     * actions.
     */
    fun onFontChangeClick() {}

    fun onQuoteItemClick(review: ReviewWithExtra) {}

    fun gotoBookDetail(review: ReviewWithExtra) {}

    /**
     * Uses the same title as sharing, so it may be null when the helper yields none.
     */
    fun getMomentText(review: ReviewWithExtra): String? {
        return StoryUIHelper.getStoryShareTitle(review)
    }


    override fun addExtraItem(context: Context, builder: QMUIBottomSheet.BottomGridSheetBuilder) {
        // The private-reading item is added for every book, and the font-size item only for books
        // that are not comics.
        shareBook?.let { StoryUIHelper.addPrivateReadingItemToSheet(context, it, builder) }
        if (!BookHelper.isComicBook(shareBook))
            StoryUIHelper.addChangeFontItemToSheet(context, builder)
    }

    override fun onSheetItemClick(context: Context, itemView: View) {
        // The parent handler runs first for every tap, so the checks below only add behaviour on
        // top of it.
        super<SharePresent>.onSheetItemClick(context, itemView)

        // The tag must be a String, since any other tag makes this cast throw. It is matched
        // against localized labels, so item tags must equal these resource strings.
        val tag = itemView.tag as String
        val isRepostBtnClicked = tag == context.getString(R.string.timeline_repost)
        // Repost and cancel repost both toggle the repost state, but only a repost also reports
        // and logs. The early return stops the label checks below from running.
        if (tag == context.getString(R.string.timeline_cancel_repost) || isRepostBtnClicked) {
            shareStoryDetailViewModel.toggleRepostDirectly(shareCurrentAuthor)
            if (isRepostBtnClicked) {
                shareStoryDetailViewModel.currentReview?.let { review ->
                    WRKotlinService.of(StoryFeedService::class.java)
                            .doReport(context, StoryFeedService.ReportType.REPOST, arrayOf(review))
                    OsslogCollect.logReport(OsslogDefine.StoryFeed.Story_Detail_Bottombar_Share_RT)
                }
            }
            return
        }
        if (tag == context.resources.getString(R.string.timeline_quote_review) || tag == context.resources.getString(R.string.timeline_quote_chatstory)
                || tag == context.resources.getString(R.string.timeline_quote_article)) {
            // Without a current review, nothing is quoted or reported.
            val storyReview = shareStoryDetailViewModel.currentReview?:return
            onQuoteItemClick(storyReview)
            shareStoryDetailViewModel.currentReview?.let { review ->
                WRKotlinService.of(StoryFeedService::class.java)
                        .doReport(context, StoryFeedService.ReportType.REF, arrayOf(review))
                OsslogCollect.logReport(OsslogDefine.StoryFeed.Story_Detail_Bottombar_Share_Reference)
            }
        } else if (tag == context.resources.getString(R.string.story_change_text_size)) {
            onFontChangeClick()
        }else if(tag == context.resources.getString(R.string.reader_secret) ||
                tag == context.resources.getString(R.string.reader_secret_remove)){
            // The add and remove labels lead to the same call, and the label itself is not passed
            // on.
            secretBook(shareBook)
        }
    }

    private fun shareToOther() {
        // Nothing is shared without a review. A null title becomes empty, which puts the link
        // alone on the second line after a leading newline.
        val review = shareReview ?: return
        val title = StoryUIHelper.getStoryShareTitle(review) ?: ""
        shareToOther(title + "\n" + getShareUrl(shareBook.bookId, review, BookHelper.isComicBook(shareBook)))
    }

    companion object {
        fun getShareUrl(bookId: String, review: ReviewWithExtra, isShareComic: Boolean): String {
            // The link carries the review id, the book id and chapter uid, the review's hints
            // (empty if none) and its offset as text, for example "0" when the story metadata or
            // offset is missing.
            val urlBuilder = ShareChapterURLBuilder.of(review.reviewId)
                    .addParamBookAndChapter(bookId, review.chapterUid)
                    .addParam("hints", review.storyFeedMeta?.hints ?: "", true)
                    .addParam("offset", StringBuilder().append(review.storyFeedMeta?.offset ?: 0).toString())
            if (isShareComic) {
                // Only comic shares get the dataType parameter.
                urlBuilder.addParam("dataType", ShareChapterURLBuilder.Companion.DataTypeVal.Comic.value)
            }
            val url = urlBuilder.build()
            return url
        }
    }

    /**
     * This and the overrides below pass straight to the SharePresent or BookSecretAction default,
     * naming which parent's implementation is used.
     */
    override val loggerTag: String
        get() {
        return super<SharePresent>.loggerTag
    }


    override fun logReport(kvItemName: OsslogDefine.KVItemName) {
        super<SharePresent>.logReport(kvItemName)
    }

    override fun onShareClick(context: Context, finishCallback: (() -> Unit)?) {
        super<SharePresent>.onShareClick(context, finishCallback)
    }

    override fun getH5ShareOsslogSuffix(): String {
        return super<SharePresent>.getH5ShareOsslogSuffix()
    }

    override fun shareToOther(text: String) {
        super<SharePresent>.shareToOther(text)
    }

    override fun secretBook(book: Book, callback: ((isFreshReason: Boolean, isAdd: Boolean) -> Unit)?) {
        super<BookSecretAction>.secretBook(book, callback)
    }
}
