/*
 * Turns a nullable Cursor into results by running a block on each row; use closes the cursor
 * afterwards, and a row whose block throws is logged and skipped.
 */
package com.tencent.calvaza.shelfservice.model

import android.database.Cursor
import android.util.Log

import com.tencent.calvaza.util.WRLog

inline fun <V> Cursor?.map(block: (Cursor) -> V): List<V> = this?.use { cursor ->
    ArrayList<V>().also {
        if (cursor.moveToFirst()) {
            do {
                try {
                    it.add(block(cursor))
                } catch (th: Throwable) {
                    WRLog.log(Log.WARN, "LightKotlin", "map: failed")
                }
            } while (cursor.moveToNext())
        }
    }
} ?: listOf()

/**
 * Unlike map, a null cursor yields null; otherwise rows go into the given collection, which is
 * returned.
 */
inline fun <V, C : MutableCollection<in V>> Cursor?.mapTo(collection: C, block: (Cursor) -> V): C? = this?.use { cursor ->
    collection.also {
        if (cursor.moveToFirst()) {
            do {
                try {
                    it.add(block(cursor))
                } catch (th: Throwable) {
                    WRLog.log(Log.WARN, "LightKotlin", "map: failed")
                }
            } while (cursor.moveToNext())
        }
    }
}
