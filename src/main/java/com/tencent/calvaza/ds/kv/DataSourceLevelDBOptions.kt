package com.tencent.calvaza.ds.kv

/**
 * How a LevelDB is opened: whether a missing one is created, the write buffer and the block cache
 * sizes in bytes (0 keeps LevelDB's own default).
 */
data class DataSourceLevelDBOptions(
    val createIfMissing: Boolean = true,
    val writeBufferSize: Int = 4 shl 20,
    val cacheSize: Long = 0L,
)
