/*
 * Builds audio playback items from lecture reviews and reads recorder state that a draft stores in
 * its audioId. createAudioItem copies the review's audio id, length and review id into an
 * AudioItem and picks the draft or Silk file type from isDraft. It then sets whether playback is
 * audition-only and fills in the book, author and display text. parseRecordContext parses a JSON
 * string into a RecordContext and returns null instead of throwing.
 */
package com.tencent.calvaza.review.lecture

import android.util.Log
import com.alibaba.fastjson.JSON
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.audio.AudioFileType
import com.tencent.calvaza.audio.itor.AudioItem
import com.tencent.calvaza.audio.recorder.RecordContext
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.review.ReviewHelper
import com.tencent.calvaza.util.WRLog

object LectureHelper{
	fun createAudioItem(review: Review, skipUserVid: Boolean, bookId: String?): AudioItem {

        val audioId = review.audioId
        val type = if (review.isDraft) AudioFileType.Draft else AudioFileType.Silk

        val item = AudioItem(audioId, review.auInterval.toLong(), type, review.reviewId)


        // type 15: audio review
        if (review.type == 15 && ReviewHelper.isNeedSwitchAudioReview(review)) {
            // Audition is on unless the review supports membership and the current account is a
            // paying member. A review of any other type, or one that needs no switch, is never an
            // audition.
            item.isAudition = !(ReviewHelper.isSupportMemberShip(review) && AccountManager.getInstance().isPayMember)
        } else {
            item.isAudition = false
        }

        val book = review.book
        if (book != null) {
            // A non-empty bookId argument overrides the review's own book id, but only when the
            // review has a book; with no book, item.bookId is left unset.
            if (!bookId.isNullOrEmpty()) {
                item.bookId = bookId
            } else {
                item.bookId = book.bookId
            }
        }

        if (!skipUserVid) {
            item.userVid = review.author.userVid
        }

        item.title = review.title

        val title = review.book?.title
        // For author A and book title B, the subtitle is A在讲解《B》; with no book, it is just A.
        val subTitle: String =
                if (title != null) {
                    String.format("%1\$s在讲解《%2\$s》", review.author.name, title)
                } else {
                    review.author.name
                }

        item.album = review.author.name
        item.artist = title ?: ""
        item.subTitle = subTitle

        return item
    }
    /**
     * The recorder state a draft keeps in its audioId (JSON written by LectureEditFragment from
     * WRAudioRecorder.saveRecordState). Null for an empty or unreadable value.
     */
    fun parseRecordContext(audioId: String?): RecordContext? {
        if (audioId.isNullOrEmpty()) {
            return null
        }
        return try {
            JSON.parseObject(audioId, RecordContext::class.java)
        } catch (e: Exception) {
            // The failure is logged at error level together with the exception, because callers
            // only see null.
            WRLog.log(Log.ERROR, TAG, "parse from RecordContext failed", e)
            null
        }
    }

    private val TAG = LectureHelper::class.java.simpleName

}
