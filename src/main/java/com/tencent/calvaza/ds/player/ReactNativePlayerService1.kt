/*
 * Turns a flow of strings into a flow of album info. Collecting it wraps the downstream collector
 * so that each string is resolved before it is passed on.
 */
package com.tencent.calvaza.ds.player

import com.tencent.calvaza.ds.album.AlbumInfoWithExtra
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ReactNativePlayerServiceFlow(private val flow: Flow<String>) : Flow<AlbumInfoWithExtra> {
    override suspend fun collect(collector: FlowCollector<AlbumInfoWithExtra>) {
        flow.collect(ReactNativePlayerServiceFlowCollector(collector))
    }

}
