/*
 * Interface whose defaults give no chapter progress adapter and ignore loading progress updates.
 */
package com.tencent.calvaza.reader.container.extra

import com.tencent.calvaza.book.watcher.LoadingProgress

interface BookProgress {
    fun getChapterProgress(chapterIndex: Int): BaseUIDataAdapter<BookProgressUIData, BookProgressUIData>?=null
    fun notifyDataSetChanged(progress: LoadingProgress){}
}
