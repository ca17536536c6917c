/*
 * Gives subclasses database access through the SQLiteOpenHelper passed to the constructor, with
 * single-number queries and Cursor row loops like those in CalvaZaKotlinService, whose empty array
 * it reuses for bind arguments.
 */
package com.tencent.calvaza.modelComponent

import android.database.Cursor
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.moai.database.sqlite.SQLiteOpenHelper

open class CalvaZaKotlinSqliteHelper(protected open val sqLiteOpenHelper: SQLiteOpenHelper) {
    companion object {
        @JvmField
        val EMPTY_STRING_ARRAY = arrayOf<String>()
    }

    protected val TAG = this.javaClass.simpleName

    protected val readableDatabase: SQLiteDatabase
        get() = sqLiteOpenHelper.readableDatabase

    protected val writableDatabase: SQLiteDatabase
        get() = sqLiteOpenHelper.writableDatabase

    /**
     * Yields 0 for an empty result or a null cursor, so a stored zero and a missing row look the
     * same.
     */
    protected fun getValueFromDB(sql: String, param: String? = null): Int {
        var count = 0
        readableDatabase.rawQuery(sql, if (param == null) CalvaZaKotlinService.EMPTY_STRING_ARRAY else arrayOf(param))?.use {
            if (it.moveToFirst()) {
                count = it.getInt(0)
            }
        }
        return count
    }

    protected fun getLongValueFromDB(sql: String, param: String? = null): Long {
        var count = 0L
        readableDatabase.rawQuery(sql, if (param == null) CalvaZaKotlinService.EMPTY_STRING_ARRAY else arrayOf(param))?.use {
            if (it.moveToFirst()) {
                count = it.getLong(0)
            }
        }
        return count
    }

    inline fun Cursor.moveAndLoop(block: Cursor.() -> Unit) {
        if (moveToFirst()) {
            loop(block)
        }
    }

    /**
     * Takes the block with Cursor as receiver, so moveAndLoop passes its block straight through;
     * the cursor must already be on a row.
     */
    inline fun Cursor.loop(block: Cursor.() -> Unit) {
        do {
            block()
        } while (moveToNext())
    }

    inline fun Cursor.moveToFirst(block: Cursor.() -> Unit) {
        if (moveToFirst()) {
            block()
        }
    }
}
