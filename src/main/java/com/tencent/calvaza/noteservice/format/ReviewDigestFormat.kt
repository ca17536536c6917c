/*
 * Renders a review's abs text alone as a note item: the abstract template with the escaped text
 * and an optional divider in HTML, or a ">>" line plus a blank line in plain text.
 */
package com.tencent.calvaza.noteservice.format

import android.content.Context
import android.text.TextUtils
import com.tencent.calvaza.model.domain.Review

class ReviewDigestFormat(private val review: Review, private val isLastInSection: Boolean) : SectionFormat() {
  override fun formatSection(context: Context, buffer: StringBuilder): StringBuilder {
    val templateHtml = context.getTemplateHtml(Template.ITEM_ABSTRACT)
        .replace("\$abstract\$", TextUtils.htmlEncode(review.abs))
    val divider = if (isLastInSection) "" else context.getTemplateHtml(Template.ITEM_DIVIDER)
    return buffer.append(templateHtml.replace("\$divider\$", divider))
  }

  override fun plainTextFormat(buffer: StringBuilder): StringBuilder =
      buffer.append(">> ").append(review.abs).append("\n").append("\n")
}
