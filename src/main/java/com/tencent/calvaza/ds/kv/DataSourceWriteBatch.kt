/*
 * Queues puts and deletes in a native batch for one database, and nothing reaches storage until
 * submit writes them together.
 */
package com.tencent.calvaza.ds.kv

import com.github.hf.leveldb.exception.LevelDBException
import com.github.hf.leveldb.util.SimpleWriteBatch

// todo 抛出错误信息
class DataSourceWriteBatch(private val nativeBatch: SimpleWriteBatch) : DataSourceLevelDBWriter {

    override fun put(key: DataSourceLevelDBKey, value: String) {
        nativeBatch.put(key.value.toByteArray(), value.toByteArray())
    }

    /**
     * sync defaults to false. Only this write step converts LevelDBException, through
     * DataSourceLevelDB.getDsError.
     */
    fun submit(sync: Boolean = false) {
        try {
            nativeBatch.write(sync)
        } catch (dse: LevelDBException) {
            throw DataSourceLevelDB.getDsError(dse)
        }
    }

    override fun delete(key: DataSourceLevelDBKey) {
        nativeBatch.del(key.value.toByteArray())
    }


}
