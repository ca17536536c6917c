/*
 * One object serves as both a one-entry Map and that single entry, so entries holds the map
 * itself. keys, values and entries are each built once, when the object is constructed.
 */
package com.tencent.calvaza.ds.collections

/**
 * 只有一个元素的只读Map
 */
class SingleMap<K,V>(override val key: K, override val value: V): Map<K, V>, Map.Entry<K, V> {
    override val entries: Set<Map.Entry<K, V>> = Singleton(this)

    override val keys: Set<K> = Singleton(key)

    override val size:Int = 1

    override val values: Collection<V> = Singleton(value)


    override fun containsKey(key: K): Boolean {
        return this.key == key
    }

    override fun containsValue(value: V): Boolean {
        return this.value == value
    }

    override fun isEmpty(): Boolean {
        return false
    }

    override fun get(key: K): V? {
        // Keys are compared with ==, so a null key matches only when the stored key is null.
        if (this.key == key){
            return value
        }
        return null
    }

    override fun toString(): String {
        return "SingleMap(key=$key, value=$value)"
    }


    companion object {
        /**
         * Wraps the receiver and the argument in a SingleMap; for example, 1.mapTo("a") maps 1 to
         * "a".
         */
        fun <K,V> K.mapTo(value: V): Map<K,V> {
            return SingleMap(this, value)
        }
    }

}
