/*
 * Extension helpers that run a block on each row of a nullable cursor and gather the results. The
 * cursor is closed when the walk ends. A row whose block throws is logged and skipped, so one bad
 * row does not stop the rest.
 */
package com.tencent.calvaza.ds

import android.database.Cursor
import android.util.Log
import com.tencent.calvaza.util.WRLog
import kotlin.io.use

inline fun <V> Cursor?.map(block: Cursor.() -> V): List<V> {

    // A null cursor gives an empty list here, while mapTo returns null for the same input.
    if (this == null) return emptyList()

    val result = mutableListOf<V>()
    use {
        // moveToFirst returns false for a cursor with no rows, so the block never runs and the
        // result stays empty.
        if (moveToFirst()) {
            do {
                try {
                    result.add(block())
                } catch (e: Throwable) {
                    WRLog.log(Log.WARN, "LightKotlin", "map: failed")
                }
            } while (moveToNext())
        }
    }
    return result
}

inline fun <V, C : MutableCollection<in V>> Cursor?.mapTo(collection: C, block: Cursor.() -> V): C? {

    // Returns null, not the passed collection, so callers can tell a missing cursor from an empty
    // one.
    if (this == null) return null

    use {
        if (moveToFirst()) {
            do {
                try {
                    collection.add(block())
                } catch (e: Throwable) {
                    WRLog.log(Log.WARN, "LightKotlin", "map: failed")
                }
            } while (moveToNext())
        }
    }
    return collection
}
