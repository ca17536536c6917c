/*
 * The value is built once at construction: type name A and id 7 give table#A#7.
 */
package com.tencent.calvaza.ds.kv

import com.tencent.calvaza.ds.normalize.JsonType

class JsonTypeLevelDBContentKey(type: JsonType, id: String): DataSourceLevelDBKey {
    override val value: String = "table#${type.name}#$id"

    override fun toString(): String = "JsonTypeLevelDBContentKey(value='$value')"
}
