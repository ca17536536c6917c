/*
 * Holds one incremental sync response (data, updated and removed items, a clear-all flag and sync
 * counters) and applies it to SQLite through overridable hooks that do nothing by default.
 * handleResponse drives these hooks in a fixed order inside one non-exclusive transaction, so
 * subclasses supply data and updated and override only the steps they need. generateListInfoId
 * builds the underscore-joined key under which list info is stored.
 */
package com.tencent.calvaza.modelComponent.network

import com.alibaba.fastjson.annotation.JSONField
import com.google.common.base.Joiner
import com.google.common.base.Preconditions
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.util.WRLog
import java.util.AbstractList

abstract class IncrementalDataList<T : Any?> {

    abstract var data: List<T>?

    open var listInfoId: String? = null

    open var removed: List<String>? = null

    /**
     * Pinned to the JSON name clearAll for both reading and writing.
     */
    @get:JSONField(name = "clearAll")
    @set:JSONField(name = "clearAll")
    var isClearAll = false

    protected open fun afterHandleResponse(db: SQLiteDatabase): Boolean {
        return false
    }

    protected open fun beforeHandleResponse(db: SQLiteDatabase): Boolean {
        return false
    }

    protected open fun clearAll(db: SQLiteDatabase) {
    }

    protected open fun handleData(db: SQLiteDatabase, data: List<T>) {
    }

    protected open fun handleRemoved(db: SQLiteDatabase, removed: List<String>) {
    }

    protected open fun handleSaveListInfo(db: SQLiteDatabase) {
    }

    protected open fun handleUpdated(db: SQLiteDatabase, updated: List<T>): Boolean {
        return false
    }

    /**
     * Returns true if clear-all ran, if any of removed, updated or data was non-empty, or if
     * either hook returned true; handleUpdated's own result is ignored.
     */
    open fun handleResponse(db: SQLiteDatabase): Boolean {
        var ret = false
        db.beginTransactionNonExclusive()
        try {
            ret = ret or beforeHandleResponse(db)
            // Clear-all comes first, so the removed, updated and data steps that follow act after
            // it.
            if (isClearAll) {
                clearAll(db)
                ret = true
            }
            val removed = this.removed
            if (removed != null && removed.isNotEmpty()) {
                handleRemoved(db, removed)
                ret = true
            }
            val updated = this.updated
            if (updated != null && updated.isNotEmpty()) {
                handleUpdated(db, updated)
                ret = true
            }
            val data = this.data
            if (data != null && data.isNotEmpty()) {
                handleData(db, data)
                ret = true
            }
            // List info is saved only when the response carries a non-zero synckey.
            if (synckey != 0L) {
                handleSaveListInfo(db)
            }
            ret = ret or afterHandleResponse(db)
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            WRLog.assertLog("IncrementalDataList", "handleResponse fail:", e)
            throw e
        } finally {
            db.endTransaction()
        }
        return ret
    }

    /**
     * Returns true only when data, removed and updated are each null or empty; isClearAll and the
     * sync fields are not considered.
     */
    open fun isContentEmpty(): Boolean {
        val data = this.data
        val removed = this.removed
        val updated = this.updated
        if (data == null || data.isEmpty()) {
            if ((removed != null) && removed.isNotEmpty()) {
                return false
            }
            return if (updated != null && updated.isNotEmpty()) {
                false
            } else true
        } else {
            return false
        }
    }

    /**
     * A value of zero skips the list-info save in handleResponse.
     */
    var synckey: Long = 0

    var syncver: Long = 0

    var totalCount: Int = 0

    abstract var updated: List<T>?

    open var hasMore = false

    companion object {
        // Lazy list view of first, second and rest; rejects null entries in rest up front.
        private fun iterable(first: Any, second: Any, vararg rest: Any): Iterable<Any> {
            Preconditions.checkNotNull(rest)
            for (item in rest) {
                Preconditions.checkNotNull(item, "rest contains null, dataListClass:$second")
            }
            return object : AbstractList<Any>() {
                override val size: Int
                    get() = rest.size + 2

                override fun get(index: Int): Any {
                    return when (index) {
                        0 -> first
                        1 -> second
                        else -> {
                            // Negative or past-the-end indexes throw IndexOutOfBoundsException
                            // with a message naming the list class.
                            Preconditions.checkElementIndex(index, size, "generateListInfoId dataListClass:$second")
                            rest[index - 2]
                        }
                    }
                }
            }
        }

        /**
         * For example, dataClazz Book, dataListClazz BookList and args "a", 3 give
         * "Book_BookList_a_3".
         */
        @JvmStatic
        fun <T> generateListInfoId(
            dataClazz: Class<out T>,
            dataListClazz: Class<out IncrementalDataList<T>>,
            vararg args: Any
        ): String {
            return Joiner.on("_").skipNulls().join(iterable(dataClazz.simpleName, dataListClazz.simpleName, *args))
        }
    }
}
