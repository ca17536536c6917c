package com.tencent.calvaza.ds.kv

/**
 * A key of the data source's LevelDB: [value] is the stored key string, so it must stay stable
 * once values are written under it.
 */
interface DataSourceLevelDBKey {
    val value: String
}
