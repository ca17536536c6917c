/*
 * Carries feed hints and position between screens in a Bundle. It can also convert them into a
 * StoryFeedMeta. toBundle writes all five fields under the ARG_ keys, and of reads them back. of
 * returns null when the bundle is missing or holds neither hints nor a positive offset. deliver
 * yields the same values with the offset cleared, so offset 3 becomes 0 while the other fields are
 * kept.
 */
package com.tencent.calvaza.home.storyFeed.model

import android.os.Bundle
import androidx.compose.runtime.internal.StabilityInferred
import com.tencent.calvaza.model.domain.StoryFeedMeta
import kotlin.text.isBlank

@StabilityInferred(parameters = 0)
class StoryFeedDeliverMeta(
    val hints: String,
    val offset: Int,
    val originReviewId: String? = null,
    val kkDocPos: Int = 0,
    val isFromFeed: Boolean = false
) {

    /**
     * Gives kkDocPos 0 and isFromFeed false, the same values as the primary constructor's
     * defaults.
     */
    constructor(hints: String, offset: Int, originReviewId: String? = null) :
            this(hints, offset, originReviewId, 0, false)

    fun deliver(): StoryFeedDeliverMeta {
        return if (offset > 0) {
            StoryFeedDeliverMeta(
                hints = hints,
                offset = 0,
                originReviewId = originReviewId,
                kkDocPos = kkDocPos,
                isFromFeed = isFromFeed
            )
        } else {
            // An offset of 0 or less is already cleared, so no copy is made.
            this
        }
    }

    fun toBundle() = Bundle().apply {
        putString(ARG_HINTS, hints)
        putInt(ARG_OFFSET, offset)
        putString(ARG_ORIGIN_REVIEW_ID, originReviewId)
        putInt(ARG_KK_DOC_POS, kkDocPos)
        putBoolean(ARG_IS_FROM_FEED, isFromFeed)
    }

    /**
     * Only hints, offset and kkDocPos are copied; originReviewId and isFromFeed are not carried
     * into the meta.
     */
    fun toMeta() = StoryFeedMeta().also {
        it.hints = this.hints
        it.offset = this.offset
        it.kkDocPos = this.kkDocPos

    }

    companion object {
        const val ARG_HINTS = "arg_hints"

        const val ARG_OFFSET = "arg_offset"

        const val ARG_KK_DOC_POS = "arg_kk_doc_pos"

        const val ARG_ORIGIN_REVIEW_ID = "arg_o_review_id"

        const val ARG_IS_FROM_FEED = "arg_is_from_feed"

        fun of(bundle: Bundle?): StoryFeedDeliverMeta? {
            if (bundle == null) {
                return null
            }
            // Missing hints are read as an empty string, so they count as blank in the check
            // below.
            val hints = bundle.getString(ARG_HINTS) ?: ""
            val offset = bundle.getInt(ARG_OFFSET, 0)
            val originReviewId = bundle.getString(ARG_ORIGIN_REVIEW_ID)
            val isFromFeed = bundle.getBoolean(ARG_IS_FROM_FEED, false)
            // For example, blank hints with offset 0 give null, while hints "a" with offset 0 are
            // kept.
            if (hints.isBlank() && offset <= 0) {
                return null
            }
            val kkDocPos = bundle.getInt(ARG_KK_DOC_POS, 0)
            return StoryFeedDeliverMeta(hints, offset, originReviewId, kkDocPos, isFromFeed)
        }
    }
}
