/*
 * Named cache key built once at construction: name x gives persistence#cache#x.
 */
package com.tencent.calvaza.ds.kv

class PersistenceCacheLevelDBKey(name: String) : DataSourceLevelDBKey {
    override val value: String = "persistence#cache#$name"

    override fun toString(): String = "PersistenceCacheLevelDBKey(value='$value')"
}
