package com.tencent.calvaza.model.kvDomain

open class KVDomainData(keyList: List<Any> = mutableListOf<Any>()) {
    var keyList: MutableList<Any> = keyList.toMutableList()
    /**
     * Starts false. set() turns it on, and nothing here resets it.
     */
    private var set = false

    fun set() {
        set = true
    }

    fun isSet(): Boolean {
        return set
    }

    /** Property form of isSet() for Kotlin callers that read it as `isSet`. */
    @get:JvmName("isSetValue")
    val isSet: Boolean
        get() = this.set
}
