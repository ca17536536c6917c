/*
 * Constant key string for a single global flag; as an object, one instance serves all callers.
 */
package com.tencent.calvaza.ds.kv

/**
 * 判断全局，是否有点按过分享的编辑按钮
 */
object GlobalShareHasClickEditLevelDBLocalDataKey : DataSourceLevelDBKey {
    override val value: String
        get() = "share#edit#click"

    override fun toString(): String = "GlobalShareHasClickEditLevelDBLocalDataKey(value='$value')"
}
