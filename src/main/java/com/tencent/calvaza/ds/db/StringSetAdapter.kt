/*
 * Uses the same comma-joined text for sets; decoding goes through toSet, so "a,a" reads back as
 * {a} and empty text as an empty set.
 */
package com.tencent.calvaza.ds.db

import com.squareup.sqldelight.ColumnAdapter

object StringSetAdapter : ColumnAdapter<Set<String>, String> {
    override fun decode(databaseValue: String): Set<String> =
        if (databaseValue.isEmpty()) emptySet() else databaseValue.split(",").toSet()

    override fun encode(value: Set<String>): String = value.joinToString(",")
}
