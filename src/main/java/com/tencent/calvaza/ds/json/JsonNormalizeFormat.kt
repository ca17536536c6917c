package com.tencent.calvaza.ds.json

import com.tencent.calvaza.ds.error.DataSourceException

/**
 * Always throws with code 10015, so callers can use it as an expression.
 */
internal fun normalizeError(message: String): Nothing {
    throw DataSourceException(10015, message)
}

internal val Long.localId: LocalId
    get() {
        return SqlLocalId(this)
    }

internal val String.localId: LocalId
    get() {
        return LevelLocalId(this)
    }
