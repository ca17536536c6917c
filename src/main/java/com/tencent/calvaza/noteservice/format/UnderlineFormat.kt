/*
 * Renders one underline as a note item and treats a null markText as empty: the underline template
 * with escaped text and an optional divider in HTML, or a ">>" line plus a blank line in plain
 * text.
 */
package com.tencent.calvaza.noteservice.format

import android.content.Context
import android.text.TextUtils
import com.tencent.calvaza.model.domain.Bookmark

class UnderlineFormat(private val bookmark: Bookmark, private val isLastInSection: Boolean) : SectionFormat() {

  override fun formatSection(context: Context, buffer: StringBuilder): StringBuilder {
    val templateHtml = context.getTemplateHtml(Template.ITEM_UNDERLINE)
    val divider = if (isLastInSection) "" else context.getTemplateHtml(Template.ITEM_DIVIDER)
    return buffer.append(templateHtml.replace("\$underline\$", TextUtils.htmlEncode(bookmark.markText ?: ""))
        .replace("\$divider\$", divider))
  }

  override fun plainTextFormat(buffer: StringBuilder): StringBuilder =
      buffer.append(">> ").append(bookmark.markText ?: "").append("\n").append("\n")
}
