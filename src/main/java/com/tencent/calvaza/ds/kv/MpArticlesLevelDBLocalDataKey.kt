/*
 * Singleton key for list articles; its constant value takes no parameters.
 */
package com.tencent.calvaza.ds.kv

object MpArticlesLevelDBLocalDataKey : DataSourceLevelDBKey {
    override val value: String
        get() = "mp#list#articles"

    override fun toString(): String = "MpArticlesLevelDBLocalDataKey(value='$value')"
}
