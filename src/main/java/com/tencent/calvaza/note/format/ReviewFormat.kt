/*
 * Renders one review of a note section from up to four optional pieces: a star rating, the review
 * text, a quoted excerpt and a divider. For HTML, each piece is built separately and becomes an
 * empty string when absent. Its placeholder in the container template is therefore always
 * replaced. Plain text applies the same rating and blank checks but writes lines instead.
 */
package com.tencent.calvaza.note.format

import com.tencent.calvaza.noteservice.format.NoteFormat.Template
import android.content.Context
import android.text.TextUtils
import com.tencent.calvaza.model.domain.Review

/**
 * The review format of note.
 * @param review the review want to format.
 * @param isLastInSection wheather is the last item in the same section
 */
class ReviewFormat(private val review: Review, private val isLastInSection: Boolean) : SectionFormat() {
    override fun formatSection(context: Context, buffer: StringBuilder): StringBuilder {
        var containerTemplate = Utils.getTemplateHtml(context, Template.ITEM_REVIEW_CONTAINER)
        var reviewRate = ""
        // type 4 is a rated review; star is stored in steps of 20 per star
        if (review.type == 4 && review.star > 0) {
            reviewRate = Utils.getTemplateHtml(context, Template.ITEM_RATE)
            // Example: a star value of 60 gives 60 / 20 = 3, which selects three filled stars. A
            // value of 140 gives 7, which min caps at 5 so the index stays in range. Values from 1
            // to 19 give 0, which selects the empty entry.
            reviewRate = reviewRate.replace("\$rate\$", RATES[Math.min(review.star / 20, 5)], ignoreCase = false)
        }

        var reviewText = ""
        val content = review.content
        if (!content.isNullOrBlank()) {
            val reviewTemplate = Utils.getTemplateHtml(context, Template.ITEM_PARA)
            // Characters up to a space, meaning whitespace and control characters, are trimmed
            // from both ends before encoding. The plain-text path appends the content untrimmed.
            reviewText = reviewTemplate.replace("\$review\$", TextUtils.htmlEncode(content.trim { it <= ' ' }), ignoreCase = false)
        }

        var quote = ""
        val abs = review.abs
        if (!abs.isNullOrBlank()) {
            val quoteTemplate = Utils.getTemplateHtml(context, Template.ITEM_QUOTE)
            quote = quoteTemplate.replace("\$quote\$", TextUtils.htmlEncode(abs), ignoreCase = false)
        }

        val divider = if (isLastInSection) "" else Utils.getTemplateHtml(context, Template.ITEM_DIVIDER)

         return buffer.append(containerTemplate.replace("\$reviewRate\$", reviewRate, ignoreCase = false).replace("\$reviewText\$", reviewText, ignoreCase = false)
                .replace("\$reviewQuote\$", quote, ignoreCase = false).replace("\$divider\$", divider, ignoreCase = false))
    }

    override fun plainTextFormat(buffer: StringBuilder): StringBuilder {
        if (review.type == 4 && review.star > 0) {
            buffer.append(RATES[Math.min(review.star / 20, 5)]).append("\n")
        }

        val content = review.content
        if (!content.isNullOrBlank()) {
            buffer.append(review.content).append("\n")
        }

        val abs = review.abs
        if (!abs.isNullOrBlank()) {
            buffer.append(">").append(review.abs).append("\n")
        }

        // The final newline is written even when no piece was appended, so a blank line always
        // separates reviews.
        return buffer.append("\n")
    }

    companion object {
        /**
         * Entry i holds i filled stars followed by 5 - i empty ones. Entry 0 is an empty string.
         */
        private val RATES = arrayOf("", "\u2605\u2606\u2606\u2606\u2606", "\u2605\u2605\u2606\u2606\u2606", "\u2605\u2605\u2605\u2606\u2606",
                "\u2605\u2605\u2605\u2605\u2606", "\u2605\u2605\u2605\u2605\u2605")
    }
}
