/*
 * Converts each incoming string into album info through the album service, suspending until that
 * call returns, then emits the result downstream.
 */
package com.tencent.calvaza.ds.player

import com.tencent.calvaza.ds.album.AlbumInfoWithExtra
import com.tencent.calvaza.ds.album.AlbumService
import kotlinx.coroutines.flow.FlowCollector

class ReactNativePlayerServiceFlowCollector(private val collector: FlowCollector<AlbumInfoWithExtra>) : FlowCollector<String> {

    override suspend fun emit(value: String) {
        collector.emit(AlbumService.getAlbumInfoWithExtra(value))
    }
}
