/*
 * Renders a full review by filling the review container template with up to three optional
 * fragments (star rating, content, abs as a quote) and a divider. When a part is absent, its
 * placeholder is replaced with empty text. Plain text emits the same parts in the same order.
 */
package com.tencent.calvaza.noteservice.format

import android.content.Context
import android.text.TextUtils
import com.tencent.calvaza.model.domain.Review

class ReviewFormat(private val review: Review, private val isLastInSection: Boolean): SectionFormat() {
  companion object {
    // ☆的个数字符长度为1
    private val RATES = arrayOf("", "★☆☆☆☆", "★★☆☆☆", "★★★☆☆", "★★★★☆", "★★★★★")
  }

  override fun formatSection(context: Context, buffer: StringBuilder): StringBuilder {
    val template = context.getTemplateHtml((Template.ITEM_REVIEW_CONTAINER))
    // review type 4 carries a star rating
    var content = if (review.type == 4 && review.star > 0) {
      // Star maps to a rating in steps of 20, capped at index 5: star 60 gives 60/20 = 3, "★★★☆☆";
      // star 130 gives min(6, 5) = 5.
      context.getTemplateHtml(Template.ITEM_RATE)
          .replace("\$rate\$", RATES[minOf(review.star / 20, 5)])
    }
    else {
      ""
    }
    var reviewWrap = template.replace("\$reviewRate\$", content)
    content = if (review.content.isNullOrBlank()) {
      ""
    }
    else {
      context.getTemplateHtml(Template.ITEM_PARA)
          .replace("\$review\$", TextUtils.htmlEncode(review.content.trim { it <= ' ' }))
    }
    reviewWrap = reviewWrap.replace("\$reviewText\$", content)
    content = if (review.abs.isNullOrBlank()) {
      ""
    }
    else {
      context.getTemplateHtml(Template.ITEM_QUOTE)
          .replace("\$quote\$", TextUtils.htmlEncode(review.abs))
    }
    reviewWrap = reviewWrap.replace("\$reviewQuote\$", content)
    val divider = if (isLastInSection) "" else context.getTemplateHtml(Template.ITEM_DIVIDER)
    return buffer.append(reviewWrap.replace("\$divider\$", divider))
  }

  override fun plainTextFormat(buffer: StringBuilder): StringBuilder {
    if (review.type == 4 && review.star > 0) {
      buffer.append(RATES[minOf(review.star / 20, 5)]).append("\n")
    }
    if (!review.content.isNullOrBlank()) {
      buffer.append(review.content).append("\n")
    }
    if (!review.abs.isNullOrBlank()) {
      buffer.append(">").append(review.abs).append("\n")
    }
    buffer.append("\n")
    return buffer
  }
}
