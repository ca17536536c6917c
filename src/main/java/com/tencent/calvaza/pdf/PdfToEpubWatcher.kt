/*
 * Callbacks for a book's PDF-to-EPUB conversion, keyed by book id: started, succeeded with its
 * record, or failed.
 */
package com.tencent.calvaza.pdf

import com.tencent.calvaza.bookservice.domain.BookTransRecord
import moai.core.watcher.Watchers

@Watchers.Config(subject = Watchers.Subjects.BEHAVIOR, once = true, backpressureDrop = true)
interface PdfToEpubWatcher: Watchers.Watcher {
    fun epubTransforming(bookId: String)
    fun toEpubSuccess(bookId: String, bookTransRecord: BookTransRecord)
    fun toEpubFail(bookId: String)
}
