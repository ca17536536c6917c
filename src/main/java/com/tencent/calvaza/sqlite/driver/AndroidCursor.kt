/*
 * Adapts an Android Cursor to SQLDelight's SqlCursor, checking each column for SQL NULL first so
 * that typed getters return Kotlin null instead of a type default.
 */
package com.tencent.calvaza.sqlite.driver

import android.database.Cursor

import com.squareup.sqldelight.db.SqlCursor

internal class AndroidCursor(private val cursor: Cursor) : SqlCursor {
    override fun getBytes(index: Int): ByteArray? =
        if (cursor.isNull(index)) null else cursor.getBlob(index)

    override fun getDouble(index: Int): Double? =
        if (cursor.isNull(index)) null else cursor.getDouble(index)

    override fun getLong(index: Int): Long? =
        if (cursor.isNull(index)) null else cursor.getLong(index)

    override fun getString(index: Int): String? =
        if (cursor.isNull(index)) null else cursor.getString(index)

    /**
     * Must be called before the first read; it returns false once the rows run out.
     */
    override fun next(): Boolean = cursor.moveToNext()

    override fun close() = cursor.close()
}
