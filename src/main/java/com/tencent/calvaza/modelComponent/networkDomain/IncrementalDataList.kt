/*
 * Base for responses that carry a list delta: full data, removed ids and updated items, plus sync
 * counters. handleResponse applies them in one non-exclusive transaction. It calls overridable
 * hooks in a fixed order: before, clearAll, removed, updated, data, list info save, after. It
 * returns whether anything may have changed.
 */
package com.tencent.calvaza.modelComponent.networkDomain

import com.google.common.base.Joiner
import com.google.common.base.Preconditions
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.util.WRLog
import java.util.AbstractList

abstract class IncrementalDataList<T> {
    // 返回 true 说明有数据更新
    protected open fun beforeHandleResponse(db: SQLiteDatabase): Boolean {
        return false
    }

    // 返回 true 说明有数据更新
    protected open fun afterHandleResponse(db: SQLiteDatabase): Boolean {
        return false
    }

    protected open fun clearAll(db: SQLiteDatabase) {}

    protected open fun handleSaveListInfo(db: SQLiteDatabase) {}

    /**
     * True only when data, removed and updated are each null or empty; isClearAll and the sync
     * counters are not checked.
     */
    open fun isContentEmpty(): Boolean {
        return data.let { null == it || it.isEmpty() } && removed.let { null == it || it.isEmpty() } &&
                updated.let { null == it || it.isEmpty() }
    }

    /**
     * Handle [data]
     * @param db
     * @param data
     */
    protected open fun handleData(db: SQLiteDatabase, data: List<T>) {}

    /**
     * Handle [removed]
     * @param db
     * @param removed
     */
    protected open fun handleRemoved(db: SQLiteDatabase, removed: List<String>) {}


    /**
     * Handle [updated]
     * @param db
     * @param updated
     */
    // 返回 true 说明有数据更新
    protected open fun handleUpdated(db: SQLiteDatabase, updated: List<T>): Boolean {
        return false
    }

    /**
     * Open so that subclasses can supply the id, for example from generateListInfoId;
     * GlobalListInfo saves nothing while it is null or empty.
     */
    open var listInfoId: String? = null

    /**
     * When true, clearAll runs before removals, updates and data are applied.
     */
    var isClearAll: Boolean = false

    var synckey: Long = 0

    var syncver: Long = 0

    var totalCount: Int = 0

    open var removed: List<String>? = null

    abstract var data: List<T>?

    abstract var updated: List<T>?

    open var hasMore: Boolean = false

    /**
     * @param db
     * @return 有没有更新数据
     */
    open fun handleResponse(db: SQLiteDatabase): Boolean {
        // Any non-empty list or isClearAll makes the result true even if its handler changed
        // nothing; handleUpdated's own return value is ignored.
        var updated = false
        db.beginTransactionNonExclusive()
        try {
            if (beforeHandleResponse(db)) {
                updated = true
            }
            if (isClearAll) {
                clearAll(db)
                updated = true
            }
            val removed = removed
            if (!removed.isNullOrEmpty()) {
                updated = true
                handleRemoved(db, removed)
            }
            val updateList = this.updated
            if (!updateList.isNullOrEmpty()) {
                updated = true
                handleUpdated(db, updateList)
            }
            val all = data
            if (!all.isNullOrEmpty()) {
                updated = true
                handleData(db, all)
            }
            // List info is saved only when a nonzero synckey arrived.
            if (synckey != 0L) {
                handleSaveListInfo(db)
            }
            if (afterHandleResponse(db)) {
                updated = true
            }
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            WRLog.assertLog("IncrementalDataList", "handleResponse fail:", e)
            throw e
        } finally {
            db.endTransaction()
        }
        return updated
    }

    companion object {
        // 依次由 first、second 和 rest 组成的只读列表，rest 中不能有 null
        private fun iterable(first: Any, second: Any, vararg rest: Any): Iterable<Any> {
            for (arg in rest) {
                Preconditions.checkNotNull(arg, "rest contains null, dataListClass:$second")
            }
            // Size is rest.size + 2; get returns first and second for 0 and 1 and maps any other
            // index n to rest[n - 2].
            return object : AbstractList<Any>() {
                override val size: Int
                    get() = rest.size + 2

                override fun get(index: Int): Any {
                    return when (index) {
                        0 -> first
                        1 -> second
                        else -> {
                            // Indexes other than 0 and 1, negative ones included, are checked here
                            // and throw IndexOutOfBoundsException naming the list class.
                            Preconditions.checkElementIndex(index, size, "generateListInfoId dataListClass:$second")
                            rest[index - 2]
                        }
                    }
                }
            }
        }

        @JvmStatic
        fun <T> generateListInfoId(dataClazz: Class<out T>, dataListClazz: Class<out IncrementalDataList<T>>, vararg args: Any): String {
            // Joins simple class names and args with underscores, each arg by its string form,
            // e.g. classes Book and ShelfList with args 7 and x give Book_ShelfList_7_x.
            return Joiner.on("_").skipNulls().join(iterable(dataClazz.simpleName, dataListClazz.simpleName, *args))
        }
    }

}
