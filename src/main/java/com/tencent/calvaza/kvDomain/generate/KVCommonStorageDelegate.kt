/*
 * Stores one generic record of seven nullable scalar properties and one list of ScreenADInfo, each
 * mapped to its own key-value entry. A scalar loads lazily only while its cache is null and its
 * key is not yet flagged as set, so assigning null keeps null instead of reloading the old value.
 * update writes only the flagged entries, reading scalars through their getters and the list
 * through its cached wrapper. delete removes all eight keys in one call.
 */
package com.tencent.calvaza.kvDomain.generate

import com.alibaba.fastjson.JSON
import com.github.hf.leveldb.util.SimpleWriteBatch
import com.tencent.calvaza.kvDomain.base.KVDomain
import com.tencent.calvaza.kvDomain.base.KVMutableList
import com.tencent.calvaza.kvDomain.customize.ScreenADInfo
import com.tencent.calvaza.kvdomain.annotation.KVDomainDelegate

/**
 * Left abstract; needLogin defaults to true and is forwarded to KVDomain.
 */
@KVDomainDelegate
abstract class KVCommonStorageDelegate(needLogin: Boolean = true) : KVDomain(needLogin) {
    private val CACHEFILEKEY = "cacheFile"
    private var cacheFile_real : String? = null
    private val INTVALUEKEY = "intValue"
    private var intValue_real : Int? = null
    private val FLOATVALUEKEY = "floatValue"
    private var floatValue_real : Float? = null
    private val DOUBLEVALUEKEY = "doubleValue"
    private var doubleValue_real : Double? = null
    private val LONGVALUEKEY = "longValue"
    private var longValue_real : Long? = null
    private val STRINGVALUEKEY = "stringValue"
    private var stringValue_real : String? = null
    private val BOOLEANVALUEKEY = "booleanValue"
    private var booleanValue_real : Boolean? = null
    private val SCREENADINFOKEY = "screenADInfo"
    private var screenADInfo_real : MutableList<ScreenADInfo>? = null
    //------------------cacheFile---------------
    public var cacheFile : String?
        get() {
            // The isSet check lets a value be cleared: after cacheFile = null the flag is set, so
            // this read returns null without fetching, and update writes null for the key.
            if (cacheFile_real == null && !getData(CACHEFILEKEY).isSet()) {
                cacheFile_real = get(generateKey(getData(CACHEFILEKEY).getKeyList()), String::class) as String?
            }
            return cacheFile_real
        }
        set(value) {
            cacheFile_real = value
            getData(CACHEFILEKEY).set()
        }
    //------------------intValue---------------
    public var intValue : Int?
        get() {
            // Example: with nothing stored or assigned, every read queries the store and returns
            // null; after intValue = 3 the cache holds 3 and no fetch happens.
            if (intValue_real == null && !getData(INTVALUEKEY).isSet()) {
                intValue_real = get(generateKey(getData(INTVALUEKEY).getKeyList()), Int::class) as Int?
            }
            return intValue_real
        }
        set(value) {
            intValue_real = value
            getData(INTVALUEKEY).set()
        }
    //------------------floatValue---------------
    public var floatValue : Float?
        get() {
            if (floatValue_real == null && !getData(FLOATVALUEKEY).isSet()) {
                floatValue_real = get(generateKey(getData(FLOATVALUEKEY).getKeyList()), Float::class) as Float?
            }
            return floatValue_real
        }
        set(value) {
            floatValue_real = value
            getData(FLOATVALUEKEY).set()
        }
    //------------------doubleValue---------------
    public var doubleValue : Double?
        get() {
            if (doubleValue_real == null && !getData(DOUBLEVALUEKEY).isSet()) {
                doubleValue_real = get(generateKey(getData(DOUBLEVALUEKEY).getKeyList()), Double::class) as Double?
            }
            return doubleValue_real
        }
        set(value) {
            doubleValue_real = value
            getData(DOUBLEVALUEKEY).set()
        }
    //------------------longValue---------------
    public var longValue : Long?
        get() {
            if (longValue_real == null && !getData(LONGVALUEKEY).isSet()) {
                longValue_real = get(generateKey(getData(LONGVALUEKEY).getKeyList()), Long::class) as Long?
            }
            return longValue_real
        }
        set(value) {
            longValue_real = value
            getData(LONGVALUEKEY).set()
        }
    //------------------stringValue---------------
    public var stringValue : String?
        get() {
            if (stringValue_real == null && !getData(STRINGVALUEKEY).isSet()) {
                // The fetched value is cast to String?, so a stored value of another type throws
                // ClassCastException here.
                stringValue_real = get(generateKey(getData(STRINGVALUEKEY).getKeyList()), String::class) as String?
            }
            return stringValue_real
        }
        set(value) {
            stringValue_real = value
            getData(STRINGVALUEKEY).set()
        }
    //------------------booleanValue---------------
    public var booleanValue : Boolean?
        get() {
            if (booleanValue_real == null && !getData(BOOLEANVALUEKEY).isSet()) {
                booleanValue_real = get(generateKey(getData(BOOLEANVALUEKEY).getKeyList()), Boolean::class) as Boolean?
            }
            return booleanValue_real
        }
        set(value) {
            booleanValue_real = value
            getData(BOOLEANVALUEKEY).set()
        }
    //------------------screenADInfo---------------
    public var screenADInfo : MutableList<ScreenADInfo>
        get() {
            // Unlike the scalar getters, only a null cache triggers the load here; the set flag is
            // not consulted.
            if (screenADInfo_real == null) {
                val rawValue = get(generateKey(getData(SCREENADINFOKEY).getKeyList()))
                // Parsed into ScreenADInfo objects; absent text becomes an empty string, and a
                // null parse result becomes an empty list on the next line.
                val deserializeValue = JSON.parseArray(rawValue ?: "", ScreenADInfo::class.java)
                screenADInfo_real = KVMutableList.obtain(getTableName(), SCREENADINFOKEY, getData(SCREENADINFOKEY), deserializeValue ?: mutableListOf<ScreenADInfo>())
            }
            return screenADInfo_real!!
        }
        set(value) {
            // Wraps the assigned list with this key's data entry and flags the key, so update
            // writes the whole list.
            screenADInfo_real = KVMutableList.obtain(getTableName(), SCREENADINFOKEY, getData(SCREENADINFOKEY), value)
            getData(SCREENADINFOKEY).set()
        }
    /**
     * Removes all eight keys regardless of flags. Caches and flags are not reset, so getters keep
     * returning their pre-delete values on this object.
     */
    protected override fun delete(inputBatch: SimpleWriteBatch?): Boolean {
        val kvList = mutableListOf<String>()
        kvList.add(generateKey(getData(CACHEFILEKEY).getKeyList()))
        kvList.add(generateKey(getData(INTVALUEKEY).getKeyList()))
        kvList.add(generateKey(getData(FLOATVALUEKEY).getKeyList()))
        kvList.add(generateKey(getData(DOUBLEVALUEKEY).getKeyList()))
        kvList.add(generateKey(getData(LONGVALUEKEY).getKeyList()))
        kvList.add(generateKey(getData(STRINGVALUEKEY).getKeyList()))
        kvList.add(generateKey(getData(BOOLEANVALUEKEY).getKeyList()))
        kvList.add(generateKey(getData(SCREENADINFOKEY).getKeyList()))
        return delete(kvList,inputBatch)
    }
    /**
     * Scalars are read through their getters; because each flag is set, every getter returns its
     * cache without a fetch, including a cached null.
     */
    protected override fun update(inputBatch: SimpleWriteBatch?): Boolean {
        val kvMap = mutableMapOf<String,Any?>()
        if (getData(CACHEFILEKEY).isSet()) {
            kvMap[generateKey(getData(CACHEFILEKEY).getKeyList())] = cacheFile
        }
        if (getData(INTVALUEKEY).isSet()) {
            kvMap[generateKey(getData(INTVALUEKEY).getKeyList())] = intValue
        }
        if (getData(FLOATVALUEKEY).isSet()) {
            kvMap[generateKey(getData(FLOATVALUEKEY).getKeyList())] = floatValue
        }
        if (getData(DOUBLEVALUEKEY).isSet()) {
            kvMap[generateKey(getData(DOUBLEVALUEKEY).getKeyList())] = doubleValue
        }
        if (getData(LONGVALUEKEY).isSet()) {
            kvMap[generateKey(getData(LONGVALUEKEY).getKeyList())] = longValue
        }
        if (getData(STRINGVALUEKEY).isSet()) {
            kvMap[generateKey(getData(STRINGVALUEKEY).getKeyList())] = stringValue
        }
        if (getData(BOOLEANVALUEKEY).isSet()) {
            kvMap[generateKey(getData(BOOLEANVALUEKEY).getKeyList())] = booleanValue
        }
        if (getData(SCREENADINFOKEY).isSet()) {
            // Uses the field directly, so the map holds the KVMutableList wrapper and no load is
            // triggered.
            kvMap[generateKey(getData(SCREENADINFOKEY).getKeyList())] = screenADInfo_real
        }
        return update(kvMap,inputBatch)
    }
    /**
     * Table name passed to KVMutableList.obtain for screenADInfo.
     */
    override fun getTableName(): String {
        return "KVCommonStorage"
    }
}
