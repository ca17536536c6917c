package com.tencent.calvaza.kvDomain.base

open class KVDomainData(keyList : List<Any> = ArrayList()) {

    /**
     * Copies the given list, so later edits here never change the caller's list.
     */
    var keyList: MutableList<Any> = ArrayList(keyList);

    private var set = false

    fun isSet() = set

    /** Property form of isSet() for Kotlin callers that read it as `isSet`. */
    @get:JvmName("isSetValue")
    val isSet: Boolean
        get() = this.set

    /** Function form of keyList for callers that call getKeyList(). */
    @JvmName("keyListValue")
    fun getKeyList(): MutableList<Any> = keyList

    fun set(){
        set = true
    }
}
