/*
 * Exposes the book a cursor reads: its Book, id and chapter count; bookExtra is null unless
 * overridden.
 */
package com.tencent.calvaza.reader.cursor

import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookExtra

public interface WRBookCursor {

	public abstract val book: Book;

	public val bookExtra: BookExtra? get() = null;

	public abstract val bookId: String;

	public abstract val chapterCount: Int;
}
