package com.tencent.calvaza.note.format

import com.tencent.calvaza.noteservice.format.NoteFormat.Template
import android.content.Context
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.noteservice.domain.ChapterIndex
import com.tencent.calvaza.noteservice.domain.Note
import com.tencent.calvaza.noteservice.format.NoteFormat
import com.tencent.calvaza.note.format.Utils
import java.util.LinkedList

/**
 * 格式化书籍笔记.
 * Book notes format.
 */

class BookNotesFormat(book: Book?, notes: List<Note>, notesCount: Int): NoteFormat {

    // 提煉頭.
    private val bookInfoFormat = BookInfoFormat(book, notesCount)

    private val formats = LinkedList<NoteFormat>()

    /**
     * notes must not be empty, because reduce throws on an empty list.
     */
    init {
        // Each note's format depends on whether the next note is a chapter index; the last note always ends a section.
        notes.reduce { previous: Note, current: Note ->
            previous.apply {
                // Example: for [A, chapter C, B], A gets true, C gets false, and the last note B
                // gets true from the step below.
                formats.add(createFormat(current is ChapterIndex))
            }
            current
        }.also {
            formats.add(it.createFormat(true))
        }
    }

    /**
     * html format.
     */
    override fun htmlFormat(context: Context, buffer: StringBuilder): StringBuilder {
        // The buffer is reused as scratch space and cleared here, so anything the caller already
        // put in it is lost. plainTextFormat appends to the buffer instead.
        buffer.setLength(0)
        bookInfoFormat.htmlFormat(context, buffer)
        val bookHtml = buffer.toString()

        buffer.setLength(0)
        formats.forEach { it.htmlFormat(context, buffer) }
        val contentHtml = buffer.toString()
        buffer.setLength(0)
        // 將book和content填進模板， 就成了final content.
        // Fill the book and content into the template, and it becomes the final content.
        buffer.append(Utils.getTemplateHtml(context, NoteFormat.Template.NOTE)
                .replace("$" + "book$", bookHtml)
                .replace("$" + "content$", contentHtml))

        return buffer
    }

    /**
     * Plain text format.
     */
    override fun plainTextFormat(buffer: StringBuilder): StringBuilder {
        bookInfoFormat.plainTextFormat(buffer)
        formats.forEach { it.plainTextFormat(buffer) }
        return buffer
    }
}
