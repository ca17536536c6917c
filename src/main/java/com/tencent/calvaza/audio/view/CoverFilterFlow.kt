package com.tencent.calvaza.audio.view

import com.tencent.calvaza.ds.player.ReviewPlayItem

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Passes on only the book ids that match the last played review item.
private class CoverFilterFlow(
        private val upstream: Flow<String>,
        private val toolbar: PlayerToolbar
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect {
            // The last item is read again for each value, so later values follow its changes.
            val item = toolbar.director.lastPlayItem as? ReviewPlayItem
            // With no review item the id is null, and a non-null string never matches it.
            if (it == item?.bookId) {
                collector.emit(it)
            }
        }
    }
}
