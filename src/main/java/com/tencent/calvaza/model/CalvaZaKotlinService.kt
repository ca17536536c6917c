/*
 * Base for services that read the shared book SQLite database and run Rx task queues. The database
 * properties are getters, so each access asks the shared helper again instead of keeping a handle.
 * Cursor extensions walk result rows, and the scalar queries read one number from the first row.
 * The queue runners poll one item, wait for the block's Observable to emit, then recurse on the
 * same queue, so items run strictly one after another.
 */
package com.tencent.calvaza.model

import android.database.Cursor
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.model.storage.WRBookSQLiteHelper
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.util.WRSchedulers
import java.util.Queue
import java.util.concurrent.TimeUnit
import rx.Observable

open class CalvaZaKotlinService {
    val TAG: String = javaClass.simpleName

    val sqliteHelper: WRBookSQLiteHelper
        get() = WRBookSQLiteHelper.sharedInstance()

    val readableDatabase: SQLiteDatabase
        get() = sqliteHelper.readableDatabase

    val writableDatabase: SQLiteDatabase
        get() = sqliteHelper.writableDatabase

    fun <T> of(clz: Class<T>): T {
        return WRKotlinService.of(clz)
    }

    /**
     * The block runs before the first moveToNext, so the cursor must already sit on a valid row,
     * for example after a successful moveToFirst.
     */
    fun Cursor.loop(block: () -> Unit) {
        do {
            block.invoke()
        } while(this.moveToNext())
    }

    /**
     * The index counts visited rows from 0, so with three rows left the block gets 0, 1, 2.
     */
    fun Cursor.loopIndex(block: (index : Int) -> Unit) {
        var act = 0
        do {
            block.invoke(act++)
        } while(this.moveToNext())
    }

    /**
     * Inside, moveToFirst() resolves to Cursor's own member, not this overload, so the block runs
     * only when the cursor has at least one row.
     */
    fun Cursor.moveToFirst(block: () -> Unit) {
        if (this.moveToFirst()) {
            block.invoke()
        }
    }

    fun Cursor.moveAndLoop(block: (cursor : Cursor) -> Unit) {
        if (this.moveToFirst()) {
            do {
                block.invoke(this)
            } while (this.moveToNext())
        }
    }

    /**
     * Returns column 0 of the first row, or 0 when the query yields no row, and use closes the
     * cursor either way. A non-null selection is bound as the only argument.
     */
    protected fun getLongValueFromDB(sql: String, selection: String? = null): Long {
        readableDatabase.rawQuery(sql, if (selection == null) EMPTY_STRING_ARRAY else arrayOf(selection)).use { cursor ->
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
        readableDatabase.rawQuery(sql, if (selection == null) EMPTY_STRING_ARRAY else arrayOf(selection)).use { cursor ->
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

    // Runs the block for each queued item one after another until the queue is drained.
    protected fun <T, A> execTaskOrdered(queue: java.util.Queue<T>, block: (T) -> Observable<A>): Observable<Boolean> {
        // poll runs when this method is called, not at subscription. An empty queue yields null,
        // which the filter drops, so the stream completes without emitting. Every item the block
        // emits starts another poll, so the block should emit exactly one; if it emits none, the
        // remaining items stay queued.
        return Observable.just(queue.poll())
                .filter { it != null }
                .flatMap { block(it) }
                .flatMap { execTaskOrdered(queue, block) }
    }


    // Like execTaskOrdered, but waits the given time after each item before taking the next.
    protected fun <T, A> execTaskOrderedInterval(queue: java.util.Queue<T>, block: (T) -> Observable<A>, time: Long, timeUnit: TimeUnit): Observable<Boolean> {
        return Observable.just(queue.poll())
                .filter { it != null }
                .flatMap { block(it) }
                .delay(time, timeUnit, WRSchedulers.background())
                .flatMap { execTaskOrderedInterval(queue, block, time, timeUnit) }
    }

    companion object {
        /**
         * Passed as the bind arguments when no selection is given.
         */
        val EMPTY_STRING_ARRAY: Array<String> = arrayOf()
    }
}
