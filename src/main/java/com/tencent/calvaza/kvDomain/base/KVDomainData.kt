package com.tencent.calvaza.kvDomain.base

open class KVDomainData(keyList : List<Any> = ArrayList()) {

    /**
     * Copies the given list, so later edits here never change the caller's list.
     */
    var keyList: MutableList<Any> = ArrayList(keyList);

    private var set = false

    fun isSet() = set

    fun set(){
        set = true
    }
}
