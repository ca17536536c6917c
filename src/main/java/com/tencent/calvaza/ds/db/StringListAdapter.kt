/*
 * Stores a string list as one comma-joined column, so [a, b] becomes "a,b"; empty text decodes to
 * an empty list, not [""].
 */
package com.tencent.calvaza.ds.db

import com.squareup.sqldelight.ColumnAdapter

object StringListAdapter : ColumnAdapter<List<String>, String> {
    override fun decode(databaseValue: String) =
        if (databaseValue.isEmpty()) emptyList() else databaseValue.split(",")

    override fun encode(value: List<String>) = value.joinToString(",")
}
