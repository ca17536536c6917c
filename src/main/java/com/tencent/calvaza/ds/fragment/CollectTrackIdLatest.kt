/*
 * Passes each emitted track id to onViewCreatedTrackId on the main thread, dropping an in-progress
 * handler when a newer id comes in.
 */
package com.tencent.calvaza.ds.fragment

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest

internal suspend fun WhCatalogueFragment.collectTrackIdLatest(flow: Flow<String>) {
    flow.collectLatest {
        withContext(Dispatchers.Main) {
            onViewCreatedTrackId(it)
        }
    }
}
