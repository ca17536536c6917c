/*
 * A store search list that turns every element of data and updated into a StoreSearchData as it is
 * assigned. getStoreSearchData then searches the wrapped data list by subType. The secondary
 * constructor copies each field from another StoreSearchListInterface. Because data and updated
 * pass through their setters, the copy holds newly built StoreSearchData objects.
 */
package com.tencent.calvaza.accountservice.model

import com.tencent.calvaza.accountservice.domain.StoreSearchData
import com.tencent.calvaza.accountservice.domain.StoreSearchDataInterface
import com.tencent.calvaza.modelComponent.network.GlobalListInfo

/**
 * 商城搜索列表
 */
class StoreSearchList() : GlobalListInfo<StoreSearchDataInterface>(), StoreSearchListInterface {

    /**
     * Null stays null. A non-null list is replaced by a new list with one StoreSearchData built
     * from each element, in the same order.
     */
    override var data: List<StoreSearchDataInterface>? = null
        set(value) {
            field = if (value != null) {
                value.map {
                    StoreSearchData(it)
                }
            } else {
                null
            }
        }

    /**
     * Same wrapping as data, so an empty list stays an empty list.
     */
    override var updated: List<StoreSearchDataInterface>? = null
        set(value) {
            field = if (value != null) {
                value.map {
                    StoreSearchData(it)
                }
            } else {
                null
            }
        }

    /**
     * Returns the first item whose subType equals storeType. For example, with subTypes [2, 5, 5]
     * and storeType 5 it returns the second item. It returns null when data is null or empty, or
     * when nothing matches.
     */
    override fun getStoreSearchData(storeType: Int): StoreSearchDataInterface? {
        data?.let {
            if (it.isNotEmpty()) {
                for (item in it) {
                    if (item.subType == storeType) {
                        return item
                    }
                }
            }
        }
        return null
    }

    /**
     * Only data and updated use the wrapping setters declared here; the other fields are assigned
     * as they come.
     */
    constructor(impl: StoreSearchListInterface) : this() {
        this.data = impl.data
        this.hasMore = impl.hasMore
        this.isClearAll = impl.isClearAll
        this.listInfoId = impl.listInfoId
        this.removed = impl.removed
        this.synckey = impl.synckey
        this.syncver = impl.syncver
        this.totalCount = impl.totalCount
        this.updated = impl.updated
    }
}
