/*
 * Declares a described setting with suspend read and write plus a non-loading peek, stored either
 * in the application-wide level DB or in the one found in the calling coroutine's context.
 */
package com.tencent.calvaza.ds.configuration

import com.tencent.calvaza.ds.DataSourceApplication
import com.tencent.calvaza.ds.coroutines.getLevelDb
import com.tencent.calvaza.ds.kv.DataSourceLevelDB
import com.tencent.calvaza.ds.kv.DataSourceLevelDBKey
import kotlin.coroutines.coroutineContext

interface ConfigurationItem<T> {
    val desc: String
    val key: DataSourceLevelDBKey
    val isGlobal: Boolean

    suspend fun getValue(): T
    fun getValueIfInit(): T?
    suspend fun setValue(value: T)

    /**
     * Non-global items look up their store on each call, so the result depends on the caller's
     * coroutine context.
     */
    suspend fun getLevelDb(): DataSourceLevelDB {
        return if (isGlobal) {
            DataSourceApplication.getGlobalLevelDB()
        } else {
            coroutineContext.getLevelDb()
        }
    }
}
