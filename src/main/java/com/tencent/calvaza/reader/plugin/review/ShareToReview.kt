/*
 * Saves the current text selection as a review on the page being read. It logs the share, sets the
 * shared picture type, works out the chapter from the page cursor, and builds the review text from
 * the selection. It then inserts the review through the page view and shows a toast.
 */
package com.tencent.calvaza.reader.plugin.review

import com.tencent.calvaza.eink.R
import com.tencent.calvaza.feature.book.ReviewSummary
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.reader.container.pageview.PageView
import com.tencent.calvaza.reader.container.touch.SelectionClip
import com.tencent.calvaza.reader.parser.epub.HTMLTags
import com.tencent.calvaza.reader.plugin.share.target.ShareTextTarget
import com.tencent.calvaza.review.view.ReviewSharePicture
import com.tencent.calvaza.util.Toasts
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine
import moai.feature.Features

class ShareToReview : ShareTextTarget {

    override fun doShare(clip: SelectionClip, pageView: PageView) {
        val pageHeader = pageView.page.cursor
        OsslogCollect.logReport(OsslogDefine.ReviewDigest.SEND)
        OsslogCollect.logReviewShare(OsslogDefine.ReviewShare.READER_CHOOSE_TEXT_SHARE_TIMELINE_CLICK)
        ReviewSharePicture.currentSharePicType = 7
        // Int.MIN_VALUE marks that no chapter is known. In that case the chapter lookup is
        // skipped, the title becomes empty and the index stays Int.MIN_VALUE.
        val chapterUid = pageHeader.currentChapterUid()
        val chapter: Chapter? = if (chapterUid != Int.MIN_VALUE) pageHeader.getChapter(chapterUid) else null
        val chapterTitle = chapter?.title ?: ""
        val chapterIdx = chapter?.chapterIdx ?: Int.MIN_VALUE
        val start = clip.start
        val end = clip.end
        // Only rich-text clips carry text content. Any other clip is stored as the image
        // replacement text.
        val review = if (clip is SelectionClip.RichTextClip) {
            Features.of(ReviewSummary::class.java).replace(clip.content)
        } else {
            HTMLTags.image.replacement()
        }
        pageView.insertReview(start, end, "", review, chapterTitle, chapterIdx, 0, null, null, 0, "",
                pageView.actionHandler?.getAddReviewRequestId())
        Toasts.toast(R.string.reader_finish_share_timeline, 0, 80)
    }

    override fun titleResId(): Int {
        return R.string.digest_share
    }
}
