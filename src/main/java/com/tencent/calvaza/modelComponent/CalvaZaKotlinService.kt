/*
 * Base for data services that gives subclasses read and write handles to the shared
 * WRBookSQLiteHelper database, single-number queries, and Cursor loops that run a block per row.
 * The ordered-task methods drain a Queue by RxJava recursion, taking the next item only after
 * block emits for the previous one.
 */
package com.tencent.calvaza.modelComponent

import android.database.Cursor
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.modelComponent.storage.WRBookSQLiteHelper
import com.tencent.calvaza.scheduler.WRSchedulers
import rx.Observable
import java.util.Queue
import java.util.concurrent.TimeUnit

open class CalvaZaKotlinService {
    companion object {
        val EMPTY_STRING_ARRAY = arrayOf<String>()
    }

    val TAG = this.javaClass.simpleName

    /**
     * Read again on every access, not cached; overriding it moves both database getters to another
     * helper.
     */
    protected open val sqliteHelper: WRBookSQLiteHelper
        get() = WRBookSQLiteHelper.sharedInstance()

    protected open val readableDatabase: SQLiteDatabase
        get() = sqliteHelper.readableDatabase

    open val writableDatabase: SQLiteDatabase
        get() = sqliteHelper.writableDatabase

    /**
     * Returns column 0 of the first row, or 0 when there are no rows or rawQuery gives null; param
     * is the single bind argument.
     */
    protected fun getValueFromDB(sql: String, param: String? = null): Int {
        var count = 0
        readableDatabase.rawQuery(sql, if (param == null) EMPTY_STRING_ARRAY else arrayOf(param))?.use {
            if (it.moveToFirst()) {
                count = it.getInt(0)
            }
        }
        return count
    }

    protected fun getLongValueFromDB(sql: String, param: String? = null): Long {
        var count = 0L
        readableDatabase.rawQuery(sql, if (param == null) EMPTY_STRING_ARRAY else arrayOf(param))?.use {
            if (it.moveToFirst()) {
                count = it.getLong(0)
            }
        }
        return count
    }

    // Runs block for the queued items one after another until the queue is empty.
    protected fun <T, A> execTaskOrdered(queue: Queue<T>, block: (T) -> Observable<A>): Observable<Boolean> =
            Observable.just(queue.poll())
                    .filter {
                        // queue.poll() runs when the method is called, not on subscribe; the null
                        // from an empty queue is dropped here, so the chain completes without
                        // emitting any Boolean.
                        it != null
                    }
                    .flatMap {
                        block(it)
                    }
                    .flatMap {
                        // Recurses once per item block emits, so a block that emits nothing stops
                        // the queue there and one that emits twice polls twice.
                        execTaskOrdered(queue, block)
                    }

    // Like execTaskOrdered, but waits the given time after each item before taking the next one.
    protected fun <T, A> execTaskOrderedInterval(queue: Queue<T>,
                                                 block: (T) -> Observable<A>,
                                                 time: Long,
                                                 timeUnit: TimeUnit): Observable<Boolean> =
            Observable.just(queue.poll())
                    .filter {
                        it != null
                    }
                    .flatMap {
                        block(it)
                    }
                    .delay(time, timeUnit, WRSchedulers.background())
                    .flatMap {
                        execTaskOrderedInterval(queue, block, time, timeUnit)
                    }

    inline fun Cursor.moveAndLoop(block: Cursor.() -> Unit) {
        if (moveToFirst()) {
            loop { block() }
        }
    }

    /**
     * Runs block before moveToNext, so the cursor must already sit on a valid row.
     */
    inline fun Cursor.loop(block: () -> Unit) {
        do {
            block()
        } while (moveToNext())
    }

    inline fun Cursor.loopIndex(block: (Int) -> Unit) {
        var index = 0
        do {
            block(index++)
        } while (moveToNext())
    }

    inline fun Cursor.moveToFirst(block: () -> Unit) {
        if (moveToFirst()) {
            block()
        }
    }
}
