/*
 * Renders a review entry with a title chosen from the review type, an optional star rating, the
 * trimmed review text and an optional formatted excerpt. Each part with no data is hidden.
 * Subclasses must assign the lateinit views before render is called.
 */
package com.tencent.calvaza.book.reading.view

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.compose.runtime.internal.StabilityInferred

import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.ui.emojicon.EmojiconTextView
import com.tencent.calvaza.ui.WRRatingBar
import com.tencent.calvaza.util.UIUtil

import moai.core.utilities.string.StringExtention

@StabilityInferred(parameters = 0)
open class ReadingDetailBaseReviewItemView constructor(context: Context, mode: ReadingDetailBaseItemView.Mode) : ReadingDetailBaseItemView(context, mode) {
    protected lateinit var titleView: TextView
    protected lateinit var reviewContentView: EmojiconTextView
    protected lateinit var reviewAbstContentView: EmojiconTextView
    protected lateinit var ratingBar: WRRatingBar

    override fun render(review: Review?) {
        if (review == null) return
        // Types 4 and 7 get their own titles, and any other type falls back to the default label.
        val title = when(review.type) {
            4 -> "点评"
            7 -> "书摘"
            else -> "想法"
        }
        titleView.text = if (mode == Mode.List) {
            title
        } else {
            // Detail mode adds the creation date after the title, in the Din typeface.
            formatDINTypeFace(title + " %s", formatDate(review.createTime))
        }
        // Stars are shown only for type 4 with a positive rating.
        if (review.type == 4 && review.star > 0) {
            ratingBar.currentNumber = review.star
            ratingBar.visibility = View.VISIBLE
        } else {
            ratingBar.visibility = View.GONE
        }
        val content: String? = review.content
        if (!content.isNullOrEmpty()) {
            reviewContentView.text = content.trim()
            reviewContentView.visibility = View.VISIBLE
        } else {
            reviewContentView.visibility = View.GONE
        }

        // A null or empty excerpt hides the view rather than showing blank text.
        if (review.abs.isNullOrEmpty()){
            reviewAbstContentView.visibility = View.GONE
        } else {
            val abst: String? = UIUtil.formatParagraphString(review.abs, false)
            reviewAbstContentView.text = StringExtention.replaceObjcharater(abst)
            reviewAbstContentView.visibility = View.VISIBLE
        }

    }

}
