/*
 * Singleton key for player tracing report items; the getter returns a constant string each time.
 */
package com.tencent.calvaza.ds.kv

object PlayerTracingReportItemsDataLevelDBKey : DataSourceLevelDBKey {
    override val value: String
        get() = "report#player#tracing#items#v1"

    override fun toString(): String = "PlayerTracingReportItemsDataLevelDBKey(value='$value')"
}
