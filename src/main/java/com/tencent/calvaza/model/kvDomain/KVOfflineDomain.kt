/*
 * Adds an int offlineType field to a KVDomain, read from storage on first use and then cached; a
 * missing value reads as OFFLINE_RELATION_TYPE_DEFAULT.
 */
package com.tencent.calvaza.model.kvDomain

abstract class KVOfflineDomain : KVDomain() {

    /**
     * Writing this property changes only the cache and does not mark the field, unlike
     * setOfflineType.
     */
    protected var offlineType: Int?
        get() = _offlineType
        set(value) { _offlineType = value }

    private var _offlineType: Int? = null

    fun setOfflineType(type: Int) {
        _offlineType = type
        getData("offlineType").set()
    }

    fun getOfflineType(): Int {
        if (_offlineType == null) {
            _offlineType = get(generateKey(getData("offlineType").keyList), Int::class)
        }

        return _offlineType ?: OFFLINE_RELATION_TYPE_DEFAULT
    }

    companion object {

        const val OFFLINE_RELATION_TYPE_DEFAULT = 0
        const val OFFLINE_RELATION_TYPE_ADD = 1
        const val OFFLINE_RELATION_TYPE_DELETE = 2
    }
}
