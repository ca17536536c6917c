/*
 * Pushes a loaded book into the catalogue. The header renders it and the adapter keeps the book
 * and extra for TTS. The adapter then reapplies play progress and redraws every row.
 */
package com.tencent.calvaza.ds.fragment

import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookExtra

internal fun WhCatalogueFragment.applyBook(pair: Pair<Book, BookExtra?>) {
    headerView.render(pair.first)
    adapter.bookWhenTTS = pair.first
    adapter.bookExtraWhenTTS = pair.second
    adapter.notifyPlayProgress(tracksProgressInfo)
    adapter.notifyDataSetChanged()
}
