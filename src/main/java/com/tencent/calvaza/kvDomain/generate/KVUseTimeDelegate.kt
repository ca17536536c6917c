/*
 * Stores seven time-related values in the "KVUseTime" table. Each value is cached in a nullable
 * backing field that is filled from storage on its first read. Assigning a property changes only
 * that cache and calls set() on the key's data entry. Nothing reaches storage until update() runs:
 * it gathers the entries whose isSet() is true into one map and passes it, with the optional
 * batch, to the base update. delete() builds the keys of all seven entries and removes them
 * together, so callers must call update() after assigning properties if the changes are to
 * persist.
 */
package com.tencent.calvaza.kvDomain.generate

import com.github.hf.leveldb.util.SimpleWriteBatch
import com.tencent.calvaza.kvDomain.base.KVDomain
import com.tencent.calvaza.kvdomain.annotation.KVDomainDelegate

@KVDomainDelegate
internal abstract class KVUseTimeDelegate(needLogin: Boolean = true): KVDomain(needLogin) {

    /**
     * These seven names are the only keys this class reads, writes or deletes. Each one becomes a
     * stored key by passing getData(name).keyList through generateKey().
     */
    private val LASTBOOTTIMEKEY : String = "lastBootTime"

    private val LASTWAKETIMEKEY : String = "lastWakeTime"

    private val TIMECHANGEDKEY : String = "timeChanged"

    private val SERVERTIMEDIFFKEY : String = "serverTimeDiff"

    private val LASTTIMEZONEKEY : String = "lastTimeZone"

    private val LASTTIMEZONECHANGETIMEKEY : String = "lastTimeZoneChangeTime"

    private val TIMEZONEUNUSUALCHANGEDKEY : String = "timeZoneUnUsualChanged"


    override fun getTableName(): String {
        return "KVUseTime"
    }

