/*
 * Uses collectLatest, so a newly emitted order cancels handling of the previous one.
 */
package com.tencent.calvaza.ds.fragment

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest

internal suspend fun WhCatalogueFragment.collectPlayOrders(flow: Flow<PlayOrder>) {
    flow.collectLatest { handlePlayOrder(it) }
}
