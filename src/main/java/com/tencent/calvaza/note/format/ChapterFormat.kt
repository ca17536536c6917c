/*
 * Formats a chapter heading for a note: as HTML through the title template, or as plain text
 * headed by a black diamond character and followed by a blank line.
 */
package com.tencent.calvaza.note.format

import com.tencent.calvaza.noteservice.format.NoteFormat.Template
import com.tencent.calvaza.noteservice.format.NoteFormat
import android.content.Context
import android.text.TextUtils
import com.tencent.calvaza.note.domain.ChapterIndex

/**
 * The chapter format of note.
 * @param chapterIndex the chapterIndex want to format
 */
class ChapterFormat(chapterIndex: ChapterIndex): NoteFormat {
    /**
     * Computed once at construction from the index's toString, so both output formats show the
     * same heading text.
     */
    private val chapterTitle: String = chapterIndex.toString()

    override fun htmlFormat(context: Context, buffer: StringBuilder): StringBuilder {
        val template = Utils.getTemplateHtml(context, Template.TITLE)
        // The title is HTML-encoded before it replaces the $title$ placeholder, so markup in a
        // chapter name stays literal.
        buffer.append(template.replace("\$title\$", TextUtils.htmlEncode(chapterTitle), ignoreCase = false))
        return buffer
    }

    override fun plainTextFormat(buffer: StringBuilder): StringBuilder {
        buffer.append("\u25C6 ").append(chapterTitle).append("\n").append("\n")
        return buffer
    }
}
