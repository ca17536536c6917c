/*
 * Keeps a query's SQL and its arguments as strings, then runs it through rawQuery and wraps the
 * resulting Android cursor in an AndroidCursor. Binding only fills a string array, so nothing
 * reaches the database until executeQuery, and close has nothing to release.
 */
package com.tencent.calvaza.sqlite.driver

import android.util.Log

import com.squareup.sqldelight.db.SqlCursor
import com.tencent.moai.database.sqlite.SQLiteDatabase

internal class AndroidQuery(
    private val sql: String,
    private val database: SQLiteDatabase,
    argCount: Int,
    private val debug: Boolean
) : AndroidStatement {

    /**
     * Sized by argCount; the binders subtract one because SQLDelight counts placeholders from 1,
     * so binding index 3 writes slot 2.
     */
    private val binds: Array<String?> = Array(argCount) {
        null
    }

    override fun bindBytes(index: Int, bytes: ByteArray?) {
        binds[index - 1] = bytes?.toString()
    }

    override fun bindDouble(index: Int, double: Double?) {
        binds[index - 1] = double?.toString()
    }

    override fun bindLong(index: Int, long: Long?) {
        binds[index - 1] = long?.toString()
    }

    override fun bindString(index: Int, string: String?) {
        binds[index - 1] = string
    }

    override fun execute() = throw UnsupportedOperationException()
    override fun executeQuery(): SqlCursor {
        if (debug) {
            binds.joinToString()
        }
        try {
            val android = database.rawQuery(sql, binds)
            return AndroidCursor(android)
        } catch (e: Throwable) {
            Log.e("MoaiDriver", "executeQuery: failed", e)
            throw e
        }
    }

    override fun close() {
        // ignore
    }
}
