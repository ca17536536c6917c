/*
 * Singleton key for listen report items whose getter always returns the same string.
 */
package com.tencent.calvaza.ds.kv

object ListenReportItemsDataLevelDBKey : DataSourceLevelDBKey {
    override val value: String
        get() = "report#listen#items#v2"

    override fun toString(): String = "ListenReportItemsDataLevelDBKey(value='$value')"
}
