package com.tencent.calvaza.note.format

import com.tencent.calvaza.noteservice.format.NoteFormat.Template
import android.content.Context
import android.text.TextUtils
import com.tencent.calvaza.model.domain.Bookmark

/**
 * Underline format of note.
 * @param bookmark the bookmark of this underline presented.
 * @param isLastInSection wheather is the last item in the same section
 */
class UnderlineFormat(private val bookmark: Bookmark, private val isLastInSection:Boolean): SectionFormat() {

    override fun formatSection(context: Context, buffer: StringBuilder): StringBuilder {
        val template = Utils.getTemplateHtml(context, Template.ITEM_UNDERLINE)
        // The last item of the section gets an empty divider, so no separator follows it.
        val divider = if (isLastInSection) "" else Utils.getTemplateHtml(context, Template.ITEM_DIVIDER)
        return buffer.append(template
                .replace("\$underline\$", TextUtils.htmlEncode(bookmark.markText ?: ""), ignoreCase = false)
                .replace("\$divider\$", divider, ignoreCase = false))
    }

    override fun plainTextFormat(buffer: StringBuilder): StringBuilder {
        // Each underline gets a ">> " prefix and a trailing blank line. No divider is used here.
        return buffer.append(">> ").append(bookmark.markText ?: "").append("\n").append("\n")
    }
}
