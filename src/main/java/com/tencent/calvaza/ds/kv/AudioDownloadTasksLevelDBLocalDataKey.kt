/*
 * Singleton key whose fixed string "audio#download#list" is stored as its bytes by
 * DataSourceLevelDB.
 */
package com.tencent.calvaza.ds.kv

object AudioDownloadTasksLevelDBLocalDataKey : DataSourceLevelDBKey {
    override val value: String = "audio#download#list"

    override fun toString(): String = "AudioDownloadTasksLevelDBLocalDataKey(value='$value')"
}
