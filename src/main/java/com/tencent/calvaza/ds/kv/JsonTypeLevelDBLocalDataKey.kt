package com.tencent.calvaza.ds.kv

import com.tencent.calvaza.ds.normalize.JsonType

class JsonTypeLevelDBLocalDataKey(type: JsonType, field: String, id: String) : DataSourceLevelDBKey {
    /**
     * Field and id are joined by "#", so field "a#b" with id "c" equals field "a" with id "b#c".
     */
    override val value: String = "table#${type.name}#local#$field#$id"

    override fun toString(): String = "JsonTypeLevelDBLocalDataKey(value='$value')"
}
