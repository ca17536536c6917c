/*
 * Runs each play order on the main dispatcher and passes the fragment itself to
 * bindPlayOrderToCatalogue.
 */
package com.tencent.calvaza.ds.fragment

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun WhCatalogueFragment.handlePlayOrder(order: PlayOrder) {
    withContext(Dispatchers.Main) {
        bindPlayOrderToCatalogue(order, this@handlePlayOrder)
    }
}
