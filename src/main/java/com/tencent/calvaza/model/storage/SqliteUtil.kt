/*
 * Builds a parenthesized, comma-separated list of single-quoted SQL literals for an IN clause;
 * both vararg overloads wrap their arguments as a list and call the iterable version.
 */
package com.tencent.calvaza.model.storage

import com.google.common.primitives.Ints
import java.util.Arrays

object SqliteUtil {
    @JvmStatic
    fun <T> getInClause(ids: Iterable<T>): String {
        val sb = StringBuilder()
        sb.append("(")
        val it = ids.iterator()
        while (it.hasNext()) {
            sb.append("'")
            // Double embedded quotes so each value stays a single SQL string literal
            sb.append(it.next().toString().replace("'", "''"))
            sb.append("'")
            // Commas go only between values, so an empty input gives "()".
            if (it.hasNext()) {
                sb.append(",")
            }
        }
        sb.append(")")
        return sb.toString()
    }

    fun <T> getInClause(vararg ids: T): String {
        return getInClause(Arrays.asList(*ids))
    }

    fun getInClause(vararg ids: Int): String {
        return getInClause(Ints.asList(*ids))
    }
}
