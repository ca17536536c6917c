/*
 * Stores a fragment record id and an activity record id for each vid, each with an argument list,
 * as four fields of one KVDomain table. Each getter reads its field from storage on first use and
 * caches it. Setters and clear calls replace the cache and mark the field, and update writes only
 * the marked fields. getFiledName maps each written value back to its field name. Each argument
 * keeps its value with an int type code from convertToIntType, which convertToClassType turns back
 * into a class. The companion's get hands out one instance, which it replaces when a different vid
 * is asked for.
 */
package com.tencent.calvaza.model.kvDomain

import com.alibaba.fastjson.JSON
import com.github.hf.leveldb.util.SimpleWriteBatch
import com.qmuiteam.qmui.arch.record.RecordArgumentEditor

class KVLatestVisitStorage private constructor(val vid: String) : KVDomain() {

    /**
     * The no-argument constructor and mutable fields let JSON.parseArray create instances when
     * stored arguments are read.
     */
    class Argument() {
        var name: String = ""
        var value: Any? = null
        /**
         * Code from convertToIntType: 1 Int, 2 Boolean, 3 Long, 4 Float, 5 String; 0 until
         * assigned.
         */
        var type: Int = 0

        constructor(name: String, value: Any, type: Int) : this() {
            this.name = name
            this.value = value
            this.type = type
        }
    }

    /**
     * Null means not yet read, and a stored miss leaves it null, so the next call reads storage
     * again and -1 is returned meanwhile.
     */
    private var cachedFragmentRecordId: Int? = null
    private var fragmentArguments: List<Argument>? = null
    private var cachedActivityRecordId: Int? = null
    private var activityArguments: List<Argument>? = null


    override fun getCommonKeyList(): List<Any> {
        return listOf(vid)
    }
    override fun getTableName(): String {
        return "LatestVisitStorage"
    }

    /**
     * -1 when nothing is stored or cached.
     */
    var fragmentRecordId: Int
        get() = getFragmentRecordIdValue()
        set(id) = setFragmentRecordIdValue(id)

    var activityRecordId: Int
        get() = getActivityRecordIdValue()
        set(id) = setActivityRecordIdValue(id)

    private fun getFragmentRecordIdValue(): Int {
        if (cachedFragmentRecordId == null) {
            cachedFragmentRecordId = get(generateKey(getData("fragmentId").keyList), Int::class)
        }
        return cachedFragmentRecordId ?: -1
    }

    private fun setFragmentRecordIdValue(id: Int) {
        cachedFragmentRecordId = id
        getData("fragmentId").set()
    }

    fun getFragmentArguments(): List<Argument> {
        if (fragmentArguments == null) {
            val strVal = get(generateKey(getData("fragmentArgs").keyList))
            // If parsing yields null, the getter returns fragmentEmpty while the field stays null,
            // so the next call reads and parses again.
            fragmentArguments = JSON.parseArray(strVal ?: "", Argument::class.java)
        }
        return fragmentArguments ?: fragmentEmpty
    }



    fun setFragmentArguments(arguments: Map<String, RecordArgumentEditor.Argument<*>>) {
        // An entry whose type is not among the five supported classes makes convertToIntType throw
        // before the field is marked.
        fragmentArguments = arguments.map { (key, argument) -> Argument(key, argument.value,convertToIntType(argument.type)) }
        getData("fragmentArgs").set()
    }

    fun clearFragmentArguments() {
        // The shared empty list, not null, so the getter does not reload the stored value and
        // getFiledName can match this list by identity.
        fragmentArguments = fragmentEmpty
        getData("fragmentArgs").set()
    }

    private fun getActivityRecordIdValue(): Int {
        if (cachedActivityRecordId == null) {
            cachedActivityRecordId = get(generateKey(getData("activityId").keyList), Int::class)
        }
        return cachedActivityRecordId ?: -1
    }

    private fun setActivityRecordIdValue(id: Int) {
        cachedActivityRecordId = id
        getData("activityId").set()
    }

