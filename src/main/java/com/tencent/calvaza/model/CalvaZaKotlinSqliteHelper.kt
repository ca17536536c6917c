/*
 * Gives the same cursor loops and scalar queries as CalvaZaKotlinService, but bound to the
 * SQLiteOpenHelper passed in at construction instead of the shared book helper. The cursor
 * extensions hand the cursor itself to the block. Both database properties re-read the helper on
 * each access.
 */
package com.tencent.calvaza.model

import android.database.Cursor
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.moai.database.sqlite.SQLiteOpenHelper
import com.tencent.calvaza.network.WRKotlinService

/**
 * The helper is open so subclasses can override it, and the database getters always use the
 * current value.
 */
open class CalvaZaKotlinSqliteHelper(protected open val sqLiteOpenHelper: SQLiteOpenHelper) {

    protected val TAG: String = javaClass.simpleName

    protected val readableDatabase: SQLiteDatabase
        get() = sqLiteOpenHelper.readableDatabase

    protected val writableDatabase: SQLiteDatabase
        get() = sqLiteOpenHelper.writableDatabase

    protected fun <T> of(clz: Class<T>): T {
        return WRKotlinService.of(clz)
    }

    fun Cursor.moveAndLoop(block: (cursor : Cursor) -> Unit) {
        if (this.moveToFirst()) {
            do {
                block.invoke(this)
            } while (this.moveToNext())
        }
    }

    /**
     * The inner moveToFirst() is Cursor's member, so the block gets the cursor only when there is
     * a first row.
     */
    fun Cursor.moveToFirst(block: (cursor : Cursor) -> Unit) {
        if (this.moveToFirst()) {
            block.invoke(this)
        }
    }

    /**
     * The block runs before the first moveToNext, so the cursor must already sit on a row.
     */
    fun Cursor.loop(block: (cursor : Cursor) -> Unit) {
        do {
            block.invoke(this)
        } while(this.moveToNext())
    }

    /**
     * Uses the empty bind array from CalvaZaKotlinService when no selection is given. Returns
     * column 0 of the first row, or 0 when there is no row.
     */
    protected fun getLongValueFromDB(sql: String, selection: String? = null): Long {
        readableDatabase.rawQuery(sql, if (selection == null) CalvaZaKotlinService.EMPTY_STRING_ARRAY else arrayOf(selection)).use { cursor ->
            return if (cursor != null) {
                if (cursor.moveToFirst()) {
                    cursor.getLong(0)
                } else {
                    0
                }
            } else {
                0
            }
        }
    }

    protected fun getValueFromDB(sql: String, selection: String? = null): Int {
        readableDatabase.rawQuery(sql, if (selection == null) CalvaZaKotlinService.EMPTY_STRING_ARRAY else arrayOf(selection)).use { cursor ->
            return if (cursor != null) {
                if (cursor.moveToFirst()) {
                    cursor.getInt(0)
                } else {
                    0
                }
            } else {
                0
            }
        }
    }

    companion object {
        val EMPTY_STRING_ARRAY: Array<String> = arrayOf()
    }
}
