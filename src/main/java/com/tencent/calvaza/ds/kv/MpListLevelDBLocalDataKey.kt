/*
 * One key per integer type, built at construction: type 3 gives mp#list#type#3.
 */
package com.tencent.calvaza.ds.kv

class MpListLevelDBLocalDataKey(type: Int) : DataSourceLevelDBKey {
    override val value: String = "mp#list#type#$type"

    override fun toString(): String = "MpListLevelDBLocalDataKey(value='$value')"
}
