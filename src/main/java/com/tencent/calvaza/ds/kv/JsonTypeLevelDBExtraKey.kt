/*
 * Adds an extra segment to the content key pattern: type name A and id 7 give table#A#extra#7.
 */
package com.tencent.calvaza.ds.kv

import com.tencent.calvaza.ds.normalize.JsonType

class JsonTypeLevelDBExtraKey(type: JsonType, id: String): DataSourceLevelDBKey {
    override val value: String = "table#${type.name}#extra#$id"

    override fun toString(): String = "JsonTypeLevelDBExtraKey(value='$value')"
}
