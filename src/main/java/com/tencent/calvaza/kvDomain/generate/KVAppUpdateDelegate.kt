/*
 * Persists app-update settings as separate key-value entries in the KVAppUpdate table, reading
 * each one lazily through KVDomain's get and generateKey. Every setter caches the value and flags
 * its entry with getData(key).set(). update then gathers only the flagged entries into one map for
 * a single call, while delete always lists all thirteen keys. String properties keep the value in
 * their backing field, whereas Int and Boolean ones keep a nullable _real copy so the getter can
 * return a default without storing it. Storage is queried again on each read until a value is
 * found or assigned.
 */
package com.tencent.calvaza.kvDomain.generate

import com.github.hf.leveldb.util.SimpleWriteBatch
import com.tencent.calvaza.kvDomain.base.KVDomain
import com.tencent.calvaza.kvdomain.annotation.KVDomainDelegate

/**
 * Subclasses inherit all storage logic; the constructor only forwards needLogin to KVDomain.
 */
@KVDomainDelegate
abstract class KVAppUpdateDelegate(needLogin: Boolean = true) : KVDomain(needLogin) {

    /**
     * Storage is consulted only while the field is null and the entry is unflagged, so after
     * updateUrl = null a read returns null instead of the stored URL.
     */
    var updateUrl: String? = null
        get() {
            if (field == null && !getData(UPDATEURLKEY).isSet) {
                field = get(generateKey(getData(UPDATEURLKEY).keyList), String::class) as String?
            }
            return field
        }
        set(value) {
            field = value
            getData(UPDATEURLKEY).set()
        }

    var noticeTitle: String? = null
        get() {
            if (field == null && !getData(NOTICETITLEKEY).isSet) {
                field = get(generateKey(getData(NOTICETITLEKEY).keyList), String::class) as String?
            }
            return field
        }
        set(value) {
            field = value
            getData(NOTICETITLEKEY).set()
        }

    var noticeWord: String? = null
        get() {
            if (field == null && !getData(NOTICEWORDKEY).isSet) {
                field = get(generateKey(getData(NOTICEWORDKEY).keyList), String::class) as String?
            }
            return field
        }
        set(value) {
            field = value
            getData(NOTICEWORDKEY).set()
        }

    /**
     * Cache for noticeInterval; null means not loaded yet or absent from storage, and update
     * writes this raw value rather than the defaulted getter result.
     */
    private var noticeInterval_real: Int? = null
    var noticeInterval: Int
        get() = if (noticeInterval_real == null) {
            noticeInterval_real = get(generateKey(getData(NOTICEINTERVALKEY).keyList), Int::class) as Int?
            noticeInterval_real ?: 86400
        } else {
            noticeInterval_real ?: 86400
        }
        set(value) {
            noticeInterval_real = value
            getData(NOTICEINTERVALKEY).set()
        }

    var updateVersionName: String? = null
        get() {
            if (field == null && !getData(UPDATEVERSIONNAMEKEY).isSet) {
                field = get(generateKey(getData(UPDATEVERSIONNAMEKEY).keyList), String::class) as String?
            }
            return field
        }
        set(value) {
            field = value
            getData(UPDATEVERSIONNAMEKEY).set()
        }

    private var updateVersionCode_real: Int? = null
    /**
     * Defaults to 0 when nothing is stored, following the same load-when-found rule as
     * noticeInterval.
     */
    var updateVersionCode: Int
        get() = if (updateVersionCode_real == null) {
            updateVersionCode_real = get(generateKey(getData(UPDATEVERSIONCODEKEY).keyList), Int::class) as Int?
            updateVersionCode_real ?: 0
        } else {
            updateVersionCode_real ?: 0
        }
        set(value) {
            updateVersionCode_real = value
            getData(UPDATEVERSIONCODEKEY).set()
        }

    private var osVerStart_real: Int? = null
    /**
     * Both OS bounds default to 0 when unstored; nothing in this class checks that osVerStart is
     * at most osVerEnd.
     */
    var osVerStart: Int
        get() = if (osVerStart_real == null) {
            osVerStart_real = get(generateKey(getData(OSVERSTARTKEY).keyList), Int::class) as Int?
            osVerStart_real ?: 0
        } else {
            osVerStart_real ?: 0
        }
        set(value) {
            osVerStart_real = value
            getData(OSVERSTARTKEY).set()
        }

