/*
 * Singleton key whose value getter returns the same constant string on every access, and toString
 * echoes it.
 */
package com.tencent.calvaza.ds.kv

/**
 * 全局-阅读过的其他类型书籍的 bookId 集合
 */
object GlobalReadOtherTypeBookIdLevelDBLocalDataKey : DataSourceLevelDBKey {
    override val value: String
        get() = "book#read#otherType"

    override fun toString(): String = "GlobalReadOtherTypeBookIdLevelDBLocalDataKey(value='$value')"
}
