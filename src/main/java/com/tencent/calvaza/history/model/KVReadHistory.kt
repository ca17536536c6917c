/*
 * Persists a list of Int ids as a double-push list domain, stored in one of two tables and keys
 * chosen by isJoinRecord.
 */
package com.tencent.calvaza.history.model

import com.tencent.calvaza.model.kvDomain.KVDoublePushListDomain

class KVReadHistory(val isJoinRecord : Boolean) : KVDoublePushListDomain<Int>() {
    override fun getListItemClsNameForParse(): Class<Int> = Int::class.java

    /**
     * Join records use the table ending in 2, all others the one ending in 1.
     */
    override fun getTableName() = "ReadHistory-" + (if (isJoinRecord) 2 else 1)

    override fun getCommonKeyList(): List<Any> = listOf("ReadHistory", isJoinRecord)
}
