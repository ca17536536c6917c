/*
 * Joins the type name, field and mapKey at construction: A, f and k give table#A#local#f#k.
 */
package com.tencent.calvaza.ds.kv

import com.tencent.calvaza.ds.normalize.JsonType

class JsonTypeLevelDBLocalDataKey(jsonType: JsonType, field: String, mapKey: String) : DataSourceLevelDBKey {
    override val value: String = "table#${jsonType.name}#local#$field#$mapKey"

    override fun toString(): String = "JsonTypeLevelDBLocalDataKey(value='$value')"
}
