/*
 * Singleton key with the fixed string "book#review#clean#list", passed to the database as its
 * bytes.
 */
package com.tencent.calvaza.ds.kv

object GlobalNeedCleanReviewBookLevelDBLocalDataKey : DataSourceLevelDBKey {
    override val value: String = "book#review#clean#list"

    override fun toString(): String = "GlobalNeedCleanReviewBookLevelDBLocalDataKey(value='$value')"
}
