package com.tencent.calvaza.ds.db

import com.squareup.sqldelight.ColumnAdapter

/**
 * Stores a list of longs as one comma-joined string, so [1, 2, 3] becomes "1,2,3".
 */
object LongListAdapter : ColumnAdapter<List<Long>, String> {

    override fun decode(databaseValue: String): List<Long> {
        // An empty list encodes to "", which split would turn into [""] and toLong would then
        // fail.
        return if (databaseValue.isEmpty()) {
            emptyList()
        } else {
            databaseValue.split(",").map { it.toLong() }
        }
    }

    override fun encode(value: List<Long>): String {
        return value.joinToString(",")
    }
}
