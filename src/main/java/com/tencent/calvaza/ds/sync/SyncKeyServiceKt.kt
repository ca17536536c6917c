@file:JvmName("SyncKeyServiceKt")

package com.tencent.calvaza.ds.sync

// Builds a cache key from the path and the sorted query values, skipping the sync key and filtered keys.
fun PathWithParams.parseString(): String {
    val names = keys
    val outKey = StringBuilder(path)
    if (names.isNotEmpty()) {
        var isFirst = true
        names.sorted().forEach { key ->
            if (key != SyncKeyService.KEY_SYNC_KEY) {
                // Paths with no filter entry keep every key.
                val filter = SyncKeyService.getFilterKeys(path).orEmpty()
                if (!filter.contains(key)) {
                    get(key)?.let { value ->
                        if (isFirst) {
                            isFirst = false
                            outKey.append("?")
                        } else {
                            outKey.append("&")
                        }
                        // Only values go in, with keys sorted by name and each key's values
                        // sorted, e.g. "/x" with a=[3,1], b=[2] gives "/x?1,3&2".
                        outKey.append(value.sorted().joinToString(","))
                    }
                }
            }
        }
    }
    return outKey.toString()
}
