/*
 * Declares a closeable cursor that reports its page count, reloads, and iterates paragraphs page
 * by page.
 */
package com.tencent.calvaza.reader.cursor

import java.io.Closeable

public interface ReaderCursor : Closeable {
	public override fun close()

	public fun pageCount(): Int

	public fun reload()

	public fun iterator(page: Int): ParagraphIterator
}
