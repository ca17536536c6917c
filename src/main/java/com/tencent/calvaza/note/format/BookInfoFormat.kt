/*
 * Builds the header block for a book's notes, either as HTML filled from resource templates or as
 * plain text lines. htmlFormat passes the book's title and author to replace. With no book it
 * passes a title from a string resource and an empty author. replace fills the title, author and
 * count sub-templates, then puts those pieces into the container template. Both format methods
 * append to the caller's buffer and return that same buffer.
 */
package com.tencent.calvaza.note.format

import com.tencent.calvaza.noteservice.format.NoteFormat.Template
import android.content.Context
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.noteservice.format.NoteFormat
import com.tencent.calvaza.note.format.Utils

/**
 * 书籍信息描述
 * Book info describe.
 */

class BookInfoFormat(private val book: Book?,
                              /**
                               * 笔记的数量.
                               * The number of notes.
                               */
                              private val notesCount: Int): NoteFormat {

    /**
     * html format.
     */
    override fun htmlFormat(context: Context, buffer: StringBuilder): StringBuilder {
        val result = if (book != null) {
            replace(context, book.title, book.author, notesCount)
        } else {
            // Without a book the author is passed empty, so replace leaves out the author fragment
            // entirely.
            val title = context.resources.getString(R.string.book_note_title_without_book)
            replace(context, title, "", notesCount)
        }
        buffer.append(result)
        return buffer
    }

    private fun replace(context: Context, title: String, author: String, noteCount: Int): String {
        val bookContainerFormat = Utils.getTemplateHtml(context, Template.BOOK_CONTAINER)
        val titleFormat = Utils.getTemplateHtml(context, Template.BOOK_TITLE)
        // The placeholder is built as "$" + "title$" because a literal "$title$" would be read by
        // Kotlin as interpolation of a variable named title.
        val titleReplace = titleFormat.replace("$" + "title$", title)

        // A blank author turns the container's author placeholder into nothing instead of an empty
        // author element.
        val authorReplace = if (author.isNullOrBlank()) "" else {
            val authorFormat = Utils.getTemplateHtml(context, Template.BOOK_AUTHOR)
            authorFormat.replace("$" + "author$", author)
        }

        val countFormat = Utils.getTemplateHtml(context, Template.BOOK_COUNT)
        // The count is inserted as its decimal text, for example 12 becomes "12".
        val countReplace = countFormat.replace("$" + "count$", noteCount.toString())

        // The filled fragments replace the container's placeholders in title, author, count order.
        return bookContainerFormat.replace("$" + "title$", titleReplace)
                .replace("$" + "author$", authorReplace)
                .replace("$" + "count$", countReplace)
    }

    /**
     * Plain text format.
     */
    override fun plainTextFormat(buffer: StringBuilder): StringBuilder {
        // Plain text writes the title, author and count lines, then an extra blank line to
        // separate this header from the notes that follow. With no book, one fixed heading line
        // takes the place of title and author.
        if (book != null) {
            buffer.run {
                append(book.title)
                append("\n")
                append(book.author)
                append("\n")
                append("${notesCount}个想法")
                append("\n")
                append("\n")
            }
        } else {
            buffer.run {
                append("其他想法")
                append("\n")
                append("${notesCount}个想法")
                append("\n")
                append("\n")
            }
        }
        return buffer
    }
}