    fun getActivityArguments(): List<Argument> {
        if (activityArguments == null) {
            val strVal = get(generateKey(getData("activityArgs").keyList))
            activityArguments = JSON.parseArray(strVal  ?: "", Argument::class.java)
        }
        return activityArguments ?: activityEmpty
    }

    fun setActivityArguments(arguments: Map<String, RecordArgumentEditor.Argument<*>>) {
        activityArguments = arguments.map { (key, argument) -> Argument(key, argument.value,convertToIntType(argument.type)) }
        getData("activityArgs").set()
    }

    fun clearActivityArguments() {
        // Uses activityEmpty, a separate instance from fragmentEmpty, so getFiledName resolves a
        // cleared list to "activityArgs".
        activityArguments = activityEmpty
        getData("activityArgs").set()
    }

    override fun update(batch: SimpleWriteBatch?): Boolean {
        val values = mutableListOf<Any>()
        if (getData("fragmentId").isSet()) {
            // The value is boxed and later matched to "fragmentId" by value in getFiledName.
            values.add(fragmentRecordId)
        }
        if (getData("fragmentArgs").isSet()) {
            // Goes through the getter so that the value passed on is the cached list that
            // getFiledName matches by identity.
            values.add(getFragmentArguments())
        }
        if (getData("activityId").isSet()) {
            values.add(activityRecordId)
        }
        if (getData("activityArgs").isSet()) {
            values.add(getActivityArguments())
        }

        return update(values, batch) { _, value -> getDataList()[getFiledName(value)]?.keyList  ?: mutableListOf()}
    }

    override fun delete(batch: SimpleWriteBatch?): Boolean {
        val keyList = mutableListOf<String>()
        keyList.add(generateKey(getData("fragmentId").keyList))
        keyList.add(generateKey(getData("fragmentArgs").keyList))
        keyList.add(generateKey(getData("activityId").keyList))
        keyList.add(generateKey(getData("activityArgs").keyList))
        return delete(keyList, batch)
    }

    // Ids are matched by value, argument lists by identity
    fun getFiledName(any: Any?): String {
        return when {
            any == cachedFragmentRecordId -> "fragmentId"
            any === fragmentArguments -> "fragmentArgs"
            any == cachedActivityRecordId -> "activityId"
            any === activityArguments -> "activityArgs"
            else -> throw RuntimeException("illegal value: $any")
        }
    }

    companion object {
        /**
         * Holds one instance only; asking for vids A, B, A creates three fresh instances, and each
         * one reads its fields from storage again.
         */
        private var cache: KVLatestVisitStorage? = null

        fun get(vid: String): KVLatestVisitStorage {
            val cached = cache
            if (cached == null || cached.vid != vid) {
                val new = KVLatestVisitStorage(vid)
                cache = new
                return new
            }
            return cached
        }

        // Distinct instances so that getFiledName can tell the two lists apart
        private val fragmentEmpty: List<Argument> = ArrayList()
        private val activityEmpty: List<Argument> = ArrayList()

        /**
         * Reverses convertToIntType; any code outside 1 to 5, including the default 0 of an
         * Argument, throws IllegalStateException.
         */
        fun convertToClassType(type: Int): Class<*> {
            return when (type) {
                1 -> Int::class.java
                2 -> Boolean::class.java
                3 -> Long::class.java
                4 -> Float::class.java
                5 -> String::class.java
                else -> throw IllegalStateException("not support type")
            }
        }

        fun convertToIntType(type: Class<*>): Int {
            return when (type) {
                Int::class.java,java.lang.Integer.TYPE -> 1
                Boolean::class.java,java.lang.Boolean.TYPE -> 2
                Long::class.java, java.lang.Long.TYPE ->3
                Float::class.java, java.lang.Float.TYPE -> 4
                String::class.java -> 5
                else -> throw IllegalStateException("not support type")
            }
        }
    }
}