    /**
     * Deletes all seven entries whether or not they were ever set, but leaves the cached fields as
     * they are, so later reads still return the old in-memory values.
     */
    override fun delete(inputBatch: SimpleWriteBatch?): Boolean {
        val list: MutableList<String> = mutableListOf()
        list.add(generateKey(getData(LASTBOOTTIMEKEY).keyList))
        list.add(generateKey(getData(LASTWAKETIMEKEY).keyList))
        list.add(generateKey(getData(TIMECHANGEDKEY).keyList))
        list.add(generateKey(getData(SERVERTIMEDIFFKEY).keyList))
        list.add(generateKey(getData(LASTTIMEZONEKEY).keyList))
        list.add(generateKey(getData(LASTTIMEZONECHANGETIMEKEY).keyList))
        list.add(generateKey(getData(TIMEZONEUNUSUALCHANGEDKEY).keyList))
        return delete(list, inputBatch)
    }
    var lastBootTime: Long
        get() {
            // When no value is stored, the cache stays null, so every read repeats the storage
            // lookup until a value is assigned. Meanwhile the getter returns 0L.
            if (lastBootTime_real == null) {
                lastBootTime_real = get(generateKey(getData(LASTBOOTTIMEKEY).keyList),Long::class) as Long?
            }
            return lastBootTime_real ?: (0L)
        }
        set(value) {
            // Until update() runs, the cache holds the only copy of the value. Calling set() on
            // the data entry is what makes update() include this key.
            lastBootTime_real = value
            getData(LASTBOOTTIMEKEY).set()
        }
    private  var lastBootTime_real : Long? = null
    var lastTimeZone: String
        get() {
            if (lastTimeZone_real == null) {
                lastTimeZone_real = get(generateKey(getData(LASTTIMEZONEKEY).keyList),String::class) as String?
            }
            return lastTimeZone_real ?: ("")
        }
        set(value) {
            lastTimeZone_real = value
            getData(LASTTIMEZONEKEY).set()
        }
    private  var lastTimeZone_real : String? = null
    var lastTimeZoneChangeTime: Long
        get() {
            if (lastTimeZoneChangeTime_real == null) {
                lastTimeZoneChangeTime_real = get(generateKey(getData(LASTTIMEZONECHANGETIMEKEY).keyList),Long::class) as Long?
            }
            return lastTimeZoneChangeTime_real ?: (0L)
        }
        set(value) {
            lastTimeZoneChangeTime_real = value
            getData(LASTTIMEZONECHANGETIMEKEY).set()
        }
    private  var lastTimeZoneChangeTime_real : Long? = null
    var lastWakeTime: Long
        get() {
            if (lastWakeTime_real == null) {
                lastWakeTime_real = get(generateKey(getData(LASTWAKETIMEKEY).keyList),Long::class) as Long?
            }
            return lastWakeTime_real ?: (0L)
        }
        set(value) {
            lastWakeTime_real = value
            getData(LASTWAKETIMEKEY).set()
        }
    private  var lastWakeTime_real : Long? = null
    var serverTimeDiff: Boolean
        get() {
            if (serverTimeDiff_real == null) {
                serverTimeDiff_real = get(generateKey(getData(SERVERTIMEDIFFKEY).keyList),Boolean::class) as Boolean?
            }
            // A missing flag reads as false, so callers cannot tell an unset flag from one
            // explicitly stored as false.
            return serverTimeDiff_real ?: (false)
        }
        set(value) {
            serverTimeDiff_real = value
            getData(SERVERTIMEDIFFKEY).set()
        }
    private  var serverTimeDiff_real : Boolean? = null
    var timeChanged: Boolean
        get() {
            if (timeChanged_real == null) {
                timeChanged_real = get(generateKey(getData(TIMECHANGEDKEY).keyList),Boolean::class) as Boolean?
            }
            return timeChanged_real ?: (false)
        }
        set(value) {
            timeChanged_real = value
            getData(TIMECHANGEDKEY).set()
        }
    private  var timeChanged_real : Boolean? = null
    var timeZoneUnUsualChanged: Boolean
        get() {
            if (timeZoneUnUsualChanged_real == null) {
                timeZoneUnUsualChanged_real = get(generateKey(getData(TIMEZONEUNUSUALCHANGEDKEY).keyList),Boolean::class) as Boolean?
            }
            return timeZoneUnUsualChanged_real ?: (false)
        }
        set(value) {
            timeZoneUnUsualChanged_real = value
            getData(TIMEZONEUNUSUALCHANGEDKEY).set()
        }
    private  var timeZoneUnUsualChanged_real : Boolean? = null

    /**
     * An entry goes into the map only when its isSet() is true, so properties that were only read
     * are never written back. The written value comes straight from the cached field, not through
     * the getter.
     */
    override fun update(inputBatch: SimpleWriteBatch?): Boolean {
        val map: MutableMap<String, Any?> = mutableMapOf()
        if(getData(LASTBOOTTIMEKEY).isSet()){
            map[generateKey(getData(LASTBOOTTIMEKEY).keyList)] = lastBootTime_real
        }
        if(getData(LASTWAKETIMEKEY).isSet()){
            map[generateKey(getData(LASTWAKETIMEKEY).keyList)] = lastWakeTime_real
        }
        if(getData(TIMECHANGEDKEY).isSet()){
            map[generateKey(getData(TIMECHANGEDKEY).keyList)] = timeChanged_real
        }
        if(getData(SERVERTIMEDIFFKEY).isSet()){
            map[generateKey(getData(SERVERTIMEDIFFKEY).keyList)] = serverTimeDiff_real
        }
        if(getData(LASTTIMEZONEKEY).isSet()){
            map[generateKey(getData(LASTTIMEZONEKEY).keyList)] = lastTimeZone_real
        }
        if(getData(LASTTIMEZONECHANGETIMEKEY).isSet()){
            map[generateKey(getData(LASTTIMEZONECHANGETIMEKEY).keyList)] = lastTimeZoneChangeTime_real
        }
        if(getData(TIMEZONEUNUSUALCHANGEDKEY).isSet()){
            map[generateKey(getData(TIMEZONEUNUSUALCHANGEDKEY).keyList)] = timeZoneUnUsualChanged_real
        }
        // Returns whatever the base update reports for the collected map, which is empty when no
        // entry is set.
        return update(map, inputBatch)
    }


}
