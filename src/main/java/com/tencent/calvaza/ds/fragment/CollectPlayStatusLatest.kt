/*
 * Hands each play-status result from the flow to onViewCreatedPlayStatus on the main thread;
 * collectLatest cancels an unfinished handler once a newer result arrives.
 */
package com.tencent.calvaza.ds.fragment

import com.tencent.calvaza.ds.player.RnGetPlayStatusResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest

internal suspend fun WhCatalogueFragment.collectPlayStatusLatest(flow: Flow<RnGetPlayStatusResult>) {
    flow.collectLatest { rnGetPlayStatusResult ->
        withContext(Dispatchers.Main) {
            onViewCreatedPlayStatus(rnGetPlayStatusResult)
        }
    }
}
