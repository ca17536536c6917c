package com.tencent.calvaza.note.format

import com.tencent.calvaza.noteservice.format.NoteFormat.Template
import android.content.Context
import android.text.TextUtils
import com.tencent.calvaza.model.domain.Review

/**
 * Review digest format of note.
 * @param review the review want to format.
 * @param isLastInSection wheather is the last item in the same section
 */
class ReviewDigestFormat(private val review: Review,
                         private val isLastInSection: Boolean) : SectionFormat() {
    override fun formatSection(context: Context, buffer: StringBuilder): StringBuilder {
        val template = Utils.getTemplateHtml(context, Template.ITEM_ABSTRACT)
        // The abstract is HTML-encoded here, but plainTextFormat appends it unencoded.
        val abs = review.abs
        // The last item of the section gets an empty divider, so no separator follows it.
        val divider = if (isLastInSection) "" else Utils.getTemplateHtml(context, Template.ITEM_DIVIDER)
        return buffer.append(template
                .replace("\$abstract\$", TextUtils.htmlEncode(abs), ignoreCase = false)
                .replace("\$divider\$", divider, ignoreCase = false))
    }

    override fun plainTextFormat(buffer: StringBuilder): StringBuilder {
        return buffer.append(">> ").append(review.abs).append("\n").append("\n")
    }
}
