/*
 * Declares the callback through which PDF download progress for a book is broadcast.
 */
package com.tencent.calvaza.pdf

import com.tencent.calvaza.chapter.domain.LoadingProgress
import moai.core.watcher.Watchers

@Watchers.Config(backpressureDrop = true, sample = 100)
interface PdfDownloadingWatcher : Watchers.Watcher {
    fun pdfDownloadProgress(progress: LoadingProgress, bookId: String)
}
