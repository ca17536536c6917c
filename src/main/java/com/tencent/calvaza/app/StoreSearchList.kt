/*
 * Search entries from a sync, with lookup of one entry by subType.
 */
package com.tencent.calvaza.app

import com.tencent.calvaza.modelComponent.networkDomain.GlobalListInfo

class StoreSearchList : GlobalListInfo<StoreSearchData>() {

    override var updated: List<StoreSearchData>? = null

    override var data: List<StoreSearchData>? = null

    /**
     * 返回对应访问的Search 搜索结构
     */
    fun getStoreSearchData(subType: Int): StoreSearchData? {
        // Returns the first match in data only; updated is never searched. Null, empty or
        // unmatched data gives null.
        if (data != null && data!!.isNotEmpty()) {
            for (s in data!!) {
                if (s.subType == subType) {
                    return s
                }
            }
        }
        return null
    }
}
