/*
 * Concrete storage domain built from one caller-supplied key, which it returns through
 * getCommonKeyList to the inherited KVCommonStorageDelegate properties.
 */
package com.tencent.calvaza.kvDomain.generate

import com.tencent.calvaza.kvDomain.customize.ScreenADInfo
import com.tencent.calvaza.kvdomain.annotation.KVDomainClass

@KVDomainClass
class KVCommonStorage(key : String) : KVCommonStorageDelegate() {

    private var ownCacheFile : String? = null
    private var ownIntValue : Int? = null
    private var ownFloatValue : Float? = null
    private var ownDoubleValue : Double? = null
    private var ownLongValue : Long? = null
    private var ownStringValue : String? = null
    private var ownBooleanValue : Boolean? = null
    private var ownScreenADInfo : MutableList<ScreenADInfo> = emptyMutableList()
    /**
     * Built once per instance from the constructor key; getCommonKeyList returns this same list
     * object on every call.
     */
    private val commonKeyList = mutableListOf<Any>(key)
    protected override fun getCommonKeyList(): List<Any> {
        return commonKeyList
    }
}
