/*
 * Wraps a compiled SQLiteStatement so SQLDelight can bind typed, nullable arguments and run
 * statements that return no rows. Each bind sends null to bindNull and any other value to the
 * typed bind. execute logs failures under the MoaiDriver tag and rethrows them, while executeQuery
 * is rejected.
 */
package com.tencent.calvaza.sqlite.driver

import android.util.Log

import com.tencent.moai.database.sqlite.SQLiteStatement

internal class AndroidPreparedStatement(
    private val statement: SQLiteStatement,
    private val debug: Boolean
) : AndroidStatement {

    override fun bindBytes(index: Int, bytes: ByteArray?) {
        if (checkBindIsNull(index, bytes)) statement.bindBlob(index, bytes)
    }

    override fun bindDouble(index: Int, double: Double?) {
        // The !! cannot fire, because checkBindIsNull returns true only when the value is
        // non-null.
        if (checkBindIsNull(index, double)) statement.bindDouble(index, double!!)
    }

    override fun bindLong(index: Int, long: Long?) {
        if (checkBindIsNull(index, long)) statement.bindLong(index, long!!)
    }

    override fun bindString(index: Int, string: String?) {
        if (checkBindIsNull(index, string)) statement.bindString(index, string)
    }

    // Binds NULL when the value is null; returns true when the caller still has to bind the value.
    private fun checkBindIsNull(index: Int, value: Any?): Boolean {
        if (value == null) statement.bindNull(index) else return true
        return false
    }

    override fun close() = statement.close()
    override fun execute() {
        if (debug) {
            statement.toString()
        }
        try {
            statement.execute()
        } catch (e: Throwable) {
            Log.e("MoaiDriver", "execute: failed", e)
            // Rethrowing hands the original exception to the caller; the log only adds a trace.
            throw e
        }
    }

    override fun executeQuery() = throw UnsupportedOperationException()
}
