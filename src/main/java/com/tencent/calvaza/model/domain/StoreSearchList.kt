/*
 * Search entry list that looks up an entry by sub-kind and reports updates as unhandled.
 */
package com.tencent.calvaza.model.domain

import com.tencent.moai.database.sqlite.SQLiteDatabase

class StoreSearchList : GlobalListInfo<StoreSearchData>() {
    /**
     * Matches on subType, not type; returns null for empty data or no match.
     */
    fun getStoreSearchData(type : Int) : StoreSearchData? {
        if (data == null || data.isEmpty()) {
            return null
        }
        return data.filter { it.subType == type }.firstOrNull()
    }

    override fun handleUpdated(db: SQLiteDatabase?, datas: MutableList<StoreSearchData>?): Boolean {
        return false
    }
}