    private var osVerEnd_real: Int? = null
    var osVerEnd: Int
        get() = if (osVerEnd_real == null) {
            osVerEnd_real = get(generateKey(getData(OSVERENDKEY).keyList), Int::class) as Int?
            osVerEnd_real ?: 0
        } else {
            osVerEnd_real ?: 0
        }
        set(value) {
            osVerEnd_real = value
            getData(OSVERENDKEY).set()
        }

    private var updateNoticeType_real: Int? = null
    var updateNoticeType: Int
        get() = if (updateNoticeType_real == null) {
            updateNoticeType_real = get(generateKey(getData(UPDATENOTICETYPEKEY).keyList), Int::class) as Int?
            updateNoticeType_real ?: -1
        } else {
            updateNoticeType_real ?: -1
        }
        set(value) {
            updateNoticeType_real = value
            getData(UPDATENOTICETYPEKEY).set()
        }

    private var productId_real: Int? = null
    var productId: Int
        get() = if (productId_real == null) {
            productId_real = get(generateKey(getData(PRODUCTIDKEY).keyList), Int::class) as Int?
            productId_real ?: 0
        } else {
            productId_real ?: 0
        }
        set(value) {
            productId_real = value
            getData(PRODUCTIDKEY).set()
        }

    private var updateUrlType_real: Int? = null
    /**
     * Also falls back to -1 when no value is stored.
     */
    var updateUrlType: Int
        get() = if (updateUrlType_real == null) {
            updateUrlType_real = get(generateKey(getData(UPDATEURLTYPEKEY).keyList), Int::class) as Int?
            updateUrlType_real ?: -1
        } else {
            updateUrlType_real ?: -1
        }
        set(value) {
            updateUrlType_real = value
            getData(UPDATEURLTYPEKEY).set()
        }

    /**
     * A String like updateUrl, so it has no default and a missing entry reads as null.
     */
    var updatePackageSize: String? = null
        get() {
            if (field == null && !getData(UPDATEPACKAGESIZEKEY).isSet) {
                field = get(generateKey(getData(UPDATEPACKAGESIZEKEY).keyList), String::class) as String?
            }
            return field
        }
        set(value) {
            field = value
            getData(UPDATEPACKAGESIZEKEY).set()
        }

    private var updateSystem_real: Boolean? = null
    /**
     * Reads as false when nothing is stored; the cache is a nullable Boolean so that unloaded can
     * be told apart from a stored false.
     */
    var updateSystem: Boolean
        get() = if (updateSystem_real == null) {
            updateSystem_real = get(generateKey(getData(UPDATESYSTEMKEY).keyList), Boolean::class) as Boolean?
            updateSystem_real ?: false
        } else {
            updateSystem_real ?: false
        }
        set(value) {
            updateSystem_real = value
            getData(UPDATESYSTEMKEY).set()
        }

    /**
     * Each name is the only handle passed to getData for its property and is shared by the getter,
     * setter, delete and update, so all four must use the same constant.
     */
    private val UPDATEURLKEY = "updateUrl"
    private val NOTICETITLEKEY = "noticeTitle"
    private val NOTICEWORDKEY = "noticeWord"
    private val NOTICEINTERVALKEY = "noticeInterval"
    private val UPDATEVERSIONNAMEKEY = "updateVersionName"
    private val UPDATEVERSIONCODEKEY = "updateVersionCode"
    private val OSVERSTARTKEY = "osVerStart"
    private val OSVERENDKEY = "osVerEnd"
    private val UPDATENOTICETYPEKEY = "updateNoticeType"
    private val PRODUCTIDKEY = "productId"
    private val UPDATEURLTYPEKEY = "updateUrlType"
    private val UPDATEPACKAGESIZEKEY = "updatePackageSize"
    private val UPDATESYSTEMKEY = "updateSystem"

    override fun getTableName(): String {
        return "KVAppUpdate"
    }

