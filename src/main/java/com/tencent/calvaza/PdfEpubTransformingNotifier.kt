/*
 * Notifies PdfToEpubWatcher through the Watchers hub that the given book has entered EPUB
 * transforming.
 */
package com.tencent.calvaza

import com.tencent.calvaza.pdf.PdfToEpubWatcher
import kotlin.jvm.functions.Function1
import moai.core.watcher.Watchers

object PdfEpubTransformingNotifier : Function1<String, Unit> {
    override fun invoke(bookId: String) {
        Watchers.of(PdfToEpubWatcher::class.java).epubTransforming(bookId)
    }
}
