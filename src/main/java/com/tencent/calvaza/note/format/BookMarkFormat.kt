/*
 * Renders one bookmark of a note section, either as HTML by filling the bookmark item template or
 * as plain text prefixed with ">> ". The HTML path runs through SectionFormat.htmlFormat, which
 * calls formatSection. Both paths append to the caller's buffer and return it.
 */
package com.tencent.calvaza.note.format

import com.tencent.calvaza.noteservice.format.NoteFormat.Template
import android.content.Context
import android.text.TextUtils
import com.tencent.calvaza.model.domain.Bookmark

/**
 * BookMark Format of Note.
 * @param bookmark bookmark data
 * @param isLastInSection wheather is the last item in the same chapter
 */
class BookMarkFormat(private val bookmark: Bookmark, private val isLastInSection: Boolean) : SectionFormat() {
    override fun formatSection(context: Context, buffer: StringBuilder): StringBuilder {
        val template = Utils.getTemplateHtml(context, Template.ITEM_BOOKMARK)
        // No divider follows the last item of a section, so items are separated from each other
        // but nothing trails the final one.
        val divider = if (isLastInSection) "" else Utils.getTemplateHtml(context, Template.ITEM_DIVIDER)

        return buffer.append(template
                .replace("\$bookmark\$", TextUtils.htmlEncode(bookmark.markText), ignoreCase = false)
                .replace("\$divider\$", divider, ignoreCase = false))
    }

    override fun plainTextFormat(buffer: StringBuilder): StringBuilder {
        return buffer.append(">> ").append(bookmark.markText).append("\n").append("\n")
    }
}
