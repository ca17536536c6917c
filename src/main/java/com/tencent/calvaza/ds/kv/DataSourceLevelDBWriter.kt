/*
 * Write operations shared by DataSourceLevelDB and DataSourceWriteBatch.
 */
package com.tencent.calvaza.ds.kv

interface DataSourceLevelDBWriter {

    fun put(key: DataSourceLevelDBKey, value: String)

    fun delete(key: DataSourceLevelDBKey)
}