    /**
     * Collects the keys of all thirteen properties, whether or not they were ever set or loaded,
     * and passes them with inputBatch to KVDomain's delete(keys, batch).
     */
    override fun delete(inputBatch: SimpleWriteBatch?): Boolean {
        val keys = ArrayList<String>()
        keys.add(generateKey(getData(UPDATEURLKEY).keyList))
        keys.add(generateKey(getData(NOTICETITLEKEY).keyList))
        keys.add(generateKey(getData(NOTICEWORDKEY).keyList))
        keys.add(generateKey(getData(NOTICEINTERVALKEY).keyList))
        keys.add(generateKey(getData(UPDATEVERSIONNAMEKEY).keyList))
        keys.add(generateKey(getData(UPDATEVERSIONCODEKEY).keyList))
        keys.add(generateKey(getData(OSVERSTARTKEY).keyList))
        keys.add(generateKey(getData(OSVERENDKEY).keyList))
        keys.add(generateKey(getData(UPDATENOTICETYPEKEY).keyList))
        keys.add(generateKey(getData(PRODUCTIDKEY).keyList))
        keys.add(generateKey(getData(UPDATEURLTYPEKEY).keyList))
        keys.add(generateKey(getData(UPDATEPACKAGESIZEKEY).keyList))
        keys.add(generateKey(getData(UPDATESYSTEMKEY).keyList))
        return delete(keys, inputBatch)
    }

    /**
     * Builds the map only from flagged entries, so untouched properties are not rewritten. For
     * example, after setting only noticeInterval = 3600 the map holds a single entry with 3600.
     */
    override fun update(inputBatch: SimpleWriteBatch?): Boolean {
        val toUpdate = mutableMapOf<String, Any?>()
        if (getData(UPDATEURLKEY).isSet) {
            // String values go through the getter, which skips storage because the flag is set, so
            // the cached value, even null, is what gets mapped.
            toUpdate[generateKey(getData(UPDATEURLKEY).keyList)] = updateUrl
        }
        if (getData(NOTICETITLEKEY).isSet) {
            toUpdate[generateKey(getData(NOTICETITLEKEY).keyList)] = noticeTitle
        }
        if (getData(NOTICEWORDKEY).isSet) {
            toUpdate[generateKey(getData(NOTICEWORDKEY).keyList)] = noticeWord
        }
        if (getData(NOTICEINTERVALKEY).isSet) {
            // Uses the raw _real field so the 86400 default is never persisted unasked. It is
            // non-null here because, in this class, only the setter raises the flag.
            toUpdate[generateKey(getData(NOTICEINTERVALKEY).keyList)] = noticeInterval_real
        }
        if (getData(UPDATEVERSIONNAMEKEY).isSet) {
            toUpdate[generateKey(getData(UPDATEVERSIONNAMEKEY).keyList)] = updateVersionName
        }
        if (getData(UPDATEVERSIONCODEKEY).isSet) {
            toUpdate[generateKey(getData(UPDATEVERSIONCODEKEY).keyList)] = updateVersionCode_real
        }
        if (getData(OSVERSTARTKEY).isSet) {
            toUpdate[generateKey(getData(OSVERSTARTKEY).keyList)] = osVerStart_real
        }
        if (getData(OSVERENDKEY).isSet) {
            toUpdate[generateKey(getData(OSVERENDKEY).keyList)] = osVerEnd_real
        }
        if (getData(UPDATENOTICETYPEKEY).isSet) {
            toUpdate[generateKey(getData(UPDATENOTICETYPEKEY).keyList)] = updateNoticeType_real
        }
        if (getData(PRODUCTIDKEY).isSet) {
            toUpdate[generateKey(getData(PRODUCTIDKEY).keyList)] = productId_real
        }
        if (getData(UPDATEURLTYPEKEY).isSet) {
            toUpdate[generateKey(getData(UPDATEURLTYPEKEY).keyList)] = updateUrlType_real
        }
        if (getData(UPDATEPACKAGESIZEKEY).isSet) {
            toUpdate[generateKey(getData(UPDATEPACKAGESIZEKEY).keyList)] = updatePackageSize
        }
        if (getData(UPDATESYSTEMKEY).isSet) {
            toUpdate[generateKey(getData(UPDATESYSTEMKEY).keyList)] = updateSystem_real
        }
        return update(toUpdate, inputBatch)
    }
}
