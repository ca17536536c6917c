/*
 * Renders one bookmark as a note item: HTML from the bookmark template with its escaped text
 * filled in, or a ">>" plain-text line followed by a blank line.
 */
package com.tencent.calvaza.noteservice.format

import android.content.Context
import android.text.TextUtils
import com.tencent.calvaza.model.domain.Bookmark

class BookMarkFormat(private val bookmark: Bookmark, private val isLastInSection: Boolean) : SectionFormat() {
  override fun formatSection(context: Context, buffer: StringBuilder): StringBuilder {
    val templateHtml = context.getTemplateHtml(Template.ITEM_BOOKMARK)
    // The last item of a section gets no divider, so the $divider$ placeholder is replaced with
    // empty text.
    val divider = if (isLastInSection) "" else context.getTemplateHtml(Template.ITEM_DIVIDER)
    return buffer.append(templateHtml.replace("\$bookmark\$", TextUtils.htmlEncode(bookmark.markText))
        .replace("\$divider\$", divider))
  }

  override fun plainTextFormat(buffer: StringBuilder): StringBuilder =
      buffer.append(">> ").append(bookmark.markText).append("\n").append("\n")
}
