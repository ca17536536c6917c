/*
 * Renders a chapter heading from the chapter index's string form, as the HTML-escaped title
 * template in HTML or as a "◆" line plus a blank line in plain text.
 */
package com.tencent.calvaza.noteservice.format

import android.content.Context
import android.text.TextUtils
import com.tencent.calvaza.noteservice.domain.ChapterIndex

class ChapterFormat(chapterIndex: ChapterIndex): NoteFormat {
  private val chapterTitle = chapterIndex.toString()

  override fun htmlFormat(context: Context, buffer: StringBuilder): StringBuilder =
      buffer.append(context.getTemplateHtml(Template.TITLE).replace("\$title\$", TextUtils.htmlEncode(chapterTitle)))

  override fun plainTextFormat(buffer: StringBuilder): StringBuilder =
      buffer.append("◆ $chapterTitle\n\n")

}
