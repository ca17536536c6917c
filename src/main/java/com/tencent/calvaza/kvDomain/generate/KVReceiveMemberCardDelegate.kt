/*
 * Keeps eight stored fields of a member-card record in memory. Each field is read from the
 * key-value store the first time it is used, and writes are recorded so they can be flushed later.
 * The four non-null fields (received, checkTime, res, day) each keep a nullable backing variable,
 * and their getters fall back to false or 0 when the store yields null. Setters only change the
 * in-memory value and call set() on the field's data entry. Nothing reaches storage until update
 * runs, which sends only the marked entries to the base update. delete removes all eight keys
 * whether or not they are marked.
 */
package com.tencent.calvaza.kvDomain.generate

import com.github.hf.leveldb.util.SimpleWriteBatch
import com.tencent.calvaza.kvDomain.base.KVDomain
import com.tencent.calvaza.kvdomain.annotation.KVDomainDelegate

@KVDomainDelegate
abstract class KVReceiveMemberCardDelegate(
        needLogin: Boolean = true
) : KVDomain(needLogin) {

    /**
     * Name used to look up this field's data entry; the getter, setter, update and delete must all
     * pass the same constant to getData.
     */
    private val RECEIVEDKEY = "received"
    /**
     * Null means "not loaded"; if the store yields null, the cache stays null and every later read
     * queries storage again.
     */
    private var received_real: Boolean? = null
    var received: Boolean
        get() {
            if (received_real == null) {
                received_real = get(generateKey(getData(RECEIVEDKEY).keyList), Boolean::class) as Boolean?
            }
            // An unloaded or missing value reads as false, so callers cannot tell "stored false"
            // from "never stored".
            return received_real ?: false
        }
        set(value) {
            received_real = value
            // Marking the entry set is what makes update include this field; assigning the same
            // value that is already stored still marks it.
            getData(RECEIVEDKEY).set()
        }
    private val CHECKTIMEKEY = "checkTime"
    private var checkTime_real: Long? = null
    var checkTime: Long
        get() {
            if (checkTime_real == null) {
                checkTime_real = get(generateKey(getData(CHECKTIMEKEY).keyList), Long::class) as Long?
            }
            // Missing value reads as 0L.
            return checkTime_real ?: 0L
        }
        set(value) {
            checkTime_real = value
            getData(CHECKTIMEKEY).set()
        }
    private val RESKEY = "res"
    private var res_real: Int? = null
    var res: Int
        get() {
            if (res_real == null) {
                res_real = get(generateKey(getData(RESKEY).keyList), Int::class) as Int?
            }
            return res_real ?: 0
        }
        set(value) {
            res_real = value
            getData(RESKEY).set()
        }
    private val SHOWTEXTKEY = "showText"
    // Nullable values are only read from storage while no value has been set locally.
    var showText: String? = null
        get() {
            if (field == null && !getData(SHOWTEXTKEY).isSet) {
                // A stored null leaves the field null and unmarked, so the next read queries
                // storage again.
                field = get(generateKey(getData(SHOWTEXTKEY).keyList), String::class) as String?
            }
            return field
        }
        set(value) {
            field = value
            getData(SHOWTEXTKEY).set()
        }
    private val DAYKEY = "day"
    private var day_real: Int? = null
    var day: Int
        get() {
            if (day_real == null) {
                day_real = get(generateKey(getData(DAYKEY).keyList), Int::class) as Int?
            }
            return day_real ?: 0
        }
        set(value) {
            day_real = value
            getData(DAYKEY).set()
        }
    private val BUTTONTEXTKEY = "buttonText"
    var buttonText: String? = null
        get() {
            if (field == null && !getData(BUTTONTEXTKEY).isSet) {
                field = get(generateKey(getData(BUTTONTEXTKEY).keyList), String::class) as String?
            }
            return field
        }
        set(value) {
            field = value
            getData(BUTTONTEXTKEY).set()
        }
    private val CARDTEXTKEY = "cardText"
    var cardText: String? = null
        get() {
            if (field == null && !getData(CARDTEXTKEY).isSet) {
                field = get(generateKey(getData(CARDTEXTKEY).keyList), String::class) as String?
            }
            return field
        }
        set(value) {
            field = value
            getData(CARDTEXTKEY).set()
        }
    private val DESCKEY = "desc"
    var desc: String? = null
        get() {
            if (field == null && !getData(DESCKEY).isSet) {
                field = get(generateKey(getData(DESCKEY).keyList), String::class) as String?
            }
            return field
        }
        set(value) {
            field = value
            getData(DESCKEY).set()
        }
    /**
     * Table name handed to the base class for this record.
     */
    override fun getTableName(): String = "KVReceiveMemberCard"

    /**
     * Collects only the fields whose entries are marked set. Fields that were only read, or never
     * touched, are left out of the write.
     */
    override fun update(inputBatch: SimpleWriteBatch?): Boolean {
        val kvMap = linkedMapOf<String, Any?>()
        if (getData(RECEIVEDKEY).isSet) {
            // Reads the cache directly: the entry can only be marked through the setter, which
            // already filled received_real, so no storage read happens here.
            kvMap[generateKey(getData(RECEIVEDKEY).keyList)] = received_real
        }

        if (getData(CHECKTIMEKEY).isSet) {
            kvMap[generateKey(getData(CHECKTIMEKEY).keyList)] = checkTime_real
        }

        if (getData(RESKEY).isSet) {
            kvMap[generateKey(getData(RESKEY).keyList)] = res_real
        }

        if (getData(SHOWTEXTKEY).isSet) {
            // Goes through the getter, but isSet is true here, so the getter returns the local
            // value without querying storage.
            kvMap[generateKey(getData(SHOWTEXTKEY).keyList)] = showText
        }

        if (getData(DAYKEY).isSet) {
            kvMap[generateKey(getData(DAYKEY).keyList)] = day_real
        }

        if (getData(BUTTONTEXTKEY).isSet) {
            kvMap[generateKey(getData(BUTTONTEXTKEY).keyList)] = buttonText
        }

        if (getData(CARDTEXTKEY).isSet) {
            kvMap[generateKey(getData(CARDTEXTKEY).keyList)] = cardText
        }

        if (getData(DESCKEY).isSet) {
            kvMap[generateKey(getData(DESCKEY).keyList)] = desc
        }

        // The linked map keeps declaration order, so entries reach the base update in the same
        // order as the fields above.
        return update(kvMap, inputBatch)
    }

    /**
     * Deletes all eight keys unconditionally. The in-memory caches and set marks are not cleared
     * here, so getters keep returning the old values after a delete.
     */
    override fun delete(inputBatch: SimpleWriteBatch?): Boolean {
        val deleteKeys = mutableListOf<String>()
        deleteKeys.add(generateKey(getData(RECEIVEDKEY).keyList))
        deleteKeys.add(generateKey(getData(CHECKTIMEKEY).keyList))
        deleteKeys.add(generateKey(getData(RESKEY).keyList))
        deleteKeys.add(generateKey(getData(SHOWTEXTKEY).keyList))
        deleteKeys.add(generateKey(getData(DAYKEY).keyList))
        deleteKeys.add(generateKey(getData(BUTTONTEXTKEY).keyList))
        deleteKeys.add(generateKey(getData(CARDTEXTKEY).keyList))
        deleteKeys.add(generateKey(getData(DESCKEY).keyList))
        return delete(deleteKeys, inputBatch)
    }
}
