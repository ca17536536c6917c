/*
 * Defines the contract for every note piece: append itself to a shared StringBuilder as HTML or as
 * plain text, and return that same buffer so calls can be chained. Template names the asset paths
 * of the HTML fragments whose placeholders the HTML renderers fill in.
 */
package com.tencent.calvaza.noteservice.format

import android.content.Context

interface NoteFormat {

  fun htmlFormat(context: Context, buffer:StringBuilder) : StringBuilder

  fun plainTextFormat(buffer: StringBuilder) : StringBuilder

  enum class Template(val path: String) {
    NOTE("notecopy_html/note.html"),
    BOOK_CONTAINER("notecopy_html/note_book.html"),
    BOOK_TITLE("notecopy_html/note_book_title.html"),
    BOOK_AUTHOR("notecopy_html/note_book_author.html"),
    BOOK_COUNT("notecopy_html/note_book_count.html"),
    TITLE("notecopy_html/note_title.html"),
    ITEM_BOOKMARK("notecopy_html/note_bookmark.html"),
    ITEM_UNDERLINE("notecopy_html/note_underline.html"),
    ITEM_ABSTRACT("notecopy_html/note_abstract.html"),
    ITEM_REVIEW_CONTAINER("notecopy_html/note_review.html"),
    ITEM_RATE("notecopy_html/note_review_rate.html"),
    ITEM_PARA("notecopy_html/note_review_text.html"),
    ITEM_QUOTE("notecopy_html/note_review_quote.html"),
    ITEM_DIVIDER("notecopy_html/note_divider.html")

  }
}
